/*
 * Holds the string fields of a recharge result, each starting empty instead of null.
 */
package com.tormelin.recharge.zyrecharge;

public class ResultData {
	public String Action = "";

	public String ChargingType = "";

	/* 短代发送 */
	public String SmsContent = "";
	public String SmsAddress = "";
	public String SendSmsIndex = "";

	public String ConfirmWait = "";
}
