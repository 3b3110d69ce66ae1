package com.tormelin.http;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Builds the body of a form POST ("application/x-www-form-urlencoded"): name=value pairs joined
 * by '&'. Text values are written as given (callers encode them first); byte values (an image)
 * are percent-encoded byte by byte.
 */
public final class ParamEncoder {

	private static final String ENC_TYPE = "application/x-www-form-urlencoded";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** One field of the body: a text or a byte value */
	public static class Param {
		private final String name;
		private final String value;
		private final byte[] data;

		public Param(String name, String value) {
			this.name = name;
			this.value = value;
			this.data = null;
		}

		public Param(String name, byte[] data) {
			this.name = name;
			this.value = null;
			this.data = data;
		}
	}

	private ParamEncoder() {
	}

	/** The Content-Type of the bodies made by encode */
	public static String getEncType() {
		return ENC_TYPE;
	}

	/** The body holding params in order; fields without a name are left out. */
	public static byte[] encode(Param... params) throws UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean first = true;
		if (params != null) {
			for (Param param : params) {
				if (param == null || param.name == null) {
					continue;
				}
				if (!first) {
					out.write('&');
				}
				first = false;
				byte[] name = param.name.getBytes("UTF-8");
				out.write(name, 0, name.length);
				out.write('=');
				if (param.data != null) {
					for (byte b : param.data) {
						out.write('%');
						out.write(HEX[(b >> 4) & 0x0F]);
						out.write(HEX[b & 0x0F]);
					}
				} else if (param.value != null) {
					byte[] value = param.value.getBytes("UTF-8");
					out.write(value, 0, value.length);
				}
			}
		}
		return out.toByteArray();
	}
}
