/*
 * Shows a form for filling in the logged-in user's profile details (sex, birthday, job, degree,
 * mobile and QQ) and saves them to the server. onCreate starts initUserInfo, which fetches the
 * current details on a background thread, and gethandler copies them into the widgets on the UI
 * thread. Submit reads the widgets and calls regdetail, also on a background thread, and
 * updateHandler reports the result. The shared user field is the baseline for awarding 5 coins for
 * each field filled in for the first time. showShareDialog then adds those coins to the login
 * user's count.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.entity.User;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

public class AddUserInfoActivity extends Activity implements View.OnClickListener {
	/**
	 * Passed to showDialog by the birthday button and matched in onCreateDialog.
	 */
	final int DATE_DIALOG_ID = 100;

	private ProgressDialog progressDialog;

	private LinearLayout birthdayBtn, degreeBtn, jobBtn;
	private TextView birthdayText, jobText, degreeText;
	private LinearLayout man, woman;
	private ImageView manImage, womanImage;
	private EditText phoneEdit, qqEdit;
	private LinearLayout back, submit;

	String[] jobStrings, degreeStrings;

	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * 0 means no sex chosen, 1 is the man view and 2 the woman view.
	 */
	int curSelSex = 0;
	/**
	 * Stored job code: (index + 1) * 500, so 500 to 4000, with 0 meaning unset.
	 */
	int curJobValue = 0;
	/**
	 * Stored degree code: index + 1, so 1 to 6, with 0 meaning unset.
	 */
	int curDegreeValue = 0;

	/**
	 * ERROR equals a Message's default what of 0, so a message that is never set to SUCCESS reads
	 * as a failure.
	 */
	final int SUCCESS = 1;
	final int ERROR = 0;

	/**
	 * Null until a load succeeds; after a successful save it is overwritten with the saved values,
	 * so it always holds the last known server state.
	 */
	User user;

	AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_user_info);
		initWidgets();
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();

		final Calendar c = Calendar.getInstance();
		// The picker opens on 1990 with today's month and day unless a date was already picked.
		mYear = 1990;
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// The array order fixes the job codes: index 2 is stored as (2 + 1) * 500 = 1500.
		jobStrings = new String[8];
		jobStrings[0] = "学生";
		jobStrings[1] = "专业技术人员";
		jobStrings[2] = "商业服务人员";
		jobStrings[3] = "教师";
		jobStrings[4] = "公务员";
		jobStrings[5] = "医生";
		jobStrings[6] = "军人";
		jobStrings[7] = "其他";
		degreeStrings = new String[6];
		degreeStrings[0] = "初中以上";
		degreeStrings[1] = "高中/中专";
		degreeStrings[2] = "大学专科";
		degreeStrings[3] = "大学本科";
		degreeStrings[4] = "硕士";
		degreeStrings[5] = "博士以上";

		initUserInfo();
	}

	private void initWidgets() {
		birthdayBtn = (LinearLayout) findViewById(R.id.birthdayBtn);
		degreeBtn = (LinearLayout) findViewById(R.id.degreeBtn);
		jobBtn = (LinearLayout) findViewById(R.id.jobBtn);
		birthdayText = (TextView) findViewById(R.id.birthdayText);
		jobText = (TextView) findViewById(R.id.jobText);
		degreeText = (TextView) findViewById(R.id.degreeText);
		man = (LinearLayout) findViewById(R.id.man);
		woman = (LinearLayout) findViewById(R.id.woman);
		manImage = (ImageView) findViewById(R.id.manimage);
		womanImage = (ImageView) findViewById(R.id.womanimage);
		phoneEdit = (EditText) findViewById(R.id.phoneEdit);
		qqEdit = (EditText) findViewById(R.id.QQEdit);
		back = (LinearLayout) findViewById(R.id.back);
		submit = (LinearLayout) findViewById(R.id.submit);

		birthdayBtn.setOnClickListener(this);
		degreeBtn.setOnClickListener(this);
		jobBtn.setOnClickListener(this);
		man.setOnClickListener(this);
		woman.setOnClickListener(this);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);

		// Shown at once because onCreate starts the load right after this; gethandler dismisses
		// it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载，请稍后");
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.birthdayBtn) {
			showDialog(DATE_DIALOG_ID);
		} else if (v.getId() == R.id.jobBtn) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择职业");
			builder.setItems(jobStrings,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							jobText.setText(jobStrings[position]);
							// Example: picking index 3 stores 2000, which gethandler maps back as
							// 2000 / 500 - 1 = 3.
							curJobValue = (position + 1) * 500;
						}
					});
			builder.create().show();
		} else if (v.getId() == R.id.degreeBtn) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("选择学历");
			builder.setItems(degreeStrings,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							degreeText.setText(degreeStrings[position]);
							// Example: index 4 stores 5, which gethandler maps back to index 4.
							curDegreeValue = position + 1;
						}
					});
			builder.create().show();
		} else if (v.getId() == R.id.man) {
			manImage.setImageDrawable(getResources().getDrawable(R.drawable.sel));
			womanImage.setImageDrawable(getResources().getDrawable(
					R.drawable.no_sel));
			curSelSex = 1;
		} else if (v.getId() == R.id.woman) {
			manImage.setImageDrawable(getResources().getDrawable(R.drawable.no_sel));
			womanImage.setImageDrawable(getResources().getDrawable(
					R.drawable.sel));
			curSelSex = 2;
		} else if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		}else if (v.getId() == R.id.submit) {
			// Without the loaded details there is nothing to compare the fields with.
			if (user == null) {
				Toast.makeText(this, "个人信息加载失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			String _sex = "";
			if (curSelSex == 0) {
				_sex = "";
			} else if (curSelSex == 1) {
				_sex = "男";
			} else if (curSelSex == 2) {
				_sex = "女";
			}
			String _birthday = birthdayText.getText().toString();
			jobText.getText().toString();
			degreeText.getText().toString();
			String _phone = phoneEdit.getText().toString();
			String _qq = qqEdit.getText().toString();
			// The untouched birthday text is sent as an empty string, so it does not count as
			// filled in.
			if(_birthday.equals("选择...")){
				_birthday = "";
			}

			String mid = appContext.getLoginUser().getMid();
			progressDialog.show();
			// Unset job and degree go out as "0", the value regdetail treats as previously empty.
			regdetail(mid, _sex, _birthday, curJobValue+"",
					curDegreeValue+"", _phone, _qq);
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			// The month is zero-based, so 15 March 1990 shows as "1990-3-15".
			birthdayText.setText(new StringBuilder().append(year).append("-")
					.append(monthOfYear + 1).append("-").append(dayOfMonth));

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// showDialog creates this dialog once and reuses it, so later openings keep the picker's
		// own last date.
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	/**
	 * Built on the UI thread, so handleMessage runs there and may touch the widgets the loader
	 * thread cannot.
	 */
	Handler gethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == SUCCESS) {
				User user = (User) msg.obj;
				// A sex value matching none of the three cases leaves the radio images and
				// curSelSex unchanged.
				if (user.getSex().equals("")) {
					manImage.setImageDrawable(getResources().getDrawable(
							R.drawable.no_sel));
					womanImage.setImageDrawable(getResources().getDrawable(
							R.drawable.no_sel));
					curSelSex = 0;
				} else if (user.getSex().equals("男")) {
					manImage.setImageDrawable(getResources().getDrawable(
							R.drawable.sel));
					womanImage.setImageDrawable(getResources().getDrawable(
							R.drawable.no_sel));
					curSelSex = 1;
				} else if (user.getSex().equals("女")) {
					manImage.setImageDrawable(getResources().getDrawable(
							R.drawable.no_sel));
					womanImage.setImageDrawable(getResources().getDrawable(
							R.drawable.sel));
					curSelSex = 2;
				}

				if (!user.getBirthday().equals("")) {
					birthdayText.setText(user.getBirthday());
				}

				if (!user.getVocation().equals("0")) {
					curJobValue = Integer.parseInt(user.getVocation());
					// Example: a stored 1500 gives 1500 / 500 = 3, shown as jobStrings[2].
					int position = Integer.parseInt(user.getVocation()) / 500;
					jobText.setText(jobStrings[position - 1]);
				}
				
				if (!user.getEducation().equals("0")) {
					curDegreeValue = Integer.parseInt(user.getEducation());
					int position = Integer.parseInt(user.getEducation());
					degreeText.setText(degreeStrings[position - 1]);
				}

				if (!user.getMobile().equals("")) {
					phoneEdit.setText(user.getMobile());
				}

				if (!user.getQq().equals("")) {
					qqEdit.setText(user.getQq());
				}

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AddUserInfoActivity.this);
				builder.setTitle("提示");
				builder.setMessage("个人信息加载失败，请重试");
				builder.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retry reruns the same background load, which posts back to this
								// handler again.
								initUserInfo();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();

			}
		}
	};

	private void initUserInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The message is obtained before the call, so finally can post it whether the load
				// succeeds, returns null or throws.
				Message msg = gethandler.obtainMessage();
				try {
					user = appContext.userdetail(appContext.getLoginUser().getMid());
					// On a null result, what stays 0 (ERROR), so the retry dialog appears.
					if (user != null) {
						msg.what = SUCCESS;
						msg.obj = user;
					}
				} catch (AppException e) {
					msg.what = ERROR;
					e.printStackTrace();
				} finally {
					gethandler.sendMessage(msg);
				}
			}
		}).start();
	}

	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == SUCCESS) {
				Toast.makeText(AddUserInfoActivity.this, "更新成功", Toast.LENGTH_SHORT)
						.show();
				// arg1 carries the coin count; 0 means nothing new was filled in, so no dialog is
				// shown.
				if (msg.arg1 != 0) {
					showShareDialog(msg.arg1);
				}
			} else {
				Toast.makeText(AddUserInfoActivity.this, "更新失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private void regdetail(final String mid, final String sex,
			final String birthday, final String vocation,
			final String education, final String mobile, final String qq) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = updateHandler.obtainMessage();
				// Preset to failure so an exception or a non-"1" reply both reach the handler as
				// ERROR.
				msg.what = ERROR;
				try {
					// Each field filled in for the first time earns 5 coins
					int lebi = 0;
					// These checks compare against the user as last loaded or saved, so a field
					// counts only if it was empty or "0" before this submit.
					if (user.getSex().equals("") && !sex.equals("")) {
						lebi = lebi + 5;
					}
					if (user.getBirthday().equals("") && !birthday.equals("")) {
						lebi = lebi + 5;
					}
					if (user.getVocation().equals("0") && !vocation.equals("0")) {
						lebi = lebi + 5;
					}
					if (user.getEducation().equals("0") && !education.equals("0")) {
						lebi = lebi + 5;
					}
					if (user.getMobile().equals("") && !mobile.equals("")) {
						lebi = lebi + 5;
					}
					if (user.getQq().equals("") && !qq.equals("")) {
						lebi = lebi + 5;
					}
					String result = appContext.regdetail(mid, sex, birthday,
							vocation, education, mobile, qq);
					// The server reports success only with the exact string "1".
					if (result != null && result.equals("1")) {
						msg.what = SUCCESS;
						msg.arg1 = lebi;
						// Updating the baseline here means a second submit of the same values
						// earns no more coins.
						user.setSex(sex);
						user.setBirthday(birthday);
						user.setVocation(vocation);
						user.setEducation(education);
						user.setMobile(mobile);
						user.setQq(qq);
					}
				} catch (AppException e) {
					e.printStackTrace();
				} finally {
					updateHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void showShareDialog(final int lebi) {
		AlertDialog.Builder builder = new AlertDialog.Builder(AddUserInfoActivity.this);
		builder.setTitle("提示");
		builder.setMessage("感谢参与，您获得了"+lebi+"个乐币");
		builder.setPositiveButton("领取", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The coin count is stored as a string: "20" plus 10 coins is written back as
				// "30". Only the in-memory login user changes.
				int lb = Integer.parseInt(appContext.getLoginUser().getLeb_num());
				appContext.getLoginUser().setLeb_num(lb+lebi+ "");
			}
		});
		builder.create().show();
	}
	/**
	 * Back goes through AppManager, like the back button, and returns true to consume the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	AppManager.getAppManager().finishActivity();  
        	return true;
        }  
  
        return super.onKeyDown(keyCode, event);  
    }  
	public void onResume() {
        super.onResume();
        // The Umeng analytics onResume/onPause calls are paired to time this screen's session.
        MobclickAgent.onResume(this);
    }
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
