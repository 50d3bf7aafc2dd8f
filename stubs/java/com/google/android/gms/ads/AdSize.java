package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad size (play-services-ads, not served here; the ad service is not
 * rebuilt). Only the banner size that the app asks for.
 */
public final class AdSize {
  /** 320 x 50 dp. */
  public static final AdSize BANNER = new AdSize(320, 50);

  private final int width;
  private final int height;

  private AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
