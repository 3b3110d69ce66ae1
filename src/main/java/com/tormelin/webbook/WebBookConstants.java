/*
 * Shared web-book constants: the book directory, string key prefixes ending in an opening
 * parenthesis, and a page size of 10.
 */
package com.tormelin.webbook;

public class WebBookConstants {

	public final static String BOOK_DIR = "/cd_book";

	public static final String BOOK_READ_KEY = "cd_bookread(";
	
	public static final String CHAPTER_READ_KEY = "cd_bookreadchapter(";
	
	public static final int PAGE_SIZE = 10;
	
	public static final String CHAPTER_ALL_SAVE_KEY = "cd_bookallsave(";
}
