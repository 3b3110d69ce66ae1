/*
 * Titles unfinished-book entries for the end-of-book grid: the file name, or else the path's last
 * segment, without its extension.
 */
package com.tormelin.bookread.text;

import com.tormelin.bookread.text.chapter.ChapterListItem;

/**
 * The books the reader has not finished, on the end-of-book page.
 */
class UnfinishAdapter extends EndPageGridAdapter<ChapterListItem> {

	UnfinishAdapter(TextViewerActivity activity) {
		super(activity);
	}

	@Override
	CharSequence getTitle(ChapterListItem item) {
		String name = item.fileName;
		if (name == null && item.filePath != null) {
			name = item.filePath.substring(item.filePath.lastIndexOf('/') + 1);
		}
		// A dot past index 0 is required, so ".profile" stays whole while "a.b.txt" becomes "a.b".
		if (name != null && name.lastIndexOf('.') > 0) {
			name = name.substring(0, name.lastIndexOf('.'));
		}
		return name == null ? "" : name;
	}
}
