// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest): an ad request, built with
// new AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {
    /** Error code for a request the service had no ad for. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
