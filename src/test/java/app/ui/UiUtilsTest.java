/*
 * Checks the app's small UI helpers under Robolectric, each against a device configuration chosen
 * per test. It covers display names taken from paths, opening a URI, scaling of sizes, margins,
 * padding and text against a design screen, click throttling, and dp-to-pixel rounding. The
 * scaling tests call updateScreenSize before scaling, so that the scaler works from the configured
 * screen.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ui.helpers.ViewUtils;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void displayNameHandlesEmptyPathNoContextAndFallsBackToTheFileName() {
        // An empty path gives an empty name, and a null context returns the path unchanged, folder
        // and extension included.
        assertEquals("", UriUtils.getDisplayName(context, ""));
        assertEquals("/Music/song.mp3", UriUtils.getDisplayName(null, "/Music/song.mp3"));
        // No media provider answers here, so the name comes from the path.
        assertEquals("song", UriUtils.getDisplayName(context, "/Music/song.mp3"));
        // The folder and the extension are dropped whatever the file type.
        assertEquals("notes", UriUtils.getDisplayName(context, "/Documents/notes.txt"));
    }

    @Test
    public void openUriStartsAViewIntent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        UriUtils.openUri(activity, "http://www.vendor.example/privacy-policy");
        // Robolectric records started intents instead of launching them, so the intent can be read
        // back here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.vendor.example/privacy-policy"), intent.getData());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void scaleViewTreeScalesParentAndChildren() {
        // 360x640 px at 160 dpi against 1080x1920 at 420 dpi: both axes scale by 0.875.
        LinearLayout parent = new LinearLayout(context);
        // Height 300 × 0.875 = 262.5, kept as 262. MATCH_PARENT and WRAP_CONTENT are negative
        // markers and are left unscaled.
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        TextView child = new TextView(context);
        // Width 100 × 0.875 = 87.5, kept as 87.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins 30 and 12 become 26.25 and 10.5, kept as 26 and 10, while the zero top margin
        // stays 0.
        params.setMargins(30, 0, 0, 12);
        // Padding 10 × 0.875 = 8.75 becomes 8, which shows that fractions are cut off rather than
        // rounded.
        child.setPadding(10, 10, 10, 10);
        // A text size of 20 px × 0.875 = 17.5 becomes 17.
        child.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 20);
        parent.addView(child, params);

        ScreenScaler.updateScreenSize(context);
        ScreenScaler.scaleViewTree(parent);

        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, parent.getLayoutParams().width);
        assertEquals(262, parent.getLayoutParams().height);
        assertEquals(87, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(26, params.leftMargin);
        assertEquals(0, params.topMargin);
        assertEquals(10, params.bottomMargin);
        assertEquals(8, child.getPaddingLeft());
        assertEquals(17f, child.getTextSize(), 0f);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapeScalesEachAxisAgainstTheTurnedDesign() {
        // 640x360 px at 160 dpi against 1920x1080 at 420 dpi: both axes scale by 0.875.
        ScreenScaler.updateScreenSize(context);
        // scaleWidth and scaleHeight return the unrounded value, 100 × 0.875 = 87.5.
        assertEquals(87.5, ScreenScaler.scaleWidth(100), 1e-9);
        assertEquals(87.5, ScreenScaler.scaleHeight(100), 1e-9);
    }

    @Test
    public void throttledClickListenerDropsASecondClickWithinTheDelay() {
        // A one-element array lets the anonymous listener change a count held by the enclosing
        // method.
        int[] clicks = {0};
        TextView view = new TextView(context);
        // Attached, so that the delayed re-enable runs.
        Robolectric.setupActivity(Activity.class).setContentView(view);
        view.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(android.view.View v) {
                clicks[0]++;
            }
        });
        view.performClick();
        // The second click comes within the delay and is dropped, so the count stays at 1.
        view.performClick();
        assertEquals(1, clicks[0]);
        // Running 200 ms of main-looper time lets the delayed re-enable run, after which a click
        // counts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        view.performClick();
        assertEquals(2, clicks[0]);
        // The accepted click blocks every throttled listener until the delay ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dpToPxRounds() {
        // At hdpi one dp is 1.5 px: 3 dp gives 4.5, which rounds up to 5, and 2 dp gives exactly
        // 3.
        assertEquals(5, ViewUtils.dpToPx(context, 3));
        assertEquals(3, ViewUtils.dpToPx(context, 2));
    }
}
