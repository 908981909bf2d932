/*
 * Loads and keeps one banner, one video and one rewarded ad for an activity, and retries when a
 * network becomes available. The constructor starts the ads SDK, loads all three ads at once if
 * the active network is validated, and registers a connectivity callback. ON_PAUSE unregisters
 * that callback and ON_RESUME registers it again. Each load method is guarded by its own state
 * (bannerLoaded; videoLoading and videoAd; rewardedLoading and rewardedAd), so repeated network
 * events do not start duplicate requests. Load results reach the activity through AdStateListener
 * when it implements that interface, and the activity is held only weakly.
 */
package com.syvalio.pixel.coloring.core;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import b5.c_2;
import b5.g_2;

import com.google.android.gms.internal.ads.b80;
import com.google.android.gms.internal.ads.hr;
import com.google.android.gms.internal.ads.op;
import com.google.android.gms.internal.ads.rz;
import com.google.android.gms.internal.ads.u70;
import com.google.android.gms.internal.ads.zp;

import i5.k0_2;
import i5.p2_2;
import i5.q2_2;
import i5.r2_2;
import i5.r_2;
import i5.s2_2;
import i5.t2_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jb.a_2;

import l5.b_2;

/**
 * The pause and resume handlers run only once an instance is added as an observer to a Lifecycle,
 * but the constructor registers the network callback itself, so callbacks start before any
 * lifecycle event.
 */
public class AdDataSource implements LifecycleObserver {
    public final ConnectivityManager connectivityManager;
    public final g_2 adView;

    /**
     * Stays in whatever visibility the layout gives it until the first banner loads, and is then
     * made visible.
     */
    public final View bannerContainer;
    public final String videoAdUnitId;
    public final String rewardedAdUnitId;
    public final String bannerAdUnitId;
    /**
     * Selects the built-in test unit ids over the configured ones in every load method.
     */
    public final boolean testMode;
    /**
     * Every async callback re-reads this and skips activity work when it has been cleared, so
     * pending ad requests do not keep the activity alive.
     */
    public final WeakReference<Activity> activityRef;
    /**
     * A non-null value means an ad is ready, and loadRewardedAd skips while it is set, so it must
     * be set to null before another rewarded load can start.
     */
    public s5.a_2 rewardedAd;
    /**
     * Same rule as rewardedAd: loadVideoAd does nothing while this holds an ad.
     */
    public l5.a_2 videoAd;

    /**
     * Set only by the banner listener on success and cleared on failure, so a failed banner is
     * retried on the next network event.
     */
    public boolean bannerLoaded;
    /**
     * True from request start until either callback fires, so overlapping calls do not send a
     * second request.
     */
    public boolean videoLoading;
    public boolean rewardedLoading;

    /**
     * Keeps register and unregister paired so the same callback is never registered twice or
     * unregistered when absent.
     */
    public boolean networkCallbackRegistered;


