/*
 * Opens the web page, feedback, contact and about screens under Robolectric and checks what each
 * shows and which intents its buttons start. Each screen is built from the intent it would be
 * given, and the intents it starts are read back from the activity's shadow instead of being
 * launched, so no second screen ever runs. Settings a screen reads are written to TAConfigurations
 * before the screen is built.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The information pages: a web page, feedback, contact and about. */
@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

	@Test
	public void aWebPageOpensWithItsTitleAndKeepsItsLinksInside() {
		// The web screen takes its heading from the title extra and the page to load from the url
		// extra.
		Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("title", "FAQ").putExtra("url", "http://127.0.0.1:8089/faq");
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.wv_content);
		assertEquals("FAQ", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("http://127.0.0.1:8089/faq", shadowOf(web).getLastLoadedUrl());
		// The toggle row is hidden for a plain page.
		assertEquals(View.GONE, page.findViewById(R.id.toggleLayout).getVisibility());

		// A true return means the screen's own client handles the link, loading it into the same
		// WebView instead of passing it to another app; the next check confirms it was loaded
		// there.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:8089/faq/2"));
		assertEquals("http://127.0.0.1:8089/faq/2", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:8089/faq/2");
		// A finished load hides the progress bar.
		assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void feedbackRatesTheAppOrWritesAboutAProblem() {
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.btn_i_like_the_app).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive click is delivered through the main looper, so it is idled before
		// the started intent is read.
		ShadowLooper.idleMainLooper();
		Intent store = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store address is built from this package's own name.
		assertEquals("market://details?id=" + feedback.getPackageName(), store.getDataString());

		feedback.findViewById(R.id.btn_there_is_a_problem).performClick();
		Intent chooser = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A problem report goes through a chooser wrapping an ACTION_SEND intent, so the user
		// picks the app that sends it.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void tappingAnOfficeDialsItsNumber() {
		TAConfigurations.setString("EastCommunityOfficeNumber", "(780) 555-0100");
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
		TextView east = (TextView) contact.findViewById(R.id.tv_east_community_office);
		// The number is shown exactly as configured, punctuation included.
		assertEquals("(780) 555-0100", east.getText().toString());

		east.performClick();
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial address drops the parentheses and the space but keeps the digits and the dash.
		assertEquals("tel:780555-0100", dial.getDataString());

		// An office without a number dials nothing.
		contact.findViewById(R.id.tv_west_community_office).performClick();
		// A null here means the shadow recorded no started activity at all.
		assertEquals(null, shadowOf(contact).getNextStartedActivity());
	}

	@Test
	public void aboutShowsItsTextUntilBack() {
		ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
		AboutActivity about = controller.get();
		String text = ((TextView) about.findViewById(R.id.tv_about)).getText().toString();
		assertTrue(text, text.contains("Road Reporter"));
		// A pause and resume must leave the screen working before its back button is tried.
		controller.pause().resume();

		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());
	}
}
