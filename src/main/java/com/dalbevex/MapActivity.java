/*
 * Shows a shop's coordinates as text and hands navigation to whatever map app the phone has.
 * onCreate reads the two double extras into jingdu and weidu, and each defaults to 0 when absent.
 * The nav button turns them into a geo: URI for an ACTION_VIEW intent. The back button and the
 * back key close the top screen through AppManager.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 商户位置：显示坐标，导航交给手机上的地图应用
 * 调用方的约定：extra "lat" 为经度(jingdu)，"lon" 为纬度(weidu)，见LequanStoreInfoActivity
 */
public class MapActivity extends Activity implements View.OnClickListener {

	private LinearLayout back;
	private TextView mapView;
	private Button navBtn;
	// 经度
	private double jingdu;
	// 纬度
	private double weidu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);
		AppManager.getAppManager().addActivity(this);
		jingdu = getIntent().getDoubleExtra("lat", 0);
		weidu = getIntent().getDoubleExtra("lon", 0);

		back = (LinearLayout) findViewById(R.id.back);
		mapView = (TextView) findViewById(R.id.map);
		navBtn = (Button) findViewById(R.id.nav);
		mapView.setText("经度：" + jingdu + "\n纬度：" + weidu);
		back.setOnClickListener(this);
		navBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			AppManager.getAppManager().finishActivity();
		} else if (v.getId() == R.id.nav) {
			// A geo URI takes latitude first, so weidu (from the "lon" extra) leads: weidu 31.2
			// and jingdu 121.5 give "geo:31.2,121.5".
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("geo:" + weidu + "," + jingdu));
			// If no installed app can handle the geo URI, startActivity throws
			// ActivityNotFoundException, and this shows a short toast instead of crashing.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有找到地图应用", Toast.LENGTH_SHORT).show();
			}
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
