package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad listener (play-services-ads, not served here; the ad service is not
 * rebuilt). A PublisherAdView stand-in tells it that no ad was served.
 */
public abstract class AdListener {
  public void onAdLoaded() {
  }

  public void onAdFailedToLoad(int errorCode) {
  }
}
