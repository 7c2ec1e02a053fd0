// Stand-in for the Google Mobile Ads SDK, as no ad service is reached here: it never has an ad.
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
