/*
 * Checks what an Alipay payment needs before it starts: a non-null activity, non-empty payment
 * info and an installed Alipay package. Any failed check shows a toast and returns false. Success
 * clears the shared Result.rawResult, logs the info and returns true. A PayResultHandler bound to
 * this instance stores and reports results posted to it.
 */
package com.tormelin.recharge.alipay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.util.ClickGuard;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

public class AlipayPayHelper {
	
	public static String ALIPAY_PACKAGE = "com.alipay.android.app";
	
	/**
	 * Message code that PayResultHandler answers with a result toast; any other code only stores
	 * the raw result.
	 */
	public static final int PAY_RESULT_WHAT = 1;
	private Handler handler = new PayResultHandler(this);

	/**
	 * 校验支付条件并记录支付信息，条件满足时返回 true
	 * @param mPayInfo 支付信息
	 */
	public boolean startPay(String mPayInfo, Activity currentActivity) {
		// Checks run in this order, so a null activity is reported before empty pay info, and the
		// install check always gets a non-null activity.
		if (null == currentActivity) {
			Logger.debug("currentActivity is null");
			ToastUtil.showToast(R.string.alipay_pay_fail);
		} else if (TextUtils.isEmpty(mPayInfo)) {
			Logger.debug("payInfo is null");
			ToastUtil.showToast(R.string.alipay_pay_fail);
		} else if (!ClickGuard.isAppInstalled(currentActivity, ALIPAY_PACKAGE)) {
			ToastUtil.showToast(R.string.alipay_not_installed);
		} else {
			try {
				// Drops the static result left by any earlier payment before this one goes ahead.
				Result.rawResult = null;
				Logger.debug("payInfo:" + mPayInfo);
			} catch (Exception e) {
				Logger.error(e);
			}
			return true;
		}
		return false;
	}

}
