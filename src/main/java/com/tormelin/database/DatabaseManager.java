/*
 * Opens the current user's message database by user id.
 */
package com.tormelin.database;

import com.tormelin.bookshelf.usergrade.SmsDetailActivity;
import com.tormelin.zone.personal.MessageMetaDBHelper;

/**
 * 按当前登录用户打开的数据库
 */
public final class DatabaseManager {

	private DatabaseManager() {
	}

	/**
	 * 当前用户的消息库
	 */
	public static MessageMetaDBHelper getDBHelper() {
		// A new helper is built on every call, named by the user id turned into a string.
		return new MessageMetaDBHelper(SmsDetailActivity.getUid() + "");
	}
}
