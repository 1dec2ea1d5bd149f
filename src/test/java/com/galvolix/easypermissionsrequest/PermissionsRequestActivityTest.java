/*
 * Drives PermissionsRequestActivity through Android's three answers to its request: granted,
 * refused with a rationale due, and refused for good. The answer helper launches the screen from a
 * caller and checks it asked for READ_MEDIA_AUDIO. It then sets whether Android would show a
 * rationale and feeds the answer straight into the callback. The dialog helpers read and press
 * whatever dialog the screen shows next.
 */
package com.galvolix.easypermissionsrequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsRequestActivityTest {
    private static final String PERMISSION = Manifest.permission.READ_MEDIA_AUDIO;

    private PermissionsRequestActivity answer(int grant, boolean rationale) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The two strings are the messages: as the tests show, the first appears when a rationale
        // is due and the second when the refusal is final.
        PermissionsRequestActivity.requestPermissions(caller, new String[]{"why", "never"}, 104);
        PermissionsRequestActivity screen = Robolectric.buildActivity(PermissionsRequestActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(PERMISSION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // Set before the answer arrives, because the tests expect the screen's choice between the
        // two messages to follow this flag.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, rationale);
        // Robolectric shows no system permission dialog, so the answer is delivered by calling the
        // callback directly.
        screen.onRequestPermissionsResult(1, new String[]{PERMISSION}, new int[]{grant});
        return screen;
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void clickPositive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedReturnsOk() {
        PermissionsRequestActivity screen = answer(PackageManager.PERMISSION_GRANTED, false);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedSaysWhyAndOffersToAskAgain() {
        PermissionsRequestActivity screen = answer(PackageManager.PERMISSION_DENIED, true);
        assertEquals("why", dialogMessage());
        clickPositive();
        // Asking again keeps the screen for Android's next answer.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refusedForGoodSaysSoAndCancels() {
        PermissionsRequestActivity screen = answer(PackageManager.PERMISSION_DENIED, false);
        assertEquals("never", dialogMessage());
        clickPositive();
        // A final refusal ends with RESULT_CANCELED rather than RESULT_OK, after the user has seen
        // the message.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
