package com.tormelin.bookread.format;

import java.io.Serializable;

/**
 * What a book link (".ndl" file, or a recommended book) says of an online book: its id, name,
 * author, cover, resource type and the address it is read at. Passed between screens as a
 * Serializable extra ("ndlfile").
 */
public class BookInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bookId;
	private String bookName;
	private String author;
	private String imgUrl;
	private String resType;
	private String sourceId;
	/** The read address as written in the link ("readonline(...)", "readwebbook(site,id)" or an ndaction URL). */
	private String readOnlineHref;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	/** The name shown on the shelf. */
	public String getName() {
		return bookName;
	}

	public String getTitle() {
		return bookName == null ? "" : bookName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getReadOnlineHref() {
		return readOnlineHref;
	}

	public void setReadOnlineHref(String readOnlineHref) {
		this.readOnlineHref = readOnlineHref;
	}

	/** The read address as an action URL ("ndaction:..."), "" when the link has none. */
	public String getActionUrl() {
		return BookFormatUtil.toReadAction(readOnlineHref);
	}
}
