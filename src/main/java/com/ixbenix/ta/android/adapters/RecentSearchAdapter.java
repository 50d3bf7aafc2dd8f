/*
 * Shows up to ten recent searches, each of which may be a route or a destination, as single-line
 * names in the caller's layout. Rows are recycled through a holder kept in the view's tag, and
 * each bind checks the entry's type before casting it to read its name.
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
import com.ixbenix.ta.android.json.Profile;
import com.ixbenix.ta.android.json.RouteProfile;

import java.util.ArrayList;

public class RecentSearchAdapter extends ArrayAdapter<Profile> {

	int layoutResourceId;
	Activity activity;
	ArrayList<Profile> data = null;

	public RecentSearchAdapter(Activity activity, int layoutResourceId,
			ArrayList<Profile> data) {
		super(activity, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Caps the list at ten rows: 25 entries give 10 and 4 give 4, matching the limit on recent
		// searches in ExpandableListAdapter.
		return data.size() <= 10 ? data.size() : 10;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecentSearchHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			
			holder = new RecentSearchHolder();
			holder.name = (TextView) row.findViewById(R.id.tv_name);
			row.setTag(holder);
		} else {
			holder = (RecentSearchHolder) row.getTag();
		}
		// The entry's concrete type decides the cast; both kinds show getName rather than
		// toString, unlike the expandable list.
		if(data.get(position) instanceof RouteProfile){
			RouteProfile routeProfile = (RouteProfile) data.get(position);
			holder.name.setText(routeProfile.getName());
		}else if(data.get(position) instanceof DestinationProfile){
			DestinationProfile DestinationProfile = (DestinationProfile) data.get(position);
			holder.name.setText(DestinationProfile.getName());
		}

		return row;
	}

	/**
	 * Caches the name TextView so recycled rows skip findViewById.
	 */
	class RecentSearchHolder {
		TextView name;
	}
}
