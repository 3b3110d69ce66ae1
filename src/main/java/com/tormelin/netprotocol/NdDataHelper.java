/*
 * Issues blocking action requests through NetRequest.pullSync. Each request builds a fresh
 * NetWriter whose url carries the action id and any query fields. The plugin, font and purchase
 * calls return null unless resultState is RESULT_OK. The plugin center instead falls back to the
 * last good reply, which it keeps in a static field. The last sign-in time and the per-path book
 * mappings live in SharedPreferences under ApplicationInit.appContext, which must be set before
 * those methods run.
 */
package com.tormelin.netprotocol;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.Calendar;

/**
 * 同步拉取几类不走样式页的数据：签到、插件中心、字体列表、已购资源。
 * 需在后台线程调用。
 */
public class NdDataHelper {

	/** 签到 */
	public static final int ACT_SIGN = 30020;
	/** 插件中心 */
	public static final int ACT_PLUGIN_CENTER = 50001;
	/** 单个插件 */
	public static final int ACT_PLUGIN = 50002;
	/** 字体列表 */
	public static final int ACT_TYPEFACE_LIST = 50003;
	/** 已购资源 */
	public static final int ACT_PURCHASE = 50004;

	private static final String PREF_NAME = "nd_data";
	private static final String KEY_LAST_SIGN_TIME = "last_sign_time";
	/** 本地书对应的书城书：键为文件路径，值为 "书号\t书名\t资源类型" */
	private static final String PREF_APPRAISED = "appraised_info";

	private static NdPlugInData centerDataTmp;

	private static SharedPreferences prefs() {
		return ApplicationInit.appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/** 今天还没签到过 */
	public static boolean needSignIn() {
		// With no stored time, last is 0 (the epoch), so any current day differs and sign-in is
		// needed.
		long last = prefs().getLong(KEY_LAST_SIGN_TIME, 0);
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(last);
		Calendar now = Calendar.getInstance();
		// Compares calendar year and day of year in the default time zone. A sign-in at 23:59 and
		// a check at 00:01 therefore count as different days.
		return then.get(Calendar.YEAR) != now.get(Calendar.YEAR)
				|| then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
	}

	public static void setLastSignTime(long time) {
		// commit writes synchronously and returns only after the value is stored.
		prefs().edit().putLong(KEY_LAST_SIGN_TIME, time).commit();
	}

	public static ProtocolData.BaseResponse getSignData() {
		NetWriter writer = new NetWriter();
		return new NetRequest().pullSync(NetRequest.RequestType.ACT, ACT_SIGN, writer.url(ACT_SIGN),
				ProtocolData.BaseResponse.class);
	}

	public static boolean hasCenterDataTmp() {
		return centerDataTmp != null;
	}

	public static NdPlugInData getPlugInCenter() {
		NetWriter writer = new NetWriter();
		NdPlugInData data = new NetRequest().pullSync(NetRequest.RequestType.ACT, ACT_PLUGIN_CENTER,
				writer.url(ACT_PLUGIN_CENTER), NdPlugInData.class);
		// Only a successful reply replaces the cache. A null or failed reply returns the previous
		// cached data, or null if there is none.
		if (data != null && data.resultState == NdDataConst.RESULT_OK) {
			centerDataTmp = data;
			return data;
		}
		return centerDataTmp;
	}

	public static NdPlugInData getPlugInDataOnly(int type) {
		NetWriter writer = new NetWriter();
		writer.append("type", type);
		NdPlugInData data = new NetRequest().pullSync(NetRequest.RequestType.ACT, ACT_PLUGIN,
				writer.url(ACT_PLUGIN), NdPlugInData.class);
		// A successful reply with an empty list is also treated as no data.
		if (data == null || data.resultState != NdDataConst.RESULT_OK || data.getDataList().isEmpty()) {
			return null;
		}
		return data;
	}

	public static NdPlugInData getTypefaceList(int pageIndex, int pageSize) {
		NetWriter writer = new NetWriter();
		writer.append("pi", pageIndex);
		writer.append("ps", pageSize);
		NdPlugInData data = new NetRequest().pullSync(NetRequest.RequestType.ACT, ACT_TYPEFACE_LIST,
				writer.url(ACT_TYPEFACE_LIST), NdPlugInData.class);
		if (data == null || data.resultState != NdDataConst.RESULT_OK) {
			return null;
		}
		return data;
	}

	public static NdPurchaseData getPurchaseData(String itemId) {
		NetWriter writer = new NetWriter();
		writer.append("ItemId", itemId);
		NdPurchaseData data = new NetRequest().pullSync(NetRequest.RequestType.ACT, ACT_PURCHASE,
				writer.url(ACT_PURCHASE), NdPurchaseData.class);
		if (data == null || data.resultState != 10000) {
			return null;
		}
		return data;
	}

	/** 本地书 path 记下的书城书；没有记录时为 null */
	public static AppraisedInfo getAppraisedInfo(String path) {
		if (path == null) {
			return null;
		}
		String value = ApplicationInit.appContext.getSharedPreferences(PREF_APPRAISED, Context.MODE_PRIVATE)
				.getString(path, null);
		if (value == null) {
			return null;
		}
		// Limit -1 keeps trailing empty fields, so "id\t\t3" splits into three parts with an empty
		// name.
		String[] parts = value.split("\t", -1);
		if (parts.length < 3) {
			return null;
		}
		try {
			return new AppraisedInfo(parts[0], parts[1], Integer.parseInt(parts[2]));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
