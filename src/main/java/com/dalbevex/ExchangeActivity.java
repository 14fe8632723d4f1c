/*
 * Converts the logged-in user's coin balance into points at ten coins per point. The header shows
 * the name, balance and points of the AppContext login user. A text watcher caps the typed input
 * at the balance and mirrors input/10 as the point count. The exchange button sends the typed
 * amount to appContext.exchange on a worker thread. On a result code of 1, exchangehandler updates
 * the local user's balance and points, refreshes the header and clears both fields.
 */
package com.dalbevex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.entity.ResultInfo;
import com.welvalin.entity.User;

/**
 * 兑换
 */
public class ExchangeActivity extends Activity implements View.OnClickListener {
	private LinearLayout back;
	private TextView userName;
	private TextView userLebi;
	private TextView userScore;
	private TextView inputTip;
	private TextView exchangeNumEditText;// 用户输入兑换乐币的控件
	private TextView exchangeNumTextView;// 根据用户输入显示兑换积分的控件
	private LinearLayout exchangeNumEditTextBg;
	private Button exchageBtn;
	private AppContext appContext;// 用户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		initWidgets();
		setWidgets();
	}

	private void initWidgets() {
		back = (LinearLayout) findViewById(R.id.back);
		userName = (TextView) findViewById(R.id.userName);
		userLebi = (TextView) findViewById(R.id.userLebi);
		userScore = (TextView) findViewById(R.id.userScore);
		inputTip = (TextView) findViewById(R.id.inputTip);
		exchangeNumEditText = (TextView) findViewById(R.id.exchangeNumEditText);
		exchangeNumTextView = (TextView) findViewById(R.id.exchangeNumTextView);
		exchageBtn = (Button) findViewById(R.id.exchangeBtn);
		exchangeNumEditTextBg = (LinearLayout) findViewById(R.id.exchangeNumEditTextBg);
		back.setOnClickListener(this);
		exchageBtn.setOnClickListener(this);
		exchangeNumEditText.addTextChangedListener(new EditWatcher());

	}

	private void setWidgets() {
		// Requires a logged-in user. This same User object is later changed by the handler and
		// re-read here to refresh the labels.
		User userInfo = appContext.getLoginUser();
		userName.setText(userInfo.getUname());
		userLebi.setText("可用乐币:" + userInfo.getLeb_num());
		userScore.setText("当前积分:" + userInfo.getScores());
		inputTip.setText("注:输入乐币不大于" + userInfo.getLeb_num() + "，10乐币可兑换1积分");

	}

	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		} else if (v.getId() == R.id.exchangeBtn) {
			// Empty or whitespace-only input sends nothing and shows no message.
			if (!exchangeNumEditText.getText().toString().trim().equals("")) {
				new Thread(new Runnable() {
					public void run() {
						Message msg = exchangehandler.obtainMessage();
						try {
							// The typed coin count is what gets sent, not the point count shown
							// beside it.
							ResultInfo resultInfo = appContext.exchange(
									appContext.getLoginUser().getMid(),
									exchangeNumEditText.getText().toString());
							// A null result and an AppException both become what=0, which shows
							// the failure toast.
							if (resultInfo == null) {
								msg.what = 0;
							} else {
								msg.what = 1;
								msg.obj = resultInfo;
							}
						} catch (AppException e) {
							msg.what = 0;
							e.printStackTrace();
							// finally still runs after this return, so the failure message reaches
							// the handler.
							return;
						} finally {
							exchangehandler.sendMessage(msg);
						}
					}
				}).start();
			}
		}

	}

	Handler exchangehandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(ExchangeActivity.this, "兑换失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				ResultInfo resultInfo = (ResultInfo) msg.obj;
				if (resultInfo.getResultCode() == 1) {
					Toast.makeText(ExchangeActivity.this, "兑换成功",
							Toast.LENGTH_SHORT).show();
					User user = appContext.getLoginUser();
					// The local balance drops by ten times the shown point count. Typing 25 shows
					// 2 points, so the balance falls by 20 and the points rise by 2.
					int newLebi = Integer.parseInt(user.getLeb_num())
							- (Integer.parseInt(exchangeNumTextView.getText()
									.toString())) * 10;
					user.setLeb_num(newLebi + "");
					int newScore = Integer.parseInt(user.getScores())
							+ Integer.parseInt(exchangeNumTextView.getText()
									.toString());
					user.setScores(newScore + "");
					// Rewrites every header label from the updated User, including the coin label
					// that is set again below.
					setWidgets();
					// Clearing the input fires the watcher with an empty string, which it ignores.
					exchangeNumTextView.setText("");
					exchangeNumEditText.setText("");
					userLebi.setText("可用乐币:" + user.getLeb_num());
				} else {
					Toast.makeText(ExchangeActivity.this,
							resultInfo.getResultInfo(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	class EditWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			// Empty text is skipped because parseInt would throw on it.
			if (!s.toString().equals("")) {
				// 判断用户输入数字是否大于用户实际拥有的乐币数量
				int max=Integer.parseInt(appContext.getLoginUser().getLeb_num());
				int input=Integer.parseInt(s.toString());
				if (input > max) {
					// setText fires this watcher again with the shorter text, and this repeats
					// until the value fits. With a balance of 120, typing 1205 becomes 120, which
					// then shows 12 points.
					exchangeNumEditText.setText(s.toString().subSequence(0,
							s.toString().length() - 1));
					Animation shake = AnimationUtils.loadAnimation(
							ExchangeActivity.this, R.anim.shake);// 加载动画资源文件
					exchangeNumEditTextBg.startAnimation(shake); // 给组件播放动画效果

					// Puts the cursor after the last remaining digit so that typing continues at
					// the end.
					CharSequence text = exchangeNumEditText.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}

				} else {
					// Integer division rounds down: 19 coins shows 1 point, and 9 coins shows 0.
					int exchangeNum = Integer.parseInt(s.toString()) / 10;
					exchangeNumTextView.setText(exchangeNum + "");
				}

			}

		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
