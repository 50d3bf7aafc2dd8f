/*
 * Shows a fixed "about" text screen whose only control is a back button that closes it. The
 * Android lifecycle callbacks report session start, resume, pause and end to ClickStreamV2.
 * onResume also registers this activity with TAContext. onCreate inflates the layout, tints the
 * back icon, wires the button and then fills in the text.
 */
package com.ixbenix.ta.android;

import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

public class AboutActivity extends FragmentActivity
{
	private ImageView backButton;
	private TextView aboutTextView;

	FragmentActivity activity;

	@Override
	protected void onResume()
	{
		// Calls super.onResume(), so the framework's resume step runs here.
		super.onResume();
		// Runs on every resume, not only at creation, so TAContext is given this activity again
		// when the user comes back from another screen.
		TAContext.setCurrentActivity(this);
		ClickStreamV2.onResumeSession(this);
	}

	@Override
	protected void onPause()
	{
		// Calls super.onPause(), matching onResume above.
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
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utilities.keepScreenOn(this);
		setContentView(R.layout.activity_about);
		// While this screen is in front, the hardware volume keys change the media stream's
		// volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		activity = this;

		backButton = (ImageView) findViewById(R.id.btn_back);
		aboutTextView = (TextView) findViewById(R.id.tv_about);

		// SRC_ATOP paints white only where the icon already has pixels, so its shape and
		// transparency are kept.
		backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The on-screen button and the device back key log the same event name; only the
				// "Pressed From:" value differs, App here and Device below.
				ClickStreamV2.logEvent("About - [Back]", "Pressed From:", "App");
				finish();
			}
		});

		setupAboutText();
	}

	private void setupAboutText()
	{
		// The text is a literal shown exactly as written.
		String about = "The Kestrel Drivers Club Road Reporter mobile application provides drivers across the Province of Alberta with relevant road conditions and traffic information audio alerts. The app assists with route selection, saving drivers time, and providing road condition information for a safer driving experience. Users of the app can also provide their own road condition and traffic reports back to Kestrel Drivers Club which are shared with other users; assisting drivers to select the safest, less time consuming route. The Road Reporter application leverages transportation technology brought to you by Harbor Transit Labs and Bluefinch Apps. For more information please visit http://www.harbortransit.example and http://www.bluefinch.example.";
		aboutTextView.setText(about);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Logged after super.onBackPressed(), which normally finishes this activity.
		ClickStreamV2.logEvent("About - [Back]", "Pressed From:", "Device");
	}

}
