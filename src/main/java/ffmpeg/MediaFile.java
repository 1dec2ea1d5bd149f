/*
 * Holds a probe result that FileLoader builds: the path, the duration in ms (0 when ffmpeg printed
 * none) and whether an audio stream was seen.
 */
package ffmpeg;

/**
 * What probing a file with ffmpeg found: its duration in milliseconds and whether it holds audio.
 */
public class MediaFile {
    private final String path;
    private final long duration;
    private final boolean hasAudio;

    public MediaFile(String path, long duration, boolean hasAudio) {
        this.path = path;
        this.duration = duration;
        this.hasAudio = hasAudio;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * False for a file that ffmpeg can't read or that holds no audio stream.
     */
    public boolean isValid() {
        // Only the audio flag counts; the duration plays no part.
        return hasAudio;
    }
}
