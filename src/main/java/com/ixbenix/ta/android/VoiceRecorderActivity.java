/*
 * Records a spoken traffic message after an audio prompt and uploads it. On creation it pauses or
 * mutes background music, then a worker thread plays a long or short prompt and a beep, waits,
 * enables Send and starts recording. The countdown wave view is handed the recorder, the Send
 * button and the recording flag, and its dismiss timer is started with the recording. Send stops
 * the recorder, uploads the file on a background thread and finishes; back or Cancel tears down
 * the recorder, timer, player and prompt thread and restores music. The music state lives in
 * static fields that the static helpers share.
 */
package com.ixbenix.ta.android;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.customviews.TACountDownWaveView;
import com.ixbenix.ta.android.json.Mp3;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.managers.AlertsManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.ServerDelegate;

import java.io.File;
import java.util.Date;

public class VoiceRecorderActivity extends FragmentActivity {

	private ExtAudioRecorder mRecorder = null;

	private MediaPlayer mPlayer = null;

	/**
	 * Static, so it is shared across instances; startRecording sets it to the newest file path and
	 * the Send handler uploads and deletes that path.
	 */
	private static String mFileName = null;

	private Button mSendButton = null;

	private boolean isRecordingLongerThanFiveSeconds = false;
	/**
	 * Reset to true for each recording and cleared only in the Send handler once the
	 * speaking-seconds threshold is met; here both flags are only logged.
	 */
	private boolean isRecordingEmpty = true;

	private static final String LOG_TAG = "AudioRecordTest";

	private TACountDownWaveView taCountDownWaveView;

	private Button mCancelButton;

	private int waitTime;

	/**
	 * True until recording begins: onRecord flips it to false after starting, so a later onRecord
	 * call stops instead, and onPause only interrupts the prompt while it is still true.
	 */
	protected boolean mStartRecording;

	/**
	 * Assigned in onCreate; the static music helpers read it, so they must not run before
	 * onCreate.
	 */
	private static AudioManager am;

	/**
	 * At most one of these ends up set, recording whether music was paused by broadcast or muted,
	 * so continueMusicIfPaused undoes the same action.
	 */
	private static boolean isMusicPaused = false;
	private static boolean isMusicMuted = false;

	private Thread thread;

	private Runnable promptTask;

	/**
	 * Set by onPause when it interrupts a prompt that has not yet reached recording; onResume uses
	 * it to replay the prompt.
	 */
	private boolean promptStopped;
	
	private int secondsUserIsSpeaking;
	protected boolean continueThread;
	
