/*
 * Stand-in for the Mobile Ads SDK's rewarded video (not served): a load succeeds at once and is
 * reported on the main thread, as the SDK reports it; show() plays no video and tells the listener
 * opened, started, rewarded, completed and closed, in that order.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the ad unit and request; the SDK fetches an ad for them.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        mainHandler.post(() -> {
            loaded = true;
            if (listener != null) listener.onRewardedVideoAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        RewardedVideoAdListener l = listener;
        if (l == null) return;
        l.onRewardedVideoAdOpened();
        l.onRewardedVideoStarted();
        l.onRewarded(new RewardItem() { });
        l.onRewardedVideoCompleted();
        l.onRewardedVideoAdClosed();
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
    }
}
