package com.tormelin.bookread.ndb;

import com.tormelin.util.DeviceInfo;

/**
 * Values the online magazine, comic and book downloads send with every index request: the
 * download server code (blank unless a server assigns one) and the device id.
 */
public class ChapterFixBundle {
	public static String downloadServerCode = "";
	public static String imeiCode = DeviceInfo.getImei();
}