	@Override
	protected void onResume() {
		super.onResume();
		TAContext.setCurrentActivity(this);
		AdManager.setupAd(this);
		ClickStreamV2.onResumeSession(this);
		// A finished Thread cannot be started again, so a fresh Thread wraps the same prompt task,
		// and only when the old one has ended.
		if (promptStopped) {
			promptStopped = false;
			continueThread = true;
			if (!thread.isAlive()) {
				thread = new Thread(promptTask);
				thread.start();
			}
		}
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

	/**
	 * Called from the prompt thread; the first call starts recording and flips the flag, and any
	 * call after that ends it by running the dismiss timer's finish callback.
	 */
	private void onRecord() {
		if (mStartRecording) {
			startRecording();

			mStartRecording = !mStartRecording;
		} else {
			stopRecording();
		}
	}

	private void startRecording() {
		Date d = new Date();
		// Path is the external storage root plus "/recording_", the epoch milliseconds and ".m4a";
		// at 1000 ms this gives ".../recording_1000.m4a".
		mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
		mFileName+="/recording_"+d.getTime()+".m4a";
		isRecordingEmpty = true;
		isRecordingLongerThanFiveSeconds = false;

		mRecorder = ExtAudioRecorder.getInstanse(true);

		mRecorder.setOutputFile(mFileName);
		mRecorder.prepare();
		secondsUserIsSpeaking = 0;
		mRecorder.start();

		// The view gets the recorder, button and flag before its timer starts, since the timer's
		// callbacks work with them.
		taCountDownWaveView.setRecorder(mRecorder);
		taCountDownWaveView.setSendButton(mSendButton);
		taCountDownWaveView.setStartRecording(mStartRecording);
		taCountDownWaveView.getDismissTimer().start();

	}

	private void stopRecording() {
		taCountDownWaveView.getDismissTimer().onFinish();
	}

	private boolean sendMp3ToServer() {
		// Returns the upload result; the Send handler deletes the local file only when this is
		// true.
		return ServerDelegate.postVoiceRecording(mFileName);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AlertsManager.getInstance().stopAndClearPlayer();
		// Cleared before the interrupt so the prompt thread, on waking, skips enabling Send and
		// starting a recording.
		continueThread = false;
		if (thread.isAlive())
			thread.interrupt();
		continueMusicIfPaused();
		// Nulled after release so a following onPause does not release it a second time.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (taCountDownWaveView.getDismissTimer() != null) {
			taCountDownWaveView.getDismissTimer().cancel();
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Must come before setContentView; the flags keep the screen on and show the recorder over
		// the lock screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.layout_voice_record);
		am = (AudioManager) TAContext.getAppContext().getSystemService(
				Context.AUDIO_SERVICE);
		mStartRecording = true;
		mSendButton = (Button) findViewById(R.id.btn_send);
		mSendButton.setEnabled(false);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		
		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Report Traffic - [Cancel Call To Report]");
				AlertsManager.getInstance().stopAndClearPlayer();
				// Cancel reuses the back-press path so both exits share the same cleanup.
				onBackPressed();
			
			}
		});
		taCountDownWaveView = (TACountDownWaveView) findViewById(R.id.iv_count_down);
		
		secondsUserIsSpeaking = 0;
		mSendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Report Traffic - [Send Call To Report]");
				continueMusicIfPaused();
				if (mRecorder != null) {
					// The recorder is stopped and released here but left non-null.
					mRecorder.stop();
					mRecorder.release();
				}
				if (taCountDownWaveView.getDismissTimer() != null) {
					taCountDownWaveView.getDismissTimer().cancel();
				}
				taCountDownWaveView.setText(getString(R.string.TIME_REMAINING)+" : 30");
				// The minimum comes from configuration with a default of 3; a count of 2 leaves
				// isRecordingEmpty true, which this handler only logs.
				if (secondsUserIsSpeaking >= TAConfigurations.getConfigurations().getInt("VoiceRecordMinimumSecondsSpeaking", 3)){
					isRecordingEmpty = false;
				}
				mStartRecording = !mStartRecording;

				Logger.d("voicerecording", "secondsUserIsSpeaking = " + secondsUserIsSpeaking);
				Logger.d("voicerecording", "isRecordingEmpty = " + isRecordingEmpty);
				Logger.d("voicerecording", "isRecordingLongerThanFiveSeconds = "
						+ isRecordingLongerThanFiveSeconds);

				

				Logger.d("voicerecording", "isRecordingEmpty = " + isRecordingEmpty);
				Logger.d("voicerecording", "isRecordingLongerThanFiveSeconds = "
						+ isRecordingLongerThanFiveSeconds);

				// Upload and delete run off the UI thread; the file is removed once
				// postVoiceRecording reports it sent, and kept if it could not be.
				final File file = new File(mFileName);
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (sendMp3ToServer() && file != null){
							file.delete();
						}
					}
				}).start();

				// The activity finishes right after starting the upload thread, so the upload
				// continues without it; the toast uses the application context.
				finish();
				Toast.makeText(getApplicationContext(),
						getString(R.string.Voice_message_sent),Toast.LENGTH_SHORT).show();
			}
		});
		
		pauseMusicIfPlaying();

		promptTask = new Runnable() {

			@Override
			public void run() {
				continueThread = true;
				// Locks the Runnable itself, which calling wait on it requires.
				synchronized (this) {

					// With the defaults of count 0 and max 1 the long prompt plays once, then the
					// count becomes 1 and every later run takes the short branch; only the long
					// branch increments the count.
					if (TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCount", 0) < TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCountMax", 1)) {
						// Mp3 long
						waitTime = 11000;
						AlertsManager.getInstance().stopAndClearPlayer();
						// French or Spanish prompt files are used only when multi-language support
						// is enabled and the default locale starts with that language code;
						// otherwise the default file plays.
						if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureSupportMultiLanguage", false) && java.util.Locale.getDefault().getLanguage().startsWith("fr")){
							AlertsManager.getInstance().processMp3(new Mp3("rs_clara_leaveustraffictip_long_fr_v5.mp3"));
						}
						else if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureSupportMultiLanguage", false) && java.util.Locale.getDefault().getLanguage().startsWith("es")){
							AlertsManager.getInstance().processMp3(new Mp3("rs_clara_leaveustraffictip_long_es_v5.mp3"));
						}
						else{
							AlertsManager.getInstance().processMp3(new Mp3("leaveustraffictip_long.mp3"));
						}
						TAConfigurations.setInt("PlayLongVoiceRecordDescriptionCount", TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCount", 0) + 1);
					} else {
						// MP3 SHORT
						waitTime = 4000;
						AlertsManager.getInstance().stopAndClearPlayer();
						if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureSupportMultiLanguage", false) && java.util.Locale.getDefault().getLanguage().startsWith("fr")){
							AlertsManager.getInstance().processMp3(new Mp3("rs_clara_leaveustraffictip_short_fr_v5.mp3"));
						}
						else if(TAConfigurations.getConfigurations().getBoolean("EnableFeatureSupportMultiLanguage", false) && java.util.Locale.getDefault().getLanguage().startsWith("es")){
							AlertsManager.getInstance().processMp3(new Mp3("rs_clara_leaveustraffictip_short_es_v5.mp3"));
						}
						else{
							
							AlertsManager.getInstance().processMp3(new Mp3("leaveustraffictip_short.mp3"));
						}
					}
					// The beep is queued after the prompt; its file name comes from configuration,
					// with a default.
					AlertsManager.getInstance().processMp3(
							new Mp3(TAConfigurations.getConfigurations()
									.getString("VoiceRecordBeepMp3", "beep-9.mp3")));
					// Each step re-checks continueThread so that a back press or pause between
					// steps stops the rest of the sequence; the wait is 11000 ms after the long
					// prompt and 4000 ms after the short one.
					if (continueThread){
						try {
							// Waits on this Runnable's own monitor; nothing notifies it, so it
							// ends on timeout or on an interrupt from onBackPressed or onPause.
							this.wait(waitTime);
						} catch (InterruptedException e) {

						}
					}
					if (continueThread){
						// Views may only be changed on the UI thread, hence the post.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mSendButton.setEnabled(true);
							}
						});
					}
					if (continueThread){
						onRecord();
					}
				}
			}

		};
		// The prompt thread starts at the end of onCreate, so thread is non-null in every later
		// lifecycle method.
		thread = new Thread(promptTask);
		thread.start();

	}

	@Override
	public void onPause() {
		super.onPause();
		ClickStreamV2.onPauseSession(this);
		// Applies only before recording began; once recording has started, a pause does not
		// restart the prompt on resume.
		if (mStartRecording && thread.isAlive()) {
			continueThread = false;
			thread.interrupt();
			promptStopped = true;
		}
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (taCountDownWaveView.getDismissTimer() != null) {
			taCountDownWaveView.getDismissTimer().cancel();
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * A pause is undone with a togglepause broadcast and a mute by unmuting the music stream; the
	 * flag is cleared first, so a second call does nothing.
	 */
	private static void continueMusicIfPaused() {
		if (isMusicPaused) {
			isMusicPaused = false;
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "togglepause");
			TAContext.getAppContext().sendBroadcast(intent);
			Logger.d("musictag", "music unpaused");
		} else if (isMusicMuted) {
			isMusicMuted = false;
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);
			Logger.d("musictag", "music unmuted");
		}
	}

	private static void pauseMusicIfPlaying() {
		// Acts only when music is playing and this class has not already silenced it.
		if (am.isMusicActive() && !isMusicMuted && !isMusicPaused) {
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			TAContext.getAppContext().sendBroadcast(intent);

			try {
				// Sleeps one second on the calling thread, the UI thread when called from
				// onCreate, so the player can react; if music is still active afterwards, the code
				// mutes the stream instead.
				Thread.sleep(1000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			if (am.isMusicActive()) {
				isMusicMuted = true;
				am.setStreamMute(AudioManager.STREAM_MUSIC, false);
				am.setStreamMute(AudioManager.STREAM_MUSIC, true);
				Logger.d("musictag", "music muted");
			} else {
				isMusicPaused = true;
				Logger.d("musictag", "music paused");
			}
		}

	}

}
