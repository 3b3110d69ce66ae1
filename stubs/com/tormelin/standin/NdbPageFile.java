// Stand-in for the magazine server's page files (<n>.ndp of an online magazine issue, see
// BookServer): a small unlicensed NDB magazine in the layout NdbBook reads (its class comment),
// each page a picture and one text layer, without hot spots.
package com.tormelin.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NdbPageFile {

	/** A type 3 book of the given pages from page first (0-based) on, each with the picture and the text "title n" */
	public static byte[] magazine(String title, int first, int pages, byte[] picture) throws IOException {
		ByteArrayOutputStream[] records = new ByteArrayOutputStream[pages];
		for (int i = 0; i < pages; i++) {
			records[i] = new ByteArrayOutputStream();
			DataOutputStream r = new DataOutputStream(records[i]);
			r.writeUTF("");
			r.writeInt(0xFFFFFFFF);
			r.writeByte(0);
			r.writeInt(picture.length);
			r.write(picture);
			// no regions; one text layer (kind 2: flags, fore, back, size, UTF-8 blob); no footers
			r.writeInt(0);
			r.writeInt(1);
			r.writeByte(2);
			r.writeByte(0);
			r.writeUTF("#000000");
			r.writeUTF("#ffffff");
			r.writeInt(16);
			byte[] text = (title + " " + (first + i + 1)).getBytes("UTF-8");
			r.writeInt(text.length);
			r.write(text);
			r.writeInt(0);
		}
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(head);
		h.writeBytes("NDB1");
		h.writeByte(3);
		h.writeUTF(title);
		h.writeUTF(title);
		h.writeUTF("");
		h.writeUTF("");
		h.writeShort(600);
		h.writeShort(800);
		h.writeInt(-1);
		h.writeInt(0);
		h.writeInt(pages);
		// the page table (long offset + empty title each) and the text table (two longs) follow
		long offset = head.size() + pages * 10 + 16;
		for (int i = 0; i < pages; i++) {
			h.writeLong(offset);
			h.writeUTF("");
			offset += records[i].size();
		}
		h.writeLong(0);
		h.writeLong(0);
		for (ByteArrayOutputStream rec : records) {
			rec.writeTo(head);
		}
		return head.toByteArray();
	}
}
