/*
 * The callback passed to AppPromoAdDialog.create is the only way onward: it opens
 * AudioConvertActivity and finishes this activity, so back from the converter does not return
 * here.
 */
package com.galvolix.audioconverter.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvolix.appspromoad.AppPromoAdDialog;

/**
 * The launcher: offers the cached promo ad, then goes on to the converter once the ad is dismissed,
 * or at once when there is none.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppPromoAdDialog dialog = AppPromoAdDialog.create(this, this, () -> {
            startActivity(new Intent(this, AudioConvertActivity.class));
            finish();
        });
        // create can return null, so show is called only on a dialog that exists.
        if (dialog != null) dialog.show();
    }
}
