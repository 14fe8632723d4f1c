/*
 * Shows one merchant's details. They are loaded by merchant aid when the "merchant" extra is
 * present and by activity id from "ActId" otherwise. onCreate fills the title from the extra, then
 * loadStoreInfo fetches on a worker thread and posts the result to infoHandler. infoHandler stores
 * the merchant and its aid and calls showInfo, which fills the header, the activity rows and the
 * related-merchant rows. Until that merchant arrives, onClick ignores every button except back.
 * Saving to favourites follows the same worker-then-handler path through save and saveHandler, and
 * it requires login.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.entity.Merchant;
import com.welvalin.entity.MerchantAct;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户详情：extra "merchant"（只用其aid）或 "ActId"（活动id）
 */
public class DetailActivity extends Activity implements View.OnClickListener {

	AppContext appContext;
	private Merchant merchant;
	/**
	 * Starts from the extra and is replaced by the loaded merchant's aid, so it is set after a
	 * load by activity id too.
	 */
	private String aid;
	private String actId;

	private LinearLayout back;
	private TextView title;
	private ImageView storeBanner;
	private LinearLayout storeAddressBtn;
	private TextView storeAddress;
	private LinearLayout storePhoneBtn;
	private TextView storePhone;
	private TextView storeInfo;
	private LinearLayout actLayout;
	private TextView noActip;
	private LinearLayout relateLayout;
	private TextView noRelate;
	private Button storePhotoBtn;
	private Button commentStore;
	private Button saveStore;
	private LoadingDialog loadingDialog;

