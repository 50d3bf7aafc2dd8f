/*
 * Shows a fixed set of tutorial slides loaded from app assets through the Universal Image Loader,
 * with three buttons to leave. Each button logs an analytics event, sets the EnableTutorial
 * setting to false, returns RESULT_OK to the caller and finishes; the back key only logs. The
 * lifecycle callbacks keep TAContext's current activity and the ClickStreamV2 session in step with
 * visibility.
 */
package com.ixbenix.ta.android;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class TutorialActivity extends FragmentActivity {
	private LinearLayout skipButton;
	private LinearLayout skipTutorialButton;
	private LinearLayout startButton;
	
	/**
	 * Registers this activity as current and resumes the analytics session. onPause, onStart and
	 * onStop pause, start and end that session.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		TAContext.setCurrentActivity(this);
		ClickStreamV2.onResumeSession(this);	
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		ClickStreamV2.onPauseSession(this);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		ClickStreamV2.onStartSession(this);	
	}

	@Override
	protected void onStop() {
		super.onStop();
		ClickStreamV2.onEndSession(this);	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilities.keepScreenOn(this);

		setContentView(R.layout.activity_tutorial);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// The shared ImageLoader must be initialized before displayImage is called. This uses the
		// library's default configuration built from this context.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
	    ImageLoader.getInstance().init(config);
		
	    String imageUri1 = "assets://images/ta_tutorial_slides_01.jpg"; 
	    String imageUri2 = "assets://images/ta_tutorial_slides_02.jpg";
	    String imageUri3 = "assets://images/ta_tutorial_slides_03.jpg";
	    String imageUri4 = "assets://images/ta_tutorial_slides_04.jpg";
	    String imageUri5 = "assets://images/ta_tutorial_slides_05.jpg";
	    String imageUri6 = "assets://images/ta_tutorial_slides_06.jpg";
	    String imageUri7 = "assets://images/ta_tutorial_slides_07.jpg";
	    String imageUri8 = "assets://images/ta_tutorial_slides_08.jpg";
	    String imageUri9 = "assets://images/ta_tutorial_slides_09.jpg";
	    String imageUri10 = "assets://images/ta_tutorial_slides_10.jpg";
	    String imageUri11 = "assets://images/ta_tutorial_slides_11.jpg";
	    String imageUri12 = "assets://images/ta_tutorial_slides_12.jpg";
	    String imageUriSkipTutorial = "assets://images/ta_tutorial_slides_skip_tutorial.jpg";

	    
	    ImageLoader.getInstance().displayImage(imageUri1, ((ImageView)findViewById(R.id.iv_tutorial_slide1)));
	    ImageLoader.getInstance().displayImage(imageUri2, ((ImageView)findViewById(R.id.iv_tutorial_slide2)));
	    ImageLoader.getInstance().displayImage(imageUri3, ((ImageView)findViewById(R.id.iv_tutorial_slide3)));
	    ImageLoader.getInstance().displayImage(imageUri4, ((ImageView)findViewById(R.id.iv_tutorial_slide4)));
	    ImageLoader.getInstance().displayImage(imageUri5, ((ImageView)findViewById(R.id.iv_tutorial_slide5)));
	    ImageLoader.getInstance().displayImage(imageUri6, ((ImageView)findViewById(R.id.iv_tutorial_slide6)));
	    ImageLoader.getInstance().displayImage(imageUri7, ((ImageView)findViewById(R.id.iv_tutorial_slide7)));
	    ImageLoader.getInstance().displayImage(imageUri8, ((ImageView)findViewById(R.id.iv_tutorial_slide8)));
	    ImageLoader.getInstance().displayImage(imageUri9, ((ImageView)findViewById(R.id.iv_tutorial_slide9)));
	    ImageLoader.getInstance().displayImage(imageUri10, ((ImageView)findViewById(R.id.iv_tutorial_slide10)));
	    ImageLoader.getInstance().displayImage(imageUri11, ((ImageView)findViewById(R.id.iv_tutorial_slide11)));
	    ImageLoader.getInstance().displayImage(imageUri12, ((ImageView)findViewById(R.id.iv_tutorial_slide12)));
	    ImageLoader.getInstance().displayImage(imageUriSkipTutorial, ((ImageView)findViewById(R.id.iv_tutorial_slide_skip)));
	
		skipButton = (LinearLayout) findViewById(R.id.btn_skip);
		skipTutorialButton = (LinearLayout) findViewById(R.id.btn_skip_tutorial);
		startButton = (LinearLayout) findViewById(R.id.btn_start);
		
		// Both skip controls behave the same and log the same event, so analytics cannot tell them
		// apart; only the start button logs a different event.
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Tutorial - [Skip]");
				// All three exits write the same setting, and the caller receives RESULT_OK
				// whichever one was used.
				TAConfigurations.setBoolean("EnableTutorial", false);
				setResult(RESULT_OK);
				finish();
			}
		});
		
		skipTutorialButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Tutorial - [Skip]");
				TAConfigurations.setBoolean("EnableTutorial", false);
				setResult(RESULT_OK);
				finish();
			}
		});
		
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Tutorial - [Start]");
				TAConfigurations.setBoolean("EnableTutorial", false);
				setResult(RESULT_OK);
				finish();
			}
		});		

	}
	    
	/**
	 * Does not call super, so pressing back leaves the activity open and only records the press;
	 * the user has to leave through one of the buttons.
	 */
	@Override
	public void onBackPressed() {
		ClickStreamV2.logEvent("Tutorial - [Back]", "Pressed From:", "Device");
	}

}
