/*
 * Carries one shelf book row as plain mutable fields with no checks. Several accessors are aliases
 * of one field: getPath, getAbsolutePath and getFilePath all read path, setPath and
 * setAbsolutePath both write it, and getId matches getBookId.
 */
package com.tormelin.changdulib.parser.ndb.layer;

/**
 * A shelf book row of BookDao (also what NdbBook.getInfoRecord describes). bookId is the row id
 * as text; path is the file path or the NDB key; readLocation holds "``:location/offset".
 */
public class BookRecord {
	/**
	 * Unlike the string fields below, bookId has no default, so getId and getBookId return null
	 * until setBookId runs.
	 */
	public String bookId;
	private String path = "";
	private String name = "";
	private int type;
	private int state;
	private int chapterIndex;
	private String chapterName = "";
	private int progress;
	/**
	 * time is written by setTime, setAddDate and setLastReadTime alike; the last call wins, so a
	 * record holds only one of these dates.
	 */
	private String time = "";
	private String readLocation = "";

	public String getId() {
		return bookId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getPath() {
		return path;
	}

	public String getAbsolutePath() {
		return path;
	}

	public String getFilePath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setAbsolutePath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Writes name, so it replaces whatever setName stored.
	 */
	public void setTitle(String title) {
		this.name = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	public void setChapterIndex(int chapterIndex) {
		this.chapterIndex = chapterIndex;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAddDate(String date) {
		this.time = date;
	}

	public void setLastReadTime(String date) {
		this.time = date;
	}

	public String getReadLocation() {
		return readLocation;
	}

	public void setReadLocation(String readLocation) {
		this.readLocation = readLocation;
	}
}
