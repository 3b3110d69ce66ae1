/*
 * Parses the purchased-resource reply: after the header and pagination, read takes the item id and
 * then its download URL, in that order.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

/**
 * 已购资源的下载信息。
 */
public class NdPurchaseData extends BaseNdData {

	private static final long serialVersionUID = 1L;

	public String itemId;
	public String downloadUrl;

	public NdPurchaseData(byte[] data) {
		super(data);
	}

	@Override
	protected void read(NetReader reader) {
		itemId = reader.readString();
		downloadUrl = reader.readString();
	}
}
