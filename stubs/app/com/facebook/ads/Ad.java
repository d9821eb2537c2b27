/*
 * Plain stand-in for the Facebook Audience Network SDK: the ad service is not rebuilt. It reports loading
 * through the listener and shows a placeholder.
 */
package com.facebook.ads;

public interface Ad {
}
