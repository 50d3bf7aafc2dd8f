/*
 * Lists the user's scheduled route notifications fetched from the server and opens the add screen.
 * Each onResume starts ReadNotificationTaskWithProgressDialog, which loads the list in the
 * background into the shared notification_data field and binds a new NotificationAdapter to the
 * list view. The adapter is given a fresh ReadNotificationTask, which reloads the same way but
 * clears the list when the load returns null. Closing the add screen resumes this activity, so the
 * list is reloaded through onResume.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenix.ta.android.adapters.NotificationAdapter;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentFavouriteLists;
import com.ixbenix.ta.android.json.NotificationData;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;

public class NotificationsActivity extends FragmentActivity {
	
	private Context context;
	private Activity activity;
	private ListView notificationCentreListView;
	/**
	 * Written by the background tasks and read in their onPostExecute on the UI thread; replaced
	 * on every load.
	 */
	private ArrayList<NotificationData> notification_data;
	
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
		setContentView(R.layout.layout_notification_centre);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		context = this;
		activity = this;
		
		ImageView backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP); 

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickStreamV2.logEvent("Advance Monitoring - [Back...]", "Pressed From:", "App");
				finish();
			}
		});	
		
		if (TAConfigurations.getConfigurations().getString("CustomHeaderFont","").isEmpty() == false){
			TextView addOrEditTextView = (TextView) findViewById(R.id.txtAddOrEdit);			
			addOrEditTextView.setTypeface(Utilities.getTypeFace(this, TAConfigurations.getConfigurations().getString("CustomHeaderFont","")));
		}
		
		notificationCentreListView = (ListView) findViewById(R.id.lv_notifications);
		TextView emptyText = (TextView)findViewById(R.id.empty);
        // The ListView shows this text whenever it has no adapter or the adapter is empty.
        emptyText.setText(R.string.Tap_the_Add_Advance_Monitoring_button_to_schedule_your_first_personal_push_notification_The_app_will_check_your_route_status_prior_to_your_departure_time_automatically);
        notificationCentreListView.setEmptyView(emptyText);
        
		Button addNotificationButton = (Button) findViewById(R.id.btn_add_notification);
		addNotificationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {                
            	ClickStreamV2.logEvent("Advance Monitoring - [Add Advance Monitoring]");
				// The add screen picks its route from saved routes, so it is opened only when the
				// cached favourite route list is non-empty; otherwise a toast explains why.
				if (CurrentFavouriteLists.getInstance().getFavouriteRoutes().size() > 0)
				{
					Intent intent = new Intent(TAContext.getAppContext(), NotificationCentreAddOrEditActivity.class);
					// No onActivityResult is handled here; the refresh comes from onResume when
					// the add screen closes.
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(context, getString(R.string.You_must_have_at_least_one_route_saved_to_continue), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		TAContext.setCurrentActivity(this);
		AdManager.setupAd(this);
		ClickStreamV2.onResumeSession(this);
		TAContext.setCurrentActivity(this);
		// From HONEYCOMB on, execute() runs AsyncTasks one after another, so the thread pool
		// executor is named explicitly to let this load run alongside other tasks; older versions
		// keep execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new ReadNotificationTaskWithProgressDialog().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		else
			new ReadNotificationTaskWithProgressDialog().execute(new Void[0]);
	}
	
	@Override
	public void onBackPressed() {
		ClickStreamV2.logEvent("Advance Monitoring - [Back...]", "Pressed From:", "Device");
		super.onBackPressed();
	}
		
	/**
	 * Background load started from onResume. When the result is null, the adapter already bound is
	 * kept, so a failed refresh leaves the old list on screen.
	 */
	public class ReadNotificationTaskWithProgressDialog extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... v) {			
			notification_data = ServerDelegate.readNotificationsResponse();
			return null;
		}		
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (notification_data != null)
			{				
				// Each adapter receives its own new ReadNotificationTask, because an AsyncTask
				// instance can be executed only once.
				NotificationAdapter adapter = new NotificationAdapter(context, activity, new ReadNotificationTask(), R.layout.notification_centre_listview_item_row, notification_data);
				notificationCentreListView.setAdapter(adapter);							
				adapter.notifyDataSetChanged();
			}			
		}
	}
	
	/**
	 * Same load as the task above, but a null result removes the adapter so that the empty-state
	 * text appears. On success the adapter is rebuilt with another new instance of this task.
	 */
	public class ReadNotificationTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... v) {			
			notification_data = ServerDelegate.readNotificationsResponse();
			return null;
		}		
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			if (notification_data != null)
			{
				NotificationAdapter adapter = new NotificationAdapter(context, activity, new ReadNotificationTask(), R.layout.notification_centre_listview_item_row, notification_data);
				notificationCentreListView.setAdapter(adapter);							
				adapter.notifyDataSetChanged();
			} else {
				notificationCentreListView.setAdapter(null);
			}
		}
	}
	
}
