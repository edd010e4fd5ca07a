// Stand-in for the Google Mobile Ads SDK (play-services-ads 20+), only the members the app calls.
// Ads are a service that isn't rebuilt here: no ad ever fills (see rewarded/RewardedAd).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final ResponseInfo responseInfo;

    public LoadAdError(int code, String message, String domain, ResponseInfo responseInfo) {
        super(code, message, domain);
        this.responseInfo = responseInfo;
    }

    public ResponseInfo getResponseInfo() { return responseInfo; }
}
