package com.ixbenix.ta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixbenix.ta.android.cache.CurrentAlerts;
import com.ixbenix.ta.android.cache.CurrentRoute;
import com.ixbenix.ta.android.json.TrafficResponse;
import com.ixbenix.ta.android.managers.AlertsManager;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Traffic reports (the countdown, a voice report) and an alert's pop-up with its sound. */
@RunWith(RobolectricTestRunner.class)
public class ReportsAndAlertsTest extends ScreenTest {

	@Before
	public void setUp() throws Exception {
		ServerScreensTest.forget(AlertsManager.class);
	}

	@After
	public void quietMicrophone() {
		ShadowAudioRecord.clearSource();
	}

	private static JsonObject lastReceived(String kind) {
		List<JsonObject> received = server.received();
		for (int i = received.size() - 1; i >= 0; i--) {
			if (kind.equals(received.get(i).get("kind").getAsString()))
				return received.get(i);
		}
		return null;
	}

	@Test
	public void aReportIsSentWhenItsCountdownEndsUnlessCancelled() throws Exception {
		// As the map's report buttons open it.
		Context app = RuntimeEnvironment.getApplication();
		Intent collision = new Intent(app, BroadcastAlertActivity.class).putExtra("reportId", 2)
				.putExtra("reportText", app.getString(R.string.REPORTING_COLLISION));
		BroadcastAlertActivity cancelled = Robolectric.buildActivity(BroadcastAlertActivity.class, collision).setup().get();
		cancelled.findViewById(R.id.btn_dismiss).performClick();
		assertTrue(cancelled.isFinishing());

		BroadcastAlertActivity report = Robolectric.buildActivity(BroadcastAlertActivity.class, collision).setup().get();
		assertEquals(app.getString(R.string.REPORTING_COLLISION), ((TextView) report.findViewById(R.id.tv_reporting)).getText().toString());
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertFalse(report.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(report.isFinishing());
		assertEquals(app.getString(R.string.Thank_you__Validating_report), ShadowToast.getTextOfLatestToast());

		waitFor(() -> lastReceived("report") != null);
		JsonObject sent = lastReceived("report");
		assertEquals("2", sent.getAsJsonObject("user_report_feedback").get("report_type").getAsString());
		assertEquals(53.5469, sent.get("lat").getAsDouble(), 1e-6);
		int reports = 0;
		for (JsonObject received : server.received())
			reports += "report".equals(received.get("kind").getAsString()) ? 1 : 0;
		assertEquals(1, reports);
	}

	/** A voice report recorded for two seconds after its prompt: the microphone gives a tone. */
	private static VoiceRecorderActivity recorded() throws Exception {
		TAConfigurations.setInt("PlayLongVoiceRecordDescriptionCount", 1);
		// The user speaks: the microphone gives a tone of amplitude 2000, a buffer each 20 ms.
		AtomicInteger buffers = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				for (int i = offset; i + 1 < offset + size; i += 2) {
					data[i] = (byte) 0xd0;
					data[i + 1] = (byte) (i % 4 == 0 ? 0x07 : 0xf8);
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				buffers.incrementAndGet();
				return size;
			}
		});
		VoiceRecorderActivity recorder = Robolectric.buildActivity(VoiceRecorderActivity.class).setup().get();
		View send = recorder.findViewById(R.id.btn_send);
		assertFalse(send.isEnabled());

