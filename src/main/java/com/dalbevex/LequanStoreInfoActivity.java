/*
 * Shows a store's address and phone number from Intent extras and offers three actions: open
 * DetailActivity for the activity id, open MapActivity with the coordinates, or, after a
 * confirmation dialog, call the number. init looks up the views and reads the extras. initWidgets
 * then fills in the text and attaches the listeners, so the two must run in that order.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvalin.app.AppManager;

public class LequanStoreInfoActivity extends Activity {

	
	private TextView mAddress;
	private TextView mPhone;
	private Button mStore;
	private LinearLayout mBack;
	private LinearLayout mAddressLay;
	private LinearLayout mPhoneLay;
	
	private String mAddressStr;
	private String mPhoneStr;
	private String lat;
	private String lon;
	private String actId;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lequan_store_info);
		
		AppManager.getAppManager().addActivity(this);
		
		init();
		initWidgets();
		
		
	}
	private void init() {
		mAddress=(TextView) findViewById(R.id.address);
		mPhone=(TextView) findViewById(R.id.phone);
		mStore=(Button) findViewById(R.id.storeBtn);
		mBack=(LinearLayout) findViewById(R.id.back);
		mAddressLay=(LinearLayout) findViewById(R.id.addressLay);
		mPhoneLay=(LinearLayout) findViewById(R.id.phoneLay);
		
		Intent intent=getIntent();
		mAddressStr=intent.getStringExtra("address");
		mPhoneStr=intent.getStringExtra("phone");
		// The coordinates stay strings until the address row is tapped. Double.parseDouble then
		// throws NumberFormatException for text that is not a number and NullPointerException for
		// a missing extra.
		lat=intent.getStringExtra("lat");
		lon=intent.getStringExtra("lon");
		actId=intent.getStringExtra("actId");
		
	}
	private void initWidgets() {
		mAddress.setText(mAddressStr);
		mPhone.setText(mPhoneStr);
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppManager.getAppManager().finishActivity();
			}
		});
		
		mStore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent(LequanStoreInfoActivity.this,DetailActivity.class);
				// The extra is put under "ActId", while init reads the incoming id from "actId".
				intent.putExtra("ActId", actId);
				startActivity(intent);
				
			}
		});

		mAddressLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// MapActivity receives the coordinates as doubles parsed from the stored strings.
				Intent intent=new Intent(LequanStoreInfoActivity.this,MapActivity.class);
				intent.putExtra("lat", Double.parseDouble(lon));
				intent.putExtra("lon", Double.parseDouble(lat));
				startActivity(intent);
				
				
			}
		});	
		
		mPhoneLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is shown first, and then its window's content is replaced with the
				// my_dialog layout, whose title, message and two buttons are filled in below.
				final AlertDialog dlg = new AlertDialog.Builder(
						LequanStoreInfoActivity.this).create();
				dlg.show();
				Window window = dlg.getWindow();
				window.setContentView(R.layout.my_dialog);
				
				TextView title=(TextView) window.findViewById(R.id.title);
				title.setText("拨打电话");
				TextView message=(TextView) window.findViewById(R.id.message);
				message.setText("是否拨打电话："+mPhoneStr);
				Button okBtn = (Button) window.findViewById(R.id.button_ok);
				okBtn.setText("拨打");
				okBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dlg.dismiss();
						// ACTION_CALL places the call directly instead of opening the dialer, and
						// Android requires the CALL_PHONE permission for it.
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + mPhoneStr));
						startActivity(intent);
					}
				});

				Button cancelBtn = (Button) window.findViewById(R.id.button_cancel);
				cancelBtn.setText("稍后");
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen through AppManager and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
   
   
   
}
