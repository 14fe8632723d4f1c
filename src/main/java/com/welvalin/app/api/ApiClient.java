/*
 * Wraps the app's calls to its HTTP/JSON backend as static methods. Most of them put their
 * arguments in a map, turn it into a query string with getUrl, fetch it with http_get, and copy
 * the JSON reply into entity objects such as Merchant, User, LeQuan, ResultInfo or ResultEntity.
 * http_get adds a daily MD5 token to action URLs, hides password values in the log and makes up to
 * two attempts. One static value, cookieString, is captured from each successful GET and sent back
 * as PHPSESSID on the next one, so all calls share one server session. Parse failures are printed
 * and give partial, empty or null results instead of exceptions.
 */
package com.welvalin.app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.welvalin.app.AppException;
import com.welvalin.app.util.Log;
import com.welvalin.app.util.MD5Tool;
import com.welvalin.entity.Adv;
import com.welvalin.entity.Category;
import com.welvalin.entity.Comment;
import com.welvalin.entity.Goods;
import com.welvalin.entity.GoodsOrder;
import com.welvalin.entity.LeQuan;
import com.welvalin.entity.Merchant;
import com.welvalin.entity.MerchantAct;
import com.welvalin.entity.MessageInfo;
import com.welvalin.entity.OrderUser;
import com.welvalin.entity.OtherApp;
import com.welvalin.entity.ResultEntity;
import com.welvalin.entity.ResultInfo;
import com.welvalin.entity.User;
import com.welvalin.entity.Version;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端对象
 */
