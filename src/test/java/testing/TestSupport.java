package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import ffmpeg.FfmpegCommand;

public abstract class TestSupport {
    /** Runs the main looper until done, for up to 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A 1 s sine tone made by ffmpeg in external storage's Music folder. */
    public static File makeTone(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        new FfmpegCommand.Builder().addArg("-y").addOption("-f", "lavfi").addOption("-i", "sine=frequency=440:duration=1")
                .setOutput(file.getPath()).build().run(line -> { });
        return file;
    }
}
