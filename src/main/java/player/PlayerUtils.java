/*
 * Turns a local file path into a content URI and opens it in another app through a view intent
 * with a read grant, started from the given activity.
 */
package player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public abstract class PlayerUtils {
    /**
     * Hands the file to the device's audio player through the app's FileProvider; with showChooser
     * the user picks the player each time.
     */
    public static void playAudio(Activity activity, String path, boolean showChooser) {
        // The authority is the package name plus ".fileprovider", so it must match the provider
        // the app declares. getUriForFile throws IllegalArgumentException for a path outside that
        // provider's configured roots.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "audio/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(showChooser ? Intent.createChooser(intent, null) : intent);
    }
}
