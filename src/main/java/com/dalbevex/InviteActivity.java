/*
 * Lists the device's contacts for inviting, filters them as the user types, and credits the
 * logged-in user when an invite message is reported sent. onCreate loads the contacts on the main
 * thread into two lists and binds the shown list to a ContactAdapter. Each change to the search
 * text rebuilds the shown list from the full copy. A receiver for Constants.MessageReceiver reacts
 * to the send result: on success a worker calls invite2Score and reports through inviteHandler,
 * which updates the cached score and shows a toast. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.ContactAdapter;
import com.welvalin.app.util.Constants;
import com.welvalin.entity.ContactInfo;
import com.welvalin.entity.ResultInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout back;
	
	private EditText searchEdit;
	
	private ListView listView;
	/**
	 * contactList is the list handed to the adapter, and the filter clears and refills it.
	 * contactList_temp keeps every loaded contact so that filtering can restore the full set.
	 */
	private List<ContactInfo> contactList = new ArrayList<ContactInfo>(); 
	private List<ContactInfo> contactList_temp = new ArrayList<ContactInfo>();
	
	private ContactAdapter contactAdapter;
	private ProgressDialog progressDialog;
	
	private SMSReceiver smsReceiver;
	
	AppContext appContext;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite);
		
        AppManager.getAppManager().addActivity(this);
        
        initWidgets();
		// A failed load is only logged. The adapter is still built over whatever contacts were
		// added before the failure.
		try {
			loadContacts();
		} catch (Exception e) {
			e.printStackTrace();
		}
		contactAdapter = new ContactAdapter(this, contactList);
		listView = (ListView)findViewById(R.id.contactList);
		listView.setAdapter(contactAdapter);
		
		smsReceiver = new SMSReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.MessageReceiver);
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
		this.registerReceiver(smsReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		
		// The receiver's worker and inviteHandler read the login user through this field.
		appContext =(AppContext) getApplication();

	}
	
	// Loads every contact that has both a name and a phone number
	public void loadContacts() throws Exception {
		Uri uri = Uri.parse("content://com.android.contacts/contacts");
		ContentResolver resolver = this.getContentResolver();
		// The first query returns only contact ids. Each contact's data rows are then queried
		// separately inside the loop.
		Cursor cur_id = resolver.query(uri, new String[] { "_id" }, null, null, null);
		
		while (cur_id.moveToNext()) {
		    ContactInfo info = new ContactInfo();
		    int _id = cur_id.getInt(0);
		    info.setContractID(_id);
		    // The photo is decoded for every contact, including contacts dropped below for lacking
		    // a name or number.
		    Bitmap photo_bmp = this.getPhoto(_id + "");
		    info.setContractPhoto(photo_bmp);
		    uri = Uri.parse("content://com.android.contacts/contacts/" + _id + "/data");
		    Cursor cur_phone = resolver.query(uri, new String[] { 
		        "mimetype", "data1", "data2" }, null, null, null);
		    // The mimetype of each row decides what data1 holds: a name row sets the name and a
		    // phone row sets the number. When a contact has several phone rows, the last one read
		    // overwrites the others.
		    while (cur_phone.moveToNext()) {
		        String data = cur_phone.getString(cur_phone.getColumnIndex("data1"));
		        String mimetype = cur_phone.getString(cur_phone.getColumnIndex("mimetype"));
		        if ("vnd.android.cursor.item/name".equals(mimetype)) {
		        	info.setContractName(data);
		        } else if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
		        	info.setContractPhone(data);
		        }
		    }
		    cur_phone.close();
		    // A contact missing either a name or a number is dropped. This is why the filter can
		    // call contains on both fields without a null check.
		    if (info.getContractName() != null && info.getContractPhone() != null) {
		    	contactList.add(info);
		    	contactList_temp.add(info);
		    }
		}
		cur_id.close();
		
	}
	
	public Bitmap getPhoto(String people_id) {
	    ContentResolver cr = this.getContentResolver();
	    // The id arrives as a decimal string, for example "42", and is parsed back to a long to
	    // build the contact URI.
	    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(people_id));
	    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
	    Bitmap photo = BitmapFactory.decodeStream(input);
	    return photo;
	}
	
	
	private void initWidgets() {
		back = (LinearLayout)findViewById(R.id.back);
		back.setOnClickListener(this);
		searchEdit = (EditText)findViewById(R.id.search_edittext);
		searchEdit.addTextChangedListener(new EditTextWatcher());
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			AppManager.getAppManager().finishActivity();
			break;
		}
	}
	
	class EditTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable arg0) {
			List<ContactInfo> list = new ArrayList<ContactInfo>();
			String content = searchEdit.getText().toString();
			// An empty query refills contactList in place from the full copy. The field is not
			// replaced because the adapter was given this list object.
			if (content.equals("")){
				contactList.clear();
				for(ContactInfo cInfo : contactList_temp){
					contactList.add(cInfo);
				}
				contactAdapter.notifyDataSetChanged();
			}else{
				for (int i = 0; i < contactList_temp.size(); i++) {
					ContactInfo info = contactList_temp.get(i);
					// Matching is a case-sensitive substring test on the name or the number; for
					// example, "138" keeps any contact whose number contains 138.
					boolean b1 = info.getContractName().contains(content);
					boolean b2 = info.getContractPhone().contains(content);
					if (b1 || b2) {
						list.add(info);
					}
				}
				// Matches are collected into a separate list first and then copied into
				// contactList, so the full copy is only read.
				contactList.clear();
				for(ContactInfo cInfo : list){
					contactList.add(cInfo);
				}
				contactAdapter.notifyDataSetInvalidated();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
			
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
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
	
	class SMSReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// getResultCode holds the code set by whoever sent the broadcast. RESULT_OK starts the
			// score update, and any other code shows the send-failed toast.
			if (intent.getAction().equals(Constants.MessageReceiver)) {
				switch(getResultCode()){
					case Activity.RESULT_OK:
			        	progressDialog = new ProgressDialog(InviteActivity.this);
			    		progressDialog.setMessage("正在更新积分数据，请稍后");
			    		progressDialog.show();
			    		
			    		new Thread(new Runnable(){
							@Override
							public void run() {
								// msg.what codes: 0 means the call threw or returned null, 1 means
								// the server's result code was 1, and 2 means any other server
								// code, with the server's text in obj.
								Message msg = inviteHandler.obtainMessage();
						    	try {
									// The logged-in member's id is sent with the value 1, so a
									// logged-in user must exist here.
									ResultInfo resultInfo = appContext.invite2Score(appContext.getLoginUser().getMid(), 1);
									if (resultInfo != null){
										msg.what = resultInfo.getResultCode() == 1 ? 1 : 2;
										msg.obj = resultInfo.getResultInfo();
									}else{
										msg.what = 0;
									}
								} catch (AppException e) {
									msg.what = 0;
									e.printStackTrace();
								} finally{
									// The finally block always posts the message so the progress
									// dialog is dismissed. If something other than an AppException
									// is thrown, what keeps its default of 0.
									inviteHandler.sendMessage(msg);
								}
							}
						}).start();
						break;
					default:
						Toast.makeText(InviteActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// This balances the registerReceiver call made in onCreate.
		this.unregisterReceiver(smsReceiver);
		super.onDestroy();
	}
	
	/**
	 * The field is initialised while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	Handler inviteHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == 0){
	    		Toast.makeText(InviteActivity.this, "更新积分失败", Toast.LENGTH_SHORT).show();
	    	}else if (msg.what == 1){
	    		// Scores are kept as strings and success adds 5 locally, for example "20" becomes
	    		// 25 and is stored as "25", without fetching the score again.
	    		int score = Integer.parseInt(appContext.getLoginUser().getScores())+5;
	    		appContext.getLoginUser().setScores(score+"");
	    		Toast.makeText(InviteActivity.this, "邀请成功", Toast.LENGTH_SHORT).show();
	    	}else {
	    		// Code 2 shows the message text the server returned.
	    		Toast.makeText(InviteActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
	    	}
		}
		
	};
	
}
