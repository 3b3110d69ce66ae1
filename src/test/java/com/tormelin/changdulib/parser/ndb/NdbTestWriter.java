/*
 * Serializes an NDB book into a file. The header (magic, type, titles, licence id and key hash,
 * page size, catalog index, chapter table) is built in memory, and each page is built as its own
 * byte record. A page table of absolute record offsets and a text offset and length are then
 * appended to the header. The file is the header, the records in page order, then the text. Every
 * blob and the text pass through encrypt, which changes nothing unless licence set a key.
 */
package com.tormelin.changdulib.parser.ndb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper that writes NDB books in the layout NdbBook reads (see its class comment). A
 * licensed book gets its blobs and text encrypted with the given licence key.
 */
public class NdbTestWriter {
	/**
	 * Each layer writes a one-byte tag (1 image, 2 text, 3 group) and then its own fields; the
	 * writer is passed in so blobs are encrypted with its key.
	 */
	public interface Layer {
		void write(DataOutputStream out, NdbTestWriter w) throws IOException;
	}

	public static Layer image(final byte[] bytes, final boolean hidden, final int height) {
		return new Layer() {
			public void write(DataOutputStream out, NdbTestWriter w) throws IOException {
				out.writeByte(1);
				out.writeBoolean(hidden);
				out.writeInt(height);
				w.blob(out, bytes);
			}
		};
	}

	public static Layer text(final String text, final int flags, final String fore, final String back, final int size) {
		return new Layer() {
			public void write(DataOutputStream out, NdbTestWriter w) throws IOException {
				out.writeByte(2);
				out.writeByte(flags);
				out.writeUTF(fore);
				out.writeUTF(back);
				out.writeInt(size);
				w.blob(out, text.getBytes("UTF-8"));
			}
		};
	}

	/**
	 * Children are written right after their count, each by its own write, so groups can nest.
	 */
	public static Layer group(final boolean visible, final Layer... children) {
		return new Layer() {
			public void write(DataOutputStream out, NdbTestWriter w) throws IOException {
				out.writeByte(3);
				out.writeBoolean(visible);
				out.writeInt(children.length);
				for (Layer c : children) {
					c.write(out, w);
				}
			}
		};
	}

	/** linkType, type, x, y, w, h, layerIndex, pageIndex */
	public static int[] region(int linkType, int type, int x, int y, int w, int h, int layerIndex, int pageIndex) {
		return new int[] { linkType, type, x, y, w, h, layerIndex, pageIndex };
	}

	/**
	 * Holds one page record's contents; the defaults give an untitled white page with an empty
	 * picture and no regions, layers or footers.
	 */
	public static class Page {
		String title = "";
		int color = 0xFFFFFFFF;
		int flags;
		byte[] picture = new byte[0];
		List<int[]> regions = new ArrayList<int[]>();
		List<Layer> layers = new ArrayList<Layer>();
		List<Layer> footers = new ArrayList<Layer>();

		public Page title(String t) { title = t; return this; }
		public Page color(int c) { color = c; return this; }
		public Page flags(int f) { flags = f; return this; }
		public Page picture(byte[] p) { picture = p; return this; }
		public Page region(int[] r) { regions.add(r); return this; }
		public Page layer(Layer l) { layers.add(l); return this; }
		public Page footer(Layer l) { footers.add(l); return this; }
	}

	/**
	 * Header defaults are type 3, a 600x800 page size, catalog -1 and a null licence key, which
	 * leaves data unencrypted and writes an empty key hash.
	 */
	int type = 3;
	String title = "";
	String bookName = "";
	String licenceId = "";
	String licenceKey;
	short width = 600;
	short height = 800;
	int catalog = -1;
	List<Object[]> chapters = new ArrayList<Object[]>();
	List<Page> pages = new ArrayList<Page>();
	byte[] text = new byte[0];

	public NdbTestWriter type(int t) { type = t; return this; }
	public NdbTestWriter title(String t) { title = t; return this; }
	public NdbTestWriter bookName(String n) { bookName = n; return this; }
	/**
	 * Sizes are cast to short to match the writeShort fields, so values above 32767 wrap.
	 */
	public NdbTestWriter size(int w, int h) { width = (short) w; height = (short) h; return this; }
	public NdbTestWriter catalog(int c) { catalog = c; return this; }
	public NdbTestWriter licence(String id, String key) { licenceId = id; licenceKey = key; return this; }
	/**
	 * The boxed types matter: write casts these entries back to Integer, Long and Integer.
	 */
	public NdbTestWriter chapter(String name, int page, long offset, int size) {
		chapters.add(new Object[] { name, page, offset, size });
		return this;
	}
	public NdbTestWriter page(Page p) { pages.add(p); return this; }
	public NdbTestWriter text(byte[] t) { text = t; return this; }

