/*
 * Reads ZIP archives through zip4j. headers() loads and caches the list of file entries once and
 * the instance methods work from that list, so an entry's index is its position among files only.
 * Each extraction reopens the archive through open(), which chooses UTF-8 or GBK names, and copies
 * the entry in writeEntry; the static unzipAll, extract and createViewIntent serve callers without
 * an instance or needing a whole-archive unzip.
 */
package com.tormelin.browser.compressfile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.common.ResultMessage;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * ZIP 压缩文件（zip4j）。条目按它在压缩包中的次序编号（只算文件，不算文件夹），可按序号或名称解压。
 * 没有 UTF-8 标志的条目名按 GBK 解码。
 */
public class IndexedArchive extends CompressFile {

	/** 条目名的默认编码 */
	public static final String NAME_CHARSET = "GBK";

	/** 选出一部分条目（listEntries） */
	public interface EntryFilter {
		/**
		 * Called once per file entry; returning true keeps it in the result.
		 */
		boolean accept(ArchiveEntry entry);
	}

	/**
	 * Null until the first headers() call, then reused for the life of this object, so later
	 * changes to the file on disk are not seen.
	 */
	private List<FileHeader> headers;

	public IndexedArchive(String absolutePath) {
		super(absolutePath);
	}

	@Override
	public int getType() {
		return TYPE_INDEXED;
	}

	/**
	 * If any entry carries the UTF-8 flag, the archive keeps zip4j's own name handling; otherwise
	 * a fresh ZipFile is built and set to GBK, so every name is decoded that way. A failed header
	 * read also falls through to GBK.
	 */
	private static ZipFile open(String path, String password) {
		ZipFile zip = TextUtils.isEmpty(password) ? new ZipFile(path) : new ZipFile(path, password.toCharArray());
		// 有 UTF-8 标志的压缩包按 UTF-8 读：zip4j 设了编码就不看这个标志
		try {
			for (FileHeader header : zip.getFileHeaders()) {
				if (header.isFileNameUTF8Encoded()) {
					return zip;
				}
			}
		} catch (IOException e) {
			Logger.error(e);
		}
		zip = TextUtils.isEmpty(password) ? new ZipFile(path) : new ZipFile(path, password.toCharArray());
		zip.setCharset(Charset.forName(NAME_CHARSET));
		return zip;
	}

	/** 文件条目（不含文件夹），按在压缩包中的次序 */
	private synchronized List<FileHeader> headers() throws IOException {
		if (headers == null) {
			// A missing path or a non-file throws here, which getAllFiles turns into null.
			if (absolutePath == null || !new File(absolutePath).isFile()) {
				throw new IOException("Could not find " + absolutePath);
			}
			ZipFile zip = open(absolutePath, null);
			try {
				List<FileHeader> list = new ArrayList<FileHeader>();
				for (FileHeader header : zip.getFileHeaders()) {
					if (!header.isDirectory()) {
						list.add(header);
					}
				}
				// Assigned only after the full loop, so a failure part way leaves the cache null
				// for a retry.
				headers = list;
			} finally {
				zip.close();
			}
		}
		return headers;
	}

	@Override
	public ArrayList<String> getAllFiles() {
		try {
			ArrayList<String> names = new ArrayList<String>();
			for (FileHeader header : headers()) {
				names.add(header.getFileName());
			}
			return names;
		} catch (IOException e) {
			Logger.error(e);
			return null;
		}
	}

	@Override
	public ArrayList<String> getReadableFiles() {
		return filter(new int[] { R.array.fileEndingImage, R.array.fileEndingText, R.array.fileEndingHTML });
	}

	@Override
	public ArrayList<String> getImageFiles() {
		return filter(new int[] { R.array.fileEndingImage });
	}

	/**
	 * Returns null when the archive cannot be read or has no files, but an empty list when files
	 * exist and none match.
	 */
	private ArrayList<String> filter(int[] types) {
		ArrayList<String> all = getAllFiles();
		if (all == null || all.isEmpty()) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (String name : all) {
			for (int type : types) {
				if (ClickGuard.isFileType(name, type)) {
					list.add(name);
					break;
				}
			}
		}
		return list;
	}

