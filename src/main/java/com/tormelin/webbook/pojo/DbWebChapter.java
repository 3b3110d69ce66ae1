package com.tormelin.webbook.pojo;

/**
 * A web chapter as the local store keeps it: the listed chapter, its book and site, and the file
 * its text was saved to (empty until downloaded).
 */
public class DbWebChapter {
	public WebChapter webChp;
	public String filePath;
	public String bookId;
	public String siteId;

	public String getChapterId() {
		return webChp == null ? null : String.valueOf(webChp.getId());
	}

	public String getChapterName() {
		return webChp == null ? null : webChp.getName();
	}
}
