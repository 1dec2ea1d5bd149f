/*
 * Shows a dialog fragment that collects a file name and tags, and on a valid save turns them into
 * a ConvertRequest for the caller's listener. show packs its strings into the fragment arguments,
 * and onCreateDialog reads them back to build the alert. The save button's handler checks the
 * name, creates the folder, calls the listener and only then dismisses.
 */
package savedialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.audioconverter.R;

import java.io.File;

import startup.AppInitializer;

/**
 * Asks for the output file's name and its title, artist and album tags. Save writes to the Music
 * folder's app folder, e.g. Music/audioconverter/song.mp3; an empty name is refused.
 */
public class SaveDialog extends DialogFragment {
    /**
     * Set only by show and not kept in the arguments bundle, unlike the strings and the theme.
     */
    private SaveListener listener;

    public interface SaveListener {
        void onSaved(ConvertRequest request);
    }

    /**
     * themeResId 0 takes the activity's dialog theme; an empty message shows none.
     */
    public static void show(FragmentManager manager, String title, String message, String defaultName,
                            String extension, int themeResId, SaveListener listener) {
        SaveDialog dialog = new SaveDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("name", defaultName);
        args.putString("extension", extension);
        args.putInt("theme", themeResId);
        dialog.setArguments(args);
        dialog.listener = listener;
        // The tag lets the fragment be found again through the manager by that name.
        dialog.show(manager, "SaveDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Inflated with a null parent, since the alert dialog supplies the container through
        // setView.
        View form = getActivity().getLayoutInflater().inflate(R.layout.dialog_save, null);
        EditText name = form.findViewById(R.id.save_name);
        // The default name fills the field. The extension is never shown to the user and is
        // appended only on save.
        name.setText(args.getString("name"));
        // Both buttons get null listeners, so cancel simply dismisses and save is wired later in
        // the show listener.
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), args.getInt("theme"))
                .setTitle(args.getString("title")).setView(form)
                .setPositiveButton(R.string.save, null).setNegativeButton(android.R.string.cancel, null).create();
        // TextUtils.isEmpty is true for null as well as for "", so a missing message also leaves
        // the message area out.
        if (!TextUtils.isEmpty(args.getString("message"))) dialog.setMessage(args.getString("message"));
        // Set once shown, so that a refused name keeps the dialog open.
        dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The name is trimmed, so a name of only spaces counts as empty. It is refused with an
            // inline error on the field while the dialog stays open.
            String fileName = name.getText().toString().trim();
            if (fileName.isEmpty()) {
                name.setError(getString(R.string.name_required));
                return;
            }
            // AppInitializer.init must have run before this line, because it supplies the
            // sub-folder name under the public Music directory.
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
                    AppInitializer.getModuleName());
            // Creates any missing parent folders as well. A folder that already exists is left as
            // it is.
            folder.mkdirs();
            // Only the file name is checked: the tags are trimmed but may be empty. For example, "
            // my song " with extension mp3 becomes "my song.mp3".
            listener.onSaved(new ConvertRequest(text(form, R.id.save_title), text(form, R.id.save_artist),
                    text(form, R.id.save_album), new File(folder, fileName + "." + args.getString("extension")).getPath()));
            // Dismissed only after the listener returns, so the listener runs while the dialog is
            // still up.
            dismiss();
        }));
        return dialog;
    }

    /**
     * Reads and trims one field of the inflated form. The id must belong to an EditText, or the
     * cast throws.
     */
    private static String text(View form, int id) {
        return ((EditText) form.findViewById(id)).getText().toString().trim();
    }
}
