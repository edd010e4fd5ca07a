// Stand-in for the Google Mobile Ads SDK (play-services-ads 20+), only the members the app calls.
// Ads are a service that isn't rebuilt here: no ad ever fills (see rewarded/RewardedAd).
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
