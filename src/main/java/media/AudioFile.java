/*
 * Wraps a probed MediaFile for display. create copies the path and duration and adds a display
 * name from UriUtils and the extension from PathResolver, and all fields stay fixed after that.
 */
package media;

import android.content.Context;

import app.ui.UriUtils;
import ffmpeg.MediaFile;
import paths.PathResolver;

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
        // The extension keeps its case, so "Song.MP3" gives "MP3"; a name with no extension gives
        // "".
        return new AudioFile(path, UriUtils.getDisplayName(context, path), PathResolver.getExtension(path),
                mediaFile.getDuration());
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
