/*
 * Drives a phone-verification screen: it shows the number passed in the starting Intent, checks
 * the typed code against the expected code and, on a match, opens the registration or
 * password-recovery screen named by the "from" extra. A countdown runs on a background thread that
 * posts each remaining second to handler, which updates the resend label and re-enables resend at
 * zero. Pressing resend makes a new code, sends it by SMS on another thread through AppContext,
 * and reports the result to sendMsgHander. That handler restarts the countdown on success or shows
 * an error dialog on failure. Each resend replaces yanzhengma, the value the typed code is checked
 * against.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.security.SecureRandom;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;

/**
 * 验证手机号码（注册 / 忘记密码）流程
 */
public class CheckPhoneActivity2 extends Activity implements View.OnClickListener {

    LinearLayout back;
    LinearLayout next;
    LinearLayout reSend;

    TextView phoneText;
    TextView resendTip;
    EditText yanzhengmatEditText;
    // 从哪个页面跳转过来的
    String from;
    // 得到手机号码
    String phoneStr;
    /**
     * Seconds left in the resend countdown; the countdown thread decrements it while sendMsgHander
     * sets it back to 60 on the UI thread.
     */
    int timeLenght;
    AppContext appContext;
    // 得到的验证码
    int yanzhengma;

    /**
     * Receives one message per second from changeText with the remaining seconds in arg1; a value
     * of 0 ends the countdown by restoring the plain label, enabling resend and switching its
     * background.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int len = msg.arg1;
            if (msg.arg1 != 0) {
                resendTip.setText("重发验证码(" + len + ")");
            } else {
                resendTip.setText("重发验证码");
                reSend.setEnabled(true);
                reSend.setBackgroundResource(R.drawable.btn_bg);
            }
        };
    };

    Handler sendMsgHander = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // what is 1 only when the send call returned true; a false result and an AppException
            // both arrive as 0.
            if (msg.what == 1) {
                // Resets the counter before starting a new countdown thread, so it counts from 60
                // down to 0 again.
                timeLenght = 60;
                changeText();
                reSend.setBackgroundResource(R.drawable.resend_bg);
                reSend.setEnabled(false);
                resendTip.setText("重发验证码(60)");
            } else {
                // On failure the button becomes usable again at once instead of waiting for a
                // countdown.
                reSend.setEnabled(true);
                if (isFinishing()) {// 页面已关闭，不再提示
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckPhoneActivity2.this);
                builder.setTitle("提示");
                builder.setMessage("发送失败，请稍后再试");
                builder.setPositiveButton("确定", null);
                builder.create().show();
            }
        };
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_check__);
        AppManager.getAppManager().addActivity(this);

        from = getIntent().getStringExtra("from");
        // Defaults to 0 when the extra is missing, in which case only "0" is accepted as the code.
        yanzhengma = getIntent().getIntExtra("yanzhengma", 0);
        phoneStr = getIntent().getStringExtra("phone");
        timeLenght = 60;
        appContext = (AppContext) getApplication();
        initWidgets();
        // Starts the first countdown; resend stays disabled until it reaches 0.
        changeText();
    }

    private void initWidgets() {
        back = (LinearLayout) findViewById(R.id.back);
        next = (LinearLayout) findViewById(R.id.next);
        phoneText = (TextView) findViewById(R.id.phone);
        reSend = (LinearLayout) findViewById(R.id.resend);
        yanzhengmatEditText = (EditText) findViewById(R.id.yanzhengma);
        resendTip = (TextView) findViewById(R.id.resnedTip);

        phoneText.setText(phoneStr);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        reSend.setOnClickListener(this);
        reSend.setEnabled(false);// 第一次的时候不能点击
        yanzhengmatEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    yanzhengmatEditText.setBackgroundResource(R.drawable.shape_edit_bg);
                } else {
                    yanzhengmatEditText.setBackgroundResource(R.drawable.shape_white_glay);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            AppManager.getAppManager().finishActivity(this);
        } else if (v.getId() == R.id.next) {
            String ya = yanzhengmatEditText.getText().toString();
            // The code is compared as text, so for an expected 420000 the input must be exactly
            // "420000", with no spaces or extra characters.
            if (ya.equals(yanzhengma + "")) {
                // Values of from other than these two make a correct code do nothing.
                if (from.equals("Regist")) {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    intent.putExtra("phone", phoneStr);
                    startActivity(intent);
                } else if (from.equals("FindPassword")) {
                    Intent intent = new Intent(this, FindPasswordActivity.class);
                    intent.putExtra("phone", phoneStr);
                    // Password recovery also passes on the mid extra this screen received.
                    intent.putExtra("mid", getIntent().getStringExtra("mid"));
                    startActivity(intent);
                }

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(CheckPhoneActivity2.this);
                builder.setMessage("验证码输出错误,请重试");
                builder.setNegativeButton("确定", null);
                builder.create().show();
            }
        } else if (v.getId() == R.id.resend) {
             reSend.setEnabled(false);// 发送完成前不能再点
             sendPhoneMsg();
        }
    }

    // 生成验证码（CheckPhoneActivity也用）
    static int newYanzhengma() {
        // Draws from 0 to 999999 and scales short draws up to six digits, e.g. 42 becomes 420000
        // and 7 becomes 700000; draws of 100000 or more are kept as they are.
        int yanzhengma = new SecureRandom().nextInt(1000000);
        if (yanzhengma < 10) {
            yanzhengma *= 100000;
        } else if (yanzhengma >= 10 && yanzhengma < 100) {
            yanzhengma *= 10000;
        } else if (yanzhengma >= 100 && yanzhengma < 1000) {
            yanzhengma *= 1000;
        } else if (yanzhengma >= 1000 && yanzhengma < 10000) {
            yanzhengma *= 100;
        } else if (yanzhengma >= 10000 && yanzhengma < 100000) {
            yanzhengma *= 10;
        }
        return yanzhengma;
    }

    // 验证码短信内容
    static String smsContent(int yanzhengma) {
        // Builds a percent-encoded message with the numeric code inserted between two fixed
        // encoded parts.
        return "%C4%FA%B5%C4%CA%D6%BB%FA%D1%E9%D6%A4%C2%EB%CA%C7" + yanzhengma
                + "%20%0A%A1%BE%C0%D6%CF%FB%D2%A1%CA%D6%BB%FA%D3%C5%BB%DD%A1%BF";
    }

    // 发送短信
    void sendPhoneMsg() {
        // Replaces the expected code before sending, so the earlier code stops matching even if
        // this send fails.
        yanzhengma = newYanzhengma();
        String sendContent = smsContent(yanzhengma);
        // The network send runs off the UI thread; its result goes back through sendMsgHander.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Message msg = sendMsgHander.obtainMessage();
                try {
                    boolean isSuccess = appContext.snedPhoneMsg(phoneStr, sendContent);
                    if (isSuccess) {
                        msg.what = 1;
                    } else {
                        msg.what = 0;
                    }
                } catch (AppException e) {
                    msg.what = 0;
                    e.printStackTrace();
                } finally {
                    // Sent in finally so the UI hears back whichever branch set what, including
                    // after an exception.
                    sendMsgHander.sendMessage(msg);
                }
            }
        }).start();
    }

    void changeText() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Each pass captures the current count, waits one second, then posts it, so counts
                // 60 down to 0 reach handler about a second apart and the final 0 arrives after
                // roughly 61 seconds.
                while (timeLenght >= 0) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = timeLenght;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.sendMessage(msg);
                    timeLenght--;
                }
            }
        }).start();
    }

    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Consumes the back key so the default handling is skipped and the screen is closed
        // through AppManager instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果按下的是回退键
            AppManager.getAppManager().finishActivity();// 结束掉当前的activity
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
