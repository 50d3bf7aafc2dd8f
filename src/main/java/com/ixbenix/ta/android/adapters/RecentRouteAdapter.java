/*
 * Shows the names of at most the first two routes in the given list, one row each in the caller's
 * layout, recycling rows through a holder kept in the view's tag.
 */
package com.ixbenix.ta.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.json.RouteProfile;

import java.util.ArrayList;

public class RecentRouteAdapter extends ArrayAdapter<RouteProfile> {

	int layoutResourceId;
	Activity activity;
	ArrayList<RouteProfile> data = null;

	public RecentRouteAdapter(Activity activity, int layoutResourceId,
			ArrayList<RouteProfile> data) {
		super(activity, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Only two rows are reported: 3 routes give 2, 2 give 2, 0 give 0, so later routes are
		// never bound.
		return data.size() <= 2 ? data.size() : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RouteProfileHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new RouteProfileHolder();
			holder.name = (TextView) row.findViewById(R.id.tv_name);
			row.setTag(holder);
		} else {
			holder = (RouteProfileHolder) row.getTag();
		}
		// The position is always below getCount, so it indexes one of the first two routes.
		RouteProfile routeProfile = data.get(position);
		holder.name.setText(routeProfile.getName());

		return row;
	}

	/**
	 * Caches the name TextView for reuse.
	 */
	class RouteProfileHolder {
		TextView name;
	}
}
