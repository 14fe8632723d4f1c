/*
 * Shows one exchangeable goods item, chosen by the cid extra, and lets a logged-in user order it.
 * onCreate runs initData, initWidgets and initGoodsInfo in that order: the first sets appContext
 * and cid, the second binds views and shows loadingDialog, and the third fetches the goods on a
 * worker thread. The result reaches handler on the main thread, which dismisses the dialog, fills
 * the text, HTML body and swipeable image pager, and stores the goods field. The submit button
 * then checks login, whether the goods loaded, and whether the user's scores cover the goods'
 * points before opening OrderActivity.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.app.widget.ScrollLayout;
import com.welvalin.entity.Goods;

/**
 * 兑换商品详情
 */
public class GoodsDetailActivity extends Activity implements View.OnClickListener{
	private LinearLayout back;
	private Button submit;
	private ScrollView scroller;
	private ScrollLayout goodsImageScroll;
	private TextView goodsTitle;
	private TextView goodsPoints;
	private TextView goodsPrice;
	private TextView curPage;
	private TextView goodsNumInfo;
	private WebView goodsBody;

	private AppContext appContext;
	private LoadingDialog loadingDialog;
	private Goods goods;
	private String cid;

	/**
	 * These are the Message.what values sent from the loading thread to handler.
	 */
	public static final int SUCCESS = 1;
	public static final int ERROR = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.goods_detail);
		// The worker thread started by initGoodsInfo reads cid and appContext, and the handler
		// dismisses loadingDialog, so both other init steps must come first.
		initData();
		initWidgets();
		initGoodsInfo();
	}

	private void initData(){
		appContext=(AppContext)getApplication();
		cid = getIntent().getStringExtra("cid");
	}

	private void initWidgets(){
		goodsImageScroll = (ScrollLayout)findViewById(R.id.goodsImageScroll);
		scroller=(ScrollView)findViewById(R.id.scroller);
		goodsTitle = (TextView)findViewById(R.id.goodsTitle);
		goodsPoints = (TextView)findViewById(R.id.goodsPoints);
		goodsPrice = (TextView)findViewById(R.id.goodsPrice);
		// The strike-through is added to the paint flags already set, so antialiasing stays.
		goodsPrice.setPaintFlags(goodsPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		curPage = (TextView)findViewById(R.id.curPage);
		goodsNumInfo = (TextView)findViewById(R.id.goodsNumInfo);
		goodsBody = (WebView)findViewById(R.id.goodsBody);
		back = (LinearLayout)findViewById(R.id.back);
		submit = (Button)findViewById(R.id.sumbitOrder);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle("请稍后...");
		loadingDialog.show();
	}

	private void initGoodsInfo(){
		new Thread(new Runnable() {

			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// This local shadows the goods field; the field is written only by handler, on
					// the main thread.
					Goods goods = appContext.getGoodsDetail(cid);
					if (goods!=null) {
						msg.what=SUCCESS;
						msg.obj=goods;
					}else {
						msg.what=ERROR;
					}
				} catch (AppException e) {
					msg.what=ERROR;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for both outcomes, since the worker always sends exactly one
			// message.
			loadingDialog.dismiss();
			if (msg.what==SUCCESS) {
				goods = (Goods)msg.obj;
				goodsTitle.setText(goods.getTitle());
				goodsPoints.setText(goods.getPoints()+"积分");
				goodsPrice.setText("￥"+goods.getPrice());
				goodsNumInfo.setText("总数:"+goods.getTotal()+"         剩余:"+goods.getSurplus());
				// The body is an HTML string rather than a URL, so it is loaded as data.
				goodsBody.loadDataWithBaseURL(null, goods.getBoby(), "text/html", "utf-8", null);
				// One BitmapManager, built from the loading_large drawable, serves every image of
				// this item.
				BitmapManager bitmapManager = new BitmapManager(BitmapFactory.decodeResource(
						getResources(), R.drawable.loading_large));
				// With three image paths the counter starts at 1/3. With none, the counter is
				// hidden and a single loading_large image fills the pager instead, so the pager is
				// never empty.
				if (goods.getImgList().size()>0) {
					curPage.setText("1/"+goods.getImgList().size());
				}else {
					curPage.setVisibility(View.GONE);
					ImageView defaultimageView = new ImageView(GoodsDetailActivity.this);
					defaultimageView.setScaleType(ImageView.ScaleType.FIT_XY);
					defaultimageView.setImageResource(R.drawable.loading_large);
					goodsImageScroll.addView(defaultimageView);
				}
				for (String imgUrl : goods.getImgList()) {
					// Each list entry is appended to the fixed host to form the image address.
					String imagePath = "http://www.mall.example"+imgUrl;
					ImageView imageView = new ImageView(GoodsDetailActivity.this);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					bitmapManager.loadBitmap(imagePath, imageView);
					goodsImageScroll.addView(imageView);
				}
				goodsImageScroll.setOnTouchListener(new android.view.View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// While a finger is down or moving, the ScrollView is told not to
						// intercept, so horizontal swipes reach the image pager; on ACTION_UP
						// interception is allowed again. Returning false leaves the event for the
						// pager's own handling.
						if (event.getAction()==MotionEvent.ACTION_UP) {
							scroller.requestDisallowInterceptTouchEvent(false);
						}else {
							scroller.requestDisallowInterceptTouchEvent(true);
						}
						return false;
					}
				});
				goodsImageScroll.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
					
					@Override
					public void OnViewChange(int view) {
						// view is the zero-based page index, so page index 1 of three images shows
						// 2/3.
						curPage.setText((view+1)+"/"+goods.getImgList().size());
					}
				});
			}else {
				Toast.makeText(GoodsDetailActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.back) {
			AppManager.getAppManager().finishActivity();
		}else if (v.getId()==R.id.sumbitOrder) {
			// Without a login there are no scores to compare, so the user is offered the login
			// screen first.
			if (appContext.getLoginUser()==null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("是否登录查看积分商品");
				builder.setPositiveButton("立即登录", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(GoodsDetailActivity.this, LoginActivity.class));
					}
				});
				builder.setNegativeButton("取消", null);;
				builder.create().show();
			}else if (goods==null) {
				// The goods never loaded (the error toast was shown), so there is nothing to order.
				Toast.makeText(this, "加载出错", Toast.LENGTH_SHORT).show();
			}else if (Integer.parseInt(goods.getPoints())>Integer.parseInt(appContext.getLoginUser().getScores())) {
				// Both values are parsed as decimal strings. For example, 500 points against 300
				// scores lands here and offers the exchange screen, while equal values go on to
				// ordering.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("您的积分不能兑换该商品，是否马上去兑换");
				builder.setPositiveButton("兑换", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(GoodsDetailActivity.this, ExchangeActivity.class));
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}else {
				// The goods object travels as an intent extra, which the putExtra overload accepts
				// only for Serializable or Parcelable types.
				Intent intent = new Intent(this, OrderActivity.class);
				intent.putExtra("goods", goods);
				startActivity(intent);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through AppManager like the back view, and the key is consumed.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
