package com.tormelin.changdulib.parser.umd;

import java.util.ArrayList;

/**
 * The chapters of a UMD book in reading order.
 */
public class UmdChapterList extends ArrayList<UmdChapter> {
	private static final long serialVersionUID = 1L;
}
