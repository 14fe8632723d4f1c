/*
 * Runs a shake-to-draw screen. Each accepted shake by a logged-in user uses one of three daily
 * tries, moves the clouds aside and, after a delay, asks appContext for a draw result on a worker
 * thread. The result comes back through shakeHandler on the main thread and is shown in an overlay
 * that is inflated once and reused; closing it plays the reverse animations. The daily count is
 * kept in shared preferences together with the time of the last shake, and showShakeNumTip must
 * run before the limit check so that curShakeNums reflects today. The shake detector is started in
 * onResume and stopped in onPause and onStop.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.util.AutoMusic;
import com.welvalin.app.util.ShakeDetector;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.entity.Goods;
import com.welvalin.entity.LeQuan;
import com.welvalin.entity.ResultInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;

public class ShakeRewardActivity extends Activity implements View.OnClickListener{

	private ShakeDetector mShakeDetector;  
    private Vibrator mVibrator = null;
    private LinearLayout back;
    private ImageView mShakeCloud1;
    private ImageView mShakeCloud2;
    private ImageView mShakeCloud3;
    private ImageView mShakeCloud4;
    private ImageView mShakeCloud5;
    private ImageView mShakeCloud6;
    private ImageView mShakeCloud7;
    private ImageView mShakeCloud8;
    private ImageView mShakeBg;
    private TextView shakeNumTip; 
    private RelativeLayout mShakeViewBg;
    Animation animationLeft;
    Animation animationRight;
    Animation animationAlpha;
    Animation animationAlphaTo1;
    Animation animationScale;
    Animation animationScaleTo0;
    Animation animationBack;
    /**
     * Minimum gap in milliseconds between two shakes that isFastDoubleClick accepts.
     */
    private final static int TIME_INTERVAL = 800;
    /**
     * Time of the last accepted shake; being static, it is shared by every instance of this
     * activity for the life of the process.
     */
    private static long last_shake_time = 0;
    AppContext appContext;
    SharedPreferences sp;
    
    /**
     * Values of Message.what for the outcome of loadShakeResult, read by shakeHandler.
     */
    public static int LOAD_SUCCESS = 1;
	public static int LOAD_ERROR = 0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_reward);
		// Registers with AppManager so that the back key and the back button can close this screen
		// through finishActivity.
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext)getApplication();
		initWidgets();
		initSensor();
		initAnimation();
		// showShakeNumTip reads sp from onResume, so it must be set here in onCreate.
		sp =getSharedPreferences(SharedPreferencesUtil.name, MODE_PRIVATE); 
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that the activity is closed through AppManager instead of by
        // the default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	AppManager.getAppManager().finishActivity();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
    	if(v.getId()==R.id.back){
    		AppManager.getAppManager().finishActivity();
    	}
    }
    
	private void initWidgets(){
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
		mShakeCloud1 = (ImageView)findViewById(R.id.shakeCloud1);
		mShakeCloud2 = (ImageView)findViewById(R.id.shakeCloud2);
		mShakeCloud3 = (ImageView)findViewById(R.id.shakeCloud3);
		mShakeCloud4 = (ImageView)findViewById(R.id.shakeCloud4);
		mShakeCloud5 = (ImageView)findViewById(R.id.shakeCloud5);
		mShakeCloud6 = (ImageView)findViewById(R.id.shakeCloud6);
		mShakeCloud7 = (ImageView)findViewById(R.id.shakeCloud7);
		mShakeCloud8 = (ImageView)findViewById(R.id.shakeCloud8);
		mShakeBg = (ImageView)findViewById(R.id.shake_bg);
		shakeNumTip = (TextView)findViewById(R.id.shake_num_tip);
		mShakeViewBg = (RelativeLayout)findViewById(R.id.shakeViewBg);
	}	

	/**
	 * Each animation is loaded once and the same instance is reused for several views;
	 * cloudTranslate and viewAlpha set its options again on each start.
	 */
	private void initAnimation(){
		animationLeft = AnimationUtils.loadAnimation(this, R.anim.cloud_translate);
		animationRight = AnimationUtils.loadAnimation(this, R.anim.cloud_translate_right);
		animationAlpha = AnimationUtils.loadAnimation(this, R.anim.alpha_to_0);
		animationAlphaTo1 = AnimationUtils.loadAnimation(this, R.anim.alpha_to_1);
		animationScale = AnimationUtils.loadAnimation(this, R.anim.scale_to_1);
		animationScaleTo0 = AnimationUtils.loadAnimation(this, R.anim.scale_to_0);
		animationBack = AnimationUtils.loadAnimation(this, R.anim.cloud_translate_back);
	}
	
	 private void initSensor() {
	        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	        mShakeDetector = new ShakeDetector(this);
	        mShakeDetector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {
	            @Override
	            public void onShake() {
	            	// A shake with no logged-in user opens the login screen and counts nothing.
	            	if(appContext.getLoginUser()==null){
	            		Intent intent = new Intent(ShakeRewardActivity.this,LoginActivity.class);
	            		startActivity(intent);
	            	}else{
	            		// The vibration comes before the debounce check, so every shake from a
	            		// logged-in user vibrates for 800 ms, including the ones that are then
	            		// ignored.
	            		mVibrator.vibrate(800);
	            		// Shakes closer together than TIME_INTERVAL are ignored.
	            		if(!isFastDoubleClick()){
		            		// The daily limit of 3 is compared with the count showShakeNumTip
		            		// loads for today, loaded again here in case the day changed.
		            		showShakeNumTip();
		            		if(curShakeNums==3){
		            			AlertDialog.Builder builder=new AlertDialog.Builder(ShakeRewardActivity.this);
		            			builder.setTitle("提示");
		            			builder.setMessage("今天3次摇一摇机的会已经用完，请明天再来");
		            			builder.setPositiveButton("确定", null);
		            			builder.create().show();
		            		}else{
		            			// A stored true (the default) plays the sound, as in ActActivity.
		            			if(sp.getBoolean(SharedPreferencesUtil.isPlayVideo, true)){
		           		    			appContext.setPalyVideo(true);
		           		    	 	}else{
		           		    			appContext.setPalyVideo(false);
		           		    	 }
		           		    	 if(appContext.isPalyVideo()){
		           		    			AutoMusic.play(ShakeRewardActivity.this,R.raw.shake2, false);
		           		    	 }   	
		            			
		            			// The try is counted and saved with the current time before the
		            			// request is made, so it is used up even if the request later
		            			// fails; for example, a count of 1 becomes 2 and the tip shows 1
		            			// remaining.
		            			curShakeNums++;
		            			SharedPreferences.Editor et = sp.edit();
		            			et.putInt(SharedPreferencesUtil.todayShakeNums, curShakeNums);
		            			et.putLong(SharedPreferencesUtil.lastShakeDate, System.currentTimeMillis());
		            			// commit writes synchronously, so the next showShakeNumTip reads
		            			// the new count and time.
		            			et.commit();
		            			shakeNumTip.setText("您今天还有 "+(3-curShakeNums)+" 次摇一摇机会");
		            			// Clouds 1 to 3 move with the left animation and clouds 4 to 8
		            			// with the right one, while the background fades out.
		            			cloudTranslate(mShakeCloud1, animationLeft);
			            		cloudTranslate(mShakeCloud2, animationLeft);
			            		cloudTranslate(mShakeCloud3, animationLeft);
			            		cloudTranslate(mShakeCloud4, animationRight);
			            		cloudTranslate(mShakeCloud5, animationRight);
			            		cloudTranslate(mShakeCloud6, animationRight);
			            		cloudTranslate(mShakeCloud7, animationRight);
			            		cloudTranslate(mShakeCloud8, animationRight);
			            		viewAlpha(mShakeBg, animationAlpha);
			            		// The draw request starts 1000 ms after the animations are
			            		// started.
			            		new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										loadShakeResult();
									}
								}, 1000);
		            		}   
	            		}

	            	}
	            }
	        });
	    }  
	  /**
	   * Debounces shakes: it returns true when the last accepted shake was less than TIME_INTERVAL
	   * ms ago, and otherwise records now as the last accepted time. For example, after a shake
	   * accepted at 1000, one at 1500 has a gap of 500 and is rejected without moving the mark, so
	   * a shake at 1900 (gap 900) is accepted. A gap of zero or less is also accepted.
	   */
	  public static boolean isFastDoubleClick() {
	      long time = System.currentTimeMillis();   
	      long timeD = time - last_shake_time;
	      if ( 0 < timeD && timeD < TIME_INTERVAL) {   
	          return true;   
	      }   
	      last_shake_time = time;   
	      return false;   
	 }
	@Override  
    protected void onResume() {  
        super.onResume();  
        // The tip is refreshed here so that a day change while the screen was paused resets the
        // count shown.
        mShakeDetector.start();
        MobclickAgent.onResume(ShakeRewardActivity.this);  
        showShakeNumTip();
    }  
	@Override  
    protected void onPause() {  
        super.onPause();  
        mShakeDetector.stop();
        MobclickAgent.onPause(ShakeRewardActivity.this);
    }  

    @Override  
    protected void onStop() {  
        super.onStop();  
        mShakeDetector.stop();
    }  

	/**
	 * Plays the animation once and keeps the view at its end state, so the clouds stay moved aside
	 * until backView plays animationBack.
	 */
	private void cloudTranslate(View view,Animation animation){
		animation.setRepeatCount(0);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
	
	/**
	 * Same steps as cloudTranslate, used for the fades and scales.
	 */
	private void viewAlpha(View view,Animation animation){
		animation.setRepeatCount(0);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}
	/**
	 * Runs the network call off the main thread and hands the outcome to shakeHandler.
	 */
	private void loadShakeResult(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Relies on the user being logged in, which onShake checked before scheduling this
				// call.
				String mid = appContext.getLoginUser().getMid();
				Message msg =shakeHandler.obtainMessage();
				try {
					ResultInfo resultInfo =appContext.getShakeResult(mid);
					msg.what = LOAD_SUCCESS;
					msg.obj =resultInfo;
				} catch (AppException e) {
					msg.what = LOAD_ERROR;
					e.printStackTrace();
					// The return does not skip the finally block, so the message with LOAD_ERROR
					// is still sent.
					return;
				}finally{
					shakeHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and runs
	 * handleMessage there, where views can be changed.
	 */
	Handler shakeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Any what other than LOAD_ERROR is treated as success, and obj is cast to ResultInfo.
			if(msg.what==LOAD_ERROR){
				Toast.makeText(ShakeRewardActivity.this, "加载出错", Toast.LENGTH_LONG).show();
			}else{
				ResultInfo resultInfo = (ResultInfo)msg.obj;
				showShakeResult(resultInfo);
			}
		};
	};
	
	/**
	 * Overlay that shows a draw result; it is null until the first result and is then kept and
	 * reused.
	 */
	private View resultResultView;	
	void showShakeResult(ResultInfo resultInfo){
		// The overlay is inflated, wired to backView and added to mShakeViewBg only once; later
		// results just refill its views.
		if(resultResultView==null){
			resultResultView = LayoutInflater.from(this).inflate(R.layout.shake_result_view, null);
			Button closeBtn = (Button)resultResultView.findViewById(R.id.closeBtn);
			closeBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					backView();
				}
			});
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			resultResultView.setLayoutParams(p);
			// A background alpha of 1 out of 255 leaves the overlay background almost transparent.
			resultResultView.getBackground().setAlpha(1);
			mShakeViewBg.addView(resultResultView);
		
			
		}
		
		ImageView resultTitle =(ImageView)resultResultView.findViewById(R.id.resultTitle);
		TextView shakeMsg = (TextView)resultResultView.findViewById(R.id.shake_msg);
		Button btn = (Button)resultResultView.findViewById(R.id.shake_result_btn);
		// Result code 1 is a win; the prize type is chosen by comparing the class name of the
		// returned object with those of LeQuan, Goods and String.
		if(resultInfo.getResultCode()==1){
			resultTitle.setImageResource(R.drawable.shake_result_win);
			btn.setBackgroundResource(R.drawable.shake_result_get_bg);
			Object obj = resultInfo.getObject();
			if(LeQuan.class.toString().equals(obj.getClass().toString())){
				final LeQuan leQuan = (LeQuan)obj;
				shakeMsg.setText(leQuan.getTitle());
				btn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShakeRewardActivity.this,LeQuanActivity.class);
						// The coupon is marked as won before it is passed on, together with its
						// aid, its address and a full picture URL built from the host and litpic.
						leQuan.setIsWin(1);
						intent.putExtra("lequan", leQuan);
						intent.putExtra("aid", leQuan.getAid());
						intent.putExtra("address", leQuan.getAddress());
						intent.putExtra("litpic", "http://www.shakeshop.example"+leQuan.getLitpic());
						startActivity(intent);
						backView();
					}
				});
			}else if(Goods.class.toString().equals(obj.getClass().toString())){
				final Goods goods = (Goods)obj;
				shakeMsg.setText(goods.getTitle());
				btn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShakeRewardActivity.this,GoodsDetailActivity.class);
						// The goods aid is passed under the key cid.
						intent.putExtra("cid", goods.getAid());
						startActivity(intent);
						backView();
					}
				});
				
			}else if(String.class.toString().equals(obj.getClass().toString())){
				shakeMsg.setText(obj.toString());
				btn.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						backView();
					}
				});
			}
		}else{
			resultTitle.setImageResource(R.drawable.shake_result_failure);
			shakeMsg.setText(resultInfo.getResultInfo());
			// On a failed draw the button gets the "back" background; a later win sets its own.
			btn.setBackgroundResource(R.drawable.shake_result_back_bg);
			btn.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					backView();
				}
			});
		}
		// The overlay appears with the scale animation whatever the outcome.
		viewAlpha(resultResultView, animationScale);
		
	}
	
	/**
	 * Undoes the shake animations: it scales the overlay down to nothing, moves all eight clouds
	 * back and fades the background in again.
	 */
	void backView(){
		viewAlpha(resultResultView, animationScaleTo0);
		cloudTranslate(mShakeCloud1, animationBack);
		cloudTranslate(mShakeCloud2, animationBack);
		cloudTranslate(mShakeCloud3, animationBack);
		cloudTranslate(mShakeCloud4, animationBack);
		cloudTranslate(mShakeCloud5, animationBack);
		cloudTranslate(mShakeCloud6, animationBack);
		cloudTranslate(mShakeCloud7, animationBack);
		cloudTranslate(mShakeCloud8, animationBack);
		viewAlpha(mShakeBg, animationAlphaTo1);
		
	}
	/**
	 * Tries used today; showShakeNumTip sets it and onShake raises it, keeping it in the range 0
	 * to 3.
	 */
	int curShakeNums;
	/**
	 * Reads the saved count and last shake time, and keeps the count only when the saved time and
	 * now format to the same yyyy-MM-dd day in the default time zone. A missing time reads as 0,
	 * which is a day long past, so the count starts at 0. For example, a count of 2 saved
	 * yesterday gives 0 today, and the tip shows 3 tries.
	 */
	private void  showShakeNumTip(){
	
		long lastShakeDate =sp.getLong(SharedPreferencesUtil.lastShakeDate, 0);
		int todayShakeNums = sp.getInt(SharedPreferencesUtil.todayShakeNums, 0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String lastShakeDateStr = sdf.format(lastShakeDate);
		String curDateStr = sdf.format(System.currentTimeMillis());
		// the stored count only applies if the last shake happened today
		if(!lastShakeDateStr.equals(curDateStr))
			curShakeNums = 0;
		else curShakeNums = todayShakeNums;
		shakeNumTip.setText("您今天还有 "+(3-curShakeNums)+" 次摇一摇机会");
	}
}
