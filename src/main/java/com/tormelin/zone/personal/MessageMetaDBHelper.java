package com.tormelin.zone.personal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.personal.MessageMetaData.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageMetaDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "message_meta_";

	private static final String TABLE_MESSAGE = "table_message";
	private static final String COLUMNS[] = { "msg_id", "uid", "nick_name",
			"head_url", "is_read", "msg", "ts", "send_success", "is_reply",
			"show_time" };

	private static final String SQL_CREATE_MESSAGE = " create table if not exists "
			+ TABLE_MESSAGE
			+ "(msg_id integer primary key autoincrement, "
			+ "uid text, "
			+ "nick_name text, "
			+ "head_url text,  "
			+ "is_read integer, "
			+ "msg text, "
			+ "ts text, "
			+ "send_success integer, is_reply integer, show_time integer)";

	private static final int VERSION = 1;

	private static final int COLUMN_MSG_ID = 0;
	private static final int COLUMN_UID = 1;
	private static final int COLUMN_NICK_NAME = 2;
	private static final int COLUMN_HEAD_URL = 3;
	private static final int COLUMN_IS_READ = 4;
	private static final int COLUMN_MSG = 5;
	private static final int COLUMN_TS = 6;
	private static final int COLUMN_SEND_SUCCESS = 7;
	private static final int COLUMN_IS_REPLY = 8;
	private static final int COLUMN_SHOW_TIME = 9;
	
	/**
	 * One database file per user, e.g. userId "123" opens "message_meta_123.db".
	 */
	public MessageMetaDBHelper(String userId) {
		super(ApplicationInit.appContext, DB_NAME + userId +".db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			db.execSQL(SQL_CREATE_MESSAGE);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is created here only when oldVersion is 0 or below. Any other version change
		// leaves the schema as it is.
		if (oldVersion <= 0) {
			try {
				db.execSQL(SQL_CREATE_MESSAGE);
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}

	/**
	 * Entry转换为ContentValues
	 * 
	 * @param entry
	 *            Entry
	 * @return ContentValues
	 */
	private ContentValues getValues(Entry entry) {
		ContentValues values = null;
		if (entry != null) {
			values = new ContentValues();
			values.put(COLUMNS[COLUMN_UID], entry.uid);
			values.put(COLUMNS[COLUMN_NICK_NAME], entry.nickName);
			values.put(COLUMNS[COLUMN_HEAD_URL], entry.headUrl);
			values.put(COLUMNS[COLUMN_IS_READ], entry.isRead ? 1 : 0);
			values.put(COLUMNS[COLUMN_MSG], entry.msg);
			values.put(COLUMNS[COLUMN_TS], entry.ts);
			values.put(COLUMNS[COLUMN_SEND_SUCCESS], entry.sendSuccess ? 1 : 0);
			values.put(COLUMNS[COLUMN_IS_REPLY], entry.isReply ? 1 : 0);
			values.put(COLUMNS[COLUMN_SHOW_TIME], entry.showTime ? 1 : 0);
		}

		return values;
	}

	/**
	 * 根据Cursor转换Entry
	 * 
	 * @param cursor
	 *            Cursor
	 * @return Entry
	 */
	private Entry createEntry(Cursor cursor) {
		Entry entry = null;
		if (cursor != null && !cursor.isClosed()) {
			entry = new Entry();
			entry.msgId = cursor.getLong(COLUMN_MSG_ID);
			entry.uid = cursor.getString(COLUMN_UID);
			entry.nickName = cursor.getString(COLUMN_NICK_NAME);
			entry.headUrl = cursor.getString(COLUMN_HEAD_URL);
			entry.isRead = cursor.getInt(COLUMN_IS_READ) == 1;
			entry.msg = cursor.getString(COLUMN_MSG);
			entry.ts = cursor.getString(COLUMN_TS);
			entry.sendSuccess = cursor.getInt(COLUMN_SEND_SUCCESS) == 1;
			entry.isReply = cursor.getInt(COLUMN_IS_REPLY) == 1;
			entry.showTime = cursor.getInt(COLUMN_SHOW_TIME) == 1;
		}

		return entry;
	}

	/**
	 * 获取所有主列表数据
	 * 
	 */
	public List<Entry> getMainList() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		Entry entry = null;

		List<Entry> list = new ArrayList<Entry>();
		try {
			db = getWritableDatabase();

			// Columns are listed in table order so createEntry's fixed indices still apply;
			// max(msg_id) sits at index 0. With a single max() aggregate, SQLite takes the bare
			// columns from the row that holds the max. Each uid therefore yields its newest
			// message, and conversations are ordered newest first.
			String sql = "select max(" + COLUMNS[COLUMN_MSG_ID] + "), "
					+ "uid, nick_name, head_url, is_read, msg, ts, send_success, is_reply, show_time"
					+ " from " + TABLE_MESSAGE
					+ " group by uid order by " + COLUMNS[COLUMN_MSG_ID]
					+ " desc ";

			cursor = db.rawQuery(sql, null);

			// Each conversation row also runs an unread count for its uid, so one list load costs
			// one extra query per distinct uid.
			while (cursor.moveToNext()) {
				entry = createEntry(cursor);
				entry.noRead = countNoRead(entry.uid);
				list.add(entry);
			}
			close(cursor);
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(db);
		}

		return list;
	}

	/**
	 * 统计指定用户的未读消息数
	 * 
	 */
	public Integer countNoRead(String uid) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = getWritableDatabase();

			String sql = "select " + COLUMNS[COLUMN_UID] + ", count(1) from "
					+ TABLE_MESSAGE + " where " + COLUMNS[COLUMN_IS_READ]
					+ "=0 and " + COLUMNS[COLUMN_UID] + " = ?";

			cursor = db.rawQuery(sql, new String[] { uid });

			// An aggregate without group by always returns exactly one row, so an unknown uid
			// gives count 0 rather than an empty cursor.
			count = cursor.moveToFirst() ? cursor.getInt(1) : 0;

			close(cursor);
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(db);
		}

		return count;
	}

	/**
	 * 统计所有未读消息数
	 * 
	 */
	public Integer countNoRead() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int count = 0;
		try {
			db = getWritableDatabase();

			String sql = "select " + COLUMNS[COLUMN_UID] + ", count(1) from "
					+ TABLE_MESSAGE + " where " + COLUMNS[COLUMN_IS_READ]
					+ "=0";

			cursor = db.rawQuery(sql, new String[]{});

			count = cursor.moveToFirst() ? cursor.getInt(1) : 0;

			close(cursor);
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(db);
		}

		return count;
	}
	
	/**
	 * 获取指定用户的消息
	 * 
	 */
	public List<Entry> getMessage(String uid, Integer limit) {
		List<Entry> results = new ArrayList<Entry>();

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = getWritableDatabase();

			// Newest first. A null limit returns every message of the uid. The limit is bound as a
			// text argument like "20".
			String sql = "select * from " + TABLE_MESSAGE + " where "
					+ COLUMNS[COLUMN_UID] + " = ? order by "
					+ COLUMNS[COLUMN_MSG_ID] + " desc";
			String[] selectionArgs = new String[] { uid };
			if (limit != null) {
				sql += " limit ?";
				selectionArgs = new String[] { uid, limit + "" };
			}

			cursor = db.rawQuery(sql, selectionArgs);

			if (cursor.moveToFirst()) {
				do {
					results.add(createEntry(cursor));
				} while (cursor.moveToNext());
			}

			close(cursor);
		} catch (Exception exception) {
			Logger.e(exception);
		} finally {
			close(db);
		}

		return results;
	}

	/**
	 * 获取指定用户在msgId之前的消息
	 * 
	 */
	public List<Entry> getMessage(String uid, int msgId, Integer limit) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Entry> list = new ArrayList<Entry>();
		try {
			db = getWritableDatabase();

			String sql = "select * from " + TABLE_MESSAGE + " where uid = ? and "
					+ COLUMNS[COLUMN_MSG_ID] + " < ? order by "
					+ COLUMNS[COLUMN_MSG_ID] + " desc";
			String[] selectionArgs = new String[] { uid, msgId + "" };
			if (limit != null) {
				sql += " limit ?";
				selectionArgs = new String[] { uid, msgId + "", limit + "" };
			}

			cursor = db.rawQuery(sql, selectionArgs);

			while (cursor.moveToNext()) {
				list.add(createEntry(cursor));
			}

			close(cursor);
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(db);
		}
		return list;
	}

	public void addRecvMessage(ContentValues values) {
		SQLiteDatabase db = null;
		try {
			// 计算时间显示
			values.put(COLUMNS[COLUMN_SHOW_TIME], ifShowTime(values.getAsString("uid"),values.getAsString("ts") ));
			
			db = getWritableDatabase();
			// insert returns -1 when the row cannot be written, so entry.msgId becomes -1 in that
			// case. msg_id is never put into the values, so the autoincrement column assigns it.
			db.insert(TABLE_MESSAGE, null, values);
		} catch (Exception exception) {
			Logger.e(exception);
		} finally {
			close(db);
		}
	}

	/**
	 * 向数据库插入一条记录
	 */
	public void addMessage(Entry entry) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			entry.msgId = db.insert(TABLE_MESSAGE, null, getValues(entry));
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(db);
		}
	}

	public void addSendList(Entry entry) {

	}

	public void notifySendResult() {

	}

	public void updateSendState(boolean sendSuccess, Entry entry) {
		SQLiteDatabase db = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			db = getWritableDatabase();
			// Delete and re-insert rather than update, so the message gets a new, higher msg_id
			// and the current time as ts. It then sorts as the newest message, and entry.msgId is
			// replaced by the new id.
			db.execSQL("delete from " + TABLE_MESSAGE + " where "
					+ COLUMNS[COLUMN_MSG_ID] + "= ? ",
					new Object[] { entry.msgId });
			entry.sendSuccess = sendSuccess;
			entry.ts = df.format(new Date());
			this.addMessage(entry);
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(db);
		}
	}

	// 修改读状态
	public void setReadState(String uid) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.execSQL("update " + TABLE_MESSAGE + " set "
					+ COLUMNS[COLUMN_IS_READ] + "= ? where "
					+ COLUMNS[COLUMN_UID] + " = ? ", new Object[] { 1,
					uid });
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(db);
		}
	}

	/**
	 * A null uid deletes every message in the table. Otherwise all messages of that uid are
	 * deleted.
	 */
	public void deleteMsg(String uid) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			if (uid != null) {
				db.execSQL(
						"delete from " + TABLE_MESSAGE + " where "
								+ COLUMNS[COLUMN_UID] + " = ? ",
						new String[] { uid });
			} else {
				db.execSQL("delete from " + TABLE_MESSAGE);
			}
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(db);
		}
	}

	public void deleteOneMsg(int msgID) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.execSQL("delete from " + TABLE_MESSAGE + " where "
					+ COLUMNS[COLUMN_MSG_ID] + " = ? ",
					new String[] { msgID + "" });
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(db);
		}
	}

	/**
	 * 关闭一个sqlite3 数据库
	 * 
	 * @param db
	 *            数据库
	 */
	public void close(final SQLiteDatabase db) {
		if ((db != null) && db.isOpen()) {
			try {
				db.close();
			} catch (Exception ex) {
				Logger.printException(ex);
			}
		}
	}

	/**
	 * 关闭Cursor
	 * 
	 * @param cursor
	 *            cursor
	 */
	public void close(final Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception ex) {
				Logger.printException(ex);
			}
		}
	}
	
	/**
	 * Writes 10 uids ("0" to "9") with 4 messages each, 40 rows in all. Even j gives read, reply
	 * messages.
	 */
	public void initData() {
		for(int i=0; i<10; i++) {
			for (int j=0; j<4; j++) {
				Entry entry = new Entry();
				entry.uid = i + "";
				entry.nickName = "我是 i" + i;
				entry.headUrl = "http://www.baidu.com/img/bd_logo.png";
				entry.isRead = (j%2==0);
				entry.isReply = (j%2==0);
				entry.msg = (j%2==0)? "这是我的发送消息": "这是我的接收消息";
				entry.sendSuccess = true;
				entry.showTime = false;
				entry.ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				
				addMessage(entry);
			}
		}		
	}
	
	public boolean ifShowTime(String uid, String nowTs) {
		boolean flag = false;
		
		try {
			List<MessageMetaData.Entry> list = getMessage(uid, 1);
			if (list.size() <= 0) {
				flag = true;
			} else {
				
				String lastTs = list.get(0).ts;
				SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long lastTime = dFormat.parse(lastTs).getTime();
				long nowTime = dFormat.parse(nowTs).getTime();
				
				// A separator time is shown for the first message of a uid, or when the gap
				// exceeds 5 minutes (300000 ms). A gap of exactly 5:00 gives false, and an
				// unparsable ts also gives false.
				if (nowTime-lastTime > 5*60*1000) {
					flag = true;
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
		return flag;
	}
}
