// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.Ad): the ad handed to listener callbacks.
package com.facebook.ads;

public interface Ad {
}
