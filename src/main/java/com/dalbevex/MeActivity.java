/*
 * Builds a user profile screen that shows either the logged-in user's name, coin and score counts,
 * avatar and a prize panel, or a login prompt, and sends taps on to other screens. Worker threads
 * fetch recommended merchants, a prize draw, the unread count and avatar uploads, and each posts a
 * Message to a Handler that updates the views on the main thread. The avatar is cached in the app
 * files directory as <mid>.jpg. A picked or captured photo goes through onActivityResult, which
 * writes a copy under /temp/ and uploads it on a thread; on success the upload handler overwrites
 * the cached avatar. initWidgets must run in onCreate before onResume touches any view, and the
 * receiver registered in onCreate is unregistered in onDestroy.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.api.URLs;
import com.welvalin.app.util.AsyncImageLoader;
import com.welvalin.app.util.Constants;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.app.widget.Text_Rubbler;
import com.welvalin.entity.LeQuan;
import com.welvalin.entity.Merchant;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MeActivity extends Activity implements View.OnClickListener{
	
	AppContext appContext;
	private LinearLayout loginBtn;
	private LinearLayout noLoginLayout;
	private LinearLayout loginLayout;
	private LinearLayout leNumlayout;
	private Button meSave;
	private Button meLequan;
	private Button myOrderBtn;
	private TextView userName;
	private TextView lebiNumText;
	Text_Rubbler textRubbler;
	
	TextView recommedID1;
	TextView recommedID2;
	TextView recommedID3;
	TextView recommedID4;
	/**
	 * These are the what codes shared by all three result handlers and their worker threads;
	 * obtainMessage starts what at 0, so a message sent without setting it reads as ERROR.
	 */
	final int SUCCESS = 1;
	final int ERROR = 0;
	private TextView addUserInfo;
	private TextView meJifenText;
	Button lingjiang;
	LinearLayout guajiangNo;
	TextView guajiangTip;
	/**
	 * Set from Math.random only when a winning draw arrives, so it ranges from 0 to 999; it stays
	 * 0 until then, and the lingjiang dialog compares typed text with its decimal string.
	 */
	int guanjiangCode = 0;
	/**
	 * Written by the initDuajiang worker thread only on a win; while it is null, the lingjiang
	 * dialog always rejects the code.
	 */
	LeQuan guajiangleQuan;
	int flag = 0;
	ImageView storePicImage;
	/**
	 * The camera result is cropped and comes back under PHOTO_PICKED_WITH_DATA, so both photo
	 * sources end in the same onActivityResult case.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	
	private Button messageBtn;
	
	private Button userSetBtn;
	
	private LinearLayout messageTipBadge;
	private Button getJifenBtn;
	
	/**
	 * Camera captures are written here; doTakePhoto creates the directory on demand.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * The gallery crop writes here and onActivityResult decodes it back. The name is fixed once
	 * per onCreate, so repeated picks overwrite the same file.
	 */
	File sdcardTempFile;


	/**
	 * Set by doTakePhoto and read when the camera result returns, so it must survive until
	 * onActivityResult.
	 */
	private File mCurrentPhotoFile;

	MessageBadgeReciver messageBadgeReciver;
	
	/**
	 * Receives the unread count from loadNoReadNum in arg1, which is 0 when the fetch fails.
	 */
	private  Handler myMsgNumHander = new Handler(){
		public void handleMessage(Message msg) {
			int noReadNum = msg.arg1;
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initWidgets, because every findViewById there depends on
		// it.
		setContentView(R.layout.me1);
		// Registration with AppManager lets onKeyDown close this screen through
		// AppManager.finishActivity.
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		sdcardTempFile = new File("/mnt/sdcard/", "tmp_pic_"
				+ SystemClock.currentThreadTimeMillis() + ".jpg");

		initWidgets();
		// Recommendations load once per creation, not on each resume.
		initRecommendData();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constants.MessageTipBadge);
		messageBadgeReciver = new MessageBadgeReciver();
		// RECEIVER_NOT_EXPORTED limits the badge receiver to broadcasts sent from inside this app.
		this.registerReceiver(messageBadgeReciver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to the screen, for example after LoginActivity, so the login state
		// and the prize panel are re-evaluated each time.
		if(appContext.isLogin()){
			
			loadNoReadNum();
		 	// Cached avatar path, <files dir>/<mid>.jpg; the upload handler and the download
		 	// callback both write to this same file.
		 	String path= getApplication().getFilesDir().getPath()+"/"+appContext.getLoginUser().getMid()+".jpg";
			File file = new File(path);
			   //若该文件存在
			if(file.exists()){
				storePicImage.setImageBitmap(BitmapFactory.decodeFile(path));
			}else{
			    AsyncImageLoader asyncImageLoader = AsyncImageLoader.getAsyncImageLoader(this);
			    // When the loader's callback delivers a drawable, it is saved to the cache path as
			    // JPEG at quality 100, so later resumes take the file branch above. A null
			    // drawable shows the default image.
			    Drawable cachedImage = asyncImageLoader.loadDrawable(URLs.userPic+appContext.getLoginUser().getMid()+"/myface.jpg", storePicImage,
					new AsyncImageLoader.LoadImageCallback() {
			        	public void onObtainDrawable(Drawable drawable, ImageView imageView) {
			        		if (drawable == null) {
			        			storePicImage.setImageDrawable(getResources().getDrawable(R.drawable.me_photo));
			        		} else {
			        			FileOutputStream fos = null;
								try {
									fos = new FileOutputStream(path);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
			        			
			    				// The cast assumes the loader hands back a BitmapDrawable.
			    				BitmapDrawable bd = (BitmapDrawable) drawable;  
			    		        Bitmap bm = bd.getBitmap(); 
			    				bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			        			storePicImage.setImageDrawable(drawable);
			        		}
						}
			    });
			    if (cachedImage == null) {
					storePicImage.setImageDrawable(getResources().getDrawable(R.drawable.me_photo));
				}
			}
			
			
			noLoginLayout.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);
			leNumlayout.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
			userName.setText(appContext.getLoginUser().getUname());
			lebiNumText.setText("乐币:"+appContext.getLoginUser().getLeb_num());
			meJifenText.setText("积分:"+appContext.getLoginUser().getScores());
			// The time of the last draw is stored in preferences. The default 0L formats as the
			// epoch day, so on a first run it never equals today.
			SharedPreferences sp = this.getSharedPreferences(
					SharedPreferencesUtil.name, Context.MODE_PRIVATE);
			long guajiangTime = sp.getLong(SharedPreferencesUtil.guanjiangTime,
					0L);
			
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd");
			String lastTime = sdf.format(guajiangTime);
			String cur = sdf.format(System.currentTimeMillis());
			// A new draw starts only when the stored day differs from today, the rubbler still
			// shows its "等待中..." placeholder (no draw loaded yet), and the app is not flagged by
			// isGuajiang. For example, a draw stored yesterday plus the placeholder text triggers
			// initDuajiang; a draw stored today takes the next branch and disables the claim
			// button.
			if (!cur.equals(lastTime)
					&& textRubbler.getText().toString()
							.contains("等待中...") && !appContext.isGuajiang()) {
				textRubbler.setVisibility(View.VISIBLE);
				guajiangNo.setVisibility(View.GONE);
				guajiangTip.setText("");
				initDuajiang();
				lingjiang.setEnabled(true);
			} else if (cur.equals(lastTime)) {
				guajiangTip.setText("今日本手机刮奖机会用完");
				textRubbler.setVisibility(View.GONE);
				guajiangNo.setVisibility(View.VISIBLE);
				lingjiang.setEnabled(false);
			}
			// The isGuajiang flag overrides the same-day branch: it shows the panel again and
			// re-enables the button.
			if (appContext.isGuajiang()) {
				textRubbler.setVisibility(View.VISIBLE);
				guajiangNo.setVisibility(View.GONE);
				guajiangTip.setText("");
				lingjiang.setEnabled(true);
			}
			// Applies the cached avatar file again, or the default image when no file exists yet.
			String path1= getApplication().getFilesDir().getPath()+"/"+appContext.getLoginUser().getMid()+".jpg";
			File file1 = new File(path);
			   //若该文件存在
			if(file1.exists()){
			    Bitmap image = BitmapFactory.decodeFile(path1);
			    storePicImage.setImageBitmap(image);
			}else{
				storePicImage.setImageDrawable(getResources().getDrawable(R.drawable.me_photo));
			}
		}else{
			noLoginLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			leNumlayout.setVisibility(View.GONE);
			loginBtn.setVisibility(View.VISIBLE);
			guajiangTip.setText("请先登录");
			textRubbler.setVisibility(View.GONE);
			guajiangNo.setVisibility(View.VISIBLE);
			storePicImage.setImageDrawable(getResources().getDrawable(R.drawable.me_photo));
			lingjiang.setEnabled(false);
		}
		
	}

	private void loadNoReadNum(){
		// The count is fetched off the main thread. The finally block always posts the message,
		// with arg1 set to 0 when AppException is thrown.
		new Thread(new  Runnable() {
			public void run() {
				Message msg = myMsgNumHander.obtainMessage();
				try {
					int num = appContext.getNoReadNum(appContext.getLoginUser().getMid());
					msg.arg1 = num;
				} catch (AppException e) {
					e.printStackTrace();
					msg.arg1 = 0;
				}finally{
					myMsgNumHander.sendMessage(msg);
				}
			}
		}).start();
	}
	
	private void initWidgets(){
		// These lookups fail unless setContentView ran first. Recommendation rows get their click
		// listener later, in the recommend handler, only after data arrives.
		noLoginLayout = (LinearLayout) findViewById(R.id.no_login_layout);
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);
		loginBtn = (LinearLayout) findViewById(R.id.login);
		meSave = (Button) findViewById(R.id.me_save);
		lebiNumText = (TextView) findViewById(R.id.lebiNum);
		userName =(TextView) findViewById(R.id.userName);
		meSave = (Button) findViewById(R.id.me_save);
		meLequan = (Button) findViewById(R.id.me_lequan);
		myOrderBtn = (Button) findViewById(R.id.myOrderBtn);
		textRubbler = (Text_Rubbler) findViewById(R.id.rubbler);
		recommedID1 = (TextView) findViewById(R.id.recommedID1);
		recommedID2 = (TextView) findViewById(R.id.recommedID2);
		recommedID3 = (TextView) findViewById(R.id.recommedID3);
		recommedID4 = (TextView) findViewById(R.id.recommedID4);
		addUserInfo = (TextView) findViewById(R.id.adduserinfo);
		meJifenText = (TextView) findViewById(R.id.me_jifen);
		lingjiang = (Button) findViewById(R.id.lingjiang);
		guajiangNo = (LinearLayout) findViewById(R.id.guajiang_no);
		guajiangTip = (TextView) findViewById(R.id.guajiangTip);
		storePicImage = (ImageView) findViewById(R.id.storePicImage);
		messageBtn = (Button) findViewById(R.id.message);
		userSetBtn = (Button) findViewById(R.id.userSetBtn);
		getJifenBtn = (Button) findViewById(R.id.getJifenBtn);
		messageTipBadge = (LinearLayout) findViewById(R.id.messageTipBadge);
		// Starts the rubbler view with an opaque gray ARGB colour and the two numeric settings
		// shown.
		textRubbler
				.beginRubbler(0xFF757575, 25, 10.0F);
		leNumlayout = (LinearLayout) findViewById(R.id.lenumlayout);
		loginBtn.setOnClickListener(this);
		meSave.setOnClickListener(this);
		meLequan.setOnClickListener(this);
		lingjiang.setOnClickListener(this);
		storePicImage.setOnClickListener(this);
		addUserInfo.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		userSetBtn.setOnClickListener(this);
		getJifenBtn.setOnClickListener(this);
		lebiNumText.setOnClickListener(this);
		meJifenText.setOnClickListener(this);
		myOrderBtn.setOnClickListener(this);
		
	}

	/**
	 * Dispatches on view id. Most entries need a logged-in user; otherwise they shake
	 * noLoginLayout instead of navigating. Some checks use isLogin and others getLoginUser() !=
	 * null.
	 */
	public void onClick(View v) {
		if(v.getId()== R.id.login){
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}else if(v.getId()== R.id.me_save){
			if(appContext.isLogin()){
				Intent intent = new Intent(this,MySaveActivity.class);
				startActivity(intent);
			}else{
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				noLoginLayout.startAnimation(shake);
			}
		}else if(v.getId()== R.id.me_lequan){
			if(appContext.isLogin()){
				Intent intent = new Intent(this,MyLequanActivity.class);
				startActivity(intent);
			}else{
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				noLoginLayout.startAnimation(shake);
			}
		}else if(v.getId()==R.id.recommedID1 ||v.getId()==R.id.recommedID2||v.getId()==R.id.recommedID3||v.getId()==R.id.recommedID4){
			// The tag holds the Merchant set by the recommend handler; rows without a
			// recommendation carry a null tag, so tapping them does nothing.
			Merchant merchant = (Merchant) v.getTag() ;
			if(merchant != null){
				Intent intent = new Intent(this,DetailActivity.class);
				intent.putExtra("merchant",merchant);
				startActivity(intent);
			}
		}else if(v.getId() == R.id.lingjiang){
			// The typed text must equal guanjiangCode exactly as a decimal string: code 42 needs
			// "42", not "042". On a match it opens LeQuanActivity and hides the claim button; any
			// other input shows an error toast.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final EditText editText = new EditText(this);
			editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			builder.setTitle("输入验证码");
			builder.setView(editText);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {						
				public void onClick(DialogInterface arg0, int arg1) {
					if(guajiangleQuan != null && editText.getText().toString().equals(guanjiangCode+"")){
						Intent intent = new Intent(MeActivity.this, LeQuanActivity.class);
						intent.putExtra("lequan", guajiangleQuan);
						intent.putExtra("aid", guajiangleQuan.getAid());
						intent.putExtra("address", guajiangleQuan.getAddress());
						// The relative litpic path is prefixed with a fixed site root before it is
						// passed on.
						intent.putExtra("litpic", "http://www.shop-portal.example"+guajiangleQuan.getLitpic());
						startActivity(intent);
						lingjiang.setVisibility(View.GONE);
					}else{
						Toast toast = Toast.makeText(MeActivity.this,
								"验证码错误", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
			builder.create().show();
		}else if(v.getId()== R.id.storePicImage){
			// Changing the avatar requires login; logged-out taps get no feedback.
			if(appContext.isLogin()){
				AlertDialog.Builder builder = new AlertDialog.Builder(MeActivity.this);
				builder.setTitle("选择照片");
				builder.setItems(new String[] { "手机相册", "拍照" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Item 0 opens the gallery with crop extras asking for a square
								// 180x180 output in sdcardTempFile; the result returns under
								// PHOTO_PICKED_WITH_DATA.
								if (arg1 == 0) {
									
								    Intent intent = new Intent(Intent.ACTION_PICK);      
								    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");// 调用Android系统自带的一个图库      
								    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));  // 剪切后的图像存放位置  
								    intent.putExtra("crop", "true");      
								    intent.putExtra("aspectX", 1);
								    intent.putExtra("aspectY", 1);      
								    intent.putExtra("outputX", 180);      
								    intent.putExtra("outputY", 180);      
								    startActivityForResult(intent,PHOTO_PICKED_WITH_DATA);    
								} else {
									// The camera path needs mounted external storage, because
									// PHOTO_DIR is on it.
									String status = Environment
											.getExternalStorageState();
									if (status.equals(Environment.MEDIA_MOUNTED)) {
										doTakePhoto();// 用户点击了从照相机获取
										
									} else {
										Toast.makeText(
												getApplicationContext(),
												"没有SD卡", Toast.LENGTH_LONG)
												.show();
									}
								}
							}
						});
				builder.create().show();
			}
		}else if(R.id.adduserinfo == v.getId()){
			if(appContext.getLoginUser() != null){
				Intent intent = new Intent(this,AddUserInfoActivity.class);
				startActivity(intent);
			}else{
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				noLoginLayout.startAnimation(shake);
			}
		}else if(v.getId() == R.id.message){
			if(appContext.getLoginUser() != null){
				Intent intent = new Intent(this,MyMessageActivity.class);
				startActivity(intent);
				// setPackage limits the broadcast to this app, and the badge is also hidden
				// locally without waiting for any receiver.
				Intent hidderBadge = new Intent();
				hidderBadge.setAction(Constants.HiddenMessageTipBadge);
				hidderBadge.setPackage(getPackageName());
				sendBroadcast(hidderBadge);
				messageTipBadge.setVisibility(View.GONE);
			}else{
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				noLoginLayout.startAnimation(shake);
			}
		}else if(v.getId() == R.id.userSetBtn){
			if(appContext.getLoginUser() != null){
				Intent intent = new Intent(this,UserLoginSetActivity.class);
				startActivity(intent);
			}else{
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				noLoginLayout.startAnimation(shake);
			}
		}else if(v.getId() == R.id.getJifenBtn || v.getId()== R.id.me_jifen){
			if(appContext.getLoginUser() != null){
				Intent intent = new Intent(this,GetLebiActivity.class);
				startActivity(intent);
			}else{
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				noLoginLayout.startAnimation(shake);
			}
		}else if(v.getId() == R.id.lebiNum){
			// The custom layout is installed on the dialog's window after show(); a touch outside
			// the dialog dismisses it.
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.get_lebi_dialog);
			dlg.setCanceledOnTouchOutside(true);
		}else if(v.getId() == R.id.myOrderBtn){
			if(appContext.getLoginUser() != null){
				Intent intent = new Intent(this,MyOrderActivity.class);
				startActivity(intent);
			}else{
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				noLoginLayout.startAnimation(shake);
			}
		}
	}

	
	/**
	 * Produces names like IMG_yyyyMMdd_HHmmss.jpg at one-second resolution, so two captures within
	 * the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	/**
	 * Shared between onActivityResult and the upload thread; a fresh message is obtained for each
	 * upload before the thread starts.
	 */
	Message uploadFmsg;
	
	/**
	 * SUCCESS shows the uploaded bitmap and writes it over the cached <mid>.jpg. Any other what,
	 * including the untouched default 0, shows a failure toast and restores the cached or default
	 * avatar.
	 */
	Handler uploadFileHandler = new Handler(){
		public void handleMessage(Message msg) {
		if(msg.what == SUCCESS){
			Bitmap  photo =(Bitmap) msg.obj;
			storePicImage.setImageBitmap(photo);
			String name ="/"+appContext.getLoginUser().getMid()+".jpg";
		 	try {
			 	FileOutputStream fos = new FileOutputStream(getApplication().getFilesDir().getPath()+name);
			 	photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}catch (Exception e) {
			}
			
		}else{
			Toast.makeText(MeActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			String path= getApplication().getFilesDir().getPath()+"/"+appContext.getLoginUser().getMid()+".jpg";
			File file = new File(path);
			   //若该文件存在
			if(file.exists()){
			    Bitmap image = BitmapFactory.decodeFile(path);
			   
			    storePicImage.setImageBitmap(image);
			}else{
				storePicImage.setImageDrawable(getResources().getDrawable(R.drawable.me_photo));
			}
		}
		};
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// Cancelled or failed results are ignored.
		if (RESULT_OK == resultCode) {
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// The captured photo goes to the crop screen, whose result comes back as
			// PHOTO_PICKED_WITH_DATA.
			doCropPhoto(mCurrentPhotoFile);
			break;
		case PHOTO_PICKED_WITH_DATA:
			    // First tries the crop output file. If it is missing or cannot be decoded, the
			    // else branch falls back to the bitmap in the result's "data" extra.
			    final Bitmap  photo =BitmapFactory.decodeFile(sdcardTempFile.getAbsolutePath()); 
			    if (null != photo) {  
			    	FileOutputStream out = null;
			    	getContentResolver();  

			    	   try {  
			    		    uploadFmsg = uploadFileHandler.obtainMessage();
			    			// The copy for upload goes to files/temp/<mid>.jpg; the thread uploads
			    			// it from that path.
			    			final String name ="/temp/"+appContext.getLoginUser().getMid()+".jpg";
			    		   	out = new FileOutputStream(getApplication().getFilesDir().getPath()+name);
			    		   	photo.compress(Bitmap.CompressFormat.JPEG, 100, out);//质量默认100
			    		   	new Thread(new  Runnable() {
								public void run() {
									String strResult = appContext.uploadFile(URLs.uploadImage,getApplication().getFilesDir().getPath()+name);
									// The upload returns the string "1" on success; any other
									// reply is treated as ERROR.
									if(strResult.equals("1")){
										uploadFmsg.what = SUCCESS;
										uploadFmsg.obj = photo;
									}else{
										uploadFmsg.what = ERROR;											
									}
									uploadFileHandler.sendMessage(uploadFmsg);
								}
							}).start();
			    	   }catch (Exception e) {  
			    		   e.printStackTrace();
			    		   // Here what is still 0, so the handler takes its failure branch.
			    		   uploadFileHandler.sendMessage(uploadFmsg);
			    	   }finally{
			    		   if (out != null) {
			    			   try {  
			    				   out.flush();  
			    				   out.close();  
			    			   } catch (IOException e) {  
			    				   e.printStackTrace();  
			    			   }  
			    		   }
			    	   }  

			    }  
			    else{
			    	 // The "data" extra is filled when the crop was asked for return-data, as
			    	 // getCropImageIntent does.
			    	 final Bitmap photo1 = data == null ? null : (Bitmap) data.getParcelableExtra("data");
			    	 
			    	 uploadFmsg = uploadFileHandler.obtainMessage();
			    	 // Without a bitmap, the untouched message (what 0) makes the handler show the
			    	 // failure toast.
			    	 if (photo1 == null) {// 剪切没有得到图片
			    		 uploadFileHandler.sendMessage(uploadFmsg);
			    		 break;
			    	 }
			    	 final String name ="/temp/"+appContext.getLoginUser().getMid()+".jpg";
			    	 FileOutputStream  fos;
					try {
						fos = new FileOutputStream(getApplication().getFilesDir().getPath()+name);
					
	 		 		    	
			    		   	photo1.compress(Bitmap.CompressFormat.JPEG, 100, fos);//质量默认100
			    		   	new Thread(new  Runnable() {
								public void run() {
									String strResult = appContext.uploadFile(URLs.uploadImage,getApplication().getFilesDir().getPath()+name);
									if(strResult.equals("1")){
										uploadFmsg.what = SUCCESS;
										uploadFmsg.obj = photo1;
										uploadFileHandler.sendMessage(uploadFmsg);
									}else{
										uploadFmsg.what = ERROR;
										uploadFileHandler.sendMessage(uploadFmsg);
									}
								}
							}).start();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						uploadFileHandler.sendMessage(uploadFmsg);
					}
			    }   
			break;
		}
		}

	}
	protected void doCropPhoto(File f) {
		// Any exception, such as no activity handling the crop action, is swallowed, so the photo
		// is silently dropped.
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {

			
		}
	}
	/**
	 * Constructs an intent for image cropping. 调用图片剪辑程序
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// Asks for a square 1:1 crop scaled to 180x180 and returned in the "data" extra, which
		// onActivityResult reads when no file was written.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		return intent;
	}


	protected void doTakePhoto() {
		// mkdirs runs before naming the file so the camera has a directory to write into. If no
		// camera app exists, ActivityNotFoundException is ignored.
		try {
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {

		}
	}

	/**
	 * Constructs an intent for capturing a photo and storing it in the given
	 * file.
	 */
	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera write to the file, which is why the result handler crops
		// mCurrentPhotoFile instead of reading the returned data.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(f));
		return intent;
	}
	/**
	 * Fills the four rows from the list. With a 2-item list, rows 1–2 get titles and Merchant
	 * tags, rows 3–4 get "没有推荐" and null tags. Listeners are attached only in this branch.
	 */
	Handler recommend = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what== SUCCESS){
				List<Merchant> list = (List<Merchant>) msg.obj;
				// 推荐不足四个时，其余几行显示没有推荐
				TextView[] recommeds = { recommedID1, recommedID2, recommedID3, recommedID4 };
				for (int i = 0; i < recommeds.length; i++) {
					recommeds[i].setText(i < list.size() ? list.get(i).getTitle() : "没有推荐");
					recommeds[i].setTag(i < list.size() ? list.get(i) : null);
				}
				recommedID1.setOnClickListener(MeActivity.this);
				recommedID2.setOnClickListener(MeActivity.this);
				recommedID3.setOnClickListener(MeActivity.this);
				recommedID4.setOnClickListener(MeActivity.this);
			}else{
				recommedID1.setText("没有推荐");
				recommedID2.setText("没有推荐");
				recommedID3.setText("没有推荐");
				recommedID4.setText("没有推荐");
			}
		};
	};
	/**
	 * 加载推荐商家信息
	 */
	private void initRecommendData(){
		// Uses an empty mid when logged out. A null or empty list, or an AppException, yields
		// ERROR, and finally always posts the message.
		new Thread(new  Runnable() {
			public void run() {
				Message msg = recommend.obtainMessage();
				try {
					String mid = "";
					if(appContext.getLoginUser()!=null){
						mid = appContext.getLoginUser().getMid();
					}
					List<Merchant> merchants = appContext.recommendList(mid);
					if(merchants== null || merchants.size()==0){
						msg.what = ERROR;
					}else{
						msg.obj = merchants;
						msg.what = SUCCESS;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = ERROR;
				} finally{
					recommend.sendMessage(msg);
				}
			}
		}).start();
	}
	
	
	/**
	 * On a win, Math.random()*1000 is truncated to an int: 0.4567 gives 456. The rubbler then
	 * shows the title, the discount and that code.
	 */
	Handler guajiangHnadler = new Handler(){
		public void handleMessage(Message msg) {
		if(msg.what== SUCCESS){
			LeQuan  leQuan = (LeQuan) msg.obj;
			guanjiangCode = (int) (Math.random()*1000);
			textRubbler.setText(leQuan.getTitle()+" "+leQuan.getDiscount()+"(验证码："+guanjiangCode+")");	
		}else{
			textRubbler.setText("谢谢惠顾");	
		}	
		};
	};
	/**
	 * 加载刮奖数据
	 */
	private void initDuajiang(){
		// Runs only while logged in. A null or non-winning result returns early, but finally still
		// posts the message with what 0, so the handler shows "谢谢惠顾".
		new Thread(new  Runnable() {
			public void run() {
				if(appContext.isLogin()){
					Message msg = guajiangHnadler.obtainMessage();
					try {
						LeQuan leQuan;
						leQuan = appContext.guajiang(appContext.getLoginUser().getMid());
						if(leQuan== null|| leQuan.getIsWin()!=1){
							return;
						}
						msg.what = SUCCESS;
						msg.obj  = leQuan;
						// Assigned on the worker thread before the message is posted, so the claim
						// dialog sees it once the handler has run.
						guajiangleQuan = leQuan;
					} catch (AppException e) {
						msg.what = ERROR;
					}finally{
						guajiangHnadler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen through AppManager and consumes the key, so the default back
		// handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onPause() {
		super.onPause();
		// Pairs with the MobclickAgent.onResume call in onResume.
		MobclickAgent.onPause(this);
	}
	
	/**
	 * A missing BadgeNum extra defaults to 0 and hides the badge; any non-zero count shows it.
	 */
	private class MessageBadgeReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Constants.MessageTipBadge)){
				
				int badgeNum = intent.getIntExtra("BadgeNum", 0);
				if(badgeNum==0){
					messageTipBadge.setVisibility(View.GONE);
				}else{
					messageTipBadge.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered, before the activity is torn down.
		unregisterReceiver(messageBadgeReciver);
		super.onDestroy();
	}
	
}
