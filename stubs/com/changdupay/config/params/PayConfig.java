package com.changdupay.config.params;

/**
 * Stand-in for the payment SDK's configuration holder (com.changdupay, not available).
 * ApplicationInit writes the charge parameters here at start; nothing is sent anywhere.
 */
public class PayConfig {
	public static long chargeCompanyNumber = 0L;
	public static String appCode = "";
	public static String monthlyOrderName = "";
	public static String monthlySmsFormat = "";
	public static long dxPayId = 0L;
	public static String unicomSmsFormat = "";
}
