/*
 * Exercises FileLoader.loadFiles together with PathResolver and AudioFile. The listener answers
 * later rather than during the call. The load helper turns that callback into a return value: the
 * files array on success or the string failure, pumping the main looper until one arrives.
 */
package loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.TestSupport.waitFor;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ffmpeg.MediaFile;
import media.AudioFile;
import paths.PathResolver;
import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private Object load(String path) throws Exception {
        // The one-slot array lets the anonymous listener write a result the method can read; null
        // means no answer yet.
        Object[] answer = {null};
        FileLoader.loadFiles(activity, new FileLoader.Listener() {
            public void onSuccess(MediaFile... files) {
                answer[0] = files;
            }

            public void onFailure() {
                answer[0] = "failure";
            }
        }, new String[]{path});
        // If no answer comes within waitFor's 20 s, null is returned and the test's casts or
        // assertions fail.
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void aWavLoadsAsAnAudioFile() throws Exception {
        File tone = TestSupport.makeTone(TestSupport.music("tone.wav"));
        // The path comes through PathResolver, so this also checks that a file URI resolves to the
        // file's own path.
        MediaFile[] files = (MediaFile[]) load(PathResolver.getPath(activity, Uri.fromFile(tone)));
        assertEquals(1, files.length);
        assertTrue(files[0].isValid());
        AudioFile audio = AudioFile.create(activity, files[0]);
        assertEquals("tone", audio.getName());
        assertEquals("wav", audio.getExtension());
        assertEquals(tone.getPath(), audio.getPath());
        // The tone lasts 1 s; a duration within 50 ms of 1000 passes.
        assertEquals(1000, audio.getDuration(), 50);
    }

    @Test
    public void aTextFileIsInvalidAndAMissingPathFails() throws Exception {
        File text = new File(activity.getCacheDir(), "notes.mp3");
        Files.writeString(text.toPath(), "not audio");
        // A readable file that is not audio still reaches onSuccess, as an invalid MediaFile,
        // while a missing path or null reaches onFailure.
        assertFalse(((MediaFile[]) load(text.getPath()))[0].isValid());
        assertEquals("failure", load(new File(activity.getCacheDir(), "missing.mp3").getPath()));
        assertEquals("failure", load(null));
    }

    @Test
    public void getPathResolvesFileUrisOnly() {
        assertEquals("/sdcard/Music/a.mp3", PathResolver.getPath(activity, Uri.parse("file:///sdcard/Music/a.mp3")));
        // Only file URIs resolve; this content URI, which no provider answers, gives null.
        assertNull(PathResolver.getPath(activity, Uri.parse("content://nowhere/audio/1")));
    }
}
