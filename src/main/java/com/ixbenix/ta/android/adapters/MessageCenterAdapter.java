/*
 * Shows one row per MessageCenterResponse using the caller's layout, which must contain the
 * timestamp, message and image views looked up below. Rows are recycled through a holder stored in
 * the view's tag, and each bind writes the date, the text and, for two known message types, an
 * icon.
 */
package com.ixbenix.ta.android.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.ta.android.R;
import com.ixbenix.ta.android.json.MessageCenterResponse;

import java.util.ArrayList;

public class MessageCenterAdapter extends ArrayAdapter<MessageCenterResponse> {

	int layoutResourceId;
	Activity activity;
	ArrayList<MessageCenterResponse> data = null;

	public MessageCenterAdapter(Activity activity, int layoutResourceId,
			ArrayList<MessageCenterResponse> data) {
		super(activity, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Counts every entry in the list, with no cap.
		return data.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MessageNotificationHolder holder = null;

		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new MessageNotificationHolder();
			holder.timestamp = (TextView) row.findViewById(R.id.tv_timestamp);
			holder.message = (TextView) row.findViewById(R.id.tv_message);
			holder.messageImage = (ImageView) row
					.findViewById(R.id.iv_message_image);
			row.setTag(holder);
		} else {
			holder = (MessageNotificationHolder) row.getTag();
		}
		// A null entry skips binding entirely, so only non-null entries touch the row's views.
		if (data.get(position) != null) {
			MessageCenterResponse messageNotification = data.get(position);
			holder.timestamp.setText(messageNotification.getDate());
			holder.message.setText(messageNotification.getMsg());
			// The type is compared without regard to case; only these two values set an icon, and
			// any other type sets no image here.
			if(messageNotification.getType().equalsIgnoreCase("global_notification"))
				holder.messageImage.setImageResource(R.drawable.ic_message_speaker);
			else if(messageNotification.getType().equalsIgnoreCase("advanced_monitoring"))
				holder.messageImage.setImageResource(R.drawable.ic_message_eye);
		}

		return row;
	}

	/**
	 * Caches the three child views so recycled rows skip findViewById.
	 */
	class MessageNotificationHolder {
		TextView timestamp;
		TextView message;
		ImageView messageImage;
	}
}
