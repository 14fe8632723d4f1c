/*
 * Shows three text sections, a note, usage info and a notice, taken from the starting Intent's
 * "note", "info" and "notice" extras. When an extra is missing or empty, a fixed placeholder text
 * is shown in its place. Both the back button and the back key close the screen through
 * AppManager.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalin.app.AppManager;

public class LequanInfoActivity extends Activity {

	private LinearLayout mBack;
	private TextView mLequanNote;
	private TextView mLequanInfo;
	private TextView mLequanNotice;

	private String mNoteStr;
	private String mInfoStr;
	private String noticeStr;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lequan_info);

		AppManager.getAppManager().addActivity(this);

		// initWidgets must run first, because initData writes into the TextViews it looks up.
		initWidgets();
		initData();
	}

	private void initWidgets() {
		mLequanNote = (TextView) findViewById(R.id.lequan_note);
		mLequanInfo = (TextView) findViewById(R.id.lequan_info);
		mLequanNotice = (TextView) findViewById(R.id.lequan_notice);

		mBack = (LinearLayout) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	private void initData() {
		Intent intent=getIntent();
		mNoteStr=intent.getStringExtra("note");
		mInfoStr=intent.getStringExtra("info");
		noticeStr=intent.getStringExtra("notice");
		// null and "" are treated the same; for example, starting without a "note" extra shows the
		// placeholder text.
		if(mNoteStr==null||mNoteStr.equals("")){
			mNoteStr="无优惠详情";
		}
		if(mInfoStr==null||mInfoStr.equals("")){
			mInfoStr="无使用说明";
		}
		if(noticeStr==null||noticeStr.equals("")){
			noticeStr="无温馨提示";
		}
		
		mLequanNote.setText(mNoteStr);
		mLequanInfo.setText(mInfoStr);
		mLequanNotice.setText(noticeStr);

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
