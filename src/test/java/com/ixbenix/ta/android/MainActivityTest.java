/*
 * Starts MainActivity through Robolectric and follows what it opens: the chain of first-run
 * screens chosen from TAConfigurations flags, the screen or page behind each drawer entry, and the
 * exit path through its dialog and the ongoing notification. Screens that MainActivity starts are
 * never run; they are drained from its shadow and reduced to short class names, and results are
 * fed back with receiveResult to move the chain on. Every controller that start builds is kept, so
 * that it can be paused after the test. No test finishes or destroys MainActivity.
 */
package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity as the app runs it: the first-run chain, the drawer menu, the way out. (Finishing or
 * destroying MainActivity ends the process, so no test does; Exit is followed up to that point.)
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Every MainActivity built during a test, including the second start in the first-run test, so
	 * the After method can pause each of them.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

	/** MainActivity started as the app starts it; paused after the test (see pauseTheMaps). */
	private MainActivity start() {
		// setup takes the activity through create, start and resume, so it is already opening its
		// first screen when this returns.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(controller);
		return controller.get();
	}

	/**
	 * Left resumed, a map's ETA timers (wall-clock threads) go on animating its views in the tests
	 * after it, each animation moving Robolectric's clock.
	 */
	@After
	public void pauseTheMaps() {
		for (ActivityController<MainActivity> controller : started)
			controller.pause();
	}

	private static String simpleName(Intent intent) {
		// Keeps the text after the last dot of the component's class name, so a full class name
		// becomes its simple name; a name with no dot comes back whole, since lastIndexOf returns
		// -1.
		return intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1);
	}

	/** The screens MainActivity opens, in order, and the request code of each. */
	private static List<String> opened(MainActivity main) {
		List<String> screens = new ArrayList<>();
		ShadowActivity.IntentForResult next;
		// Each call removes one entry from the shadow, so a later call sees only what was started
		// since the last one. Inserting at index 0 reverses the order in which the shadow hands
		// the entries out.
		while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
			screens.add(0, simpleName(next.intent) + " " + next.requestCode);
		}
		return screens;
	}

	@Test
	public void theFirstRunChainRunsInOrder() {
		// The feature flag puts the tutorial at the head of the chain.
		TAConfigurations.setBoolean("EnableFeatureTutorial", true);
		MainActivity main = start();
		// Only the first screen is opened at start; each later one waits for the result of the one
		// before it.
		assertEquals("[TutorialActivity 1818]", opened(main).toString());

		// The tutorial done, the disclaimer; accepted, the region selection.
		shadowOf(main).receiveResult(new Intent(main, TutorialActivity.class), Activity.RESULT_OK, null);
		assertEquals("[DisclaimerActivity 1919]", opened(main).toString());
		shadowOf(main).receiveResult(new Intent(main, DisclaimerActivity.class), Activity.RESULT_OK, null);
		// A -1 code is what a plain startActivity records, so region selection is started without
		// expecting a result.
		assertEquals("[RegionSelectionActivity -1]", opened(main).toString());

		// Each screen clears its own flag: the next start opens none of them.
		TAConfigurations.setBoolean("EnableTutorial", false);
		TAConfigurations.setBoolean("EnableDisclaimer", false);
		TAConfigurations.setBoolean("EnableRegionSelection", false);
		// A second MainActivity, with all three flags off, opens nothing at all.
		assertEquals("[]", opened(start()).toString());
	}

	@Test
	public void eachDrawerEntryOpensItsScreen() {
		TAConfigurations.setBoolean("EnableDisclaimer", false);
		TAConfigurations.setBoolean("EnableRegionSelection", false);
		TAConfigurations.setString("PrivacyURL", "http://127.0.0.1:8089/privacy");
		MainActivity main = start();
		opened(main);
		ListView drawer = main.findViewById(R.id.left_drawer);
		ViewPager pager = main.findViewById(R.id.pager);
		List<String> screens = new ArrayList<>();
		// The loop stops before the last adapter item, the footer, which is handled below. Entries
		// without text and Exit are skipped because they open nothing that can be compared.
		for (int i = 0; i < drawer.getAdapter().getCount() - 1; i++) {
			String entry = (String) drawer.getAdapter().getItem(i);
			if (entry == null || entry.equals(main.getString(R.string.EXIT))) {
				continue;
			}
			// The click passes the row's view and uses the position as its id.
			drawer.performItemClick(drawer.getChildAt(i), i, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			// An entry that starts no activity switches the main pager instead, so the page it
			// lands on is recorded.
			screens.add(entry + ": " + (next != null ? simpleName(next) : "page " + pager.getCurrentItem()));
		}
		// Menu and Map View both land on page 0 and Drive Mode on page 1, while both saved lists
		// open the same list activity.
		assertEquals("[Menu: page 0, Drive Mode: page 1, Map View: page 0,"
				+ " Saved Destinations: FavouriteListViewActivity, Saved Routes: FavouriteListViewActivity,"
				+ " Advance Monitoring: NotificationsActivity, Settings: SettingsActivity, Privacy: WebViewActivity,"
				+ " About: AboutActivity]", screens.toString());

		// The footer under the entries: its tenth tap asks for the password of the hidden
		// configuration.
		android.view.View footer = drawer.getAdapter().getView(drawer.getAdapter().getCount() - 1, null, drawer);
		for (int i = 0; i < 10; i++) {
			footer.performClick();
		}
		AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.EditText) shadowOf(password).getView()).setText("8080");
		password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive click is delivered through the main looper, which must be idled before the
		// started screen can be read.
		ShadowLooper.idleMainLooper();
		assertEquals("ConfigurationActivity", simpleName(shadowOf(main).getNextStartedActivity()));
	}

	@Test
	public void exitAsksFirstAndTheNotificationOffersTheWayOut() throws Exception {
		TAConfigurations.setBoolean("EnableDisclaimer", false);
		TAConfigurations.setBoolean("EnableRegionSelection", false);
		MainActivity main = start();
		ListView drawer = main.findViewById(R.id.left_drawer);
		// Exit sits second to last, just above the footer, so its position follows from the
		// adapter's count.
		int exit = drawer.getAdapter().getCount() - 2;
		assertEquals(main.getString(R.string.EXIT), drawer.getAdapter().getItem(exit));

		// No row view is passed; the position alone selects Exit.
		drawer.performItemClick(null, exit, exit);
		AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(asked.isShowing());
		asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(asked.isShowing());
		// Cancelling leaves the question closed and MainActivity still running.
		assertFalse(main.isFinishing());

		// The ongoing notification's "Turn off" opens MainActivity with EXIT, which finishes it
		// (and so ends the process).
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the id MainActivity posts it under.
		Notification ongoing = shadowOf(notifications).getNotification(9096);
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Notification.Action turnOff = ongoing.actions[0];
		assertEquals(main.getString(R.string.Turn_off), turnOff.title.toString());
		// The saved intent is the one the pending intent sends when the action is tapped.
		Intent exitIntent = shadowOf(turnOff.actionIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), exitIntent.getComponent().getClassName());
		assertTrue(exitIntent.getBooleanExtra("EXIT", false));
		// Neither the intent nor the manifest asks for a single top, so CLEAR_TOP finishes the
		// running MainActivity and creates the one whose onCreate exits (MainActivity has no
		// onNewIntent to take it).
		assertEquals(0, exitIntent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// LAUNCH_MULTIPLE is the standard launch mode that the manifest gives an activity which
		// declares none.
		assertEquals(ActivityInfo.LAUNCH_MULTIPLE, main.getPackageManager().getActivityInfo(exitIntent.getComponent(), 0).launchMode);
	}
}
