/*
 * Holds one history or bookmark row as plain fields, with no validation or persistence of its own.
 * Many accessors are aliases: getters and setters with different names read or write the same
 * field, so a value set through any alias is seen through all of them and replaces what another
 * alias wrote. Strings start as empty text and numbers as zero; subclasses add their own columns,
 * and FavoriteItem overrides setTitle.
 */
package com.tormelin.favorite.data;

/**
 * One reading-history (or bookmark) row. The fields follow the columns of the history table in
 * BookHistoryStore; several callers use other names for the same field (path/filePath/key,
 * location/offset, sectOffset/pageIndex, percent/progress, chapterName/summary, time/timestamp,
 * primevalUrl/actionUrl, actualOffset/textLength), so those setters write one field.
 */
public class BookmarkRecord {
	/**
	 * Row id; stays 0 until a loader sets it.
	 */
	private long id;
	private String path = "";
	private String name = "";
	private long location;
	private int sectOffset;
	private int markType;
	private long time;
	private int readTimes;
	private int percent;
	private String chapterName = "";
	private int chapterIndex;
	private String siteId = "";
	private String bookId = "";
	private int siteFlag;
	private String siteName = "";
	private String primevalUrl = "";
	private int actualOffset;
	private int type;
	private int readType;
	private String excerpt = "";
	private String fileName = "";
	private int status;
	private int source;
	private int syncFlag;
	private String chapterUrl = "";
	private String extra = "";
	private int lineIndex;
	private int pageNumber;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * getAbsolutePath and getFilePath both return path, which setPath, setFilePath,
	 * setAbsolutePath and setKey all write; FavoriteManager pairs it with getSectOffset to detect
	 * an already saved favourite.
	 */
	public String getAbsolutePath() {
		return path;
	}

	public String getFilePath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setFilePath(String path) {
		this.path = path;
	}

	public void setAbsolutePath(String path) {
		this.path = path;
	}

	public void setKey(String key) {
		this.path = key;
	}

	public String getBookName() {
		return name;
	}

	public void setBookName(String name) {
		this.name = name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes name; FavoriteItem overrides this to write its own title field instead, so on a
	 * FavoriteItem setTitle leaves getBookName unchanged.
	 */
	public void setTitle(String title) {
		this.name = title;
	}

	/** The history backup names column 1 "contentsnap". */
	public void setContentSnap(String snap) {
		this.name = snap;
	}

	public long getLocation() {
		return location;
	}

	public long getOffset() {
		return location;
	}

	public void setLocation(long location) {
		this.location = location;
	}

	public void setOffset(long offset) {
		this.location = offset;
	}

	/**
	 * setLocation, setOffset and setMarkExcursion all write location, which getLocation and
	 * getOffset both read.
	 */
	public void setMarkExcursion(long excursion) {
		this.location = excursion;
	}

	public int getSectOffset() {
		return sectOffset;
	}

	/**
	 * Same field as getSectOffset; setPageIndex and setSectOffset both write it.
	 */
	public int getPageIndex() {
		return sectOffset;
	}

	public void setSectOffset(int sectOffset) {
		this.sectOffset = sectOffset;
	}

	public void setPageIndex(int pageIndex) {
		this.sectOffset = pageIndex;
	}

	public int getMarkType() {
		return markType;
	}

	public void setMarkType(int markType) {
		this.markType = markType;
	}

	public long getTime() {
		return time;
	}

	/**
	 * getTime and getReadTime read time, and four setters write it: setTime, setTimestamp,
	 * setLastReadTime and setMarkTime; the last one called wins.
	 */
	public long getReadTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setTimestamp(long time) {
		this.time = time;
	}

	public void setLastReadTime(long time) {
		this.time = time;
	}

	public void setMarkTime(long time) {
		this.time = time;
	}

	public int getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(int readTimes) {
		this.readTimes = readTimes;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	/**
	 * Second name for percent; no range is enforced on the value.
	 */
	public void setProgress(int progress) {
		this.percent = progress;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	/**
	 * Writes chapterName, so a summary and a chapter name cannot be held at the same time.
	 */
	public void setSummary(String summary) {
		this.chapterName = summary;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * getChapterNo and setChapterNo are aliases of chapterIndex.
	 */
	public int getChapterNo() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public void setChapterNo(int chapterNo) {
		this.chapterIndex = chapterNo;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getSiteFlag() {
		return siteFlag;
	}

	public void setSiteFlag(int siteFlag) {
		this.siteFlag = siteFlag;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getPrimevalUrl() {
		return primevalUrl;
	}

	public String getActionUrl() {
		return primevalUrl;
	}

	/**
	 * getPrimevalUrl, getActionUrl and getNdAction all read primevalUrl, which setPrimevalUrl or
	 * setActionUrl writes.
	 */
	public String getNdAction() {
		return primevalUrl;
	}

	public void setPrimevalUrl(String url) {
		this.primevalUrl = url;
	}

	public void setActionUrl(String url) {
		this.primevalUrl = url;
	}

	public int getActualOffset() {
		return actualOffset;
	}

	/**
	 * Text length and actual offset share one field; setting either replaces the other.
	 */
	public int getTextLength() {
		return actualOffset;
	}

	public void setActualOffset(int actualOffset) {
		this.actualOffset = actualOffset;
	}

	public void setTextLength(int textLength) {
		this.actualOffset = textLength;
	}

	public int getType() {
		return type;
	}

	/**
	 * getBookType and setBookType alias type.
	 */
	public int getBookType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setBookType(int type) {
		this.type = type;
	}

	/**
	 * readType is a field of its own; no accessor links it to type.
	 */
	public int getReadType() {
		return readType;
	}

	public void setReadType(int readType) {
		this.readType = readType;
	}

	public String getExcerpt() {
		return excerpt;
	}

	public void setExcerpt(String excerpt) {
		this.excerpt = excerpt;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}

	public String getChapterUrl() {
		return chapterUrl;
	}

	public void setChapterUrl(String chapterUrl) {
		this.chapterUrl = chapterUrl;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getLineIndex() {
		return lineIndex;
	}

	public void setLineIndex(int lineIndex) {
		this.lineIndex = lineIndex;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
