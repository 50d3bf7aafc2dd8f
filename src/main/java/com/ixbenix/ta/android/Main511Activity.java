/*
 * Hosts a 511 traveler-information screen. Its tiles open configured URLs in an embedded WebView,
 * dial 511, or open region selection, and each resume starts a background thread that loads the
 * selected region's alerts into a list. The WebView sits over the home content; showHome and the
 * back key hide it, and back asks to shut down only when no page is showing. Lifecycle callbacks
 * forward session start, pause, resume and end to ClickStreamV2. For one hard-coded package name,
 * the planner and dial tiles are removed and the transit tile opens a fixed site.
 */
package com.ixbenix.ta.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.json.RegionSelection;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;

public class Main511Activity extends FragmentActivity {

	/**
	 * Shown as the only row when the server returns an empty region list; addMessage also compares
	 * each text against it, ignoring case, to pick the smaller centered style.
	 */
	protected static final String NO_ALERTS = "No alerts available.";

	// ui
	private FragmentActivity activity;
	private LinearLayout recentAlertsList;
	private ImageView driveImageView;
	private ImageView transitPlannerImageView;
	private ImageView dial511ImageView;
	private TextView selectedRegionTextView;
	private WebView ny511WebView;
	private ImageView homeImageView;
	private ProgressBar ny511ProgressBar;
	private ImageView trafficInfoImageView;
	private ImageView transitInfoImageView;
	private ImageView linksImageView;
	private TextView customizeTextView;
	private ImageView menuSliderLayout;
	private ImageView twitterImageView;

	@Override
	protected void onPause() {
		super.onPause();
		// log this also in click stream
		ClickStreamV2.onPauseSession(this);
	}

	/**
	 * Together with onPause, onResume and onStop, this ties the analytics session to the
	 * activity's visible lifetime.
	 */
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

		setContentView(R.layout.activity_main_511);

		// Hardware volume keys adjust media volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Kept so the anonymous listeners and the background Runnable can use the activity as a
		// Context.
		activity = this;

		recentAlertsList = (LinearLayout) findViewById(R.id.recent_alerts_list);
		driveImageView = (ImageView) findViewById(R.id.iv_drive);
		transitPlannerImageView = (ImageView) findViewById(R.id.iv_transit_planner);
		dial511ImageView = (ImageView) findViewById(R.id.iv_dial);
		selectedRegionTextView = (TextView) findViewById(R.id.textView2);
		homeImageView = (ImageView) findViewById(R.id.iv_home);
		trafficInfoImageView = (ImageView) findViewById(R.id.iv_traffic_info);
		transitInfoImageView = (ImageView) findViewById(R.id.iv_transit_info);
		linksImageView = (ImageView) findViewById(R.id.iv_links);
		twitterImageView = (ImageView) findViewById(R.id.iv_twitter);
		ny511WebView = (WebView) findViewById(R.id.wv_511);
		// Pages loaded through showWebView run with JavaScript enabled.
		ny511WebView.getSettings().setJavaScriptEnabled(true);
		ny511ProgressBar = (ProgressBar) findViewById(R.id.pb_511);
		customizeTextView = (TextView) findViewById(R.id.tv_customize);

