/*
 * Shows the user's saved consignee entries (name, phone, address) in orderinfo_item rows, each
 * with edit and delete buttons. Each button carries its row position as its tag. The edit listener
 * hands the chosen OrderUser to UserInfoActivity. The delete listener asks for confirmation, then
 * calls appContext.delUserAddressInfo on a background thread and posts the outcome to delHandler.
 * On success delHandler removes the entry and refreshes the list; otherwise it shows a toast.
 * Entries whose tag is 1 get a distinct background pair.
 */
package com.welvalin.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.entity.OrderUser;
import com.welvalin.entity.ResultInfo;
import com.dalbevex.R;
import com.dalbevex.UserInfoActivity;

import java.util.List;

public class OrderUserAdapter extends BaseAdapter {
	/**
	 * Overwritten on every getView call. The click listeners read entries from list by position
	 * instead of using this field.
	 */
	OrderUser orderUser;
	Context context;
	List<OrderUser> list;
	AppContext appContext;
	HolderView holder;

	public OrderUserAdapter(List<OrderUser> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		// The application context is cast to AppContext, which supplies the logged-in user and the
		// delete call.
		appContext = (AppContext) this.context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		orderUser = list.get(position);
		if (contentView == null) {
			holder = new HolderView();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.orderinfo_item, null);
			holder.userTel = (TextView) contentView
					.findViewById(R.id.orderTel);
			holder.userAddress = (TextView) contentView
					.findViewById(R.id.orderAddress);
			holder.userName = (TextView) contentView
					.findViewById(R.id.orderName);
			holder.motifyBtn = (Button) contentView.findViewById(R.id.orderModifyBtn);
			holder.deleteBtn = (Button) contentView.findViewById(R.id.orderDelBtn);
			holder.orderItemBg = (LinearLayout) contentView.findViewById(R.id.orderItemBg);
			holder.orderItemBg2 = (LinearLayout) contentView.findViewById(R.id.orderItemBg2);
			contentView.setTag(holder);
		} else {
			holder = (HolderView) contentView.getTag();
		}
		holder.userAddress.setText(orderUser.getAddress());
		holder.userTel.setText(orderUser.getTel());
		holder.userName.setText(orderUser.getConsignee());
		// Position tags and listeners are set on every bind because a recycled row still carries
		// the tags from the row it showed before.
		holder.deleteBtn.setTag(position);
		holder.deleteBtn.setOnClickListener(new OnDeleteListerer());
		holder.motifyBtn.setTag(position);
		holder.motifyBtn.setOnClickListener(new OnMotifyListener());
		
		// Tag 1 gives the blue outer background with a grey inner one; every other tag value gets
		// grey outer and white inner, so recycled rows are reset too.
		if(orderUser.getTag() == 1){
			holder.orderItemBg.setBackgroundResource(R.drawable.shape_blue);
			holder.orderItemBg2.setBackgroundResource(R.drawable.shape_white_glay);
		}else{
			holder.orderItemBg.setBackgroundResource(R.drawable.shape_white_glay);
			holder.orderItemBg2.setBackgroundResource(R.drawable.shape_white);
		}
		
		return contentView;
	}

	static class HolderView {
		TextView userName, userTel, userAddress;
		Button motifyBtn, deleteBtn;
		LinearLayout orderItemBg,orderItemBg2;

	}

	/**
	 * Runs on the thread that built the adapter. The result's object carries the entry whose delete
	 * was tapped, so that entry is removed even if the list changed since then.
	 */
	Handler delHandler = new Handler() {
		public void handleMessage(Message msg) {
			// what is 0 when the call threw AppException or returned null. Otherwise a result code
			// of 1 means the server deleted the entry, and any other code shows the server's
			// message.
			if (msg.what == 0) {
				Toast.makeText(context, "删除失败", Toast.LENGTH_LONG).show();
			} else {
				ResultInfo resultInfo = (ResultInfo) msg.obj;
				if (resultInfo.getResultCode() == 1) {
					list.remove(resultInfo.getObject());
					notifyDataSetChanged();
				} else {
					Toast.makeText(context, resultInfo.getResultInfo(),
							Toast.LENGTH_LONG).show();
				}
			}

		}

	};

	class OnDeleteListerer implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The entry is read from the list at click time and captured before the dialog opens.
			// The id sent and the object later removed both come from this snapshot.
			final int index = (Integer) v.getTag();
			final OrderUser orderUser = list.get(index);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setMessage("您确定要删除此条收货人信息?");

			builder.setPositiveButton("删除",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// The network call runs off the UI thread. sendMessage sits in finally
							// so delHandler hears back whether the call returned or threw
							// AppException.
							new Thread(new Runnable() {
								public void run() {
									Message msg = delHandler.obtainMessage();

									try {

										ResultInfo resultInfo = appContext
												.delUserAddressInfo(orderUser
														.getId(), 
														appContext.getLoginUser().getMid());
										if (resultInfo == null) {
											msg.what = 0;
										} else {
											msg.what = 1;
											resultInfo.setObject(orderUser);
											msg.obj = resultInfo;
										}
									} catch (AppException e) {
										msg.what = 0;
										e.printStackTrace();
									} finally {
										delHandler.sendMessage(msg);
									}
								}
							}).start();

						}
					});
			// A null listener simply closes the dialog without deleting.
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	class OnMotifyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			final int index = (Integer) v.getTag();

			Intent intent = new Intent(context, UserInfoActivity.class);
			// Passing OrderUser as an extra compiles only because it is Serializable or
			// Parcelable; UserInfoActivity receives it under "OrderUser".
			intent.putExtra("OrderUser", list.get(index));
			context.startActivity(intent);

		}
	}
}
