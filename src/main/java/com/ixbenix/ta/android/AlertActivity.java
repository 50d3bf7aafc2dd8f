/*
 * Shows a single traffic alert, passed in the intent as a serialized object, as a banner that
 * slides down from the top. It closes itself after the alert's dismissal time. onCreate chooses
 * between two layouts. When the alert has a background colour, it shows the coloured icon area,
 * title, description and optional sponsor, with icons taken from resource ids or from PNG files in
 * the app's files directory. Otherwise it shows only the joined text lines over a background
 * picked from a colour word. Any throwable during setup finishes the activity, and so does a
 * missing alert.
 */
package com.ixbenix.ta.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.json.TrafficResponse;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.Utilities;

import java.io.File;

public class AlertActivity extends FragmentActivity
{
	private ImageView alertIconImageView;
	private TextView alertTitleTextView;
	private TextView alertDescriptionTextView;
	private TextView sponsorTextTextView;
	private ImageView sponsorIconImageView;
	private LinearLayout alertIconLayout;
	private RelativeLayout alertView;

	/**
	 * Created in onCreate only when an alert is present, so finish() checks it for null before
	 * cancelling.
	 */
	private CountDownTimer countDownTimer;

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

		// Cancelling here also covers the case where the user leaves before the timer runs out, so
		// onFinish does not call finish() a second time.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		// The slide-out to the top mirrors the enter_from_top transition that onCreate sets.
		overridePendingTransition(R.anim.slide_static, R.anim.exit_to_top);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Color.parseColor throws on a malformed colour string, and the catch below turns any such
		// failure into finish().
		try {
			super.onCreate(savedInstanceState);
			Utilities.keepScreenOn(this);
			setContentView(R.layout.activity_alert_v5);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			activity = this;

			alertIconLayout = (LinearLayout) findViewById(R.id.alert_icon_layout);
			alertView = (RelativeLayout) findViewById(R.id.alert_view);
			alertIconImageView = (ImageView) findViewById(R.id.iv_alert_icon);
			alertTitleTextView = (TextView) findViewById(R.id.tv_alert_title);
			alertDescriptionTextView = (TextView) findViewById(R.id.tv_alert_desc);
			sponsorTextTextView = (TextView) findViewById(R.id.tv_sponser_text);
			sponsorIconImageView = (ImageView) findViewById(R.id.iv_sponser_icon);

			// A missing "alert" extra gives null, and the else branch at the end closes the screen
			// at once.
			TrafficResponse.Alert alert = (TrafficResponse.Alert) getIntent().getSerializableExtra("alert");
			if (alert != null) {
				Logger.i("log", "alert = " + alert.toString());
				Logger.i("log", "alert.getSponsor_text() = " + alert.getSponsor_text());
				Logger.i("log", "alert.getSponsor_icon() = " + alert.getSponsor_icon());

				// A non-empty bgcolor selects the full layout; a null or empty one selects the
				// text-only layout below.
				if (alert.getBgcolor() != null && !alert.getBgcolor().equalsIgnoreCase("")) {

					// All three gradient stops use the same colour, so the radial gradient is a
					// single colour inside the circular icon area.
					GradientDrawable iconLayoutBackground = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
							new int[] { Color.parseColor(alert.getBgcolor()), Color.parseColor(alert.getBgcolor()),
									Color.parseColor(alert.getBgcolor())
							});
					iconLayoutBackground.setGradientType(GradientDrawable.RADIAL_GRADIENT);
					iconLayoutBackground.setGradientRadius(200);
					iconLayoutBackground.setGradientCenter(0.5f, 0.5f);
					alertIconLayout.setBackground(iconLayoutBackground);
					alertView.setBackgroundColor(Color.parseColor(alert.getBgcolor()));

					alertTitleTextView.setText(alert.getAlert_title());
					alertDescriptionTextView.setText(alert.getAlert_desc());
					sponsorTextTextView.setText(alert.getSponsor_text());

					// With no alertPngResourceId extra, the icon view keeps whatever the layout
					// gives it.
					if (getIntent().hasExtra("alertPngResourceId")) {

						int alertIconResId = getIntent().getIntExtra("alertPngResourceId", 0);
						String alertPngIconFileName = alert.getAlert_icon();

						// A resource id of 0, the default, means no bundled icon, so the file
						// named by the alert is looked up instead. If that file does not exist,
						// nothing is set.
						if (alertIconResId != 0) {
							alertIconImageView.setImageResource(alertIconResId);
						} else {
							File pngIconFile = new File(getApplicationContext().getFilesDir(), alertPngIconFileName);
							if (pngIconFile.exists()) {
								Bitmap b = BitmapFactory.decodeFile(pngIconFile.getAbsolutePath());
								// copy(..., true) gives a mutable bitmap. If decodeFile cannot
								// read the file it returns null, the copy throws, and the outer
								// catch finishes the activity.
								Bitmap bitmap = b.copy(b.getConfig(), true);
								alertIconImageView.setImageBitmap(bitmap);
							}
						}
					}

					if (getIntent().hasExtra("sponsorPngResourceId")) {

						int sponserIconResId = getIntent().getIntExtra("sponsorPngResourceId", 0);
						String sponserPngIconFileName = alert.getSponsor_icon();

						if (sponserIconResId != 0) {
							sponsorIconImageView.setImageResource(sponserIconResId);
						} else {
							File pngIconFile = new File(getApplicationContext().getFilesDir(), sponserPngIconFileName);
							if (pngIconFile.exists()) {
								Bitmap b = BitmapFactory.decodeFile(pngIconFile.getAbsolutePath());
								Bitmap bitmap = b.copy(b.getConfig(), true);
								sponsorIconImageView.setImageBitmap(bitmap);
							}
						}
					} else {
						// Without a sponsorPngResourceId extra, both the sponsor text and the
						// sponsor icon are hidden, even if the alert has sponsor text.
						sponsorTextTextView.setVisibility(View.GONE);
						sponsorIconImageView.setVisibility(View.GONE);
					}
				} else {
					// Each line is followed by a newline, including the last, so lines "A" and "B"
					// become "A\nB\n".
					TrafficResponse.Text[] text = alert.getText();
					String alertTitle = "";
					for (int i = 0; i < text.length; i++) {
						alertTitle += text[i].getLine();
						alertTitle += "\n";
					}
					// Only the words green, red and orange are recognised, checked in that order.
					// Any other value leaves the layout's own background.
					String bgColor = alert.getBgimage();
					if (bgColor.contains("green")) {
						alertView.setBackgroundColor(Color.parseColor("#568b4b"));
					} else if (bgColor.contains("red")) {
						alertView.setBackgroundColor(Color.parseColor("#FF0000"));
					} else if (bgColor.contains("orange")) {
						alertView.setBackgroundColor(Color.parseColor("#FF7F00"));
					}
					alertTitleTextView.setText(alertTitle);
					alertIconImageView.setVisibility(View.GONE);
					alertDescriptionTextView.setVisibility(View.GONE);
					sponsorTextTextView.setVisibility(View.GONE);
					sponsorIconImageView.setVisibility(View.GONE);
				}

				overridePendingTransition(R.anim.enter_from_top, R.anim.slide_static);

				// The dismissal time is taken as seconds; a value of 8 gives 8000 ms. The
				// one-second ticks do nothing, so only onFinish matters.
				countDownTimer = new CountDownTimer(alert.getAlert_dissmissal_time() * 1000, 1000)
				{

					@Override
					public void onTick(long millisUntilFinished)
					{
					}

					@Override
					public void onFinish()
					{
						finish();
					}
				}.start();
			} else {
				finish();
			}
		} catch (Throwable e) {
			finish();
		}
	}
}
