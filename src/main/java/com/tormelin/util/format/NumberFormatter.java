package com.tormelin.util.format;

import android.text.TextUtils;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Small helpers for the numbers and flags in style-page items: protocol flags are ints (0 false),
 * counts arrive as strings and are shown shortened (10000 and up as "1.2万").
 */
public class NumberFormatter {

	public static boolean isTrue(int flag) {
		return flag != 0;
	}

	public static boolean toBoolean(int flag) {
		return flag != 0;
	}

	/** The count in text, or 0 when it is empty or not a number */
	public static int parseInt(String text) {
		if (TextUtils.isEmpty(text)) {
			return 0;
		}
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int toInt(String text) {
		return parseInt(text);
	}

	/** A count for display: below 10000 as is, otherwise in units of 10000 with one decimal */
	public static String format(String count) {
		int value = parseInt(count);
		if (value < 10000) {
			return String.valueOf(value);
		}
		int tenths = value / 1000;
		return (tenths / 10) + (tenths % 10 != 0 ? "." + (tenths % 10) : "") + "万";
	}

	/** Item index of form's items, or null */
	public static ProtocolData.PortalItem_BaseStyle getStyle(ProtocolData.PortalForm form, int index) {
		if (form == null || form.dataItemList == null || index < 0 || index >= form.dataItemList.size()) {
			return null;
		}
		return form.dataItemList.get(index);
	}

	/**
	 * The caption of the comment's first action control (its long-press action), or null when it
	 * has none.
	 */
	public static String getActionText(ProtocolData.PortalItem_Style9 style9) {
		if (style9 == null || style9.controlList == null) {
			return null;
		}
		for (ProtocolData.PortalItem_Style7 control : style9.controlList) {
			if (control != null && !TextUtils.isEmpty(control.caption)) {
				return control.caption;
			}
		}
		return null;
	}
}
