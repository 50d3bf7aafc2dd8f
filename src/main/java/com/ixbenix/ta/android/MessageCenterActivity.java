/*
 * Shows message-center entries fetched from the server on a background thread and opens each one
 * in a dialog when tapped. On creation it also shows an alert with the launching intent's
 * "message" extra, but only when EnableFeatureMessageCenter is on. The adapter and its backing
 * list start empty and are filled on the UI thread once the fetch returns. A tinted back button
 * closes the screen.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbenix.ta.android.adapters.MessageCenterAdapter;
import com.ixbenix.ta.android.json.MessageCenterResponse;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;

public class MessageCenterActivity extends FragmentActivity
{
	private ImageView backButton;
	private ListView messagesListView;
	/**
	 * Both activity and context hold this instance; they serve as the Context for the adapter and
	 * the dialogs.
	 */
	private Activity activity;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Utilities.keepScreenOn(this);

		setContentView(R.layout.activity_message_center);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		activity = this;
		context = this;
		backButton = (ImageView) findViewById(R.id.btn_back);
		messagesListView = (ListView) findViewById(R.id.lv_messages);

		setupBackButton();
		setupMessageList();
		setupMessageAlertFromNotification();
	}

	private void setupMessageAlertFromNotification()
	{
		Log.i("apptag", "message center");
		// Both conditions must hold: the flag defaults to false, so without that setting no dialog
		// appears even when the extra is present.
		if (TAConfigurations.getConfigurations().getBoolean("EnableFeatureMessageCenter", false)
				&& getIntent().hasExtra("message"))
		{
			Log.i("apptag", "message center: " + getIntent().getStringExtra("message"));
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            String message = getIntent().getStringExtra("message");
            
            // Not cancelable, so only the Ok button dismisses the dialog.
            alertDialogBuilder.setMessage(message).setCancelable(false)
            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {

	            public void onClick(DialogInterface dialog, int id) {
	            	
	            			dialog.dismiss();
	            			
	            }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
		}
		else
		{
			Log.i("apptag", "message center is off");
		}
	}

	private void setupMessageList()
	{
		// Shared by the adapter, the click listener and the fetch thread; it is changed only on
		// the UI thread, just before notifyDataSetChanged.
		final ArrayList<MessageCenterResponse> values = new ArrayList<MessageCenterResponse>();

		final ArrayAdapter<MessageCenterResponse> adapter = new MessageCenterAdapter(activity, R.layout.row_message, values);

		messagesListView.setAdapter(adapter);
		
		messagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id)
		    {
		    	// position indexes values directly; the entry's date becomes the dialog title and
		    	// its msg the body.
		    	new AlertDialog.Builder(MessageCenterActivity.this.context)
		        .setTitle(values.get(position).getDate())
		        .setMessage(values.get(position).getMsg())
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int which)
		            {
		            		dialog.dismiss();
		            }
		         })
		        .setIcon(android.R.drawable.ic_dialog_alert)
		         .show();
		    	
		    }
		});

		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the worker thread; a null result returns early and leaves the list empty
				// without showing an error.
				final ArrayList<MessageCenterResponse> messageCenterResponseList = ServerDelegate.getMessageCenterResponse();

				if (messageCenterResponseList == null)
					return;

				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Entries are appended rather than replaced; this runs once per onCreate,
						// when the list is still empty.
						for (MessageCenterResponse messageCenterResponse : messageCenterResponseList)
							values.add(messageCenterResponse);

						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private void setupBackButton()
	{
		// Tints the back icon with the primary_bg color; SRC_ATOP keeps the icon's shape and
		// replaces its color.
		backButton.setColorFilter(getResources().getColor(R.color.primary_bg), PorterDuff.Mode.SRC_ATOP);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		// Registers this screen as TAContext's current activity each time it comes to the front.
		TAContext.setCurrentActivity(this);

		super.onResume();
	}
}
