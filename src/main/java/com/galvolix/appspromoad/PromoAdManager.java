/*
 * Keeps one promo ad for the app. The ad is fetched as JSON from a server, stored as a serialized
 * string in default shared preferences, and mirrored in an atomic in-memory reference. A single
 * lazily created instance loads the stored ad in its constructor. loadFromServer refreshes the ad
 * when none is held or the last load is more than seven days old, then tells registered listeners
 * whether an unshown ad exists. A loading flag makes overlapping refresh calls return early and
 * holds back the immediate answer addListener would otherwise give. markSavedAdShown flags the
 * stored ad, so getCachedAd stops offering it.
 */
package com.galvolix.appspromoad;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoAdManager
{
    private final SharedPreferences prefs;
    /**
     * Holds a PromoAd or null, possibly one already marked shown.
     */
    private final AtomicReference cachedAd;
    /**
     * True from the start of a request until the success or failure callback clears it.
     */
    private final AtomicBoolean loading;
    private final List listeners;
    private AsyncHttpClient httpClient;
    private static PromoAdManager instance;
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    
    /**
     * Called after every successful response, even one that parsed to null. An unparsable reply
     * therefore still restarts the seven-day window.
     */
    private void saveLoadTime() {
        this.prefs.edit().putLong("AppPromoAdLoadingManage_last_load_time", this.currentTime()).commit();
    }
    
    private void saveAd(final PromoAd promoAd) {
        synchronized (this) {
            this.prefs.edit().putString("AppPromoAdLoadingManage_promo_ad", PromoAdSerializer.serialize(promoAd)).commit();
        }
    }
    
    // A loaded ad is reused for up to seven days
    private boolean isCacheFresh() {
        // With no stored time, the default 0 makes the difference equal the full current epoch
        // time, so the cache counts as stale.
        return this.currentTime() - this.prefs.getLong("AppPromoAdLoadingManage_last_load_time", 0L) <= 604800000L;
    }
    
    /**
     * The first context's preferences are kept for the life of the process; context arguments
     * after that are ignored.
     */
    public static PromoAdManager getInstance(final Context context) {
        if (PromoAdManager.instance == null) {
            PromoAdManager.instance = new PromoAdManager(context);
        }
        return PromoAdManager.instance;
    }
    
    /**
     * Copies every key of the nested object into an insertion-ordered map, reading each value as a
     * string. A missing key or a non-object value yields an empty map; an error partway through
     * keeps the entries read before it.
     */
    private Map parseStringMap(final JSONObject jsonObject, final String key) {
        final Map map = new LinkedHashMap();
        try {
            final JSONObject section = jsonObject.getJSONObject(key);
            final Iterator<String> keys = section.keys();
            while (keys.hasNext()) {
                final String next = keys.next();
                map.put(next, section.getString(next));
            }
        }
        catch (JSONException ex) {}
        return map;
    }
    
    /**
     * Requires url, promo_url, ad_type and ad_id, plus width and height when ad_type is 2. Invalid
     * JSON or any missing required field makes the whole parse return null. Each parsed ad starts
     * unshown.
     */
    private PromoAd parseAd(final String json) {
        try {
            final JSONObject jsonObject = new JSONObject(json);
            final Map titles = this.parseStringMap(jsonObject, "app_title");
            final Map descriptions = this.parseStringMap(jsonObject, "app_description");
            final String url = jsonObject.getString("url");
            final String promoUrl = jsonObject.getString("promo_url");
            final int adType = jsonObject.getInt("ad_type");
            final int adId = jsonObject.getInt("ad_id");
            final PromoAd promoAd;
            if (adType == 2) {
                final int width = jsonObject.getInt("width");
                final int height = jsonObject.getInt("height");
                promoAd = new SizedPromoAd(adId, adType, titles, descriptions, url, promoUrl, width, height);
            }
            else {
                promoAd = new PromoAd(adId, adType, titles, descriptions, url, promoUrl);
            }
            return promoAd;
        }
        catch (JSONException ex) {
            return null;
        }
    }
    
    private PromoAd loadSavedAd() {
        synchronized (this) {
            return PromoAdSerializer.deserialize(this.prefs.getString("AppPromoAdLoadingManage_promo_ad", ""));
        }
    }
    
    private long currentTime() {
        return System.currentTimeMillis();
    }
    
    /**
     * Package-private so the dialog can read it. Returns null both when nothing is held and when
     * the held ad is marked shown.
     */
    PromoAd getCachedAd() {
        final PromoAd promoAd = (PromoAd)this.cachedAd.get();
        if (promoAd == null || promoAd.isShown()) {
            return null;
        }
        return promoAd;
    }
    
    /**
     * Adding an already registered listener does nothing. A new listener is answered at once under
     * the lock, unless a load is running; in that case it waits for that load's callback.
     */
    public void addListener(final Listener listener) {
        synchronized (this) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
                if (!this.loading.get()) {
                    if (this.hasCachedAd()) {
                        listener.onAd(this.getCachedAd());
                    }
                    else {
                        listener.onNoAd();
                    }
                }
            }
        }
    }
    
    public void loadFromServer(final Context context) {
        Logger.debug("AppPromoAdLoadingManage", "loadFromServer:1");
        if (this.cachedAd.get() != null && this.isCacheFresh()) {
            Logger.debug("AppPromoAdLoadingManage", "loadFromServer:2");
            return;
        }
        Logger.debug("AppPromoAdLoadingManage", "loadFromServer:3");
        if (this.loading.get()) {
            return;
        }
        Logger.debug("AppPromoAdLoadingManage", "loadFromServer:4");
        this.loading.set(true);
        if (this.httpClient == null) {
            this.httpClient = new AsyncHttpClient();
        }
        this.httpClient.setMaxRetriesAndTimeout(5, 10000);
        final Uri.Builder buildUpon = Uri.parse(System.getProperty("promo.ad.url", "https://promo-ads.example/other/getjson.php")).buildUpon();
        // Only an unshown ad's id is sent; once the ad is shown, the request carries no id.
        final PromoAd ad = this.getCachedAd();
        if (ad != null) {
            buildUpon.appendQueryParameter("id", "" + ad.getAdId());
        }
        final String packageName = context.getApplicationContext().getPackageName();
        // Uses the last dot-separated segment of the package name in lower case; for example,
        // com.example.MyGame gives mygame. A name without dots is used whole, because lastIndexOf
        // returns -1.
        buildUpon.appendQueryParameter("app", packageName.substring(packageName.lastIndexOf(".") + 1).toLowerCase());
        Logger.debug("AppPromoAdLoadingManage", "loadFromServer:Url= " + buildUpon.build().toString());
        // parseResponse turns the body into a PromoAd or null. onSuccess and onFailure then pass
        // that typed result on.
        this.httpClient.get(context, buildUpon.build().toString(), new BaseJsonHttpResponseHandler("UTF-8") {
            public void onLoadSuccess(final int statusCode, final Header[] headers, final String rawJsonResponse, final PromoAd ad) {
                Logger.debug("AppPromoAdLoadingManage", "loadFromServer:5: response?: " + (ad != null));
                if (ad != null) {
                    // A null parse result leaves the previous ad in place, in memory and saved, and
                    // listeners receive that one unless it is missing or shown.
                    PromoAdManager.this.cachedAd.set(ad);
                    PromoAdManager.this.saveAd(ad);
                }
                PromoAdManager.this.saveLoadTime();
                final PromoAd unshownAd = PromoAdManager.this.getCachedAd();
                // A copy, so that a listener may remove itself while it is told.
                for (final Listener listener : new ArrayList<Listener>(PromoAdManager.this.listeners)) {
                    if (unshownAd != null) {
                        listener.onAd(unshownAd);
                    }
                    else {
                        listener.onNoAd();
                    }
                }
                // Cleared only after listeners run, so a listener that calls loadFromServer or
                // addListener from its callback still sees a load in progress.
                PromoAdManager.this.loading.set(false);
            }
            
            public void onFailure(final int statusCode, final Header[] headers, final Throwable t, final String rawJsonData, final Object errorResponse) {
                // errorResponse also comes from parseResponse, so it is a PromoAd or null.
                this.onLoadError(statusCode, headers, t, rawJsonData, (PromoAd)errorResponse);
            }
            
            public void onSuccess(final int statusCode, final Header[] headers, final String rawJsonResponse, final Object response) {
                this.onLoadSuccess(statusCode, headers, rawJsonResponse, (PromoAd)response);
            }
            
            // Every listener gets onNoAd, even if a stored ad is still held. The load time is not
            // updated here.
            public void onLoadError(final int statusCode, final Header[] headers, final Throwable t, final String rawJsonData, final PromoAd promoAd) {
                Logger.debug("AppPromoAdLoadingManage", "loadFromServer:6: " + t.getLocalizedMessage());
                for (final Listener listener : new ArrayList<Listener>(PromoAdManager.this.listeners)) {
                    listener.onNoAd();
                }
                PromoAdManager.this.loading.set(false);
            }
            
            protected PromoAd parseResponse(final String rawJsonData, final boolean isFailure) {
                Logger.debug("AppPromoAdLoadingManage", "loadFromServer:7");
                return PromoAdManager.this.parseAd(rawJsonData);
            }
        });
    }
    
    /**
     * Works on the stored copy, then replaces the in-memory ad with it. With nothing stored,
     * nothing changes.
     */
    public void markSavedAdShown() {
        final PromoAd savedAd = this.loadSavedAd();
        if (savedAd != null) {
            savedAd.setShown(true);
            this.saveAd(savedAd);
            this.cachedAd.set(savedAd);
        }
    }
    
    public boolean hasCachedAd() {
        return this.getCachedAd() != null;
    }
    
    public void removeListener(final Listener listener) {
        synchronized (this) {
            this.listeners.remove(listener);
        }
    }
    
    private PromoAdManager(final Context context) {
        this.cachedAd = new AtomicReference();
        this.loading = new AtomicBoolean(false);
        this.listeners = new ArrayList();
        this.httpClient = new AsyncHttpClient();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Seeds memory from preferences, so a stored ad, shown or not, is available before any
        // network load; the load time is not checked here.
        this.cachedAd.set(this.loadSavedAd());
    }
    
    /**
     * onAd always receives an unshown ad. onNoAd covers no ad, a shown ad and any request failure.
     */
    public interface Listener
    {
        void onAd(final PromoAd ad);
        
        void onNoAd();
    }
}
