/*
 * Binds messages to rows showing a subject, a formatted send time and the message body, using the
 * same inflate-once and Holder-as-tag pattern as the other list adapters. The send time is held in
 * seconds and is turned into milliseconds before formatting.
 */
package com.welvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvalin.entity.MessageInfo;
import com.dalbevex.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Message rows: subject, send time and text.
 */
public class MessageAdapter extends BaseAdapter {

	Context context;
	List<MessageInfo> list;
	/**
	 * Scratch slot shared across calls, reassigned on each getView call to the holder of the row
	 * being bound.
	 */
	Holder holder;

	public MessageAdapter(Context context, List<MessageInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
			holder = new Holder();
			holder.msgTitle = (TextView) convertView.findViewById(R.id.msgTitle);
			holder.msgTime = (TextView) convertView.findViewById(R.id.msgTime);
			holder.msg = (TextView) convertView.findViewById(R.id.msg);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MessageInfo info = list.get(position);
		holder.msgTitle.setText(info.getSubject());
		// sendtime holds seconds
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		// Appending "000" multiplies the seconds by 1000 as text, so "1400000000" becomes
		// 1400000000000 ms; a value that is not all digits makes parseLong throw
		// NumberFormatException.
		holder.msgTime.setText(sdf.format(Long.parseLong(info.getSendTime() + "000")));
		holder.msg.setText(info.getMessage());
		return convertView;
	}

	static class Holder {
		TextView msgTitle, msgTime, msg;
	}
}
