/*
 * Shows one promotional ad in a dialog. The static factory takes the unshown ad from
 * PromoAdManager. The constructor registers the dialog as an observer of the given lifecycle, then
 * inflates and binds the layout, and show() attaches that prebuilt view. Type 1 ads play a YouTube
 * video whose id is cut from the promo URL; other ads load the promo URL as an image through
 * Glide. Host resume and stop events reach the player view only while the dialog is showing, and
 * host destroy releases it. The action button opens the ad's target URL, marks the stored ad shown
 * and dismisses; each dismiss notifies the optional listener.
 */
package com.galvolix.appspromoad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import logging.Logger;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;

public class AppPromoAdDialog extends androidx.appcompat.app.AppCompatDialog implements DefaultLifecycleObserver
{
    private final PromoAd ad;
    private final DismissListener listener;
    private TextView titleView;
    private TextView descriptionView;
    private View contentView;
    private YouTubePlayerView videoView;
    private AspectRatioImageView imageView;
    private YouTubePlayer youTubePlayer;
    
    /**
     * Returns the first run of 11 letters, digits, underscores or hyphens that directly follows
     * v=, v/, vi=, vi/ or youtu.be/; for example "watch?v=abcdefghijk&t=5" gives "abcdefghijk".
     * Returns null when nothing matches, and the player callback then hides the video view.
     */
    private static String extractVideoId(final String url) {
        final Matcher matcher = Pattern.compile("(?<=v=|v\\/|vi=|vi\\/|youtu.be\\/)[a-zA-Z0-9_-]{11}").matcher(url);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return null;
    }
    