	/** 条目，filter 为 null 时全部 */
	public ArrayList<ArchiveEntry> listEntries(EntryFilter filter) throws IOException {
		ArrayList<ArchiveEntry> list = new ArrayList<ArchiveEntry>();
		List<FileHeader> all = headers();
		for (int i = 0; i < all.size(); i++) {
			// The index is taken before filtering, so filtered results keep their positions in the
			// full file list; e.g. with files a.txt, b.jpg, c.txt and a text filter, the entries
			// carry 0 and 2.
			ArchiveEntry entry = new ArchiveEntry(all.get(i).getFileName(), i, all.get(i).getUncompressedSize());
			if (filter == null || filter.accept(entry)) {
				list.add(entry);
			}
		}
		return list;
	}

	/** 压缩包中一个条目的缓存位置 */
	public static String getCachePath(String absolutePath, String entryName) {
		return ChapterPathResolver.toAbsolutePath("/temp/zip_cache" + ChapterPathResolver.toRelativePath(absolutePath)
				+ "/" + entryName);
	}

	/** 存储上的完整路径原样使用，其他路径看作程序目录下的路径 */
	private static String resolve(String path) {
		return ChapterPathResolver.getPath(path);
	}

	private static boolean isStoragePath(String path) {
		return path.equals(resolve(path));
	}

