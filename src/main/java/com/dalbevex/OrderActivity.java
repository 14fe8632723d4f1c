/*
 * Lets the logged-in user redeem the goods passed in the starting intent for points, showing their
 * balance, the cost, what would remain and a delivery address. On start it loads the user's
 * addresses on a worker thread, and handler shows the one tagged 1, which becomes orderUser.
 * Tapping the address area opens OrderUserListActivity for a result, which either supplies a new
 * orderUser or triggers a reload. Submitting asks for confirmation and sends the order on another
 * worker thread. commodityOrderHandler then reports the outcome, updating the cached balance and
 * closing the screen on success.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.entity.Goods;
import com.welvalin.entity.OrderUser;
import com.welvalin.entity.ResultInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换页面Activity
 * 
 */
public class OrderActivity extends Activity implements View.OnClickListener {
	private LinearLayout back;// 返回按钮
	private TextView nameText;// 用户名称
	private TextView telText;// 用户电话
	private TextView addressText;// 用户地址
	private TextView pointsText;// 拥有积分
	private TextView usingText;// 所用积分
	private TextView surplusText;// 剩余积分
	private Button submitBtn;// 提交兑换按钮
	RelativeLayout userInfoBtn; // 用户地址详情布局
	
	/**
	 * Shown instead of userInfoBtn when the user has no addresses; both open the address list.
	 */
	RelativeLayout noUserInfoBtn;// 未填写地址信息是可点击的区域
	
