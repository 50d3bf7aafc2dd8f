/*
 * Shows a list of regions, saves the chosen region's name and code in TAConfigurations, and
 * highlights the current choice. onCreate builds the list from two parallel arrays and sets up the
 * tap handler. A tap writes both keys, updates the header and invalidates the adapter, so
 * StableArrayAdapter.getView redraws each row against the newly stored name. The lifecycle
 * overrides register this activity as current, set up ads and start, resume, pause and end a
 * ClickStreamV2 session.
 */
package com.ixbenix.ta.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenix.ta.android.analytics.ClickStreamV2;
import com.ixbenix.ta.android.managers.AdManager;
import com.ixbenix.ta.android.setup.TAContext;
import com.ixbenix.ta.android.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

public class RegionSelectionNY511Activity extends FragmentActivity {
	private RegionSelectionNY511Activity activity;

	private ImageView backButton;

	private TextView regionSelectedTextView;
	private ListView regionSelectionListView;


	@Override
	protected void onResume() {
		super.onResume();
		TAContext.setCurrentActivity(this);
		AdManager.setupAd(this);

		ClickStreamV2.onResumeSession(this);

	}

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
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			Utilities.keepScreenOn(this);

			setContentView(R.layout.activity_region_selection_511);

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			activity = this;

			backButton = (ImageView)findViewById(R.id.btn_back);
			backButton.setColorFilter(getResources().getColor(R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sets EnableRegionSelection to true on the way out, whether or not a region
					// was tapped here.
					TAConfigurations.setBoolean("EnableRegionSelection", true);
					onBackPressed();
				}
			});

			regionSelectedTextView = (TextView) findViewById(R.id.tv_region_selected);
			// The header reads the stored SelectedRegionName and falls back to the All_Regions
			// string when the key is missing. A stored blank name shows the Select_region_below
			// prompt instead.
			regionSelectedTextView.setText(getString(R.string.Current_Selected_Region) + "\n" + (TAConfigurations.getConfigurations().getString("SelectedRegionName", getString(R.string.All_Regions)).equalsIgnoreCase("") ? getString(R.string.Select_region_below) : (TAConfigurations.getConfigurations().getString("SelectedRegionName", getString(R.string.All_Regions)))));

			regionSelectionListView = (ListView) findViewById(R.id.lv_region_selection);

			// regionNames and regionCodes are index-aligned at 15 entries each, and the list
			// position doubles as the array index. For example, tapping position 4 stores "New
			// York City Area" with "NYC". Adding or reordering a region means editing both arrays
			// together.
			final String[] regionNames = { "All Regions", "New York Statewide", "Southern Tier Homell Elmira Binghamton Area", "Niagara Buffalo Area", "New York City Area", "Long Island Area", "Hudson Valley Catskill Area", "Finger Lakes Rochester Area", "Central Syracuse Utica Area", "Capital Region Albany Saratoga Area", "Adirondack Watertown Plattsburgh Area", "Connecticut Statewide", "Massachusetts Statewide", "New Jersey Statewide", "Vermont Statewide"};
			final String[] regionCodes = { "", "NYS", "STH", "NB", "NYC", "LI", "HVC", "FLR", "CSU", "CRA", "AWP", "CTS", "MAS", "NJS", "VTS"};

			final ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < regionNames.length; ++i) {
				list.add(regionNames[i]);
			}

			final StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, list);

			regionSelectionListView.setAdapter(adapter);


			regionSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					TAConfigurations.setString("SelectedRegionName", regionNames[position]);
					TAConfigurations.setString("SelectedRegionCode", regionCodes[position]);

					regionSelectedTextView.setText(getString(R.string.Current_Selected_Region) + "\n" + list.get(position));

					// Invalidating sends every visible row back through getView, which moves the
					// highlight to the row matching the name just stored.
					adapter.notifyDataSetInvalidated();
				}
			});

		} catch (Exception e) {
		}

	}

	/**
	 * Adapter that colours each row by comparing its text, ignoring case, with the stored
	 * SelectedRegionName. It keeps its own reference to the list so getView can read the text by
	 * position.
	 */
	private class StableArrayAdapter extends ArrayAdapter<String> {

		Context context;
		int layoutResourceId;    
		List<String> data = null;

		public StableArrayAdapter(Context context, int layoutResourceId, List<String> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.data = data;

		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			StringHolder holder = null;

			// A recycled row already carries its StringHolder tag, so only a freshly inflated row
			// needs the findViewById lookup.
			if(row == null)
			{
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new StringHolder();
				holder.textView = (TextView)row.findViewById(android.R.id.text1);

				row.setTag(holder);
			}
			else
			{
				holder = (StringHolder)row.getTag();
			}

			holder.textView.setText(data.get(position));

			// The fallback here is the literal "All Regions", so while no name is stored the first
			// row is the highlighted one.
			if(TAConfigurations.getConfigurations().getString("SelectedRegionName", "All Regions").equalsIgnoreCase(data.get(position))) {
				holder.textView.setTextColor(Color.WHITE);
				holder.textView.setBackgroundColor(getResources().getColor(R.color.button_primary_bg));
			} else {
				holder.textView.setTextColor(Color.BLACK);
				holder.textView.setBackground(null);
			}
			return row;
		}

		class StringHolder {
			TextView textView;
		}
	}
}
