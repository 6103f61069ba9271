/*
 * Shared keys and codes for the payment hand-off: payOrder fills its Bundle with the four string
 * keys and starts the pay screen with ORDER_REQUESTCODE.
 */
package com.zenbefen.android.wuxiwireless.groupbuy.util;

public class GroupBuyConstants {

	public static final String ORDER_PAY_TITLE = "ORDER_PAY_TITLE";
	public static final String ORDER_INFO = "ORDER_INFO";
	public static final String ORDER_PRICE = "ORDER_PRICE";
	public static final String ORDER_NUMBER = "ORDER_NUMBER";
	
	public static final int ORDER_PAY_SUCCESS = 1;
	public static final int ORDER_PAY_FAIL = 0;
	public static final int ORDER_PAY_CANCLE = -1;
	public static final int ORDER_REQUESTCODE = 1001;
}
