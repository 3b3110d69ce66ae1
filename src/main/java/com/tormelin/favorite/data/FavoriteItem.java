package com.tormelin.favorite.data;

/**
 * A favourite: a history-like record (bookmarked page or book), and for the browser's favourites
 * a title and url. ApplicationInit keeps the current one, which also carries the user and the
 * span of the current reading session.
 */
public class FavoriteItem extends BookmarkRecord {
	private String title = "";
	private String url = "";
	private int sourceType;
	private String userName = "";
	private String userId = "";
	private long startTime;
	private long endTime;

	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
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
}
