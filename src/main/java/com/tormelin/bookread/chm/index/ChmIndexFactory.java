/*
 * Turns a ChmFile into the ChmIndexAdapter shown as the book's contents. create picks one source:
 * for a picture book, the entries with an image ending; otherwise the first .hhc file's sitemap
 * objects, and the .htm/.html pages when that yields nothing. decode turns the contents file's
 * bytes into text, and parseContents scans that text with regular expressions instead of an HTML
 * parser, so only ul, object and param tags are followed.
 */
package com.tormelin.bookread.chm.index;

import com.tormelin.bookread.chm.index.adapter.ChmIndexAdapter;
import com.tormelin.changdulib.parser.chm.CHMIndex;
import com.tormelin.changdulib.parser.chm.ChmFile;
import com.tormelin.changdulib.util.Logger;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the contents of a CHM book. A picture book (image endings set) lists its pictures by
 * name; other books list the entries of their contents file (.hhc: nested UL lists of
 * "text/sitemap" objects with Name and Local params), or, without one, their pages in order.
 */
public class ChmIndexFactory {
	/**
	 * Matches an opening or closing ul, object or param tag: group 1 is "/" when closing, group 2
	 * the tag name, group 3 the rest of the tag up to ">".
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"<\\s*(/?)\\s*(ul|object|param)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches a name or value attribute; the value lands in group 3 when double-quoted, group 4
	 * when single-quoted, group 5 when bare.
	 */
	private static final Pattern ATTR = Pattern.compile(
			"(name|value)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
	/**
	 * Finds a declared charset such as charset=utf-8 in a meta tag; group 1 is the charset name.
	 */
	private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([\\w-]+)",
			Pattern.CASE_INSENSITIVE);

	private ChmIndexFactory() {
	}

	public static ChmIndexAdapter create(ChmFile file) {
		List<CHMIndex> list = new ArrayList<CHMIndex>();
		if (file != null) {
			String[] endings = file.getImageEndings();
			if (endings != null && endings.length > 0) {
				list = listFiles(file, endings);
			} else {
				String contents = null;
				// Only the first entry whose name ends in .hhc, in any case, is used as the
				// contents.
				for (String name : file.getEntryNames()) {
					if (name.toLowerCase(Locale.US).endsWith(".hhc")) {
						contents = name;
						break;
					}
				}
				if (contents != null) {
					try {
						list = parseContents(decode(file.read(contents)));
					} catch (Exception e) {
						Logger.e(e);
					}
				}
				// Also reached when there is no .hhc, when reading or parsing it fails (logged),
				// or when it holds no sitemap entries.
				if (list.isEmpty()) {
					list = listFiles(file, new String[] { ".htm", ".html" });
				}
			}
		}
		return new ChmIndexAdapter(list);
	}

	private static List<CHMIndex> listFiles(ChmFile file, String[] endings) {
		List<String> names = new ArrayList<String>();
		for (String name : file.getEntryNames()) {
			String lower = name.toLowerCase(Locale.US);
			for (String ending : endings) {
				if (lower.endsWith(ending.toLowerCase(Locale.US))) {
					names.add(name);
					break;
				}
			}
		}
		// Entry paths are sorted as plain strings, so "page10.htm" comes before "page2.htm".
		Collections.sort(names);
		List<CHMIndex> list = new ArrayList<CHMIndex>();
		for (String name : names) {
			// The title is the file name without its last extension, e.g. "img/p01.jpg" gives
			// "p01"; a name starting with its only dot, such as ".jpg", stays whole, and every
			// entry gets level 0.
			String title = name.substring(name.lastIndexOf('/') + 1);
			int dot = title.lastIndexOf('.');
			list.add(new CHMIndex(dot > 0 ? title.substring(0, dot) : title, name, 0));
		}
		return list;
	}

	/** The entries of a contents file, in order, with their depth. */
	static List<CHMIndex> parseContents(String html) {
		List<CHMIndex> list = new ArrayList<CHMIndex>();
		// Counts open ul tags minus one, so entries of the outermost list get 0; Math.max below
		// also puts entries outside any list at 0.
		int level = -1;
		boolean inObject = false;
		String name = null;
		String local = null;
		Matcher m = TOKEN.matcher(html);
		while (m.find()) {
			boolean close = m.group(1).length() > 0;
			String tag = m.group(2).toLowerCase(Locale.US);
			if ("ul".equals(tag)) {
				level += close ? -1 : 1;
			} else if ("object".equals(tag)) {
				if (!close) {
					// Only objects whose attributes mention text/sitemap collect params; others
					// are passed over until their closing tag.
					inObject = m.group(3).toLowerCase(Locale.US).contains("text/sitemap");
					name = null;
					local = null;
				} else if (inObject) {
					inObject = false;
					// An entry needs a Name or a Local; with only a Local the path doubles as the
					// title, and one with only a Name gets a null path, which the adapter shows
					// disabled.
					if (name != null || local != null) {
						list.add(new CHMIndex(name != null ? name : local, local, Math.max(level, 0)));
					}
				}
			} else if ("param".equals(tag) && inObject) {
				String key = null;
				String value = null;
				Matcher a = ATTR.matcher(m.group(3));
				while (a.find()) {
					// Takes whichever of the quoted or bare alternatives of ATTR matched.
					String v = a.group(3) != null ? a.group(3) : (a.group(4) != null ? a.group(4) : a.group(5));
					if ("name".equalsIgnoreCase(a.group(1))) {
						key = v;
					} else {
						value = v;
					}
				}
				// The first Name and the first non-empty Local in an object win; later params with
				// the same key are ignored.
				if ("Name".equalsIgnoreCase(key) && name == null) {
					name = unescape(value);
				} else if ("Local".equalsIgnoreCase(key) && local == null && value != null && value.length() > 0) {
					// Backslashes become slashes, e.g. html\ch1.htm gives html/ch1.htm.
					local = value.replace('\\', '/');
				}
			}
		}
		return list;
	}

	/**
	 * &amp; is replaced last so that "&amp;lt;" becomes the text "&lt;" rather than "<".
	 */
	private static String unescape(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/** Text of a contents file: its declared charset, else UTF-8 when it is valid, else GBK. */
	static String decode(byte[] data) {
		if (data == null) {
			return "";
		}
		// Only the first 2048 bytes are searched, read as ISO-8859-1 so each byte maps to one char
		// whatever the real encoding is.
		String ascii = new String(data, 0, Math.min(data.length, 2048), Charset.forName("ISO-8859-1"));
		Matcher m = CHARSET.matcher(ascii);
		if (m.find()) {
			try {
				return new String(data, Charset.forName(m.group(1)));
			} catch (Exception e) {
				// an unknown charset name: guess below
			}
		}
		// The strict decoder throws on any malformed or unmappable sequence, which sends the text
		// to GBK instead of decoding it with replacement characters.
		try {
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, Charset.forName("GBK"));
		}
	}
}
