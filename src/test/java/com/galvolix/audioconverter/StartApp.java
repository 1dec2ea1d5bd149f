/*
 * Walks the app's chain of screens in one Robolectric test. It first waits for the promo manager's
 * answer. Then it repeatedly builds the activity that the current intent names, prints its title
 * and visible texts, dismisses any dialog that is showing, and follows the next intent that
 * activity started, until there is none.
 */
package com.galvolix.audioconverter;

import static org.robolectric.Shadows.shadowOf;
import static testing.TestSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvolix.appspromoad.PromoAd;
import com.galvolix.appspromoad.PromoAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here, as Android would: creates the app from the
 * manifest, starts its launcher activity, follows the activities it opens and prints what each
 * screen shows. Not part of the test run: README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MyApp.onCreate asked the promo server for an ad; let that answer arrive first.
        boolean[] answered = {false};
        // Either callback ends the wait, so getting no ad does not stall the walk.
        PromoAdManager.getInstance(app).addListener(new PromoAdManager.Listener() {
            public void onAd(PromoAd ad) {
                answered[0] = true;
            }

            public void onNoAd() {
                answered[0] = true;
            }
        });
        waitFor(() -> answered[0]);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The component's class name is loaded by reflection, and asSubclass throws
            // ClassCastException if the class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start and resume, so its views exist
            // before they are printed.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("== " + type.getSimpleName() + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
            // getLatestDialog can return a dialog from an earlier screen, so only one that is
            // still showing gets printed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== its dialog");
                print(dialog.getWindow().getDecorView());
                System.out.println("(closed)");
                dialog.dismiss();
            }
            // This is null when the screen started no activity, and that ends the walk.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        // Views that are not visible are skipped together with everything below them.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView, including buttons and edit fields, is printed only when its text is not
        // empty.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the output follows the order of the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