	private AppContext appContext;// 全局的上下文
	private LoadingDialog loadingDialog;
	/**
	 * The address the order is sent to; null until one is loaded or picked, and submit refuses to
	 * go on while it is null.
	 */
	public OrderUser orderUser;
	private Goods goods;
	private List<OrderUser> user_list = new ArrayList<OrderUser>();// 用户收货地址列表

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order);
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		// Read before the login check; the cost shown below comes from it.
		goods = (Goods) getIntent().getSerializableExtra("goods");
		initWidgets();
		if (appContext.getLoginUser() == null) {
			// Nobody is logged in: the login screen opens instead, as the submit button does.
			startActivity(new Intent(this, LoginActivity.class));
			AppManager.getAppManager().finishActivity(this);
			return;
		}
		// Runs only for a logged-in user, since the request uses their member id.
		loadUserInfo();
		// Both values are numeric strings; example: 500 owned and 120 used shows 380 as the
		// remainder, and that text is later stored as the new balance.
		int points = Integer.parseInt(appContext.getLoginUser().getScores());
		int using = Integer.parseInt(goods.getPoints());
		pointsText.setText(points+"");
		usingText.setText(using+"");
		surplusText.setText((points-using)+"");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 初始化控件对象
	 */
	private void initWidgets() {
		back = (LinearLayout) findViewById(R.id.back);
		nameText = (TextView) findViewById(R.id.nameText);
		telText = (TextView) findViewById(R.id.telText);
		addressText = (TextView) findViewById(R.id.addressText);
		pointsText = (TextView) findViewById(R.id.pointsText);
		usingText = (TextView) findViewById(R.id.usingText);
		surplusText = (TextView) findViewById(R.id.surplusText);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		userInfoBtn = (RelativeLayout) findViewById(R.id.userInfoBtn);
		noUserInfoBtn = (RelativeLayout) findViewById(R.id.noUserInfoBtn);
		// One dialog is reused by each load; handler dismisses it on both success and error.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle("正在加载");
		back.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		userInfoBtn.setOnClickListener(this);
		noUserInfoBtn.setOnClickListener(this);
	}
	
	
	
	/**
	 * 加载用户收货地址信息
	 */
	private void loadUserInfo() {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Obtained before the request so the finally block always has a message to send.
				Message msg = handler.obtainMessage();
				try {
					List<OrderUser> userinfolist = appContext.getUserAddressInfo(appContext.getLoginUser().getMid());
					
					// A null list counts as an error, so handler never treats null as the address
					// list.
					if (userinfolist == null) {
						msg.what = ERROR;
					} else {
						msg.obj = userinfolist;
						msg.what = SUCCESS;
					}
				} catch (AppException e) {
					msg.what = ERROR;
					e.printStackTrace();
					// The finally block still runs after this return, so handler receives ERROR
					// and dismisses the dialog.
					return;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	public static final int ERROR = 0;
	public static final int SUCCESS = 1;

	/**
	 * 用户信息加载完成回调执行的方法
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SUCCESS){
				user_list = (List<OrderUser>) msg.obj;
				if(user_list.size()!=0){
					// Reset first so a reload keeps no earlier choice; only the first entry with
					// tag 1 is shown and kept, and if none has tag 1 orderUser stays null and the
					// layouts keep their visibility.
					orderUser = null ;
					for (int i = 0; i < user_list.size(); i++) {
						OrderUser addressInfo = user_list.get(i);
						if(addressInfo.getTag()==1){
							orderUser = addressInfo;
							nameText.setText(addressInfo.getConsignee().toString());
							telText.setText(addressInfo.getTel());
							addressText.setText(addressInfo.getAddress());
							noUserInfoBtn.setVisibility(View.GONE);
							userInfoBtn.setVisibility(View.VISIBLE);
							break;
						}
					}
				}else{
					// An empty list switches to the area that invites the user to add an address.
					noUserInfoBtn.setVisibility(View.VISIBLE);
					userInfoBtn.setVisibility(View.GONE);
				}
			}else{
				Toast.makeText(OrderActivity.this, "加载信息出错", Toast.LENGTH_LONG).show();
			}
			// Dismissed after either branch, matching the show in loadUserInfo.
			loadingDialog.dismiss();
		}
	};
	
	/**
	 * 按钮的点击响应事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {// 返回按钮
			AppManager.getAppManager().finishActivity();
		} else if (v.getId() == R.id.submitBtn) {
			//向服务器发送请求，返回结果
			if(appContext.getLoginUser()!= null){
				// A logged-in user still needs an address loaded or picked before the confirm
				// dialog appears.
				if(this.orderUser == null){
					Toast.makeText(this, "未添加收货地址", Toast.LENGTH_LONG).show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("提示");
					// The cost in the message is read back from usingText, as set in onCreate.
					builder.setMessage("兑换该商品需要支付"+this.usingText.getText()+"积分。您是否要马上兑换？");
					builder.setPositiveButton("兑换", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The ids are read on the UI thread into locals that the worker thread
							// captures.
							String mid = appContext.getLoginUser().getMid();
							String cid = goods.getAid();
							String uid = orderUser.getId();
							new Thread(new Runnable() {
								@Override
								public void run() {
									Message msg = commodityOrderHandler.obtainMessage();
									try {
										// Goods id, member id and address id are passed in this
										// order.
										ResultInfo resultInfo = appContext.commodityOrder(cid, mid, uid);
										if (resultInfo != null) {
											msg.what = SUCCESS;
											msg.obj = resultInfo;
										} else {
											msg.what = ERROR;
										}
									} catch (AppException e) {
										msg.what = ERROR;
										e.printStackTrace();
										// As above, finally still posts the ERROR message to
										// commodityOrderHandler.
										return;
									} finally {
										commodityOrderHandler.sendMessage(msg);
									}
								}
							}).start();
						}
					});
					builder.setNegativeButton("稍后", null);
					builder.create().show();
				}
			}else{
				// The login screen opens on top, and this screen stays open beneath it.
				startActivity(new Intent(this,LoginActivity.class));
			}
			
		} else if(v.getId() == R.id.userInfoBtn || v.getId() == R.id.noUserInfoBtn){
			Intent intent = new Intent(this,OrderUserListActivity.class);
			// Request code 100 is the one onActivityResult checks.
			startActivityForResult(intent, 100);
		}
	}
	
	/**
	 * 提交兑换请求，返回后执行的回调函数
	 */
	Handler commodityOrderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ERROR) {
				Toast.makeText(OrderActivity.this, "提交失败", Toast.LENGTH_LONG).show();
			} else {
				ResultInfo resultInfo = (ResultInfo) msg.obj;
				// A result code of 1 is success; any other code shows the server's own message
				// text.
				if(resultInfo.getResultCode()==1){
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderActivity.this);
					builder.setTitle("提示");
					builder.setMessage("兑换成功，查询更多兑换信息，请关注我的微信公众平台'demo-official'");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Stores the remainder shown since onCreate as the user's new balance
							// before closing, so screens reading the logged-in user see it.
							appContext.getLoginUser().setScores(surplusText.getText().toString().trim());
							AppManager.getAppManager().finishActivity();
						}
					});
					builder.create().show();
				}else{
					Toast.makeText(OrderActivity.this, resultInfo.getResultInfo(), Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	
	/**
	 * 跳转至其它Activity后回调执行
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode: " + requestCode + "resultCode: " + resultCode);
		if (requestCode == 100) {
			// The address list sets RESULT_OK when an entry is picked, with the OrderUser extra.
			if (resultCode == Activity.RESULT_OK){
				// The picked entry becomes orderUser directly, whatever its tag.
				OrderUser addressInfo = (OrderUser) data.getSerializableExtra("OrderUser");
				System.out.println(addressInfo.getConsignee());
				nameText.setText(addressInfo.getConsignee().toString());
				telText.setText(addressInfo.getTel());
				addressText.setText(addressInfo.getAddress());
				noUserInfoBtn.setVisibility(View.GONE);
				userInfoBtn.setVisibility(View.VISIBLE);
				orderUser = addressInfo;
			}else if(resultCode==Activity.RESULT_CANCELED){
				// Leaving the list by back, possibly after adding addresses there, reloads and
				// reselects the tag-1 entry.
				loadUserInfo();
			}
		}
	}
	
	/**
	 * 响应按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回按钮
			AppManager.getAppManager().finishActivity();
			// Returning true stops the default back handling from also running.
			return true;
		}		
		return super.onKeyDown(keyCode, event);
	}
	
}
