/*
 * Parses an action string into an optional prefix, an action path and a parameter map, and keeps
 * the resid and restype values from that map. The protected copy constructor hands this parsed
 * state to another instance. ensureLogin, checkResourceId and checkSource each throw their own
 * exception when their check fails.
 */
package com.tormelin.payment;

import android.content.Context;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.DeviceInfo;
import com.tormelin.payment.exception.InvalidResourceException;
import com.tormelin.payment.exception.MissingSourceException;
import com.tormelin.payment.exception.NotLoggedInException;

import java.util.HashMap;
import java.util.Map;

public class PaymentAction {
	protected static final String ACTION_PREFIX = "ndaction:";
	protected static final String UNACTION_PREFIX = "ndunaction:";

	protected Context context;
	
	protected String prefix;

	protected String actionPath;

	protected Map<String, String> params;

	protected String resId;
	protected String resType;
	
	protected String sourceName;
	
	public interface ActionCallback {
		void onAction();
	}
	protected ActionCallback callback;

	/**
	 * Assigns references, so both instances share one params map.
	 */
	protected PaymentAction(PaymentAction other) {
		this.context = other.context;
		this.sourceName = other.sourceName;
		
		this.prefix = other.prefix;
		this.actionPath = other.actionPath;
		this.params = other.params;
		this.resId = other.resId;
		this.resType = other.resType;
		
		this.callback = other.callback;
	}
	
	public PaymentAction(Context context, String action, String sourceName, ActionCallback cb) {
		this.context = context;
		this.sourceName = sourceName;
		this.callback = cb;
		
		Logger.debug(action);

		// 解析前缀
		if (action.startsWith(PaymentAction.ACTION_PREFIX)) {
			this.prefix = PaymentAction.ACTION_PREFIX;
			action = action.substring(prefix.length());
		} else if (action.startsWith(PaymentAction.UNACTION_PREFIX)) {
			this.prefix = PaymentAction.UNACTION_PREFIX;
			action = action.substring(prefix.length());
		}

		// 解析参数
		int indexStart = action.indexOf('(');
		this.actionPath = action;
		// Parameters are parsed only when '(' comes after index 0 and the last ')' comes after it;
		// e.g. "download(resid=5&restype=2)" gives path "download", resId "5" and resType "2".
		// Otherwise actionPath is the whole string after the prefix, and params, resId and resType
		// stay null.
		if (indexStart > 0) {
			int indexEnd = action.lastIndexOf(')');
			if (indexEnd > indexStart) {
				this.actionPath = action.substring(0, indexStart);

				this.params = parseParams(action.substring(indexStart + 1, indexEnd));
				
				this.resId = params.get(PaymentAction.RES_ID_KEY);
				this.resType = params.get(PaymentAction.RES_TYPE_KEY);
			}
		}
	}
	
	public static final String DOWNLOAD_ACTION = "download";
	
	private static final String RES_ID_KEY = "resid";
	private static final String RES_TYPE_KEY = "restype";
	
	protected void ensureLogin() {
		if (DeviceInfo.getUserInfo() == null) {
			throw new NotLoggedInException();
		}
	}

	protected void checkResourceId() {
		// Throws when resId is null or empty, or when resType, parsed by ClickGuard.parseInt with
		// fallback -1, is not above zero.
		if (this.resId == null || this.resId.length() == 0
				|| ClickGuard.parseInt(this.resType, -1) <= 0) {
			throw new InvalidResourceException();
		}
	}
	
	protected void checkSource() {
		if (this.sourceName == null) {
			throw new MissingSourceException();
		}
	}
	
	protected boolean isAction() {
		// Compares by reference, which works because the constructor stores the constant itself;
		// prefix is one of the two constants or null.
		return this.prefix == PaymentAction.ACTION_PREFIX;
	}

	public boolean isUnaction() {
		return this.prefix == PaymentAction.UNACTION_PREFIX;
	}

	private static Map<String, String> parseParams(String string) {
		Map<String, String> map = new HashMap<String, String>();
		
		// Everything through the first '?' is dropped, so "x?a=1" keeps "a=1".
		int indexOfqm = string.indexOf('?');
		if (indexOfqm != -1) { // contains ?
			string = string.substring(indexOfqm + 1);
		}
		
		String[] pairs = string.split("&");
		for (int i = 0; i < pairs.length; i++) {
			int indexOfEqualChar = pairs[i].indexOf('=');
			// Pairs without '=' are skipped, each pair splits at its first '=', and a repeated key
			// keeps its last value; "a=1&b&a=2=3" yields only a -> "2=3".
			if (indexOfEqualChar != -1) {
				map.put(pairs[i].substring(0, indexOfEqualChar),
						pairs[i].substring(indexOfEqualChar + 1));
			}
		}
		
		return map;
	}

	protected static boolean containsString(String some, String[] all) {
		boolean contained = false;
		for (int i = 0; i < all.length; i++) {
			if (all[i].equals(some)) {
				contained = true;
				break;
			}
		}
		return contained;
	}
	
	protected String getString(int resId) {
		return this.context.getString(resId);
	}
}
