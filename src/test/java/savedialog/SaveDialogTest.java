/*
 * Shows SaveDialog over a bare activity and checks how its positive button treats the name field.
 * A blank name leaves the dialog open with an error and saves nothing. A real name hands the
 * callback a ConvertRequest whose output path lies in the audioconverter folder under public
 * Music, with the typed tags.
 */
package savedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.audioconverter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveDialogTest {
    @Test
    public void saveGivesTheRequestAndAnEmptyNameIsRefused() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        List<ConvertRequest> saved = new ArrayList<>();
        // song-conv is the suggested name, expected pre-filled, and ogg becomes the output file's
        // extension.
        SaveDialog.show(activity.getFragmentManager(), "Audio Converter", "", "song-conv", "ogg", 0, saved::add);
        // The dialog is shown through the fragment manager, so the looper must run before it
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.save_name);
        assertEquals("song-conv", name.getText().toString());

        // A single space is expected to count as an empty name.
        name.setText(" ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(saved.isEmpty());
        // A refused save keeps the same dialog open, so the second try below uses the same views.
        assertTrue(dialog.isShowing());
        assertNotNull(name.getError());

        name.setText("song");
        ((EditText) dialog.findViewById(R.id.save_title)).setText("Song");
        ((EditText) dialog.findViewById(R.id.save_artist)).setText("Me");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The isDirectory check below shows the save also created this folder.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "audioconverter");
        assertEquals(new File(folder, "song.ogg").getPath(), saved.get(0).outputPath);
        assertTrue(folder.isDirectory());
        assertEquals("Song", saved.get(0).title);
        assertEquals("Me", saved.get(0).artist);
        // An untouched album field gives an empty string, not null.
        assertEquals("", saved.get(0).album);
    }
}
