package media;

import android.content.Context;

import app.ui.UriUtils;
import ffmpeg.MediaFile;

/**
 * A loaded audio file: its path, display name, extension and duration in milliseconds.
 */
public class AudioFile {
    private final String path;
    private final String name;
    private final String extension;
    private final long duration;

    private AudioFile(String path, String name, String extension, long duration) {
        this.path = path;
        this.name = name;
        this.extension = extension;
        this.duration = duration;
    }

    public static AudioFile create(Context context, MediaFile mediaFile) {
        String path = mediaFile.getPath();
        String fileName = new java.io.File(path).getName();
        int dot = fileName.lastIndexOf('.');
        return new AudioFile(path, UriUtils.getDisplayName(context, path),
                dot > 0 ? fileName.substring(dot + 1) : "", mediaFile.getDuration());
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public long getDuration() {
        return duration;
    }
}
