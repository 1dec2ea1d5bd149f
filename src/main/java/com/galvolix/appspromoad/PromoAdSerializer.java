/*
 * Stores a promo ad as one line of text and restores it. serialize writes the ad into a pooled
 * Parcel and prefixes the Base64 bytes with the class's simple name. deserialize uses that name to
 * choose the PromoAd or SizedPromoAd creator before reading the bytes back.
 */
package com.galvolix.appspromoad;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

/**
 * Turns an ad into text for SharedPreferences and back: its class name, a colon, then its parcel
 * fields in their own order as Base64.
 */
class PromoAdSerializer {
    static String serialize(PromoAd ad) {
        if (ad == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            ad.writeToParcel(parcel, 0);
            return ad.getClass().getSimpleName() + ":" + Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
        } finally {
            // Recycling in finally returns the parcel to the pool even when writing throws.
            parcel.recycle();
        }
    }

    /**
     * Null for empty or damaged text. The class name picks the creator, so a SizedPromoAd comes
     * back as one.
     */
    static PromoAd deserialize(String text) {
        if (text == null) return null;
        int colon = text.indexOf(':');
        // Text with no colon gives an empty type, and any name other than the two known ones gives
        // no creator, so the result is null.
        String type = colon < 0 ? "" : text.substring(0, colon);
        Parcelable.Creator<? extends PromoAd> creator = type.equals("SizedPromoAd") ? SizedPromoAd.CREATOR
                : type.equals("PromoAd") ? PromoAd.CREATOR : null;
        if (creator == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            byte[] bytes = Base64.decode(text.substring(colon + 1), Base64.NO_WRAP);
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the read position at the end, so it is moved back to the start
            // before the creator reads.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } catch (IllegalArgumentException e) {
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
