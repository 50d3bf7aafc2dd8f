/*
 * Lets the user choose which broadcast channels this device subscribes to. On open, a background
 * thread refreshes the cached subscribed channels from the server. The UI thread then lists every
 * cached channel and stores each channel's state, "selected" or "unselected", in the configuration
 * store under the channel id. Tapping a row toggles that stored flag and its check mark, and the
 * list binder always draws the mark from the flag. Save compares the flags with the server's
 * current subscriptions on a background thread, subscribing or unsubscribing only where they
 * differ, and then refreshes the cache.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.BroadcastSubscription;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.ServerDelegate;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class BroadcastSubscriptionActivity extends Activity{

	private ImageView backButton;
	Button saveButton;
	private ListView listView;
	Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		Utilities.keepScreenOn(this);
		setContentView(R.layout.activity_broadcast_subscription);
		backButton = (ImageView)findViewById(R.id.btn_back);
		saveButton = (Button)findViewById(R.id.btn_save);
		// Tints the back arrow white; SRC_ATOP keeps the icon's own shape and transparency.
		backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("broadcast subscription", "back button being clicked");
				finish();
			}
		});
		// Save logs the event, starts the sync thread and closes the screen at once without
		// waiting for the server calls, so results appear only in the cache and the configuration
		// store.
		saveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				ClickStreamV2.logEvent("Settings - [Broadcast Subscription]");
				new Thread(new Runnable(){
					@Override
					public void run() {
						try{
							// The channel list comes from the cache, while the subscriptions are
							// fetched fresh so the comparison uses the server's current state
							// rather than what was loaded when the screen opened.
							ArrayList<BroadcastSubscription> subscriptionList = CurrentServerResponses.getInstance().getBroadcastSubscriptions();
							ArrayList<BroadcastSubscription> subscribedList = ServerDelegate.getSubscribedChannels(TAConfigurations.getConfigurations().getString("device_token", null), 
																															TAConfigurations.getConfigurations().getString("subscribe_id", null));
							Log.i("broadcast subscription", "subscribed channels size:"+(subscribedList==null?0:subscribedList.size()));
							// Maps channel id to the id of its subscription record, which
							// unsubscribeChannel needs. Example: channel 7 held under record 42
							// gives {7→42}, so deselecting channel 7 later calls
							// unsubscribeChannel(7, token, subscribeId, "42").
							HashMap<Integer, Integer> idMap = new HashMap<Integer, Integer>();
							if(subscribedList!=null){
								for(int i=0; i<subscribedList.size(); i++){
									idMap.put(subscribedList.get(i).getChannelId(), subscribedList.get(i).getId());
								}
							}
							// With a null channel list no calls are made and the cache is not
							// refreshed; otherwise, after the loop, the subscribed list is fetched
							// again and stored in the cache.
							if(subscriptionList!=null){
								for (int i=0; i<subscriptionList.size(); i++){
									Integer id = subscriptionList.get(i).getChannelId();
									// Each channel has four cases: selected and not subscribed
									// means subscribe; not selected and subscribed means
									// unsubscribe; the two matching cases make no call. A missing
									// flag (null) counts as not selected.
									if("selected".equals(TAConfigurations.getConfigurations().getString(id.toString(), null))){
										if(idMap.get(id)!=null){
											//already subscribed
										}else{
											// The subscribe result is not checked; the reload
											// after the loop picks up what the server actually
											// holds.
											ServerDelegate.subscribeChannel(subscriptionList.get(i).getChannelId(), 
													TAConfigurations.getConfigurations().getString("device_token", null), 
													TAConfigurations.getConfigurations().getString("subscribe_id", null));
										}
									}else{
										if(idMap.get(id)!=null){
											boolean result = ServerDelegate.unsubscribeChannel(subscriptionList.get(i).getChannelId(), 
													TAConfigurations.getConfigurations().getString("device_token", null), 
													TAConfigurations.getConfigurations().getString("subscribe_id", null), idMap.get(id).toString());
											Log.i("unsubscribe", "result:"+result);
											// The flag is rewritten only when the server reports
											// success; on failure it is left as it was.
											if(result){
												TAConfigurations.setString(""+subscriptionList.get(i).getChannelId(), "unselected");
											}
										}else{
											//not subscribed, do nothing
										}
									}
								}
								//reload subscribed list
								subscribedList = ServerDelegate.getSubscribedChannels(TAConfigurations.getConfigurations().getString("device_token", null), 
										TAConfigurations.getConfigurations().getString("subscribe_id", null));
								//update subscribed list
								CurrentServerResponses.getInstance().setSubscribedChannels(subscribedList);
							}
						
						}catch(Exception e){
							// An exception anywhere stops the loop for the remaining channels,
							// while calls already made stay in effect.
							e.printStackTrace();
						}
					}
					
				}).start();
				// Runs right after start(), so the screen closes while the sync thread is still
				// working.
				finish();
			}
		});
		// The channels and this device's subscriptions are fetched into the cache as the screen
		// opens, then listed from it (as last fetched when the server can't be reached).
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					CurrentServerResponses.getInstance().setSubscribedChannels(ServerDelegate.getSubscribedChannels(
							TAConfigurations.getConfigurations().getString("device_token", null), TAConfigurations.getConfigurations().getString("subscribe_id", null)));
				}catch(Exception e){
					e.printStackTrace();
				}
				// Building the list touches views, so it is posted to the UI thread; it runs
				// whether or not the fetch above succeeded.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						setupChannelList(CurrentServerResponses.getInstance().getBroadcastSubscriptions(), CurrentServerResponses.getInstance().getSubcribedChannels());
					}
				});
			}
		}).start();
	}
	
	/**
	 * Builds one row map per channel with the keys name, description, channel_checkbox (the
	 * channel id) and subscription (the object itself, read back on click). It also resets every
	 * channel's stored flag to match the subscribed list, so flags left over from an earlier
	 * unsaved visit are discarded. Null lists count as empty.
	 */
	private void setupChannelList(ArrayList<BroadcastSubscription> allChannels, ArrayList<BroadcastSubscription> subscribedChannels){
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		Log.i("broadcast subscription", "all channels size:"+(allChannels==null?0:allChannels.size())+", subscribed channels size:"+(subscribedChannels==null?0:subscribedChannels.size()));
		// Ids of channels already subscribed, used for the membership test below.
		ArrayList<Integer> subscribedChannelIdList = new ArrayList<Integer>();
		if(subscribedChannels!=null){
			for(BroadcastSubscription channel: subscribedChannels){
				subscribedChannelIdList.add(Integer.valueOf(channel.getChannelId()));
			}
		}
		if(allChannels!=null){
			for(BroadcastSubscription subscription: allChannels){
				HashMap<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("description", subscription.getDescription());
				listItem.put("name", subscription.getName());
				listItem.put("channel_checkbox", new Integer(subscription.getChannelId()));
				if(subscribedChannelIdList.contains(subscription.getChannelId())){
					TAConfigurations.setString(""+subscription.getChannelId(), "selected");
				}else{
					TAConfigurations.setString(""+subscription.getChannelId(), "unselected");
				}
				listItem.put("subscription", subscription);
				data.add(listItem);
			}
		}
		
		// Only the first three keys are bound to views; "subscription" rides along in the row map
		// for the click handler.
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.broadcast_subscription_list_item, new String[]{"name", "description", "channel_checkbox"},
					new int[]{R.id.channel_name, R.id.channel_description, R.id.channel_checkbox});
		
		listView = (ListView)findViewById(R.id.broadcast_subscription_list_view);
		listView.setAdapter(adapter);
		// Returning true for every view tells SimpleAdapter the binder handled it, so the
		// adapter's own binding never runs; for an ImageView with an Integer, that binding would
		// treat the value as an image resource.
		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				
				Log.i("broadcast subscription", "data:"+data);
				if ((view instanceof TextView) & (data instanceof String)) {
			        TextView tv = (TextView) view;
			        tv.setText((String)data);
			    }
				// The Integer is the channel id, so the check mark follows the stored flag, not
				// whatever state a reused row view still carries.
				if(view instanceof ImageView & data instanceof Integer){
					ImageView iv = (ImageView)view;
					
					Log.i("broadcast subscription", "Integer data:"+data);
					if("selected".equals(TAConfigurations.getConfigurations().getString(""+data, null))){
						iv.setSelected(true);
						iv.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_waypoint_accept, null));
						Log.i("broadcast subscription", "select selected true");
					}else{
						iv.setSelected(false);
						iv.setImageDrawable(null);
					}
				}
				return true;
			}
		});
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Log.i("broadcast subscription", "itemclicked");
            	// The row image's selected state decides the toggle direction. The flag is then
            	// written to match, so that when notifyDataSetChanged rebinds the rows, the binder
            	// draws the same state.
            	ImageView subscriptionCheckbox = (ImageView) view.findViewById(R.id.channel_checkbox);
            	Log.i("broadcast subscription", subscriptionCheckbox==null?"checkbox is null":"checkbox is not null,selected:"+subscriptionCheckbox.isSelected());
            	HashMap<String, Object> listItem = (HashMap<String, Object>)parent.getItemAtPosition(position);
            	BroadcastSubscription subscription = (BroadcastSubscription) listItem.get("subscription");
            	if (subscriptionCheckbox.isSelected()) {
            		Log.i("broadcast subscription", "set to false");
            		subscriptionCheckbox.setImageDrawable(null);
                    subscriptionCheckbox.setSelected(false);
                    TAConfigurations.setString(""+subscription.getChannelId(), "unselected");
                } else {
                	subscriptionCheckbox.setSelected(true);
                	subscriptionCheckbox.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_waypoint_accept, null));
                	Log.i("broadcast subscription", "set to true");
                    TAConfigurations.setString(""+subscription.getChannelId(), "selected");
                }

                ((SimpleAdapter)parent.getAdapter()).notifyDataSetChanged();
            }
        });
	}
	
	/**
	 * Each click flips the layout's selected state and the check image's visibility, logs the new
	 * state and saves it as a boolean keyed by the layout's view id.
	 */
	private void setupCheckbox(final LinearLayout subscriptionSelection, final ImageView subscriptionCheckbox, 
			boolean isSelected) {
		subscriptionSelection.setSelected(isSelected);
		if (isSelected) {
			subscriptionCheckbox.setVisibility(View.VISIBLE);
		} else {
			subscriptionCheckbox.setVisibility(View.INVISIBLE);
		}
		subscriptionSelection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (subscriptionSelection.isSelected()) {
					subscriptionCheckbox.setVisibility(View.INVISIBLE);
					subscriptionSelection.setSelected(false);
				} else {
					subscriptionCheckbox.setVisibility(View.VISIBLE);
					subscriptionSelection.setSelected(true);
				}
				// Log the Clickstream event.
				ClickStreamV2.logEvent("Settings - [Broadcast Subscription]",
						"Enabled:", subscriptionSelection.isSelected());
				// Save the Channel's Enabled state to Settings.
				TAConfigurations.setBoolean(
						Integer.toString(subscriptionSelection.getId()),
						subscriptionSelection.isSelected());
			}
		});
	}

	@Override
	public void finish() {
		if (!TAConfigurations.getConfigurations().getBoolean("EnableFeatureEgx", false)) {
		}
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		Log.i("broadcast subscription", "onBackPressed called");
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		// Records this screen as the current activity in TAContext before the framework's resume
		// work.
		TAContext.setCurrentActivity(this);
		super.onResume();
	}

}
