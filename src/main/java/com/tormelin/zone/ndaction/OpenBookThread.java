/*
 * Opens a local book file on a worker thread and asks the action's handler to launch the matching
 * reader. After opening action.guidFile and syncing read records, it picks a viewer by format
 * type: 1 goes to the text viewer with a location, 3 to the magazine viewer and 2 to the comic
 * viewer with a section offset. The Intent travels to the handler as message 2. Message 0 follows
 * after both a successful and a failed open.
 */
package com.tormelin.zone.ndaction;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.ndb.MagazineActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.util.BookFileUtils;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.data.NdbInfo;
import com.tormelin.common.ToastUtil;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.fenlevel.swreader.R;

class OpenBookThread extends Thread {
	/**
	 * Supplies the chapter argument and is passed to the read-record sync.
	 */
	private final ActionParams params;
	/**
	 * Supplies the file, the activity used to build Intents and the handler that receives
	 * messages.
	 */
	final ReadMetaNdAction action;
	
	OpenBookThread(ReadMetaNdAction action, ActionParams params) {
		super();
		this.action = action;
		this.params = params;
	}

	@Override
	public void run() {
		// action.guidFile must be set before the thread starts.
		String path = action.guidFile.getAbsolutePath();
		String chapter = params.getArgument();
		NdbBook.reset();
		NdbBook parser = NdbBook.open(path);
		if (parser != null && parser.isValid()) {
			// Read records are synced before the bookmark lookup below, so that lookup runs after
			// the sync.
			BookFileUtils.syncReadRecords(params, action.guidFile.getAbsolutePath(), parser.getInfo(), true, 
					true, true);

			NdbInfo info = parser.getInfo();
			int formatType = parser.getFormatType();
			try {
				// In all three branches a saved bookmark for this path takes priority over any
				// chapter given in the argument.
				BookmarkRecord record = BookDataManager.getInstance().findBookmark(path);
				if (formatType == 1) { // TXT
					int chapterIndex = 0;
					// The argument counts as a chapter number only if it is all digits. Anything
					// else, such as "dir", starts at chapter 0.
					if (!TextUtils.isEmpty(chapter) && TextUtils.isDigitsOnly(chapter)) {
						chapterIndex = Integer.parseInt(chapter);
					}
					int size = info.getChapters().size();
					// Caps the index at the chapter count; for example, "50" with 12 chapters
					// becomes 12.
					if (chapterIndex > size) {
						chapterIndex = size;
					} else if (chapterIndex < 0) {
						chapterIndex = 0;
					}
					// The chapter's start offset is the default location. When a bookmark exists,
					// it is replaced by the bookmark's location together with its section and
					// actual offsets.
					long location = info.getOffsets()[chapterIndex];
					int sectOffset = 0;
					int actualOffset = 0;
					if (record != null) {
						location = record.getLocation();
						sectOffset = record.getSectOffset();
						actualOffset = record.getActualOffset();
					} 
					Intent intent = new Intent(action.getActivity(), TextViewerActivity.class);
					intent.putExtra("absolutePath", path);
					intent.putExtra("location", location);
					intent.putExtra("sectOffset", sectOffset);
					intent.putExtra("actualOffset", actualOffset);
					// Message 2 carries the Intent to the handler; with no handler the reader is
					// not started.
					if (action.handler != null) {
						Message msg = action.handler.obtainMessage(2, intent);
						action.handler.sendMessage(msg);
					}

				} else if (formatType == 3) { // MZD
					Intent intent = new Intent(action.getActivity(), MagazineActivity.class);
					if (record != null) {
						intent.putExtra("sectOffset", record.getSectOffset());
					} else if (!TextUtils.isEmpty(chapter)) {
						// Without a bookmark, the argument picks the section. "dir" opens at -1
						// with the directory shown. Digits are 1-based, so "3" gives section
						// offset 2. Any other text gives -1.
						if (chapter.equals("dir")) {
							intent.putExtra("sectOffset", -1); 
							intent.putExtra("showdir", true);
						} else if (TextUtils.isDigitsOnly(chapter)) {
							intent.putExtra("sectOffset", Integer.parseInt(chapter) - 1);
						} else {
							intent.putExtra("sectOffset", -1);
						}
					} else {
						intent.putExtra("sectOffset", -1);
					}
					// The magazine viewer gets the file together with this MIME type, while the
					// comic branch below sets only the file URI.
					intent.setDataAndType(Uri.fromFile(action.guidFile), "nd.android.file/ndb");
					if (action.handler != null) {
						Message msg = action.handler.obtainMessage(2, intent);
						action.handler.sendMessage(msg);
					}

				} else if (formatType == 2) { // PIC
					Intent intent = new Intent(action.getActivity(), ComicActivity.class);
					if (record != null) {
						intent.putExtra("sectOffset", record.getSectOffset());
					} else if (!TextUtils.isEmpty(chapter)) {
						// Follows the same chapter rules as the magazine branch.
						if (chapter.equals("dir")) {
							intent.putExtra("sectOffset", -1); 
							intent.putExtra("showdir", true);
						} else if (TextUtils.isDigitsOnly(chapter)) {
							intent.putExtra("sectOffset", Integer.parseInt(chapter) - 1);
						} else {
							intent.putExtra("sectOffset", -1);
						}
					} else {
						intent.putExtra("sectOffset", -1);
					}
					intent.setData(Uri.fromFile(action.guidFile));
					if (action.handler != null) {
						Message msg = action.handler.obtainMessage(2, intent);
						action.handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				// A failure while building the Intent is logged and no reader starts, but message
				// 0 below is still sent.
				Logger.error(e);
			}
		} else {
			// A file that cannot be opened or is not valid only shows a toast.
			ToastUtil.show(R.string.can_not_open_ndb);
		}
		// Reached after both the success and the failure paths.
		action.handler.sendEmptyMessage(0);
	}
}
