/*
 * Lets the user edit runtime configuration: the simulator flag, app id, hashed device id, server
 * URL and city location. onCreate binds the fields and fills them through setupConfigValues. The
 * reset button reloads the local configuration and fills the fields again. Back does not close the
 * screen at once; it starts ProgressTask, whose onPreExecute writes the fields to TAConfigurations
 * and TAContext on the UI thread, refreshes highway traffic, and then finishes the activity once
 * the empty background step returns.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixbenix.ta.android.managers.HighwayTrafficManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

/**
 * The activity controller class
 */
@SuppressWarnings("deprecation")
public class ConfigurationActivity extends FragmentActivity {

	private EditText deviceIdEditText;
	private EditText appIdEditText;
	private EditText cityLocationEditText;
	private EditText serverUrlEditText;
	private Button   calLocationButton;
	private Button   nycLocationButton;
	private Button   phiLocationButton;
	private Button   torLocationButton;
	private Button   backToDefaultButton;
	private CheckBox usePrefixCheckBox;
	
	// Context
	private Context context;

	/**
	 * Registers this screen as the current activity each time it resumes.
	 */
	protected void onResume () {
		TAContext.setCurrentActivity(this);
		super.onResume();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@SuppressWarnings("static-access")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Call super on create method(to maintain some data life etc.)
		try {
			super.onCreate(savedInstanceState);
			context = this;
			Utilities.keepScreenOn(this);

			// Set the page layout
			setContentView(R.layout.layout_configurations);

			// Assign reference to layout elements
			context = this;
			// Tells the user that edits are saved only when they leave with Back.
			Toast.makeText(context, getString(R.string.Press_Back_to_save_changes), Toast.LENGTH_LONG).show();
			backToDefaultButton = (Button) findViewById(R.id.btn_back_to_default);
			usePrefixCheckBox = (CheckBox) findViewById(R.id.chckbx_use_prefix);
			deviceIdEditText = (EditText) findViewById(R.id.txt_device_id);
			appIdEditText = (EditText) findViewById(R.id.txt_app_id);
			serverUrlEditText = (EditText) findViewById(R.id.txt_server_url);
			cityLocationEditText = (EditText) findViewById(R.id.txt_city_location);
			phiLocationButton = (Button) findViewById(R.id.btn_phi_location);
			torLocationButton = (Button) findViewById(R.id.btn_tor_location);
			nycLocationButton = (Button) findViewById(R.id.btn_nyc_location);
			calLocationButton = (Button) findViewById(R.id.btn_cal_location);
			
			backToDefaultButton.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Reloads the local configuration and then refills every field from it, which
					// overwrites anything typed since the screen opened.
					TAConfigurations.loadLocalConfigurations();
					setupConfigValues();
				}
			});
			
			setupConfigValues();
		}catch(Exception e){
			
		}
    }
	
	private void setupConfigValues () {
		usePrefixCheckBox.setChecked(TAConfigurations.getConfigurations().getBoolean("EnableSimulator", false));
		serverUrlEditText.setText(TAConfigurations.getConfigurations().getString("_Url", ""));
		String modifiedDeviceID = TAContext.getHashedDeviceID().replace("simulator-", "");
		// Shows only the text before the first hyphen of the hashed device id, so "abc-123" is
		// shown as "abc".
		String modifiedHashDeviceID = TAContext.getHashedDeviceID().split("-")[0];
		deviceIdEditText.setText(modifiedHashDeviceID);
		appIdEditText.setText(TAConfigurations.getConfigurations().getString("DeviceID", ""));
		// Shows the city as "lat,lon", which is "0.0,0.0" when unset; the save step parses the
		// same comma format.
		cityLocationEditText.setText(String.valueOf(TAConfigurations.getConfigurations().getFloat("CityLat", 0)) + "," + String.valueOf(TAConfigurations.getConfigurations().getFloat("CityLon", 0)));
		
		
		// Each preset button copies its own hint text into the city field, so the hints must use
		// the "lat,lon" format that the save step parses.
		phiLocationButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				cityLocationEditText.setText(phiLocationButton.getHint().toString());
			}
		});
		
		torLocationButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				cityLocationEditText.setText(torLocationButton.getHint().toString());
			}
		});
		
		nycLocationButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				cityLocationEditText.setText(nycLocationButton.getHint().toString());
			}
		});
		
		calLocationButton.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				cityLocationEditText.setText(calLocationButton.getHint().toString());
			}
		});
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		// On API 11 and later the task runs on the thread pool executor; older versions only offer
		// execute().
		if (Build.VERSION.SDK_INT >= 11)
			new ProgressTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new ProgressTask(this).execute();
	}

	/**
	 * ProgressTask to save the configuration
	 */
	public class ProgressTask extends AsyncTask<String, Void, Boolean> {
		private Activity activity;
		private ProgressDialog dialog;

		public ProgressTask(Activity activity) {
			this.activity = activity;
			// The dialog is built with the outer activity's context, taken from the field set in
			// onCreate.
			dialog = new ProgressDialog(context);
		}

		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.Saving_configuration));
			dialog.show();
			
			// Saving happens here on the UI thread, before doInBackground, so the widgets can be
			// read directly.
			TAConfigurations.setBoolean("EnableSimulator", usePrefixCheckBox.isChecked());
			TAConfigurations.setString("DeviceID", appIdEditText.getText().toString());
			// The brand tag is the app id with its hyphens removed, so "ab-cd" is saved as "abcd".
			TAConfigurations.setString("BrandTag", appIdEditText.getText().toString().replace("-", ""));
			// An empty device id, server URL or city leaves the stored value unchanged, while the
			// simulator flag and app id are always written, even when empty.
			if(deviceIdEditText.getText().toString().isEmpty() == false) {
				TAContext.setHashedDeviceID(deviceIdEditText.getText().toString());
			}
			
			if(serverUrlEditText.getText().toString().isEmpty() == false) {
				TAConfigurations.setString("_Url", serverUrlEditText.getText().toString());
			}
			
			if(cityLocationEditText.getText().toString().isEmpty() == false) {
				// Text without a comma, or with a part that is not a number, is reported and the
				// city location is not saved.
				try {
					// Only the first two comma parts are read, so "43.6,-79.4,9" saves 43.6 and
					// -79.4.
					String[] cityParts = cityLocationEditText.getText().toString().split(",");
					float cityLat = Float.parseFloat(cityParts[0]);
					float cityLon = Float.parseFloat(cityParts[1]);
					// Both numbers are parsed before either is saved, so a bad longitude leaves
					// the stored latitude unchanged as well.
					TAConfigurations.setFloat("CityLat", cityLat);
					TAConfigurations.setFloat("CityLon", cityLon);
				} catch (RuntimeException e) {
					Toast.makeText(context, "Invalid city location: " + cityLocationEditText.getText().toString(), Toast.LENGTH_LONG).show();
				}
			}

			// Asks for fresh highway traffic so the data reflects the settings just saved.
			HighwayTrafficManager.getInstance().getHighwayTraffic(true);
		}

		protected void onPostExecute(final Boolean success) {
			// Closes the configuration screen after the background step completes.
			finish();
		}

		/**
		 * No work is done here, so the task completes as soon as the pre-execute save has
		 * finished.
		 */
		protected Boolean doInBackground(final String... args) {
			return true;
		}
	}

}
