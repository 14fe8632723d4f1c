/*
 * Shows a coupon passed in the "lequan" extra, with aid, address and litpic passed as separate
 * extras. initData shows the coupon panel only for a winning coupon and the no-coupon panel
 * otherwise; it also hides Save for a coupon that already has an id and fetches the picture. Save
 * and merchant verification each run a server call on a worker thread and report to handler with
 * one of four codes, and a success disables the matching button. The info and store buttons pass
 * coupon fields on to LequanInfoActivity and LequanStoreInfoActivity.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.util.AsyncImageLoader;
import com.welvalin.entity.LeQuan;

/**
 * 乐券：显示（中奖或未中奖）、保存、商家验证、详情、商家信息
 */
public class LeQuanActivity extends Activity implements View.OnClickListener {

	private LinearLayout back;
	private ScrollView lequanScro;
	private ScrollView noLequanScro;
	private ImageView lequanImage;
	private TextView nameText;
	private TextView discountText;
	private TextView zkNameText;
	private TextView leNumText;
	private TextView endTimeText;
	private Button saveBtn;
	private Button yanzhengBtn;
	private LinearLayout infoBtn;
	private LinearLayout storeBtn;

	LeQuan leQuan;
	String aid;
	String address;
	String litpic;
	AppContext appContext;
	ProgressDialog progressDialog;

