/*
 * Archive backend that lists and extracts entries through RARFile. Listings are filtered by file
 * ending, and entries are extracted either to a chosen target path or under a temp path built from
 * the entry name. Names containing a ".." segment are refused before any extraction. Both
 * extraction methods synchronize on the instance, so one instance extracts a single entry at a
 * time.
 */
package com.tormelin.browser.compressfile;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.util.ClickGuard;
import com.tormelin.unrar.RARFile;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RarArchiveFile extends CompressFile {

	/**
	 * Empty input yields an empty string; otherwise the archive's relative path is appended under
	 * "/temp/rar_cache" and resolved back to an absolute path.
	 */
	public static String getCacheDir(String filepath) {
		if (TextUtils.isEmpty(filepath)) {
			Logger.debug("input path is empty!");
			return "";
		} else {
			filepath = "/temp/rar_cache"
					+ ChapterPathResolver.toRelativePath(filepath);// 解压RAR临时文件夹（每个RAR文件独立目录）
			return ChapterPathResolver.toAbsolutePath(filepath);
		}
	}

	public RarArchiveFile(String absolutePath) {
		super(absolutePath);
	}

	@Override
	public int getType() {
		return TYPE_RAR;
	}

	public static String getCachePath(String absolutePath, String entryFileName) {
		return ChapterPathResolver.toAbsolutePath(getCacheDir(absolutePath)
				+ "/"
				+ entryFileName);
	}

	@Override
	public ArrayList<String> getReadableFiles() {
		ArrayList<String> filelist = null;
		try {
			ArrayList<String> filelistall = RARFile.getInstance(absolutePath)
					.getArchivedFiles();
			
			if (filelistall != null && filelistall.size() > 0) {
				filelist = new ArrayList<String>();
				for (int i = 0; i < filelistall.size(); i++) {
					if (ClickGuard.isFileType(filelistall.get(i),
							R.array.fileEndingImage)
							|| ClickGuard.isFileType(filelistall.get(i),
									R.array.fileEndingText)
							|| ClickGuard.isFileType(filelistall.get(i),
									R.array.fileEndingHTML))
						filelist.add(filelistall.get(i));
				}
				
			}
		} catch (FileNotFoundException e) {
			Logger.error(e);
		}
		return filelist;
	}

	@Override
	public ArrayList<String> getImageFiles() {
		ArrayList<String> filelist = null;
		try {
			ArrayList<String> filelistall = RARFile.getInstance(absolutePath)
					.getArchivedFiles();
			if (filelistall != null && filelistall.size() > 0) {
				filelist = new ArrayList<String>();
				for (int i = 0; i < filelistall.size(); i++) {
					if (ClickGuard.isFileType(filelistall.get(i),
							R.array.fileEndingImage))
						filelist.add(filelistall.get(i));
				}
			}
		} catch (FileNotFoundException e) {
			Logger.error(e);
		}
		return filelist;
	}

	@Override
	public ArrayList<String> getAllFiles() {
		// Returns RARFile's listing unchanged, or null when the archive is not found.
		ArrayList<String> filelist = null;
		try {
			filelist = RARFile.getInstance(absolutePath).getArchivedFiles();
		} catch (FileNotFoundException e) {
			Logger.error(e);
		}
		return filelist;
	}

	/**
	 * Returns false for empty names, ".." segments or any exception. An existing target is kept
	 * and reported as true unless replaceExisting is set, in which case it is deleted and
	 * extracted again. A missing target gets its parent directories created first.
	 */
	public synchronized boolean extractEntry(String entryFileName, String targetPath,boolean replaceExisting) {
		try {
			if (TextUtils.isEmpty(entryFileName) || TextUtils.isEmpty(targetPath)) {
				return false;
			}
			if (hasParentSegment(entryFileName)) {
				return false;
			}
			
			File target = new File(targetPath);
			if (target.exists()) {
				// an existing file is only replaced when the flag is set
				if(!replaceExisting) {
					return true;
				}
				target.delete();
			}else {
				target.getParentFile().mkdirs();
			}

			RARFile.getInstance(absolutePath).extractFile(entryFileName, 
					targetPath);
			return true;
		} catch (Exception e) {
			Logger.error(e);
		}
		return false;
	}

	@Override
	public synchronized String extractToTemp(String fileName, boolean cache) {
		String currentPath = null;

		try {
			if (hasParentSegment(fileName)) {
				return null;
			}
			RARFile rar = RARFile.getInstance(absolutePath);
			File tempFile = null;
			String filePath = null;
			ChapterPath chapterPath = ChapterPathResolver.createPath("/temp/"
					+ fileName.replace("\\", File.separator), 10L);
			if (chapterPath.isWritable()) {
				filePath = chapterPath.getPath();
			}
			if (filePath != null) {
				tempFile = new File(filePath);
				if (!tempFile.getParentFile().exists()) {
					tempFile.getParentFile().mkdirs();
				}
				rar.extractFile(fileName, filePath);
				currentPath = filePath;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return currentPath;
	}

	/**
	 * Splits on both slash kinds, so "a\..\b" is refused while "a..b" is not.
	 */
	private static boolean hasParentSegment(String name) {
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

}