	/**
	 * The length prefix equals the input length, since encryption maps byte for byte.
	 */
	void blob(DataOutputStream out, byte[] bytes) throws IOException {
		byte[] b = encrypt(bytes);
		out.writeInt(b.length);
		out.write(b);
	}

	/**
	 * XORs each byte with the 16-byte MD5 of the key, repeating, and with i >> 4; applying it
	 * twice restores the input. For i = 20 the byte is XORed with key[4] and 1. Each blob restarts
	 * at i = 0, and without a key the same array is returned.
	 */
	private byte[] encrypt(byte[] bytes) {
		if (licenceKey == null) {
			return bytes;
		}
		byte[] key = md5(licenceKey);
		byte[] out = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			out[i] = (byte) (bytes[i] ^ key[i % key.length] ^ (i >> 4));
		}
		return out;
	}

	static byte[] md5(String s) {
		try {
			return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Gives two lowercase hex digits per byte, 32 characters for an MD5.
	 */
	static String md5Hex(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : md5(s)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public File write(File file) throws IOException {
		// Page records first in memory, so the header can hold their offsets.
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(head);
		h.write(new byte[] { 'N', 'D', 'B', '1' });
		h.writeByte(type);
		h.writeUTF(title);
		h.writeUTF(bookName);
		h.writeUTF(licenceId);
		h.writeUTF(licenceKey == null ? "" : md5Hex(licenceKey));
		h.writeShort(width);
		h.writeShort(height);
		h.writeInt(catalog);
		h.writeInt(chapters.size());
		for (Object[] c : chapters) {
			h.writeUTF((String) c[0]);
			h.writeInt((Integer) c[1]);
			h.writeLong((Long) c[2]);
			h.writeInt((Integer) c[3]);
		}
		List<byte[]> records = new ArrayList<byte[]>();
		for (Page p : pages) {
			ByteArrayOutputStream rec = new ByteArrayOutputStream();
			DataOutputStream r = new DataOutputStream(rec);
			r.writeUTF(p.title);
			r.writeInt(p.color);
			r.writeByte(p.flags);
			blob(r, p.picture);
			r.writeInt(p.regions.size());
			// Each region is two bytes (link type, type), four shorts (x, y, width, height) and
			// two ints (layer index, page index).
			for (int[] g : p.regions) {
				r.writeByte(g[0]);
				r.writeByte(g[1]);
				r.writeShort(g[2]);
				r.writeShort(g[3]);
				r.writeShort(g[4]);
				r.writeShort(g[5]);
				r.writeInt(g[6]);
				r.writeInt(g[7]);
			}
			r.writeInt(p.layers.size());
			for (Layer l : p.layers) {
				l.write(r, this);
			}
			r.writeInt(p.footers.size());
			for (Layer l : p.footers) {
				l.write(r, this);
			}
			records.add(rec.toByteArray());
		}
		// header size: fixed part + page table (8 + UTF each) + text table (16)
		int tableSize = 4;
		// The 4 is the page-count int. With the magazine's titles cover, contents and empty,
		// tableSize is 4 + 15 + 18 + 10 = 47.
		for (Page p : pages) {
			tableSize += 8 + 2 + p.title.getBytes("UTF-8").length;
		}
		// The first record starts right after the whole header, so this sum must match exactly
		// what is written below or every page offset is off.
		long offset = head.size() + tableSize + 16;
		h.writeInt(pages.size());
		for (int i = 0; i < pages.size(); i++) {
			h.writeLong(offset);
			h.writeUTF(pages.get(i).title);
			offset += records.get(i).length;
		}
		byte[] enc = encrypt(text);
		// A book without text stores offset 0; otherwise the text starts after the last record.
		h.writeLong(text.length == 0 ? 0 : offset);
		h.writeLong(enc.length);
		FileOutputStream os = new FileOutputStream(file);
		try {
			// The write order must match the offsets: header, records in page order, then text.
			os.write(head.toByteArray());
			for (byte[] rec : records) {
				os.write(rec);
			}
			os.write(enc);
		} finally {
			os.close();
		}
		return file;
	}
}
