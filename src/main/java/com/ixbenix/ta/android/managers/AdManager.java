/*
 * When the "EnableFeatureAds" configuration flag is on, both methods build a banner-size publisher
 * ad view with the configured ad unit id and make it the only child of a LinearLayout in the given
 * activity. They then request an ad and log a "Load Ad" click-stream event tagged with the
 * activity's simple class name. A listener shows the container when an ad loads, logging again,
 * and sets it to GONE when loading fails. The two methods differ only in the layout id they look
 * up. If that layout is absent, the view is created but never attached or loaded.
 */
package com.ixbenix.ta.android.managers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.analytics.ClickStreamV2;

public class AdManager {

	public static void setupAd( final Activity _activity )
	{
		// The flag defaults to false, so ads stay off unless the configuration turns them on.
		if( !TAConfigurations.getConfigurations().getBoolean( "EnableFeatureAds", false ) )
		{
			return;
		}

		final PublisherAdView adView = new PublisherAdView( _activity );
		adView.setAdUnitId( TAConfigurations.getConfigurations().getString("AdUnitId", "") );
		adView.setAdSizes( AdSize.BANNER );
		// findViewById returns null when the activity's current content has no view with this id;
		// a non-null result must be a LinearLayout or the cast throws.
		final LinearLayout layout = (LinearLayout) _activity.findViewById( R.id.ad_space );
		if( layout != null )
		{
			// Clearing first means a repeated call replaces the earlier ad view instead of
			// stacking a second banner in the container.
			layout.removeAllViews();
			layout.addView( adView );
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
			PublisherAdRequest request = builder.build();

			adView.loadAd( request );
			ClickStreamV2.logEvent( "Load Ad", "Section:", _activity.getClass().getSimpleName());

			// The container's visibility follows the load outcome, so a failed request collapses
			// the ad space rather than leaving an empty gap.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					ClickStreamV2.logEvent( "Load Ad", "Section:", _activity.getClass().getSimpleName());
					layout.setVisibility( View.VISIBLE );
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility( View.GONE );
				}
			});
		}
	}

	public static void setupAdInDriveMode( final Activity _activity )
	{
		if( !TAConfigurations.getConfigurations().getBoolean( "EnableFeatureAds", false ) )
		{
			return;
		}

		final PublisherAdView adView = new PublisherAdView( _activity );
		adView.setAdUnitId( TAConfigurations.getConfigurations().getString( "AdUnitId", "") );
		adView.setAdSizes(AdSize.BANNER);
		// Same steps as setupAd, but targeting the container used in drive mode.
		final LinearLayout layout = (LinearLayout) _activity.findViewById( R.id.ad_space_in_drive_mode );
		if( layout != null )
		{
			layout.removeAllViews();
			layout.addView( adView );
			PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
			PublisherAdRequest request = builder.build();

			adView.loadAd( request );
			ClickStreamV2.logEvent( "Load Ad", "Section:", _activity.getClass().getSimpleName());

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					ClickStreamV2.logEvent( "Load Ad", "Section:", _activity.getClass().getSimpleName());
					layout.setVisibility( View.VISIBLE );
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility( View.GONE );
				}
			});
		}
	}
}
