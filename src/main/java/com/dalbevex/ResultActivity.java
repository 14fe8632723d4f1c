/*
 * Shows a paged list of merchants fetched through AppContext, in a mode chosen by the intent's
 * from extra: a near list driven by a location fix (no extra), category, hot or topic lists
 * (MainActivity or CateActivity), or a keyword search (SearchActivity). Filter pickers for area or
 * distance, category, sort and price, plus a coupon and suoyao toggle panel, write the cur*
 * fields, clear merchantList, reset pageIndex to 1 and start a new load. Each load runs on a new
 * thread and posts its answer to a Handler on the main thread, which appends to merchantList,
 * updates pageCount and drops answers whose sequence number is stale. Scrolling to the end
 * requests the next page, and the list footer shows progress and, after a failure, serves as a
 * retry row.
 */
package com.dalbevex;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.welvalin.app.AppContext;
import com.welvalin.app.AppException;
import com.welvalin.app.AppManager;
import com.welvalin.app.adapter.DistanceAdapter;
import com.welvalin.app.adapter.FilderAdapter;
import com.welvalin.app.adapter.FilderAdapter2;
import com.welvalin.app.adapter.ResultAdapter;
import com.welvalin.app.adapter.SortAdapter;
import com.welvalin.entity.Category;
import com.welvalin.entity.Merchant;
import com.welvalin.entity.ResultEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ResultActivity extends Activity  implements AMapLocationListener{
	/**
	 * Message.what codes shared by the loader threads and their handlers; a thread sets
	 * LOAD_SUCCESS only after its request returned without AppException.
	 */
	final int LOAD_ERROR = 0;
	final int LOAD_SUCCESS = 1;
	final int NO_DATA = 3;
	//滚动状态
	int cutState = 100;
	private ListView listview;
	private Button filterBtn;
	private Button filderSubmitBtn;
	private RelativeLayout filterBg;
	private LinearLayout backBtn;
	private LinearLayout filderLayLayout;
	private LinearLayout suoyaoBtn;
	private LinearLayout preferentialBtn;
	private ProgressBar footerBar;
	private TextView footeText;
	private View listFooter;
	/**
	 * pageIndex is the 1-based page the next list request asks for: filter changes set it back to
	 * 1 and the scroll listener increments it. pageCount comes from the last successful result and
	 * bounds paging, e.g. with pageCount 3 the listener asks for pages 2 and 3 and then stops.
	 */
	private int pageIndex=1,pageCount;
	/**
	 * resultAdapter is built over this same list: handlers append each loaded page here, and
	 * filter changes clear it before starting a load at page 1.
	 */
	private List<Merchant> merchantList = new ArrayList<Merchant>();
	private TextView title;
	private ResultAdapter resultAdapter;
	private AppContext appContext;
	/**
	 * searchHandler answers category, hot, topic and keyword loads, and nearHandler answers
	 * location loads; areaHandler and cateHandler fill the filter pickers. All are created in
	 * onCreate on the main thread, so their handleMessage runs there.
	 */
	private Handler searchHandler,areaHandler,cateHandler,nearHandler;
	private ImageView preferentialBtnTip;
	private ImageView suoyaoBtnTip;
	private LinearLayout distanceLayout;
	private LinearLayout areaLayout;
	private LinearLayout cataLayout;
	private LinearLayout sortLayout;
	private LinearLayout priceLayout;
	private LinearLayout filterLayout;
	private LinearLayout sortBtn;
	private LinearLayout areaBtn;
	private LinearLayout cataBtn;
	private LinearLayout priceBtn;
	private TextView areaText,cateText,orderText,priceText;
	private ListView areaListview,sortListview,cateListview,cateListview2,priceListview,distanceListview;
	private ImageView  soreSelect,areaSelect,cateSelect,priceSelect;
	private DistanceAdapter distanceAdapter;
	private SortAdapter sortAdapter,priceAdapter;
	private FilderAdapter cateAdapter2;
	private FilderAdapter2 cateAdapter;
	private String aid;
	/**
	 * Filter state sent with each list request. curAll holds the coupon/suoyao choice (-1 for no
	 * restriction), curDistance starts at 2000 to match the preselected distance row, and curType
	 * is either empty or son.
	 */
	private String curArea = "",curCate = "",curOrder = "",curPrice = "",curDistance = "2000",curType = "",curAll = "-1";
	int curAreaIndex = 0;
	/**
	 * Indexes into appContext.cateList (left list) and into that entry's getCateList() (right
	 * list); initData may overwrite both from the intent.
	 */
	int curCateIndex = 1;
	int curCateIndex2 = 0;
	int curOrderIndex = 0 ;
	int curPriceIndex = 0 ;
	private boolean loading;
	// Counts the list loads; only the answer of the latest one is shown.
	private int loadSeq;
	/**
	 * Non-null only while location updates are requested; onPause and onDestroy release it and set
	 * it to null, which onResume checks.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * 默认构造函数
	 */
	public ResultActivity (){
		super ();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.result);
		//添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		
		// Handlers are created before initData, which may start a load that posts to searchHandler
		// or nearHandler right away.
		searchHandler = getSearchHandler();
		areaHandler = getAreaHandler();
		cateHandler = getCateHandler();
		nearHandler = getNearHandler();
		
		// Order matters: initWidget finds the views and footer the later steps use, initListView
		// reads from and attaches the adapter, and initData sets appContext and starts the first
		// load.
		initWidget();
		initListView();
		initListener();
		initData();
		
	
	}
	ImageView noData;
	/**
	 * Looks up the views, builds the fixed distance, sort and price picker lists with their
	 * adapters, and registers the picker item listeners through setListViewListener.
	 */
	private void  initWidget (){
		
		listview = (ListView) findViewById(R.id.resultList);
		
		//列表底部的提示
		listFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer,null);
		footerBar = (ProgressBar) listFooter.findViewById(R.id.listview_foot_progress);
		footeText = (TextView) listFooter.findViewById(R.id.listview_foot_more);
		//筛选
		filterBtn = (Button) findViewById(R.id.filterBtn);
		//筛选提交按钮
		filderSubmitBtn = (Button) findViewById(R.id.filderSubmitBtn);
		//筛选背景
		filterBg = (RelativeLayout) findViewById(R.id.filterBg);
		//优惠劵
		preferentialBtn = (LinearLayout) findViewById(R.id.preferentialBtn);
		preferentialBtnTip = (ImageView) findViewById(R.id.preferentialBtnTip);
		filderLayLayout = (LinearLayout) findViewById(R.id.filderLay);
		// The tags of preferentialBtnTip and suoyaoBtnTip hold each toggle's state as "0" or "1";
		// the submit button reads them to compute curAll.
		preferentialBtnTip.setTag("0");
		//唆药
		suoyaoBtn = (LinearLayout) findViewById(R.id.suoyaoBtn);
		suoyaoBtnTip = (ImageView) findViewById(R.id.suoyaoTip);
		suoyaoBtnTip.setTag("0");
		filterLayout = (LinearLayout) findViewById( R.id.filterLayout );
		distanceLayout = (LinearLayout) findViewById( R.id.distanceLayout );
		cataLayout = (LinearLayout) findViewById( R.id.cataLayout );
		
		sortLayout = (LinearLayout) findViewById( R.id.sortLayout );
		areaLayout = (LinearLayout) findViewById( R.id.areaLayout );
		priceLayout = (LinearLayout) findViewById( R.id.priceLayout );
		
		sortBtn = (LinearLayout) findViewById( R.id.sortBtn );
		areaBtn = (LinearLayout) findViewById( R.id.areaBtn );
		cataBtn = (LinearLayout) findViewById( R.id.cataBtn );
		priceBtn = (LinearLayout) findViewById( R.id.priceBtn );
		
		
		soreSelect = (ImageView) findViewById( R.id.soreSelect );
		areaSelect = (ImageView) findViewById( R.id.areaSelect );
		cateSelect = (ImageView) findViewById( R.id.cateSelect );
		priceSelect = (ImageView) findViewById( R.id.priceSelect );
		
		//返回
		backBtn  = (LinearLayout) findViewById(R.id.back);
		//菜单列表
		cateListview =  (ListView) findViewById(R.id.cataListview);
		sortListview =  (ListView) findViewById( R.id.sortListview);
		areaListview =  (ListView) findViewById( R.id.areaListview);
		priceListview =  (ListView) findViewById( R.id.priceListview);
		distanceListview =  (ListView) findViewById( R.id.distanceListview);
		
		cateListview2 =  (ListView) findViewById(R.id.cataListview2);
		noData =  (ImageView) findViewById( R.id.no_data);
		//标题
		title =  (TextView ) findViewById( R.id.title);
		
		//初始化标题
		areaText = (TextView) findViewById( R.id.areaText);
		
		cateText = (TextView) findViewById( R.id.cateText);
		//排序
		orderText = (TextView) findViewById( R.id.orderText);
		priceText = (TextView) findViewById( R.id.priceText);
		// Row positions line up with the distance click handler: positions 0 to 3 send 500 to 5000
		// and position 4 sends -1.
		final List<String> distanceArray = new ArrayList<String>();
		distanceArray.add("500m");
		distanceArray.add("1000m");
		distanceArray.add("2000m");
		distanceArray.add("5000m");
		distanceArray.add("全城");
		distanceAdapter = new DistanceAdapter(ResultActivity.this,distanceArray);
		distanceListview.setAdapter(distanceAdapter);
		// Row 2 is 2000m, matching the initial curDistance and the areaText that initData sets for
		// the near list.
		distanceAdapter.setSelectedPosition(2);
		distanceAdapter.notifyDataSetInvalidated();
		
		
		List<String> sortArray = new ArrayList<String>();
		sortArray.add("默认排序");
		sortArray.add("按人气排序");
		sortArray.add("按折扣排序");
		// The distance sort row exists only in the near list (no from extra), so sort position 3
		// can be chosen only there.
		if(getIntent().getStringExtra("from") == null){
			sortArray.add("按距离排序");
		}
		sortAdapter = new SortAdapter(sortArray,ResultActivity.this);
		sortListview.setAdapter(sortAdapter);
		sortAdapter.setSelectedPosition(curOrderIndex);
		sortAdapter.notifyDataSetInvalidated();
		
		
		// Positions map to curPrice in the price click handler, where each row sends the lower
		// bound of its range.
		List<String> priceArray = new ArrayList<String>();
		priceArray.add("全部价格");
		priceArray.add("1~100");
		priceArray.add("101~200");
		priceArray.add("201~300");
		priceArray.add("301~400");
		priceArray.add("401~500");
		priceArray.add("500以上");
		
		priceAdapter = new SortAdapter(priceArray,ResultActivity.this);
		priceListview.setAdapter(priceAdapter);
		priceAdapter.notifyDataSetChanged();
		setListViewListener();
	}
	private void initListener(){
		
		// Tapping the dimmed picker area closes the picker and clears every tab marker without
		// changing any filter.
		filterLayout.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				filterLayout.setVisibility( View.GONE );
				areaSelect.setVisibility( View.GONE );
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
			}
			
		});
		
		// Shows the distance picker for the near list and the area picker otherwise. Area names
		// are the keys of the maps in appContext.areaMap, in list order; if that list is not
		// loaded yet, initAreaMap fetches it and areaHandler fills the picker when it arrives.
		areaBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(filterLayout.getVisibility() == View.GONE){
					filterLayout.setVisibility( View.VISIBLE );
				}
				// 列表事件
				if(from == null){
					distanceLayout.setVisibility( View.VISIBLE );
					areaLayout.setVisibility( View.GONE );
					
				}else{
					
					areaLayout.setVisibility( View.VISIBLE );
					distanceLayout.setVisibility( View.GONE );
					List<Map<String,String>> areaList = null;
					if(appContext.areaMap != null){
						areaList = appContext.areaMap;
						List<String> areaArray = new ArrayList<String>();
						for(int i=0;i<areaList.size();i++ ){
							Iterator<String> iterator = areaList.get(i).keySet().iterator();
							while( iterator.hasNext()){
								areaArray.add(iterator.next().toString());
							}
						}
						
						// distanceAdapter is reassigned to the area adapter, so from here on the
						// field and the area click handler refer to the area list, not the
						// distance list.
						distanceAdapter = new DistanceAdapter(ResultActivity.this,areaArray);
						areaListview.setAdapter(distanceAdapter);
						distanceAdapter.setSelectedPosition(curAreaIndex);
						distanceAdapter.notifyDataSetInvalidated();
						
					}else{
						initAreaMap( areaHandler);
					}
					
				}
				cataLayout.setVisibility( View.GONE );
				sortLayout.setVisibility( View.GONE );
				priceLayout.setVisibility( View.GONE );
				
				areaSelect.setVisibility( View.VISIBLE );
				
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
			}
		});
		
		cataBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(filterLayout.getVisibility() == View.GONE){
					filterLayout.setVisibility( View.VISIBLE );
				}
				// 列表事件
				List<Category> cateList = null;
				// Without a cached category list the picker stays empty until initCateMap answers
				// through cateHandler; with one, the left list selects curCateIndex and the right
				// list shows that entry's children with curCateIndex2 selected.
				if( appContext.cateList == null ){
					initCateMap( cateHandler);
				}else{
					cateList = appContext.cateList;
					cateAdapter = new FilderAdapter2(cateList,ResultActivity.this);
					cateListview.setAdapter( cateAdapter);
					cateAdapter.setSelectedPosition(curCateIndex);
					cateAdapter.notifyDataSetInvalidated();
					List<Category> cateList2 = cateList.get(curCateIndex).getCateList();
					cateAdapter2 = new FilderAdapter(cateList2,ResultActivity.this);
					cateListview2.setAdapter( cateAdapter2);
					cateAdapter2.setSelectedPosition(curCateIndex2);
					cateAdapter2.notifyDataSetInvalidated();
				}
				distanceLayout.setVisibility( View.GONE );
				areaLayout.setVisibility( View.GONE );
				sortLayout.setVisibility( View.GONE );
				priceLayout.setVisibility( View.GONE );
				
				cataLayout.setVisibility( View.VISIBLE );
				areaSelect.setVisibility( View.GONE );
				
				cateSelect.setVisibility( View.VISIBLE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
			}
		});
		// The sort and price tabs only switch panels, since their lists are filled once in
		// initWidget.
		sortBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(filterLayout.getVisibility() == View.GONE){
					filterLayout.setVisibility( View.VISIBLE );
				}
				// 列表事件
				distanceLayout.setVisibility( View.GONE );
				areaLayout.setVisibility( View.GONE );
				cataLayout.setVisibility( View.GONE );
				sortLayout.setVisibility( View.VISIBLE );
				priceLayout.setVisibility( View.GONE );
				
				areaSelect.setVisibility( View.GONE );
				
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.VISIBLE );
				
			}
		});
		priceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(filterLayout.getVisibility() == View.GONE){
					filterLayout.setVisibility( View.VISIBLE );
				}
				// 列表事件
				distanceLayout.setVisibility( View.GONE );
				areaLayout.setVisibility( View.GONE );
				cataLayout.setVisibility( View.GONE );
				priceLayout.setVisibility( View.VISIBLE );
				sortLayout.setVisibility( View.GONE );
				
				areaSelect.setVisibility( View.GONE );
				
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.VISIBLE );
				soreSelect.setVisibility( View.GONE );
				
			}
		});
		
		//返回
		backBtn.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppManager.getAppManager().finishActivity();
				
			}
		});
		
		//筛选
		filterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Fades the filter panel in; setFillAfter keeps it at the final alpha after the
				// animation ends.
				filterBg.setVisibility(View.VISIBLE);
				Animation an =  AnimationUtils.loadAnimation(ResultActivity.this,R.anim.alpha_to_1);
			    filterBg.setAnimation(an);
			    an.setRepeatCount(0);
		        an.setFillAfter(true);

		        filterBg.startAnimation(an);
				
			}
		});
		
		//筛选
		filterBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterBg.setAnimation(null);
				filterBg.setVisibility(View.GONE);
			}
		});
		//筛选提交按钮
		filderSubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filterBg.setAnimation(null);
				filterBg.setVisibility(View.GONE);
				String preferentialTag = preferentialBtnTip.getTag().toString();
				String suoyao = suoyaoBtnTip.getTag().toString();
				// Maps the two toggles to curAll: coupon only gives 1, suoyao only gives 0, and
				// neither or both give -1; e.g. tags "1" and "0" send curAll 1.
				if(preferentialTag.equals("0") && suoyao.equals("0")){
					curAll = "-1";
				 }else if(preferentialTag.equals("1") && suoyao.equals("0")){
					curAll = "1";
				 }else if(preferentialTag.equals("0") && suoyao.equals("1")){
					curAll = "0";
				 }else{
					 curAll = "-1";
				 }
				
				noData.setVisibility( View.GONE);
				// The footer is added back as a loading marker; the list handler removes it on
				// success or turns it into the retry row on error.
				listview.addFooterView(listFooter);
				merchantList.clear();
				 pageIndex = 1;
				 // Reloads page 1 through the loader of the current mode; a from value other than
				 // the three known names starts no load.
				 if(from == null){
					 loadNearStore(nearHandler,curDistance,curCate,curOrder,lat,lon);
				 }else{
					 if(from.equals("MainActivity") || from.equals("CateActivity")){
						 initcateResultList(searchHandler,0);
					 }else if(from.equals("SearchActivity")){
						 initSearchResultList(searchHandler,content);
					 }
				 }
				filterLayout.setVisibility( View.GONE );
				areaSelect.setVisibility( View.GONE );
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
			}
		});
		
		//优惠劵筛选
		preferentialBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the tag and its check image; nothing is loaded until the submit button is
				// pressed.
				if(preferentialBtnTip.getTag().toString().equals("0")){
					preferentialBtnTip.setBackgroundResource(R.drawable.sel);
					preferentialBtnTip.setTag("1");
				}else{
					preferentialBtnTip.setBackgroundResource(R.drawable.no_sel);
					preferentialBtnTip.setTag("0");
				}
				
				
			}
		});
		
		//唆药筛选
		suoyaoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same two-state toggle for the suoyao option, read by the submit handler.
				if(suoyaoBtnTip.getTag().toString().equals("0")){
					suoyaoBtnTip.setBackgroundResource(R.drawable.sel);
					suoyaoBtnTip.setTag("1");
				}else{
					suoyaoBtnTip.setBackgroundResource(R.drawable.no_sel);
					suoyaoBtnTip.setTag("0");
				}
			}
		});
	}
	String from;
	@SuppressWarnings("unchecked")
	private void initListView(){
		from = getIntent().getStringExtra("from");
		
		// A null from selects the near list, and the adapter is told so through its boolean
		// argument.
		if(from==null){
			resultAdapter = new ResultAdapter(this, merchantList,true);
		}else{
			resultAdapter = new ResultAdapter(this, merchantList,false);
		}
		
		listview.addFooterView(listFooter);
		listview.setAdapter(resultAdapter);
		// Pages are requested when the list comes to rest or flings while its last row, footer
		// included, is in view; onScroll records the last visible position and the total count for
		// that check.
		listview.setOnScrollListener(new OnScrollListener()
		{
			int lastItem;
			int mtotalItemCount;
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1)
			{
				// lastItem equals the total only when the final row is visible, e.g. with 12 rows,
				// firstVisibleItem 8 and 4 visible rows give lastItem 12.
				if (lastItem == mtotalItemCount )
				{
					if ((arg1 == OnScrollListener.SCROLL_STATE_IDLE || arg1 == OnScrollListener.SCROLL_STATE_FLING))
					{
						// pageCount is set by the handler of the previous load, so paging stops
						// once the server's last page has been fetched. The loading flag is raised
						// by each loader when it starts and cleared when its answer is handled.
						if (pageIndex < pageCount && !loading)
						{
							// cutState is set to 0 by either list handler on LOAD_ERROR and set
							// back on LOAD_SUCCESS, so after a failed load only the footer retry
							// can load until one succeeds.
							if(cutState == 0){
								return ;
							}
							// The page is advanced before the request, because the loader thread
							// reads pageIndex; e.g. after page 1 of pageCount 3 this asks for page
							// 2.
							pageIndex++ ;
							listview.addFooterView(listFooter);
							if(from!= null){
								noData.setVisibility( View.GONE);
								if(from.equals("SearchActivity")){
									initSearchResultList(searchHandler, content);
								}else if(from.equals("MainActivity") || from.equals("CateActivity")){
										initcateResultList(searchHandler, 0);
								 }
								
							}else{
								noData.setVisibility( View.GONE);
								loadNearStore(nearHandler,curDistance,curCate,curOrder,lat,lon);
							}
							
								
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				lastItem = firstVisibleItem + visibleItemCount;
				mtotalItemCount = totalItemCount ;
				
			}
		});
		
		//点击事件
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The footer acts as a retry only while it shows the load_error text. It then asks
				// again for the current pageIndex, which is the page that failed.
				if(view == listFooter){
					if(footeText.getText().toString().equals(getResources().getString(R.string.load_error))){
						footerBar.setVisibility( View.VISIBLE);
						footeText.setText(R.string.loading);
						if(from!= null){
							if(from.equals("SearchActivity")){
								initSearchResultList(searchHandler, content);
							}else if(from.equals("MainActivity") || from.equals("CateActivity")){
								initcateResultList(searchHandler, 0);
							 }
							
						}else{
							loadNearStore(nearHandler,curDistance,curCate,curOrder,lat,lon);
						}
					}
				}else{
					Intent intent = new Intent(ResultActivity.this, DetailActivity.class);
					// No header views are added, so the position indexes merchantList directly;
					// the footer comes after the merchants and is handled above.
					intent.putExtra("merchant", merchantList.get(position));
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Chooses the mode from the from extra and starts the first load. For MainActivity or
	 * CateActivity, isNew 1 loads the hot list and isNew 2 the topic list for the aid extra, both
	 * hiding the filter button and bar; otherwise a category list loads. SearchActivity loads the
	 * search for content in searchArea. With no from, a location request is made, and the near
	 * list loads from onLocationChanged.
	 */
	private void initData(){
		appContext = (AppContext) getApplication();
		
		pageIndex = 1;
		Intent intent = getIntent();
		from  = intent.getStringExtra("from");
		
		if(from != null){
			noData.setVisibility( View.GONE);
			if(from.equals("MainActivity") || from.equals("CateActivity")){
				String isNew  = intent.getStringExtra("isNew");
				if("1".equals(isNew)){
					title.setText("热门商户");
					filterBtn.setVisibility(View.GONE);
					filderLayLayout.setVisibility(View.GONE);
					initcateResultList(searchHandler,1);
				}else if("2".equals(isNew)){
					aid = intent.getStringExtra("aid");
					title.setText("优惠活动");
					filterBtn.setVisibility(View.GONE);
					filderLayLayout.setVisibility(View.GONE);
					initcateResultList(searchHandler,2);
				}else{
					List<Category> cateList = appContext.cateList;
					for(int i=0;i<cateList.size();i++ ){
						System.out.println(cateList.get(i).getId()+" "+cateList.get(i).getTypeName());
						for(int j=0;j<cateList.get(i).getCateList().size();j++ ){
							System.out.println(cateList.get(i).getCateList().get(j).getId()+" "+cateList.get(i).getCateList().get(j).getTypeName());
						}
					}
					String cate_id  = intent.getStringExtra("cate_ID");
					// cateIndex is shifted by one into appContext.cateList, so an extra of 2
					// selects entry 3, and index 0 is reached only by an extra of -1. With no
					// extra, entry 1 is used.
					curCateIndex =  intent.getIntExtra("cateIndex", 0)+1;
					curCateIndex2 =  intent.getIntExtra("cateIndex2", 0);
					String cateName ="";
					// At index 0 the top-level name is shown; otherwise the name of child
					// curCateIndex2 of the selected entry is shown.
					if( curCateIndex == 0 ){
						cateName =  appContext.cateList.get(curCateIndex).getTypeName();
						if(from.equals("CateActivity")){
							curType = "";
						}
					}else{
						cateName =  appContext.cateList.get(curCateIndex).getCateList().get(curCateIndex2).getTypeName();
						if(from.equals("CateActivity")){
							// From CateActivity, child 0 stands for the whole parent category: the
							// parent id replaces cate_ID and the type stays empty, while any other
							// child is queried with type son.
							if(curCateIndex2 == 0){
								curType = "";
								cate_id =  appContext.cateList.get(curCateIndex).getId();
							}else{
								curType = "son";
							}
							
						}
					}
					curArea = "";
					curCate = cate_id;
					curOrder = "";
					
					// Any category whose shown name contains KTV is queried with type son and a
					// fixed category id, overriding the values chosen above.
					if(cateName.contains("KTV")){
						curType = "son";
						curCate = "322";
					}
					
					title.setText("商铺列表");
					cateText.setText(cateName);
					initcateResultList(searchHandler,0);
				}
			}else  {
				if(from.equals("SearchActivity")){
					// Search mode takes its area and keyword from the intent and starts with no
					// category or sort filter.
					curArea = getIntent().getStringExtra("searchArea");
					content = getIntent().getStringExtra("content");
					curCateIndex = 0 ;
					curCate = "";
					curOrder = "";
					title.setText("搜索结果");
					initSearchResultList(searchHandler, content);
				}

			}
		}else{
			//附近
			noData.setVisibility( View.GONE);
			areaText.setText("2000m");
			
			title.setText("附近");
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			// Asks for updates every 5000 ms or 10 m; onLocationChanged removes them after the
			// first fix and starts the near load.
			mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}
	String lat,lon;
	/**
	 * Raises loading and stamps the request with a new loadSeq value before the thread starts, so
	 * answers of earlier loads are ignored. The request reads distance, category, order, coupon
	 * flag, price, type and pageIndex from the fields as they are when the thread runs, and the
	 * position from the lat and lon passed in.
	 */
	private void loadNearStore(final Handler handler,final String distance,final String cate,final String order,final String lat,final String lon){
		loading = true;
		final int seq = ++loadSeq;
		new Thread(){
			public void run(){
				Message msg = handler.obtainMessage();
				msg.arg2 = seq;
				try{
					ResultEntity<Merchant> result = appContext.getNearStores( curDistance,curCate,curOrder,lat,lon,pageIndex,curAll,curPrice,curType);
					msg.obj = result;
					msg.what = LOAD_SUCCESS;
				}catch( AppException e ){
					e.printStackTrace();
					msg.what = LOAD_ERROR;
				}finally{
					// Sent from finally, so even an unchecked exception posts the message; its
					// what is then still 0 from obtainMessage, which the handler reads as
					// LOAD_ERROR.
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	private Handler getNearHandler() {
		return new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// The answer of a load that a newer one (a changed filter) has replaced is dropped.
				if (msg.arg2 != loadSeq) {
					return;
				}
				loading = false;
				// On error the footer stays with the load_error text, which makes it the retry
				// row.
				if ( msg.what == LOAD_ERROR) {
					cutState = 0;
					footerBar.setVisibility( View.GONE);
					footeText.setText(R.string.load_error);
				} else if (msg.what == LOAD_SUCCESS) {
					cutState = 100;
					// Removing the footer on success keeps it out of the list until the next load
					// adds it back.
					listview.removeFooterView(listFooter);
					ResultEntity<Merchant> result = (ResultEntity<Merchant>) msg.obj;
					pageCount = result.getPageCount();
					// A result count of 0 shows the empty image; filter changes hide it again
					// before their load starts.
					if (result.getResultCount() == 0){
						noData.setVisibility( View.VISIBLE);
					}
					if (result.getList() != null) {
						merchantList.addAll(result.getList());
					}
					resultAdapter.notifyDataSetChanged();
				}
				
			}
		};
	}
	
	/**
	 * Fills the two category pickers once initCateMap answers. The lists are built from
	 * appContext.cateList; msg.obj is only checked for null, and an error answer leaves the
	 * pickers empty.
	 */
	private Handler getCateHandler(){
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if ( msg.what == LOAD_SUCCESS) {
					if (msg.obj != null) {
						@SuppressWarnings("unchecked")
						List<Category> cateList = appContext.cateList;
						//左侧数据
						cateAdapter = new FilderAdapter2(cateList,ResultActivity.this);
						cateListview.setAdapter( cateAdapter);
						cateAdapter.setSelectedPosition(curCateIndex);
						cateAdapter.notifyDataSetInvalidated();
						List<Category> cateList2 = cateList.get(curCateIndex).getCateList();
						//右侧数据
						cateAdapter2 = new FilderAdapter(cateList2,ResultActivity.this);
						cateListview2.setAdapter( cateAdapter2);
						cateAdapter2.setSelectedPosition(curCateIndex2);
						cateAdapter2.notifyDataSetInvalidated();
					} 
				}
				
			}
		};
		
	}
	/**
	 * Builds area names from the map keys of the fetched list, e.g. two maps with one key each
	 * give two rows, and selects curAreaIndex; an error answer leaves the picker empty.
	 */
	private Handler getAreaHandler(){
		return new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if ( msg.what == LOAD_SUCCESS) {
					if (msg.obj != null) {
						List<Map<String,String>> areaList = (List<Map<String, String>>) msg.obj;
						List<String> areaArray = new ArrayList<String>();
						for(int i=0;i<areaList.size();i++ ){
							Iterator<String> iterator = areaList.get(i).keySet().iterator();
							while( iterator.hasNext()){
								areaArray.add(iterator.next().toString());
							}
						}
						
						distanceAdapter = new DistanceAdapter(ResultActivity.this,areaArray);
						areaListview.setAdapter(distanceAdapter);
						distanceAdapter.setSelectedPosition(curAreaIndex);
						distanceAdapter.notifyDataSetInvalidated();
						
					} 
				}
				
			}
		};
		
	}
	/**
	 * Takes the same steps as the near handler, for category, hot, topic and keyword answers.
	 */
	private Handler getSearchHandler() {
		return new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// The answer of a load that a newer one (a changed filter) has replaced is dropped.
				if (msg.arg2 != loadSeq) {
					return;
				}
				loading = false;
				if ( msg.what == LOAD_ERROR) {
					cutState = 0;
					footerBar.setVisibility( View.GONE);
					footeText.setText(R.string.load_error);
				} else if (msg.what == LOAD_SUCCESS) {
					cutState = 100;
					listview.removeFooterView(listFooter);
					ResultEntity<Merchant> result = (ResultEntity<Merchant>) msg.obj;
					pageCount = result.getPageCount();
					if (result.getResultCount() == 0){
						noData.setVisibility( View.VISIBLE);
					}
					if (result.getList() != null) {
						merchantList.addAll(result.getList());
					}
					resultAdapter.notifyDataSetChanged();
				}
				
			}
		};
	}
	private String content;
	

	/**
	 * isHot chooses the request: 1 the hot list, 2 the topic list for aid, and any other value the
	 * filtered category search with an empty keyword and the current pageIndex.
	 */
	private void initcateResultList(final Handler handler,final int isHot){
		// Raised before the worker starts so the scroll listener skips a second page request
		// while this one runs.
		loading = true;
		final int seq = ++loadSeq;
		new Thread(){
			public void run(){
				Message msg = handler.obtainMessage();
				msg.arg2 = seq;
				try {
					ResultEntity<Merchant> result;
					if(isHot==1){
						result = ((AppContext)getApplication()).getHotSearchResult();
						// The hot list is asked for without a page and comes whole: no next page.
						result.setPageCount(1);
						msg.arg1 = 10;
					}else if(isHot==2){
						result = ((AppContext)getApplication()).getTopicShResult(aid);
						msg.arg1 = 11;
					}else{
						result = ((AppContext)getApplication()).getSearchResult("",curArea,curCate,curType,curPrice,curOrder,curAll,pageIndex+"");
					}
					msg.obj = result;
					msg.what = LOAD_SUCCESS;
				} catch (AppException e) {
					msg.what = LOAD_ERROR;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	private void initSearchResultList(final Handler handler,final String content) {
		loading = true;
		final int seq = ++loadSeq;
		new Thread(){
			public void run(){
				Message msg = handler.obtainMessage();
				msg.arg2 = seq;
				try {
					ResultEntity<Merchant> result = ((AppContext)getApplication()).getSearchResult(content,curArea,curCate,curType,curPrice,curOrder,curAll,pageIndex+"");
					msg.obj = result;
					msg.what = LOAD_SUCCESS;
				} catch (AppException e) {
					msg.what = LOAD_ERROR;
					e.printStackTrace();
				}finally{
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Fetches the area list off the main thread and posts it to the given handler. Unlike the list
	 * loaders it carries no sequence number and leaves loading untouched.
	 */
	void initAreaMap(final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					List<Map<String,String>> array = appContext.getAreaList();
					msg.obj = array;
					msg.what = LOAD_SUCCESS;
				} catch (AppException e) {
					msg.what = LOAD_ERROR;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Follows the same pattern for the category tree, answered through cateHandler.
	 */
	void initCateMap(final Handler handler) {
		new Thread() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					List<Category> array = appContext.getCateList();
					msg.obj = array;
					msg.what = LOAD_SUCCESS;
				} catch (AppException e) {
					msg.what = LOAD_ERROR;
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Finishes through AppManager, as the back button and onKeyDown do.
	 */
	public void onBackPressed() {
		AppManager.getAppManager().finishActivity();
	}
	private void setListViewListener(){
		// Picking a right-hand row always resets the list and reloads page 1 with the chosen child
		// category.
		cateListview2.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				noData.setVisibility( View.GONE);
				listview.addFooterView(listFooter);
				merchantList.clear();
				 pageIndex = 1;
				curCateIndex2 = position;
				//保存cate id 用于查询当前条件
				curCate =   appContext.cateList.get(curCateIndex).getCateList().get(curCateIndex2).getId();
				curType = "son";
				
				//如果位点为0 则传主分类ID 查询全部二级分类
				if(position == 0){
					curCate =   appContext.cateList.get(curCateIndex).getId();
					curType = "";
				}
				cateText.setText(appContext.cateList.get(curCateIndex).getCateList().get(curCateIndex2).getTypeName());
					if(from == null){
						 loadNearStore(nearHandler,curDistance,curCate,curOrder,lat,lon);
					}else{
						if(from.equals("MainActivity") || from.equals("CateActivity")){
							 initcateResultList(searchHandler,0);
						 }else if(from.equals("SearchActivity")){
							 initSearchResultList(searchHandler,content);
						 }
					}
					
				filterLayout.setVisibility( View.GONE );
				areaSelect.setVisibility( View.GONE );
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
				
				
			}
		});
		
		//左侧
		cateListview.setOnItemClickListener(new OnItemClickListener() {
			// Left-hand rows refill the right-hand list with curCateIndex2 reset to 0. Row 0 also
			// clears the category filter and reloads; other rows wait for a right-hand choice
			// before loading.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//如果选择左侧（主分类）的第一个位置 则加载主分类的上接类别数据
				if(position == 0){
					
					noData.setVisibility( View.GONE);
					listview.addFooterView(listFooter);
					merchantList.clear();
					pageIndex = 1;
					//保存cate id 用于查询当前条件
					curCate= "";
					curType = "";
					cateText.setText(appContext.cateList.get(position).getTypeName());
						if(from == null){
							 loadNearStore(nearHandler,curDistance,curCate,curOrder,lat,lon);
						}else{
							 if(from.equals("MainActivity") || from.equals("CateActivity")){
								 initcateResultList(searchHandler,0);
							 }else if(from.equals("SearchActivity")){
								initSearchResultList(searchHandler,content);
							 }
							 
						}
						
					filterLayout.setVisibility( View.GONE );
					areaSelect.setVisibility( View.GONE );
					cateSelect.setVisibility( View.GONE );
					priceSelect.setVisibility( View.GONE );
					soreSelect.setVisibility( View.GONE );
				}
				curCateIndex2 = 0;
				curCateIndex = position;
				
				cateAdapter.setSelectedPosition(curCateIndex);
				cateAdapter.notifyDataSetInvalidated();
				
				
				
				//重新更新 右侧数据
				List<Category> cateList = appContext.cateList;
				List<Category> cateList2 = cateList.get(curCateIndex).getCateList();
				cateAdapter2 = new FilderAdapter(cateList2,ResultActivity.this);
				cateListview2.setAdapter( cateAdapter2);
				
				cateAdapter2.setSelectedPosition(curCateIndex2);
				cateAdapter2.notifyDataSetInvalidated();
				
				
				
			}
		});
		
		
		
		
		//区域
		areaListview.setOnItemClickListener(new OnItemClickListener() {
			// Reachable only when from is set, since areaBtn shows the area picker only then. The
			// first key of the chosen map is the label, and its value becomes curArea.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				noData.setVisibility( View.GONE);
				listview.addFooterView(listFooter);
				merchantList.clear();
				 pageIndex = 1;
				
					Iterator<String> iterator = appContext.areaMap.get(position).keySet().iterator();
					String key = iterator.next();
					curArea= appContext.areaMap.get(position).get(key);
					
					areaText.setText(key);
					
					if(from.equals("MainActivity") || from.equals("CateActivity")){
						 initcateResultList(searchHandler,0);
					 }else if(from.equals("SearchActivity")){
						 initSearchResultList(searchHandler,content);
					 }
					
				filterLayout.setVisibility( View.GONE );
				areaSelect.setVisibility( View.GONE );
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
				
				// distanceAdapter here is the area adapter assigned by areaBtn or areaHandler.
				curAreaIndex = position;
				distanceAdapter.setSelectedPosition(curAreaIndex);
				System.out.println("--- "+curAreaIndex);
				distanceAdapter.notifyDataSetInvalidated();
				
			}
		});
		//价格
		priceListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				noData.setVisibility( View.GONE);
				listview.addFooterView(listFooter);
				merchantList.clear();
				 pageIndex = 1;
				 // Each row sends the lower bound of its range, e.g. row 2 (101~200) sends 101;
				 // row 0 clears the price filter.
				 if(position == 0){
					 curPrice = "";
					 priceText.setText("全部价格");
				}else if(position == 1){
					 curPrice = "1";
					 priceText.setText("1~100");
				}else if(position == 2){
					 curPrice = "101";
					 priceText.setText("101~200");
				}else if(position == 3){
					 curPrice = "201";
					 priceText.setText("201~300");
				}else if(position == 4){
					 curPrice = "301";
					 priceText.setText("301~400");
				}else if(position == 5){
					 curPrice = "401";
					 priceText.setText("401~500");
				}else if(position == 6){
					 curPrice = "501";
					 priceText.setText("500以上");
				}
					
					if(from == null){
						 loadNearStore(nearHandler,curDistance,curCate,curOrder,lat,lon);
					}else{
						if(from.equals("MainActivity") || from.equals("CateActivity")){
							 initcateResultList(searchHandler,0);
						 }else if(from.equals("SearchActivity")){
							 initSearchResultList(searchHandler,content);
						 }
					}
					
				filterLayout.setVisibility( View.GONE );
				areaSelect.setVisibility( View.GONE );
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
				
				curPriceIndex = position;
				priceAdapter.setSelectedPosition(curPriceIndex);
				priceAdapter.notifyDataSetInvalidated();
				
			}
		});
		
		//排序
		sortListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				noData.setVisibility( View.GONE);
				listview.addFooterView(listFooter);
				merchantList.clear();
				 pageIndex = 1;
				 // Sort rows map to the order keys aid, click, zhekou and distence; row 3 exists
				 // only in the near list.
				 if(position == 0){
					 curOrder = "aid";
					 orderText.setText("默认排序");
				}else if(position == 1){
					 curOrder = "click";
					 orderText.setText("按人气排序");
				}else if(position == 2){
					 curOrder = "zhekou";
					 orderText.setText("按折扣排序");
				}else if(position == 3){
					 curOrder = "distence";
					 orderText.setText("按距离排序");
				}
					if(from == null){
						 loadNearStore(nearHandler,curDistance,curCate,curOrder,lat,lon);
					}else{
						 if(from.equals("MainActivity") || from.equals("CateActivity")){
							 initcateResultList(searchHandler,0);
						 }else if(from.equals("SearchActivity")){
							 	initSearchResultList(searchHandler,content);
						 }
					}
					
				filterLayout.setVisibility( View.GONE );
				areaSelect.setVisibility( View.GONE );
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
				
				curOrderIndex = position;
				sortAdapter.setSelectedPosition(curOrderIndex);
				sortAdapter.notifyDataSetInvalidated();
			}
		});
		
		//距离
		distanceListview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				noData.setVisibility( View.GONE);
				listview.addFooterView(listFooter);
				merchantList.clear();
				 pageIndex = 1;
				 // Row 4 sends -1, which the label shows as the last row's text; other rows send
				 // metres, e.g. row 1 sends 1000 and shows 1000m.
				 if(position == 0){
					 curDistance = "500";
				}else if(position == 1){
					 curDistance = "1000";
				}else if(position == 2){
					 curDistance = "2000";
				}else if(position == 3){
					 curDistance = "5000";
				}else if(position == 4){
					 curDistance = "-1";
				}
					 // Only the near list shows this picker, so the near loader is called without
					 // checking the mode.
					 loadNearStore(nearHandler,curDistance,curCate,curOrder,lat,lon);
					 if(curDistance.equals("-1")){
						 areaText.setText("全城");
					 }else{
						 areaText.setText(curDistance+"m");
					 }
					 
				filterLayout.setVisibility( View.GONE );
				areaSelect.setVisibility( View.GONE );
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
				
				// curAreaIndex is shared with the area picker; both pickers store their selection
				// there.
				curAreaIndex = position;
				distanceAdapter.setSelectedPosition(curAreaIndex);
				distanceAdapter.notifyDataSetInvalidated();
			}
		});
		
		
	}
	/**
	 * Back first closes an open picker panel and consumes the key; only a back press with no panel
	 * open finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(filterLayout.getVisibility() == View.VISIBLE){
				filterLayout.setVisibility( View.GONE );
				areaSelect.setVisibility( View.GONE );
				cateSelect.setVisibility( View.GONE );
				priceSelect.setVisibility( View.GONE );
				soreSelect.setVisibility( View.GONE );
			}else{
				AppManager.getAppManager().finishActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onResume() {
        super.onResume();
        // A near list paused before its first fix asks for the location again.
        if (mAMapLocManager == null && from == null && lat == null) {
            mAMapLocManager = LocationManagerProxy.getInstance(this);
            mAMapLocManager.requestLocationUpdates("lbs", 5000, 10, this);
        }
        MobclickAgent.onResume(this);
   }

   /**
    * The location manager is destroyed here; onResume asks again while the near list has no fix.
    */
   public void onPause() {
        super.onPause();
        if (mAMapLocManager != null) {
            mAMapLocManager.removeUpdates(this);
            mAMapLocManager.destory();
        }
        mAMapLocManager = null;
        MobclickAgent.onPause(this);
   }
   /**
    * Releases location updates if onPause has not already done so.
    */
   protected void onDestroy() {
		super.onDestroy();
		if (null != mAMapLocManager) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		
	}
   @Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String cityCode = "";
			String desc = "";
			Bundle locBundle = location.getExtras();
			if (locBundle != null) {
				cityCode = locBundle.getString("citycode");
				desc = locBundle.getString("desc");
			}
			// Updates stop after the first fix, so each location request leads to one near load.
			mAMapLocManager.removeUpdates(this);
			// The near list starts with order aid, the key of the default sort row.
			curOrder="aid";
			// this.lat ends up with the latitude and this.lon with the longitude. The same pair is
			// passed straight to loadNearStore.
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			noData.setVisibility( View.GONE);
			this.lat  =  latitude+"";
			this.lon  =  longitude+"";
			loadNearStore(nearHandler,curDistance+"",curCate,curOrder,latitude+"",longitude+"");
		}
	}

	/**
	 * This overload and the provider callbacks below do nothing; fixes are handled in the
	 * AMapLocation overload above.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}




	
	
}
