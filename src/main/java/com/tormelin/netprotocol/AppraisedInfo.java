/*
 * Plain holder pairing a local book with its store entry, built by NdDataHelper.getAppraisedInfo.
 */
package com.tormelin.netprotocol;

/**
 * 本地书与书城书的对应：书号、书名、资源类型。
 */
public class AppraisedInfo {

	public String bookId;
	public String bookName;
	public int resType;

	public AppraisedInfo(String bookId, String bookName, int resType) {
		this.bookId = bookId;
		this.bookName = bookName;
		this.resType = resType;
	}
}
