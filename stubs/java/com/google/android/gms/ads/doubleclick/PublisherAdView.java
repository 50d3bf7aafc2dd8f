package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for Google's publisher ad view (play-services-ads, not served here; Google's ad service
 * is not rebuilt). It shows nothing: every load is answered later on the main thread, as the real
 * service answers, with no ad (onAdFailedToLoad with ERROR_CODE_NO_FILL) to the listener set by
 * then.
 */
public class PublisherAdView extends FrameLayout {
  private String adUnitId;
  private AdSize[] adSizes;
  private AdListener adListener;

  public PublisherAdView(Context context) {
    super(context);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSizes(AdSize... adSizes) {
    this.adSizes = adSizes;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  /**
   * The request, ad unit ID and sizes are ignored, so a load goes ahead with none set; Google's
   * view throws IllegalStateException then.
   */
  public void loadAd(PublisherAdRequest request) {
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (adListener != null) {
          adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
        }
      }
    });
  }
}
