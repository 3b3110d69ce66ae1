package com.tormelin.util.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import android.content.Context;

import com.tormelin.browser.filebrowser.ScanProgress;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.setting.ReadSettings;

/**
 * File helpers: listing and searching folders, copying files and assets, reading, and clearing
 * old or cached files.
 */
public final class FileListing {

	/** Told about each file a cache clearing deletes. */
	public interface ClearCacheCallback {
		void onStart();

		void onProgress(String path, long size);

		void onFinish();
	}

	/** Visits each file of a folder tree. */
	public interface FileVisitor {
		void visit(File file);
	}

	private static volatile boolean searchStopped;

	private FileListing() {
	}

	/** The name with the characters a file name cannot hold replaced by '_'. */
	public static String normalizeName(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
	}

	/**
	 * The files of dir that filter accepts (all files for a null filter); with skipHidden, names
	 * starting with '.' are left out. Null when dir cannot be listed.
	 */
	public static File[] listFiles(File dir, FileFilter filter, boolean skipHidden) {
		return listFiles(dir, filter, skipHidden, null);
	}

	/** As listFiles, keeping only folders and files ending with one of endings (any case). */
	public static File[] listFiles(File dir, FileFilter filter, boolean skipHidden, String[] endings) {
		if (dir == null) {
			return null;
		}
		File[] all = dir.listFiles();
		if (all == null) {
			return null;
		}
		List<File> result = new ArrayList<File>();
		for (File f : all) {
			if (skipHidden && f.getName().startsWith(".")) {
				continue;
			}
			if (endings != null && !f.isDirectory() && !endsWithAny(f.getName(), endings)) {
				continue;
			}
			if (filter == null || filter.accept(f)) {
				result.add(f);
			}
		}
		return result.toArray(new File[result.size()]);
	}

	public static File[] listFilesWithEndings(File dir, FileFilter filter, boolean skipHidden, String[] endings) {
		return listFiles(dir, filter, skipHidden, endings);
	}

	private static boolean endsWithAny(String name, String[] endings) {
		String lower = name.toLowerCase(Locale.getDefault());
		for (String ending : endings) {
			if (ending != null && lower.endsWith(ending.toLowerCase(Locale.getDefault()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * All files (not folders) under root that filter accepts, searching sub-folders too. Each folder searched
	 * is reported to progress; stopSearch() ends a running search early.
	 */
	public static File[] search(File root, FileFilter filter, ScanProgress progress) {
		searchStopped = false;
		List<File> result = new ArrayList<File>();
		searchInto(root, filter, progress, result);
		return result.toArray(new File[result.size()]);
	}

	private static void searchInto(File dir, FileFilter filter, ScanProgress progress, List<File> result) {
		if (searchStopped || dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		if (progress != null) {
			progress.succeed(dir.getAbsolutePath());
		}
		for (File f : files) {
			if (searchStopped) {
				return;
			}
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				searchInto(f, filter, progress, result);
			} else if (filter == null || filter.accept(f)) {
				result.add(f);
			}
		}
	}

	public static void stopSearch() {
		searchStopped = true;
	}

	/** Visits every file (not folder) under dir. */
	public static void traverse(File dir, FileVisitor visitor) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				traverse(f, visitor);
			} else {
				visitor.visit(f);
			}
		}
	}

	/** Copies src to dst, making dst's folder. Returns whether it worked. */
	public static boolean copyFile(String src, String dst) {
		try {
			copy(new FileInputStream(src), dst);
			return true;
		} catch (IOException e) {
			Logger.error(e);
			return false;
		}
	}

	/** Copies an asset to dst. */
	public static void copyAsset(Context context, String assetName, String dst) throws IOException {
		copy(context.getAssets().open(assetName), dst);
	}

	private static void copy(InputStream in, String dst) throws IOException {
		try {
			File out = new File(dst);
			if (out.getParentFile() != null) {
				out.getParentFile().mkdirs();
			}
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					os.write(buffer, 0, n);
				}
			} finally {
				os.close();
			}
		} finally {
			in.close();
		}
	}

	/** The whole file, or null if it cannot be read. */
	public static byte[] readBytes(File file) {
		try {
			InputStream in = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.error(e);
			return null;
		}
	}

