/*
 * Mutable progress record shared by a scan and its listener: succeed and fail set the text or code
 * and call the listener directly on the calling thread.
 */
package com.tormelin.browser.filebrowser;

/**进度控制类*/
public class ScanProgress {

	/** 后台扫描信息 */
	private String text;

	/** 后台扫描返回的数值 */
	private int code;

	/** 进度信息是否成功 */
	private boolean ok = false;

	private ProgressListener listener;

	public ScanProgress(ProgressListener listener) {
		this.listener = listener;
	}

	public boolean isOk() {
		return ok;
	}

	public String getText() {
		return text;
	}

	public void succeed(String text) {
		this.text = text;
		ok = true;
		// 直接发布改变
		listener.onChanged();
	}

	public int getCode() {
		return code;
	}

	public void fail(int code) {
		this.code = code;
		// A failure keeps the previous text; isOk tells readers which field is current.
		ok = false;
		// 直接发布改变
		listener.onChanged();
	}
}
