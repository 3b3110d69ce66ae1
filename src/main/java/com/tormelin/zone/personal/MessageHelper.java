/*
 * Keeps the message entries waiting for deletion and waiting to be sent in a message panel, and
 * each list is emptied by its own release method.
 */
package com.tormelin.zone.personal;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息面板中等待删除、等待发送的消息，面板关闭时释放
 */
class MessageHelper {
	private final List<MessageMetaData.Entry> deleteEntrys = new ArrayList<MessageMetaData.Entry>();
	private final List<MessageMetaData.Entry> sendEntrys = new ArrayList<MessageMetaData.Entry>();

	void releaseDeleteMessageEntrys() {
		deleteEntrys.clear();
	}

	void releaseSendMessageEntrys() {
		sendEntrys.clear();
	}
}
