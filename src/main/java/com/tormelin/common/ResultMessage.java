package com.tormelin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a download or purchase: a result code (0 or 10000 for success, negative for
 * local failures), the server's error code and message, and what a purchase returned (download
 * URLs, link, hint and count). Passed between threads inside a Bundle.
 */
public class ResultMessage implements Parcelable {

	public static final Parcelable.Creator CREATOR = new ResultMessageCreator();

	private int code;
	private String errorCode;
	private String message;
	private final ArrayList<String> messageList = new ArrayList<String>();
	private String downloadUrl;
	private String href;
	private String hint;
	private int downloadCount;
	private int type;
	private final HashMap<String, String> downloadUrls = new HashMap<String, String>();

	public ResultMessage(int code) {
		this.code = code;
	}

	public ResultMessage(int code, String errorCode, String message) {
		this.code = code;
		this.errorCode = errorCode;
		this.message = message;
	}

	ResultMessage(Parcel source) {
		code = source.readInt();
		errorCode = source.readString();
		message = source.readString();
		source.readStringList(messageList);
		downloadUrl = source.readString();
		href = source.readString();
		hint = source.readString();
		downloadCount = source.readInt();
		type = source.readInt();
		int n = source.readInt();
		for (int i = 0; i < n; i++) {
			downloadUrls.put(source.readString(), source.readString());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(errorCode);
		dest.writeString(message);
		dest.writeStringList(messageList);
		dest.writeString(downloadUrl);
		dest.writeString(href);
		dest.writeString(hint);
		dest.writeInt(downloadCount);
		dest.writeInt(type);
		dest.writeInt(downloadUrls.size());
		for (Map.Entry<String, String> e : downloadUrls.entrySet()) {
			dest.writeString(e.getKey());
			dest.writeString(e.getValue());
		}
	}

	public int getCode() {
		return code;
	}

	public int getResult() {
		return code;
	}

	public void setResult(int code) {
		this.code = code;
	}

	/** The server's error code, as text. */
	public String getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<String> getMessageList() {
		return messageList;
	}

	public void addMessage(String text) {
		if (text != null) {
			messageList.add(text);
		}
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(int count) {
		this.downloadCount = count;
	}

	/** The kind of resource bought, as the server gives it. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** Toasts the message, or else the first collected message; shows nothing without text. */
	public void show() {
		if (message != null && message.length() > 0) {
			ToastUtil.show(message);
		} else if (!messageList.isEmpty()) {
			ToastUtil.show(messageList.get(0));
		}
	}

	/** Download URL of each bought item, by item id. */
	public void putDownloadUrl(String id, String url) {
		downloadUrls.put(id, url);
	}

	public Map<String, String> getDownloadUrls() {
		return downloadUrls;
	}
}
