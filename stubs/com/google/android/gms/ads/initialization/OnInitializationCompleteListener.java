// Stand-in for Google Mobile Ads (see MobileAds): hears that initialisation ended.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
