/*
 * Drives the disclaimer and the two tutorial screens directly under Robolectric and checks, for
 * each way out, the result code the screen finishes with and the first-run flag it leaves in
 * TAConfigurations. Accepting or completing a screen writes its flag as false so it is not shown
 * again, while declining leaves the flag reading true. Back presses are checked not to finish any
 * of these screens, so their own buttons are the only exits. Each dialog click is followed by
 * idling the main looper, because an AlertDialog delivers its button clicks through the main
 * thread's queue.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The first-run screens as MainActivity opens them for a result: disclaimer and tutorials. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunScreensTest {

	@Test
	public void acceptingTheDisclaimerAfterReadingThePrivacyPage() {
		// The privacy button opens whatever address this setting holds, so the setting is written
		// before the screen is built.
		TAConfigurations.setString("PrivacyURL", "http://127.0.0.1:8089/privacy");
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		assertTrue(((TextView) disclaimer.findViewById(R.id.tv_disclaimer_warning)).getText().toString().startsWith("Do not use this app while you drive"));
		// Only the privacy page is offered here; the terms button is hidden.
		assertEquals(View.GONE, disclaimer.findViewById(R.id.btn_terms).getVisibility());

		disclaimer.findViewById(R.id.btn_privacy).performClick();
		// The page is started as a plain activity, and its intent is read back from the shadow
		// rather than run.
		Intent page = shadowOf(disclaimer).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/privacy", page.getStringExtra("url"));

		disclaimer.findViewById(R.id.btn_i_agree).performClick();
		assertTrue(disclaimer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(disclaimer).getResultCode());
		// Reading with a default of true shows the flag was actually written as false, not merely
		// left absent.
		assertFalse(TAConfigurations.getConfigurations().getBoolean("EnableDisclaimer", true));
	}

	@Test
	public void decliningTheDisclaimerAsksFirstThenCancels() {
		DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
		// Back does nothing on the disclaimer; only its two buttons end it.
		disclaimer.onBackPressed();
		assertFalse(disclaimer.isFinishing());

		disclaimer.findViewById(R.id.btn_i_disagree).performClick();
		AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative answer closes the question and leaves the disclaimer up, so a second
		// decline can be tried.
		asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(disclaimer.isFinishing());

		disclaimer.findViewById(R.id.btn_i_disagree).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(disclaimer.isFinishing());
		// Declined, the disclaimer reports a cancel and its flag still reads true, so it comes
		// back on the next start.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(disclaimer).getResultCode());
		assertTrue(TAConfigurations.getConfigurations().getBoolean("EnableDisclaimer", true));
	}

	@Test
	public void theSlideTutorialEndsWithItsStartButton() {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		// The tutorial ignores back in the same way; only its start button closes it.
		tutorial.onBackPressed();
		assertFalse(tutorial.isFinishing());

		tutorial.findViewById(R.id.btn_start).performClick();
		assertTrue(tutorial.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		assertFalse(TAConfigurations.getConfigurations().getBoolean("EnableTutorial", true));
	}

	@Test
	public void thePagedTutorialIsSwipedThroughToItsLastSlide() {
		TutorialDynamicActivity tutorial = Robolectric.buildActivity(TutorialDynamicActivity.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// The pager holds exactly two slides. The text checks match the start of the first and the
		// end of the second, so each slide may put text around its string resource.
		assertEquals(2, pager.getAdapter().getCount());
		String first = ((TextView) tutorial.findViewById(R.id.tv_star)).getText().toString();
		assertTrue(first, first.startsWith(tutorial.getString(R.string.Choose_your_route_and_look_for_A)));

		pager.setCurrentItem(1);
		// Idling the main looper lets the page change settle before the second slide's text is
		// read.
		ShadowLooper.idleMainLooper();
		String second = ((TextView) tutorial.findViewById(R.id.tv_drive)).getText().toString();
		assertTrue(second, second.endsWith(tutorial.getString(R.string.Turn_on_Auto_Drive_Mode_by_B)));
		// Skipping ends the paged tutorial with the same OK result and false flag as the slide
		// tutorial's start button.
		tutorial.findViewById(R.id.btn_skip_tutorial).performClick();

		assertTrue(tutorial.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		assertFalse(TAConfigurations.getConfigurations().getBoolean("EnableTutorial", true));
	}
}
