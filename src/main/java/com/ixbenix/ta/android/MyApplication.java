package com.ixbenix.ta.android;

import android.app.Application;

import com.ixbenix.ta.android.analytics.SiteCatalyst;
import com.ixbenix.ta.android.analytics.SiteCatalystV2;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.MyLifecycleHandler;

/**
 * The application: sets up what every screen needs before the first one is created.
 */
public class MyApplication extends Application {

	public static SiteCatalyst mSiteCatalyst;
	public static SiteCatalystV2 mSiteCatalystV2;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			TAContext.init(getApplicationContext());
		} catch (Exception e) {
			Logger.e("MyApplication", "TAContext.init: " + e.getMessage());
		}
		mSiteCatalyst = new SiteCatalyst.Builder(this)
				.reportSuiteIds(BuildConfig.DEBUG ? SiteCatalyst.DEVELOPMENT_REPORT_SUITE_IDS : SiteCatalyst.PRODUCTION_REPORT_SUITE_IDS)
				.trackingServer(SiteCatalyst.TRACKING_SERVER)
				.build();
		mSiteCatalystV2 = new SiteCatalystV2.Builder(this)
				.reportSuiteIds(BuildConfig.DEBUG ? SiteCatalystV2.DEVELOPMENT_REPORT_SUITE_IDS : SiteCatalystV2.PRODUCTION_REPORT_SUITE_IDS)
				.trackingServer(SiteCatalystV2.TRACKING_SERVER)
				.build();
		registerActivityLifecycleCallbacks(new MyLifecycleHandler());
	}
}
