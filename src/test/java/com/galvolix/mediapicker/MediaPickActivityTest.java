/*
 * Checks MediaPickActivity's list on Robolectric's external storage. Audio files under Music are
 * listed and other files are not. A click hands the chosen file back by starting the given
 * Activity class. With nothing to list, the empty view shows.
 */
package com.galvolix.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.galvolix.mediapicker.view.activity.MediaPickActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaPickActivityTest {
    private MediaPickActivity startPicker() {
        // Activity.class is the screen the picker starts with its choice.
        Intent intent = MediaPickActivity.createIntent(RuntimeEnvironment.getApplication(), 1, 0, Activity.class, null, "ad unit");
        return Robolectric.buildActivity(MediaPickActivity.class, intent).setup().get();
    }

    @Test
    public void listsAudioFilesAndHandsTheChosenOneBack() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File song = new File(music, "song.mp3");
        song.createNewFile();
        new File(music, "take.wav").createNewFile();
        // notes.txt is not audio and lies outside Music; the expected count of two leaves it out.
        new File(Environment.getExternalStorageDirectory(), "notes.txt").createNewFile();

        MediaPickActivity picker = startPicker();
        ListView list = picker.findViewById(R.id.media_list);
        assertEquals(2, list.getAdapter().getCount());
        // The test expects song.mp3 at position 0, ahead of take.wav.
        assertEquals(song, list.getAdapter().getItem(0));

        // Position 0 alone picks song.mp3; no row view is needed for the click.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(song), started.getData());
        // The choice goes back as a new start of the caller's class, with the file URI as data and
        // ARG_RETURN_DATA set, and the picker then closes.
        assertTrue(started.getBooleanExtra("ARG_RETURN_DATA", false));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void withNoAudioFilesTheEmptyMessageShows() {
        // No files are created in this test, so the list has nothing to show.
        MediaPickActivity picker = startPicker();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.media_empty).getVisibility());
    }
}
