// Stand-in for the Google Mobile Ads SDK, as no ad service is reached here: it never has an ad.
package com.google.android.gms.ads;

public class AdRequest {
    /** No ad was there to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
