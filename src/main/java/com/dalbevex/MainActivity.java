/*
 * Home screen of a local-deals app: it shows a rotating ad banner, category tiles, buttons that
 * open other screens, and a collapsible panel of themed coupon topics. Slow work runs on plain
 * background threads that report through Message objects to Handler fields created on the main
 * thread, and only those handlers touch views. Category clicks all go through enterResultActivity,
 * which fetches the shared category list into AppContext on first use and then builds the
 * ResultActivity intent. Ads load in onCreate and again on each pull-to-refresh, and every load
 * ends the refresh gesture. On create it may also open a guide, offer crash feedback and grant a
 * once-per-day coin bonus to a logged-in user.
 */
package com.dalbevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.ResultAdapter;
import com.welvalin.app.adapter.TopicDiscountAdapter;
import com.welvalin.app.api.ApiClient;
import com.welvalin.app.util.AsyncImageLoader;
import com.welvalin.app.util.BitmapManager;
import com.welvalin.app.util.DisplayUtil;
import com.welvalin.app.util.SharedPreferencesUtil;
import com.welvalin.app.widget.LoadingDialog;
import com.welvalin.app.widget.NLPullRefreshView;
import com.welvalin.app.widget.NLPullRefreshView.RefreshListener;
import com.welvalin.app.widget.ScrollLayout;
import com.welvalin.app.widget.ScrollLayout.OnViewChangeListener;
import com.welvalin.app.widget.ScrollView1;
import com.welvalin.app.widget.TopicCouponsGridView;
import com.welvalin.entity.Adv;
import com.welvalin.entity.Category;
import com.welvalin.entity.Merchant;
import com.welvalin.entity.TopicDiscount;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener,RefreshListener{
	
	private LinearLayout foodCate;
	private LinearLayout ktvCate;
	private LinearLayout filmCate;
	private LinearLayout girlCate;
	private LinearLayout hotelCate;
	private LinearLayout moreCate;
	private LinearLayout bannrePageLayout;
	private ScrollLayout bannerScroll;
	private TextView hotMerchantTextView1;
	private TextView hotMerchantTextView2;
	private TextView hotActsTextView1;
	private TextView hotActsTextView2;
	private TextView topicDiscountTextView1;
	private TextView topicDiscountTextView2;
	private RelativeLayout mainRe;
	private Button searchBtn;
	private Button shopingBtn;
	private Button moreCateBtn;
	private Button shakeBtn;
	private ImageView couponTopicImg;
	/**
	 * Created only when enterResultActivity has to fetch categories, and dismissed by cateHandler
	 * when that fetch reports back.
	 */
	LoadingDialog loadingDialog;
	private NLPullRefreshView mRefreshableView;
	private LinearLayout topicDiscount;
	private LinearLayout hotActs;
	private LinearLayout topicDiscountOutLinear;
	private LinearLayout hotMerchant;
	private ImageView couponsMoreTip;
	/**
	 * Written by the topic fetch thread and read by topicDiscountHandler; the read is ordered
	 * after the write because the handler runs only after the thread sends its message.
	 */
	private String jsonString = null;
	/**
	 * Topic id taken from the clicked grid item's tag, read later by both order-9 branches when
	 * ResultActivity is opened.
	 */
	private String aid;
	private List<TopicDiscount> discountList;
	private ScrollView1 scrollView;
	private LinearLayout allOutLinear;

	/**
	 * Values for Message.what; a Message fresh from obtainMessage has what 0, which equals ERROR,
	 * so a worker that never sets it reports an error.
	 */
	final int SUCCESS = 1,ERROR = 0;
	
	//全局Bean
	AppContext appContext;
	ArrayList<String> cateArray = new ArrayList<String>();
	/**
	 * One dot indicator per banner page, kept in the same order as the children of bannerScroll so
	 * index i marks page i.
	 */
	ArrayList<ImageView> bannerPageList = new ArrayList<ImageView>();
	ArrayList<Merchant> recommendList = new ArrayList<Merchant>();
	/**
	 * Set once the auto-advance loop has started and never cleared, so reloading the ads on
	 * refresh does not start a second loop.
	 */
	boolean bannerScrolling;
	
	
	//异步加载Adapter
	ResultAdapter recommedAdapter;
	SharedPreferences sp;
	AsyncImageLoader asyncImageLoader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);
		AppManager.getAppManager().addActivity(this);	
		asyncImageLoader = AsyncImageLoader.getAsyncImageLoader(this);
		appContext = (AppContext) getApplication();  
		sp = getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
		bannerScrolling = false;
		// 未显示过新手引导则弹出
		new Handler().postDelayed(new Runnable() {
            public void run() {
            	// The flag is only read here, so the guide opens one second after every create
            	// until something else sets it.
            	boolean isShowMainGuide = sp.getBoolean(SharedPreferencesUtil.isShowMainGuide, false);
	            if(!isShowMainGuide) {
	            	// 弹新手引导
	            	Intent i = new Intent(MainActivity.this,GuideActivity.class);
	                MainActivity.this.startActivity(i);
	            }
            }
        }, 1000);
		
		
		
		// A network type of 0 only triggers a warning toast; loading still goes ahead and fails
		// through the usual error paths.
		if(appContext.getNetworkType()==0){
			Toast.makeText(MainActivity.this, "未检测出网络",Toast.LENGTH_LONG).show();
		}
		//初始化控件
		initWidgets();
		//初始化样式
		initWidgetsStatus();
		initAdv();
		
		// 异常信息
		boolean LastCrash = sp.getBoolean(SharedPreferencesUtil.LastCrash, false);
		// The flag is cleared before the dialog is built, so the feedback prompt appears once per
		// crash, even if the user dismisses it.
		if(LastCrash) {
			sp.edit().putBoolean(SharedPreferencesUtil.LastCrash, false).commit();
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("提示");
			builder.setMessage("程序在上次运行时发生了崩溃，程序猿哥哥渴望得到您的反馈信息");
			builder.setPositiveButton("立即反馈", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(MainActivity.this,FeedbackActivity.class);
					MainActivity.this.startActivity(i);
				}
			});
			builder.setNegativeButton("滚粗",null);
			builder.create().show();
		}
		
		
		//增加乐币
		if(appContext.isLogin()) {
			sp = getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
			// A missing loginTime defaults to 0, which formats to a 1970 date, so a user with no
			// stored time always gets the bonus request.
			long lastTime = sp.getLong(SharedPreferencesUtil.loginTime, 0L);
			long curTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
			String _lastTime = sdf.format(lastTime);//初始化Date/格式化日期  
			String _curTime = sdf.format(curTime);
			// Only calendar days are compared: a login stored at 23:59 and a start at 00:01 the
			// next day give different strings, so the bonus is requested again.
			if(!_lastTime.equals(_curTime)) {
				addTodayLebi();
			}
		}	 
	}
	
	//设置控件样式
	private void initWidgetsStatus() {
		//设置标题大小
		hotMerchantTextView1.setTextSize(DisplayUtil.px2sp(this, 30));
		// Title sizes are given as pixel values 30 and 24 and converted through DisplayUtil.px2sp
		// before being applied.
		hotMerchantTextView2.setTextSize(DisplayUtil.px2sp(this, 24));
		hotActsTextView1.setTextSize(DisplayUtil.px2sp(this, 30));
		hotActsTextView2.setTextSize(DisplayUtil.px2sp(this, 24));
		topicDiscountTextView1.setTextSize(DisplayUtil.px2sp(this, 30));
		topicDiscountTextView2.setTextSize(DisplayUtil.px2sp(this, 24));
	}

	//初始化控件
	private void initWidgets() {
		// Every view below must exist in the main1 layout; each findViewById result is cast and
		// then used without a null check.
		discountList = new ArrayList<TopicDiscount>();
		foodCate = (LinearLayout) findViewById(R.id.foodCate);
		ktvCate = (LinearLayout) findViewById(R.id.ktvCate);
		filmCate = (LinearLayout) findViewById(R.id.filmCate);
		girlCate = (LinearLayout) findViewById(R.id.girlCate);
		hotelCate = (LinearLayout) findViewById(R.id.hotelCate);
		moreCate = (LinearLayout) findViewById(R.id.moreCate);
		bannerScroll = (ScrollLayout) findViewById(R.id.bannerScroll);
		bannrePageLayout = (LinearLayout) findViewById(R.id.bannrePageLayout);
		mainRe = (RelativeLayout) findViewById(R.id.mainRe);
		mRefreshableView = (NLPullRefreshView) findViewById(R.id.refresh_root);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		shopingBtn = (Button) findViewById(R.id.shopingBtn);
		moreCateBtn = (Button) findViewById(R.id.moreCateBtn);
		shakeBtn = (Button) findViewById(R.id.shakeBtn);
		couponTopicImg = (ImageView) findViewById(R.id.coupons);
		topicDiscount = (LinearLayout) findViewById(R.id.topicDiscount);
		hotActs = (LinearLayout) findViewById(R.id.hotAct);
		topicDiscountOutLinear = (LinearLayout) findViewById(R.id.topic_discount_out_linear);
		hotMerchant = (LinearLayout) findViewById(R.id.hotMerchant);
		hotMerchantTextView1 = (TextView) findViewById(R.id.hot_merchant_TextView_1);
		hotMerchantTextView2 = (TextView) findViewById(R.id.hot_merchant_TextView_2);
		hotActsTextView1 = (TextView) findViewById(R.id.hot_acts_TextView_1);
		hotActsTextView2 = (TextView) findViewById(R.id.hot_acts_TextView_2);
		topicDiscountTextView1 = (TextView) findViewById(R.id.topic_discount_TextView_1);
		topicDiscountTextView2 = (TextView) findViewById(R.id.topic_discount_TextView_2);
		couponsMoreTip = (ImageView) findViewById(R.id.couponsMoreTip);
		//绑定控件
		shopingBtn.setOnClickListener(this);
		mRefreshableView.setRefreshListener(this);
		foodCate.setOnClickListener(this);
		ktvCate.setOnClickListener(this);
		filmCate.setOnClickListener(this);
		girlCate.setOnClickListener(this);
		hotelCate.setOnClickListener(this);
		moreCate.setOnClickListener(this);
		mainRe.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		moreCateBtn.setOnClickListener(this);
		shakeBtn.setOnClickListener(this);
		couponTopicImg.setOnClickListener(this);
		topicDiscount.setOnClickListener(this);
		hotActs.setOnClickListener(this);
		hotMerchant.setOnClickListener(this);
		//底层Scroll
		scrollView = (ScrollView1) findViewById(R.id.scrollView);
		allOutLinear = (LinearLayout) findViewById(R.id.allOutLinear);
		// 轮播banner不影响底层的scrollView
		bannerScroll.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// While a finger is down or moving on the banner, the outer scroll view may not
				// intercept, so horizontal swipes reach the banner; lifting the finger gives
				// control back. Returning false lets the banner still handle the event itself.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

	//优惠券专题点击事件（动态加载GridView）
	private void topicDiscountClickEvent() {
		// Inflated on every click, but only attached after a successful non-empty fetch; when the
		// panel is being closed this copy is discarded.
		final View view = LayoutInflater.from(this).inflate(R.layout.topic_discount_dymic_view, null);
		couponsMoreTip.setImageResource(R.drawable.jiantou);
		try {
			// A click opens the topic panel when none is shown at index 1 and closes it when one
			// is, so a failed or empty fetch leaves the next click opening again.
			if(topicDiscountOutLinear.getChildAt(1) == null) {
				//请求服务器专题数据
				final Handler topicDiscountHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						int what = msg.what;
						try {
							if(what == SUCCESS) {
								// Each array element must have the keys aid, title, litpic and
								// hd_id; a missing key throws, is caught below, and leaves the
								// panel closed.
								JSONArray jsonArray = new JSONArray(jsonString);
								discountList = new ArrayList<TopicDiscount>();
								for(int i=0;i<jsonArray.length();i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									TopicDiscount discount = new TopicDiscount(obj.getString("aid"),obj.getString("title"),obj.getString("litpic"),obj.getString("hd_id"));
									discountList.add(discount);
								}
								//判断discountList是否为空
								if(discountList != null && discountList.size() > 0) {
									// The arrow switches to its open form only when the panel is
									// actually added; on error or an empty list it keeps the
									// closed form set at the start of the method.
									couponsMoreTip.setImageResource(R.drawable.jiantou2);
									topicDiscountOutLinear.addView(view, 1);
									TopicCouponsGridView gridView = (TopicCouponsGridView) view.findViewById(R.id.topicDiscountGridView);
									gridView.setHaveScrollbar(false);
									gridView.setOnItemClickListener(new OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent, View v,
												int position, long id) {
											// The grid adapter is expected to tag each item view
											// with its topic id; a view without a tag would throw
											// here.
											aid = v.getTag().toString();
											enterResultActivity(9);
										}
									});
									gridView.setAdapter(new TopicDiscountAdapter(MainActivity.this,discountList));
								} else {
									Toast.makeText(MainActivity.this, "无主题优惠信息", Toast.LENGTH_SHORT).show();
								}
								// Posting the scroll waits until layout has run, so the measured
								// height of allOutLinear includes the new content; the extra 10
								// pixels scroll slightly past it. It also runs for an empty list.
								scrollView.post(new Runnable() { 
									@Override
									public void run() {
										scrollView.scrollTo(0,allOutLinear.getMeasuredHeight()+10);
									}
								});
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				};
				// The request runs off the main thread, and the finally block always sends a
				// message; an ERROR message is simply ignored by the handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = topicDiscountHandler.obtainMessage();
						try {
							jsonString = ApiClient.topicDiscountJson(null, null, null, null);
							msg.what = SUCCESS;
						} catch (Exception e) {
							msg.what = ERROR;
							e.printStackTrace();
						} finally {
							topicDiscountHandler.sendMessage(msg);
						}
					}
				}).start();
			} else {
				// Removing index 1 closes the panel and the arrow was already reset to its closed
				// form at the top of the method.
				if(topicDiscountOutLinear.getChildAt(1) != null) {
					topicDiscountOutLinear.removeViewAt(1);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The six category tiles map to orders 1 to 6, each logging its own analytics event first; the
	 * more button uses order 7 (category page), hot merchants use 0, and topic grid items use 9.
	 * The other buttons open their screens directly.
	 */
	public void onClick(View v) {
		if(v.getId() == R.id.foodCate) {
			MobclickAgent.onEvent(MainActivity.this, "main_cate1");
			//跳转至搜索结果页面
			enterResultActivity(1);
		} else if(v.getId() == R.id.ktvCate) {
			MobclickAgent.onEvent(MainActivity.this, "main_cate2");
			//跳转至搜索结果页面
			enterResultActivity(2);
		} else if(v.getId() == R.id.filmCate) {
			MobclickAgent.onEvent(MainActivity.this, "main_cate3");
			//跳转至搜索结果页面
			enterResultActivity(3);
		} else if(v.getId() == R.id.girlCate) {
			MobclickAgent.onEvent(MainActivity.this, "main_cate4");
			//跳转至搜索结果页面
			enterResultActivity(4);
		} else if(v.getId() == R.id.hotelCate) {
			MobclickAgent.onEvent(MainActivity.this, "main_cate5");
			//跳转至搜索结果页面
			enterResultActivity(5);
		} else if(v.getId() == R.id.moreCate) {
			MobclickAgent.onEvent(MainActivity.this, "main_cate6");
			//跳转至搜索结果页面
			enterResultActivity(6);
		} else if(v.getId() == R.id.mainRe) {

		} else if(v.getId() == R.id.searchBtn) {
			//跳转至搜索页面
			Intent intent = new Intent(MainActivity.this,ResultActivity.class);
			startActivity(intent);
		} else if(v.getId() == R.id.shopingBtn) {
			//跳转
			Intent intent = new Intent(MainActivity.this,GoodsShowActivity.class);
			startActivity(intent);
		} else if(v.getId() == R.id.moreCateBtn) {
			//跳转至分类页面
			enterResultActivity(7);
		} else if(v.getId() == R.id.shakeBtn) {
			Intent intent = new Intent(MainActivity.this,ShakeRewardActivity.class);
			startActivity(intent);
		} else if(v.getId() == R.id.coupons) {
			Intent intent = new Intent(MainActivity.this,CouponsResultActivity.class);
			startActivity(intent);
		} else if(v.getId() == R.id.topicDiscount) {
			topicDiscountClickEvent();
		} else if(v.getId() == R.id.hotAct) {
			Intent intent = new Intent(MainActivity.this,HotActResultActivity.class);
			startActivity(intent);
		} else if(v.getId() == R.id.hotMerchant) {
			enterResultActivity(0);
		}
	}

	// 增加每日乐币
	private void addTodayLebi() {
		// Runs the bonus request off the main thread; dayHandler always receives a message, but
		// only the reply "1" counts as success.
		new Thread(new Runnable() {
			public void run() { 
				Message msg = dayHandler.obtainMessage(); 
				try {
					String result = appContext.addlebi(appContext.getLoginUser().getMid());
					if(result != null) {
						if(result.equals("1")) {
							// 增加完乐币设置登录时间
							sp = getSharedPreferences(SharedPreferencesUtil.name, Context.MODE_PRIVATE);
							// loginTime is written only after the server accepts the grant, so a
							// failed request is retried on the next create on the same day.
							sp.edit().putLong(SharedPreferencesUtil.loginTime, System.currentTimeMillis()).commit();
							msg.what = SUCCESS;
						} else {
							msg.what = ERROR;
						}
					}
				} catch (AppException e) {
					msg.what = ERROR;
					e.printStackTrace(); 
				} finally {
					dayHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * Mirrors the grant locally by adding 10 to the user's coin count string, for example "25"
	 * becomes "35"; a non-numeric count would throw.
	 */
	Handler dayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				int num = Integer.parseInt(appContext.getLoginUser().getLeb_num());
				appContext.getLoginUser().setLeb_num((num + 10) + "");
				Toast.makeText(MainActivity.this, "每日登录+10乐币", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	//线程加载分类数据
	Handler cateHandler = new Handler(){
		// Receives the result of the category fetch started by enterResultActivity, with the
		// requested order in arg1, and repeats that method's intent building for the freshly
		// loaded list.
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes whether the fetch succeeded or failed.
			loadingDialog.dismiss();
			if(msg.what == SUCCESS) { 
				List<Category> list1 = appContext.cateList;
				String cate_id  ="";
				String cate_name ="";
				// Order 9 takes its cate_id from the first category and leaves cate_name empty.
				// The topic is chosen by the aid extra instead. Order 7 (the category page) needs
				// neither, and the list may have no entry 7.
				if(msg.arg1 == 9) {
					cate_id = list1.get(0).getId();
				} else if(msg.arg1 != 7) {
					cate_id = list1.get(msg.arg1).getId();
					cate_name = list1.get(msg.arg1).getTypeName();//系统分类名称
				}
				if(msg.arg1 == 7) {
					Intent intent = new Intent(MainActivity.this,CateActivity.class);
					startActivity(intent);
				} else {
					//跳转至搜索结果页面
					Intent intent = new Intent(MainActivity.this,ResultActivity.class);
					intent.putExtra("cate_ID", cate_id);
					intent.putExtra("cate_name", cate_name);
					intent.putExtra("from", "MainActivity");
					// The index passed on is one less than the order, for example tile 3 gives
					// cateIndex 2; order 0 here gives -1 and order 9 gives 8.
					intent.putExtra("cateIndex", msg.arg1 -1);
					// For order 2 the sub-list of entry 2 is searched for the id "322" and its
					// position is sent as cateIndex2; if it is not found the row stays 0.
					if(msg.arg1 == 2) {
						String _id = "322";
						int i = 0,row = 0;
						ArrayList<Category> klist = list1.get(2).getCateList();
						for(i=0;i<klist.size();i++) {
							System.out.println(klist.get(i).getId());
							if(klist.get(i).getId().equals(_id)) {
								row = i;
								break;
							}
						}
						intent.putExtra("cateIndex2", row);
					} else if(msg.arg1 == 0) {
						intent.putExtra("cateIndex2", 8);
						intent.putExtra("isNew", "1");
					} else if(msg.arg1 == 9){
						intent.putExtra("cateIndex2", 0);
						intent.putExtra("isNew", "2");
						intent.putExtra("aid", aid);
					} else {
						intent.putExtra("cateIndex2", 0);
					}
					startActivity(intent);
				}
			} else {
				Toast.makeText(MainActivity.this, "加载出错", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	
	/**
	 * Routes a banner click by the ad's category string: an activity page, a merchant list, or one
	 * merchant's detail screen built from hd_id alone; any other category does nothing, and a null
	 * category would throw.
	 */
	private void showLxyHd(Adv adv) {
		String category = adv.getCategory();
		if(category.equals("活动")) {
			Intent i = new Intent(MainActivity.this,LxyActActivity.class);
			i.putExtra("title", adv.getTitle());
			i.putExtra("id", adv.getHd_id());
			startActivity(i);
		} else if(category.equals("商户列表")) {
			Intent i = new Intent(MainActivity.this,LxyActStoreActivity.class);
			i.putExtra("ID", adv.getAid());
			i.putExtra("title", adv.getTitle());
			startActivity(i);
		} else if(category.equals("商户")) {
			Intent i = new Intent(this,DetailActivity.class);
			Merchant data = new Merchant();
			data.setAid(adv.getHd_id());
			i.putExtra("merchant", data);
			startActivity(i);
		}
	}
	
	// 分类数据未加载时先在线程中获取，再由handler跳转
	private void enterResultActivity(int oreder) {
		// The category list is cached in AppContext; when it is missing or empty it is fetched
		// first and cateHandler finishes the navigation, otherwise the intent is built right away.
		// Both paths build the same kinds of intents and must be changed together.
		if(appContext.cateList == null || appContext.cateList.size() == 0) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setTitle("请稍后");
			loadingDialog.show();
			new Thread(new Runnable() {
				public void run() {
					// If the fetch returns an empty list, what stays at its default of 0 (ERROR)
					// and arg1 stays unset, so the handler shows the load-error toast.
					Message msg = cateHandler.obtainMessage();
					try {
						List<Category> list = appContext.getCateList();
						if(list != null && list.size() > 0) {
							msg.what = SUCCESS;
							msg.arg1 = oreder;
						}
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = ERROR;
					} finally {
						cateHandler.sendMessage(msg);
					}
				}
			}).start();
			
		} else {
			// Order 0 here sends no cate_ID, cate_name or cateIndex, while the handler path for
			// order 0 also sends the first category's id and name.
			if(oreder == 7) {
				Intent intent = new Intent(MainActivity.this,CateActivity.class);
				startActivity(intent);
			} else if(oreder == 0){
				Intent intent = new Intent(MainActivity.this,ResultActivity.class);
				intent.putExtra("from", "MainActivity");
				intent.putExtra("cateIndex2", 8);
				intent.putExtra("isNew", "1");
				startActivity(intent);
			} else if(oreder == 9) {
				//跳转至搜索结果页面
				Intent intent = new Intent(MainActivity.this,ResultActivity.class);
				intent.putExtra("from", "MainActivity");
				intent.putExtra("cateIndex2", 0);
				intent.putExtra("isNew", "2");
				intent.putExtra("aid", aid);
				startActivity(intent);
			} else {
				// Orders 1 to 6 index the cached list directly, so the list must have at least
				// order+1 entries, for example 7 entries for tile 6.
				List<Category> list = appContext.cateList;
				String cate_id = list.get(oreder).getId();
				String cate_name = list.get(oreder).getTypeName();//系统分类名称
				Intent intent = new Intent(MainActivity.this,ResultActivity.class);
				intent.putExtra("cate_ID", cate_id);
				intent.putExtra("cate_name", cate_name);
				intent.putExtra("from", "MainActivity");
				intent.putExtra("cateIndex", oreder -1);
				// Same lookup as in cateHandler: the row of id "322" inside entry 2's sub-list, or
				// 0 if it is absent.
				if(oreder == 2) {
					String _id = "322";
					int i = 0,row = 0;
					ArrayList<Category> klist = list.get(2).getCateList();
					for(i=0;i<klist.size();i++) {
						if(klist.get(i).getId().equals(_id)) {
							row = i;
							break;
						}
					}
					intent.putExtra("cateIndex2", row);
				} else {
					intent.putExtra("cateIndex2", 0);
				}
				startActivity(intent);
			}
		}
	}
	
	//显示Adv广告
	private void initAdv() {
		// Fetches the ads off the main thread; any exception or an empty list becomes ERROR, which
		// leaves the current banner unchanged.
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					List<Adv> list = appContext.getAdvList();
					if(list!= null && list.size() !=0) {
						msg.what = SUCCESS;
						msg.obj = list;
					} else {
						msg.what = ERROR;
					}
				} catch (Exception e) {
					msg.what = ERROR;
				}finally{
					handler.sendMessage(msg);
					// Always sent, so a pull-to-refresh gesture ends whether the ad load succeeded
					// or not.
					refreshhHandler.sendEmptyMessage(SUCCESS);
				}
			}
		}).start();
		
	}
	
	//线程显示Adv广告
	Handler handler = new Handler() {
		// Rebuilds the banner from scratch on each successful load: every old page and dot is
		// removed, then each ad adds one full-size picture page and one dot, with the first dot in
		// its selected form.
		@SuppressWarnings("rawtypes")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SUCCESS) { 
				List<Adv> advList = (List) msg.obj;
				bannrePageLayout.removeAllViews();
				bannerScroll.removeAllViews();
				bannerPageList.clear();
				// One BitmapManager per rebuild, using the large loading image as the placeholder
				// while each picture downloads from the ad's litpic path.
				BitmapManager bitmapManager = new BitmapManager(BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.loading_large));
				for(int i = 0;i < advList.size(); i++) {
					ImageView picture = new ImageView(MainActivity.this);
					setAdvListener(picture,advList.get(i));
					bitmapManager.loadBitmap("http://www.shop-portal.example"+advList.get(i).getLitpic(), picture);
					picture.setScaleType(ScaleType.FIT_XY);
					LayoutParams p = new Gallery.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					picture.setLayoutParams(p);
					bannerScroll.addView(picture);
					
					ImageView imageV = new ImageView(MainActivity.this);
					imageV.setScaleType(ScaleType.FIT_XY);
					LayoutParams paramV = new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					imageV.setLayoutParams(paramV);
					if(i == 0) {
						imageV.setImageDrawable(getResources().getDrawable(R.drawable.banner_tip2));
					} else {
						imageV.setImageDrawable(getResources().getDrawable(R.drawable.banner_tip1));
					}
					imageV.setPadding(10, 10, 10, 10);
					bannrePageLayout.addView(imageV);
					bannerPageList.add(imageV);
				}
				if(advList == null && advList.size() <= 1) {
					return;
				}
				// Auto-advance is only set up when there are at least two pages; a single ad stays
				// still.
				if(advList.size() > 1) {
					final Handler updateHandler = new Handler();
					Runnable updateTh = new Runnable() {
						@Override
						public void run() {
							// A destroyed screen ends the loop, so it no longer holds the activity.
							if(isDestroyed()) {
								return;
							}
							// Advances one page and wraps from the last page to the first, for
							// example with 4 pages screen 3 goes to 0, then marks the dot at the
							// new position as selected.
							int cur = bannerScroll.getCurScreen();
							int count = bannerScroll.getChildCount();
							if(cur == count-1) {
								bannerScroll.snapToScreen(0);
							} else {
								bannerScroll.snapToScreen(cur+1);
							}
							for(int i = 0;i<bannerPageList.size();i++) {
								if(bannerScroll.getCurScreen() == i) {
									bannerPageList.get(i).setImageDrawable(MainActivity.this.getResources().getDrawable(R.drawable.banner_tip2));
								} else {
									bannerPageList.get(i).setImageDrawable(MainActivity.this.getResources().getDrawable(R.drawable.banner_tip1));
								}
							}
							// The first step waits 3000 ms and each later step 5000 ms; the loop
							// reads bannerScroll and bannerPageList each time, so it keeps working
							// after a refresh rebuilds the pages.
							updateHandler.postDelayed(this, 5000);
						}
					};
					if(!bannerScrolling) {
						updateHandler.postDelayed(updateTh, 3000);
						bannerScrolling = true;
					}
					
					// Updates the dots when the user swipes pages by hand, using the same rule as
					// the auto-advance loop.
					bannerScroll.SetOnViewChangeListener(new OnViewChangeListener() {
						@Override
						public void OnViewChange(int view) {
							for(int i = 0;i<bannerPageList.size();i++) {
								if(bannerScroll.getCurScreen() == i) {
									bannerPageList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.banner_tip2));
								} else {
									bannerPageList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.banner_tip1));
								}
							}
						}
					});
				}
			}
		}
	};
	
	//设置广告跳转
	private void setAdvListener(ImageView picture,final Adv adv) {
		// Each banner picture keeps its own Adv so the click opens that ad's target.
		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转至商户详情页面
				String advCate = adv.getCategory();
				// Only ads whose category opens DetailActivity in showLxyHd log the banner_click
				// event before navigating.
				if(advCate.equals("商户")) {
					MobclickAgent.onEvent(MainActivity.this, "banner_click");
				}
				showLxyHd(adv);
			}
		});
	}

	// 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to AppManager instead of the default handling; other keys
		// keep the default behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppManager.getAppManager().finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Ends the pull-to-refresh animation; it is signalled by every ad load, including the first
	 * one in onCreate.
	 */
	Handler refreshhHandler = new Handler(){
		public void handleMessage(Message message) {
			super.handleMessage(message);
			mRefreshableView.finishRefresh();
		};
	};
	
	/**
	 * Starts the analytics session for this screen; it pairs with onPause.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Ends the analytics session started in onResume.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * A pull-to-refresh reloads only the ads; the category cache and the topic panel are not
	 * touched.
	 */
	@Override
	public void onRefresh(NLPullRefreshView view) {
		initAdv();
	}
}
