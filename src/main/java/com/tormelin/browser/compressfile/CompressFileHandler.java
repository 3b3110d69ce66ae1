/*
 * Runs on the activity's thread after a worker has extracted an entry, and picks a viewer from the
 * ending of currentFilePath. Text entries open in TextViewerActivity with the reading position
 * taken from the chapter history. HTML entries also open in TextViewerActivity after a history row
 * is saved, and image entries open in VipImage after the archive's history is replaced. Each
 * launching branch passes the activity's parallel lists and position, then finishes the activity.
 * The waiting indicator is hidden in every case, including a null path or an unmatched ending.
 */
package com.tormelin.browser.compressfile;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class CompressFileHandler extends Handler {
	final CompressFileActivity activity;

	CompressFileHandler(CompressFileActivity activiy){
		this.activity=activiy;
	}

	@Override
	public void handleMessage(Message msg) {
		// A null path means extraction failed, and then only the waiting indicator is hidden.
		if (activity.currentFilePath != null)
			if (ClickGuard.isFileType(activity.currentFilePath, R.array.fileEndingText)) {
				Intent viewtext = new Intent(activity, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putString("absolutePath", activity.archivePath);
				bundle.putString("chapterName", activity.currentChapterName);
				if (activity.currentChapterName != null) {
					// Columns 2, 3 and 15 of the first history row become location, sectOffset and
					// actualOffset. The cursor is closed whether or not it has rows.
					Cursor cursor = BookDataManager.getInstance().queryChapterHistory(activity.archivePath,
							activity.currentChapterName);
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						bundle.putLong("location", cursor.getLong(2));
						bundle.putInt("sectOffset", cursor.getInt(3));
						bundle.putInt("actualOffset", cursor.getInt(15));
						cursor.close();
					} else if (cursor != null)
						cursor.close();
				}
				bundle.putStringArrayList("filePathList", activity.filePathList);
				bundle.putInt("filePosition", activity.currentIndex);
				bundle.putString("compressFileAbsolutePath", activity.archivePath);
				bundle.putStringArrayList("fileList", activity.archiveFileList);
				bundle.putStringArrayList("compressEntryIdList", activity.entryIdList);
				// chapterIndex is the entry's raw archive position and chapterName its title, both
				// taken from the sorted item at currentIndex.
				bundle.putInt("chapterIndex",
						activity.chapterItems.get((activity.currentIndex)).getIndex());
				bundle.putString("chapterName",
						activity.chapterItems.get((activity.currentIndex)).getTitle());
				viewtext.putExtras(bundle);
				activity.startActivityForResult(viewtext, CompressFileActivity.REQUEST_NEXT_CHAPTER);
				activity.finish();
			} else if (ClickGuard.isFileType(activity.currentFilePath, R.array.fileEndingHTML)) {
				Intent viewtext = new Intent(activity, TextViewerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "RARBrowser");
				bundle.putString("absolutePath", activity.archivePath);
				bundle.putString("chapterName", activity.currentChapterName);
				if (activity.currentChapterName != null) {

					BookHistoryStore historyStore = BookDataManager.getInstance();
					try {
						// Records this chapter for the archive with zero offsets before the viewer
						// opens. A failure is only logged and does not block the launch.
						historyStore.saveHistory(activity.archivePath, "", 0L, 0,
								0L, 0, 0, activity.currentChapterName);
					} catch (Exception e) {
						Logger.error(e);
					}

				}
				bundle.putStringArrayList("filePathList", activity.filePathList);
				bundle.putInt("filePosition", activity.currentIndex);
				bundle.putString("compressFileAbsolutePath", activity.archivePath);
				bundle.putStringArrayList("fileList", activity.archiveFileList);
				bundle.putStringArrayList("compressEntryIdList", activity.entryIdList);
				bundle.putInt("chapterIndex",
						activity.chapterItems.get((activity.currentIndex)).getIndex());
				bundle.putString("chapterName",
						activity.chapterItems.get((activity.currentIndex)).getTitle());
				viewtext.putExtras(bundle);
				activity.startActivityForResult(viewtext, CompressFileActivity.REQUEST_NEXT_CHAPTER);
				activity.finish();

			} else if (ClickGuard.isFileType(activity.currentFilePath, R.array.fileEndingImage)) {

				BookHistoryStore historyStore = BookDataManager.getInstance();
				// Existing history for the archive is cleared and one row is written for this
				// entry.
				historyStore.deleteHistory(activity.archivePath);
				int lastEntryFlag = 0;
				// The flag marks the last entry. With 10 entries, index 9 fails 9 < 9, so 100 is
				// stored instead of 0.
				if (!(activity.currentIndex < activity.filePathList.size() - 1)) {
					lastEntryFlag = 1;
				}
				historyStore.saveChapterHistory(activity.archivePath,
						activity.currentChapterName, 0L, 0,
						System.currentTimeMillis(), 0, lastEntryFlag == 1 ? 100 : 0,
						activity.chapterItems.get((activity.currentIndex)).getIndex(),
						activity.chapterItems.get((activity.currentIndex)).getTitle());

				Intent viewimage = new Intent(activity.getBaseContext(), VipImage.class);
				Bundle bundle = new Bundle();
				// Unlike the text branch, "absolutePath" here is the extracted file, not the
				// archive.
				bundle.putString("absolutePath", activity.currentFilePath);
				bundle.putString("from", "compressFile");
				bundle.putStringArrayList("filePathList", activity.filePathList);
				bundle.putInt("filePosition", activity.currentIndex);
				bundle.putString("compressFileAbsolutePath", activity.archivePath);
				bundle.putStringArrayList("compressEntryIdList", activity.entryIdList);
				bundle.putStringArrayList("fileList", activity.archiveFileList);

				viewimage.putExtras(bundle);
				activity.startActivityForResult(viewimage, CompressFileActivity.REQUEST_NEXT_CHAPTER);
				activity.finish();
			}

		activity.hideWaiting();
	}
}
