package com.tormelin.recharge.alipay;

/**
 * Stand-in for the Alipay client's pay-result parser (Alipay SDK, not available).
 * Holds the last raw reply; since no payment can run here, the readable result reports no
 * payment unless a reply was stored.
 */
public class Result {
	public static String rawResult;

	/** The stored reply's resultStatus text, or "unpaid" when there is none. */
	public static String getResult() {
		String raw = rawResult;
		if (raw == null || raw.length() == 0) {
			return "unpaid";
		}
		int start = raw.indexOf("resultStatus={");
		if (start >= 0) {
			start += "resultStatus={".length();
			int end = raw.indexOf('}', start);
			if (end > start) {
				return raw.substring(start, end);
			}
		}
		return raw;
	}
}