    public AdDataSource(Activity activity, ArrayList<String> testDevices, g_2 adView, FrameLayout bannerContainer, String bannerAdUnitId, String videoAdUnitId, String rewardedAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
        this.videoAdUnitId = videoAdUnitId;
        this.rewardedAdUnitId = rewardedAdUnitId;
        // Fixed to false here, so the configured unit ids passed in are used.
        this.testMode = false;

        this.bannerLoaded = false;
        this.videoLoading = false;
        this.rewardedLoading = false;
        this.networkCallbackRegistered = false;


        this.activityRef = new WeakReference<>(activity);
        this.adView = adView;
        this.bannerContainer = bannerContainer;
        // Taken from the application context so the service reference does not depend on the
        // activity.
        this.connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Initialize the mobile ads SDK once; later callers are only queued as listeners
        Context applicationContext = activity.getApplicationContext();
        ads.InitCompleteListener initListener = new ads.InitCompleteListener();
        t2_2 settingManager = t2_2.b();
        Object lock = settingManager.a;
        // Every branch that should skip the startup work below leaves through this label.
        initialize:
        {
            synchronized (lock) {
                // If startup is already in progress, the listener is only queued and is notified
                // when that run completes.
                if (settingManager.c) {
                    settingManager.b.add(initListener);
                    break initialize;
                }
                // If startup already finished, the listener is notified at once and no new run
                // begins.
                if (settingManager.d) {
                    settingManager.a();
                    initListener.a();
                    break initialize;
                }
                // Marks startup as in progress before leaving the lock, so concurrent callers take
                // the queue branch above.
                settingManager.c = true;
                settingManager.b.add(initListener);
            }
            // Reached only by the caller that claimed the startup.
            if (applicationContext == null) {
                throw new IllegalArgumentException("Context cannot be null.");
            }
            synchronized (settingManager.e) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    settingManager.e(applicationContext);
                    settingManager.f.o3(new s2_2(settingManager));
                    settingManager.f.X3(new rz());
                    settingManager.g.getClass();
                    settingManager.g.getClass();
                } catch (RemoteException e) {
                    // A failed remote setup call is logged and startup continues, so ad loading
                    // still goes ahead.
                    b80.h("MobileAdsSettingManager initialization failed", e);
                }
                zp.b(applicationContext);
                startInit:
                {
                    // Picks where the rest of startup runs: a background executor when both flags
                    // allow it, another executor on the second flag, and otherwise the calling
                    // thread.
                    if ((Boolean) hr.a.g()) {
                        op initFlag = zp.p8;
                        if ((Boolean) r_2.d.c.a(initFlag)) {
                            b80.b("Initializing on bg thread");
                            u70.a.execute(new q2_2(settingManager, applicationContext, initListener));
                            break startInit;
                        }
                    }
                    if ((Boolean) hr.b.g()) {
                        op initFlag = zp.p8;
                        if ((Boolean) r_2.d.c.a(initFlag)) {
                            u70.b.execute(new r2_2(settingManager, applicationContext, initListener));
                        } else {
                            b80.b("Initializing on calling thread");
                            settingManager.d(applicationContext);
                        }
                    } else {
                        b80.b("Initializing on calling thread");
                        settingManager.d(applicationContext);
                    }
                }
            }
        }

        // Loads immediately only on a validated connection; otherwise the first onAvailable event
        // triggers the loads.
        if (isNetworkAvailable()) {
            loadBannerAd();
            loadVideoAd();
            loadRewardedAd();
        }
        // networkCallback is already set here because field initializers run before the
        // constructor body, whatever their textual position.
        registerNetworkCallback();
    }

    /**
     * This happens when the lifecycle is resumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void registerNetworkCallback() {
        // The constructor and ON_RESUME both reach this, so the flag stops a second registration
        // after the first resume.
        if (!networkCallbackRegistered) {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            this.connectivityManager.registerNetworkCallback(request, networkCallback);
            this.networkCallbackRegistered = true;
        }
    }

    /**
     * This happens when the lifecycle is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void releaseResources() {
    }

    /**
     * This happens when the lifecycle is paused.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void unregisterNetworkCallback() {
        if (networkCallbackRegistered) {
            this.connectivityManager.unregisterNetworkCallback(networkCallback);
            this.networkCallbackRegistered = false;
        }
    }

    /**
     * Connectivity callbacks do not arrive on the UI thread, so ad loading is posted to the
     * activity's UI thread.
     */
    public final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            Object[] args = new Object[0];
            a_2.a.a("Network available", args);
            super.onAvailable(network);
            Activity activity = activityRef.get();
            // All three loads are requested on each availability event; their guards drop any that
            // are already loaded or in flight.
            if (activity != null) activity.runOnUiThread(
                    () -> {
                        loadBannerAd();
                        loadVideoAd();
                        loadRewardedAd();
                    });
        }

        @Override
        public void onLost(Network network) {
            Object[] args = new Object[0];
            a_2.a.a("Network lost", args);
            super.onLost(network);
        }

        @Override
        public void onUnavailable() {
            Object[] args = new Object[0];
            a_2.a.a("Network unavailable", args);
            super.onUnavailable();
        }
    };

    /**
     * Requires both INTERNET and VALIDATED, so a connected but unverified network (for example a
     * captive portal) counts as unavailable.
     */
    public final boolean isNetworkAvailable() {
        NetworkCapabilities capabilities;
        try {
            capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        } catch (RuntimeException e) {
            // If the lookup throws, the network is assumed to be available so ads are still
            // attempted.
            return true;
        }
        // A null result, when there is no active network, gives false.
        return (capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
    }

    public final void loadBannerAd() {
        if (!this.bannerLoaded) {
            // Skip the request while the banner is still loading
            p2_2 adManager = this.adView.s;
            boolean loading;
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                k0_2 remoteManager = adManager.i;
                if (remoteManager != null) {
                    loading = remoteManager.r3();
                } else {
                    loading = false;
                }
            } catch (RemoteException e) {
                b80.i("#007 Could not call remote method.", e);
                loading = false;
            }
            if (!loading) {
                Object[] args = new Object[0];
                a_2.a.a("load Banner Ad", args);
                // The listener is replaced on every attempt, so only the latest listener receives
                // results.
                this.adView.setAdListener(new c_2() {
                    @Override
                    public void e() {
                        // Marks the banner as done so later network events skip it.
                        bannerLoaded = true;
                        bannerContainer.setVisibility(View.VISIBLE);
                        Object[] args = new Object[0];
                        a_2.a.a("banner ad loaded", args);
                    }

                    @Override
                    public void c(b5.j_2 adError) {
                        // Resetting the flag lets the next network event request the banner again.
                        bannerLoaded = false;
                        Object[] args = new Object[0];
                        a_2.a.b(adError.toString(), args);
                    }
                });
                // The unit id is only set when the view has none, so the first id applied stays
                // for later requests.
                if (this.adView.getAdUnitId() == null)
                    if (this.testMode) this.adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                    else this.adView.setAdUnitId(this.bannerAdUnitId);
                b5.e.a_2 builder = new b5.e.a_2();
                this.adView.a(new b5.e(builder));
            }
        }
    }

    public final void loadVideoAd() {
        if (videoAd == null && !videoLoading) {
            // Set before the activity check, so the flag stays true if the activity has already
            // been cleared.
            videoLoading = true;
            Object[] args = new Object[0];
            a_2.a.a("load video Ad", args);
            Activity activity = activityRef.get();
            if (activity != null) {
                // Create an ad request to load an ad.
                b5.e.a_2 builder = new b5.e.a_2();
                b5.e adRequest = new b5.e(builder);
                l5.a_2.b(activity, testMode ? "ca-app-pub-3940256099942544/8691691433" : videoAdUnitId, adRequest, new b_2() {
                    @Override
                    public void j(b5.j_2 adError) {
                        // Clearing both fields lets the next network event retry the video load.
                        videoLoading = false;
                        videoAd = null;
                        Object[] args = new Object[0];
                        a_2.a.b(adError.toString(), args);

                        Activity activity = activityRef.get();
                        // The activity gets results only if it implements AdStateListener; other
                        // activities are skipped.
                        if (activity instanceof AdStateListener)
                            ((AdStateListener) activity).onVideoAdFailed();
                    }

                    @Override
                    public void m(Object loadedAd) {
                        l5.a_2 ad = (l5.a_2) loadedAd;
                        // The stored ad blocks further video loads until it is cleared.
                        videoAd = ad;
                        videoLoading = false;
                        Object[] args = new Object[0];
                        a_2.a.a("Video ad loaded", args);

                        Activity activity = activityRef.get();
                        if (activity instanceof AdStateListener)
                            ((AdStateListener) activity).onVideoAdLoaded();
                    }
                });
            }
        }
    }

    public final void loadRewardedAd() {
        if (this.rewardedAd == null && !rewardedLoading) {
            // Set before the activity check; if the activity is gone no request is sent and the
            // flag is not reset.
            rewardedLoading = true;
            Object[] args = new Object[0];
            a_2.a.a("load rewarded Ad", args);
            b5.e.a_2 builder = new b5.e.a_2();
            b5.e adRequest = new b5.e(builder);

            Activity activity = activityRef.get();
            if (activity != null)
                s5.a_2.b(activity, testMode ? "ca-app-pub-3940256099942544/5224354917" : rewardedAdUnitId, adRequest, new b_2() {
                    @Override
                    public void j(b5.j_2 adError) {
                        rewardedLoading = false;
                        // Clearing both fields lets a later call retry the rewarded load.
                        rewardedAd = null;
                        Object[] args = new Object[0];
                        a_2.a.b(adError.toString(), args);

                        Activity activity = activityRef.get();
                        if (activity instanceof AdStateListener)
                            ((AdStateListener) activity).onRewardedAdFailed();
                    }

                    @Override
                    public void m(Object loadedAd) {
                        s5.a_2 ad = (s5.a_2) loadedAd;
                        // The flag is cleared before the ad is stored; both happen on the same
                        // callback, so the guard sees them together.
                        rewardedLoading = false;
                        rewardedAd = ad;
                        Object[] args = new Object[0];
                        a_2.a.a("Rewarded ad loaded", args);

                        Activity activity = activityRef.get();
                        if (activity instanceof AdStateListener)
                            ((AdStateListener) activity).onRewardedAdLoaded();
                    }
                });
        }
    }

    /**
     * Implemented by the host activity to learn load results; each callback checks for it with
     * instanceof on the current activity.
     */
    public interface AdStateListener {
        void onRewardedAdLoaded();

        void onVideoAdLoaded();

        void onVideoAdFailed();

        void onRewardedAdFailed();
    }

}
