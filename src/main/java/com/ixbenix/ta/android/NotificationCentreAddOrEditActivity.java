/*
 * Screen for creating or editing a scheduled route notification. onCreate wires the views and,
 * depending on the intent extras, fills them from a passed NotificationData. The save handler then
 * builds a fresh NotificationData from the fields, validates it, and sends it to the server on a
 * worker thread. routeName, profileId and isFavourite are shared state: they are set from the
 * intent at creation or from the route picker's result in onActivityResult, and read when saving.
 * On success the activity returns RESULT_OK with the intent's action set to "Update" or "Create",
 * then finishes.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.json.NotificationData;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationCentreAddOrEditActivity extends FragmentActivity {

	/**
	 * Kept so the anonymous listeners can hand this activity to the progress dialog helper.
	 */
	private Activity activity;
	private Button routeNameButton;
	private TimePicker notificationTimePicker;
	private CheckBox monCheckBox, tueCheckBox, wedCheckBox, thuCheckBox, friCheckBox, satCheckBox, sunCheckBox;
    /**
     * Route selection carried into the saved notification; both start as empty strings in
     * onCreate, and an empty profileId makes the notification invalid.
     */
    private String routeName, profileId;
    private boolean isFavourite;
	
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
	protected void onPause() {
		super.onPause();
		ClickStreamV2.onPauseSession(this);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The current activity must be registered here because showInvalidNotificationDialog
		// builds its AlertDialog from TAContext.getCurrentActivity().
		TAContext.setCurrentActivity(this);
		AdManager.setupAd(this);
		ClickStreamV2.onResumeSession(this);
		TAContext.setCurrentActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data);
		// Only a RESULT_OK from the route picker replaces the selection; a cancel keeps the
		// previous route, profile and favourite flag. The request code is not checked, so any OK
		// result carrying these extras updates the selection.
		if (resultCode == Activity.RESULT_OK) {
			routeName = data.getStringExtra("routeName");
	        profileId = data.getStringExtra("profileId");
	        isFavourite = data.getBooleanExtra("isFavourite", false);
			            			            
			routeNameButton.setText(routeName);			
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utilities.keepScreenOn(this);
		setContentView(R.layout.layout_notification_centre_add_or_edit);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		activity = this;
		
		ImageView backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP); 

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView addOrEditTextView = (TextView) findViewById(R.id.txtAddOrEdit);
		if (TAConfigurations.getConfigurations().getString("CustomHeaderFont","").isEmpty() == false){
			addOrEditTextView.setTypeface(Utilities.getTypeFace(this, TAConfigurations.getConfigurations().getString("CustomHeaderFont","")));
		}
		
		Button saveButton = (Button) findViewById(R.id.btn_save);		
		routeNameButton = (Button) findViewById(R.id.btn_notification_route_name);
		notificationTimePicker = (TimePicker) findViewById(R.id.tp_notification);		
		monCheckBox = (CheckBox) findViewById(R.id.cb_mon);
		tueCheckBox = (CheckBox) findViewById(R.id.cb_tue);
		wedCheckBox = (CheckBox) findViewById(R.id.cb_wed);
		thuCheckBox = (CheckBox) findViewById(R.id.cb_thu);
		friCheckBox = (CheckBox) findViewById(R.id.cb_fri);
		satCheckBox = (CheckBox) findViewById(R.id.cb_sat);
		sunCheckBox = (CheckBox) findViewById(R.id.cb_sun);
		// Cleared so that validation sees no profile until a route is picked or loaded from the
		// intent further down.
		routeName = "";
        profileId = "";
	
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit path: taken only when not adding a running route and an existing
				// notification was passed. Name, device id and active flag are copied from the
				// passed object; everything else comes from the screen. A running-route add that
				// also carries a notification object falls through to the create branch.
				if (getIntent().getBooleanExtra("isAddingRunningRoute", false) == false && getIntent().getSerializableExtra("notificationObject") != null){
					NotificationData notificationSerialized = (NotificationData)getIntent().getSerializableExtra("notificationObject");
					final NotificationData notification = new NotificationData();					
					notification.setAppVersion(TAContext.getAppVersion());
					notification.setName(notificationSerialized.getName());
					notification.setDeviceId(notificationSerialized.getDeviceId());
					notification.setRouteName(routeName);
					notification.setProfileId(profileId);
					notification.setIsFavourite(isFavourite);
					notification.setActive(notificationSerialized.getActive());			
					// Stored as zero-padded "HH:mm" from the picker's 0–23 hour, e.g. hour 7 and
					// minute 5 give "07:05"; the edit branch of onCreate parses this same format
					// back.
					notification.setStartTime(String.format("%02d", notificationTimePicker.getCurrentHour()) + ":" + String.format("%02d", notificationTimePicker.getCurrentMinute()));
					notification.setMonday(monCheckBox.isChecked()); 
					notification.setTuesday(tueCheckBox.isChecked()); 
					notification.setWednesday(wedCheckBox.isChecked()); 
					notification.setThursday(thuCheckBox.isChecked()); 
					notification.setFriday(friCheckBox.isChecked()); 
					notification.setSaturday(satCheckBox.isChecked()); 
					notification.setSunday(sunCheckBox.isChecked()); 			
					
					// Missing profile or no checked day shows an alert and sends nothing; the
					// screen stays open.
					if (isValidNotification(notification) == false)					
						showInvalidNotificationDialog(notification);
					else
					{
						ClickStreamV2.logEvent("Advance Monitoring - [Update...]", "Value:", notification.toString());
						Utilities.showProgressDialog(activity, false);
						// The network call runs off the UI thread. Its result is posted back with
						// runOnUiThread, where the progress dialog is closed and the toast,
						// setResult and finish are done. On failure only a toast is shown, so the
						// user can correct the form or retry.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final boolean sentSuccessful = ServerDelegate.updateNotificationRequest(notification);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Utilities.hideProgressDialog();
										if (sentSuccessful){
											Toast.makeText(getApplicationContext(), getString(R.string.Updated), Toast.LENGTH_SHORT).show();
											// The action string tells the caller that this was an
											// update rather than a create.
											setResult(Activity.RESULT_OK, getIntent().setAction("Update"));
											finish();
										} else {
											Toast.makeText(getApplicationContext(), 
												getString(R.string.Error_updating__please_try_again_later), 
												Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}).start();
					}				
				}				
				else
				{
					// Create path: the notification gets a generated name, the hashed device id of
					// this device, and always starts active.
					final NotificationData notification = new NotificationData();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyymmddhhmmss");                    
                    String timestamp = sdf.format(new Date());
					notification.setAppVersion(TAContext.getAppVersion());
					// The name combines the route with a formatted time, e.g. route "Home" gives
					// "Home#schedule-" followed by the timestamp string.
					notification.setName(routeName + "#schedule-" + timestamp);
					notification.setDeviceId(TAContext.getHashedDeviceID());
					notification.setRouteName(routeName);
					notification.setProfileId(profileId);
					notification.setIsFavourite(isFavourite);
					notification.setActive(true);			
					notification.setStartTime(String.format("%02d", notificationTimePicker.getCurrentHour()) + ":" + String.format("%02d", notificationTimePicker.getCurrentMinute()));
					notification.setMonday(monCheckBox.isChecked()); 
					notification.setTuesday(tueCheckBox.isChecked()); 
					notification.setWednesday(wedCheckBox.isChecked()); 
					notification.setThursday(thuCheckBox.isChecked()); 
					notification.setFriday(friCheckBox.isChecked()); 
					notification.setSaturday(satCheckBox.isChecked()); 
					notification.setSunday(sunCheckBox.isChecked());
					
					if (isValidNotification(notification) == false)					
						showInvalidNotificationDialog(notification);	
					else
					{
						ClickStreamV2.logEvent("Advance Monitoring - [Create...]", "Value:", notification.toString());
						Utilities.showProgressDialog(activity, false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								final boolean sentSuccessful = ServerDelegate.createNotificationsRequest(notification);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Utilities.hideProgressDialog();
										if (sentSuccessful){
											Toast.makeText(getApplicationContext(), getString(R.string.Saved), Toast.LENGTH_SHORT).show();
											setResult(Activity.RESULT_OK, getIntent().setAction("Create"));
											finish();
										} else {
											Toast.makeText(getApplicationContext(), 
													getString(R.string.Error_saving__please_try_again_later), 
													Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						}).start();
					}
				}					
			}
		});
		
		// Opens the saved-route list with request code 1; the chosen route arrives in
		// onActivityResult.
		routeNameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickStreamV2.logEvent("Advance Monitoring - [Select Route]");				
				Intent intent = new Intent(TAContext.getAppContext(), FavouriteListViewActivity.class);
				intent.putExtra("ListViewType", 3);
				intent.putExtra("ListViewTitle", MainActivity.MENU_MAPPING_SAVED_ROUTES);
				startActivityForResult(intent, 1);
			}
		});
		
		// Running-route add: the route is fixed from the passed notification and the route button
		// is disabled so it cannot be changed. All seven days start checked, and the time picker
		// keeps its default time.
		if (getIntent().getBooleanExtra("isAddingRunningRoute", false) == true && getIntent().getSerializableExtra("notificationObject") != null){
			NotificationData notification = (NotificationData)getIntent().getSerializableExtra("notificationObject");
			addOrEditTextView.setText(R.string.ADD_ADVANCE_MONITORING);
			routeName = notification.getRouteName();
			profileId = notification.getProfileId();
			isFavourite = notification.isIsFavourite();
			routeNameButton.setText(routeName);
			routeNameButton.setEnabled(false);
			monCheckBox.setChecked(true);
			tueCheckBox.setChecked(true);
			wedCheckBox.setChecked(true);
			thuCheckBox.setChecked(true);
			friCheckBox.setChecked(true);
			satCheckBox.setChecked(true);
			sunCheckBox.setChecked(true);
		}
		else if (getIntent().getSerializableExtra("notificationObject") != null){
			NotificationData notification = (NotificationData)getIntent().getSerializableExtra("notificationObject");
			addOrEditTextView.setText(R.string.EDIT);			
			routeName = notification.getRouteName();
			profileId = notification.getProfileId();
			isFavourite = notification.isIsFavourite();
			routeNameButton.setText(routeName);
			// Expects the "HH:mm" form the save handler writes; e.g. "18:30" sets hour 18 and
			// minute 30. A value without a colon or with non-numeric parts throws while parsing.
			String time = notification.getStartTime();
			// Switches only the display to 12-hour; setCurrentHour below still takes the 0–23
			// hour.
			notificationTimePicker.setIs24HourView(false);
			
			notificationTimePicker.setCurrentHour(Integer.parseInt(time.split(":")[0]));
			notificationTimePicker.setCurrentMinute(Integer.parseInt(time.split(":")[1]));
			monCheckBox.setChecked(notification.getMonday());
			tueCheckBox.setChecked(notification.getTuesday());
			wedCheckBox.setChecked(notification.getWednesday());
			thuCheckBox.setChecked(notification.getThursday());
			friCheckBox.setChecked(notification.getFriday());
			satCheckBox.setChecked(notification.getSaturday());
			sunCheckBox.setChecked(notification.getSunday());
		}
		else
		{
			// Plain add: the route stays empty until picked, all days start checked, and the
			// picker keeps its default time.
			addOrEditTextView.setText(R.string.ADD);
			monCheckBox.setChecked(true);
			tueCheckBox.setChecked(true);
			wedCheckBox.setChecked(true);
			thuCheckBox.setChecked(true);
			friCheckBox.setChecked(true);
			satCheckBox.setChecked(true);
			sunCheckBox.setChecked(true);
		}			
	}

	/**
	 * Chooses the alert text. Both a missing profile and no checked day give the combined message;
	 * a missing profile alone gives the route message. Otherwise the day message is used when any
	 * day flag is false. If no case matches, the message stays empty.
	 */
	private void showInvalidNotificationDialog(NotificationData notification)
	{
		String alertMessage = "";
		
		if (notification.getProfileId().equalsIgnoreCase("") && (notification.getMonday() == false &&
			notification.getTuesday() == false && notification.getWednesday() == false && 
			notification.getThursday() == false && notification.getFriday() == false && 
			notification.getSaturday() == false && notification.getSunday() == false))
			alertMessage = getString(R.string.Please_select_a_route_and_at);
		else
		{
			if (notification.getProfileId().equalsIgnoreCase(""))
				alertMessage = getString(R.string.Please_select_a_route_to_save);
			
			else if (notification.getMonday() == false || notification.getTuesday() == false || 
					notification.getWednesday() == false || notification.getThursday() == false || 
					notification.getFriday() == false || notification.getSaturday() == false || 
					notification.getSunday() == false)
				alertMessage = getString(R.string.Please_select_at_least_one_day);
		}		
			
		// Built on TAContext's current activity, which onResume sets to this screen.
		AlertDialog.Builder alert = new AlertDialog.Builder(TAContext.getCurrentActivity());
        alert.setTitle(getString(R.string.Alert) + "!");
        alert.setMessage(alertMessage);
        alert.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        alert.create().show();		
		
	}
	
	/**
	 * Valid only when profileId is non-empty and at least one day is checked. For example, an
	 * empty profile with all days on is invalid, while a set profile with only Sunday on is valid.
	 */
	private boolean isValidNotification(NotificationData notification)
	{
		if (notification.getProfileId().equalsIgnoreCase("") ||
			(notification.getMonday() == false &&
			notification.getTuesday() == false && notification.getWednesday() == false && 
			notification.getThursday() == false && notification.getFriday() == false && 
			notification.getSaturday() == false && notification.getSunday() == false))	
			return false;
		else
			return true;		
	}
}
