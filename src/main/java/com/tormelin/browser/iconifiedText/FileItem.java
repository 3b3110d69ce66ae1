/*
 * Holds one entry of the file lists: icon, title, path, a check flag, a type code and an
 * archive-entry index. The constructor reads the file once, so isRegularFile, getLastModified and
 * getFileSize reflect the file as it was then. They stay false and 0 for directories, missing
 * paths or a null path. getSummary and getMimeName instead query the file system on every call.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.io.File;

public class FileItem {

	private Drawable icon = null;
	private String title = null;
	/**
	 * Stays -1 until setFileType is called.
	 */
	private int fileType = -1;
	private boolean checked = false;
	private boolean regularFile = false;
	private long lastModified = 0L;
	private long fileSize = 0L;

	private String path;
	/** 在压缩包中的序号（压缩包条目用） */
	private int index = -1;

	public FileItem(Drawable icon, String title, String path) {
		this.icon = icon;
		this.title = title;
		this.path = path;
		// A null path skips file access. Exceptions from the File checks are swallowed, leaving
		// the defaults.
		if (this.path != null) {
			try {
				File f = new File(path);
				if (f.isFile()) {
					regularFile = true;
					lastModified = f.lastModified();
					fileSize = f.length();
				}
			} catch (Exception e) {
			}
		}
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Strips from the last dot only when the path is a regular file, e.g. "a.b.txt" gives "a.b". A
	 * file title with no dot makes substring(0, -1) throw, which is caught, so the full title is
	 * returned. A successful check also sets regularFile as a side effect.
	 */
	public String getNameWithoutExtension() {
		String result = title;
		try {
			File f = new File(path);
			if (f.isFile()) {
				regularFile = true;
				int i = title.lastIndexOf('.');
				result = title.substring(0, i);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getSummary(Context context) {
		String summary = "";
		File d = new File(path);
		// A null context or missing path gives an empty summary. A directory shows its child count
		// followed by the file_count string, and a file shows its formatted size.
		if (context != null && d.exists()) {
			if (d.isDirectory()) {
				summary = countChildren(d) + context.getString(R.string.file_count);
			} else {
				summary = ClickGuard.formatFileSize(d.length());
			}
		}
		return summary;
	}

	public boolean isRegularFile() {
		return regularFile;
	}

	private int countChildren(File file) {
		File[] files = file.listFiles();
		// listFiles() returns null for unreadable directories
		return files != null ? files.length : 0;
	}

	public long getLastModified() {
		return lastModified;
	}

	public long getFileSize() {
		return fileSize;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The type shown for the item: the lower-case extension of a file ("txt", "ndb"), or "folder"
	 * for a directory.
	 */
	public String getMimeName(Context context) {
		// The title is preferred over the path's name when finding the extension, e.g. title
		// "Book.TXT" gives "txt". A name without a dot gives an empty string.
		if (path != null && new File(path).isDirectory()) {
			return "folder";
		}
		String name = title != null ? title : (path != null ? new File(path).getName() : "");
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
	}

}
