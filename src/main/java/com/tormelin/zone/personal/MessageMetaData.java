/*
 * Plain serializable record of one message conversation row: sender identity, message text,
 * timestamp, and read, send, reply and unread-count flags.
 */
package com.tormelin.zone.personal;

import java.io.Serializable;

public class MessageMetaData {
	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public long msgId;
		public String uid;
		public String nickName;
		public String headUrl;
		public boolean isRead;
		public String msg;
		public String ts;
		public boolean sendSuccess;
		public boolean isReply;
		public int noRead;
		public boolean showTime;
	}
}
