/*
 * Shows the east and west community office numbers from configuration; tapping one opens the
 * dialer with the number reduced to dial characters. The start, resume, pause and stop callbacks
 * forward to ClickStreamV2 session tracking. Both the on-screen and the device back actions log an
 * event and close the screen.
 */
package com.ixbenix.ta.android;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.Locale;

/**
 * Activity showing the community office phone numbers, which can be tapped to dial.
 */

public class ContactUsActivity extends FragmentActivity {
	FragmentActivity activity;
	
	private ImageView  backButton;
	
	private TextView   tvEastOffice;
	private TextView   tvWestOffice;
	
	/**
	 * Unlike the other callbacks, this one runs super first and then registers the current
	 * activity and resumes the analytics session.
	 */
	protected void onResume () {
		super.onResume();
		TAContext.setCurrentActivity(this);
		ClickStreamV2.onResumeSession(this);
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
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Utilities.keepScreenOn(this);
		setContentView(R.layout.activity_contact_us);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		activity = this;

		backButton = (ImageView) findViewById(R.id.btn_back);
		
		backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ClickStreamV2.logEvent("About - [Back]", "Pressed From:", "App");
				finish();
			}
		});
		
		tvEastOffice = (TextView) findViewById(R.id.tv_east_community_office);
		tvWestOffice = (TextView) findViewById(R.id.tv_west_community_office);
		
		tvEastOffice.setText(TAConfigurations.getConfigurations().getString("EastCommunityOfficeNumber", ""));
		tvWestOffice.setText(TAConfigurations.getConfigurations().getString("WestCommunityOfficeNumber", ""));

		setupContactUsActions();
		
	}

	
	/**
	 * Dials by filtering rather than passing the raw text, so labels and brackets are dropped:
	 * "(416) 555-0100 Ext" becomes "416555-0100".
	 */
	private void makeACall (String callNum){
		// An empty number, such as the "" default for an unset office, does nothing.
		if (callNum.isEmpty() == false) {
			// Lowercasing lets capital P, W and H pass the filter as the dialer's pause and wait
			// characters.
			String callNum2 = callNum.toLowerCase(Locale.getDefault());
			StringBuffer mStringBuffer = new StringBuffer();
			Log.e("makeACall", "callNum: " + callNum);
			// Keep only characters that are valid in a dial string
			for (int i = 0; i < callNum2.length(); i++) {
				char mChar = callNum2.charAt(i);
				if (mChar == '*' || mChar == '#' || mChar == '+' || mChar == 'p'
						|| mChar == '-' || mChar == 'w' || mChar == 'h'
						|| (mChar >= '0' && mChar <= '9')) {
					mStringBuffer.append(mChar);
				}
			}
			Log.e("makeACall", "tel: " + mStringBuffer);
			// ACTION_DIAL only fills in the dialer; the user still has to press call.
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + mStringBuffer));
			startActivity(phoneIntent);
			
		}
	}
	
	private void setupContactUsActions(){
		
		tvEastOffice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The number is read again from configuration on each tap instead of from the text
				// view.
				makeACall(TAConfigurations.getConfigurations()
						.getString("EastCommunityOfficeNumber", ""));
			}
		});

		tvWestOffice.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				makeACall(TAConfigurations.getConfigurations()
						.getString("WestCommunityOfficeNumber", ""));
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		 // The device back button closes the screen first and then logs the event with "Device" as
		 // its source, unlike the on-screen button, which logs "App".
		 super.onBackPressed();
		 ClickStreamV2.logEvent("About - [Back]", "Pressed From:", "Device");
	 }
}
