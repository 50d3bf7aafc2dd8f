package com.google.android.gms.ads.doubleclick;

/**
 * Stand-in for Google's publisher ad request (play-services-ads, not served here; the ad service
 * is not rebuilt). A request carries nothing: no ad is served for it.
 */
public final class PublisherAdRequest {
  /** The error code of a request answered with no ad. */
  public static final int ERROR_CODE_NO_FILL = 3;

  private PublisherAdRequest() {
  }

  public static final class Builder {
    public PublisherAdRequest build() {
      return new PublisherAdRequest();
    }
  }
}