	/**
	 * Message codes shared by infoHandler and saveHandler.
	 */
	final int SUCCESS = 1;
	final int ERROR = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail1);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		initWidgets();

		Merchant data = (Merchant) getIntent().getSerializableExtra("merchant");
		if (data != null) {
			aid = data.getAid();
			title.setText(data.getTitle());
		}
		actId = getIntent().getStringExtra("ActId");
		loadStoreInfo();
	}

	private void initWidgets() {
		back = (LinearLayout) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		storeBanner = (ImageView) findViewById(R.id.store_banner);
		storeAddressBtn = (LinearLayout) findViewById(R.id.storeAddressBtn);
		storeAddress = (TextView) findViewById(R.id.store_address);
		storePhoneBtn = (LinearLayout) findViewById(R.id.storePhoneBtn);
		storePhone = (TextView) findViewById(R.id.store_phone);
		storeInfo = (TextView) findViewById(R.id.store_info);
		actLayout = (LinearLayout) findViewById(R.id.actLayout);
		noActip = (TextView) findViewById(R.id.noActip);
		relateLayout = (LinearLayout) findViewById(R.id.relateLayout);
		noRelate = (TextView) findViewById(R.id.noRelate);
		storePhotoBtn = (Button) findViewById(R.id.storePhotoBtn);
		commentStore = (Button) findViewById(R.id.comment_store);
		saveStore = (Button) findViewById(R.id.save_store);

		back.setOnClickListener(this);
		storeAddressBtn.setOnClickListener(this);
		storePhoneBtn.setOnClickListener(this);
		storePhotoBtn.setOnClickListener(this);
		commentStore.setOnClickListener(this);
		saveStore.setOnClickListener(this);
	}

	/**
	 * Falls back when there is no login or no login user, so callers never receive null.
	 */
	private String getMid() {
		if (appContext.isLogin() && appContext.getLoginUser() != null) {
			return appContext.getLoginUser().getMid();
		}
		return "";
	}

	/**
	 * 加载商户详情
	 */
	private void loadStoreInfo() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText("请稍后");
		loadingDialog.show();
		// Read on the main thread before the worker starts, so the request uses the login state of
		// that moment.
		final String mid = getMid();
		new Thread(new Runnable() {
			public void run() {
				Message msg = infoHandler.obtainMessage();
				try {
					Merchant result;
					// The merchant extra wins when both extras are given. With neither,
					// getStoreInfo2 receives a null actId.
					if (aid != null) {
						result = appContext.getStoreInfo(aid, mid);
					} else {
						result = appContext.getStoreInfo2(actId, mid);
					}
					// A merchant without an aid counts as a failure, since the later actions all
					// read it.
					if (result != null && result.getAid() != null) {
						msg.what = SUCCESS;
						msg.obj = result;
					} else {
						msg.what = ERROR;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = ERROR;
				} finally {
					infoHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private Handler infoHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before branching so the dialog closes on success and failure alike.
			loadingDialog.dismiss();
			if (msg.what == SUCCESS) {
				merchant = (Merchant) msg.obj;
				aid = merchant.getAid();
				showInfo();
			} else {
				Toast.makeText(DetailActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
			}
		};
	};

	private void showInfo() {
		title.setText(merchant.getTitle());
		String pic = merchant.getBanner();
		// Uses the banner when there is one. When it is null or empty, litpic is used instead.
		if (pic == null || pic.equals("")) {
			pic = merchant.getLitpic();
		}
		BitmapManager bitmapManager = new BitmapManager(BitmapFactory.decodeResource(
				getResources(), R.drawable.loading_large));
		// The stored path is relative and gets a fixed host prefix here.
		bitmapManager.loadBitmap("http://www.store.example" + pic, storeBanner);
		storeAddress.setText(merchant.getAddress());
		storePhone.setText(merchant.getPhone());
		storeInfo.setText(merchant.getDescri());

		// 商户的活动
		actLayout.removeAllViews();
		List<MerchantAct> actList = merchant.getMerchantActList();
		if (actList == null || actList.size() == 0) {
			noActip.setVisibility(View.VISIBLE);
		} else {
			noActip.setVisibility(View.GONE);
			for (int i = 0; i < actList.size(); i++) {
				// Held in a final local so each row's listener captures its own activity.
				final MerchantAct act = actList.get(i);
				View row = newRow(actLayout, act.getTitle());
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DetailActivity.this, ActActivity.class);
						intent.putExtra("act_id", act.getId());
						intent.putExtra("storeName", merchant.getTitle());
						intent.putExtra("address", merchant.getAddress());
						startActivity(intent);
					}
				});
			}
		}

		// 相关商户
		relateLayout.removeAllViews();
		List<MerchantAct> relatedList = merchant.getRelatedList();
		if (relatedList == null || relatedList.size() == 0) {
			noRelate.setVisibility(View.VISIBLE);
		} else {
			noRelate.setVisibility(View.GONE);
			for (int i = 0; i < relatedList.size(); i++) {
				final MerchantAct related = relatedList.get(i);
				View row = newRow(relateLayout, related.getTitle());
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens another detail screen on top of this one. Only aid and title are
						// filled, which is all onCreate reads from the extra.
						Intent intent = new Intent(DetailActivity.this, DetailActivity.class);
						Merchant data = new Merchant();
						data.setAid(related.getId());
						data.setTitle(related.getTitle());
						intent.putExtra("merchant", data);
						startActivity(intent);
					}
				});
			}
		}
	}

	private View newRow(LinearLayout parent, String text) {
		// Inflated against the parent for its layout params but not attached (false), then added
		// exactly once below.
		View row = LayoutInflater.from(this).inflate(R.layout.relate_item, parent, false);
		TextView relateTitle = (TextView) row.findViewById(R.id.relateTitle);
		relateTitle.setText(text);
		parent.addView(row);
		return row;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
			return;
		}
		// 详情未加载时不响应
		if (merchant == null) {
			return;
		}
		if (v.getId() == R.id.storeAddressBtn) {
			// 与LequanStoreInfoActivity一致：lat放经度(jingdu，即merchant.getLon())，lon放纬度(weidu)
			Intent intent = new Intent(this, MapActivity.class);
			// Any parse failure, including a null coordinate, shows a notice and skips the map.
			try {
				intent.putExtra("lat", Double.parseDouble(merchant.getLon()));
				intent.putExtra("lon", Double.parseDouble(merchant.getLat()));
			} catch (Exception e) {
				Toast.makeText(this, "暂无位置信息", Toast.LENGTH_SHORT).show();
				return;
			}
			startActivity(intent);
		} else if (v.getId() == R.id.storePhoneBtn) {
			Intent intent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + merchant.getPhone()));
			startActivity(intent);
		} else if (v.getId() == R.id.storePhotoBtn) {
			Intent intent = new Intent(this, StoreImagesActivity.class);
			ArrayList<String> imageList = new ArrayList<String>();
			// A null photo list becomes an empty one, so the next screen always gets a list extra.
			if (merchant.getPhotoList() != null) {
				imageList.addAll(merchant.getPhotoList());
			}
			intent.putExtra("imageList", imageList);
			startActivity(intent);
		} else if (v.getId() == R.id.comment_store) {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("aid", merchant.getAid());
			startActivity(intent);
		} else if (v.getId() == R.id.save_store) {
			if (appContext.isLogin()) {
				save();
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 收藏商户，返回"1"为成功
	 */
	private void save() {
		final String mid = getMid();
		// Copied into finals on the main thread before the worker starts.
		final String storeAid = merchant.getAid();
		final String storeTitle = merchant.getTitle();
		new Thread(new Runnable() {
			public void run() {
				Message msg = saveHandler.obtainMessage();
				try {
					String result = appContext.saveStore(storeAid, mid, storeTitle);
					// Only an exact "1" counts as saved. A null or any other reply is a failure.
					msg.what = "1".equals(result) ? SUCCESS : ERROR;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = ERROR;
				} finally {
					saveHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				Toast.makeText(DetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(DetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
