/*
 * Lets the user create or edit one recipient record (name, phone, address, postcode). When an
 * OrderUser arrives in the intent under "OrderUser", the fields are prefilled and submitting
 * updates that record through modifyAddressInfo; otherwise submitting adds a new one through
 * addUserInfo for the logged-in member. The server call runs on a worker thread, which posts a
 * Message to handler, and handler dismisses the loading dialog and shows a toast on the UI thread.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.entity.OrderUser;
import com.welvalin.entity.ResultInfo;

/**
 * 收件人信息页面
 * 
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

	private EditText consigneeEditText;
	private EditText telEditText;
	private EditText addEditText;
	private EditText zipEditText;
	private Button submitBtn;
	private LinearLayout back;

	/**
	 * Null when no "OrderUser" extra was passed; whether it is null decides both the prefill and
	 * whether submit adds a record or modifies one.
	 */
	OrderUser orderUser;
	private LoadingDialog loadingDialog;

	AppContext appContext;

	/**
	 * Codes the worker thread writes into msg.what; handler reads them to pick the error toast or
	 * the result toast.
	 */
	public static final int SUCCESS = 1;
	public static final int ERROR = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_info);
		// Registering with AppManager lets the back button and back key close this screen through
		// finishActivity.
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		orderUser = (OrderUser) this.getIntent().getSerializableExtra(
				"OrderUser");

		initWidgets();
	}

	private void initWidgets() {
		consigneeEditText = (EditText) findViewById(R.id.consigneeEditText);
		telEditText = (EditText) findViewById(R.id.telEditText);
		addEditText = (EditText) findViewById(R.id.addEditText);
		zipEditText = (EditText) findViewById(R.id.zipEditText);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle("请稍后...");

		// Prefill happens only in edit mode; in add mode the fields start empty.
		if (orderUser != null) {
			consigneeEditText.setText(orderUser.getConsignee());
			telEditText.setText(orderUser.getTel());
			addEditText.setText(orderUser.getAddress());
			zipEditText.setText(orderUser.getZip());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		} else if (v.getId() == R.id.submitBtn) {
			final String consigneeStr = consigneeEditText.getText().toString()
					.trim();
			final String telEditStr = telEditText.getText().toString().trim();
			final String addEditStr = addEditText.getText().toString().trim();
			final String zipEditStr = zipEditText.getText().toString().trim();
			// All four fields must be non-empty after trimming; for example, a postcode of only
			// spaces trims to "" and shows the incomplete-information alert instead of making a
			// network call.
			if (!consigneeStr.equals("") && !telEditStr.equals("")
					&& !addEditStr.equals("") && !zipEditStr.equals("")) {
				loadingDialog.show();
				// The server call runs off the UI thread, and its outcome comes back through
				// handler so that widgets are touched only on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = handler.obtainMessage();
						try {
							ResultInfo resultInfo = null;
							if (orderUser == null) {
								resultInfo = appContext.addUserInfo(appContext
										.getLoginUser().getMid(), consigneeStr,
										addEditStr, zipEditStr, telEditStr);
							} else {
								resultInfo = appContext.modifyAddressInfo(
										orderUser.getId(), appContext
												.getLoginUser().getMid(),
										consigneeStr, addEditStr, zipEditStr,
										telEditStr);
							}
							// A null result is sent as ERROR, so handler's success branch always
							// gets a ResultInfo in msg.obj.
							if (resultInfo != null) {
								msg.what = UserInfoActivity.SUCCESS;
								msg.obj = resultInfo;
							} else {
								msg.what = UserInfoActivity.ERROR;
							}
						} catch (AppException e) {
							e.printStackTrace();
							msg.what = UserInfoActivity.ERROR;
						} finally {
							// Sending in finally posts a message even when the AppContext call
							// throws, so the loading dialog is still dismissed.
							handler.sendMessage(msg);
						}
					}
				}).start();

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("信息填写不完整");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through AppManager, and returning true stops the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This handler is built while the activity is constructed on the UI thread, so handleMessage
	 * runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			if (msg.what == UserInfoActivity.ERROR) {
				Toast.makeText(UserInfoActivity.this, "操作失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				ResultInfo resultInfo = (ResultInfo) msg.obj;
				// Both result codes show the server's own message text from getResultInfo.
				if (resultInfo.getResultCode() == 1) {
					Toast.makeText(UserInfoActivity.this,
							resultInfo.getResultInfo(), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(UserInfoActivity.this,
							resultInfo.getResultInfo(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};
}