		// The short prompt and its beep, fetched from the server, take 4 seconds; then recording starts.
		waitFor(send::isEnabled);
		for (String prompt : new String[] {"leaveustraffictip_short.mp3", "beep-9.mp3"})
			assertTrue(prompt, new File(recorder.getFilesDir(), prompt).length() > 0);
		// The prompt's thread enables Send, then starts the recording and its countdown: wait for
		// it to end and for the microphone's first buffer, which the clock below does not wait for.
		Field prompt = VoiceRecorderActivity.class.getDeclaredField("thread");
		prompt.setAccessible(true);
		((Thread) prompt.get(recorder)).join();
		waitFor(() -> buffers.get() > 0);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return recorder;
	}

	private static File recording() throws Exception {
		Field name = VoiceRecorderActivity.class.getDeclaredField("mFileName");
		name.setAccessible(true);
		return new File((String) name.get(null));
	}

	@Test
	public void aVoiceReportIsRecordedAfterThePromptAndSent() throws Exception {
		VoiceRecorderActivity recorder = recorded();
		recorder.findViewById(R.id.btn_send).performClick();
		assertTrue(recorder.isFinishing());
		assertEquals(recorder.getString(R.string.Voice_message_sent), ShadowToast.getTextOfLatestToast());

		waitFor(() -> lastReceived("voice") != null);
		JsonObject sent = lastReceived("voice");
		assertTrue(sent.get("name").getAsString().startsWith("recording_"));
		assertTrue(sent.get("bytes").getAsInt() > 44);
		File file = recording();
		waitFor(() -> !file.exists());
	}

	@Test
	public void aVoiceReportThatCannotBeSentIsKept() throws Exception {
		VoiceRecorderActivity recorder = recorded();
		TAConfigurations.setString("_Url", "http://127.0.0.1:1/"); // nothing listens there
		recorder.findViewById(R.id.btn_send).performClick();
		Thread.sleep(1000);
		assertTrue(recording().length() > 44);
	}

	@Test
	public void anAlertPlaysItsSoundAndPopsUpOverTheMapUntilItsTime() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, -1));
		TAConfigurations.setBoolean("EnableDisclaimer", false);
		TAConfigurations.setBoolean("EnableRegionSelection", false);
		ServerScreensTest.forget(CurrentRoute.class); // no route active
		ServerScreensTest.forget(CurrentAlerts.class); // no alert played yet
		ActivityController<MainActivity> mapController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity map = mapController.get();

		// The server's alerts at the Whitemud Drive collision, handed on as the traffic poller does;
		// the alert's clip and icon are fetched from the server.
		TrafficResponse traffic = ServerDelegate.getTraffic(53.4840, -113.5600, false, null, 0);
		assertTrue(AlertsManager.getInstance().processAlerts(traffic.getAlerts(), false));
		// The alerts' player, which AlertsManager keeps to itself.
		Field playerField = AlertsManager.class.getDeclaredField("player");
		playerField.setAccessible(true);
		ShadowMediaPlayer player = shadowOf((MediaPlayer) playerField.get(AlertsManager.getInstance()));
		waitFor(() -> shadowOf(map).peekNextStartedActivity() != null
				&& player.getState() == ShadowMediaPlayer.State.STARTED);

		Intent shown = shadowOf(map).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), shown.getComponent().getClassName());
		// The pop-up covers the map, which pauses: its ETA timers (wall-clock threads) stop
		// animating its views, each animation moving the clock the pop-up counts down by.
		mapController.pause();
		AlertActivity popUp = Robolectric.buildActivity(AlertActivity.class, shown).setup().get();
		assertEquals("Collision", ((TextView) popUp.findViewById(R.id.tv_alert_title)).getText().toString());
		assertEquals("Two left lanes blocked", ((TextView) popUp.findViewById(R.id.tv_alert_desc)).getText().toString());
		assertNotNull(((ImageView) popUp.findViewById(R.id.iv_alert_icon)).getDrawable());
		assertEquals(View.GONE, popUp.findViewById(R.id.tv_sponser_text).getVisibility());

		ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
		assertFalse(popUp.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertTrue(popUp.isFinishing());
	}

	@Test
	public void aTrafficAlertStillPlaysOnceTheNoIssueAlertWasHeard() throws Exception {
		// "Hear all alerts" is off, and the one no-issue alert it lets through has played.
		TAConfigurations.setBoolean("EnableNoIssueAlert", false);
		TAConfigurations.setBoolean("PlayNoIssueAlerts", false);
		ServerScreensTest.forget(CurrentAlerts.class);
		TrafficResponse traffic = ServerDelegate.getTraffic(53.4840, -113.5600, false, null, 0);
		assertTrue(AlertsManager.getInstance().processAlerts(traffic.getAlerts(), false));
		assertTrue(CurrentAlerts.getInstance().getPlayedAlerts().contains("901"));
	}
}
