// Stand-in for the Google Mobile Ads SDK (play-services-ads 20+), only the members the app calls.
// Ads are a service that isn't rebuilt here: no ad ever fills (see rewarded/RewardedAd).
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
}
