package com.tormelin.bookread.text;

import com.tormelin.browser.compressfile.ArchiveEntry;
import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * Keeps the text and HTML entries of a zip book, the chapters the reader can page through.
 */
class ZipEntryFilter implements IndexedArchive.EntryFilter {
	final ViewerActivity activity;

	ZipEntryFilter(ViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(ArchiveEntry entry) {
		String name = entry.getName().toLowerCase();
		return ClickGuard.endsWithAny(name, R.array.fileEndingText) || ClickGuard.endsWithAny(name, R.array.fileEndingHTML);
	}
}
