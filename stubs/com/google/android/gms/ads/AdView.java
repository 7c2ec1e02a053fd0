// Stand-in for the Google Mobile Ads SDK, as no ad service is reached here: it never has an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner for layouts that loads as the interstitial does: never.
 */
public class AdView extends View {
    private final InterstitialAd ad;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ad = new InterstitialAd(context);
    }

    public void setAdListener(AdListener adListener) {
        ad.setAdListener(adListener);
    }

    public void loadAd(AdRequest adRequest) {
        ad.loadAd(adRequest);
    }

    /** Releases the banner: it tells nothing more. */
    public void destroy() {
        ad.setAdListener(null);
    }
}
