/*
 * Binds Comment objects to rows inflated from comment_item_, reusing views through a Holder stored
 * as each row's tag. getView fills the user fields from comment.getUser(), passes the avatar
 * address to BitmapManager, formats the date and chooses between the voice layout and the text.
 */
package com.welvalin.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalin.app.api.URLs;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.entity.Comment;
import com.dalbevex.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Comment rows: avatar, name, lebi, date, and either the text ("msg") or the voice icon
 * ("voice"). CommentActivity finds the row's R.id.voice_play ImageView and sets its background
 * while a voice plays, so getView leaves that background alone.
 */
public class CommentAdapter extends BaseAdapter {

	Context context;
	List<Comment> list;
	BitmapManager bitmapManager;
	/**
	 * Holds the holder of the row bound last. getView reassigns it on every call, so it is only
	 * meaningful within one call.
	 */
	Holder holder;

	public CommentAdapter(Context context, List<Comment> list) {
		this.context = context;
		this.list = list;
		// One BitmapManager, built with the decoded loading drawable, serves every row.
		bitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading));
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
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_, null);
			holder = new Holder();
			holder.userPhoto = (ImageView) convertView.findViewById(R.id.userPhoto);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.userLebi = (TextView) convertView.findViewById(R.id.userLebi);
			holder.commentDate = (TextView) convertView.findViewById(R.id.commentDate);
			holder.commentInfo = (TextView) convertView.findViewById(R.id.commentInfo);
			holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voiceLayout);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Comment comment = list.get(position);
		holder.userName.setText(comment.getUser().getUname());
		holder.userLebi.setText("财富值：" + comment.getUser().getLeb_num());
		bitmapManager.loadBitmap(URLs.IMAGE + comment.getUser().getFace(), holder.userPhoto);
		// dtime holds seconds
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		// Appending "000" turns seconds into milliseconds as a string: dtime 90 becomes "90000",
		// which is 90 seconds after the epoch. A dtime that is not all digits makes Long.parseLong
		// throw NumberFormatException.
		holder.commentDate.setText(sdf.format(Long.parseLong(comment.getDtime() + "000")));
		// Both branches set both visibilities, so a recycled row never keeps the layout of its
		// previous comment. The voice branch leaves commentInfo's old text, which stays hidden.
		if ("voice".equals(comment.getType())) {
			holder.voiceLayout.setVisibility(View.VISIBLE);
			holder.commentInfo.setVisibility(View.GONE);
		} else {
			holder.voiceLayout.setVisibility(View.GONE);
			holder.commentInfo.setVisibility(View.VISIBLE);
			holder.commentInfo.setText(comment.getMsg());
		}
		return convertView;
	}

	static class Holder {
		ImageView userPhoto;
		TextView userName, userLebi, commentDate, commentInfo;
		LinearLayout voiceLayout;
	}
}
