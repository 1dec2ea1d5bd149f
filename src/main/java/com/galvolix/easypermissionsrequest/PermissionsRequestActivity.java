/*
 * Wraps the runtime permission request in its own activity. Callers check hasPermissions, then
 * start it with requestPermissions and two messages. onCreate asks, and onRequestPermissionsResult
 * either returns RESULT_OK or shows a dialog whose dismissal finishes the activity, unless the
 * user chose to ask again.
 */
package com.galvolix.easypermissionsrequest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks Android for the permission to read the device's audio and returns RESULT_OK once it is
 * granted. When refused it says why it is needed (messages[0]) and offers to ask again, or, when
 * Android will no longer ask, says so (messages[1]); then it returns RESULT_CANCELED.
 */
public class PermissionsRequestActivity extends AppCompatActivity {
    private static final String EXTRA_MESSAGES = "messages";
    /**
     * Chosen once, when the class loads: API 33 and later ask for READ_MEDIA_AUDIO, older versions
     * for READ_EXTERNAL_STORAGE.
     */
    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;

    public static boolean hasPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * messages needs at least two entries: index 0 holds the explanation and index 1 holds the
     * note shown once Android will no longer ask.
     */
    public static void requestPermissions(Activity activity, String[] messages, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PermissionsRequestActivity.class)
                .putExtra(EXTRA_MESSAGES, messages), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks only on first creation, so a recreation does not send a second request.
        if (savedInstanceState == null) ask();
    }

    private void ask() {
        ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        String[] messages = getIntent().getStringArrayExtra(EXTRA_MESSAGES);
        // A one-element array lets the button lambda set a flag that the dismiss listener reads.
        // The ask-again button also dismisses the dialog, and this flag keeps that dismissal from
        // finishing the activity. Each result builds a fresh flag, so a second refusal starts
        // again from false.
        boolean[] askingAgain = {false};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setOnDismissListener(d -> {
            if (!askingAgain[0]) finish();
        });
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION)) {
            dialog.setMessage(messages[0]).setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.permission_ask_again, (d, which) -> {
                        askingAgain[0] = true;
                        ask();
                    });
        } else {
            dialog.setMessage(messages[1]).setPositiveButton(android.R.string.ok, null);
        }
        // Neither branch sets a result, so a refusal ends with the activity's default
        // RESULT_CANCELED once the dialog closes.
        dialog.show();
    }
}
