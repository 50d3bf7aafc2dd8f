/*
 * Shows the tutorial as swipeable pages: onCreate counts the slide layouts once and hands that
 * count to a pager adapter, which builds a TutorialSlideFragment for a page only when the pager
 * asks for it. The lifecycle callbacks keep the ClickStreamV2 session in step with the activity.
 * Back presses are logged instead of closing the screen.
 */
package com.ixbenix.ta.android;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.fragments.TutorialSlideFragment;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

/**
 * Shows the tutorial slides, one TutorialSlideFragment per page. Slide N is the layout
 * "tutorial_N", so the pages are the tutorial_1, tutorial_2, ... layouts that the app has. The
 * slides' skip controls turn off the tutorial flag and return RESULT_OK to the caller.
 */
public class TutorialDynamicActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not just once in onCreate, so coming back from another screen
		// registers this activity again.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilities.keepScreenOn(this);
		setContentView(R.layout.activity_tutorial_dynamic);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Counts the slide layouts the same way the fragment finds its own.
		int slides = 0;
		// Probes tutorial_1, tutorial_2 and so on until getIdentifier returns 0, meaning no such
		// layout. With tutorial_1 to tutorial_4 present, the loop ends at slides = 4. The first
		// missing number stops the count, so slide numbers must run without gaps.
		while (getResources().getIdentifier("tutorial_" + (slides + 1), "layout", getPackageName()) != 0) {
			slides++;
		}
		// Copied into a final local so the anonymous adapter below can capture it.
		final int slideCount = slides;

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Pages are numbered from 0 and slides from 1, so page 0 shows slide 1.
				return TutorialSlideFragment.newInstance(position + 1, null);
			}

			@Override
			public int getCount() {
				return slideCount;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so Back only records the press and the tutorial stays
		// open.
		ClickStreamV2.logEvent("Tutorial - [Back]", "Pressed From:", "Device");
	}

}
