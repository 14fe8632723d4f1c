/*
 * An Application subclass that holds app-wide state, such as the logged-in user, the login flag,
 * cached category and area lists, and merchant and coupon lists, and that every activity reads
 * through getApplication(). On create it installs AppException's handler for uncaught exceptions.
 * It also checks the network, classifies the connection type, and uploads one file as a hand-built
 * multipart POST. The methods below the interface marker call ApiClient's static methods and let
 * AppException pass to the caller. Of these, getCateList and getAreaList also store their result
 * in public fields, and getAreaList first adds an extra entry at the front.
 */
package com.welvalin.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvalin.app.api.ApiClient;
import com.welvalin.app.api.URLs;
import com.welvalin.app.util.StringUtils;
import com.welvalin.entity.Adv;
import com.welvalin.entity.Category;
import com.welvalin.entity.Comment;
import com.welvalin.entity.Coupon;
import com.welvalin.entity.Goods;
import com.welvalin.entity.GoodsOrder;
import com.welvalin.entity.LeQuan;
import com.welvalin.entity.Merchant;
import com.welvalin.entity.MessageInfo;
import com.welvalin.entity.OrderUser;
import com.welvalin.entity.OtherApp;
import com.welvalin.entity.ResultEntity;
import com.welvalin.entity.ResultInfo;
import com.welvalin.entity.User;
import com.welvalin.entity.Version;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppContext extends Application {
	/**
	 * These codes are returned by getNetworkType, and 0 there means no active network.
	 */
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;
	/**
	 * Filled by getCateList, and by getAreaList with its added entry at index 0; both are
	 * overwritten on every call rather than merged.
	 */
	public List<Category> cateList;
	public List<Map<String, String>> areaMap;
	/**
	 * The user and the login flag are public and are also set through setters; AppStart's
	 * auto-login sets both together when a login succeeds.
	 */
	public User user;
	public boolean isLogin = false;
	public boolean isGuajiang;// 是否在刮奖画面
	public boolean isOnlyWifi;// 省流模式 ---图片是否显示全部
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	public long guanjiangTime;
	private boolean isPalyVideo;

	@Override
	public void onCreate() {
		super.onCreate();
		// From here on, an exception on any thread that has no handler of its own goes to
		// AppException's handler.
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler(this));
	}

	/**
	 * The getter returns this same list object, so changes a caller makes to it are seen by every
	 * other caller.
	 */
	private ArrayList<String> showShareDialogArray = new ArrayList<String>();

	/**
	 * Starts as an empty list, while merchantList below starts as null until setMerchantList is
	 * called.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();

	// 保存商家list数据
	private List<Merchant> merchantList;

	public List<Merchant> getMerchantList() {
		return merchantList;
	}

	public void setMerchantList(List<Merchant> merchantList) {
		this.merchantList = merchantList;
	}

	public List<Coupon> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<Coupon> couponList) {
		this.couponList = couponList;
	}

	public ArrayList<String> getShowShareDialogArray() {
		return showShareDialogArray;
	}

	public void setShowShareDialogArray(
			ArrayList<String> showShareDialogArray) {
		this.showShareDialogArray = showShareDialogArray;
	}

	public boolean isPalyVideo() {
		return isPalyVideo;
	}

	public void setPalyVideo(boolean isPalyVideo) {
		this.isPalyVideo = isPalyVideo;
	}

	public boolean isGuajiang() {
		return isGuajiang;
	}

	public void setGuajiang(boolean isGuajiang) {
		this.isGuajiang = isGuajiang;
	}

	public boolean isOnlyWifi() {
		return isOnlyWifi;
	}

	public void setOnlyWifi(boolean isOnlyWifi) {
		this.isOnlyWifi = isOnlyWifi;
	}

	public long getGuanjiangTime() {
		return guanjiangTime;
	}

	public void setGuanjiangTime(long guanjiangTime) {
		this.guanjiangTime = guanjiangTime;
	}

	/**
	 * The logged-in member (ContextWrapper already has a getUser()).
	 */
	public User getLoginUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	@Override
	public void onTerminate() {
		// 程序终止的时候执行
		super.onTerminate();
	}

	/**
	 * 检测网络是否可用
	 * 
	 * @return
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is active, and a link that is still
		// connecting already counts as connected.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 获取当前网络类型
	 * 
	 * @return 0：没有网络 1：WIFI网络 2：WAP网络 3：NET网络
	 */
	public int getNetworkType() {
		// Trace: mobile with extra info "CMNET" (case ignored) gives 3; mobile with any other
		// non-empty extra info gives 2; mobile with empty extra info gives 0; Wi-Fi gives 1; any
		// other type gives 0.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (!StringUtils.isEmpty(extraInfo)) {
				if (extraInfo.equalsIgnoreCase("cmnet")) {
					netType = NETTYPE_CMNET;
				} else {
					netType = NETTYPE_CMWAP;
				}
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = NETTYPE_WIFI;
		}
		return netType;
	}

	/**
	 * 上传图片
	 * 
	 * @param uploadUrl
	 * @param imagePath
	 * @return
	 */
	public String uploadFile(String uploadUrl, String imagePath) {
		String end = "\r\n";
		String twoHyphens = "--";
		// The same boundary goes in the Content-Type header and in each delimiter; the closing
		// delimiter adds a trailing "--".
		String boundary = "******";
		// The method returns the first response line, or "0" if any step throws; if the response
		// body is empty, readLine gives null and that null is returned.
		String result = "";
		HttpURLConnection httpURLConnection = null;
		try {
			URL url = new URL(uploadUrl);
			httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(
					httpURLConnection.getOutputStream());
			dos.writeBytes(twoHyphens + boundary + end);
			// A single part named "uploadedfile", with no Content-Type header of its own, carries
			// the raw file bytes.
			dos.writeBytes("Content-Disposition: form-data; name=\""
					+ "uploadedfile" + "\"; filename=\""
					+ imagePath.substring(imagePath.lastIndexOf("/") + 1)
					+ "\"" + end);
			// The blank line ends the part headers; any byte written after it is file content.
			dos.writeBytes(end);

			try (FileInputStream fis = new FileInputStream(imagePath)) {
				// The file is copied in 8 KB chunks, so it is never held in memory whole.
				byte[] buffer = new byte[8192]; // 8k
				int count = 0;
				while ((count = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, count);
				}
			}

			// CRLF ends the file data, then the closing delimiter "--******--" ends the body.
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();

			// 执行 请求
			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			result = br.readLine();
			System.out.println("result:" + result);
			dos.close();
			is.close();
		} catch (Exception e) {
			// A bad URL, a missing image file and a network failure all end here with the same
			// "0".
			result = "0";
			e.printStackTrace();
		} finally {
			// Releases the connection and its streams on success and on failure alike.
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return result;
	}

	/**
	 * 获取App安装包信息
	 * 
	 * @return
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			// With flags 0, only the basic package fields are filled in.
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		// Callers never get null: on lookup failure they get an empty PackageInfo whose fields
		// hold Java defaults, such as a null versionName and a versionCode of 0.
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	// //////////接口/////////////////////////////////////////////////////////////////////

	public ResultEntity<Merchant> getSearchResult(String content, String area,
			String cate, String type, String price, String order, String all,
			String pageIndex) throws AppException {
		// All filters are passed through as strings, unchanged.
		return ApiClient.getSearchResult(content, area, cate, type, price,
				order, all, pageIndex);
	}
	public ResultEntity<Merchant> getHotSearchResult() throws AppException {
		return ApiClient.getHotSearchResult();
	}

	public ResultEntity<Merchant> getTopicShResult(String aid) throws AppException {
		return ApiClient.getTopicShResult(aid);
	}

	public ResultEntity<Merchant> getCateResult(String typeid, String area,
			String order, int pageIndex) throws AppException {
		// The int page index is turned into text for ApiClient, e.g. 2 becomes "2".
		return ApiClient.getCateResult(typeid, area, order,
				pageIndex + "");
	}

	public List<Category> getCateList() throws AppException {
		// Whatever ApiClient returns is cached in cateList, null included.
		cateList = ApiClient.getCateList(URLs.category);
		return cateList;
	}

	public List<Map<String, String>> getAreaList() throws AppException {
		List<Map<String, String>> list = ApiClient.getAreaList(URLs.area);
		// An entry keyed "全部区域" with an empty value goes in front only when the server list has
		// items, e.g. 5 areas become 6 with this entry at index 0; a null or empty list is stored
		// and returned as it is.
		if ((list != null) && (list.size() > 0)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("全部区域", "");
			list.add(0, map);
		}
		areaMap = list;
		return list;
	}

	public List<String> getHotSearch() throws AppException {
		return ApiClient.getHotSearch(URLs.searchkeywords);
	}

	public Merchant getStoreInfo(String storeID, String mid)
			throws AppException {
		return ApiClient.getStoreInfo(storeID, mid);
	}
	public Merchant getStoreInfo2(String actID, String mid)
			throws AppException {
		return ApiClient.getStoreInfo2(actID, mid);
	}

	public List<Adv> getAdvList() throws AppException {
		return ApiClient.getAdvList();
	}

	public User login(String userID, String password) throws AppException {
		// AppStart's LoginRun calls this with saved credentials and retries it up to three times.
		return ApiClient.login(userID, password);
	}

	public String register(String userName, String password, String email,
			String m_type, String m_versions, String mobile)
			throws AppException {
		// The reply string comes straight from ApiClient; no parsing happens here.
		return ApiClient.register(userName, password, email, m_type, m_versions,
				mobile);
	}

	public String saveStore(String aid, String mid, String title)
			throws AppException {
		return ApiClient.saveStore(aid, mid, title);
	}

	public ResultEntity<Merchant> getMySave(String mid, int pageIndex)
			throws AppException {
		// Unlike getCateResult, this page index goes to ApiClient as an int.
		return ApiClient.getMySave(mid, pageIndex);
	}

	public String delSave(String mid, String aid) throws AppException {
		return ApiClient.delSave(mid, aid);
	}

	public List<Comment> getComment(String aid) throws AppException {
		return ApiClient.getComment(aid);
	}

	/**
	 * 根据距离获取周边商家或优惠券列表
	 * 
	 * @param distance
	 * @param cate
	 * @param order
	 * @param lat
	 * @param lon
	 * @param pageIndex
	 * @param all
	 * @param price
	 * @param type
	 * @return
	 * @throws AppException
	 */
	public ResultEntity<Merchant> getNearStores(String distance,
			String cate, String order, String lat, String lon,
			int pageIndex, String all, String price, String type)
			throws AppException {
		// The distance and coordinates stay as strings, and the page index stays an int.
		return ApiClient.getNearStores(distance, cate, order, lat, lon,
				pageIndex, all, price, type);
	}

	public List<Merchant> recommendList(String mid) throws AppException {
		return ApiClient.recommendList(mid);
	}

	public ResultInfo sendComment(String aid, String mid, String content,
			String type) throws AppException {
		return ApiClient.sendComment(aid, mid, content, type);
	}

	public LeQuan shake(String aid, String mid, String paima)
			throws AppException {
		return ApiClient.shake(aid, mid, paima);
	}

	public String saveLequan(String le_bh, String mid, String aid,
			String zhekou, String z_type) throws AppException {
		return ApiClient.saveLequan(le_bh, mid, aid, zhekou, z_type);
	}

	public ResultEntity<LeQuan> getLequan(String mid, String pageIndex,
			String order) throws AppException {
		return ApiClient.getLequan(mid, pageIndex, order);
	}

	public String delLequan(String mid, String id) throws AppException {
		return ApiClient.delLequan(mid, id);
	}

	public User weiboLogin(String userid, String type, String uname,
			String m_type, String m_versions) throws AppException {
		// AppStart's LoginRun uses this for saved social logins, passing "android" as m_type and
		// the OS release string as m_versions.
		return ApiClient.weiboLogin(userid, type, uname, m_type, m_versions);
	}

	public boolean isShare(String aid, String mid) throws AppException {
		return ApiClient.isShare(aid, mid);
	}

	public Version getVersion() throws AppException {
		return ApiClient.getVersion();
	}

	/**
	 * 获得乐小姚广告信息
	 * 
	 * @return
	 * @throws AppException
	 * 
	 */
	public List<Adv> getLxyAdv() throws AppException {
		return ApiClient.getLxyAdv();
	}

	public LeQuan guajiang(String mid) throws AppException {
		return ApiClient.guajiang(mid);
	}

	public String feedback(String mid, String content, String email)
			throws AppException {
		return ApiClient.feedback(mid, content, email);
	}

	public String addlebi(String mid) throws AppException {
		return ApiClient.addlebi(mid);
	}

	public User userdetail(String mid) throws AppException {
		return ApiClient.userdetail(mid);
	}

	public String regdetail(String mid, String sex, String birthday,
			String vocation, String education, String mobile, String qq)
			throws AppException {
		return ApiClient.regdetail(mid, sex, birthday, vocation, education,
				mobile, qq);
	}

	public List<OtherApp> getApps() throws AppException {
		return ApiClient.getApps();
	}

	/* 验证乐券bh是否有效 */
	public String yanzhenglq(String id, String pwd) throws AppException {
		// This two-argument form and the three-argument form below, which adds a price, call
		// matching ApiClient overloads.
		return ApiClient.yanzhenglq(id, pwd);
	}
	public String yanzhenglq(String id, String pwd, String price) throws AppException {
		return ApiClient.yanzhenglq(id, pwd, price);
	}

	/* 获取某一id的分店列表 */
	public List<Merchant> getStoreList(String id) throws AppException {
		return ApiClient.getStoreList(id);
	}

	/* 获取未读消息数 */
	public int getNoReadNum(String mid) throws AppException {
		// The unread count comes back as a plain int straight from ApiClient.
		return ApiClient.getNoReadNum(mid);
	}

	public ResultEntity<MessageInfo> myMessage(String mid, int pageIndex)
			throws AppException {
		return ApiClient.myMessage(mid, pageIndex);
	}

	public String isReg(String mobile) throws AppException {
		return ApiClient.isReg(mobile);
	}

	public boolean snedPhoneMsg(String handtel, String sendContent)
			throws AppException {
		return ApiClient.snedPhoneMsg(handtel, sendContent);
	}

	/**
	 * 更改用户名
	 * 
	 * @param mid
	 * @param uname
	 * @return
	 * @throws AppException
	 */
	public Boolean updateName(String mid, String uname) throws AppException {
		// This returns a boxed Boolean, unlike the primitive boolean returned by resetPwd and
		// deleteMsg.
		return ApiClient.updateName(mid, uname);
	}

	public String updatePwd(String oldpwd, String newPwd, String mid)
			throws AppException {
		return ApiClient.updatePwd(oldpwd, newPwd, mid);
	}

	public boolean resetPwd(String pwd, String mid) throws AppException {
		return ApiClient.resetPwd(pwd, mid);
	}

	public boolean deleteMsg(String id) throws AppException {
		return ApiClient.deleteMsg(id);
	}

	/**
	 * 获取商品列表
	 * 
	 * @return
	 * @throws AppException
	 */
	public ResultEntity<Goods> getGoodsList(String score, String mid,
			String isMe, String order, int pageIndex) throws AppException {
		return ApiClient.getGoodsList(score, mid, isMe, order, pageIndex);
	}

	/**
	 * 获取商品的详情信息
	 * 
	 * @param cid
	 * @return
	 * @throws AppException
	 */
	public Goods getGoodsDetail(String cid) throws AppException {
		return ApiClient.getGoodsDetail(cid);
	}

	public List<OrderUser> getUserAddressInfo(String mid) throws AppException {
		return ApiClient.getUserAddressInfo(mid);
	}

	public ResultInfo delUserAddressInfo(String id, String mid)
			throws AppException {
		return ApiClient.delUserAddressInfo(id, mid);
	}

	public ResultInfo invite2Score(String mid, int nums) throws AppException {
		// The invite count goes to ApiClient as an int.
		return ApiClient.invite2Score(mid, nums);
	}

	public ResultInfo exchange(String mid, String leb) throws AppException {
		return ApiClient.exchange(mid, leb);
	}

	public ResultInfo suoyao(String aid) throws AppException {
		// This one-argument form and the three-argument form below call matching ApiClient
		// overloads.
		return ApiClient.suoyao(aid);
	}

	public ResultInfo suoyao(String mid, String aid, String msg)
			throws AppException {
		return ApiClient.suoyao(mid, aid, msg);
	}

	public ResultInfo addUserInfo(String mid, String consignee, String address,
			String zip, String tel) throws AppException {
		return ApiClient.addUserInfo(mid, consignee, address, zip, tel);
	}

	public ResultInfo modifyAddressInfo(String id, String mid, String consignee,
			String address, String zip, String tel) throws AppException {
		return ApiClient.modifyAddressInfo(id, mid, consignee, address, zip,
				tel);
	}

	public ResultInfo commodityOrder(String cid, String mid, String uid)
			throws AppException {
		// The three IDs are passed through to ApiClient unchanged.
		return ApiClient.commodityOrder(cid, mid, uid);
	}

	public ResultInfo getShakeResult(String mid) throws AppException {
		return ApiClient.getShakeResult(mid);
	}
	public ResultEntity<Merchant> getMainRecomend() throws AppException {
		return ApiClient.getMainRecomend();
	}
	public List<GoodsOrder> getOrderList(String mid) throws AppException {
		return ApiClient.getOrderList(mid);
	}
}
