/*
 * Binds ContactInfo rows from constact_item. Each row's invite button calls sendInvite with that
 * row's phone number, which sends one SMS through SmsManager.
 */
package com.welvalin.app.adapter;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalin.entity.ContactInfo;
import com.dalbevex.R;
import com.welvalin.app.util.Constants;

import java.util.List;

/**
 * Contact rows with an invite button. The button sends the invite SMS; its sent report comes back
 * as the Constants.MessageReceiver broadcast that InviteActivity listens for.
 */
public class ContactAdapter extends BaseAdapter {

	Context context;
	List<ContactInfo> list;
	Holder holder;

	public ContactAdapter(Context context, List<ContactInfo> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.constact_item, null);
			holder = new Holder();
			holder.photo = (ImageView) convertView.findViewById(R.id.constactPhoto);
			holder.name = (TextView) convertView.findViewById(R.id.constactName);
			holder.phone = (TextView) convertView.findViewById(R.id.constactPhone);
			holder.inviteBtn = (Button) convertView.findViewById(R.id.inviteBtn);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final ContactInfo info = list.get(position);
		// a contact without a photo clears the image and shows the view's background
		holder.photo.setImageBitmap(info.getContractPhoto());
		holder.name.setText(info.getContractName());
		holder.phone.setText(info.getContractPhone());
		// The listener is replaced on every bind and captures the final info, so a recycled button
		// always invites the contact it now shows.
		holder.inviteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendInvite(info.getContractPhone());
			}
		});
		return convertView;
	}

	private void sendInvite(String phone) {
		// Restricting the sent-report intent to this package keeps it from reaching other apps'
		// receivers.
		Intent sentIntent = new Intent(Constants.MessageReceiver);
		sentIntent.setPackage(context.getPackageName());
		// Request code 0 and an equal intent give the same PendingIntent for every invite.
		// FLAG_IMMUTABLE fixes its contents, and newer Android versions require an explicit
		// mutability flag.
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent,
				PendingIntent.FLAG_IMMUTABLE);
		// A null service-center address uses the phone's default, and a null delivery intent means
		// only the sent report is broadcast.
		SmsManager.getDefault().sendTextMessage(phone, null,
				"我在用这个本地优惠应用，摇一摇就能领优惠券，快来一起玩吧！", sentPI, null);
	}

	static class Holder {
		ImageView photo;
		TextView name, phone;
		Button inviteBtn;
	}
}
