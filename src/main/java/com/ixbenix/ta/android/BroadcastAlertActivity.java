/*
 * Shows a banner confirming that a traffic report is being sent; it slides down from the top and
 * carries a countdown dismiss button. onCreate reads the report text and id from the intent and
 * gives the TACountDownView this activity, the BROADCAST action type, the current location and the
 * report id. It then starts the view's dismiss timer. Tapping the button logs a cancel event
 * chosen by the report text, closes the banner and cancels that timer. Any throwable during setup
 * finishes the activity.
 */
package com.ixbenix.ta.android;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentLocation;
import com.ixbenix.ta.android.customviews.TACountDownView;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

public class BroadcastAlertActivity extends FragmentActivity
{
	private final int COLLISION = 2;
	private final int CONSTRUCTION = 3;
	private final int POOR_ROAD_CONDITIONS = 8;
	private final int SPEED_TRAP = 7;

	private FragmentActivity activity;

	@Override
	protected void onResume()
	{
		// Calls the matching super methods in onResume and onPause.
		super.onResume();
		TAContext.setCurrentActivity(this);
		AdManager.setupAd(this);
		ClickStreamV2.onResumeSession(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		ClickStreamV2.onPauseSession(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ClickStreamV2.onStartSession(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		ClickStreamV2.onEndSession(this);
	}

	@Override
	public void finish()
	{
		super.finish();
		// Matches the enter_from_top transition set in onCreate, so the banner leaves the way it
		// came in.
		overridePendingTransition(R.anim.slide_static, R.anim.exit_to_top);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try {
			super.onCreate(savedInstanceState);
			Utilities.keepScreenOn(this);
			setContentView(R.layout.activity_broadcast_alert);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.activity = this;

			overridePendingTransition(R.anim.enter_from_top, R.anim.slide_static);

			TextView reportMessage = (TextView) findViewById(R.id.tv_reporting);

			// The custom header font is applied only when the configuration gives a non-empty font
			// name; otherwise the layout's typeface stays.
			if (!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()) {
				reportMessage.setTypeface(Utilities.getTypeFace(this,
						TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
			}
			reportMessage.setText(getIntent().getStringExtra("reportText"));

			final TACountDownView cancelReportButton = (TACountDownView) findViewById(R.id.btn_dismiss);
			cancelReportButton.setActivity(activity);
			// The location is read once, when the activity is created, and is not updated while
			// the countdown runs.
			cancelReportButton.setActionType(TACountDownView.BROADCAST);
			// A setup step that throws ends in the catch below, which closes the screen.
			cancelReportButton.setLatLng(new LatLng(
					CurrentLocation.getInstance().getCurrentLocation().getLatitude(), CurrentLocation.getInstance()
							.getCurrentLocation().getLongitude()));
			// If the intent has no reportId, the view receives -1.
			cancelReportButton.setReportId(getIntent().getIntExtra("reportId", -1));

			cancelReportButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The report text is compared, ignoring case, against the four reporting
					// string resources. Any other text is logged as a generic cancel.
					if (getIntent().getStringExtra("reportText").equalsIgnoreCase(
							TAContext.getAppContext().getString(R.string.REPORTING_CONSTRUCTION))) {
						ClickStreamV2.logEvent("Report Traffic - [Cancel Construction]");
					} else if (getIntent().getStringExtra("reportText").equalsIgnoreCase(
							TAContext.getAppContext().getString(R.string.REPORTING_COLLISION))) {
						ClickStreamV2.logEvent("Report Traffic - [Cancel Collision]");
					} else if (getIntent().getStringExtra("reportText").equalsIgnoreCase(
							TAContext.getAppContext().getString(R.string.REPORTING_ROAD_CONDITION))) {
						ClickStreamV2.logEvent("Report Traffic - [Cancel Road Condition]");
					} else if (getIntent().getStringExtra("reportText").equalsIgnoreCase(
							TAContext.getAppContext().getString(R.string.REPORTING_SPEED_TRAP))) {
						ClickStreamV2.logEvent("Report Traffic - [Cancel Speed Trap]");
					} else {
						ClickStreamV2.logEvent("Report Traffic - [Cancel Report]");
					}

					// The timer is cancelled after finish(), on the same click.
					finish();
					cancelReportButton.getDismissTimer().cancel();
				}
			});

			// Started last, only after every setup step above has succeeded.
			cancelReportButton.getDismissTimer().start();

		} catch (Throwable e) {
			// Setup failed; close the banner instead of leaving it shown without a timer
			finish();
		}
	}

}
