/*
 * Stand-in for the Mobile Ads SDK's reward (not served).
 */
package com.google.android.gms.ads.reward;

/**
 * Has no getType or getAmount, unlike the SDK's reward.
 */
public interface RewardItem {
}
