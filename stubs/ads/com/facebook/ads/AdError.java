// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdError): why a load failed.
package com.facebook.ads;

public class AdError {
    /** The service had no ad for the request. */
    static final AdError NO_FILL = new AdError(1001, "No fill");

    final int errorCode;
    final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
