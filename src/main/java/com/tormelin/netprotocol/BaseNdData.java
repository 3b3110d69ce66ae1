/*
 * Base for paged list replies. The constructor reads the packet header through NetReader and keeps
 * the result code and message. Only when check() succeeds does it read the Pagination block and
 * then call the subclass read hook for the body. That hook runs inside this constructor, before
 * the subclass constructor body.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

import java.io.Serializable;

/**
 * 列表类数据的基类：包头之后是分页信息。
 */
public class BaseNdData implements Serializable {

	private static final long serialVersionUID = 1L;

	public int resultState;
	public String errMsg;
	public Pagination pagination;

	public BaseNdData() {
	}

	public BaseNdData(byte[] data) {
		if (data == null) {
			// A null body is marked with result -1, so callers see a failed state instead of a
			// crash.
			resultState = -1;
			return;
		}
		NetReader reader = new NetReader(data);
		boolean ok = reader.check();
		resultState = reader.getResult();
		errMsg = reader.getErrorMsg();
		if (ok) {
			pagination = new Pagination(reader);
			read(reader);
		}
	}

	/** 读分页之后的正文 */
	protected void read(NetReader reader) {
	}

	/** 分页：页号从 1 开始 */
	public static class Pagination implements Serializable {
		private static final long serialVersionUID = 1L;
		public int pageIndex = 1;
		public int pageSize = 20;
		public int recordNum;
		public int pageNum;

		public Pagination() {
		}

		public Pagination(NetReader reader) {
			pageIndex = reader.readInt();
			pageSize = reader.readInt();
			recordNum = reader.readInt();
			pageNum = reader.readInt();
		}
	}
}
