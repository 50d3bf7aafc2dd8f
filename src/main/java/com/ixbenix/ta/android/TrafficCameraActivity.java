/*
 * Shows one traffic camera's details from a pipe-delimited intent extra, then downloads its images
 * into one large view and up to four thumbnails. onCreate fills the text views and matches cached
 * cameras by station id to build image URLs. It then starts DownloadImagesTask, whose
 * onPostExecute fills the views on the UI thread and marks the first thumbnail as selected.
 * Tapping a thumbnail copies its drawable into the large view and moves the highlight. Thumbnails
 * two to four also look up a facing direction in a bundled JSON asset, using the matching entry of
 * amaCameraNames, so that list must stay in thumbnail order.
 */
package com.ixbenix.ta.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.cache.CurrentServerResponses;
import com.ixbenix.ta.android.json.AMACameraDirections;
import com.ixbenix.ta.android.json.AMACameraDirectionsResponse;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Logger;
import com.ixbenix.ta.android.utilities.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class TrafficCameraActivity extends FragmentActivity {
	/**
	 * Holds the full image URLs of every cached camera that shares this station id, in cache
	 * order. Entry k belongs to thumbnail k+1, and the click handlers rely on that when they index
	 * it.
	 */
	private ArrayList<String> amaCameraNames;
	private ImageView cameraShown;
	private ImageView camera1;
	private ImageView camera2;
	private ImageView camera3;
	private ImageView camera4;
	private String cameraImageUrl;
	
	/**
	 * Registers this activity as current in TAContext and resumes the analytics session. onPause,
	 * onStart and onStop pause, start and end the same session as visibility changes.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		TAContext.setCurrentActivity(this);
		ClickStreamV2.onResumeSession(this);	
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		ClickStreamV2.onPauseSession(this);
	}
	
	@Override
	protected void onStart(){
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

		setContentView(R.layout.activity_traffic_camera);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ImageView backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The extra must hold at least six '|'-separated fields: title, location, town, image URL,
		// timeout text and station id. With fewer, the indexing below throws
		// ArrayIndexOutOfBoundsException. split takes a regex, so the pipe is escaped.
		String[] info = getIntent().getStringExtra("TrafficCameraInfo").split("\\|");
		String cameraTitle = info[0];
		String location = info[1];
		String town = info[2];
		cameraImageUrl = info[3];
		cameraImageUrl = cameraImageUrl.replaceAll(".jpg", "");
		String imageTimeout = info[4];
		String cameraStationId = info[5];
		((TextView) findViewById(R.id.tv_camera_location)).setText(location);
		((TextView) findViewById(R.id.tv_camera_town)).setText(town);
		
		((TextView) findViewById(R.id.tv_camera_facing_direction)).setText("");

		((TextView) findViewById(R.id.tv_camera_image_timeout)).setText(imageTimeout);
		cameraShown = ((ImageView)findViewById(R.id.iv_camera_shown));
		camera1 = ((ImageView)findViewById(R.id.iv_camera_1));
		camera2 = ((ImageView)findViewById(R.id.iv_camera_2));
		camera3 = ((ImageView)findViewById(R.id.iv_camera_3));
		camera4 = ((ImageView)findViewById(R.id.iv_camera_4));
		// When the timeout text equals this message, ignoring case, the no-image layout is shown.
		// In that case no camera lookup or download happens and the thumbnails get no click
		// listeners.
		if(imageTimeout.equalsIgnoreCase("Current image not available.")){
			findViewById(R.id.content).setVisibility(View.GONE);
			findViewById(R.id.tv_camera_image_timeout).setVisibility(View.GONE);
			findViewById(R.id.content_no_image).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_camera_image_timeout).setVisibility(View.VISIBLE);
			amaCameraNames = new ArrayList<String>();
			// The base URL comes from configuration with a built-in fallback, and each matching
			// camera's cached name is appended to it.
			String AMA_BASE_URL = TAConfigurations.getConfigurations().getString("AMACameraImageURL", "https://s3-us-west-2.amazonaws.com/road-reports-production-images/");
			// Scans the whole cached camera list and compares station ids as strings, because the
			// intent carries the id as text.
			for(int i = 0; i < CurrentServerResponses.getInstance().getAmaCameras().size(); i++){
				if (String.valueOf(CurrentServerResponses.getInstance().getAmaCameras().get(i).getCameras().getCamera_station_id()).equalsIgnoreCase(cameraStationId)){
					amaCameraNames.add(AMA_BASE_URL + CurrentServerResponses.getInstance().getAmaCameras().get(i).getCameras().getCached_name());
				}
			}
			// the first entry is shown large, the rest fill the thumbnails
			// With no matching camera, the no-image layout is shown and no download starts.
			if (amaCameraNames.isEmpty()) {
				// This is the same no-image layout as the timeout case. Returning here also skips
				// attaching the listeners, so amaCameraNames is never indexed while empty.
				findViewById(R.id.content).setVisibility(View.GONE);
				findViewById(R.id.tv_camera_image_timeout).setVisibility(View.GONE);
				findViewById(R.id.content_no_image).setVisibility(View.VISIBLE);
				return;
			}
			// Slot 0 repeats the first URL for the large view, and slots 1..n hold all the URLs
			// for the thumbnails, so the array is one longer than the list. Example: matches A and
			// B give [A, A, B], and A is fetched twice.
			String[] amaCameraNamesArray = new String[amaCameraNames.size() + 1];
			amaCameraNamesArray[0] = amaCameraNames.get(0);
			for(int i = 0; i < amaCameraNamesArray.length - 1; i++){
				amaCameraNamesArray[i+1] = amaCameraNames.get(i);
			}
			// The task runs off the UI thread while the listeners below are attached at once, so a
			// thumbnail tapped before the downloads finish copies whatever drawable it holds at
			// that moment.
			new DownloadImagesTask(cameraShown, camera1, camera2, camera3, camera4).execute(amaCameraNamesArray);
			// Thumbnail 1 shows amaCameraNames entry 0. Its handler leaves the facing-direction
			// text alone; onCreate clears that text and only thumbnails 2 to 4 set it.
			camera1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraShown.setImageDrawable(camera1.getDrawable());
					camera1.setColorFilter(null);
					camera2.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					camera3.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					camera4.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
				}
			});
			camera2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraShown.setImageDrawable(camera2.getDrawable());
					camera1.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					camera2.setColorFilter(null);
					camera3.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					camera4.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					
					// Reads and parses the direction asset on every tap, on the UI thread. The
					// first entry whose id appears anywhere in the URL wins, and if nothing
					// matches the previous facing text stays.
					try {
	                    Gson gson = new Gson();
	                    String jsonStr = Utilities.getJsonStringFromAsset(getApplicationContext(), "json/ama_camera_directions.json");

	                    Logger.d("ama_json", jsonStr);

	                    AMACameraDirectionsResponse jsonResponse = gson.fromJson(jsonStr, AMACameraDirectionsResponse.class);
						outerloop:
	                    for(AMACameraDirections jsonObject : jsonResponse.getAma_camera_directions()){
							if(amaCameraNames.get(1).contains(jsonObject.getId())){
								((TextView) findViewById(R.id.tv_camera_facing_direction)).setText(getString(R.string.Facing) + " " + jsonObject.getDirection());
								break outerloop;
								}
	                    }
	            } catch (IOException exc) {
	                // A failed asset read is only printed; the image swap above has already
	                // happened.
	                exc.printStackTrace();
	            }
				}
			});
			// Mirrors the thumbnail 2 handler but looks up amaCameraNames entry 2.
			camera3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraShown.setImageDrawable(camera3.getDrawable());
					camera1.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					camera2.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					camera3.setColorFilter(null);
					camera4.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					
					try {
	                    Gson gson = new Gson();
	                    String jsonStr = Utilities.getJsonStringFromAsset(getApplicationContext(), "json/ama_camera_directions.json");

	                    Logger.d("ama_json", jsonStr);

	                    AMACameraDirectionsResponse jsonResponse = gson.fromJson(jsonStr, AMACameraDirectionsResponse.class);
						outerloop:
	                    for(AMACameraDirections jsonObject : jsonResponse.getAma_camera_directions()){
							if(amaCameraNames.get(2).contains(jsonObject.getId())){
								((TextView) findViewById(R.id.tv_camera_facing_direction)).setText(getString(R.string.Facing) + " " + jsonObject.getDirection());
								break outerloop;
								}
	                    }
	            } catch (IOException exc) {
	                exc.printStackTrace();
	            }
				}
			});
			// Mirrors the thumbnail 2 handler but looks up amaCameraNames entry 3.
			camera4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraShown.setImageDrawable(camera4.getDrawable());
					camera1.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					camera2.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					camera3.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
					camera4.setColorFilter(null);
					
					try {
	                    Gson gson = new Gson();
	                    String jsonStr = Utilities.getJsonStringFromAsset(getApplicationContext(), "json/ama_camera_directions.json");

	                    Logger.d("ama_json", jsonStr);

	                    AMACameraDirectionsResponse jsonResponse = gson.fromJson(jsonStr, AMACameraDirectionsResponse.class);
						outerloop:
	                    for(AMACameraDirections jsonObject : jsonResponse.getAma_camera_directions()){
							if(amaCameraNames.get(3).contains(jsonObject.getId())){
								((TextView) findViewById(R.id.tv_camera_facing_direction)).setText(getString(R.string.Facing) + " " + jsonObject.getDirection());
								break outerloop;
							}
	                    }
	            } catch (IOException exc) {
	                exc.printStackTrace();
	            }
				}
			});
		} // end of if/else

	}
	
	 /**
	  * Downloads each URL in order on a background thread and returns the bitmaps in matching
	  * positions, so index 0 feeds the large view and indexes 1 to 4 feed the thumbnails.
	  */
	 private class DownloadImagesTask extends AsyncTask<String, Void, Bitmap[]> {
		 ImageView cameraShown, camera1, camera2, camera3, camera4;
		 
		 public DownloadImagesTask(ImageView cameraShown, ImageView camera1, ImageView camera2, ImageView camera3, ImageView camera4) {
             this.cameraShown = cameraShown;
             this.camera1 = camera1;
             this.camera2 = camera2;
             this.camera3 = camera3;
             this.camera4 = camera4;
		 }
		 
	     @Override
	     protected Bitmap[] doInBackground(String... urls) {
	          // A URL that fails to open leaves its slot null and is logged, and the remaining
	          // URLs are still tried. decodeStream also returns null for data it cannot decode.
	          Bitmap[] icons = new Bitmap[urls.length];
	          for (int i=0; i<urls.length; i++){
	        	  try {
	        		  InputStream in = new URL(urls[i]).openStream();
		        	  icons[i] = BitmapFactory.decodeStream(in);
		          } catch (Exception e) {
		        	  Logger.e("Error", e.getMessage());
		              e.printStackTrace();
		          } 
	          }
	           
	          return icons;
	     }
	     
	     @Override
	     protected void onPostExecute(Bitmap[] result) {
	    	 if(result != null) {
	    		 // Runs on the UI thread. The progress bar is hidden once every download has
	    		 // ended, even if some slots are null.
	    		 findViewById(R.id.progressBar2).setVisibility(View.GONE);
	    		 cameraShown.setImageBitmap(result[0]);
	    		 // Slots past index 4 are ignored, so at most four thumbnails appear. Thumbnails
	    		 // without a slot are never made visible here.
	    		 for (int i=1; i < result.length; i++) {
	    			 if (i == 1) {
		    			 camera1.setImageBitmap(result[i]);
		    			 // More than two slots means at least two cameras. With a single camera
		    			 // the whole thumbnail row is hidden; for example, one match gives length
		    			 // 2 and hides the row.
		    			 if (result.length > 2) {
		    				 camera1.setVisibility(View.VISIBLE);
		    			 } else {
		    				 findViewById(R.id.cameraThumbnailLayout).setVisibility(View.GONE);
		    			 }
	    			 } else if (i == 2) {
	    				 camera2.setImageBitmap(result[i]);
	    				 camera2.setVisibility(View.VISIBLE);
	    			 } else if (i == 3) {
	    				 camera3.setImageBitmap(result[i]);
	    				 camera3.setVisibility(View.VISIBLE);
	    			 } else if (i == 4) {
	    				 camera4.setImageBitmap(result[i]);
	    				 camera4.setVisibility(View.VISIBLE);
	    			 }
	    		 }
        		 // Matches the starting state: thumbnail 1 shows the same image as the large view,
        		 // so it stays untinted while the others are dimmed.
        		 camera1.setColorFilter(null);
        		 camera2.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
        		 camera3.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
        		 camera4.setColorFilter(getResources().getColor(R.color.very_transparent_white), PorterDuff.Mode.SRC_OVER);
	    	 }
	     }
	 }

}
