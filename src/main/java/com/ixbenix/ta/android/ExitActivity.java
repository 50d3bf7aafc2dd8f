/*
 * A screen with no layout that finishes itself as soon as it is created when it is started with
 * the boolean extra EXIT set to true. Its lifecycle callbacks register it in TAContext and report
 * session events to ClickStreamV2.
 */
package com.ixbenix.ta.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;

public class ExitActivity extends android.support.v4.app.FragmentActivity {

	@Override
    protected void onResume() {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("exittag", "0,,,");

		if (this.getIntent().getBooleanExtra("EXIT", false)){
			this.finish();
		}
    }

}
