/*
 * Lists Merchant stores in result_item rows showing name, address, per-person spend, thumbnail and
 * an optional distance. A store with an activity shows its discount; a store without one shows a
 * request button instead. Tapping that button opens SuoyaoActivity when a user is logged in.
 * Otherwise a dialog offers login, sending the request without login, or cancel. The send runs
 * appContext.suoyao on a worker thread and reports back through suoyaoHandler using the SUCCESS
 * and ERROR codes, which a second handler also reads to show short toasts.
 */
package com.welvalin.app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.util.AsyncImageLoader;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.entity.Merchant;
import com.welvalin.entity.ResultInfo;
import com.dalbevex.LoginActivity;
import com.dalbevex.R;
import com.dalbevex.SuoyaoActivity;

import java.util.List;

public class ResultAdapter extends BaseAdapter {

	Context context;
	LayoutInflater layoutInflater;
	List<Merchant> list;
	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	HolderView holder;
	/**
	 * Fixed at construction. Every row shares it, so applying it once when a row is inflated is
	 * enough for recycled rows.
	 */
	boolean isShowDistance;
	AsyncImageLoader asyncImageLoader;
	AppContext appContext;
	BitmapManager bitmapManager;
	/**
	 * Message codes shared by the worker thread and both handlers; SUCCESS only says a result
	 * object arrived, not that the server accepted it.
	 */
	final int SUCCESS = 1;
	final int ERROR = 0;

	public ResultAdapter(Context context, List<Merchant> list,
			boolean isShowDistance) {
		super();
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		this.isShowDistance = isShowDistance;
		asyncImageLoader = AsyncImageLoader.getAsyncImageLoader(context);
		appContext = (AppContext) this.context.getApplicationContext();
		bitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.loading));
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
	public View getView(int position, View contentView, ViewGroup arg2) {

		Merchant store = list.get(position);

		// Views are looked up only when a row is inflated; recycled rows reuse the holder kept in
		// their tag.
		if (contentView == null) {
			contentView = layoutInflater.inflate(R.layout.result_item, null);
			holder = new HolderView();
			holder.storeNameTxt = (TextView) contentView
					.findViewById(R.id.storeNameText);
			holder.storeDiscountText = (TextView) contentView
					.findViewById(R.id.storeDiscountText);
			holder.btn = (Button) contentView.findViewById(R.id.suoyaoBtn);
			holder.storeImage = (ImageView) contentView
					.findViewById(R.id.storePicImage);
			holder.distance = (TextView) contentView
					.findViewById(R.id.distance);
			holder.storeAddress = (TextView) contentView
					.findViewById(R.id.storeAddress);
			holder.renjunText = (TextView) contentView
					.findViewById(R.id.renjunText);
			holder.usingText = (TextView) contentView
					.findViewById(R.id.usingText);

			if (isShowDistance) {
				holder.distance.setVisibility(View.VISIBLE);
			} else {
				holder.distance.setVisibility(View.GONE);
			}
			contentView.setTag(holder);
		} else {
			holder = (HolderView) contentView.getTag();
		}
		// A new listener is created on each bind with the current store's aid and title, so a
		// recycled row requests for the store it now shows.
		holder.btn.setOnClickListener(new SuoyaoStoreListener(store
				.getAid(), store.getTitle()));
		holder.storeNameTxt.setText(store.getTitle());

		// The distance is written as metres, e.g. 350 shows "350m". The text is set even when the
		// view is hidden.
		holder.distance.setText(store.getDistace() + "m");

		holder.storeAddress.setText("地址:" + store.getAddress());

		holder.renjunText.setText("人均:" + store.getRjxf());

		bitmapManager.loadBitmap("http://www.store.example"
				+ store.getLitpic(), holder.storeImage, 8);
		// stores without an active offer can be asked for one
		if (store.getActCount() == 0 || store.getActCount()==-1) {
			holder.storeDiscountText.setText("该商铺暂无活动");
			holder.storeDiscountText.setTextColor(Color.GRAY);
			holder.usingText.setText("索要优惠人数:" + store.getDemanded());
			holder.btn.setVisibility(View.VISIBLE);
		} else {
			holder.storeDiscountText.setText("折扣:" + store.getZhekou());
			holder.btn.setVisibility(View.GONE);
			holder.storeDiscountText.setTextColor(Color.RED);
			holder.usingText.setText("使用优惠人数:" + store.getVirtual());
		}
		return contentView;
	}

	static class HolderView {
		ImageView storeImage;
		TextView distance, storeNameTxt, storeDiscountText, renjunText,
				usingText;
		TextView storeAddress;
		Button btn;

	}

	class SuoyaoStoreListener implements View.OnClickListener {

		String aid, title;

		public SuoyaoStoreListener(String aid, String title) {

			this.aid = aid;
			this.title = title;
		}

		@Override
		public void onClick(View v) {

			// Login is checked at click time, so a user who logs in after the list was built goes
			// straight to SuoyaoActivity.
			if (appContext.getLoginUser() != null) {
				Intent intent_suoyao = new Intent(context, SuoyaoActivity.class);
				intent_suoyao.putExtra("aid", aid);
				context.startActivity(intent_suoyao);
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle("由于您还有没登录，您不能及时收到索要回馈，请先登录。");

				builder.setItems(new String[] { "登录", "直接发送", "取消" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// which follows the item order: 0 opens login, 1 sends the
								// request, and 2 (cancel) does nothing beyond dismissing.
								if (which == 0) {
									Intent intent = new Intent(context,
											LoginActivity.class);
									context.startActivity(intent);
								} else if (which == 1) {
									// The request runs off the UI thread. The message is sent from
									// finally, so suoyaoHandler is told of both a null result and
									// an AppException, as ERROR.
									new Thread(new Runnable() {
										public void run() {
											Message msg = suoyaoHandler
													.obtainMessage();

											try {

												ResultInfo resultInfo = appContext
														.suoyao(aid);
												if (resultInfo == null) {
													msg.what = ERROR;
												} else {
													msg.what = SUCCESS;
													msg.obj = resultInfo;
												}
											} catch (AppException e) {
												msg.what = ERROR;
												e.printStackTrace();
											} finally {
												suoyaoHandler.sendMessage(msg);

											}

										}
									}).start();
								}
								// Dismisses for all three choices, including after starting the
								// login screen or the send thread.
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}

	}

	/**
	 * Made by the no-argument Handler constructor, so it runs on the thread that built the
	 * adapter. ERROR gives a fixed failure toast; result code 1 gives a success toast; any other
	 * code shows the server's message.
	 */
	Handler suoyaoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ERROR) {
				Toast.makeText(context, "索要失败", Toast.LENGTH_LONG).show();
			} else {
				ResultInfo resultInfo = (ResultInfo) msg.obj;
				if (resultInfo.getResultCode() == 1) {
					Toast.makeText(context, "索要成功",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, resultInfo.getResultInfo(),
							Toast.LENGTH_LONG).show();
				}
			}
		}

	};

	/**
	 * ERROR, or SUCCESS without an object, shows the same failure toast. SUCCESS with an object
	 * shows its toString. Any other what value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == ERROR) {
				Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == SUCCESS) {
				if (msg.obj != null) {
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
				}
			}

		}

	};

}