	/**
	 * Codes sent from the save and verify workers to handler. Any other value is ignored there.
	 */
	final int SAVE_OK = 1;
	final int SAVE_FAIL = 2;
	final int CHECK_OK = 3;
	final int CHECK_FAIL = 4;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed for every code, since both actions show the dialog before starting their
			// worker.
			progressDialog.dismiss();
			if (msg.what == SAVE_OK) {
				// Disabling the button after success stops the same coupon from being saved again
				// from this screen.
				saveBtn.setEnabled(false);
				saveBtn.setText("已保存");
				Toast.makeText(LeQuanActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			} else if (msg.what == SAVE_FAIL) {
				Toast.makeText(LeQuanActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
			} else if (msg.what == CHECK_OK) {
				yanzhengBtn.setEnabled(false);
				yanzhengBtn.setText("已验证");
				Toast.makeText(LeQuanActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
			} else if (msg.what == CHECK_FAIL) {
				Toast.makeText(LeQuanActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lequan);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		Intent intent = getIntent();
		leQuan = (LeQuan) intent.getSerializableExtra("lequan");
		aid = intent.getStringExtra("aid");
		address = intent.getStringExtra("address");
		litpic = intent.getStringExtra("litpic");
		// The address extra takes priority, and the coupon's own address is only the fallback.
		if (address == null && leQuan != null) {
			address = leQuan.getAddress();
		}

		initWidgets();
		initData();
	}

	private void initWidgets() {
		back = (LinearLayout) findViewById(R.id.back);
		lequanScro = (ScrollView) findViewById(R.id.lequanScro);
		noLequanScro = (ScrollView) findViewById(R.id.no_lequanScro);
		lequanImage = (ImageView) findViewById(R.id.lequan_win);
		nameText = (TextView) findViewById(R.id.name);
		discountText = (TextView) findViewById(R.id.discount);
		zkNameText = (TextView) findViewById(R.id.zk_name);
		leNumText = (TextView) findViewById(R.id.leNumText);
		endTimeText = (TextView) findViewById(R.id.endTimeText);
		saveBtn = (Button) findViewById(R.id.lequan_save);
		yanzhengBtn = (Button) findViewById(R.id.lequan_yanzheng);
		infoBtn = (LinearLayout) findViewById(R.id.lequan_info);
		storeBtn = (LinearLayout) findViewById(R.id.lequan_store);

		back.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		yanzhengBtn.setOnClickListener(this);
		infoBtn.setOnClickListener(this);
		storeBtn.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍后...");
	}

	private void initData() {
		// A null coupon, or any isWin value other than 1, shows the no-coupon panel and skips the
		// rest.
		if (leQuan == null || leQuan.getIsWin() != 1) {
			lequanScro.setVisibility(View.GONE);
			noLequanScro.setVisibility(View.VISIBLE);
			return;
		}
		lequanScro.setVisibility(View.VISIBLE);
		noLequanScro.setVisibility(View.GONE);
		nameText.setText(leQuan.getTitle());
		discountText.setText(leQuan.getDiscount());
		zkNameText.setText(leQuan.getZk_name());
		leNumText.setText("乐券编号：" + leQuan.getLe_bh());
		endTimeText.setText("有效期至：" + leQuan.getEndtime());
		// 从“我的乐券”进来的乐券已经保存过
		if (leQuan.getId() != null) {
			saveBtn.setVisibility(View.GONE);
		}
		if (litpic != null) {
			// A drawable returned at once is set just below. The callback sets one that arrives
			// later and ignores a null drawable.
			Drawable cached = AsyncImageLoader.getAsyncImageLoader(this).loadDrawable(litpic, lequanImage,
					new AsyncImageLoader.LoadImageCallback() {
						public void onObtainDrawable(Drawable drawable, ImageView imageView) {
							if (drawable != null) {
								imageView.setImageDrawable(drawable);
							}
						}
					});
			if (cached != null) {
				lequanImage.setImageDrawable(cached);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity(this);
		} else if (v.getId() == R.id.lequan_save) {
			// Logged-out users are sent to login and nothing is saved.
			if (!appContext.isLogin()) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			progressDialog.show();
			new Thread(new Runnable() {
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						// Prefers getDiscountValue and falls back to getDiscount when it is null.
						String zhekou = leQuan.getDiscountValue() != null ? leQuan.getDiscountValue() : leQuan.getDiscount();
						String result = appContext.saveLequan(leQuan.getLe_bh(), appContext.getLoginUser().getMid(),
								aid, zhekou, leQuan.getZ_type());
						// Only an exact "1" counts as saved.
						msg.what = "1".equals(result) ? SAVE_OK : SAVE_FAIL;
					} catch (AppException e) {
						msg.what = SAVE_FAIL;
						e.printStackTrace();
					} finally {
						handler.sendMessage(msg);
					}
				}
			}).start();
		} else if (v.getId() == R.id.lequan_yanzheng) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final EditText editText = new EditText(this);
			// The password variation masks the characters as they are typed.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			builder.setTitle("请商家输入验证密码");
			builder.setView(editText);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					final String pwd = editText.getText().toString().trim();
					// An empty password only shows a toast, and the dialog still closes.
					if (pwd.equals("")) {
						Toast.makeText(LeQuanActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
						return;
					}
					progressDialog.show();
					new Thread(new Runnable() {
						public void run() {
							Message msg = handler.obtainMessage();
							try {
								String result = appContext.yanzhenglq(leQuan.getLe_bh(), pwd);
								// Only an exact "1" counts as verified. Any other reply or an
								// exception gives CHECK_FAIL.
								msg.what = "1".equals(result) ? CHECK_OK : CHECK_FAIL;
							} catch (AppException e) {
								msg.what = CHECK_FAIL;
								e.printStackTrace();
							} finally {
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		} else if (v.getId() == R.id.lequan_info) {
			Intent intent = new Intent(this, LequanInfoActivity.class);
			intent.putExtra("note", leQuan.getNote());
			intent.putExtra("info", leQuan.getLeInfo());
			intent.putExtra("notice", leQuan.getNotice());
			startActivity(intent);
		} else if (v.getId() == R.id.lequan_store) {
			Intent intent = new Intent(this, LequanStoreInfoActivity.class);
			intent.putExtra("address", address);
			intent.putExtra("phone", leQuan.getPhone());
			intent.putExtra("lat", leQuan.getLat());
			intent.putExtra("lon", leQuan.getLon());
			// The aid extra received by this screen is forwarded under the name actId.
			intent.putExtra("actId", aid);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