    /**
     * When no unshown ad is cached and a listener is given, the listener is told at once and null
     * is returned, so the caller carries on as if a dialog had closed. With no listener the dialog
     * is built even for a null ad, and initViews then dismisses it before binding. Dialogs from
     * this factory are never cancelable.
     */
    public static AppPromoAdDialog create(final Context context, final LifecycleOwner lifecycleOwner, final DismissListener dismissListener) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        final PromoAd cachedAd = PromoAdManager.getInstance(context).getCachedAd();
        if (cachedAd == null && dismissListener != null) {
            dismissListener.onDismiss();
            return null;
        }
        return new AppPromoAdDialog(context, cachedAd, lifecycleOwner, dismissListener, false);
    }
    
    /**
     * Does nothing for a null context or URL. The new-document flag (Lollipop and later) or the
     * new-task flag (earlier) starts the viewer apart from the dialog's activity. A missing
     * handler is only printed, so the click handler still marks the ad shown and dismisses.
     */
    private static void openUrl(final Context context, final String url) {
        if (context == null || url == null) {
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        }
        else {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        intent.addFlags(flags);
        try {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Keeps exactly one of the video and image views visible. For video, the id is loaded only
     * when the player reports ready, which can happen after show() has already run.
     */
    private void bindContent() {
        // Ad type 1 is a YouTube video, any other type shows an image
        if (this.ad.getAdType() == 1) {
            this.imageView.setVisibility(View.GONE);
            this.videoView.setVisibility(View.VISIBLE);
            videoView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady(final YouTubePlayer youTubePlayer) {
                    Logger.debug("AppPromoAdDialog","onReady youTubePlayer");
                    // Stored so a later show() can start playback.
                    AppPromoAdDialog.this.youTubePlayer = youTubePlayer;
                    final String videoId = extractVideoId(AppPromoAdDialog.this.ad.getPromoUrl());
                    if (videoId != null) {
                        // While the dialog is visible, loadOrCueVideo uses the dialog's own
                        // lifecycle state to choose between playing at once and only cueing.
                        // Otherwise the video is cued at 0 seconds, and show() starts it.
                        if (AppPromoAdDialog.this.isShowing()) {
                            YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, AppPromoAdDialog.this.getLifecycle(), videoId, 0.0f);
                        }
                        else {
                            youTubePlayer.cueVideo(videoId, 0.0f);
                        }
                    }
                    else {
                        // INVISIBLE rather than GONE keeps the video's space in the layout.
                        AppPromoAdDialog.this.videoView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        else {
            // Relies on every non-video ad being a SizedPromoAd.
            final SizedPromoAd sizedPromoAd = (SizedPromoAd)this.ad;
            this.videoView.setVisibility(View.GONE);
            this.imageView.setVisibility(View.VISIBLE);
            // Both sides must be positive to fix the ratio; for example, 1200 by 600 gives 2.0. A
            // zero or negative side disables the ratio.
            if (sizedPromoAd.getWidth() > 0 && sizedPromoAd.getHeight() > 0) {
                this.imageView.setAspectRatioEnabled(true);
                this.imageView.setAspectRatio(sizedPromoAd.getWidth() / (float)sizedPromoAd.getHeight());
            }
            else {
                this.imageView.setAspectRatioEnabled(false);
            }
            com.bumptech.glide.Glide.with(this.getContext()).load(this.ad.getPromoUrl()).into(this.imageView);
        }
        // Lookup uses the device's language code, and PromoAd falls back to English and then to an
        // empty string.
        final String language = Locale.getDefault().getLanguage();
        this.titleView.setText(this.ad.getTitle(language));
        this.descriptionView.setText(this.ad.getDescription(language));
    }
    
    @Override
    public void onCreate(final LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }
    
    @Override
    public void onResume(final LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
        // Only a visible dialog forwards host events, so a player in a hidden dialog is not driven
        // by them.
        if (this.isShowing()) {
            this.videoView.onStateChanged(owner, Lifecycle.Event.ON_RESUME);
        }
    }
    
    @Override
    public void onPause(final LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }
    
    @Override
    public void onDestroy(final LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
        // Release runs on host destroy whether or not the dialog is showing.
        if (this.videoView != null) {
            this.videoView.release();
        }
    }
    
    @Override
    public void onStop(final LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        if (this.isShowing()) {
            this.videoView.onStateChanged(owner, Lifecycle.Event.ON_STOP);
        }
    }
    
    @Override
    public void onStart(final LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }
    
    public void initViews() {
        // Inflated without a parent; it becomes the content view only in show().
        this.contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.promo_ad_dialog, null, false);
        this.videoView = this.contentView.findViewById(R.id.videoView);
        this.imageView = this.contentView.findViewById(R.id.imageView);
        this.titleView = this.contentView.findViewById(R.id.titleView);
        this.descriptionView = this.contentView.findViewById(R.id.descriptionView);
        this.contentView.findViewById(R.id.clickButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                openUrl(view.getContext(), AppPromoAdDialog.this.ad.getUrl());
                // Marks the stored copy, not this dialog's object, so getCachedAd stops offering
                // this ad to later dialogs.
                PromoAdManager.getInstance(AppPromoAdDialog.this.getContext()).markSavedAdShown();
                AppPromoAdDialog.this.dismiss();
            }
        });
        this.contentView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                AppPromoAdDialog.this.dismiss();
            }
        });
        // The buttons are wired before this check. With no ad, dismissing also notifies the
        // listener, and nothing is bound.
        if (this.ad == null) {
            this.dismiss();
            return;
        }
        this.bindContent();
    }
    
    protected AppPromoAdDialog(final Context context, final PromoAd ad, final LifecycleOwner lifecycleOwner, final DismissListener listener, final boolean cancelable) {
        super(context, R.style.promoAdDialog);
        this.ad = ad;
        this.listener = listener;
        // lifecycleOwner must be non-null; the whole view tree is built before the constructor
        // returns.
        lifecycleOwner.getLifecycle().addObserver(this);
        this.setCancelable(cancelable);
        this.initViews();
    }
    
    /**
     * Runs after every dismiss: from either button, from initViews on a null ad, and from outside
     * callers.
     */
    public void dismiss() {
        super.dismiss();
        if (this.listener != null) {
            this.listener.onDismiss();
        }
    }
    
    @Override
    public void show() {
        // The prebuilt view is set as content on each show. A player that became ready earlier,
        // holding only a cued video, starts playing here.
        this.setContentView(this.contentView);
        super.show();
        if (this.youTubePlayer != null) {
            this.youTubePlayer.play();
        }
    }
    
    /**
     * Told when the dialog closes, or at once by create() when there is nothing to show.
     */
    public interface DismissListener
    {
        void onDismiss();
    }
}
