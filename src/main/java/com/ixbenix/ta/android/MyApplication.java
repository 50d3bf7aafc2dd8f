/*
 * Runs once per process before any activity. It initialises TAContext first, because
 * TAConfigurations reaches its settings through TAContext's application context. It then builds
 * the two analytics trackers as static fields, registers the lifecycle handler and signs in to the
 * location SDK. Debug builds report to the development suites and release builds to the production
 * ones.
 */
package com.ixbenix.ta.android;

import android.app.Application;

import com.ixbenix.ta.android.analytics.SiteCatalyst;
import com.ixbenix.ta.android.analytics.SiteCatalystV2;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.MyLifecycleHandler;
import com.ixnoria.context.api.AcxServiceManager;
import com.ixnoria.context.api.model.AcxError;
import com.ixnoria.context.api.model.internal.AcxDomain;

/**
 * The application: sets up what every screen needs before the first one is created.
 */
public class MyApplication extends Application {

	/**
	 * Shared trackers, set in onCreate and null before it runs.
	 */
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
		initIxnoria();
	}

	/**
	 * Starts the location SDK on the server that the "IxnoriaServerUrl" setting names, keeps it in
	 * Constants.serviceManager for the Settings screen, and signs the app's user in: with the uid
	 * kept under Constants.PREF_KEY_UID, or as a new user whose uid is then kept there. Once the
	 * user is signed in, the context service is started where Settings shows it ticked.
	 */
	private void initIxnoria() {
		// The server URL is set before initialize, so the SDK starts against it. A missing setting
		// yields an empty string.
		AcxDomain.AcxDomainUrls.devUrl = TAConfigurations.getConfigurations().getString("IxnoriaServerUrl", "");
		try {
			AcxServiceManager.initialize(this, TAConfigurations.getConfigurations().getInt("IxnoriaAppId", 0),
					TAConfigurations.getConfigurations().getString("IxnoriaApiKey", ""));
		} catch (IllegalStateException e) {
			Logger.e("MyApplication", "location SDK: " + e.getMessage());
		}
		Constants.serviceManager = AcxServiceManager.getInstance();
		// A session from a previous run is reused without signing in again.
		if (Constants.serviceManager.isSignedIn()) {
			startContextService();
			return;
		}
		AcxServiceManager.AcxServerCallback<String> signedIn = new AcxServiceManager.AcxServerCallback<String>() {
			@Override
			public void onSuccess(String ixnoriaUid) {
				startContextService();
				// For a new user the returned uid is stored, so later launches sign in with it
				// instead of creating another user.
				TAConfigurations.setString(Constants.PREF_KEY_UID, ixnoriaUid);
			}

			@Override
			public void onError(AcxError error) {
				// On failure nothing is stored and the context service is not started.
				Logger.e("MyApplication", "location SDK sign-in: " + error.getMessage());
			}
		};
		String uid = TAConfigurations.getConfigurations().getString(Constants.PREF_KEY_UID, "");
		// No stored uid means a new user is created rather than signed in.
		if (uid.isEmpty()) {
			Constants.serviceManager.createUser(signedIn);
		} else {
			Constants.serviceManager.signIn(uid, signedIn);
		}
	}

	/** Starts the context service while its feature is on and its Settings tick, "RegisterIxnoriaService", is on (the default). */
	private static void startContextService() {
		// The feature flag defaults to false, so the service never starts unless
		// EnableFeatureIxnoria is stored as true.
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureIxnoria", false)
				&& TAConfigurations.getConfigurations().getBoolean("RegisterIxnoriaService", true)) {
			Constants.serviceManager.startContextService();
		}
	}
}
