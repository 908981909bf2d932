/*
 * Hosts the main screens and runs the coin economy around them. The gallery, works and settings
 * fragments share one container and are switched by hide and show, with the bottom navigation
 * wired up only while resumed. The coin balance lives in the "syvalio_preference"
 * SharedPreferences and is shown in a balance view. It grows by 5 through the daily bonus dialog
 * and by at least 5 per rewarded video, and the video offer appears only while the balance is
 * under 15 and a video is loaded. An interstitial is shown every few calls to
 * showInterstitialThen, paced by two stored counters.
 */
package com.syvalio.pixel.coloring.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvalio.pixel.coloring.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.GregorianCalendar;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    private InterstitialAd interstitialAd;
    private BottomNavigationView bottomNavigation;
    private TextView coinText;
    /**
     * Container whose video icon marks the offer and whose background pulses; while resumed,
     * tapping it calls showRewardedAd.
     */
    private View balanceLayout;
    private RewardedVideoAd rewardedAd;

    /**
     * Relays the "content_changed" broadcast to every attached fragment as if a request with code
     * 1 returned RESULT_OK, so each fragment can refresh. It is registered only between
     * onStart and onStop.
     */
    private BroadcastReceiver contentChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(1, RESULT_OK, intent);
            }
        }
    };

    /**
     * Scales by densityDpi over the 160 dpi baseline; for example, 10 dp at 480 dpi gives 30 px.
     */
    public static float dpToPx(float dp, Context context){
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * it returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Called at creation and again after each video closes, so a fresh video is ready for the next
     * offer.
     */
    private void loadRewardedAd() {
        rewardedAd.loadAd(getString(R.string.ads_rewarded_video), new AdRequest.Builder().addTestDevice("!!!!!!").build());
    }

    /**
     * Reveals the video icon and pulses the balance background between two colors to draw
     * attention to the offer.
     */
    public void showVideoHint() {
        balanceLayout.findViewById(R.id.video_icon).setVisibility(View.VISIBLE);
        ObjectAnimator colorFade = ObjectAnimator.ofInt(balanceLayout, "backgroundColor",
                Color.parseColor("#aae7f5f7"), Color.parseColor("#99ff9000"));
        colorFade.setDuration(1000);
        // ArgbEvaluator blends each channel; the default int evaluator would interpolate the
        // packed values and pass through unrelated colors.
        colorFade.setEvaluator(new ArgbEvaluator());
        colorFade.setRepeatMode(ValueAnimator.REVERSE);
        // Five repeats in reverse mode give six one-second passes, about six seconds, ending back
        // at the start color.
        colorFade.setRepeatCount(5);
        colorFade.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The animator replaced the rounded drawable with a flat color, so the drawable is
                // restored on both end and cancel.
                balanceLayout.setBackgroundResource(R.drawable.round_corners_rectangle);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                balanceLayout.setBackgroundResource(R.drawable.round_corners_rectangle);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        colorFade.start();
    }

    /**
     * Adds 5 to the stored balance, starting from SettingsFragment.defaultCoins when none is
     * stored, then refreshes the display; DailyBonusDialogFragment calls this on dismissal.
     */
    public void addBonusCoins() {
        SharedPreferences prefs = getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
        int coins = prefs.getInt(getString(R.string.coin_settings_key),
                SettingsFragment.defaultCoins) + 5;
        prefs.edit().putInt(getString(R.string.coin_settings_key), coins).apply();
        updateCoinText();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedAd();
    }

    /**
     * Maps the position in the ad cycle to how many counted calls must pass before the next
     * interstitial: orders 0 and 2 need 2, and order 1 needs 1.
     */
    public int getAdInterval(int order) {
        switch (order) {
            case 0: return 2;
            case 1: return 1;
            default: return 2;
        }
    }

    /**
     * Runs action at once, or after an interstitial closes when one is due; calls are counted only
     * while an ad is loaded. Starting with both counters at 0: two calls run directly, the third
     * shows an ad and moves the cycle to 1; then one direct call and an ad; then, at order 2, two
     * direct calls and an ad, after which the cycle wraps to 0.
     */
    public void showInterstitialThen(final Runnable action) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            final SharedPreferences prefs = getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
            int showAdCounter = prefs.getInt(getString(R.string.show_ad_counter_settings_key), 0);
            int showAdCounter2 = prefs.getInt(getString(R.string.show_ad_counter_2_settings_key), 0);

            if (showAdCounter >= getAdInterval(showAdCounter2)) {
                prefs.edit().putInt(getString(R.string.show_ad_counter_settings_key), 0).apply();
                showAdCounter2++;
                // Wraps the cycle after order 2 back to 0, so the orders run 0, 1, 2, 0 and so on.
                if (showAdCounter2 > 2) {
                    prefs.edit().putInt(getString(R.string.show_ad_counter_2_settings_key), 0).apply();
                } else {
                    prefs.edit().putInt(getString(R.string.show_ad_counter_2_settings_key), showAdCounter2).apply();
                }

                interstitialAd.setAdListener(new AdListener(){
                    @Override
                    public void onAdClosed() {
                        // Starts loading the next interstitial unless one is already loading or
                        // ready, so that later calls can show again.
                        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                            interstitialAd.loadAd((new AdRequest.Builder()).build());
                        }

                        // The action runs only once the ad is closed, so the caller's work waits
                        // until the user leaves the ad.
                        action.run();
                    }
                });
                interstitialAd.show();
            } else {
                prefs.edit().putInt(getString(R.string.show_ad_counter_settings_key), showAdCounter + 1).apply();
                action.run();
            }
        } else {
            // With no loaded ad the counters stay untouched and the action runs at once.
            action.run();
        }
    }

    /**
     * Makes the gallery the primary navigation fragment, reusing the instance found by its
     * class-name tag when one exists.
     */
    public void showGalleryFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.getPrimaryNavigationFragment();
        Fragment destFragment = fm.findFragmentByTag(GalleryFragment.class.getName());
        // The gallery is already the primary fragment, so reselecting its tab changes nothing.
        if (currentFragment != null && destFragment != null &&  currentFragment == destFragment) {
            return;
        }

        // try to show already instantiated fragment to avoid full recreation
        FragmentTransaction ft = fm.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        if (destFragment == null) {
            destFragment = new GalleryFragment();
            ft.add(R.id.fragment_container, destFragment, GalleryFragment.class.getName());
        } else {
            ft.show(destFragment);
        }

        // Recording the primary navigation fragment is what lets the next switch find and hide the
        // fragment on screen.
        ft.setPrimaryNavigationFragment(destFragment);
        ft.setReorderingAllowed(true);
        ft.commit();
    }

    /**
     * Plays the video only when one is loaded and the balance is below 15; otherwise the tap does
     * nothing.
     */
    public void showRewardedAd() {
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            SharedPreferences prefs = getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
            int coins = prefs.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
            if (coins < 15) {
                rewardedAd.show();
            }
        }
    }

    /**
     * The same hide-and-show switch as showGalleryFragment, for the settings fragment.
     */
    public void showSettingsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.getPrimaryNavigationFragment();
        Fragment destFragment = fm.findFragmentByTag(SettingsFragment.class.getName());
        if (currentFragment != null && destFragment != null &&  currentFragment == destFragment) {
            return;
        }

        // try to show already instantiated fragment to avoid full recreation
        FragmentTransaction ft = fm.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        if (destFragment == null) {
            destFragment = new SettingsFragment();
            ft.add(R.id.fragment_container, destFragment, SettingsFragment.class.getName());
        } else {
            ft.show(destFragment);
        }

        ft.setPrimaryNavigationFragment(destFragment);
        ft.setReorderingAllowed(true);
        ft.commit();
    }

    /**
     * Once a video is ready, refreshes the balance and lets updateVideoIcon decide whether to
     * offer it.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        updateCoinText();
        updateVideoIcon();
    }

    /**
     * The same switch for the works screen, which is GalleryFragment2.
     */
    public void showWorksFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment currentFragment = fm.getPrimaryNavigationFragment();
        Fragment destFragment = fm.findFragmentByTag(GalleryFragment2.class.getName());
        if (currentFragment != null && destFragment != null &&  currentFragment == destFragment) {
            return;
        }

        // try to show already instantiated fragment to avoid full recreation
        FragmentTransaction ft = fm.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }

        if (destFragment == null) {
            destFragment = new GalleryFragment2();
            ft.add(R.id.fragment_container, destFragment, GalleryFragment2.class.getName());
        } else {
            ft.show(destFragment);
        }

        ft.setPrimaryNavigationFragment(destFragment);
        ft.setReorderingAllowed(true);
        ft.commit();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {}

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {}

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Tops the balance up to 15, with a minimum grant of 5; the reward item's amount is not used.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        SharedPreferences prefs = getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int coins = prefs.getInt(getString(R.string.coin_settings_key),
                SettingsFragment.defaultCoins);
        // For example, 3 coins give a difference of 12 and a new balance of 15, while 12 coins
        // give 3, raised to 5, for a balance of 17.
        int difference = 15 - coins;
        int coinsToAdd = difference < 5 ? 5 : difference;

        editor.putInt(getString(R.string.coin_settings_key), coins + coinsToAdd);
        editor.apply();
        updateCoinText();
    }

    public void openDrawActivity(long id) {
        Intent i = new Intent(this, DrawActivity.class);
        Bundle extras = new Bundle();
        extras.putLong("drawId", id);
        i.putExtras(extras);
        startActivityForResult(i, 1000);
    }

    /**
     * The null check covers calls made before onCreate has looked up the views. This method only
     * hides the icon, at 15 or more; showing it is left to updateVideoIcon.
     */
    public void updateCoinText() {
        if (coinText != null) {
            SharedPreferences prefs = getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
            int coins = prefs.getInt(getString(R.string.coin_settings_key), SettingsFragment.defaultCoins);
            coinText.setText(String.valueOf(coins));

            if (coins >= 15) {
                balanceLayout.findViewById(R.id.video_icon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Offers the video only below 15 coins with a loaded ad, and otherwise hides the icon;
     * balanceLayout is not null-checked, so this needs onCreate to have run.
     */
    public void updateVideoIcon() {
        SharedPreferences prefs = getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
        int coins = prefs.getInt(getString(R.string.coin_settings_key),SettingsFragment.defaultCoins);
        if (coins < 15 && rewardedAd != null && rewardedAd.isLoaded()) {
            showVideoHint();
        } else {
            balanceLayout.findViewById(R.id.video_icon).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this step comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ads_interstitial));
        interstitialAd.loadAd((new AdRequest.Builder()).build());

        setContentView(R.layout.main_activity);

        // On recreation the fragment manager restores the fragments itself, so the gallery is
        // added only on first creation.
        if (savedInstanceState == null) {
            showGalleryFragment();
        }

        bottomNavigation = findViewById(R.id.bottom_navigation);
        coinText = findViewById(R.id.coin);
        balanceLayout = findViewById(R.id.balance_layout);
        updateCoinText();
    }

    @Override
    public void onDestroy() {

        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Pausing hides the video offer and detaches the navigation and balance listeners; onResume
     * restores all three.
     */
    @Override
    protected void onPause() {
        if (rewardedAd != null) {
            rewardedAd.pause(this);
        }
        if (balanceLayout != null) {
            balanceLayout.findViewById(R.id.video_icon).setVisibility(View.GONE);
        }

        if (bottomNavigation != null) {
            bottomNavigation.setOnNavigationItemSelectedListener(null);
        }

        if (balanceLayout != null) {
            balanceLayout.setOnClickListener(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (rewardedAd != null) {
            rewardedAd.resume(this);
        }
        super.onResume();

        // prevent receive NullPointerException
        if (bottomNavigation != null) {
            bottomNavigation.setOnNavigationItemSelectedListener(
                    new BottomNavigationView.OnNavigationItemSelectedListener() {
                        @Override
                        public boolean onNavigationItemSelected(MenuItem item) {
                            if (item.getItemId() == R.id.gallery) {
                                showGalleryFragment();
                                return true;
                            }

                            if (item.getItemId() == R.id.works) {
                                showWorksFragment();
                                return true;
                            }

                            if (item.getItemId() == R.id.settings) {
                                showSettingsFragment();
                                return true;
                            }

                           return false;
                        }
                    });
        }

        // prevent receive NullPointerException
        if (balanceLayout != null) {
            balanceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRewardedAd();
                }
            });
        }

        updateCoinText();
        // onPause hid the video offer; a video loaded meanwhile reports no load again.
        updateVideoIcon();

        SharedPreferences prefs = getSharedPreferences("syvalio_preference", Context.MODE_PRIVATE);
        long lastVisit = prefs.getLong(getString(R.string.last_visit_settings_key), 0);
        boolean imageComplete = prefs.getBoolean(getString(R.string.image_complete_settings_key), false);
        // A first run only records the time; the local lastVisit is still 0, so no bonus is given
        // on this visit.
        if (lastVisit == 0) {
            prefs.edit().putLong(getString(R.string.last_visit_settings_key), System.currentTimeMillis()).apply();
        }
        // A set completion flag is consumed and skips this check without updating the visit time,
        // so the bonus can still appear on a later resume.
        if (imageComplete) {
            prefs.edit().putBoolean(getString(R.string.image_complete_settings_key), false).apply();
        } else {
            if (lastVisit != 0) {
                GregorianCalendar today = new GregorianCalendar();
                GregorianCalendar lastDate = new GregorianCalendar();
                lastDate.setTimeInMillis(lastVisit);

                // Either a later day of the year or a later year counts as a new day; a last visit
                // on day 365 and today on day 1 of the next year fails the first test but passes
                // the second.
                if (today.get(GregorianCalendar.DAY_OF_YEAR) > lastDate.get(GregorianCalendar.DAY_OF_YEAR)
                        || today.get(GregorianCalendar.YEAR) > lastDate.get(GregorianCalendar.YEAR)) {
                    // The time is stored before the dialog shows, so another resume on the same
                    // day shows no dialog.
                    prefs.edit().putLong(getString(R.string.last_visit_settings_key), System.currentTimeMillis()).apply();

                    // The coins are granted when this dialog is dismissed, through addBonusCoins.
                    DailyBonusDialogFragment dialog = DailyBonusDialogFragment.newInstance();
                    dialog.show(getSupportFragmentManager(), "DailyBonusDialogFragment");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so content changes are relayed only while the
        // activity is visible.
        registerReceiver(contentChangedReceiver, new IntentFilter("content_changed"));
    }

    @Override
    protected void onStop() {
        unregisterReceiver(contentChangedReceiver);
        super.onStop();
    }
}
