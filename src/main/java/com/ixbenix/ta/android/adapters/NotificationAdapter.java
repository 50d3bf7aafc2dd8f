/*
 * Lists route notification schedules, each row showing an on/off checkbox, the route name, a
 * summary of the enabled days and the start time. Toggling by the checkbox or by the long-press
 * menu flips the active flag on the NotificationData object first and then sends an update request
 * to ServerDelegate on a new thread. Deleting removes the item from the backing list and refreshes
 * the list before sending the delete request the same way. Editing, from a tap or the menu, starts
 * NotificationCentreAddOrEditActivity for result with request code 1 and the notification as the
 * "notificationObject" extra.
 */
package com.ixbenix.ta.android.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixbenix.ta.android.NotificationCentreAddOrEditActivity;
import com.ixbenix.ta.android.NotificationsActivity;
import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.json.NotificationData;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;

public class NotificationAdapter extends
		ArrayAdapter<NotificationData> {

	/**
	 * Used for the inflater and for the tap intent, while activity supplies strings, dialogs and
	 * startActivityForResult.
	 */
	Context context;
	int layoutResourceId;
	ArrayList<NotificationData> data = null;
	protected Activity activity;
	private NotificationsActivity.ReadNotificationTask readNotificationTask;

	public NotificationAdapter(Context context, Activity activity,NotificationsActivity.ReadNotificationTask readNotificationTask,
			int layoutResourceId, ArrayList<NotificationData> notification_data) {
		super(context, layoutResourceId, notification_data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = notification_data;
		this.activity = activity;
		this.readNotificationTask = readNotificationTask;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			row = inflater.inflate(layoutResourceId, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.notificationEnabled = (CheckBox) row.findViewById(R.id.cb_notification_enabled);
			viewHolder.notificationRouteName = (TextView) row.findViewById(R.id.tv_notification_route_name);
			viewHolder.notificationDaysEnabled = (TextView) row.findViewById(R.id.tv_notification_days_enabled);
			viewHolder.notificationTime = (TextView) row.findViewById(R.id.tv_notification_time_enabled);
			viewHolder.notificationContent = (LinearLayout) row.findViewById(R.id.notification_content);
			row.setTag(viewHolder);	
		}
		
		// Holder and item are final so the listeners created below can reach them. Listeners are
		// set again on every bind, so a recycled row always acts on the notification it currently
		// shows.
		final ViewHolder holder = (ViewHolder) row.getTag();
		final NotificationData notification = data.get(position);
		// Computed once per bind and shared by the time field and the long-press dialog title.
		final String time= Utilities.convertArmyTime(notification.getStartTime());
		holder.notificationEnabled.setChecked(notification.getActive());
		holder.notificationRouteName.setText(notification.getRouteName());
		// Exactly all seven days gives Everyday, exactly Monday to Friday gives Weekdays, and
		// exactly Saturday and Sunday gives Weekends; any other mix falls through to a list of day
		// labels.
		String formattedDays = "";
		if (notification.getMonday() && notification.getTuesday() && notification.getWednesday()
		   	    && notification.getThursday() && notification.getFriday() && notification.getSaturday()
		   	    && notification.getSunday())
		 {
			formattedDays = activity.getString(R.string.Everyday).toUpperCase();
	    } else if (notification.getMonday() && notification.getTuesday() && notification.getWednesday()
	   	    && notification.getThursday() && notification.getFriday() && !notification.getSaturday()
	   	    && !notification.getSunday())
		 {
			 formattedDays = activity.getString(R.string.Weekdays).toUpperCase();
		 } else if (!notification.getMonday() && !notification.getTuesday() && !notification.getWednesday()
 		   	    && !notification.getThursday() && !notification.getFriday() && notification.getSaturday()
 		   	    && notification.getSunday())
         {
        	formattedDays = activity.getString(R.string.Weekends).toUpperCase();
         }
	     else {
		   	// Each enabled day adds its uppercased label plus ", ", then the regex strips the
		   	// trailing separator; Monday and Thursday alone give the two labels joined by one ",
		   	// ", and no enabled days give an empty string.
		   	formattedDays = (((notification.getMonday())?activity.getString(R.string.Mon).toUpperCase() + ", ":"") + ((notification.getTuesday())?activity.getString(R.string.Tue).toUpperCase() + ", ":"") + 
				 ((notification.getWednesday())?activity.getString(R.string.Wed).toUpperCase() + ", ":"") + ((notification.getThursday())?activity.getString(R.string.Thu).toUpperCase() + ", ":"") + 
				 ((notification.getFriday())?activity.getString(R.string.Fri).toUpperCase() + ", ":"") + ((notification.getSaturday())?activity.getString(R.string.Sat).toUpperCase() + ", ":"") + 
				 ((notification.getSunday())?activity.getString(R.string.Sun).toUpperCase() + ", ":"")).replaceAll(", $","");
		 }
		holder.notificationDaysEnabled.setText(formattedDays);
		holder.notificationTime.setText(time);
		
		// A click has already toggled the checkbox itself, so only the model flag changes here.
		// The server request runs on its own thread to keep it off the UI thread.
		holder.notificationEnabled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				notification.setActive(!notification.getActive());
				ClickStreamV2.logEvent("Advance Monitoring - [Update...]", "Value:", notification.toString());
				new Thread(new Runnable() {
					@Override
					public void run() {
						ServerDelegate.updateNotificationRequest(notification);
					}
				}).start();
			}
		});

		holder.notificationContent.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// The menu order fixes the switch cases: 0 toggles, 1 edits, 2 deletes. The first
				// label reads OFF when the notification is active and ON when it is not.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(notification.getRouteName()+" ("+time+")")
				.setItems(new String[] { activity.getString(R.string.Turn_Notification) +" "
						+ (notification.getActive()? activity.getString(R.string.OFF):activity.getString(R.string.ON)), activity.getString(R.string.Edit_Notification),activity.getString(R.string.Delete_Notification)},
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								switch (item) {
								case 0:
									notification.setActive(!notification.getActive());
									// This toggle comes from the menu, not the checkbox, so the
									// checkbox has to be set to match the new flag.
									holder.notificationEnabled.setChecked(notification.getActive());
									ClickStreamV2.logEvent("Advance Monitoring - [Update...]", "Value:", notification.toString());
									new Thread(new Runnable() {
										@Override
										public void run() {
											ServerDelegate.updateNotificationRequest(notification);
										}
									}).start();
									break;
								case 1 :
									Intent intent = new Intent(activity, NotificationCentreAddOrEditActivity.class);
									intent.putExtra("notificationObject", notification);
									activity.startActivityForResult(intent, 1);
									break;
								case 2 :
									// The item is removed from the backing list and the list
									// refreshed before the server delete is started, so the row
									// disappears at once.
									data.remove(notification);
									notifyDataSetChanged();
									new Thread(new Runnable() {
										@Override
										public void run() {
											ServerDelegate.deleteNotificationRequest(notification);
										}
									}).start();
									break;
								}
							}
						});
				builder.create().show();
				// Returning true consumes the long press, so the plain click listener below does
				// not also fire.
				return true;
			}
		});
		// A plain tap on the row content opens the same edit screen as menu item 1.
		holder.notificationContent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NotificationCentreAddOrEditActivity.class);
				intent.putExtra("notificationObject", notification);
				activity.startActivityForResult(intent, 1);				
			}
		});
		return row;

	}

	/**
	 * Static holder caching the row's five views, stored in the row's tag.
	 */
	static class ViewHolder {
		CheckBox notificationEnabled;
		TextView notificationRouteName;
		TextView notificationDaysEnabled;
		TextView notificationTime;
		LinearLayout notificationContent;
		
	}

	
}
