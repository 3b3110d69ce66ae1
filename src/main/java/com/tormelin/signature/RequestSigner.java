/*
 * Builds request-signing strings from device info and static settings: buildSignature transforms a
 * "4*"-prefixed header and swaps its halves, getTimestamp formats the current local time,
 * buildHeader encodes device info plus a salt, and encrypt runs text through a StringCipher with a
 * fixed key. The methods are static and independent of each other, and none of the shown code
 * assigns appKey or channelCode after initialisation.
 */
package com.tormelin.signature;

import lib.security.codec.digest.impl.ByteTransformer;
import com.tormelin.changdulib.util.crypto.StringCipher;
import com.tormelin.changdulib.util.crypto.StringEncoder;
import com.tormelin.util.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class RequestSigner {
	private static String appKey = " ";
	private static String channelCode = " ";

	public final static int STATUS_CODE_1 = 1;
	public final static int STATUS_CODE_2 = 2;
	public final static int STATUS_CODE_3 = 3;
	public final static int STATUS_CODE_4 = 4;
	public final static int STATUS_CODE_11 = 11;
	public final static int STATUS_CODE_13 = 13;
	public final static int STATUS_CODE_505 = 505;
	public final static int STATUS_CODE_506 = 506;
	public final static int STATUS_CODE_507 = 507;
	public final static int STATUS_CODE_1101 = 1101;
	public final static int STATUS_CODE_601 = 601;
	public final static int STATUS_CODE_4_ALT = 4;
	public final static int STATUS_CODE_5 = 5;
	public final static int STATUS_CODE_6 = 6;
	private final static String SALT = "YOUR_SALT";

	/**
	 * 按以下顺序给出变换后的数据："4*"+设备信息+"*"+AppKey+"*"+渠道CODE
	 * 
	 * @return String
	 */
	public static String buildSignature() {
		// 变量 = "4*"+设备信息+"*"+AppKey+"*"+渠道CODE
		String header = "4*" + DeviceInfo.getInfo() + "*" + appKey + "*" + channelCode;
		ByteTransformer sha = new ByteTransformer();
		// 变量 = 变换(UTF-16LE(变量))，取结果后半部分和前半部分互换位置；编码失败时沿用原始变量
		String sha1 = header;
		try {
			// The transformed bytes are decoded with the platform default charset, so the
			// resulting string can vary between platforms.
			sha1 = new String(sha.transform(header.getBytes("UTF-16LE")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int len = sha1.length();
		// Rotates by half the length, rounded down: "abcde" gives len/2 = 2 and becomes "cde" +
		// "ab" = "cdeab"; an empty string stays empty.
		sha1 = sha1.substring(len / 2) + sha1.substring(0, len / 2);
		return sha1;
	}

	public static String getTimestamp() {

		Calendar Cal = Calendar.getInstance();

		// Calendar.MONTH is zero-based, so January gives "00"; the year is not below 10, so it
		// keeps all its digits, as in "2024".
		return "" + padTwoDigits(Cal.get(Calendar.YEAR)) + padTwoDigits(Cal.get(Calendar.MONTH))
				+ padTwoDigits(Cal.get(Calendar.DAY_OF_MONTH)) + padTwoDigits(Cal.get(Calendar.HOUR_OF_DAY))
				+ padTwoDigits(Cal.get(Calendar.MINUTE)) + padTwoDigits(Cal.get(Calendar.SECOND));
	}

	private static String padTwoDigits(int value) {
		// Pads only single-digit values: 5 gives "05" while 12 stays "12".
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public static String buildHeader() {
		String header = DeviceInfo.getInfo() + SALT;
		StringEncoder crypt = new StringEncoder();
		return crypt.encode(header);
	}

	public static String encrypt(String plainText) throws Exception {
		StringCipher aes = new StringCipher("YOUR_CIPHER_KEY");
		return aes.encrypt(plainText);
	}

}
