/*
 * Announces a reroute: on creation it slides in from the top, plays a reroute sound and starts the
 * countdown button's dismiss timer. Tapping the button returns RESULT_OK to the caller, activates
 * any Route passed in the intent through ActivateRouteTask, and closes with a slide up to the top.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.customviews.TACountDownView;
import com.ixbenix.ta.android.json.Mp3;
import com.ixbenix.ta.android.json.Point;
import com.ixbenix.ta.android.json.Routes;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.managers.AlertsManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.Utilities;

public class ReroutingAlertActivity extends FragmentActivity {
	private FragmentActivity activity;
	private Routes route;
	@Override
	protected void onResume() {
		super.onResume();
		TAContext.setCurrentActivity(this);
		AdManager.setupAd(this);
		ClickStreamV2.onResumeSession(this);

		TAContext.setCurrentActivity(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		ClickStreamV2.onPauseSession(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		ClickStreamV2.onStartSession(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		ClickStreamV2.onEndSession(this);
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_static, R.anim.exit_to_top);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			Utilities.keepScreenOn(this);
			setContentView(R.layout.activity_rerouting_alert);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			activity = this;

			overridePendingTransition(R.anim.enter_from_top, R.anim.slide_static);

			// The Route extra is optional; when it is absent, a tap only reports RESULT_OK and
			// closes.
			route = (Routes) getIntent().getSerializableExtra("Route");

			Mp3 mp3 = new Mp3("reroute_v5.mp3");
			AlertsManager.getInstance().playNow(mp3);

			TACountDownView taCountDownView =(TACountDownView) findViewById(R.id.btn_reroute);
			// The countdown view gets the activity and the REROUTE action type here, before its
			// dismiss timer is started at the end of onCreate.
			taCountDownView.setActivity(activity);
			taCountDownView.setActionType(TACountDownView.REROUTE);
			taCountDownView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Logger.i("reroutetag", "activity.setResult(Activity.RESULT_OK)"); 
					setResult(Activity.RESULT_OK);
					// A route given with the prompt (an alternative) is activated as the off-route path activates its new route.
					if (route != null) {
						// The start is the first point of the first polyline and the end is the
						// last point of the last polyline. So the route needs at least one
						// polyline, and those two polylines need at least one point each. The name
						// of the route active now is passed along with it.
						Point[] first = route.getPolylines().get(0).getPoints(), last = route.getPolylines().get(route.getPolylines().size() - 1).getPoints();
						new ActivateRouteTask(activity, "", CurrentRoute.getInstance().getActiveRouteName(), route, true, new LatLng(first[0].getLat(), first[0].getLog()),
								new LatLng(last[last.length - 1].getLat(), last[last.length - 1].getLog())).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					// finish() runs whether or not a route was given; the task runs on the thread
					// pool on its own, apart from this screen.
					finish();
				}
			});
			taCountDownView.getDismissTimer().start();

		} catch (Throwable t) {

		}
	}
}
