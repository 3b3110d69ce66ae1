/*
 * Extends the history record with a session span (start and end time), a total page count, the
 * user name and id, and a source type, all as plain get/set pairs.
 */
package com.tormelin.favorite.model;

import com.tormelin.favorite.data.BookmarkRecord;

/**
 * A reading-session record saved to the history: the history fields plus the session span, the
 * page count and the user.
 */
public class FavoriteRecord extends BookmarkRecord {
	private int totalPage;
	/**
	 * Kept apart from the inherited time field; setReadTime does not touch the span.
	 */
	private long startTime;
	private long endTime;
	private String userName = "";
	private String userId = "";
	private int sourceType;

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * One more alias for the inherited time field: it writes the value that getReadTime and
	 * getTime return.
	 */
	public void setReadTime(long time) {
		setTime(time);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}
}