		// onResume rereads the selected region from the configurations every time, so coming back
		// from region selection refreshes the label and the alerts.
		customizeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, RegionSelectionNY511Activity.class);
				startActivity(intent);

			}
		});

		// The drive tile only closes this screen, returning to whatever activity lies beneath it.
		driveImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		transitPlannerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each web tile reads its URL from TAConfigurations at click time, so a changed
				// setting takes effect without recreating the activity.
				showWebView(TAConfigurations.getConfigurations().getString("NY511TransitPlannerURL", ""));

			}
		});

		dial511ImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dial511();
			}
		});

		homeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHome();
			}
		});

		trafficInfoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebView(TAConfigurations.getConfigurations().getString("NY511TrafficInfoURL", ""));

			}
		});

		transitInfoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same package-name check as the end of onCreate; for that package the
				// transit tile opens a fixed address instead of the configured one.
				if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
					showWebView("https://fl511.com/");
				} else {
					showWebView(TAConfigurations.getConfigurations().getString("NY511TransitInfoURL", ""));
				}

			}
		});

		linksImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWebView(TAConfigurations.getConfigurations().getString("NY511LinksURL", ""));

			}
		});

		twitterImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the same configured URL that the next line loads.
				Log.i("twitter", "url:" + TAConfigurations.getConfigurations().getString("FDOTTwitterURL", ""));
				showWebView(TAConfigurations.getConfigurations().getString("FDOTTwitterURL", ""));
			}
		});

		// Links followed inside a page are loaded into this same WebView instead of being handed
		// to an external browser.
		ny511WebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});

		// showWebView makes the bar visible before each load, and this client hides it again once
		// loading completes.
		ny511WebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The progress meter disappears when we reach 100%
				if (progress == 100) {
					ny511ProgressBar.setVisibility(View.GONE);
				}
			}
		});

		// GONE rather than INVISIBLE, so the two removed tiles also give up their space in the
		// layout.
		if (TAContext.getAppContext().getPackageName().equalsIgnoreCase("com.ixbenix.fdot.android")) {
			Log.i("MaiActivity", "setting up fdot layout");
			transitPlannerImageView.setVisibility(View.GONE);
			dial511ImageView.setVisibility(View.GONE);

		}

	}

	/**
	 * ACTION_DIAL opens the dialer with 511 filled in and leaves the user to place the call.
	 */
	protected void dial511() {
		Uri number = Uri.parse("tel:511");
		Intent dialIntent = new Intent(Intent.ACTION_DIAL, number);
		startActivity(dialIntent);

	}

	/**
	 * Brings the page layer and its progress bar to the front before the load starts; the chrome
	 * client hides the bar again at 100 percent.
	 */
	protected void showWebView(String url) {
		ny511WebView.setVisibility(View.VISIBLE);
		ny511ProgressBar.setVisibility(View.VISIBLE);
		ny511WebView.loadUrl(url);
	}

	/**
	 * Returns to the home content: if a page is showing, it hides the page and its progress bar;
	 * otherwise it only shows a toast.
	 */
	protected void showHome() {
		if (ny511WebView.getVisibility() == View.VISIBLE) {
			ny511WebView.setVisibility(View.GONE);
			ny511ProgressBar.setVisibility(View.GONE);
		} else {
			Toast.makeText(activity, getString(R.string.You_are_on_the_home_page), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open page, and only when none is showing does it ask whether to
		// shut down.
		if (ny511WebView.getVisibility() == View.VISIBLE) {
			ny511WebView.setVisibility(View.GONE);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setTitle(getString(R.string.Shut_Down));

			// The configured brand name is appended to the question, falling back to
			// "TrafficAlert" when none is set.
			alertDialogBuilder.setMessage(getString(R.string.Do_you_want_to_shut_down) + " "
					+ TAConfigurations.getConfigurations().getString("BrandName", "TrafficAlert"))
					.setCancelable(false).setPositiveButton(getString(R.string.Shut_Down), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// A caller that started this activity for a result receives RESULT_OK
							// when the user confirms shutdown.
							setResult(RESULT_OK);
							finish();
						}
					}).setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registers this screen as TAContext's current activity on every resume.
		TAContext.setCurrentActivity(this);

		ClickStreamV2.onResumeSession(this);

		// The label shows the loading text until the fetch returns; if the fetch yields null, it
		// keeps that text.
		selectedRegionTextView.setText(R.string.Loading);

		// Clears rows left from an earlier resume so alerts are not shown twice.
		if (recentAlertsList.getChildCount() > 0) {
			recentAlertsList.removeAllViews();
		}

		// The server call runs off the UI thread; each resume starts a new thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The request uses the region code stored under SelectedRegionCode.
				ArrayList<RegionSelection> regionSelectionResponse = ServerDelegate.getRegions(TAConfigurations
						.getConfigurations().getString("SelectedRegionCode", ""));

				// A null response stops here, leaving the label on the loading text and the list
				// empty.
				if (regionSelectionResponse == null) {
					return;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						selectedRegionTextView.setText(TAConfigurations.getConfigurations().getString("SelectedRegionName",
								"All Regions"));
					}
				});

				// An empty response produces exactly one row holding NO_ALERTS.
				if (regionSelectionResponse.size() == 0) {
					addMessage(NO_ALERTS);
					return;
				}

				// One row per region message, posted in response order.
				for (RegionSelection region : regionSelectionResponse) {
					addMessage(region.getMessage());

				}
			}

			// Creates the row views on the background thread but styles and attaches them inside
			// runOnUiThread; posts from this thread run in order, so rows appear in the order
			// addMessage is called.
			private void addMessage(final String text) {
				final LinearLayout row = new LinearLayout(activity);

				final ImageView rowImage = new ImageView(activity);

				final TextView alertText = new TextView(activity);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						row.setGravity(Gravity.CENTER_VERTICAL);
						row.setPadding(0, 5, 0, 5);
						alertText.setText(text);
						alertText.setPadding(10, 0, 10, 0);
						alertText.setGravity(Gravity.CENTER_VERTICAL);
						// Opaque mid gray: alpha FF and each color channel 88.
						alertText.setTextColor(0xFF888888);
						// For example, "No alerts available." is drawn at size 14 and centered,
						// while a region message is drawn at 24 and left-aligned.
						if (text.equalsIgnoreCase(NO_ALERTS)) {
							alertText.setTextSize(14);
							alertText.setGravity(Gravity.CENTER);
						} else {
							alertText.setTextSize(24);
							alertText.setGravity(Gravity.LEFT);
						}
						row.addView(alertText);
						recentAlertsList.addView(row);
					}
				});

			}

		}).start();
	}
}
