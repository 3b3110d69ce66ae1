package com.tormelin.webbook.pojo;

import java.util.List;

/**
 * The web-book API's reply to getchapterlist (Gson bean): code 0 on success and the chapters.
 */
public class WebChapterList {
	private int code;
	private List<WebChapter> result;

	public int getCode() {
		return code;
	}

	public List<WebChapter> getResult() {
		return result;
	}
}
