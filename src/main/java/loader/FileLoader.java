/*
 * loadFiles probes every path in order on one new thread, then posts a single callback to the
 * activity's UI thread. That callback is onSuccess with one MediaFile per path in the same order,
 * or onFailure.
 */
package loader;

import android.app.Activity;

import java.io.File;
import java.io.FileNotFoundException;

import ffmpeg.FfmpegCommand;
import ffmpeg.MediaFile;

/**
 * Probes files with ffmpeg off the UI thread and answers on it.
 */
public abstract class FileLoader {
    public interface Listener {
        void onSuccess(MediaFile... files);

        /** A path was null or names no file. */
        void onFailure();
    }

    public static void loadFiles(Activity activity, Listener listener, String[] paths) {
        new Thread(() -> {
            MediaFile[] files = new MediaFile[paths.length];
            try {
                for (int i = 0; i < paths.length; i++) {
                    // The first bad path ends the whole batch, and no partial results are
                    // delivered.
                    if (paths[i] == null || !new File(paths[i]).isFile()) throw new FileNotFoundException(paths[i]);
                    files[i] = probe(paths[i]);
                }
                activity.runOnUiThread(() -> listener.onSuccess(files));
            } catch (Exception e) {
                activity.runOnUiThread(listener::onFailure);
            }
        }).start();
    }

    /**
     * "ffmpeg -i path" with no output prints the file's duration and streams, then exits.
     */
    private static MediaFile probe(String path) throws Exception {
        long[] duration = {0};
        boolean[] hasAudio = {false};
        // Only the printed lines are used; the exit code plays no part.
        new FfmpegCommand.Builder().addOption("-i", path).build().run(line -> {
            long time = FfmpegCommand.findTime(line, "Duration: ");
            // The last line that carries a duration wins.
            if (time >= 0) duration[0] = time;
            // A stream line such as "Stream #0:0: Audio: mp3, ..." sets the flag.
            if (line.trim().startsWith("Stream #") && line.contains(": Audio: ")) hasAudio[0] = true;
        });
        return new MediaFile(path, duration[0], hasAudio[0]);
    }
}
