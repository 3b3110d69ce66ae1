// Stand-in for the book server's side of the binary protocol: writes the replies that the app's
// NetReader and ProtocolData read. Little-endian; a reply starts with int total length, int result
// (10000 = OK), int rmId, str errMsg, int actionId, str SID; a str is int byte length + UTF-8;
// a record is int length (counting its own 4 bytes) + body; a list is int count + records.
// Field order per reply mirrors the read methods in com.tormelin.netprotocol.ProtocolData.
package com.tormelin.standin;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

public class ProtocolWriter {

	public static final int OK = 10000;

	private byte[] buf = new byte[256];
	private int pos;
	private final Deque<Integer> records = new ArrayDeque<Integer>();

	/** Starts a reply with its header; finish with toBytes(). */
	public ProtocolWriter(int result, String errMsg, int actionId, String sid) {
		writeInt(0);
		writeInt(result);
		writeInt(0);
		writeString(errMsg);
		writeInt(actionId);
		writeString(sid);
	}

	/** A bare body (no header), e.g. for a nested blob. */
	public ProtocolWriter() {
	}

	private void ensure(int n) {
		if (pos + n > buf.length) {
			buf = Arrays.copyOf(buf, Math.max(buf.length * 2, pos + n));
		}
	}

	public ProtocolWriter writeInt(int v) {
		ensure(4);
		buf[pos++] = (byte) v;
		buf[pos++] = (byte) (v >> 8);
		buf[pos++] = (byte) (v >> 16);
		buf[pos++] = (byte) (v >> 24);
		return this;
	}

	public ProtocolWriter writeInt64(long v) {
		ensure(8);
		for (int i = 0; i < 8; i++) {
			buf[pos++] = (byte) (v >> (8 * i));
		}
		return this;
	}

	public ProtocolWriter writeByte(int v) {
		ensure(1);
		buf[pos++] = (byte) v;
		return this;
	}

	public ProtocolWriter writeBool(boolean v) {
		return writeInt(v ? 1 : 0);
	}

	public ProtocolWriter writeString(String s) {
		if (s == null || s.length() == 0) {
			return writeInt(0);
		}
		try {
			byte[] b = s.getBytes("UTF-8");
			writeInt(b.length);
			ensure(b.length);
			System.arraycopy(b, 0, buf, pos, b.length);
			pos += b.length;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/** int length + raw bytes */
	public ProtocolWriter writeBlob(byte[] b) {
		if (b == null) {
			return writeInt(0);
		}
		writeInt(b.length);
		ensure(b.length);
		System.arraycopy(b, 0, buf, pos, b.length);
		pos += b.length;
		return this;
	}

	public ProtocolWriter recordBegin() {
		records.push(pos);
		return writeInt(0);
	}

	public ProtocolWriter recordEnd() {
		int start = records.pop();
		int len = pos - start;
		buf[start] = (byte) len;
		buf[start + 1] = (byte) (len >> 8);
		buf[start + 2] = (byte) (len >> 16);
		buf[start + 3] = (byte) (len >> 24);
		return this;
	}

	/** Writes one list element's fields inside a record. */
	public interface Item<T> {
		void write(ProtocolWriter w, T item);
	}

	public <T> ProtocolWriter writeList(List<T> list, Item<T> item) {
		writeInt(list == null ? 0 : list.size());
		if (list != null) {
			for (T t : list) {
				recordBegin();
				item.write(this, t);
				recordEnd();
			}
		}
		return this;
	}

	/** The finished bytes; the total length at the start is filled in. */
	public byte[] toBytes() {
		byte[] out = Arrays.copyOf(buf, pos);
		if (records.isEmpty() && pos >= 4) {
			out[0] = (byte) pos;
			out[1] = (byte) (pos >> 8);
			out[2] = (byte) (pos >> 16);
			out[3] = (byte) (pos >> 24);
		}
		return out;
	}

	/** Bytes without touching the first int (for bodies without a header). */
	public byte[] rawBytes() {
		return Arrays.copyOf(buf, pos);
	}
}
