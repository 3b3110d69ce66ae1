package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.browser.compressfile.RarArchiveFile;
import com.tormelin.browser.sort.FileNameComparator;
import com.tormelin.favorite.data.FavoriteItem;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.DialogHelper;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Runs after DialogHelper.extractRarEntry has put the last read entry of a RAR archive into the
 * archive's cache folder, and opens it where the bookmark left off: text and HTML in the text
 * reader, pictures in the image viewer.
 */
class RarEntryCallback extends DialogHelper.DialogCallback {
	final FileBrowserHelper helper;
	private final FavoriteItem bookmark;

	RarEntryCallback(FileBrowserHelper helper, FavoriteItem bookmark) {
		this.helper = helper;
		this.bookmark = bookmark;
	}

	@Override
	public void onPrepare() {
	}

	@Override
	public void onExecute() {
		openEntry(helper.activity, bookmark.getAbsolutePath(), bookmark.getChapterName(), bookmark.getLocation(),
				bookmark.getSectOffset(), bookmark.getActualOffset());
	}

	/**
	 * Opens entryName of the archive rarPath, already extracted to RarArchiveFile.getCachePath, with
	 * the list of readable entries so the viewer can page to the next or previous one.
	 */
	static void openEntry(Activity activity, String rarPath, String entryName, long location, int sectOffset,
			int actualOffset) {
		ArrayList<String> fileList = new RarArchiveFile(rarPath).getReadableFiles();
		if (fileList == null) {
			fileList = new ArrayList<String>();
		}
		Collections.sort(fileList, new FileNameComparator(activity));
		int filePosition = fileList.indexOf(entryName);

		Intent intent;
		Bundle bundle = new Bundle();
		if (ClickGuard.isFileType(entryName, R.array.fileEndingImage)) {
			intent = new Intent(activity, VipImage.class);
			bundle.putString("absolutePath", RarArchiveFile.getCachePath(rarPath, entryName));
			bundle.putBoolean("isFromHistory", true);
		} else if (ClickGuard.isFileType(entryName, R.array.fileEndingText)
				|| ClickGuard.isFileType(entryName, R.array.fileEndingHTML)) {
			intent = new Intent(activity, TextViewerActivity.class);
			bundle.putString("absolutePath", rarPath);
			bundle.putString("chapterName", entryName);
			bundle.putLong("location", location);
			bundle.putInt("sectOffset", sectOffset);
			bundle.putInt("actualOffset", actualOffset);
		} else {
			return;
		}
		bundle.putString("from", "RARBrowser");
		bundle.putStringArrayList("filePathList", fileList);
		bundle.putStringArrayList("fileList", fileList);
		bundle.putInt("filePosition", filePosition);
		bundle.putString("compressFileAbsolutePath", rarPath);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
