/*
 * Plays audio alerts one item at a time through a single shared MediaPlayer, and for traffic alert
 * objects opens a detail screen. Callers turn mp3 names, or a whole traffic response, into
 * playable items through getAlert. They hand these to addClipsToClipsStack, which appends them to
 * the shared filesToPlay queue under its lock and starts playNext. playNext runs on a new thread
 * and, when the player is idle, polls and plays one item. The completion listener then calls
 * advanceOrRelease, which keeps draining the queue or, once it is empty, turns off Bluetooth HFP
 * and gives up audio focus. processAlerts also throttles repeats using play times kept in
 * CurrentAlerts.
 */
package com.ixbenix.ta.android.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import com.ixbenix.ta.android.AlertActivity;
import com.ixbenix.ta.android.MainActivity;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.TAConfigurations;
import com.ixbenix.ta.android.cache.CurrentAlerts;
import com.ixbenix.ta.android.json.Mp3;
import com.ixbenix.ta.android.json.TrafficResponse;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.InternetUtilities;
import com.ixbenix.ta.android.utilities.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

public class AlertsManager {

	/**
	 * Created on the first getInstance call; playNow's worker thread also goes through it.
	 */
	private static AlertsManager instance;

	/* Mediaplayer to play alerts */
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Holds a mix of types: resource ids, AssetFileDescriptors, FileInputStreams, path strings and
	 * Alert objects, each handled by play(). Access is guarded by synchronizing on the queue
	 * itself.
	 */
	private Queue<Object> filesToPlay = new LinkedList<Object>();

	private AudioManager am = (AudioManager)TAContext.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	private ArrayList<String> playedIds;
	private ArrayList<String> playedAdIdentifiers;
	public static AlertsManager getInstance() {
		if (instance == null) {
			instance = new AlertsManager();
		}
		return instance;
	}