@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class ApiClient {
	// Charset name given to HttpClient, StringPart and URLEncoder, so query values and form fields
	// are encoded as UTF-8.
	public static final String UTF_8 = "UTF-8";
	// Sort-direction strings a caller can pass as an order value; the methods below send order
	// arguments on unchanged and never compare them with these constants.
	public static final String DESC = "descend";
	public static final String ASC = "ascend";
	// Session value taken from the last successful GET response's cookies and sent back by
	// http_get as PHPSESSID. It is static, so every caller and thread shares one session, and it
	// stays empty until a response sets a cookie.
	private static String cookieString = "";
	// Both timeouts are in milliseconds. At 15000 ms, a server that does not connect, or stops
	// sending data, fails the current attempt after 15 seconds.
	private static final int TIMEOUT_CONNECTION = 15000;
	private static final int TIMEOUT_SOCKET = 15000;
	// Total number of attempts, not the number of extra retries. With 2, a request that fails with
	// an HttpException or IOException is tried once more after one second, and the second failure
	// is thrown.
	private static final int RETRY_TIME = 2;

	// Creates a new HttpClient for each attempt, so no connection or cookie state carries over
	// between requests. This is why the session value is kept in cookieString and not in the
	// client.
	private static HttpClient getHttpClient() {
		HttpClient httpClient = new HttpClient();
		// 设置 连接超时时间
		httpClient.getHttpConnectionManager().getParams()
				.setConnectionTimeout(TIMEOUT_CONNECTION);
		// 设置 读数据超时时间
		httpClient.getHttpConnectionManager().getParams()
				.setSoTimeout(TIMEOUT_SOCKET);
		// 设置 字符集
		httpClient.getParams().setContentCharset(UTF_8);
		return httpClient;
	}

	// Builds a GET with the shared socket timeout and fixed Host and Keep-Alive headers.
	// getHttpPost below sets the same headers on a POST, so a header change has to be made in
	// both.
	private static GetMethod getHttpGet(String url) {
		GetMethod httpGet = new GetMethod(url);
		// 设置 请求超时时间
		httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpGet.setRequestHeader("Host", "http://www.shop-api.example");
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		return httpGet;
	}

	private static PostMethod getHttpPost(String url) {
		PostMethod httpPost = new PostMethod(url);
		// 设置 请求超时时间
		httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpPost.setRequestHeader("Host", "http://www.shop-api.example");
		httpPost.setRequestHeader("Connection", "Keep-Alive");
		return httpPost;
	}

	/**
	 * get请求URL
	 * 
	 * @param url
	 * @throws AppException
	 */
	public static String http_get(String url) throws AppException {
		// 加入token防伪
		if (url.contains("php?act=")) {
			// Signs action URLs. The action name is the text after the last "php?act=" and before
			// the first "&", or the end of the URL. The token is the MD5 of action + fixed salt +
			// today's date as yyyyMMdd. Example: "...php?act=login&userid=a" gives act "login",
			// and "&token=" plus that hash is appended. URLs without "php?act=" are sent unsigned.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			String curDate = df.format(new Date());
			int b = url.lastIndexOf("php?act=");
			int e;
			if (url.contains("&")) {
				e = url.indexOf("&");
			} else {
				e = url.length();
			}
			// b + 8 skips the eight characters of "php?act=", so the substring starts at the first
			// character of the action name.
			String act = url.substring(b + 8, e);
			// The date comes from the device clock in yyyyMMdd form, so the same action gets a
			// different token on each calendar day.
			String token = MD5Tool.getMD5Str(act + "YOUR_TOKEN_SALT" + curDate);
			// Joining with "&" gives a valid query because the URL already contains "php?act=",
			// and so a "?". After getUrl the token is always the last parameter.
			url += "&token=" + token;
		}
		// 密码参数不写入日志
		Log.println("URL:==>" + url.replaceAll("(?i)(pwd\\w*)=[^&]*", "$1=***"));
		// Stays empty unless an attempt reads a body, which is what a caller would get if the loop
		// ended without a read.
		String responseBody = "";
		int time = 0;
		GetMethod httpGet = null;
		// The loop runs at most RETRY_TIME times. A success leaves through break, a first protocol
		// or I/O failure waits and loops again, and a second failure is rethrown as an
		// AppException.
		do {
			try {
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url);
				// Sends the session value from the previous successful GET, so the server sees one
				// PHP session across login and the calls that follow it.
				httpGet.setRequestHeader("Cookie", "PHPSESSID=" +cookieString);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode != HttpStatus.SC_OK) {
					// Any status other than 200 is turned into an AppException built from the
					// status code, and no body is read.
					throw AppException.http(statusCode);
				} else if (statusCode == HttpStatus.SC_OK) {
					responseBody = httpGet.getResponseBodyAsString();
					// The client is new for this attempt, so its state holds only the cookies set
					// by this response. The loop keeps the value of the last one, whatever its
					// name. If the response sets no cookies, cookieString keeps its earlier value.
					Cookie[] cookies = httpClient.getState().getCookies(); 
					for(int i=0;i<cookies.length;i++){
						Cookie cookie=cookies[i];  
						cookieString = cookie.getValue();
					}
				}
				// Leaving through break still runs the finally block, so the connection is
				// released after a success as well as after each failure.
				break;
			} catch (HttpException e) {
				// The first failure raises time to 1, which is below RETRY_TIME, so the thread
				// sleeps one second and tries again. An interrupt during the sleep is swallowed
				// and the retry still happens.
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					// In a do-while, continue jumps to the while condition, which is still true
					// after the first failure, so the body runs a second time.
					continue;
				}
				// 发生致命的异常，可能是协议不对或者返回的内容有问题
				e.printStackTrace();
				// The second protocol failure is wrapped as an HTTP-kind AppException, and the I/O
				// branch below wraps its failure as a network-kind one, so callers can tell the
				// two apart.
				throw AppException.http(e);
			} catch (IOException e) {
				// Same retry rule for I/O errors, such as a connection or read that runs past the
				// 15-second timeouts.
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpGet.releaseConnection();
			}
		} while (time < RETRY_TIME);
		// Returns the body untrimmed. Methods that compare the reply with literal answers such as
		// "1" or "false" trim it themselves first.
		return responseBody;
	}

	/**
	 * 公用post方法
	 * 
	 * @param url
	 * @param params
	 * @param files
	 * @return
	 * @throws AppException
	 */
	private static InputStream _post(String url, Map<String, Object> params,
			Map<String, File> files) throws AppException {
		// Posts one multipart form made of string fields and files, with the same two-attempt
		// retry as http_get. It adds no token, sends no session cookie and writes nothing to the
		// log, and it returns the body as an in-memory stream.
		PostMethod httpPost = null;
		// 表单参数
		int maListSize = (params == null ? 0 : params.size())
				+ (files == null ? 0 : files.size());
		// The array has one slot for each field plus one for each file. For example, 3 params and
		// 1 file give 4 slots, filled fields first through the shared index i.
		Part[] parts = new Part[maListSize];
		
		int i = 0;
		if (params != null) {
			// Each value is passed through String.valueOf, so a null value is sent as the text
			// "null" and any other object as its toString.
			for (String name : params.keySet()) {
				parts[i++] = new StringPart(name, String.valueOf(params
						.get(name)), UTF_8);
			}
		}
		// 设置文件参数
		if (files != null) {
			for (String file : files.keySet()) {
				try {
					parts[i++] = new FilePart(file, files.get(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		int time = 0;
		String responseBody = "";
		do {
			try {
				HttpClient httpClient = getHttpClient();
				httpPost = getHttpPost(url);
				// The same parts array is wrapped in a new request entity on every attempt, so a
				// retry sends the whole form again.
				httpPost.setRequestEntity(new MultipartRequestEntity(parts,
						httpPost.getParams()));
				int statusCode = httpClient.executeMethod(httpPost);
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				} else if (statusCode == HttpStatus.SC_OK) {
					
					Cookie[] cookies = httpClient.getState().getCookies();
					String tmpcookies = "";
					for (Cookie ck : cookies) {
						tmpcookies += ck.toString() + ";";
					}
				}
				// Reached only after a 200 status, because other codes throw before this read.
				responseBody = httpPost.getResponseBodyAsString();
				break;
			} catch (HttpException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生致命的异常，可能是协议不对或者返回的内容有问题
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpPost.releaseConnection();
			}
		} while (time < RETRY_TIME);
		// \p{Cntrl} matches the ASCII control characters, including newline, carriage return and
		// tab. For example, a body ending in "}\r\n" is handed back ending in "}". This also
		// removes line breaks inside string values.
		responseBody = responseBody.replaceAll("\\p{Cntrl}", "");

		// getBytes with no argument encodes using the platform default charset, so readers of the
		// stream should decode it with that same charset.
		return new ByteArrayInputStream(responseBody.getBytes());
	}

	public static Bitmap getNetBitmap(String url) throws AppException {
		// Downloads an image with the same two-attempt retry as http_get, but with no token,
		// session cookie or logging. The result is whatever BitmapFactory decodes, which is null
		// when the bytes are not a decodable image.
		Bitmap bitmap = null;
		int time = 0;
		GetMethod httpGet = null;
		InputStream inStream = null;
		do {
			try {
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				// The stream is read and decoded inside the attempt, before the finally block
				// releases the connection; decoding after the release would lose the body.
				inStream = httpGet.getResponseBodyAsStream();
				bitmap = BitmapFactory.decodeStream(inStream);
				inStream.close();
				break;
			} catch (HttpException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生致命的异常，可能是协议不对或者返回的内容有问题
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpGet.releaseConnection();
			}
		} while (time < RETRY_TIME);
		return bitmap;
	}

	public static Drawable getNetDrawable(String url) throws AppException {
		// Same download flow as getNetBitmap, but it builds a Drawable. "name.png" is only the
		// source name passed to createFromStream, not a file that is read.
		Drawable drawable = null;
		int time = 0;
		GetMethod httpGet = null;
		InputStream inStream = null;
		do {
			try {
				HttpClient httpClient = getHttpClient();
				httpGet = getHttpGet(url);
				int statusCode = httpClient.executeMethod(httpGet);
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				inStream = httpGet.getResponseBodyAsStream();
				drawable = Drawable.createFromStream(inStream, "name.png");
				inStream.close();
				break;
			} catch (HttpException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生致命的异常，可能是协议不对或者返回的内容有问题
				e.printStackTrace();
				throw AppException.http(e);
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			} finally {
				// 释放连接
				httpGet.releaseConnection();
			}
		} while (time < RETRY_TIME);
		return drawable;
	}

	public static ResultEntity<Merchant> getSearchResult(String content,
			String area, String cate, String type, String price,
			String order, String all, String pageIndex) throws AppException {
		// The TreeMap makes getUrl write the keys in alphabetical order: all, area, key, limit,
		// order, price, type, typeid. The page index goes under limit, and any null argument is
		// sent as the text "null".
		ResultEntity<Merchant> re = new ResultEntity<Merchant>();
		List<Merchant> list = new ArrayList<Merchant>();
		Map<String, String> params = new TreeMap<String, String>();
		params.put("area", area);
		params.put("limit", pageIndex);
		params.put("key", content);
		params.put("order", order);
		params.put("typeid", cate);
		params.put("all", all);
		params.put("price", price);
		params.put("type", type);
		String url = getUrl(URLs.searchmerchant, params);
		String jsonstr = http_get(url);
		try {
			// Expects an object with pagelist, sumpage and count. A missing key or wrong type
			// throws JSONException, and the method then returns re with no list and no counts set,
			// because those are set only after the loop.
			JSONObject json = new JSONObject(jsonstr);
			JSONArray jsonArray = json.getJSONArray("pagelist");
			// 总页数
			int sumpage = json.getInt("sumpage");
			int count = json.getInt("count");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject merchantObj = jsonArray.getJSONObject(i);
				Merchant merchant = new Merchant();
				merchant.setAid(merchantObj.getString("aid"));
				merchant.setZhekou(merchantObj.getString("zhekou"));
				merchant.setTitle(merchantObj.getString("title"));
				merchant.setVirtual(merchantObj.getString("virtual"));
				merchant.setLitpic(merchantObj.getString("litpic"));
				merchant.setIs_pass(merchantObj.getString("is_pass"));
				// The per-item "count" becomes the merchant's activity count. The top-level
				// "count" read above is the total number of results.
				merchant.setActCount(merchantObj.getInt("count"));
				merchant.setDemanded(merchantObj.getInt("demanded"));
				merchant.setAddress(merchantObj.getString("address"));
				merchant.setVeservation(merchantObj.getString("reservation"));
				// Display rule for rjxf: "0" becomes 不详 ("unknown"), and any other value gets a ￥
				// prefix, so "35" is shown as "￥35". Several list methods below copy this rule.
				String rjxf = merchantObj.getString("rjxf");
				if (rjxf == null || rjxf.equals("0")) {
					rjxf = "不详";
				}else{
					rjxf = "￥" + rjxf;
				}
				merchant.setRjxf(rjxf);
				list.add(merchant);
			}

			re.setList(list);
			re.setPageCount(sumpage);
			re.setResultCount(count);
			return re;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, so the caller gets an empty ResultEntity instead of
		// an exception.
		return re;
	}

	public static ResultEntity<Merchant> getHotSearchResult()
			throws AppException {
		// Parses the same paged merchant format as getSearchResult, from a fixed endpoint with no
		// parameters. Only JSONException is caught, so an AppException from http_get still reaches
		// the caller.
		ResultEntity<Merchant> re = new ResultEntity<Merchant>();
		String url = getUrl(URLs.hot_merchant_url, null);
		List<Merchant> list = new ArrayList<Merchant>();
		try {
			String jsonstr = http_get(url);
			JSONObject json = new JSONObject(jsonstr);
			JSONArray jsonArray = json.getJSONArray("pagelist");
			// 总页数
			int sumpage = json.getInt("sumpage");
			int count = json.getInt("count");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject merchantObj = jsonArray.getJSONObject(i);
				Merchant merchant = new Merchant();
				merchant.setAid(merchantObj.getString("aid"));
				merchant.setZhekou(merchantObj.getString("zhekou"));
				merchant.setTitle(merchantObj.getString("title"));
				merchant.setVirtual(merchantObj.getString("virtual"));
				merchant.setLitpic(merchantObj.getString("litpic"));
				merchant.setIs_pass(merchantObj.getString("is_pass"));
				merchant.setActCount(merchantObj.getInt("count"));
				merchant.setDemanded(merchantObj.getInt("demanded"));
				merchant.setAddress(merchantObj.getString("address"));
				merchant.setVeservation(merchantObj.getString("reservation"));
				String rjxf = merchantObj.getString("rjxf");
				if (rjxf == null || rjxf.equals("0")) {
					rjxf = "不详";
				}else{
					rjxf = "￥" + rjxf;
				}
				merchant.setRjxf(rjxf);
				list.add(merchant);
			}

			re.setList(list);
			re.setPageCount(sumpage);
			re.setResultCount(count);
			return re;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return re;
	}

	public static ResultEntity<Merchant> getTopicShResult(String aid)
			throws AppException {
		ResultEntity<Merchant> re = new ResultEntity<Merchant>();
		// The reply here is a bare JSON array, not the paged object. Each merchant's activity
		// count is forced to 1, the result count is the list size, and the page count is left
		// unset. Because there is a single key, HashMap order does not matter.
		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", aid);
		String url = getUrl(URLs.topic_coupons_sh_url, params);
		List<Merchant> list = new ArrayList<Merchant>();
		try {
			String jsonstr = http_get(url);

			JSONArray jsonArray = new JSONArray(jsonstr);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject merchantObj = jsonArray.getJSONObject(i);
				Merchant merchant = new Merchant();
				merchant.setAid(merchantObj.getString("aid"));
				merchant.setZhekou(merchantObj.getString("zhekou"));
				merchant.setTitle(merchantObj.getString("title"));
				merchant.setVirtual(merchantObj.getString("virtual"));
				merchant.setLitpic(merchantObj.getString("litpic"));
				merchant.setIs_pass(merchantObj.getString("is_pass"));
				merchant.setDemanded(merchantObj.getInt("demanded"));
				merchant.setAddress(merchantObj.getString("address"));
				merchant.setVeservation(merchantObj.getString("reservation"));
				merchant.setActCount(1);
				String rjxf = merchantObj.getString("rjxf");
				if (rjxf == null || rjxf.equals("0")) {
					rjxf = "不详";
				}else{
					rjxf = "￥" + rjxf;
				}
				merchant.setRjxf(rjxf);
				list.add(merchant);
			}
			re.setList(list);
			re.setResultCount(list.size());
			return re;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return re;
	}

	public static ResultEntity<Merchant> getCateResult(String typeid,
			String area, String order, String pageIndex) throws AppException {
		// Only the five fields read below are filled, through the Merchant constructor in the
		// order aid, title, zhekou, click, litpic; changing the order of those arguments would put
		// values in the wrong fields.
		ResultEntity<Merchant> re = new ResultEntity<Merchant>();
		List<Merchant> list = new ArrayList<Merchant>();

		Map<String, String> params = new TreeMap<String, String>();
		params.put("typeid", typeid);
		params.put("area", area);
		params.put("order", order);
		params.put("limit", pageIndex);
		// In TreeMap order the query is area, limit, order, typeid, with the page index sent as
		// limit.
		String url = getUrl(URLs.getmerchant, params);
		String jsonstr = http_get(url);

		try {
			JSONObject json = new JSONObject(jsonstr);
			JSONArray jsonArray = json.getJSONArray("pagelist");
			// 总页数
			int sumpage = json.getInt("sumpage");
			int count = json.getInt("count");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				String aid = obj.getString("aid");
				String zhekou = obj.getString("zhekou");
				String title = obj.getString("title");
				String click = obj.getString("click");
				String litpic = obj.getString("litpic");
				Merchant merchant = new Merchant(aid, title, zhekou, click,
						litpic);
				list.add(merchant);
			}

			re.setList(list);
			re.setPageCount(sumpage);
			re.setResultCount(count);
			return re;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return re;
	}

	public static String getUrl(String url, Map<String, String> params) {
		// Adds each entry as "key=value", with values URL-encoded as UTF-8, in the map's iteration
		// order. For example, url "U" with {area=2, key=a b} gives "U&area=2&key=a+b". The first
		// pair is joined with "&", not "?", so the base url has to carry a query already for the
		// result to be well formed.
		StringBuffer s = new StringBuffer();
		s.append(url);
		if (params != null && params.size() > 0) {
			s.append("&");
			Iterator<?> it = params.keySet().iterator();
			while (it.hasNext()) {
				Object key = it.next();
				try {
					// The key is appended only after its value has been encoded, so a pair whose
					// encoding fails is left out entirely instead of half-written.
					String value = URLEncoder.encode(
							String.valueOf(params.get(key)), UTF_8);
					s.append(key.toString());
					s.append("=");
					s.append(value);
					s.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		// Cuts the trailing "&" left after the last pair; in the example above, "...key=a+b&"
		// becomes "...key=a+b".
		String _url = s.substring(0, s.toString().length() - 1);
		// With no params nothing was appended, so cutting one character would have removed the
		// last character of url itself. This branch returns url unchanged instead.
		if (params == null || params.size() <= 0) {
			_url = s.toString();
		}

		return _url;
	}

	public static List<Category> getCateList(String url) throws AppException {

		// Starts with an extra entry named 全部分类 ("all categories"), with id "" and an empty child
		// list. A caller therefore always gets an unfiltered first choice, even when the reply
		// cannot be parsed.
		List<Category> cateList = new ArrayList<Category>();
		Category cate = new Category();
		cate.setId("");
		cate.setTypeName("全部分类");
		cate.setTypeImage("");
		cate.setCateList(new ArrayList<Category>());
		cateList.add(cate);

		String jsonstr = http_get(url);
		try {
			JSONArray jsonArray = new JSONArray(jsonstr);

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject cateObj = jsonArray.getJSONObject(i);
				Category category = new Category();
				category.setId(cateObj.getString("id"));
				category.setTypeName(cateObj.getString("typename"));
				category.setTypeImage(cateObj.getString("typeimg"));
				// Every parent must have a "son" array. If one is missing, parsing stops there,
				// and only the parents read before it go on to the reordering below.
				JSONArray sonArray = cateObj.getJSONArray("son");
				ArrayList<Category> sonList = new ArrayList<Category>();
				category.setCateList(sonList);

				// Each parent's children begin with an extra entry named "全部" plus the parent's
				// name, with id "". For example, a parent named X gets "全部X" as its first child,
				// ahead of the server's children.
				Category _cate = new Category();
				_cate.setTypeName("全部" + cateObj.getString("typename"));
				_cate.setId("");
				sonList.add(_cate);

				for (int j = 0; j < sonArray.length(); j++) {
					Category category2 = new Category();
					category2.setId(sonArray.getJSONObject(j).getString("id"));
					category2.setTypeName(sonArray.getJSONObject(j)
							.getString("typename"));
					sonList.add(category2);
				}
				cateList.add(category);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reorders the list. First come the entries whose ids appear in tempArray, in that array's
		// order and taking only the first match for each id; then every other category follows in
		// server order. The extra entry with id "" always comes first.
		List<Category> _cateList = new ArrayList<Category>();
		String[] tempArray = new String[] { "", "230", "228", "227", "259",
				"225", "299" };

		for (int i = 0; i < tempArray.length; i++) {
			for (int j = 0; j < cateList.size(); j++) {
				Category category = cateList.get(j);
				String cateID = category.getId();
				if (tempArray[i].equals(cateID)) {
					_cateList.add(category);
					break;
				}
			}
		}

		// Excludes exactly the ids in tempArray, so the two lists have to be changed together. For
		// example, adding "300" to tempArray alone would list that category twice.
		for (int j = 0; j < cateList.size(); j++) {
			Category category = cateList.get(j);
			String cateID = category.getId();
			if (!cateID.equals("") && !cateID.equals("230")
					&& !cateID.equals("228") && !cateID.equals("227")
					&& !cateID.equals("259") && !cateID.equals("299")
					&& !cateID.equals("225")) {
				_cateList.add(category);
			}
		}

		return _cateList;
	}

	public static List<Map<String, String>> getAreaList(String url)
			throws AppException {

		// Each area becomes its own one-entry map from display name (ename) to id (evalue). The
		// list keeps the server's order, and the TreeMap holds only that single pair.
		List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();
		String jsonString = http_get(url);

		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject areaObj = jsonArray.getJSONObject(i);

				String areaName = areaObj.getString("ename");
				String areaId = areaObj.getString("evalue");
				Map<String, String> areaMap = new TreeMap<String, String>();
				areaMap.put(areaName, areaId);
				areaList.add(areaMap);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return areaList;
	}

	public static List<String> getHotSearch(String url) throws AppException {
		// Returns the keyword strings in server order. If parsing fails part-way, the keywords
		// read before the failure are kept.
		List<String> hotList = new ArrayList<String>();
		String jsonStr = http_get(url);
		try {
			JSONArray jsonArray = new JSONArray(jsonStr);
			for (int i = 0; i < jsonArray.length(); i++) {
				hotList.add(jsonArray.getJSONObject(i).getString("keyword"));

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return hotList;
	}

	/**
	 * 获取店家详情
	 * 
	 * @throws AppException
	 */
	public static Merchant getStoreInfo(String storeID, String mid)
			throws AppException {
		// Fills a Merchant from the detail object, then from the activity, photo and related
		// arrays. Fields are set as they are read, so a JSONException part-way returns a partly
		// filled Merchant, never null.
		Merchant merchant = new Merchant();
		Map<String, String> params = new TreeMap<String, String>();
		// This overload asks for the store by aid. getStoreInfo2 calls the same endpoint with id
		// instead of aid.
		params.put("aid", storeID);
		params.put("mid", mid);
		String url = getUrl(URLs.storedetail, params);
		String jsonstr = http_get(url);
		try {
			JSONObject json = new JSONObject(jsonstr);
			JSONObject detailJson = json.getJSONObject("detail");

			merchant.setAid(detailJson.getString("aid"));
			merchant.setTitle(detailJson.getString("title"));
			merchant.setLitpic(detailJson.getString("litpic"));
			merchant.setPhone(detailJson.getString("phone"));
			merchant.setAddress(detailJson.getString("address"));
			merchant.setVirtual(detailJson.getString("virtual"));
			merchant.setWinNum(detailJson.getString("win_num"));
			merchant.setDescri(detailJson.getString("descri"));
			merchant.setLat(detailJson.getString("weidu"));
			merchant.setLon(detailJson.getString("jingdu"));
			merchant.setBanner(detailJson.getString("banner"));
			merchant.setBuses(detailJson.getString("buses"));
			merchant.setIs_pass(detailJson.getString("is_pass"));
			merchant.setWwzUrl(detailJson.getString("wwz_url"));

			JSONArray actArray = json.getJSONArray("activity");
			ArrayList<MerchantAct> actList = new ArrayList<MerchantAct>();
			for (int i = 0; i < actArray.length(); i++) {
				JSONObject actObj = actArray.getJSONObject(i);
				MerchantAct merchantAct = new MerchantAct();
				// Activity items carry their key under "id", while related items below use "aid".
				// Both end up in MerchantAct.setId.
				merchantAct.setId(actObj.getString("id"));
				merchantAct.setTitle(actObj.getString("title"));
				actList.add(merchantAct);
			}
			// Stored only after the whole array is read, so a failure inside it leaves the
			// activity list unset.
			merchant.setMerchantActList(actList);

			// photo
			ArrayList<String> phoArrayList = new ArrayList<String>();
			// Photos are plain strings, not objects, so getString(i) reads each array element
			// directly.
			JSONArray phoArray = json.getJSONArray("photo");
			for (int i = 0; i < phoArray.length(); i++) {
				String phoStr = phoArray.getString(i);
				phoArrayList.add(phoStr);
			}
			merchant.setPhotoList(phoArrayList);

			// related
			ArrayList<MerchantAct> actArrayList = new ArrayList<MerchantAct>();
			JSONArray _actArray = json.getJSONArray("related");
			for (int i = 0; i < _actArray.length(); i++) {
				JSONObject actObj = _actArray.getJSONObject(i);
				MerchantAct act = new MerchantAct();
				act.setId(actObj.getString("aid"));
				act.setTitle(actObj.getString("title"));
				actObj.getString("title");
				actArrayList.add(act);
			}
			merchant.setRelatedList(actArrayList);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchant;
	}

	// Same endpoint and parsing as getStoreInfo, but actID is sent as id instead of aid. A change
	// to the reply format has to be made in both methods.
	public static Merchant getStoreInfo2(String actID, String mid)
			throws AppException {
		Merchant merchant = new Merchant();
		Map<String, String> params = new TreeMap<String, String>();
		params.put("id", actID);
		params.put("mid", mid);
		String url = getUrl(URLs.storedetail, params);
		String jsonstr = http_get(url);
		try {
			JSONObject json = new JSONObject(jsonstr);
			JSONObject detailJson = json.getJSONObject("detail");

			merchant.setAid(detailJson.getString("aid"));
			merchant.setTitle(detailJson.getString("title"));
			merchant.setLitpic(detailJson.getString("litpic"));
			merchant.setPhone(detailJson.getString("phone"));
			merchant.setAddress(detailJson.getString("address"));
			merchant.setVirtual(detailJson.getString("virtual"));
			merchant.setWinNum(detailJson.getString("win_num"));
			merchant.setDescri(detailJson.getString("descri"));
			merchant.setLat(detailJson.getString("weidu"));
			merchant.setLon(detailJson.getString("jingdu"));
			merchant.setWwzUrl(detailJson.getString("wwz_url"));
			merchant.setBanner(detailJson.getString("banner"));
			merchant.setBuses(detailJson.getString("buses"));
			merchant.setIs_pass(detailJson.getString("is_pass"));

			JSONArray actArray = json.getJSONArray("activity");
			ArrayList<MerchantAct> actList = new ArrayList<MerchantAct>();
			for (int i = 0; i < actArray.length(); i++) {
				JSONObject actObj = actArray.getJSONObject(i);
				MerchantAct merchantAct = new MerchantAct();
				merchantAct.setId(actObj.getString("id"));
				merchantAct.setTitle(actObj.getString("title"));
				actList.add(merchantAct);
			}
			merchant.setMerchantActList(actList);

			// photo
			ArrayList<String> phoArrayList = new ArrayList<String>();
			JSONArray phoArray = json.getJSONArray("photo");
			for (int i = 0; i < phoArray.length(); i++) {
				String phoStr = phoArray.getString(i);
				phoArrayList.add(phoStr);
			}
			merchant.setPhotoList(phoArrayList);

			// related
			ArrayList<MerchantAct> actArrayList = new ArrayList<MerchantAct>();
			JSONArray _actArray = json.getJSONArray("related");
			for (int i = 0; i < _actArray.length(); i++) {
				JSONObject actObj = _actArray.getJSONObject(i);
				MerchantAct act = new MerchantAct();
				act.setId(actObj.getString("aid"));
				act.setTitle(actObj.getString("title"));

				actArrayList.add(act);
			}
			merchant.setRelatedList(actArrayList);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchant;
	}

	public static List<Adv> getAdvList() throws AppException {
		// The banner URL is fetched without parameters. Each item is built with the four-argument
		// Adv constructor, and aid is set afterwards.
		List<Adv> list = new ArrayList<Adv>();
		String jsonstr = http_get(URLs.getbanner);
		try {
			JSONArray advArray = new JSONArray(jsonstr);
			for (int i = 0; i < advArray.length(); i++) {
				JSONObject json = advArray.getJSONObject(i);
				String title = json.getString("title");
				String litpic = json.getString("litpic");
				String hd_id = json.getString("hd_id");
				String category = json.getString("category");
				Adv adv = new Adv(title, litpic, hd_id, category);
				adv.setAid(json.getString("aid"));
				list.add(adv);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static User login(String userID, String password)
			throws AppException {
		// In TreeMap order the query is pwd, then userid. The password travels in the URL; only
		// the log line hides it.
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userid", userID);
		params.put("pwd", password);
		String url = getUrl(URLs.login, params);
		String json = http_get(url);
		json = json.trim();
		User user = null;
		// A trimmed reply of "false" means the login was refused and gives null. A reply that
		// fails JSON parsing also gives null, so null alone does not tell a wrong password from a
		// malformed reply. Network errors throw AppException instead.
		if (json.equals("false")) {
			user = null;
		} else {
			user = new User();
			try {
				JSONObject userObj = new JSONObject(json);
				user.setMid(userObj.getString("mid"));
				user.setMtype(userObj.getString("mtype"));
				user.setUserid(userObj.getString("userid"));
				user.setUname(userObj.getString("uname"));
				user.setSex(userObj.getString("sex"));
				user.setRank(userObj.getString("rank"));
				user.setUptime(userObj.getString("uptime"));
				user.setExptime(userObj.getString("exptime"));
				user.setMoney(userObj.getString("money"));
				user.setEmail(userObj.getString("email"));
				user.setScores(userObj.getString("scores"));
				user.setMatt(userObj.getString("matt"));
				user.setSpacesta(userObj.getString("spacesta"));
				user.setFace(userObj.getString("face"));
				user.setSafequestion(userObj.getString("safequestion"));
				user.setSafeanswer(userObj.getString("safeanswer"));
				user.setJointime(userObj.getString("jointime"));
				user.setJoinip(userObj.getString("joinip"));
				user.setLogintime(userObj.getString("logintime"));
				user.setLoginip(userObj.getString("loginip"));
				user.setCheckmail(userObj.getString("checkmail"));
				user.setPai_num(userObj.getString("pai_num"));
				user.setWin_num(userObj.getString("win_num"));
				user.setLejuan_sum(userObj.getString("lejuan_sum"));
				user.setLejuan_num(userObj.getString("lejuan_num"));
				user.setLeb_num(userObj.getString("leb_num"));
				user.setM_type(userObj.getString("m_type"));
				user.setM_versions(userObj.getString("m_versions"));

			} catch (JSONException e) {
				e.printStackTrace();
				user = null;
			}
		}

		return user;

	}

	// The same password is sent as both pwd and pwdc. The trimmed reply is returned as-is, and the
	// caller decides what it means.
	public static String register(String userName, String password,
			String email, String m_type, String m_versions, String mobile)
			throws AppException {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("userid", userName);
		params.put("pwd", password);
		params.put("pwdc", password);
		params.put("email", email);
		params.put("m_type", m_type);
		params.put("m_versions", m_versions);
		params.put("mobile", mobile);

		String url = getUrl(URLs.register, params);
		String json = http_get(url);
		json = json.trim();
		return json;
	}

	// Saves a store for the user and returns the trimmed reply text without interpreting it.
	public static String saveStore(String aid, String mid, String title)
			throws AppException {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("aid", aid);
		params.put("mid", mid);
		params.put("title", title);
		String url = getUrl(URLs.savestore, params);
		String responseBody = http_get(url);
		responseBody = responseBody.trim();

		return responseBody;
	}

	public static ResultEntity<Merchant> getMySave(String mid, int pageIndex)
			throws AppException {
		// Page and result counts are set before the list is parsed, so a failure inside an item
		// leaves the counts set but no list.
		ResultEntity<Merchant> re = new ResultEntity<Merchant>();
		Map<String, String> params = new TreeMap<String, String>();
		params.put("mid", mid);
		params.put("limit", pageIndex + "");
		String url = getUrl(URLs.getsave, params);
		String json = http_get(url);
		try {
			JSONObject jsonObject = new JSONObject(json);
			int sumpage = jsonObject.getInt("sumpage");
			int count = jsonObject.getInt("count");
			re.setPageCount(sumpage);
			re.setResultCount(count);
			JSONArray array = jsonObject.getJSONArray("pagelist");
			List<Merchant> list = new ArrayList<Merchant>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);

				Merchant merchant = new Merchant();
				merchant.setAid(obj.getString("aid"));
				merchant.setTitle(obj.getString("title"));
				merchant.setZhekou(obj.getString("zhekou"));
				merchant.setLitpic(obj.getString("litpic"));
				merchant.setIs_pass(obj.getString("is_pass"));
				merchant.setVirtual(obj.getString("virtual"));
				// Unlike the search methods, rjxf is kept as sent. Only an empty value becomes 不详,
				// and there is no ￥ prefix.
				merchant.setRjxf(obj.getString("rjxf"));
				// count and demanded arrive here as strings and go through Integer.parseInt. A
				// value that is not a number throws NumberFormatException, which the JSONException
				// handler does not catch.
				merchant.setActCount(Integer.parseInt(obj.getString("count")));
				merchant.setDemanded(Integer
						.parseInt(obj.getString("demanded")));
				if (merchant.getRjxf() == null || merchant.getRjxf().equals("")) {
					merchant.setRjxf("不详");
				}
				merchant.setAddress(obj.getString("address"));
				list.add(merchant);

			}
			re.setList(list);
			return re;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return re;

	}

	// Removes a saved store and returns the trimmed reply text.
	public static String delSave(String mid, String aid) throws AppException {
		Map<String, String> params = new TreeMap<String, String>();
		params.put("mid", mid);
		params.put("aid", aid);
		String url = getUrl(URLs.delSave, params);
		String json = http_get(url);
		json = json.trim();
		return json;
	}

	public static List<Comment> getComment(String aid) throws AppException {
		// Each comment's author is a User filled with only username, face and leb_num; the other
		// User fields stay at their defaults.
		List<Comment> list = new ArrayList<Comment>();
		Map<String, String> params = new TreeMap<String, String>();
		params.put("aid", aid);
		String url = getUrl(URLs.getfeedback, params);
		String json = http_get(url);
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String id = obj.getString("id");
				String dtime = obj.getString("dtime");
				String msg = obj.getString("msg");
				String type = obj.getString("type");
				String voice = obj.getString("voice");

				User user = new User();
				String userName = obj.getString("username");
				String leb_num = obj.getString("leb_num");
				String face = obj.getString("face");
				user.setUname(userName);
				user.setFace(face);
				user.setLeb_num(leb_num);

				Comment comment = new Comment();
				comment.setUser(user);
				comment.setId(id);
				comment.setDtime(dtime);
				comment.setType(type);
				comment.setVoice(voice);
				comment.setMsg(msg);

				list.add(comment);

			}
			// The list is returned here on success, or after the handler with the comments read
			// before the failure.
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public static ResultEntity<Merchant> getNearStores(String distance,
			String cate, String order, String lat, String lon, int pageIndex,
			String all, String price, String type) throws AppException {
		// The distance is sent under the key "distence" and the coordinates as lat1 and lng1. In
		// TreeMap order: all, distence, lat1, limit, lng1, order, price, type, typeid.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("typeid", cate);
		map.put("lat1", lat);
		map.put("lng1", lon);
		map.put("limit", pageIndex + "");
		map.put("order", order);
		map.put("distence", distance);
		map.put("all", all);
		map.put("price", price);
		map.put("type", type);
		String url = getUrl(URLs.near, map);

		String result = http_get(url);
		ResultEntity<Merchant> re = new ResultEntity<Merchant>();
		try {
			// The raw reply is logged before it is parsed. This request carries no password, so
			// nothing needs masking.
			Log.println("====" + result);
			JSONObject json = new JSONObject(result);

			re.setPageCount(json.getInt("sumpage"));
			re.setResultCount(json.getInt("count"));

			JSONArray array = json.getJSONArray("pagelist");
			List<Merchant> list = new ArrayList<Merchant>();
			for (int i = 0; i < array.length(); i++) {
				Merchant store = new Merchant();
				JSONObject obj = array.getJSONObject(i);
				store.setAid(obj.getString("aid"));
				store.setZhekou(obj.getString("zhekou"));
				store.setLon(obj.getString("jingdu"));
				store.setLat(obj.getString("weidu"));
				store.setTitle(obj.getString("title"));
				store.setLitpic(obj.getString("litpic"));
				// The per-item distance is read from the key "distence", spelled the same way as
				// the request parameter.
				store.setDistace(obj.getString("distence"));
				store.setIs_pass(obj.getString("is_pass"));
				store.setVirtual(obj.getString("virtual"));
				store.setRjxf(obj.getString("rjxf"));
				store.setActCount(obj.getInt("count"));
				store.setDemanded(obj.getInt("demanded"));

				// rjxf "0" becomes 不详, but other values are kept without the ￥ prefix that the
				// search methods add.
				if (store.getRjxf() == null || store.getRjxf().equals("0")) {
					store.setRjxf("不详");
				}
				store.setAddress(obj.getString("address"));
				list.add(store);
			}
			re.setList(list);
			return re;

		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("===>" + e.getMessage());
		}
		return re;

	}

	public static List<Merchant> recommendList(String mid) throws AppException {
		// The reply is a bare array. Each item goes through the three-argument Merchant
		// constructor in the order aid, litpic, title.
		List<Merchant> list = new ArrayList<Merchant>();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		String url = getUrl(URLs.recommend, map);
		String result = http_get(url);
		try {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String aid = obj.getString("aid");
				String litpic = obj.getString("litpic");
				String title = obj.getString("title");
				Merchant merchant = new Merchant(aid, litpic, title);
				list.add(merchant);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// Expects {success:int, message:string}. Returns null when the reply does not parse, and
	// otherwise a ResultInfo holding both values.
	public static ResultInfo sendComment(String aid, String mid, String content,
			String type) throws AppException {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("aid", aid);
		map.put("mid", mid);
		map.put("msg", content);
		map.put("type", type);
		String url = getUrl(URLs.sendComment, map);
		String result = http_get(url);
		result = result.trim();
		ResultInfo info = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			int resultCode = jsonObject.getInt("success");
			String resultInfoStr = jsonObject.getString("message");
			info = new ResultInfo(resultCode, resultInfoStr);
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return info;

	}

	public static LeQuan shake(String aid, String mid, String paima)
			throws AppException {
		// A reply that does not contain the text "flag" anywhere is treated as no result and
		// reported as a LeQuan with isWin -1. Only replies that contain it are parsed as JSON.
		LeQuan leQuan = null;
		Map<String, String> map = new TreeMap<String, String>();
		map.put("aid", aid);
		map.put("mid", mid);
		map.put("paima", paima);
		String url = getUrl(URLs.shake, map);
		String result = http_get(url);
		
		if (!result.contains("flag")) {
			leQuan = new LeQuan();
			leQuan.setIsWin(-1);
			return leQuan;
		} else {
			try {
				// Every constructor value is read before the constructor runs, so a missing one of
				// these keys returns null. aid and litpic are read after it, so a missing one of
				// those returns a LeQuan without them.
				JSONObject jsonObject = new JSONObject(result);
				int isWin = jsonObject.getInt("flag");
				String discount = jsonObject.getString("zk");
				String z_type = jsonObject.getString("z_type");
				String endtime = jsonObject.getString("endtime");
				String note = jsonObject.getString("note");
				String title = jsonObject.getString("title");
				String le_bh = jsonObject.getString("le_bh");
				String num = jsonObject.getString("num");
				String phone = jsonObject.getString("phone");
				String discountValue = jsonObject.getString("zhekou");
                String zkName=jsonObject.getString("zk_name");
                String leInfo=jsonObject.getString("leinfo");
                String notice=jsonObject.getString("notice");//提示
                
                String lat=jsonObject.getString("weidu");
                String lon=jsonObject.getString("jingdu");
                
                String address=jsonObject.getString("address");
				// zk is passed where the code calls it discount, and zhekou where it calls it
				// discountValue.
				leQuan = new LeQuan(isWin, discount, z_type, endtime, note,
						title, le_bh, num, phone, discountValue);
				leQuan.setZk_name(zkName);
				leQuan.setNotice(notice);
				leQuan.setLeInfo(leInfo);
				leQuan.setLat(lat);
				leQuan.setLon(lon);
				leQuan.setAddress(address);
				leQuan.setAid(jsonObject.getString("aid"));
				leQuan.setLitpic(jsonObject.getString("litpic"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return leQuan;
		}

	}

	public static String saveLequan(String le_bh, String mid, String aid,
			String zhekou, String z_type) throws AppException {
		// Stores a won coupon for the user. In TreeMap order: aid, le_bh, mid, z_type, zhekou.
		// Returns the trimmed reply text.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("le_bh", le_bh);
		map.put("mid", mid);
		map.put("aid", aid);
		map.put("zhekou", zhekou);

		map.put("z_type", z_type);
		String url = getUrl(URLs.saveLe, map);
		String result = http_get(url);
		result = result.trim();
		return result;
	}

	public static ResultEntity<LeQuan> getLequan(String mid, String pageIndex,
			String order) throws AppException {
		// Counts are set before the list is parsed. Here zhekou is stored with setDiscount and
		// le_end with setEndtime, whereas shake and guajiang keep zk as the discount and zhekou
		// separately.
		ResultEntity<LeQuan> re = new ResultEntity<LeQuan>();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		map.put("limit", pageIndex);
		map.put("order", order);
		String url = getUrl(URLs.getlequan, map);
		String result = http_get(url);
		try {
			JSONObject json = new JSONObject(result);
			re.setPageCount(json.getInt("sumpage"));
			re.setResultCount(json.getInt("count"));
			JSONArray jsonArray = json.getJSONArray("pagelist");
			List<LeQuan> list = new ArrayList<LeQuan>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject lq = jsonArray.getJSONObject(i);
				String id = lq.getString("id");
				String le_bh = lq.getString("le_bh");
				String aid = lq.getString("aid");
				String used = lq.getString("used");
				String zhekou = lq.getString("zhekou");
				String z_type = lq.getString("z_type");
				String title = lq.getString("title");
				String le_end = lq.getString("le_end");
				String address = lq.getString("address");
				String phone = lq.getString("phone");
				String note = lq.getString("note");
				String litpic = lq.getString("litpic");
				String zk_nmae=lq.getString("zk_name");
				String leInfo=lq.getString("leinfo");
				String notice=lq.getString("notice");
				String lat=lq.getString("weidu");
				String lon=lq.getString("jingdu");
				
				LeQuan leQuan = new LeQuan();
				leQuan.setId(id);
				leQuan.setLe_bh(le_bh);
				leQuan.setAid(aid);
				leQuan.setUsed(used);
				leQuan.setDiscount(zhekou);
				leQuan.setZ_type(z_type);
				leQuan.setTitle(title);
				leQuan.setEndtime(le_end);
				leQuan.setAddress(address);
				leQuan.setPhone(phone);
				leQuan.setNote(note);
				leQuan.setLitpic(litpic);
				leQuan.setZk_name(zk_nmae);
				leQuan.setNotice(notice);
				leQuan.setLeInfo(leInfo);
				leQuan.setLat(lat);
				leQuan.setLon(lon);
				
				list.add(leQuan);
			}
			re.setList(list);
			return re;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return re;

	}

	// Deletes one stored coupon by id for the user and returns the trimmed reply.
	public static String delLequan(String mid, String id) throws AppException {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		map.put("id", id);
		String url = getUrl(URLs.dellequan, map);
		String result = http_get(url);
		return result.trim();
	}

	public static User weiboLogin(String userid, String type, String uname,
			String m_type, String m_versions) throws AppException {
		// Sends the external account id, type and name, and the device fields m_type and
		// m_versions, in TreeMap order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("userid", userid);
		map.put("type", type);
		map.put("uname", uname);
		map.put("m_type", m_type);
		map.put("m_versions", m_versions);
		String url = getUrl(URLs.login2, map);
		System.out.println("====>" + url);
		String json = http_get(url);
		User user = null;
		// Only an exactly empty reply gives null here. The reply is not trimmed and "false" is not
		// special, so such replies go to JSON parsing and become null there.
		if (json.equals("")) {
			user = null;
		} else {
			user = new User();
			try {
				JSONObject userObj = new JSONObject(json);
				user.setMid(userObj.getString("mid"));
				user.setMtype(userObj.getString("mtype"));
				user.setUserid(userObj.getString("userid"));
				user.setUname(userObj.getString("uname"));
				user.setSex(userObj.getString("sex"));
				user.setRank(userObj.getString("rank"));
				user.setUptime(userObj.getString("uptime"));
				user.setExptime(userObj.getString("exptime"));
				user.setMoney(userObj.getString("money"));
				user.setEmail(userObj.getString("email"));
				user.setScores(userObj.getString("scores"));
				user.setMatt(userObj.getString("matt"));
				user.setSpacesta(userObj.getString("spacesta"));
				user.setFace(userObj.getString("face"));
				user.setSafequestion(userObj.getString("safequestion"));
				user.setSafeanswer(userObj.getString("safeanswer"));
				user.setJointime(userObj.getString("jointime"));
				user.setJoinip(userObj.getString("joinip"));
				user.setLogintime(userObj.getString("logintime"));
				user.setLoginip(userObj.getString("loginip"));
				user.setCheckmail(userObj.getString("checkmail"));
				user.setPai_num(userObj.getString("pai_num"));
				user.setWin_num(userObj.getString("win_num"));
				user.setLejuan_sum(userObj.getString("lejuan_sum"));
				user.setLejuan_num(userObj.getString("lejuan_num"));
				user.setLeb_num(userObj.getString("leb_num"));
				user.setM_type(userObj.getString("m_type"));
				user.setM_versions(userObj.getString("m_versions"));

			} catch (JSONException e) {
				e.printStackTrace();
				user = null;
			}
		}
		return user;
	}

	// True only when the trimmed reply contains 分享成功 ("share succeeded"); any other text gives
	// false.
	public static boolean isShare(String aid, String mid) throws AppException {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("aid", aid);
		map.put("mid", mid);
		String url = getUrl(URLs.share, map);
		String json = http_get(url);
		json = json.trim();
		if (json == null || !json.contains("分享成功")) {
			return false;
		}
		return true;

	}

	public static Version getVersion() throws AppException {
		// version , info,downurl
		Version version = null;
		String json = http_get(URLs.version);
		try {
			JSONObject obj = new JSONObject(json);
			String versionName = obj.getString("version");
			String versionInfo = obj.getString("info");
			String versionUrl = obj.getString("downurl");
			version = new Version(versionName, versionInfo, versionUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static List<Adv> getLxyAdv() throws AppException {
		// Needs exactly two entries; any other count gives null. If parsing fails after the first
		// entry, the returned list holds only that one.
		List<Adv> advList = new ArrayList<Adv>();
		String json = http_get(URLs.gethd);
		try {
			JSONArray array = new JSONArray(json);
			if (array.length() == 2) {
				JSONObject obj0 = array.getJSONObject(0);
				Adv adv1 = new Adv();
				adv1.setAid(obj0.getString("aid"));
				adv1.setTitle(obj0.getString("title"));
				adv1.setLitpic(obj0.getString("litpic"));
				adv1.setHd_id(obj0.getString("hd_id"));
				adv1.setCategory(obj0.getString("category"));
				advList.add(adv1);

				JSONObject obj1 = array.getJSONObject(1);
				Adv adv2 = new Adv();
				adv2.setAid(obj1.getString("aid"));
				adv2.setTitle(obj1.getString("title"));
				adv2.setLitpic(obj1.getString("litpic"));
				adv2.setHd_id(obj1.getString("hd_id"));
				adv2.setCategory(obj1.getString("category"));
				advList.add(adv2);
			} else {
				advList = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return advList;

	}

	public static LeQuan guajiang(String mid) throws AppException {
		// Every key is read before any setter runs, so a missing key returns a blank LeQuan
		// instead of null or a partly filled one.
		LeQuan leQuan = new LeQuan();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		String url = getUrl(URLs.guajiang, map);
		String json = http_get(url);
		try {
			JSONObject jsonObject = new JSONObject(json);
			int isWin = jsonObject.getInt("flag");
			String discount = jsonObject.getString("zk");
			String aid = jsonObject.getString("aid");
			String z_type = jsonObject.getString("z_type");
			String endtime = jsonObject.getString("endtime");
			String note = jsonObject.getString("note");
			String title = jsonObject.getString("title");
			String le_bh = jsonObject.getString("le_bh");
			String phone = jsonObject.getString("phone");
			String discountValue = jsonObject.getString("zhekou");
			String address = jsonObject.getString("address");
			String litpic = jsonObject.getString("litpic");
			
			String zk_name=jsonObject.getString("zk_name");
			String leInfo=jsonObject.getString("leinfo");
			String notice=jsonObject.getString("notice");
			String lat=jsonObject.getString("weidu");
			String lon=jsonObject.getString("jingdu");

			leQuan.setIsWin(isWin);
			leQuan.setDiscount(discount);
			leQuan.setZ_type(z_type);
			leQuan.setEndtime(endtime);
			leQuan.setNote(note);
			leQuan.setTitle(title);
			leQuan.setLe_bh(le_bh);
			leQuan.setPhone(phone);
			leQuan.setDiscountValue(discountValue);
			leQuan.setAddress(address);
			leQuan.setAid(aid);
			leQuan.setLitpic(litpic);
			

			leQuan.setNotice(notice);
			leQuan.setLeInfo(leInfo);
			leQuan.setZk_name(zk_name);
			leQuan.setLat(lat);
			leQuan.setLon(lon);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return leQuan;

	}

	public static String feedback(String mid, String content, String email)
			throws AppException {
		// Sends the feedback text as msg, together with mid and email, and returns the trimmed
		// reply.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		map.put("msg", content);
		map.put("email", email);
		String url = getUrl(URLs.feekback, map);
		String json = http_get(url);
		json = json.trim();
		return json;

	}

	public static String couponsJson(String litpic, String title, String id)
			throws Exception {
		// Null arguments are left out of the query instead of being sent as "null". The reply is
		// returned raw and untrimmed for the caller to parse.
		Map<String, String> map = new TreeMap<String, String>();
		if (litpic != null) {
			map.put("litpic", litpic);
		}
		if (title != null) {
			map.put("title", title);
		}
		if (id != null) {
			map.put("id", id);
		}
		String url = getUrl(URLs.coupons_url, map);
		String json = http_get(url);
		return json;
	}

	public static String couponsDetailJson(String id) throws Exception {
		// The id argument is sent as aid, and only when it is not null.
		Map<String, String> map = new TreeMap<String, String>();
		if (id != null) {
			map.put("aid", id);
		}
		String url = getUrl(URLs.coupons_detail_url, map);
		String json = http_get(url);
		return json;
	}

	public static String hotActJson(String litpic, String title, String aid,
			String urls) throws Exception {
		// The urls argument is sent under the key url. Null arguments are left out, as in
		// couponsJson.
		Map<String, String> map = new TreeMap<String, String>();
		if (litpic != null) {
			map.put("litpic", litpic);
		}
		if (title != null) {
			map.put("title", title);
		}
		if (aid != null) {
			map.put("aid", aid);
		}
		if (urls != null) {
			map.put("url", urls);
		}
		String url = getUrl(URLs.hot_act_url, map);
		String json = http_get(url);
		return json;
	}

	public static String topicDiscountJson(String aid, String title,
			String litpic, String hd_id) throws Exception {
		// Same omit-null rule for the topic endpoint, with hd_id as an extra key.
		Map<String, String> map = new TreeMap<String, String>();
		if (litpic != null) {
			map.put("litpic", litpic);
		}
		if (title != null) {
			map.put("title", title);
		}
		if (aid != null) {
			map.put("aid", aid);
		}
		if (hd_id != null) {
			map.put("hd_id", hd_id);
		}
		String url = getUrl(URLs.topic_coupons_url, map);
		String json = http_get(url);
		return json;
	}

	public static String hotMerchantJson(String litpic, String title, String id)
			throws Exception {
		// Unlike couponsJson, every argument is put in the map, so a null is sent as "null". It
		// calls the same coupons endpoint.
		Map<String, String> map = new TreeMap<String, String>();

		map.put("litpic", litpic);
		map.put("title", title);
		map.put("id", id);
		String url = getUrl(URLs.coupons_url, map);
		String json = http_get(url);
		return json;
	}

	public static String topicCouponsJson(String litpic, String title, String id)
			throws Exception {
		// Same request as hotMerchantJson: the same three keys go to the same coupons endpoint,
		// and nulls are sent as "null".
		Map<String, String> map = new TreeMap<String, String>();
		map.put("litpic", litpic);
		map.put("title", title);
		map.put("id", id);
		String url = getUrl(URLs.coupons_url, map);
		String json = http_get(url);
		return json;
	}

	public static String addlebi(String mid) throws AppException {
		// Sends the day's login for the user and returns the trimmed reply, which is also printed
		// to standard output.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		String url = getUrl(URLs.daylogin, map);
		String json = http_get(url);
		json = json.trim();
		System.out.println("asdasdads==" + json);
		return json;
	}

	public static User userdetail(String mid) throws AppException {
		// Reads profile fields into a new User. Fields read before a parse failure are kept, so
		// the result is never null.
		User user = new User();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		String url = getUrl(URLs.userdetail, map);
		String json = http_get(url);
		try {
			JSONObject jsonObject = new JSONObject(json);
			user.setSex(jsonObject.getString("sex"));
			user.setBirthday(jsonObject.getString("birthday"));
			user.setVocation(jsonObject.getString("vocation"));
			user.setEducation(jsonObject.getString("education"));
			user.setMobile(jsonObject.getString("mobile"));
			user.setQq(jsonObject.getString("qq"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;

	}

	public static String regdetail(String mid, String sex, String birthday,
			String vocation, String education, String mobile, String qq)
			throws AppException {
		// Sends all profile fields in TreeMap order and returns the trimmed reply text.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		map.put("sex", sex);
		map.put("birthday", birthday);
		map.put("vocation", vocation);
		map.put("education", education);
		map.put("mobile", mobile);
		map.put("qq", qq);
		String url = getUrl(URLs.regdetail, map);
		String json = http_get(url);
		json = json.trim();
		return json;
	}

	public static List<OtherApp> getApps() throws AppException {
		// Returns null when parsing fails, unlike most list methods here, which return a list of
		// whatever was read.
		String json = http_get(URLs.otherApp);
		List<OtherApp> otherApps = new ArrayList<OtherApp>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				OtherApp otherApp = new OtherApp();
				otherApp.setAid(jsonObject.getString("aid"));
				otherApp.setTitle(jsonObject.getString("title"));
				otherApp.setLitpic(jsonObject.getString("litpic"));
				otherApp.setAndUrl(jsonObject.getString("android"));
				otherApp.setIosUrl(jsonObject.getString("ios"));
				otherApps.add(otherApp);
			}
			return otherApps;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String yanzhenglq(String id, String pwd) throws AppException {
		// Checks a coupon id and password; the password is masked in the log by the pwd pattern.
		// Returns the trimmed reply.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("id", id);
		map.put("pwd", pwd);
		String url = getUrl(URLs.yanzhenglq, map);
		String json = http_get(url);
		json = json.trim();
		return json;
	}

	public static String yanzhenglq(String id, String pwd, String price)
			throws AppException {
		// Same check with a price added, sent to the same endpoint.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("id", id);
		map.put("pwd", pwd);
		map.put("price", price);
		String url = getUrl(URLs.yanzhenglq, map);
		String json = http_get(url);
		json = json.trim();
		return json;
	}

	public static List<Merchant> getStoreList(String id) throws AppException {
		// The reply is trimmed before parsing. Each merchant's activity count is forced to 1, and
		// rjxf follows the 不详 / ￥ rule.
		List<Merchant> merchantList = new ArrayList<Merchant>();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("aid", id);
		String url = getUrl(URLs.shList, map);
		String json = http_get(url);
		json = json.trim();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				Merchant merchant = new Merchant();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				merchant.setZhekou(jsonObject.getString("zhekou"));
				merchant.setTitle(jsonObject.getString("title"));
				merchant.setClick(jsonObject.getString("click"));
				merchant.setAid(jsonObject.getString("aid"));
				merchant.setLitpic(jsonObject.getString("litpic"));
				merchant.setVirtual(jsonObject.getString("virtual"));
				merchant.setDemanded(jsonObject.getInt("demanded"));
				merchant.setAddress(jsonObject.getString("address"));
				merchant.setActCount(1);
				String rjxf = jsonObject.getString("rjxf");
				merchant.setRjxf(rjxf == null || rjxf.equals("0") ? "不详" : "￥" + rjxf);
				merchantList.add(merchant);
			}
			return merchantList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return merchantList;
	}

	public static int getNoReadNum(String mid) throws AppException {
		// Only a reply made of digits alone is parsed; for example, "12" gives 12, while "", "-1"
		// or an error text give 0. A digit string larger than Integer.MAX_VALUE would throw
		// NumberFormatException.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		String url = getUrl(URLs.noReadNum, map);
		String json = http_get(url);
		json = json.trim();

		Pattern pattern = Pattern.compile("[0-9]+");
		if (pattern.matcher(json).matches()) {
			return Integer.parseInt(json);
		}
		return 0;

	}

	public static ResultEntity<MessageInfo> myMessage(String mid, int pageIndex)
			throws AppException {
		// Returns null when parsing fails, and prints nothing, so callers cannot tell a bad reply
		// from an absent one.
		ResultEntity<MessageInfo> re = new ResultEntity<MessageInfo>();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		map.put("limit", pageIndex + "");
		String url = getUrl(URLs.myMessage, map);
		String result = http_get(url);
		try {
			JSONObject json = new JSONObject(result);
			re.setPageCount(json.getInt("sumpage"));
			re.setResultCount(json.getInt("count"));

			JSONArray jsonArray = json.getJSONArray("pagelist");
			List<MessageInfo> list = new ArrayList<MessageInfo>();
			for (int i = 0; i < jsonArray.length(); i++) {
				MessageInfo msg = new MessageInfo();
				JSONObject lq = jsonArray.getJSONObject(i);
				msg.setId(lq.getString("id"));
				msg.setAct_id(lq.getString("act_id"));
				msg.setSubject(lq.getString("subject"));
				msg.setSendTime(lq.getString("sendtime"));
				msg.setMessage(lq.getString("message"));
				msg.setUrl(lq.getString("url"));

				list.add(msg);
			}
			re.setList(list);
			return re;
		} catch (JSONException e) {

		}
		return null;
	}

	public static String isReg(String mobile) throws AppException {
		// Asks whether a mobile number is registered and returns the trimmed reply.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mobile", mobile);
		String url = getUrl(URLs.yangzhengPhone, map);
		String reult = http_get(url);

		reult = reult.trim();
		return reult;
	}

	public static boolean snedPhoneMsg(String handtel, String sendContent) throws AppException {
		
		 // The URL is built by concatenation, not getUrl, so neither value is URL-encoded, and
		 // sendContent is appended directly after the base address.
		 String url=URLs.sendPhoneMsg+sendContent+"&handtel="+handtel;
		String result=http_get(url);
		// The reply is compared untrimmed, so only a body of exactly "1" counts as success.
		if(result.equals("1")){
			return true;
		}
		
		return false;
	}
	
	public static Boolean updateName(String mid, String uname) throws AppException  {
		
		// Returns a Boolean object that is never null: true only for a trimmed reply of "1".
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		map.put("uname", uname);
		String url = getUrl(URLs.EditName, map);
		String result=http_get(url);
		result=result.trim();
		if(result.equals("1")){
			return true;
		}else {			
			return false;
		}
	}

	
	public static String updatePwd(String oldpwd, String newPwd, String mid) throws AppException {
		// The keys oldpwd and newPwd both match the log's pwd pattern, so both values are hidden
		// in the log.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("oldpwd", oldpwd);
		map.put("newPwd", newPwd);
		map.put("mid", mid);
		String url = getUrl(URLs.UpdatePwd, map);
		String reult = http_get(url);
		reult = reult.trim();
		return reult.trim();
	}
	
	public static boolean resetPwd(String pwd, String mid) throws AppException {
		// True only when the trimmed reply is exactly "1".
		Map<String, String> map = new TreeMap<String, String>();
		map.put("pwd", pwd);
		map.put("mid", mid);
		String url = getUrl(URLs.ResetPwd, map);
		String reult = http_get(url);
		reult = reult.trim();
		return reult.equals("1");
	}
	
	public static boolean deleteMsg(String id) throws AppException {
		// Deletes one message by id. True only when the trimmed reply is exactly "1".
		Map<String, String> map = new TreeMap<String, String>();
		map.put("id", id);
		String url = getUrl(URLs.DeleteMsg, map);
		String reult = http_get(url);
		reult = reult.trim();
		return reult.equals("1");
	}

	public static ResultEntity<Goods> getGoodsList(String score, String mid,
			String isMe, String order, int pageIndex) throws AppException {
		// In TreeMap order: limit, me, mid, order, points. A parse failure is ignored without any
		// trace, and re is returned with whatever counts were already set.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		map.put("order", order);
		map.put("me", isMe);
		map.put("points", score);
		map.put("limit", pageIndex + "");
		String url = getUrl(URLs.GoodsList, map);
		String result = http_get(url);
		ResultEntity<Goods> re = new ResultEntity<Goods>();
		// "aid"."points"."price"."title"."brand"."litpic"."total"."surplus"
		try {
			JSONObject json = new JSONObject(result);
			re.setPageCount(json.getInt("sumpage"));
			re.setResultCount(json.getInt("count"));

			JSONArray jsonArray = json.getJSONArray("pagelist");
			List<Goods> list = new ArrayList<Goods>();
			for (int i = 0; i < jsonArray.length(); i++) {
				Goods goods = new Goods();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				goods.setAid(jsonObject.getString("aid"));
				goods.setPoints(jsonObject.getString("points"));
				goods.setPrice(jsonObject.getString("price"));
				goods.setBrand(jsonObject.getString("brand"));
				goods.setTotal(jsonObject.getString("total"));
				goods.setSurplus(jsonObject.getString("surplus"));
				goods.setTitle(jsonObject.getString("title"));
				goods.setLitpic(jsonObject.getString("litpic"));

				list.add(goods);
			}
			re.setList(list);
			return re;
		} catch (JSONException e) {

		}
		return re;
	}

	public static Goods getGoodsDetail(String cid) throws AppException {
		// body is stored with setBoby, and image URLs become a list of strings. Returns null if
		// any key is missing.
		Goods goods = new Goods();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("cid", cid);
		String url = getUrl(URLs.GoodsDetail, map);
		String result = http_get(url);

		try {
			JSONObject object = new JSONObject(result);
			goods.setAid(object.getString("aid"));
			goods.setTitle(object.getString("title"));
			goods.setLitpic(object.getString("litpic"));
			goods.setBoby(object.getString("body"));
			goods.setPoints(object.getString("points"));
			goods.setPrice(object.getString("price"));
			goods.setBrand(object.getString("brand"));
			goods.setTotal(object.getString("total"));
			goods.setSurplus(object.getString("surplus"));

			JSONArray imageArray = object.getJSONArray("imgurls");
			List<String> imageList = new ArrayList<String>();
			for (int i = 0; i < imageArray.length(); i++) {
				imageList.add(imageArray.getString(i));
			}
			goods.setImgList(imageList);
			return goods;

		} catch (JSONException e) {
			e.printStackTrace();
			goods = null;
		}

		return goods;
	}

	public static List<OrderUser> getUserAddressInfo(String mid)
			throws AppException {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		String url = getUrl(URLs.UserAddressInfo, map);
		String result = http_get(url);

		List<OrderUser> list = new ArrayList<OrderUser>();
		try {
			JSONArray objectArray = new JSONArray(result);
			for (int i = 0; i < objectArray.length(); i++) {
				OrderUser orderUser = new OrderUser();
				JSONObject obj = objectArray.getJSONObject(i);
				orderUser.setId(obj.getString("id"));
				orderUser.setMid(obj.getString("mid"));
				orderUser.setConsignee(obj.getString("consignee"));
				orderUser.setAddress(obj.getString("address"));
				orderUser.setZip(obj.getString("zip"));
				orderUser.setTel(obj.getString("tel"));
				orderUser.setEmail(obj.getString("email"));
				orderUser.setTag(obj.getInt("tag"));
				list.add(orderUser);
			}
			return list;
		} catch (Exception e) {

		}
		return list;
	}

	public static ResultInfo delUserAddressInfo(String id, String mid)
			throws AppException {
		// Expects {success, msg}. On a parse failure it returns a ResultInfo left at its defaults,
		// never null.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("id", id);
		map.put("mid", mid);
		String url = getUrl(URLs.DelUserInfo, map);
		String result = http_get(url);
		ResultInfo resultInfo = new ResultInfo();
		try {
			JSONObject obj = new JSONObject(result);
			resultInfo.setResultCode(obj.getInt("success"));
			resultInfo.setResultInfo(obj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultInfo;
	}
	
	public static ResultInfo invite2Score(String mid,int nums)
	throws AppException {
		// nums is sent as a decimal string. Same {success, msg} reply, and a non-null ResultInfo
		// even when parsing fails.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		map.put("nums", Integer.toString(nums));
		String url = getUrl(URLs.Invite2Score, map);
		String result = http_get(url);
		ResultInfo resultInfo = new ResultInfo();
		try {
			JSONObject obj = new JSONObject(result);
			resultInfo.setResultCode(obj.getInt("success"));
			resultInfo.setResultInfo(obj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultInfo;
	}
	
	public static ResultInfo exchange(String mid,String leb)
	throws AppException {
		// Sends leb for the user. Same reply format and same non-null result as invite2Score.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		map.put("leb",leb);
		String url = getUrl(URLs.Exchange, map);
		String result = http_get(url);
		ResultInfo resultInfo = new ResultInfo();
		try {
			JSONObject obj = new JSONObject(result);
			resultInfo.setResultCode(obj.getInt("success"));
			resultInfo.setResultInfo(obj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultInfo;
	}
	
	public static ResultInfo suoyao(String aid)
	throws AppException {
		
		
		// One-argument form sends only aid and returns a non-null ResultInfo even when parsing
		// fails.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("aid", aid);
		String url = getUrl(URLs.Suoyao, map);
		String result = http_get(url);
		ResultInfo resultInfo = new ResultInfo();
		try {
			JSONObject obj = new JSONObject(result);
			resultInfo.setResultCode(obj.getInt("success"));
			resultInfo.setResultInfo(obj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultInfo;
	}
	
	public static ResultInfo suoyao(String mid,String aid,String msg)
	throws AppException {
		
		
		// Three-argument form adds mid and msg, and unlike the one-argument form it returns null
		// when the reply does not parse.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("aid", aid);
		map.put("mid", mid);
		map.put("msg", msg);
		String url = getUrl(URLs.Suoyao, map);
		String result = http_get(url);
		ResultInfo resultInfo = new ResultInfo();
		try {
			JSONObject obj = new JSONObject(result);
			resultInfo.setResultCode(obj.getInt("success"));
			resultInfo.setResultInfo(obj.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
			resultInfo = null;
		}
		return resultInfo;
	}
	
    public static ResultInfo addUserInfo(String mid,String consignee,String address,String zip,String tel) throws AppException{
    	// Adds an address with the five fields in TreeMap order. Returns null when the reply does
    	// not parse.
    	Map<String, String> map = new TreeMap<String, String>();
        map.put("mid", mid);
        map.put("consignee", consignee);
        map.put("address", address);
        map.put("zip", zip);
        map.put("tel", tel);
        String url = getUrl(URLs.AddAddressInfo, map);
        String result = http_get(url);
        ResultInfo resultInfo = new ResultInfo();
        try {
            JSONObject obj = new JSONObject(result);
            resultInfo.setResultCode(obj.getInt("success"));
            resultInfo.setResultInfo(obj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            resultInfo = null;
        }
        return resultInfo;
    }
    
    public static ResultInfo modifyAddressInfo(String id,String mid,String consignee,String address,String zip,String tel) throws AppException{
    	// Same as addUserInfo plus the address id. Returns null on a parse failure.
    	Map<String, String> map = new TreeMap<String, String>();
        map.put("id", id);
        map.put("mid", mid);
        map.put("consignee", consignee);
        map.put("address", address);
        map.put("zip", zip);
        map.put("tel", tel);
        String url = getUrl(URLs.ModifyAddressInfo, map);
        String result = http_get(url);
        ResultInfo resultInfo = new ResultInfo();
        try {
            JSONObject obj = new JSONObject(result);
            resultInfo.setResultCode(obj.getInt("success"));
            resultInfo.setResultInfo(obj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            resultInfo = null;
        }
        return resultInfo;
    }

    public static ResultInfo commodityOrder(String cid, String mid, String uid) throws AppException{
        // Places an order by cid, mid and uid. Returns null on a parse failure.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("cid", cid);
        map.put("mid", mid);
        map.put("uid", uid);
        String url = getUrl(URLs.CommodityOrder, map);
        String result = http_get(url);
        ResultInfo resultInfo = new ResultInfo();
        try {
            JSONObject obj = new JSONObject(result);
            resultInfo.setResultCode(obj.getInt("success"));
            resultInfo.setResultInfo(obj.getString("msg"));
        } catch (JSONException e) {
            e.printStackTrace();
            resultInfo = null;
        }
        return resultInfo;
    }

	public static ResultInfo getShakeResult(String mid) throws AppException{
		
		// Reads success, then the type of msg depends on it: when success is 0, msg is plain text;
		// for any other value, msg is an object whose tag decides which prize object is attached.
		ResultInfo resultInfo=new ResultInfo();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		String url = getUrl(URLs.ShakeTag, map);
		String result = http_get(url);
		try {
			JSONObject obj=new JSONObject(result);
			int isWin=obj.getInt("success");
			resultInfo.setResultCode(isWin);
			if (isWin==0) {
				resultInfo.setResultInfo(obj.getString("msg"));
			}else {
				JSONObject resultObj=obj.getJSONObject("msg");
				String tag=resultObj.getString("tag");
				if (tag.equals("lequan")) {
					// Builds a LeQuan from the prize object: zk as discount and zhekou as discount
					// value, as in shake.
					LeQuan leQuan=new LeQuan();
					leQuan.setDiscount(resultObj.getString("zk"));
					leQuan.setDiscountValue(resultObj.getString("zhekou"));
					leQuan.setZ_type(resultObj.getString("z_type"));
					leQuan.setEndtime(resultObj.getString("endtime"));
					leQuan.setNote(resultObj.getString("note"));
					leQuan.setPhone(resultObj.getString("phone"));
					leQuan.setLe_bh(resultObj.getString("le_bh"));
					leQuan.setNum(resultObj.getString("num"));
					leQuan.setTitle(resultObj.getString("title"));
					
					leQuan.setZk_name(resultObj.getString("zk_name"));
					leQuan.setNotice(resultObj.getString("notice"));
					leQuan.setLeInfo(resultObj.getString("leinfo"));
					leQuan.setLat(resultObj.getString("weidu"));
					leQuan.setLon(resultObj.getString("jingdu"));
					leQuan.setAddress(resultObj.getString("address"));
					leQuan.setAid(resultObj.getString("aid"));
					leQuan.setLitpic(resultObj.getString("litpic"));
					
					resultInfo.setObject(leQuan);
				}else if (tag.equals("commodity")) {
					// A goods prize carries only its id, stored as aid, and its title.
					Goods goods=new Goods();
					goods.setAid(resultObj.getString("id"));
					goods.setTitle(resultObj.getString("title"));
					resultInfo.setObject(goods);
				}else {
					// points and leb become display strings such as "积分+10" (points) or "乐币+10".
					// Any other tag leaves no object attached, but the result code is kept.
					String message=resultObj.getString("message");
					if (tag.equals("points")) {
						resultInfo.setObject("积分+"+message);
					}else if (tag.equals("leb")) {
						resultInfo.setObject("乐币+"+message);
					}
				}
			}
		} catch (JSONException e) {
			// Any missing key, including a msg of the wrong type for the success value, discards
			// the whole result as null.
			resultInfo = null;
            e.printStackTrace();
            System.out.println(e.getMessage());
		}
		return resultInfo;
		
	}

	public static ResultEntity<Merchant> getMainRecomend() throws AppException {
		// Same paged merchant parsing as getHotSearchResult, except that reservation is not read.
		ResultEntity<Merchant> re = new ResultEntity<Merchant>();
		List<Merchant> list = new ArrayList<Merchant>();
		try {
			String jsonstr = http_get(URLs.MainRecommendString);
			JSONObject json = new JSONObject(jsonstr);
			JSONArray jsonArray = json.getJSONArray("pagelist");
			// 总页数
			int sumpage = json.getInt("sumpage");
			int count = json.getInt("count");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject merchantObj = jsonArray.getJSONObject(i);
				Merchant merchant = new Merchant();
				merchant.setAid(merchantObj.getString("aid"));
				merchant.setZhekou(merchantObj.getString("zhekou"));
				merchant.setTitle(merchantObj.getString("title"));
				merchant.setVirtual(merchantObj.getString("virtual"));
				merchant.setLitpic(merchantObj.getString("litpic"));
				merchant.setIs_pass(merchantObj.getString("is_pass"));
				merchant.setActCount(merchantObj.getInt("count"));
				merchant.setDemanded(merchantObj.getInt("demanded"));
				merchant.setAddress(merchantObj.getString("address"));
				String rjxf = merchantObj.getString("rjxf");
				if (rjxf == null || rjxf.equals("0")) {
					rjxf = "不详";
				}else{
					rjxf = "￥" + rjxf;
				}
				merchant.setRjxf(rjxf);
				list.add(merchant);
			}

			re.setList(list);
			re.setPageCount(sumpage);
			re.setResultCount(count);
			return re;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return re;
	}

	public static List<GoodsOrder> getOrderList(String mid) throws AppException {
		// Returns null instead of a partial list when any order item fails to parse.
		List<GoodsOrder> list=new ArrayList<GoodsOrder>();
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mid", mid);
		String url = getUrl(URLs.GetOrderList, map);
		String result = http_get(url);
		try {
			JSONArray jsonArray=new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				GoodsOrder goodsOrder=new GoodsOrder();
				JSONObject obj = jsonArray.getJSONObject(i);
				goodsOrder.setOid(obj.getString("oid"));
				goodsOrder.setStime(obj.getString("stime"));
				goodsOrder.setAid(obj.getString("aid"));
				goodsOrder.setTitle(obj.getString("title"));
				goodsOrder.setScores(obj.getString("scores"));
				goodsOrder.setConsignee(obj.getString("consignee"));
				goodsOrder.setAddress(obj.getString("address"));
				goodsOrder.setLitpic(obj.getString("litpic"));
				goodsOrder.setState(obj.getInt("state"));
				list.add(goodsOrder);
			}
			return list;
		} catch (JSONException e) {
			list=null;
			e.printStackTrace();
		}
		return list;
		
	}
	
	
}
