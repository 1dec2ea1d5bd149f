/*
 * Screen for editing audio output settings. launch packs the settings map into the Intent as JSON,
 * and onCreate parses it back with AvConfig.parseSettings and fills one text field per setting. OK
 * collects the non-empty fields into a new map and returns it, so the caller gets only the
 * settings that were filled in.
 */
package com.galvolix.audiovideoconfig;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits the output settings. OK returns RESULT_OK with the settings as JSON in the result's data
 * string; an empty field leaves its setting out. Cancel returns nothing.
 */
public class AVConfigActivity extends AppCompatActivity {
    private static final String EXTRA_SETTINGS = "settings";
    private static final String EXTRA_CODEC_EDITABLE = "codec_editable";
    /** The field of each setting in AvConfig.OPTIONS. */
    private static final int[] FIELDS = {R.id.codec, R.id.bitrate, R.id.sample_rate, R.id.channels};

    /**
     * mediaType 2 is audio, whose settings this screen offers. With codecEditable false the codec
     * is shown and kept as given.
     */
    public static void launch(Activity activity, int mediaType, Map settings, boolean codecEditable, int requestCode) {
        // The map goes in as JSON text, which onCreate turns back into a map with
        // AvConfig.parseSettings.
        Intent intent = new Intent(activity, AVConfigActivity.class)
                .putExtra(EXTRA_SETTINGS, new JSONObject(settings).toString())
                .putExtra(EXTRA_CODEC_EDITABLE, codecEditable);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_av_config);
        Map settings = AvConfig.parseSettings(getIntent().getStringExtra(EXTRA_SETTINGS));
        // Field i shows setting OPTIONS[i][0], so FIELDS and OPTIONS must keep the same order. A
        // missing setting gives null, which leaves its field empty.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) findViewById(FIELDS[i])).setText((String) settings.get(AvConfig.OPTIONS[i][0]));
        }
        // A disabled codec field still holds the given codec, and OK reads it back like the other
        // fields.
        findViewById(R.id.codec).setEnabled(getIntent().getBooleanExtra(EXTRA_CODEC_EDITABLE, false));
        findViewById(R.id.cancel_button).setOnClickListener(v -> finish());
        findViewById(R.id.ok_button).setOnClickListener(v -> {
            Map<String, String> result = new HashMap<>();
            for (int i = 0; i < FIELDS.length; i++) {
                String value = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
                // Values are trimmed, so a field holding only spaces also leaves its setting out.
                if (!value.isEmpty()) result.put(AvConfig.OPTIONS[i][0], value);
            }
            // Bitrate 192k and channels 2 with the rest empty give
            // {"bitrate":"192k","channels":"2"}, with the keys in any order. That text is parsed
            // into the Uri set as the result data.
            setResult(RESULT_OK, new Intent().setData(Uri.parse(new JSONObject(result).toString())));
            finish();
        });
    }
}