	public AlertsManager() {
		// Each finished clip calls advanceOrRelease, which is what moves the queue along after
		// audio items.
		player.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				advanceOrRelease();
			}
		});
	}
	/**
	 * Drops the current clip and everything queued before resolving the new mp3 on a background
	 * thread, because getAlert may download the file.
	 */
	public void playNow( final Mp3 mp3) {
		stopAndClearPlayer();
		
		Thread thread = new Thread( new Runnable() {
			public void run() {
				AlertsManager.getInstance().processMp3(mp3);
			}
		});
		
		thread.start();
	}
	

	/**
	 * Returns false when the clip cannot be resolved; exceptions are logged rather than rethrown.
	 */
	public boolean processMp3( Mp3 _mp3 ) {
		boolean success = true;
		try {
			// Play one by one:
			Vector<Object> fullAlert = new Vector<Object>();
			// add mp3s to play list
			Object mp3Obj = getAlert( _mp3.getMp3() );
			if (mp3Obj != null) {
				fullAlert.addElement( mp3Obj );
				addClipsToClipsStack(fullAlert);
			} else {
				success = false;
			}
		} catch (Exception tae) {
			Logger.e("alert", "Failed processing mp3s: " + tae);
		}

		return success;
	}

	/**
	 * All or nothing: if any name fails to resolve, the method returns false before anything is
	 * queued. A null array queues an empty vector.
	 */
	public boolean processMp3s(Mp3[] _mp3s) {
		boolean success = true;
		try {
			// Play one by one:
			Vector<Object> fullAlert = new Vector<Object>();

			// add mp3s to play list
			if (_mp3s != null) {
				for (int i = 0; i < _mp3s.length; i++) {
					Object mp3Obj = getAlert( _mp3s[i].getMp3() );
					if (mp3Obj != null) {
						fullAlert.addElement( mp3Obj );
					} else {
						return false;
					}
				}
			}
			addClipsToClipsStack(fullAlert);
		} catch (Exception tae) {
			Logger.e("alert", "Failed processing mp3s: " + tae);
		}
		return success;
	}

	/**
	 * Queues the headers, then the bodies that may play, then the footers. Returns false when
	 * there are no ids, when throttling blocks every id, or when the alerts hash is empty;
	 * otherwise it returns true, even if nothing was queued.
	 */
	public boolean processAlerts( TrafficResponse.Alerts _alerts, boolean _isPlayBack ) throws Exception {
		if (TAConfigurations.getConfigurations().getBoolean("EnableCookies", true)) {
			CurrentAlerts.getInstance().setAlertsCookies(_alerts);
		}
		Date date = new Date();
		long playTime = date.getTime();

		String[] id = _alerts.getAlertsIDList();
		if (id == null) {
			return false;
		}

		boolean[] canPlay;
		if (!_isPlayBack) {
			// The returned array has one extra trailing slot, which is true when no id may play at
			// all.
			canPlay = getListOfAlertsRequiredToPlay(id, playTime);
			if (canPlay[id.length]) {
				return false;
			}
		} else {
			// Replaying a stored response plays every id regardless of the throttle timers.
			canPlay = new boolean[id.length];
			for (int i = 0; i < id.length; i++) {
				canPlay[i] = true;
			}
		}

		// Headers and footers are kept apart so that they are wrapped around the bodies only when
		// at least one body survives.
		Vector<Object> bodyAlert = new Vector<Object>();
		Vector<Object> headerAlert = new Vector<Object>();
		Vector<Object> footerAlert = new Vector<Object>();
		Vector<Object> fullAlert = new Vector<Object>();

		// add header to play array
		TrafficResponse.MP3[] headers = _alerts.getHeader_mp3();
		if (headers != null) {
			for (int i = 0; i < headers.length; i++) {
				Object alertMP3Obj = getAlert( headers[i].getMp3());
				headerAlert.addElement( alertMP3Obj );
			}
		}

		// add footer to play array
		TrafficResponse.MP3[] footers = _alerts.getFooter_mp3();
		if (footers != null) {
			for (int i = 0; i < footers.length; i++) {
				Object alertMP3Obj = getAlert( footers[i].getMp3());
				footerAlert.addElement( alertMP3Obj);
			}
		}

		int lids = id.length;
		Hashtable<String, TrafficResponse.Alert> alertsHash = _alerts.getAlertsHash();
		// stays true until at least one alert body has been queued
		boolean ignoreWholeMP3 = true;
		if (alertsHash == null || alertsHash.isEmpty()) {
			return false;
		}

		for (int i = 0; i < lids; i++) {
			boolean addToQueue = true;
			Vector<Object> alertObj = new Vector<Object>();
			// An id that may not play adds an empty vector, so it contributes nothing.
			if (canPlay[i]) {
				TrafficResponse.Alert a = alertsHash.get(id[i]);
				// An alert with a non-empty privacy tag is skipped unless that tag starts with the
				// configured BrandTag, compared case-insensitively.
				if (a.getPrivacy() != null && a.getPrivacy().isEmpty() == false && !a.getPrivacy().toLowerCase().startsWith(TAConfigurations.getConfigurations().getString("BrandTag", "").toLowerCase())) {
					continue;
				}

				// With no-issue alerts disabled, the first alert whose text contains the localized
				// "No " plays and sets PlayNoIssueAlerts false; once that flag is false, each
				// later no-issue alert that reaches this check is skipped.
				if (TAConfigurations.getConfigurations().getBoolean("EnableNoIssueAlert", true) == false
						&& TAConfigurations.getConfigurations().getBoolean("PlayNoIssueAlerts", true)
						&& (a.getAlert_desc().toLowerCase().contains(TAContext.getAppContext().getString(R.string.No).toLowerCase() + " ") || a.getAlert_title().toLowerCase().contains(TAContext.getAppContext().getString(R.string.No).toLowerCase() + " "))) {
					TAConfigurations.setBoolean("PlayNoIssueAlerts", false);
					Logger.i("noissue", "SUPPRESS playing next no issue alert");
				} else if (!TAConfigurations.getConfigurations().getBoolean("PlayNoIssueAlerts", true)
						&& (a.getAlert_desc().toLowerCase().contains(TAContext.getAppContext().getString(R.string.No).toLowerCase() + " ") || a.getAlert_title().toLowerCase().contains(TAContext.getAppContext().getString(R.string.No).toLowerCase() + " "))) {
					Logger.i("noissue", "SKIP playing no issue alert");
					continue;
				}

				// An alert with no body clips is neither queued nor recorded as played.
				TrafficResponse.MP3[] body_mp3 = a.getBody_mp3();
				if (body_mp3 != null) {
					ensureAlertDownloaded(a);
					// The Alert object goes first in its group, so play() opens its detail screen
					// before its body audio plays.
					alertObj.add(a);
					for (TrafficResponse.MP3 m : body_mp3) {
						Object alertMP3Obj = getAlert( m.getMp3() );
						// If any body clip cannot be resolved, this alert's whole group is kept
						// out of bodyAlert, yet the alert is still recorded as played below.
						if (alertMP3Obj == null) {
							addToQueue = false;
						}
						alertObj.add( alertMP3Obj );
					}
					ignoreWholeMP3 = false;
					CurrentAlerts.getInstance().addPlayedAlert(a.getIdentifier());
					CurrentAlerts.getInstance().addAllPlayedAlert(a.getCookie());
				}
			}
			if (addToQueue) {
				bodyAlert.addAll(alertObj);
			}
		}

		if (bodyAlert.isEmpty() == false) {
			fullAlert.addAll(headerAlert);
			fullAlert.addAll(bodyAlert);
			fullAlert.addAll(footerAlert);
		}

		// Only live responses update the last-played alert, so replaying does not overwrite it.
		if (ignoreWholeMP3 == false) {
			if (!_isPlayBack) {
				CurrentAlerts.getInstance().setLastPlayedAlert(_alerts);
			}
			addClipsToClipsStack(fullAlert);
		}
		return true;
	}

	/**
	 * Frequencies are configured in minutes and compared in seconds. Example: with the default
	 * _PlayedAlertFrequency of 10 (600 s), an id recorded 7 minutes ago gives 420, which is not
	 * over 600, so it is blocked. At 11 minutes it gives 660, so it plays and its time is recorded
	 * again.
	 */
	private boolean[] getListOfAlertsRequiredToPlay(String[] id, long currentTime) {
		boolean ignoreWholeMP3 = true;
		int count = id.length;
		int newAlertFreq = (TAConfigurations.getConfigurations().getInt("_NewAlertFrequency", 0) * 60);
		int playedAlertFreq = (TAConfigurations.getConfigurations().getInt("_PlayedAlertFrequency", 10) * 60);
		boolean[] canPlay = new boolean[count+1];

		for (int i = 0; i < count; i++) {

			Long alertTime = CurrentAlerts.getInstance().getAlertsIds().get(id[i]);
			if (alertTime == null) {
				Long globalPlayTime = CurrentAlerts.getInstance().getAlertsIds().get("globalPlayTime");
				// recordPlayTime also sets globalPlayTime to currentTime. Once one id in this call
				// plays, any later new id sees an equal time, takes the else branch and plays too.
				// With the default new-alert frequency of 0, a new id needs at least one whole
				// second since the last play, because the division truncates.
				if (globalPlayTime != null && globalPlayTime != currentTime) {
					long timeDiff = (currentTime - globalPlayTime) / 1000;
					if (timeDiff > newAlertFreq) {
						recordPlayTime(id[i], currentTime);
						canPlay[i] = true;
						ignoreWholeMP3 = false;
					} else {
						canPlay[i] = false;
					}
				} else {
					recordPlayTime(id[i], currentTime);
					canPlay[i] = true;
					ignoreWholeMP3 = false;
				}
			} else {
				long timeDiff = (currentTime - alertTime) / 1000;
				if (timeDiff > playedAlertFreq) {
					recordPlayTime(id[i], currentTime);
					canPlay[i] = true;
					ignoreWholeMP3 = false;
				} else {
					canPlay[i] = false;
				}
			}
		}
		canPlay[count] = ignoreWholeMP3;
		return canPlay;
	}

	/**
	 * The "globalPlayTime" entry shares the map with the per-alert ids.
	 */
	public void recordPlayTime(String id, long time) {
		CurrentAlerts.getInstance().getAlertsIds().put(id, new Long(time));
		CurrentAlerts.getInstance().getAlertsIds().put("globalPlayTime", new Long(time));
	}

	public void addClipsToClipsStack(Vector<Object> _clips) {
		synchronized (filesToPlay) {
			filesToPlay.addAll(_clips);
		}
		// Called from other threads, so filesToPlay is locked while clips are added.
		playNext();
	}

	/**
	 * Each call starts a new thread. If the player is busy, that thread sleeps 500 ms while still
	 * holding the queue lock, then starts another attempt. An empty queue ends the thread without
	 * doing anything.
	 */
	private void playNext() {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				try {
					synchronized (filesToPlay) {
						if (!filesToPlay.isEmpty()) {
							if (!player.isPlaying()) {
								Object f = filesToPlay.poll();
								if (f != null) {
									play(f);
								} else {
									// A null poll result means a null element was queued, for
									// example an unresolved header clip; it is skipped by
									// advancing.
									advanceOrRelease();
								}
							} else {
								// still playing: wait and retry
								try {
									Thread.sleep(500);
								} catch (Throwable t) {
								}
								playNext();
							}
						}
					}
				} catch (Throwable t) {
					Logger.e("debug", "Error playing next media file: " + t);
					advanceOrRelease();
				}
			}
		});
		thread.start();
	}

	/**
	 * Audio focus and the HFP check run before every item. reset() clears the previous data source
	 * so that setDataSource is allowed again.
	 */
	private void play(Object _toPlay) throws IOException {
		requestAudioFocus();
		turnOnHFP();
		player.reset();
		if (_toPlay instanceof Integer) {
			int resid = ((Integer) _toPlay).intValue();
			AssetFileDescriptor fd = TAContext.getAppContext().getResources().openRawResourceFd(resid);
			if (fd != null) {
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				player.prepare();
				player.start();
			}
		} else if (_toPlay instanceof AssetFileDescriptor) {
			AssetFileDescriptor assetFile = (AssetFileDescriptor) _toPlay;
			player.setDataSource(assetFile.getFileDescriptor(), assetFile.getStartOffset(), assetFile.getLength());
			assetFile.close();
			player.prepare();
			player.start();
		} else if (_toPlay instanceof FileInputStream) {
			FileInputStream fis = (FileInputStream) _toPlay;
			player.setDataSource(fis.getFD());
			fis.close();
			player.prepare();
			player.start();
		} else if (_toPlay instanceof String) {
			String ttsFile = (String) _toPlay;
			player.setDataSource(ttsFile);
			player.prepare();
			player.start();
		} else if (_toPlay instanceof TrafficResponse.Alert) { // show the alert details screen
			Logger.d("alertv5", "downloading alert images...");
			TrafficResponse.Alert alert = (TrafficResponse.Alert) _toPlay;
			int alertIconResourceId = -1; 
			String alertIconPNG = alert.getAlert_icon();
			if (alertIconPNG != null && !alertIconPNG.equalsIgnoreCase("")) {
				// load alert icon
				int fileNameDotIndex = alert.getAlert_icon().indexOf('.');
				if (fileNameDotIndex > 0) 
				{
					alertIconPNG = alertIconPNG.substring(0, fileNameDotIndex);
				}
				
				alertIconResourceId = TAContext.getAppContext().getResources().getIdentifier( alertIconPNG, "drawable", TAContext.getAppContext().getPackageName());
				// getIdentifier returns 0 when no bundled drawable matches, and the file is then
				// downloaded.
				if (alertIconResourceId == 0) {
					InternetUtilities.ensureFileDownloaded( alert.getAlert_icon(), InternetUtilities.FILE_TYPE.PNG);
				}
			}

			// The detail screen opens only over MainActivity; otherwise only the images are
			// fetched.
			if (TAContext.getCurrentActivity() instanceof MainActivity) {
				
				Intent intent = new Intent(TAContext.getAppContext(), AlertActivity.class);
				intent.putExtra( "alert", (Serializable) _toPlay);
				// This extra is set whenever an icon name was given, so its value can be 0 when no
				// bundled drawable matched.
				if (alertIconResourceId != -1) {
					intent.putExtra( "alertPngResourceId", alertIconResourceId );
				}
			
				// load sponsor icon
				String sponsorIconPNG = alert.getSponsor_icon();
				if (sponsorIconPNG != null && !sponsorIconPNG.equalsIgnoreCase("")) {
					int fileNameDotIndex = alert.getSponsor_icon().indexOf('.');
					if (fileNameDotIndex > 0) 
					{
						sponsorIconPNG = sponsorIconPNG.substring(0, fileNameDotIndex);
					}
					int sponserIconResourceId = TAContext.getAppContext().getResources().getIdentifier(  
							sponsorIconPNG, "drawable", TAContext.getAppContext().getPackageName());
					if (sponserIconResourceId == 0) {
						InternetUtilities.ensureFileDownloaded( alert.getSponsor_icon(), InternetUtilities.FILE_TYPE.PNG );
					}
					if (sponserIconResourceId != -1) {
						intent.putExtra( "sponsorPngResourceId", sponserIconResourceId );
					}
				}
				
				TAContext.getCurrentActivity().startActivity(intent);
			}

			playNext();
		}
	}


	private void ensureAlertDownloaded(TrafficResponse.Alert a) {
	}
	
	
	/**
	 * URL-encodes the name, then looks first for a non-empty bundled asset under audio/. Otherwise
	 * it downloads the file into app storage and opens it. Returns an AssetFileDescriptor or
	 * FileInputStream, or null when neither source has data; IOExceptions are swallowed.
	 */
	public Object getAlert( String mp3Name ) throws Exception
	{
		try {
			AssetManager assets = TAContext.getAppContext().getAssets();
			String alert = URLEncoder.encode( mp3Name, "UTF-8" );
			Object toReturn = null;

			try {
				AssetFileDescriptor fd = assets.openFd( "audio/" + alert );
				// A zero-length asset counts as missing, so the code falls through to the download
				// path.
				if( fd.getLength() > 0 )
				{
					toReturn = fd;
				}
			} catch (IOException ex) { }
			if( toReturn != null )
			{ return toReturn; }

			InternetUtilities.ensureFileDownloaded( alert, InternetUtilities.FILE_TYPE.MP3 );
			Logger.d("debug", "try to play " + alert);
			FileInputStream fis = TAContext.getAppContext().openFileInput( alert );
			Logger.d("debug", "is.available() "+fis.available());
			if( fis.available() > 0 )
			{
				return fis;
			}
		} catch (IOException ex) { }
		Logger.d("debug", "return null");
		return null;
	}

	/* Stop playback and clear all queued media files */
	public void stopAndClearPlayer() {
		if (player != null) {
			player.stop();
		}
		if (filesToPlay != null) {
			filesToPlay.clear();
		}
	}

	public void clearFilesToPlay() {
	}

	/**
	 * Routes audio over Bluetooth SCO only when HFP is enabled, SCO is available off-call and not
	 * already on, and an A2DP device is connected. The 1 s sleep blocks the playback thread so SCO
	 * can come up before the clip starts.
	 */
	public void turnOnHFP() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (TAConfigurations.getConfigurations().getBoolean("EnableHFP", true)
				&&
				am.isBluetoothScoAvailableOffCall()
				&& 
				!am.isBluetoothScoOn()
				&&
				(btAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED)) { // only when a Bluetooth A2DP device is connected

			Logger.d("alerttag", "turning on hfp");
			am.setMode(AudioManager.MODE_IN_CALL);
			am.setBluetoothScoOn(true);
			am.startBluetoothSco();
			try {
				Thread.sleep( 1000 ); // wait for bt to start
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets the audio mode whenever HFP is enabled, whether or not turnOnHFP actually switched it
	 * on.
	 */
	public void turnOffHFP() {
		if (TAConfigurations.getConfigurations().getBoolean("EnableHFP", true)) {

			Logger.d("alerttag", "turning off hfp");
			am.setMode(AudioManager.MODE_NORMAL);
			am.setBluetoothScoOn(false);
			am.stopBluetoothSco();
		}

	}

	/**
	 * A transient loss clears the queue. Regaining focus resumes draining, which does nothing if
	 * the queue is empty. A permanent loss also abandons focus and releases HFP.
	 */
	private OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {
		public void onAudioFocusChange( int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				stopAndClearPlayer();
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				playNext();
			} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				am.abandonAudioFocus( afChangeListener );
				stopAndClearPlayer();
				turnOffHFP();
			}
		}
	};

	private void requestAudioFocus() {
		// Transient focus that allows ducking lowers other audio rather than pausing it. The
		// result is only logged, and playback goes ahead even when focus is denied.
		int result = am.requestAudioFocus( afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK );
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Logger.d("audiotag", "AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
		}
		else {
			Logger.d("audiotag", "denied audio focus gain...");
		}
	}
	
	private void abandonAudioFocus() {
		am.abandonAudioFocus( afChangeListener );
	}

	/**
	 * Runs at the end of each clip under the queue lock: it continues while items remain and
	 * releases the audio routing and focus once the queue is drained.
	 */
	private void advanceOrRelease() {
		synchronized (filesToPlay) {
			if (!filesToPlay.isEmpty()) {
				playNext();
			} else {
				turnOffHFP();
				abandonAudioFocus();
			}
		}
	}
}
