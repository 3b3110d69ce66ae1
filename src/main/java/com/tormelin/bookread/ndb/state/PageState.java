/*
 * Serializable holder for one book's descriptive strings plus a reading mode and size, with
 * buildKey joining three of the strings into a key.
 */
package com.tormelin.bookread.ndb.state;

import com.tormelin.changdulib.util.StringUtil2;

import java.io.Serializable;

public class PageState implements Serializable{

	/**
	 * The three mode ids run from 1 to 3, and the default mode is the last of them.
	 */
	public final static int MODE_BOOK = 1;
	public final static int MODE_COMIC = 2;
	public final static int MODE_MAGAZINE = 3;
	
	/**
	 * Keeps the stream version fixed so serialized instances keep loading after compatible class
	 * changes, though removing or retyping a field can still break them.
	 */
	private static final long serialVersionUID = 1842585864600228977L;
	
	/**
	 * Every string starts null and no setter checks its value, so any getter may return null.
	 */
	private String name = null;
	private String author = null;
	private String url = null;
	private String pathSuffix = null;
	private String token = null;
	private String cover = null;
	private String title = null;
	private String format = null;
	private String encoding = null;
	private String md5 = null;
	private String tag = null;
	private String source = null;
	private String label = null;
	private String path = null;
	private String owner = null;
	private String extra = null;
	
	/**
	 * New states start in MODE_MAGAZINE with size 8. Neither setter checks its value against the
	 * MODE_ constants or any range.
	 */
	private int mode = MODE_MAGAZINE;
	private int size = 8;
	
	/**
	 * Leaves every default in place, so all values come through the setters.
	 */
	public PageState(){}
	
 	public void setMode(int mode){
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getCover() {
		return cover;
	}
	
	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPathSuffix(){
		return pathSuffix;
	}
	public void setPathSuffix(String pathSuffix){
		this.pathSuffix = pathSuffix;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFormat() {
		return format;
	}
	public void setFormat(String format) {
		this.format = format;
	}
	public String getEncoding() {
		return encoding;
	}
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Passes token, pathSuffix and md5 in that order to StringUtil2.join; any of them may still be
	 * null, and the key changes whenever one of those three setters is called again.
	 */
	public String buildKey(){
		return StringUtil2.join(token, pathSuffix, md5);
	}
}
