package com.tormelin.changdulib.parser.umd;

/**
 * A UMD book as the chapter list sees it: where each chapter starts in the text file the book
 * was converted to.
 */
public interface UmdDocument {
	/** The byte offset of the chapter in the converted text; 0 when there is no such chapter. */
	long getChapterLocation(int index);
}