	private static boolean hasParentSegment(String name) {
		// Splits on both slash and backslash, so "a\..\b" and "a/../b" are both caught, while a
		// name such as "a..b" is not.
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 解压一个条目。index 在范围内且名称相符（或 name 为 null，或为条目去掉目录的名称）时按序号取，否则按名称找。
	 * dest 为存储根目录下的完整路径时原样使用，否则放到 /temp/dest。返回解压后的路径。
	 */
	public String extractEntry(String name, String dest, int index) throws IOException {
		List<FileHeader> all = headers();
		FileHeader header = null;
		// Example: files "doc/1.txt" and "doc/2.jpg" get indices 0 and 1; name "2.jpg" with index
		// 1 matches by the "/2.jpg" suffix, while index 5 falls back to an exact-name search that
		// finds no "2.jpg" and throws.
		if (index >= 0 && index < all.size() && (name == null || name.equals(all.get(index).getFileName())
				|| all.get(index).getFileName().endsWith("/" + name))) {
			header = all.get(index);
		} else {
			for (FileHeader h : all) {
				if (h.getFileName().equals(name)) {
					header = h;
					break;
				}
			}
		}
		if (header == null) {
			throw new IOException("No entry " + name + " in " + absolutePath);
		}
		if (dest == null) {
			// Without a destination the entry's own path inside the archive is used under /temp.
			dest = header.getFileName();
		}
		// Both the destination and the entry name are rejected if any segment is "..", so neither
		// can step up a directory.
		if (hasParentSegment(dest) || hasParentSegment(header.getFileName())) {
			throw new IOException("Bad entry name " + dest);
		}
		// Backslashes become the platform separator, so "a\b.txt" goes to /temp/a/b.txt resolved
		// under the program directory.
		String target = isStoragePath(dest) ? dest : resolve("/temp/" + dest.replace("\\", File.separator));
		writeEntry(absolutePath, null, header, new File(target));
		return target;
	}

	/** 按序号解压到 /temp 下；失败时为 null */
	public String extractByIndex(String name, int index) {
		try {
			return extractEntry(name, name, index);
		} catch (IOException e) {
			Logger.error(e);
			return null;
		}
	}

	@Override
	public synchronized String extractToTemp(String fileName, boolean cache) {
		try {
			if (fileName == null || hasParentSegment(fileName)) {
				return null;
			}
			// The target is created through ChapterPathResolver and must be writable before
			// anything is extracted.
			ChapterPath chapterPath = ChapterPathResolver.createPath("/temp/" + fileName.replace("\\", File.separator),
					10L);
			if (!chapterPath.isWritable()) {
				return null;
			}
			// Index -1 never matches, forcing the lookup by exact entry name.
			return extractEntry(fileName, chapterPath.getPath(), -1);
		} catch (Exception e) {
			Logger.error(e);
		}
		return null;
	}

	/** 把第一个文件解压为 target（单文件的章节压缩包）；失败时为 null */
	public String extract(String target) {
		try {
			List<FileHeader> all = headers();
			if (all.isEmpty()) {
				return null;
			}
			writeEntry(absolutePath, null, all.get(0), new File(target));
			return target;
		} catch (IOException e) {
			Logger.error(e);
			return null;
		}
	}

	private static void writeEntry(String zipPath, String password, FileHeader header, File target)
			throws IOException {
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		ZipFile zip = open(zipPath, password);
		InputStream in = null;
		OutputStream out = null;
		try {
			in = zip.getInputStream(header);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			// The output is closed first, then the entry stream, then the archive, also when
			// copying fails.
			if (out != null) {
				out.close();
			}
			if (in != null) {
				in.close();
			}
			zip.close();
		}
	}

	/**
	 * 解压整个压缩包到 dir（null 时为压缩包所在的文件夹；不在存储根目录下时看作程序目录下的路径）。
	 * savePath 是调用者保存下载的名称，解压不用它。成功时代码为 0，失败时为 -90 并带出错信息。
	 */
	public static ResultMessage extract(String zipPath, String dir, String savePath) {
		return unzipAll(zipPath, dir == null ? null : resolve(dir), null, null);
	}

	/** 解压 fileName 一个条目（null 时全部）到 dir（null 时为压缩包所在的文件夹）；password 只用于加密的压缩包 */
	public static ResultMessage unzipAll(String zipPath, String dir, String fileName, String password) {
		try {
			File zipFile = new File(zipPath);
			if (!zipFile.isFile()) {
				return new ResultMessage(-90, null, "Could not find " + zipPath);
			}
			File outDir = new File(dir == null ? zipFile.getParent() : dir);
			ZipFile zip = open(zipPath, password);
			List<FileHeader> all;
			try {
				// Only the header list is read here; the archive is closed at once and writeEntry
				// reopens it for each entry.
				all = zip.getFileHeaders();
			} finally {
				zip.close();
			}
			boolean found = false;
			for (FileHeader header : all) {
				// Folders and names with a ".." segment are skipped silently, so asking for such a
				// name ends in the no-entry result.
				if (header.isDirectory() || hasParentSegment(header.getFileName())) {
					continue;
				}
				if (fileName != null && !fileName.equals(header.getFileName())) {
					continue;
				}
				writeEntry(zipPath, password, header, new File(outDir, header.getFileName().replace("\\", File.separator)));
				found = true;
			}
			// With a file name, success needs at least one written entry; without one, even an
			// archive of only folders returns 0.
			if (fileName != null && !found) {
				return new ResultMessage(-90, null, "No entry " + fileName);
			}
			return new ResultMessage(0);
		} catch (Exception e) {
			Logger.error(e);
			return new ResultMessage(-90, null, e.getMessage());
		}
	}

	/**
	 * 打开单个章节的压缩包：第一个文本或网页条目用阅读器打开，否则第一个图片用图片浏览打开。
	 * bundle 里已有的参数一并带上；mode 记在 "mode" 里。没有可打开的条目时为 null。
	 */
	public static Intent createViewIntent(Activity activity, String zipPath, Bundle bundle, int mode)
			throws IOException {
		IndexedArchive archive = new IndexedArchive(zipPath);
		List<FileHeader> all = archive.headers();
		int image = -1;
		// A text or HTML entry wins as soon as it is seen, even after an image; e.g. files 0.jpg,
		// 1.txt open 1.txt in the text viewer.
		for (int i = 0; i < all.size(); i++) {
			String name = all.get(i).getFileName();
			if (ClickGuard.isFileType(name, R.array.fileEndingText) || ClickGuard.isFileType(name, R.array.fileEndingHTML)) {
				Intent intent = new Intent(activity, TextViewerActivity.class);
				// bundle must not be null; the text viewer gets the archive path plus the entry
				// name and index instead of an extracted file.
				bundle.putString("absolutePath", zipPath);
				bundle.putString("chapterName", name);
				bundle.putInt("chapterIndex", i);
				bundle.putInt("mode", mode);
				intent.putExtras(bundle);
				return intent;
			}
			// Only the first image is remembered, as a fallback when no text entry exists.
			if (image < 0 && ClickGuard.isFileType(name, R.array.fileEndingImage)) {
				image = i;
			}
		}
		if (image < 0) {
			return null;
		}
		String name = all.get(image).getFileName();
		// The image viewer gets a real file, so the image is extracted to /temp first and its path
		// sent along with the archive path.
		String path = archive.extractEntry(name, name, image);
		Intent intent = new Intent(activity, VipImage.class);
		bundle.putString("absolutePath", path);
		bundle.putString("compressFileAbsolutePath", zipPath);
		bundle.putInt("mode", mode);
		intent.putExtras(bundle);
		return intent;
	}
}
