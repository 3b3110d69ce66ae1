package com.tormelin.webbook.pojo;

/**
 * The web-book API's reply to getsiteconfigdata (Gson bean): code 0 on success, and the site data
 * in the encoded form WebBookSettings keeps.
 */
public class SiteConfigData {
	private int code;
	private String result;

	public int getCode() {
		return code;
	}

	public String getResult() {
		return result;
	}
}
