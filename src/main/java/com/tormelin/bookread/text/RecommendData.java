/*
 * Holds one recommended book as plain public fields: ids, name, cover URL, online-reading link,
 * author and a type caption. It turns the type caption into a numeric resource type.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;

import com.tormelin.download.DownloadData;

public class RecommendData {
    public String bookId = null;
    public String bookName = null;
    public String resTypeCaption = null;
    public String imgUrl = null;
    public String readOnlineHref = null; 
    public String sourceId;
    public String author;
    
	public RecommendData(String sourceId, String name, String id, String resTypeCaption, String imgurl,
            String readOnlineHref, String author) {
		super();
		this.sourceId = sourceId;
		this.bookName = name;
		this.bookId = id;
		this.resTypeCaption = resTypeCaption;
		this.imgUrl = imgurl;
		this.readOnlineHref = readOnlineHref;
		this.author = author;
	}

	/**
	 * A caption made only of digits is parsed directly, so "3" gives 3, and a digit string beyond
	 * int range makes parseInt throw. Any other non-empty caption goes through
	 * DownloadData.parseResourceType, and a null or empty caption gives 5.
	 */
	public int getResType() {
        if (!TextUtils.isEmpty(resTypeCaption)) {
            if (TextUtils.isDigitsOnly(resTypeCaption)) {
                return Integer.parseInt(resTypeCaption);
            } else {
                return DownloadData.parseResourceType(resTypeCaption);
            }
        } else {
            return 5;
        }
    }

    /**
     * sourceId and author are left out of this text.
     */
    @Override
    public String toString() {
        return "RecommendData [bookid=" + bookId + ", bookname=" + bookName + ", restypecaption="
                + resTypeCaption + ", imgurl=" + imgUrl + ", readOnlineHref=" + readOnlineHref + "]";
    }
}
