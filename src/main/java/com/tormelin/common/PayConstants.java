/*
 * Constants for the payment channel: channel id, pay type, app id and key fields, product name and
 * a request code.
 */
package com.tormelin.common;

public interface PayConstants {

	public static final long PAY_CHANNEL_ID = 5001;
	public static final String PAY_TYPE = "5";
	public static final String PAY_CODE = "YOUR_APP_ID";
	public static final String PAY_KEY = "YOUR_APP_KEY";
	public static final String PRODUCT_NAME = "阅币充值";
	
	public static final long PAY_REQUEST_CODE = 7777;
}
