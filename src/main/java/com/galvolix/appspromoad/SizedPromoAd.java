/*
 * Adds a width and height to a promo ad; the dialog uses them to fix the image's aspect ratio. Its
 * parcel layout is the PromoAd layout followed by width and then height. Writer and reader must
 * keep that order, and its own CREATOR must be used to read it back.
 */
package com.galvolix.appspromoad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

class SizedPromoAd extends PromoAd
{
    private int width;
    private int height;
    public static final Parcelable.Creator<SizedPromoAd> CREATOR = new Parcelable.Creator() {
        @Override
        public SizedPromoAd createFromParcel(final Parcel parcel) {
            return new SizedPromoAd(parcel);
        }
        
        @Override
        public SizedPromoAd[] newArray(final int size) {
            return new SizedPromoAd[size];
        }
    };
    
    public SizedPromoAd(final int adId, final int adType, final Map titles, final Map descriptions, final String url, final String promoUrl, final int width, final int height) {
        super(adId, adType, titles, descriptions, url, promoUrl);
        this.width = width;
        this.height = height;
    }
    
    public int getWidth() {
        return this.width;
    }
    
    public int getHeight() {
        return this.height;
    }
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * Appending after the parent's fields lets the Parcel constructor call super first and then
     * read the two extra ints.
     */
    public void writeToParcel(final Parcel parcel, final int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
    }
    
    protected SizedPromoAd(final Parcel parcel) {
        super(parcel);
        this.width = parcel.readInt();
        this.height = parcel.readInt();
    }
}
