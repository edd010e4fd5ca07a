// Stand-in for the Google Mobile Ads SDK (play-services-ads 20+), only the members the app calls.
// Ads are a service that isn't rebuilt here: no ad ever fills (see rewarded/RewardedAd).
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
