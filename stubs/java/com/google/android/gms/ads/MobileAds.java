/*
 * Stand-in for the Mobile Ads SDK (not served): a plain ad service that hands out a rewarded video
 * which always loads and shows nothing but its callbacks.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
