// Stand-in for Google Mobile Ads, an ad service that is not served here: it shows no ads and only
// reports that it was initialised.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("MobileAds", "initialized (stand-in: no ads are served)");
        // Calls back at once; the library calls back after initialising.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
