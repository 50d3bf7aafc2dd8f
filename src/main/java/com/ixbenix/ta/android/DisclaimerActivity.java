/*
 * Shows a disclaimer that the user must accept before continuing, and reports the choice to the
 * calling activity as RESULT_OK after agreeing or RESULT_CANCELED after a confirmed disagreement.
 * onCreate reads the configuration store to decide which link buttons appear, which header font
 * and disclaimer text to use, and then wires each button. The privacy, disclaimer and terms
 * buttons open WebViewActivity with a title and a URL taken from configuration. Agreeing sets the
 * EnableDisclaimer flag to false before finishing. The lifecycle callbacks report start, resume,
 * pause and stop to ClickStreamV2 session tracking.
 */
package com.ixbenix.ta.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.Locale;

public class DisclaimerActivity extends android.support.v4.app.FragmentActivity {

    Button agreeButton;
    Button disagreeButton;
    Button privacyButton;
    private Button disclaimerButton;
    Button termsButton;
    /**
     * Holds this activity so the anonymous click listeners can build the AlertDialog with an
     * activity context instead of the listener itself.
     */
    FragmentActivity activity;

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen in TAContext; GCMIntentService checks whether a current activity
		// is set when it picks which screen a notification opens.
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
    public void onBackPressed() {
        // The back press is swallowed and super is not called, so the screen can only be left
        // through the agree path or the confirmed disagree path.
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.keepScreenOn(this);
        setContentView(R.layout.activity_disclaimer);
        // Volume keys adjust the media stream while this screen is showing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        activity = this;

        privacyButton = (Button) findViewById(R.id.btn_privacy);
        disclaimerButton = (Button) findViewById(R.id.btn_disclaimer);
        termsButton = (Button) findViewById(R.id.btn_terms);
        agreeButton = (Button) findViewById(R.id.btn_i_agree);
        disagreeButton = (Button) findViewById(R.id.btn_i_disagree);
        
        // The header font is replaced only when a non-empty font name is configured; otherwise the
        // layout's own font stays.
        if(!TAConfigurations.getConfigurations().getString("CustomHeaderFont", "").isEmpty()) {
            ((TextView) findViewById(R.id.tv_warning)).setTypeface(Utilities.getTypeFace(this, TAConfigurations.getConfigurations().getString("CustomHeaderFont", "")));
        }

        // Each link button is hidden when its URL setting is empty, so its click listener can
        // never open a page with an empty URL.
        if (TAConfigurations.getConfigurations().getString("DisclaimerURL","").isEmpty()){
            disclaimerButton.setVisibility(View.GONE);
        } else {
            disclaimerButton.setVisibility(View.VISIBLE);
        }

        if (TAConfigurations.getConfigurations().getString("PrivacyURL","").isEmpty()){
            privacyButton.setVisibility(View.GONE);
        } else {
            privacyButton.setVisibility(View.VISIBLE);
        }

        if (TAConfigurations.getConfigurations().getString("TermsOfUseURL","").isEmpty()){
            termsButton.setVisibility(View.GONE);
        } else {
            termsButton.setVisibility(View.VISIBLE);
        }

        TextView txtViewEx = (TextView) findViewById(R.id.tv_disclaimer_warning);
        String languageCode;

        // Cuts the language code to its first two characters, for example "fil" becomes "fi", so
        // that it can be compared with "fr" and "es".
        if(Locale.getDefault().getLanguage().length()>2)
            languageCode = Locale.getDefault().getLanguage().substring(0, 2);
        else
            languageCode = Locale.getDefault().getLanguage();

        String disclaimerText = TAConfigurations.getConfigurations().getString("DisclaimerText","");

        // With multi-language support on and the device in French or Spanish, the localized string
        // resource is shown; in every other case the configured DisclaimerText is shown, and that
        // text may be empty.
        if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureSupportMultiLanguage", false) && (languageCode.equalsIgnoreCase("fr") || languageCode.equalsIgnoreCase("es"))){
            txtViewEx.setText(getString(R.string.Disclaimer_Text));
        }else {
            txtViewEx.setText(disclaimerText);
        }

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickStreamV2.logEvent("Disclaimer - [Privacy]");
                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("title", "PRIVACY");
                i.putExtra("url", TAConfigurations.getConfigurations().getString("PrivacyURL",""));
                startActivity(i);
            }
        });

        disclaimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickStreamV2.logEvent("Disclaimer - [Privacy]");
                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("title", "DISCLAIMER");
                i.putExtra("url", TAConfigurations.getConfigurations().getString("DisclaimerURL", ""));
                startActivity(i);
            }
        });

        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickStreamV2.logEvent("Disclaimer - [Terms of Use]");
                Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                i.putExtra("title", "TERMS OF USE");
                // With multi-language support on, the full, untrimmed device language is appended
                // as a query parameter, for example the configured URL followed by
                // "?languageCode=fr".
                i.putExtra("url", TAConfigurations.getConfigurations().getString("TermsOfUseURL","")+
                        (TAConfigurations.getConfigurations().getBoolean("EnableFeatureSupportMultiLanguage", false)?
                                "?languageCode="+Locale.getDefault().getLanguage():""));
                startActivity(i);
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickStreamV2.logEvent("Disclaimer - [I Agree]");
                // The flag is written to configuration before RESULT_OK is set and the activity
                // finishes.
                TAConfigurations.setBoolean("EnableDisclaimer", false);
				setResult(RESULT_OK);
				finish();
            }
        });
        disagreeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
                ClickStreamV2.logEvent("Disclaimer - [I Disagree]");
                // Disagreeing first asks for confirmation; the dialog is not cancelable, so only
                // its OK or Cancel button closes it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        activity);
                alertDialogBuilder.setTitle(getString(R.string.Sorry) + "!");
                alertDialogBuilder
                        .setMessage(
                                getString(R.string.You_must_agree_to_the_terms_and_conditions_in_order_to_proceed__Click_Ok_to_exit_this_app))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ClickStreamV2.logEvent("Disclaimer - [I Disagree - Ok]");
                                        // OK reports RESULT_CANCELED and finishes; Cancel below
                                        // only dismisses the dialog and leaves the user on the
                                        // disclaimer.
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                })
                        .setNegativeButton(getString(R.string.Cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        ClickStreamV2.logEvent("Disclaimer - [I Disagree - Cancel]");
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
			}
        });
    }

}
