package com.tormelin.changdulib.parser.ndb.index;

import java.util.ArrayList;

/** The chapters of an NDB book in order. */
public class ChapterList extends ArrayList<ChapterEntry> {
	private static final long serialVersionUID = 1L;
}
