// Stand-in for the Google Mobile Ads SDK, which no registry here serves: it never has an ad.
package com.google.android.gms.ads;

/**
 * What an ad tells the app.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
