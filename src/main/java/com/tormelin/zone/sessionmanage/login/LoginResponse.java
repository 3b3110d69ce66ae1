/*
 * Reply to the account actions, built from raw bytes with NetReader. A failed header check keeps
 * code -1 and takes the reader's error message. After code and message comes a record count. When
 * the count is above zero, one user record is read into LoginData in a fixed field order.
 */
package com.tormelin.zone.sessionmanage.login;

import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;

/**
 * 账号接口（登录、注册、取号）的应答：包头之后是 int code（0 成功，2 会话失效）、str message，
 * code 为 0 且是登录时再跟一条用户记录。会话号在包头的 SID 里，由 NetReader 记下。
 */
public class LoginResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays -1 when there are no bytes or the header check fails, which callers treat as failure.
	 */
	public int code = -1;
	public String message;
	public LoginData data;

	public static class LoginData implements Serializable {
		private static final long serialVersionUID = 1L;
		public long userId;
		public String account;
		public String nickName;
		public String sessionId;
		public String headUrl;
		public int balance;
		public int giftBalance;
		public int gender;
		public int vipLevel;
		public int vipScore;
		public String infoUrl;
		public String email;
		public int expLevel;
		public boolean autoAccount;
	}

	public LoginResponse() {
	}

	public LoginResponse(byte[] bytes) {
		if (bytes == null) {
			return;
		}
		NetReader reader = new NetReader(bytes);
		if (!reader.check()) {
			message = reader.getErrorMsg();
			return;
		}
		code = reader.readInt();
		message = reader.readString();
		// Fields must be read in exactly the reply's order; one read out of place shifts every
		// later value.
		if (reader.readInt() > 0) {
			reader.recordBegin();
			LoginData d = new LoginData();
			d.userId = reader.readInt64();
			d.account = reader.readString();
			d.nickName = reader.readString();
			// Taken from the packet header, not from the record, so it consumes no record bytes.
			d.sessionId = reader.getSessionId();
			d.headUrl = reader.readString();
			d.balance = reader.readInt();
			d.giftBalance = reader.readInt();
			d.gender = reader.readInt();
			d.vipLevel = reader.readInt();
			d.vipScore = reader.readInt();
			d.infoUrl = reader.readString();
			d.email = reader.readString();
			d.expLevel = reader.readInt();
			// Only the value 1 counts as true.
			d.autoAccount = reader.readInt() == 1;
			reader.recordEnd();
			data = d;
		}
	}
}
