/*
 * Runs a two-item batch through MultiConvertActivity. The first item's input is missing, so it
 * fails; the second converts a real tone to mp3 with a title tag. The test waits for the result
 * code, then checks the rows the screen added to convert_items and the tag written into the mp3.
 * Last, it checks that the home button starts the given Activity class and finishes.
 */
package com.galvolix.fmpegmediaconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.TestSupport.music;
import static testing.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvolix.fmpegmediaconverter.activity.MultiConvertActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ffmpeg.FfmpegCommand;
import testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MultiConvertActivityTest {
    /**
     * -vn drops any video, and -map_metadata -1 drops the input's tags, so only the three
     * -metadata values given here reach the file.
     */
    private static FfmpegCommand convert(File input, File output) {
        // As the converter screen builds it for mp3.
        return new FfmpegCommand.Builder().addArg("-y").addOption("-threads", "2").addOption("-i", input.getPath())
                .addArg("-vn").addArgs(List.of("-c:a", "libmp3lame")).addOption("-map_metadata", "-1")
                .addOption("-metadata", "title=Tone").addOption("-metadata", "artist=Me")
                .addOption("-metadata", "album=").addOption("-strict", "experimental")
                .setOutput(output.getPath()).build();
    }

    @Test
    public void runsTheBatchShowsEachResultAndGoesHome() throws Exception {
        File tone = TestSupport.makeTone(music("tone.wav"));
        File mp3 = music("tone.mp3");
        MultiConvertActivity.Batch batch = MultiConvertActivity.Batch.create();
        // The failing item comes first, so the test also shows that one failure does not stop the
        // rest of the batch.
        batch.add(convert(music("missing.wav"), music("missing.mp3")), music("missing.mp3").getPath(), 1000, "Broken");
        batch.add(convert(tone, mp3), mp3.getPath(), 1000, "Tone");
        Intent intent = MultiConvertActivity.createIntent(RuntimeEnvironment.getApplication(), Activity.class,
                android.R.drawable.ic_media_play, "ad unit", "ad unit 2", batch);
        MultiConvertActivity screen = Robolectric.buildActivity(MultiConvertActivity.class, intent).setup().get();

        // Conversions finish off the main thread, so the looper is pumped until RESULT_OK, which
        // the test takes as the end of the batch.
        waitFor(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Each item shows its title, progress bar and result.
        LinearLayout items = screen.findViewById(R.id.convert_items);
        // Each item adds three children: title, progress bar and result text. Broken fills 0 to 2
        // and Tone 3 to 5, so child 2 is Broken's result and child 4 is Tone's bar.
        assertEquals("Broken", ((TextView) items.getChildAt(0)).getText().toString());
        assertEquals(screen.getString(R.string.convert_failed), ((TextView) items.getChildAt(2)).getText().toString());
        assertEquals("Tone", ((TextView) items.getChildAt(3)).getText().toString());
        assertEquals(100, ((ProgressBar) items.getChildAt(4)).getProgress());
        // On success the result text is the output path; on failure, as child 2 showed, it is the
        // convert_failed string.
        assertEquals(mp3.getPath(), ((TextView) items.getChildAt(5)).getText().toString());
        // Reading the title tag back from the file proves the -metadata options reached ffmpeg.
        assertEquals("Tone", TestSupport.ffprobe(mp3, "format_tags=title"));

        screen.findViewById(R.id.home_button).performClick();
        assertEquals(Activity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
