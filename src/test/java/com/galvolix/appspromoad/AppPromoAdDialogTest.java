/*
 * Tests the promo ad dialog with an ad written straight into the preferences that the manager
 * reads. The cases are an image ad's layout, localized text, close and click-through, and a video
 * ad's layout. cache stores the serialized ad and rebuilds the manager singleton so that it reads
 * that entry. create then returns a dialog for the held ad, or null once the ad counts as shown,
 * and the listener counts every dismissal.
 */
package com.galvolix.appspromoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPromoAdDialogTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
    /**
     * The lambda cannot change a plain local, so a one-element array holds the dismissal count.
     */
    private final int[] dismissed = {0};
    private final AppPromoAdDialog.DismissListener listener = () -> dismissed[0]++;

    private void cache(PromoAd ad) throws Exception {
        // commit writes synchronously, so the entry exists before the manager is rebuilt on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("AppPromoAdLoadingManage_promo_ad", PromoAdSerializer.serialize(ad)).commit();
        PromoAdManagerTest.newManager(context);
    }

    @After
    public void restoreLocale() {
        // The default locale is process-wide, so restoring it keeps the German default from
        // reaching other tests.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void imageAdShowsClicksThroughAndCloses() throws Exception {
        // With a German default locale the title resolves to its "de" entry, while the description
        // has only "en" and falls back to it.
        Locale.setDefault(Locale.GERMANY);
        cache(new SizedPromoAd(7, 2, Map.of("en", "Notes", "de", "Notizen"), Map.of("en", "Write"),
                "https://apps.example/a", "https://apps.example/a.png", 1200, 628));

        AppPromoAdDialog dialog = AppPromoAdDialog.create(activity, activity, listener);
        dialog.show();
        AspectRatioImageView image = dialog.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.videoView).getVisibility());
        // Measuring at width 1200 with a free height shows that the view keeps the ad's ratio:
        // 1200 × 628 / 1200 = 628.
        image.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(628, image.getMeasuredHeight());
        assertEquals("Notizen", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
        assertEquals("Write", ((TextView) dialog.findViewById(R.id.descriptionView)).getText().toString());

        // Close keeps the ad for another time.
        dialog.findViewById(R.id.closeButton).performClick();
        // Close counts one dismissal.
        assertEquals(1, dismissed[0]);

        // A second dialog can still be created here, which shows that close did not mark the ad as
        // shown.
        dialog = AppPromoAdDialog.create(activity, activity, listener);
        dialog.show();
        dialog.findViewById(R.id.clickButton).performClick();
        // The click-through intent is read from the application's shadow, because that is where
        // the test finds it started.
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://apps.example/a"), intent.getData());
        // The click-through both opens the link and dismisses, which makes the second dismissal.
        assertEquals(2, dismissed[0]);

        // The ad was shown: no dialog, and the listener hears it at once.
        assertNull(AppPromoAdDialog.create(activity, activity, listener));
        assertEquals(3, dismissed[0]);
    }

    @Test
    public void videoAdShowsThePlayer() throws Exception {
        // Ad type 1 with a video link as its promo URL selects the player instead of the image.
        // The description map is empty.
        cache(new PromoAd(8, 1, Map.of("en", "Clip"), Map.of(), "https://apps.example/b",
                "https://www.youtube.com/watch?v=abcdefghijk"));
        AppPromoAdDialog dialog = AppPromoAdDialog.create(activity, activity, listener);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.imageView).getVisibility());
        // The locale is back to US here, so the "en" title is used.
        assertEquals("Clip", ((TextView) dialog.findViewById(R.id.titleView)).getText().toString());
    }
}
