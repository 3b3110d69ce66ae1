package com.tormelin.changdulib.parser.chm;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import org.apache.tika.parser.microsoft.chm.ChmExtractor;
import org.apache.tika.parser.microsoft.chm.DirectoryListingEntry;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A CHM (compiled HTML help) book, read with the CHM reader of Apache Tika. Its pages are copied
 * out on demand to temp/CHM/NAME/ (NAME: the file name without extension), where the reader opens
 * them. With image endings set, the book is read as a picture book: its pictures are its pages.
 */
public class ChmFile {
	private final String path;
	private final ChmExtractor extractor;
	/** Entries by their path in the book, without the leading "/". */
	private final Map<String, DirectoryListingEntry> entries = new LinkedHashMap<String, DirectoryListingEntry>();
	private String[] imageEndings;

	private ChmFile(String path, ChmExtractor extractor) {
		this.path = path;
		this.extractor = extractor;
		for (DirectoryListingEntry entry : extractor.getChmDirList().getDirectoryListingEntryList()) {
			String name = entry.getName();
			if (name == null || name.length() < 2 || !name.startsWith("/") || name.startsWith("/#")
					|| name.startsWith("/$") || name.endsWith("/")) {
				continue;
			}
			entries.put(name.substring(1), entry);
		}
	}

	/** The book at path; null when it can't be read as a CHM file. */
	public static ChmFile open(String path) {
		ChmFile file = ChmCache.get(path);
		if (file != null) {
			return file;
		}
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			file = new ChmFile(path, new ChmExtractor(in));
			ChmCache.put(path, file);
			return file;
		} catch (Exception e) {
			Logger.e(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String getPath() {
		return path;
	}

	/** Read the book as pictures: the files with these endings (".jpg" ...) are its pages. */
	public void setImageEndings(String[] endings) {
		this.imageEndings = endings;
	}

	public String[] getImageEndings() {
		return imageEndings;
	}

	/** The paths of the files in the book (without the leading "/"), in the book's order. */
	public List<String> getEntryNames() {
		return new ArrayList<String>(entries.keySet());
	}

	/** The entry whose path matches name, ignoring case and a leading "/". */
	private DirectoryListingEntry find(String name) {
		String key = name.startsWith("/") ? name.substring(1) : name;
		DirectoryListingEntry entry = entries.get(key);
		if (entry == null) {
			for (Map.Entry<String, DirectoryListingEntry> e : entries.entrySet()) {
				if (e.getKey().equalsIgnoreCase(key)) {
					return e.getValue();
				}
			}
		}
		return entry;
	}

	/** The content of a file in the book; null when the book has no such file. */
	public byte[] read(String name) throws IOException {
		DirectoryListingEntry entry = find(name);
		if (entry == null) {
			return null;
		}
		try {
			synchronized (extractor) {
				return extractor.extractChmEntry(entry);
			}
		} catch (Exception e) {
			throw new IOException("can't read " + name + " from " + path, e);
		}
	}

	/**
	 * Copies a file of the book out (once) and returns where it lies. A page is copied with the
	 * pictures and style sheets in the same folder, so that it shows as in the book.
	 */
	public String extract(String name) throws IOException {
		String key = name.startsWith("/") ? name.substring(1) : name;
		int hash = key.indexOf('#');
		if (hash >= 0) {
			key = key.substring(0, hash);
		}
		File cacheDir = getCacheDir();
		File out = new File(cacheDir, key);
		if (!out.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator)) {
			throw new IOException("can't extract " + key + " from " + path);
		}
		if (!out.exists()) {
			byte[] data = read(key);
			if (data == null) {
				throw new IOException("no " + key + " in " + path);
			}
			write(out, data);
			String lower = key.toLowerCase(Locale.US);
			if (lower.endsWith(".htm") || lower.endsWith(".html")) {
				extractResources(key);
			}
		}
		return out.getAbsolutePath();
	}

	private void extractResources(String page) {
		int slash = page.lastIndexOf('/');
		String dir = slash >= 0 ? page.substring(0, slash + 1) : "";
		for (String entry : entries.keySet()) {
			if (!entry.startsWith(dir) || entry.indexOf('/', dir.length()) >= 0) {
				continue;
			}
			String lower = entry.toLowerCase(Locale.US);
			if (lower.endsWith(".css") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
					|| lower.endsWith(".gif") || lower.endsWith(".png") || lower.endsWith(".bmp")) {
				File out = new File(getCacheDir(), entry);
				if (!out.exists()) {
					try {
						byte[] data = read(entry);
						if (data != null) {
							write(out, data);
						}
					} catch (IOException e) {
						Logger.e(e);
					}
				}
			}
		}
	}

	/** The folder the book's files are copied to. */
	public File getCacheDir() {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return new File(ChapterPathResolver.getPath("temp/CHM/" + name));
	}

	private static void write(File file, byte[] data) throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