	/** Deletes the files under dir last changed more than ageMs ago. */
	public static void deleteOlderThan(File dir, long ageMs) throws IOException {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		long limit = System.currentTimeMillis() - ageMs;
		for (File f : files) {
			if (f.isDirectory()) {
				deleteOlderThan(f, ageMs);
				String[] left = f.list();
				if (left != null && left.length == 0 && f.lastModified() < limit) {
					f.delete();
				}
			} else if (f.lastModified() < limit) {
				f.delete();
			}
		}
	}

	/** Deletes everything inside dir, keeping dir itself. */
	public static void clear(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				clear(f);
			}
			f.delete();
		}
	}

	// ---------------------------------------------------------------- colour schemes

	/** The folder the colour schemes are kept in. */
	private static final String SCHEME_DIR = "/SettingScheme/";

	/**
	 * Writes the schemes into the scheme folder as Properties text with the ReadSettings field
	 * names as keys, one file per scheme named after its theme ("<themeName>.ini", "<index>.ini"
	 * for a scheme without a name). A scheme of the same name is replaced and the others stay, so
	 * the bundled schemes and the default day and night ones can be written one after the other.
	 */
	public static void saveSchemes(ReadSettings[] schemes) throws IOException {
		if (schemes == null) {
			return;
		}
		File dir = new File(StoragePath.ChapterPathResolver.getFilePath(SCHEME_DIR, 0L));
		dir.mkdirs();
		for (int i = 0; i < schemes.length; i++) {
			if (schemes[i] != null) {
				String name = schemes[i].getThemeName();
				writeScheme(schemes[i], new File(dir, (name.length() > 0 ? name : String.valueOf(i)) + ".ini"));
			}
		}
	}

	/**
	 * Writes the current reading settings as a scheme file at path; a path that is only a theme
	 * name is that scheme's file in the scheme folder ("<name>.ini", as saveSchemes names it).
	 */
	public static void saveSchemeFiles(String path) throws IOException {
		File file = new File(path);
		if (!file.isAbsolute()) {
			file = new File(StoragePath.ChapterPathResolver.getFilePath(SCHEME_DIR, 0L), path + ".ini");
		}
		ReadSettings s = ReadSettings.captureCurrent();
		// a scheme keeps its text colour as lineSpacing and its background colour as textSize
		s.setSchemeTextColor(s.getTextColor());
		s.setSchemeBackgroundColor(s.getBackgroundColor());
		writeScheme(s, file);
	}

	private static void writeScheme(ReadSettings s, File file) throws IOException {
		Properties p = new Properties();
		// A snapshot without a theme name keeps the name the file gives it (ColorSettingLoader).
		put(p, "themeName", s.getThemeName().length() > 0 ? s.getThemeName() : null);
		put(p, "skinName", s.getSkinName());
		put(p, "defaultName", s.getDefaultName());
		put(p, "fontFamily", s.getSchemeImage());
		put(p, "fontPath", s.getFontPath());
		put(p, "backgroundImage", s.getBackgroundImage());
		p.setProperty("modeType", String.valueOf(s.getBackgroundMode()));
		p.setProperty("textSize", String.valueOf(s.getSchemeBackgroundColor()));
		p.setProperty("lineSpacing", String.valueOf(s.getSchemeTextColor()));
		p.setProperty("paddingTop", String.valueOf(s.getPaddingTop()));
		p.setProperty("paddingBottom", String.valueOf(s.getPaddingBottom()));
		p.setProperty("marginLeft", String.valueOf(s.getMarginLeft()));
		p.setProperty("brightness", String.valueOf(s.getBrightness()));
		p.setProperty("backgroundColor", String.valueOf(s.getBackgroundColor()));
		p.setProperty("textColor", String.valueOf(s.getTextColor()));
		p.setProperty("updateTime", String.valueOf(s.getUpdateTime()));
		p.setProperty("pageTurnType", String.valueOf(s.getPageTurnType()));
		p.setProperty("readMode", String.valueOf(s.getReadMode()));
		p.setProperty("pageAnimation", String.valueOf(s.getPageAnimation()));
		p.setProperty("autoScrollSpeed", String.valueOf(s.getAutoScrollSpeed()));
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	private static void put(Properties p, String key, String value) {
		if (value != null) {
			p.setProperty(key, value);
		}
	}
}
