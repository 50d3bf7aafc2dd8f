/*
 * Shows a web page or bundled image in a WebView under a header with a title and a back button,
 * taking the title, URL and a switch flag from the launching intent. Links open inside the same
 * view, and the progress bar is hidden once any page finishes loading. When the flag is set, a
 * switch swaps between two asset images and the back key closes the activity instead of stepping
 * back through the history.
 */
package com.ixbenix.ta.android;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

public class WebViewActivity extends FragmentActivity {
	private ImageView backButton;
	private TextView titleTextView;
	private WebView mWebView;
	private Switch gamesTransitNetworkSwitch;
	@Override
	protected void onResume() {
		super.onResume();
		TAContext.setCurrentActivity(this);
		AdManager.setupAd(this);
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
		setContentView(R.layout.activity_web_view);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setColorFilter(getResources().getColor(R.color.header_font), android.graphics.PorterDuff.Mode.SRC_ATOP);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleTextView = (TextView) findViewById(R.id.tv_title);
		// A custom typeface is applied only when the configured font name is non-empty.
		if (!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()) {
			titleTextView.setTypeface(Utilities.getTypeFace(this, TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
		}
		if (getIntent().hasExtra("title")){
			titleTextView.setText(getIntent().getStringExtra("title"));
		}else {
			titleTextView.setText("");
		}

		mWebView = (WebView) findViewById(R.id.wv_content);
		// JavaScript is enabled; the built-in zoom controls are turned on but zoom support is
		// switched off.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(false);
		// Without a url extra nothing loads, and the progress bar stays visible until some later
		// load finishes.
		if (getIntent().hasExtra("url")){
			mWebView.loadUrl(getIntent().getStringExtra("url"));
		}
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same view and reported as handled, so navigation
				// stays inside the activity.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				findViewById(R.id.progressBar).setVisibility(View.GONE);
			}
		});
		
		LinearLayout toggleLayout = (LinearLayout) findViewById(R.id.toggleLayout);
		gamesTransitNetworkSwitch = (Switch) findViewById(R.id.toggleSwitch);
		// The same intent flag also changes how the back key works in onKeyDown.
		if (getIntent().getBooleanExtra("showGamesTransitNetworkSwitch", false)) {
			mWebView.getSettings().setDisplayZoomControls(false);					  
			toggleLayout.setVisibility(View.VISIBLE);
		} else{
			toggleLayout.setVisibility(View.GONE);
		}

	    // The listener is attached either way, but the switch can only be used when its layout is
	    // visible.
	    gamesTransitNetworkSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
	      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        if(isChecked) {
	        	// Checked shows one bundled asset image and unchecked shows the other, each loaded
	        	// as a file URL.
	        	mWebView.loadUrl("file:///android_asset/images/default_para.png");
	        } else {
	        	mWebView.loadUrl("file:///android_asset/images/default.png");
	        }
	      }
	    });
	}
	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		// The key is consumed only when there is history; with no history the default handling
		// runs, and with the switch flag set the activity closes rather than going back a page.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			if (getIntent().getBooleanExtra("showGamesTransitNetworkSwitch", false)) {
				finish();
			} else {
				mWebView.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
