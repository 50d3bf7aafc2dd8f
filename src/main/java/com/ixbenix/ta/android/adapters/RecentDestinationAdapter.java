/*
 * Shows the names of at most the first two destinations in the given list, one row each in the
 * caller's layout, recycling rows through a holder kept in the view's tag.
 */
package com.ixbenix.ta.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.json.DestinationProfile;

import java.util.ArrayList;

public class RecentDestinationAdapter extends ArrayAdapter<DestinationProfile> {

	int layoutResourceId;
	Activity activity;
	ArrayList<DestinationProfile> data = null;

	public RecentDestinationAdapter(Activity activity, int layoutResourceId,
			ArrayList<DestinationProfile> data) {
		super(activity, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Caps the rows at two: 5 destinations give 2, 1 gives 1, an empty list gives 0, so
		// entries past index 1 are never bound.
		return data.size() <= 2 ? data.size() : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		DestinationProfileHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new DestinationProfileHolder();
			holder.name = (TextView) row.findViewById(R.id.tv_name);
			row.setTag(holder);
		} else {
			holder = (DestinationProfileHolder) row.getTag();
		}
		// Positions stay below getCount, so the lookup is always within the list.
		DestinationProfile DestinationProfile = data.get(position);
		holder.name.setText(DestinationProfile.getName());

		return row;
	}

	/**
	 * Caches the name TextView so recycled rows skip findViewById.
	 */
	class DestinationProfileHolder {
		TextView name;
	}
}
