/*
 * Plain holder for four icon counts (starCount, monthCount, sunCount, crownCount) with getters and
 * setters; values are not checked and each starts at 0.
 */
package com.tormelin.bookshelf.usergrade;

/**
 * 会员等级图标的个数：星、月亮、太阳、皇冠
 */
public class UserVipInfo {
	private int starCount;
	private int monthCount;
	private int sunCount;
	private int crownCount;

	public int getStarCount() {
		return starCount;
	}

	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}

	public int getMonthCount() {
		return monthCount;
	}

	public void setMonthCount(int monthCount) {
		this.monthCount = monthCount;
	}

	public int getSunCount() {
		return sunCount;
	}

	public void setSunCount(int sunCount) {
		this.sunCount = sunCount;
	}

	public int getCrownCount() {
		return crownCount;
	}

	public void setCrownCount(int crownCount) {
		this.crownCount = crownCount;
	}
}
