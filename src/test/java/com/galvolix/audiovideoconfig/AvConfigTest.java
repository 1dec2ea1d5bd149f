/*
 * Checks AvConfig's settings map from three sides. A codec choice must survive a round trip
 * through AVConfigActivity, which hands the settings back as text in the result Intent's data.
 * Codec-specific arguments must come and go with applyCodec. parseSettings must give null for text
 * that is not a whole settings object.
 */
package com.galvolix.audiovideoconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AvConfigTest {
    @Test
    public void settingsScreenReturnsTheChangedBitrateAndKeepsTheCodec() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        Map settings = new HashMap();
        // Choosing mp3 stores libmp3lame as the codec, which the last assertion expects to come
        // back untouched after the screen edits only the bitrate.
        AvConfig.applyCodec("mp3", settings);
        AVConfigActivity.launch(caller, 2, settings, false, 103);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(103, started.requestCode);

        // Robolectric records the start instead of performing it, so the screen is built from the
        // recorded Intent to see the settings that launch packed in.
        AVConfigActivity screen = Robolectric.buildActivity(AVConfigActivity.class, started.intent).setup().get();
        ((EditText) screen.findViewById(R.id.bitrate)).setText("256k");
        screen.findViewById(R.id.ok_button).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        Map back = AvConfig.parseSettings(result.getDataString());
        assertEquals("256k", back.get("bitrate"));
        assertEquals("libmp3lame", back.get("codec"));
    }

    @Test
    public void amrForcesItsRateAndChannelsUntilTheCodecChanges() {
        Map settings = new HashMap();
        AvConfig.applyCodec("amr", settings);
        // amr adds a fixed 8000 Hz rate and one channel; the test expects switching to mp3 to drop
        // both, leaving only the codec pair.
        assertEquals(List.of("-c:a", "libopencore_amrnb", "-ar", "8000", "-ac", "1"), AvConfig.toArgs(settings));
        AvConfig.applyCodec("mp3", settings);
        assertEquals(List.of("-c:a", "libmp3lame"), AvConfig.toArgs(settings));
    }

    @Test
    public void damagedSettingsTextGivesNull() {
        // Both a cut-off object and well-formed JSON that is an array rather than an object must
        // give null.
        assertNull(AvConfig.parseSettings("{\"bitrate\": "));
        assertNull(AvConfig.parseSettings("[1, 2]"));
    }
}
