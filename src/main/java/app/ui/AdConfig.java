/*
 * Static helpers for Google Mobile Ads: three getters each return a fixed ad unit ID string, and
 * initAds starts the SDK.
 */
package app.ui;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public abstract class AdConfig {

    public static String getAdUnitIdPrimary() {
        return "ca-app-pub-0000000000000000/0000000001";
    }

    public static String getAdUnitIdSecondary() {
        return "ca-app-pub-0000000000000000/0000000002";
    }

    public static String getAdUnitIdTertiary() {
        return "ca-app-pub-0000000000000000/0000000003";
    }

    /**
     * Passes the context straight to MobileAds.initialize with a listener that ignores the status,
     * so no code here waits for or reacts to initialization finishing.
     */
    public static void initAds(Context context) {
        // Инициализация AdMob
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
