/*
 * Holds one promo ad: an id, a numeric type, per-language title and description maps, a target
 * URL, a promo media URL and a shown flag. Title and description lookups try the given language
 * code, then "en", then return an empty string. As a Parcelable, writeToParcel and the Parcel
 * constructor must keep the same field order, and SizedPromoAd extends that order by appending its
 * own fields.
 */
package com.galvolix.appspromoad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PromoAd implements Parcelable
{
    private int adId;
    private int adType;
    private boolean shown;
    /**
     * Raw maps from language code to text; values are cast to String when read.
     */
    private Map titles;
    private Map descriptions;
    private String url;
    private String promoUrl;
    /**
     * Always builds a plain PromoAd, so a SizedPromoAd must be read through its own CREATOR to
     * keep its width and height.
     */
    public static final Creator<PromoAd> CREATOR = new Creator() {
        @Override
        public PromoAd createFromParcel(final Parcel parcel) {
            return new PromoAd(parcel);
        }
        
        @Override
        public PromoAd[] newArray(final int size) {
            return new PromoAd[size];
        }
    };
    
    public PromoAd(final int adId, final int adType, final Map titles, final Map descriptions, final String url, final String promoUrl) {
        this.shown = false;
        this.adId = adId;
        this.adType = adType;
        this.titles = titles;
        this.descriptions = descriptions;
        this.url = url;
        this.promoUrl = promoUrl;
    }
    
    /**
     * For example, with language "fr" and only "en" and "de" keys, returns the "en" text. With
     * neither key, or a null map, returns "".
     */
    public String getDescription(final String language) {
        if (this.descriptions != null && this.descriptions.containsKey(language)) {
            return (String)this.descriptions.get(language);
        }
        if (this.descriptions != null && this.descriptions.containsKey("en")) {
            return (String)this.descriptions.get("en");
        }
        return "";
    }
    
    public boolean isShown() {
        return this.shown;
    }
    
    public String getPromoUrl() {
        return this.promoUrl;
    }
    
    public int getAdId() {
        return this.adId;
    }
    
    public String getUrl() {
        return this.url;
    }
    
    /**
     * Same lookup order as getDescription, over the titles map.
     */
    public String getTitle(final String language) {
        if (this.titles != null && this.titles.containsKey(language)) {
            return (String)this.titles.get(language);
        }
        if (this.titles != null && this.titles.containsKey("en")) {
            return (String)this.titles.get("en");
        }
        return "";
    }
    
    /**
     * Shown ads are filtered out by PromoAdManager.getCachedAd.
     */
    public void setShown(final boolean shown) {
        this.shown = shown;
    }
    
    public int getAdType() {
        return this.adType;
    }
    
    public int describeContents() {
        return 0;
    }
    
    /**
     * Parcel layout: id, type, title count and then key/value pairs, description count and then
     * pairs, url, promoUrl, and shown as 1 or 0. Both maps must be non-null here.
     */
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeInt(this.adId);
        parcel.writeInt(this.adType);
        parcel.writeInt(this.titles.size());
        for (final Map.Entry entry : (Set<Map.Entry>)this.titles.entrySet()) {
            parcel.writeString((String)entry.getKey());
            parcel.writeString((String)entry.getValue());
        }
        parcel.writeInt(this.descriptions.size());
        for (final Map.Entry entry : (Set<Map.Entry>)this.descriptions.entrySet()) {
            parcel.writeString((String)entry.getKey());
            parcel.writeString((String)entry.getValue());
        }
        parcel.writeString(this.url);
        parcel.writeString(this.promoUrl);
        parcel.writeInt(this.shown ? 1 : 0);
    }
    
    /**
     * Reads in exactly the write order. Maps are rebuilt as HashMaps, so the order of language
     * keys is not kept.
     */
    protected PromoAd(final Parcel parcel) {
        this.shown = false;
        this.adId = parcel.readInt();
        this.adType = parcel.readInt();
        final int titleCount = parcel.readInt();
        this.titles = new HashMap(titleCount);
        for (int i = 0; i < titleCount; ++i) {
            this.titles.put(parcel.readString(), parcel.readString());
        }
        final int descriptionCount = parcel.readInt();
        this.descriptions = new HashMap(descriptionCount);
        for (int j = 0; j < descriptionCount; ++j) {
            this.descriptions.put(parcel.readString(), parcel.readString());
        }
        this.url = parcel.readString();
        this.promoUrl = parcel.readString();
        this.shown = (parcel.readInt() == 1);
    }
}
