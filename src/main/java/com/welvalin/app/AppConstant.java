/*
 * Six string keys for category sort orders, where each constant's value is the same text as its
 * own name.
 */
package com.welvalin.app;

public class AppConstant {

	//分类排序
	
	/**分类排序常量*/
	public final static String CATE_ORDER_1 = "CATE_ORDER_1";
	public final static String CATE_ORDER_2 = "CATE_ORDER_2";
	public final static String CATE_ORDER_3 = "CATE_ORDER_3";
	public final static String CATE_ORDER_4 = "CATE_ORDER_4";
	public final static String CATE_ORDER_5 = "CATE_ORDER_5";
	public final static String CATE_ORDER_6 = "CATE_ORDER_6";
}
