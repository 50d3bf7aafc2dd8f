/*
 * Feedback screen with two paths. One button shows a rating prompt whose OK opens the app's store
 * page through Utilities.openMarket. The other button hands off to Utilities.sendFeedback.
 * onCreate wires the buttons and applies the optional header font to both headings. Each tap is
 * logged to ClickStreamV2, and the two back routes, the on-screen button and the device key, get
 * distinct labels. onResume also sets up an ad through AdManager each time the screen comes back
 * to the front.
 */
package com.ixbenix.ta.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

public class FeedbackActivity extends android.support.v4.app.FragmentActivity {
    /**
     * Holds this activity so the anonymous listeners can pass an activity to the dialog builder
     * and the Utilities helpers.
     */
    FragmentActivity activity;
    private ImageView backButton;
    private Button thereIsAProblemButton;
    private Button iLikeTheAppButton;

	@Override
	protected void onResume() {
		super.onResume();
		TAContext.setCurrentActivity(this);
        // The ad is set up on every resume, not only when the screen is first created.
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
        setContentView(R.layout.activity_feedback);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        activity = this;

        backButton = (ImageView) findViewById(R.id.btn_back);
        iLikeTheAppButton = (Button) findViewById(R.id.btn_i_like_the_app);
        thereIsAProblemButton = (Button) findViewById(R.id.btn_there_is_a_problem);

        // The font is applied only when a non-empty font name is configured, and both headings
        // receive the same font.
        if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()) {
            ((TextView) findViewById(R.id.tv_feedback)).setTypeface(Utilities.getTypeFace(this, TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
            ((TextView) findViewById(R.id.tv_do_you_like_this_app)).setTypeface(Utilities.getTypeFace(this, TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
        }

        backButton.setColorFilter(getResources().getColor(R.color.button_primary_font), PorterDuff.Mode.SRC_ATOP);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "App" marks the on-screen back button, as opposed to the "Device" label that
                // onBackPressed logs for the hardware key.
                ClickStreamV2.logEvent("Feedback - [Back]", "Pressed From:", "App");
                finish();
            }
        });

        iLikeTheAppButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			    ClickStreamV2.logEvent("Feedback - [I like the app]");
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        activity);
                // The rating prompt is not cancelable, so the user must choose OK to open the
                // store or Cancel to dismiss it.
                alertDialogBuilder.setMessage(
                        getString(R.string.Please_give_us_a_5_star_rating_on_Google_Play))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        ClickStreamV2.logEvent("Feedback - Rate - [OK]");
                                        // Opens the store listing while this screen stays in the
                                        // back stack.
                                        Utilities.openMarket(activity);
                                    }
                                })
                        .setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int id) {
                                        ClickStreamV2.logEvent("Feedback - Rate - [Cancel]");
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
			}
		});
        thereIsAProblemButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                ClickStreamV2.logEvent("Feedback - [There is a problem]");
                // Delegates the problem report to Utilities.sendFeedback, with this activity as
                // the context.
                Utilities.sendFeedback(activity);
            }
        });
	}

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, but finish does not stop this method, so the
        // event below is still logged.
        super.onBackPressed();
        ClickStreamV2.logEvent("Feedback - [Back]", "Pressed From:", "Device");
    }
}
