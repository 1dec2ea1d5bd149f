/*
 * Static helpers shared by the tests. They wait on background work while running the main looper,
 * and make and inspect real media files with ffmpeg and ffprobe.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.galvolix.appspromoad.PromoAdManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ffmpeg.FfmpegCommand;

public abstract class TestSupport {
    /** Drops the promo ad manager, so the next one starts from what SharedPreferences hold, as at a new start. */
    public static void resetPromoAdManager() throws Exception {
        Field instance = PromoAdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so set takes null as its object.
        instance.set(null, null);
    }

    /** Runs the main looper until done, for up to 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 800 rounds of 25 ms give the 20 s limit; on timeout the loop just returns, so callers
        // must check their own condition afterwards.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            // Idling after each sleep runs callbacks that other threads posted to the main looper,
            // so done can see their effects.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A file in external storage's Music folder. */
    public static File music(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Music/" + name);
    }

    /** A 1 s sine tone made by ffmpeg. */
    public static File makeTone(File file) throws Exception {
        // The parent folder is made first, since ffmpeg does not create missing folders for its
        // output.
        file.getParentFile().mkdirs();
        new FfmpegCommand.Builder().addArg("-y").addOption("-f", "lavfi").addOption("-i", "sine=frequency=440:duration=1")
                .setOutput(file.getPath()).build().run(line -> { });
        return file;
    }

    /** What ffprobe gives for the entries, e.g. "stream=codec_name". */
    public static String ffprobe(File file, String entries) throws Exception {
        // -of default=nw=1:nk=1 prints bare values with no section wrappers or keys, so a single
        // entry gives just its value, such as mp3.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "default=nw=1:nk=1", file.getPath()).start();
        // The output is read to the end before waiting, so ffprobe cannot stall on a full pipe.
        String output = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return output;
    }
}
