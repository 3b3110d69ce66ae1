/*
 * Parses a private-message list reply. BaseNdData reads the header and pagination, then the read
 * hook fills entries through ProtocolData.readList, one Entry per record.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 私信列表。
 */
public class NdMessageData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public ArrayList<Entry> entries;

	public NdMessageData(byte[] data) {
		super(data);
	}

	@Override
	protected void read(NetReader reader) {
		// entries stays null when the body is null or the header check fails, since read is never
		// called then.
		entries = ProtocolData.readList(reader, new ProtocolData.RecordReader<Entry>() {
			public Entry read(NetReader r) {
				return new Entry(r);
			}
		});
	}

	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String msgId;
		public String sendId;
		public String sendNickName;
		public String sendHeadImg;
		public String content;
		public String sendTime;

		public Entry() {
		}

		/**
		 * The six strings are read in this fixed order, and changing it breaks decoding of every
		 * later field in the record.
		 */
		Entry(NetReader reader) {
			msgId = reader.readString();
			sendId = reader.readString();
			sendNickName = reader.readString();
			sendHeadImg = reader.readString();
			content = reader.readString();
			sendTime = reader.readString();
		}
	}
}
