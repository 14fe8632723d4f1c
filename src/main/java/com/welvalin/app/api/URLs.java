/*
 * Holds the server endpoint strings the client calls. Most endpoints join one of two script bases,
 * API or API2, with an act= query that names the server action, so callers append any further
 * parameters with "&". HOST and IMAGE serve as prefixes for file paths. The endpoint fields are
 * static but not final, so they can be reassigned at runtime.
 */
package com.welvalin.app.api;

/**
 * 接口URL实体类
 */
public class URLs {

	/**
	 * HOST has no trailing slash, so any path appended to it or to IMAGE must start with "/".
	 */
	public final static String HOST = "http://www.shop-api.example";
	/**
	 * Both bases end in "?", so act is always the first query field.
	 */
	public final static String API = "http://www.shop-api.example/api/api.php?";
	
	public final static String API2 = "http://www.shop-api.example/api/apiV2.php?";
	
	/**
	 * The adapters append image paths straight to this value, so IMAGE + "/up/a.jpg" yields the
	 * full image address.
	 */
	public final static String IMAGE="http://www.shop-api.example";

	/**
	 * API and API2 are different scripts; which base an action uses is fixed per field and cannot
	 * be swapped.
	 */
	public static String searchmerchant=API2+"act=searchMerchant";
	public static String category=API2+"act=getCategory";
	public static String area=API+"act=getcity";
	public static String getmerchant=API+"act=getmerchant";
	public static String searchkeywords=API+"act=searchkeywords";
	public static String storedetail=API+"act=detail";
	public static String actdetail=API+"act=actdetail";
	public static String getbanner=API+"act=getbanner";
	public static String login=API+"act=login";
	public static String register=API+"act=reguser";
	public static String savestore=API+"act=addstow";
	public static String getsave=API2+"act=getStow";
	public static String delSave=API+"act=delstow";
	public static String getfeedback=API+"act=getfeedback";
	public static String near=API2+"act=nearby";
	public static String recommend=API+"act=tuijian";//推荐
	public static String sendComment=API+"act=feedbackV2";
	public static String shake=API+"act=choujiang";
	public static String saveLe=API+"act=addlejuan";
	public static String getlequan=API+"act=getlejuan";
	public static String dellequan=API+"act=dellejuan";
	
	public static String login2=API+"act=login2";
	
	public static String share=API+"act=share";
	public static String version=API+"act=getversion";
	
	/**
	 * gethd uses the getbanner2 action, separate from getbanner.
	 */
	public static String gethd=API+"act=getbanner2";
	public static String lxyhd=API+"act=gethd_detail";
	public static String guajiang=API+"act=guajiang";
	
	public static String feekback=API+"act=suggest";
	
	public static String coupons_url=API2+"act=getCouponList";
	public static String coupons_detail_url=API2+"act=getCouponDetail";
	
	public static String hot_act_url=API2+"act=getActs";
	/**
	 * hot_merchant_url and MainRecommendString resolve to the same getTuiMerchant action;
	 * topic_coupons_sh_url and shList both use ShList.
	 */
	public static String hot_merchant_url=API2+"act=getTuiMerchant";
	public static String topic_coupons_url=API2+"act=getHotSh";
	public static String topic_coupons_sh_url=API+"act=ShList";

	/**
	 * Unlike the act-based fields, this points at a separate upload script under HOST.
	 */
	public static String uploadImage=HOST+"/receive.php";

	public static String daylogin=API+"act=daylogin";
	public static String userdetail=API+"act=userdetail";
	public static String regdetail=API+"act=regdetail";
	/**
	 * Ends with "/", so a bare file name is appended to build a user picture address.
	 */
	public static String userPic=HOST+"/uploads/userup/";
	
	//推荐应用
	public static String otherApp=API+"act=tuijianapps";
	//验证现在还有没有可以领取的乐券
	public static String yanzhenglq=API+"act=yanzhenglq";
	
	public static String shList=API+"act=ShList";
	
	//消息数目
	public static String noReadNum=API+"act=getmsgnum";
	//获取短信列表
	public static String myMessage=API+"act=shortmsg";
	
	//验证这个手机号是否已经注册过
	public static String yangzhengPhone=API+"act=isreg";
	//验证码的拼接串
	public static String sendPhoneMsg="http://jiekou.56dxw.com/sms/HttpInterface.aspx?comid=YOUR_COM_ID&username=YOUR_USERNAME&userpwd=YOUR_PASSWORD&sendtime=&smsnumber=10690&sendcontent=";

	//修改昵称
	
	public static String EditName=API+"act=updateuname";
	/**
	 * UpdatePwd and ResetPwd are distinct actions on the same API base.
	 */
	public static String UpdatePwd=API+"act=updatepwd";
	public static String ResetPwd=API+"act=resetpwd";
	public static String DeleteMsg=API+"act=delmsg";
	
	public static String GoodsList=API2+"act=commodityList";
	public static String GoodsDetail=API2+"act=commodityDetail";
	public static String UserAddressInfo=API2+"act=getUserinfos";
	
	public static String DelUserInfo=API2+"act=delUserinfos";
	public static String Invite2Score=API2+"act=invite2Score";
	public static String Exchange=API2+"act=Leb2Score";
	public static String Suoyao=API2+"act=askForDiscount";
	public static String AddAddressInfo=API2+"act=addUserinfos";
	public static String ModifyAddressInfo=API2+"act=updateUserinfos";
	public static String CommodityOrder=API2+"act=commodityOrder";
	public static String ShakeTag=API2+"act=yaoTag";
	public static String MainRecommendString=API2+"act=getTuiMerchant";
	public static String GetOrderList=API2+"act=getOrderList";
}
