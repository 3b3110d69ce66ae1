// Stand-in for the book server (see BookServer): the binary replies it builds with ProtocolWriter,
// one method per reply; each writes its fields in the order the matching ProtocolData class reads.
// Run as a program it writes the saved 10011 reply the app ships as its asset zone.cfg:
//   java com.tormelin.standin.Replies <path to zone.cfg>
package com.tormelin.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Replies {

	static final int OK = 10000;
	static final int NEED_LOGIN = 10003;
	static final int UNPAID = -14;

	static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	/** 10011 (field order: ProtocolData.Response_10011.read) */
	public static byte[] zoneConfig(String sid) {
		return zoneConfig(sid, BookServerData.FETCH_URL);
	}

	/** fetchUrl: the web-book API base the app is to use */
	public static byte[] zoneConfig(String sid, String fetchUrl) {
		ProtocolWriter w = new ProtocolWriter(OK, "", 10011, sid);
		w.writeInt(0);
		List<String[][]> frames = new ArrayList<String[][]>();
		frames.add(BookServerData.TABS);
		w.writeList(frames, new ProtocolWriter.Item<String[][]>() {
			public void write(ProtocolWriter w, String[][] tabs) {
				w.writeString("书城");
				List<String[]> list = new ArrayList<String[]>();
				Collections.addAll(list, tabs);
				w.writeList(list, new ProtocolWriter.Item<String[]>() {
					public void write(ProtocolWriter w, String[] tab) {
						w.writeString(tab[0]).writeString(tab[1]);
					}
				});
			}
		});
		w.writeString(fetchUrl);
		w.writeInt(50);
		w.writeString(BookServerData.SEARCH_URL);
		w.writeString(BookServerData.API + "?ActionID=8001&pageid=book");
		w.writeString(BookServerData.API + "?ActionID=20002");
		w.writeBool(false);
		w.writeString(BookServerData.HOST + "/adv/init");
		w.writeString(BookServerData.HOST + "/push?");
		w.writeInt(0);
		return w.toBytes();
	}

	/** 8001 (ProtocolData.Response_8001.read) */
	static byte[] page8001(int act, String sid, String title, List<Portal.Form> forms, byte[] data) {
		ProtocolWriter w = new ProtocolWriter(OK, "", act, sid);
		w.writeString(title).writeInt(0).writeString("").writeString("").writeBlob(data);
		Portal.writeForms(w, forms);
		w.writeInt(1).writeInt(20).writeInt(forms.size()).writeInt(1);
		return w.toBytes();
	}

	/** 9002 (Response_9002.read): the comment link and up-vote link with their counts (captions) */
	static byte[] comments9002(String sid, String bookId, int comments, String upVoteHref, String upVotes) {
		ProtocolWriter w = new ProtocolWriter(OK, "", 9002, sid);
		List<String[]> controls = new ArrayList<String[]>();
		controls.add(new String[] { String.valueOf(comments), BookServerData.commentHref(bookId) });
		controls.add(new String[] { upVotes, upVoteHref });
		w.writeList(controls, new ProtocolWriter.Item<String[]>() {
			public void write(ProtocolWriter w, String[] c) {
				w.writeString(c[0]).writeString(c[1]);
			}
		});
		return w.toBytes();
	}

	/** 7001 (Response_7001.read) */
	static byte[] userDo7001(int act, String sid) {
		return userDo7001(act, sid, 1, new ArrayList<Portal.Form>());
	}

	/** 7001 with the count the action leaves (Comments.act) and the forms it answers with (Comments.answer) */
	static byte[] userDo7001(int act, String sid, int count, List<Portal.Form> forms) {
		ProtocolWriter w = new ProtocolWriter(OK, "", act, sid);
		w.writeString("操作成功").writeInt(1).writeString(String.valueOf(count));
		Portal.writeForms(w, forms);
		return w.toBytes();
	}

	/** 6009 (Response_6009.read): the shelf's book ids matched to store ids */
	static byte[] shelf6009(String sid, String bookIds) {
		ProtocolWriter w = new ProtocolWriter(OK, "", 6009, sid);
		List<String> ids = new ArrayList<String>();
		if (bookIds != null) {
			for (String id : bookIds.split(",")) {
				if (BookServerData.book(id.trim()) != null) {
					ids.add(id.trim());
				}
			}
		}
		w.writeList(ids, new ProtocolWriter.Item<String>() {
			public void write(ProtocolWriter w, String id) {
				w.writeString(id).writeString(id);
			}
		});
		return w.toBytes();
	}

	/** 20004 (MultiBuyCheckResponse.read): refused, with a recharge hint */
	static byte[] batchCheck(String sid, boolean loggedIn) {
		if (!loggedIn) {
			return new ProtocolWriter(NEED_LOGIN, "请先登录", 20004, sid).toBytes();
		}
		ProtocolWriter w = new ProtocolWriter(UNPAID, "余额不足", 20004, sid);
		w.writeInt(1).recordBegin().writeString("余额不足，请先充值").writeString(BookServerData.HOST + "/recharge")
				.recordEnd();
		return w.toBytes();
	}

	/** 20008 (GetFontInfoResponse.read): a free font (price 0) counts as bought, as the typeface store treats it */
	static byte[] fonts(String sid) {
		ProtocolWriter w = new ProtocolWriter(OK, "", 20008, sid);
		List<String[]> list = new ArrayList<String[]>();
		Collections.addAll(list, BookServerData.FONTS);
		w.writeList(list, new ProtocolWriter.Item<String[]>() {
			public void write(ProtocolWriter w, String[] f) {
				int price = number(f[4], 0);
				w.writeString(f[0]).writeString(f[1]).writeString(f[2]).writeString(price == 0 ? f[3] : "")
						.writeInt(price).writeInt(price == 0 ? 1 : 0);
			}
		});
		return w.toBytes();
	}

	/** 30010 (GetUserInfoResponse.read) */
	/** user: {nickname, gender, mail, picture URL}; balance: {coins, gift money, tickets} (the account's) */
	static byte[] userInfo(String sid, String account, String[] user, int[] balance) {
		if (account == null || account.length() == 0) {
			return new ProtocolWriter(NEED_LOGIN, "请先登录", 30010, sid).toBytes();
		}
		ProtocolWriter w = new ProtocolWriter(OK, "", 30010, sid);
		w.writeString(String.valueOf(Math.abs(account.hashCode()))).writeString(account)
				.writeString(user[0]).writeString(user[3])
				.writeInt(number(user[1], 0)).writeInt(balance[0]).writeInt(balance[1]).writeInt(0)
				.writeString("").writeInt(balance[2]);
		return w.toBytes();
	}

	/** 50001-50003 (NdPlugInData: pagination, vipBaseUrl, plug-ins) */
	static byte[] plugins(int act, String sid) {
		return plugins(act, sid, null);
	}

	/** type: only the plug-ins of that type (50002), or all when null */
	static byte[] plugins(int act, String sid, String type) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] p : BookServerData.PLUGINS) {
			if (type == null || type.equals(p[2])) {
				list.add(p);
			}
		}
		return pluginList(act, sid, list);
	}

	/** 50003: the fonts, in the plug-in columns (id, item id, type 2, name, package, download, poster, size, remark, price) */
	static byte[] typefaces(int act, String sid) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] f : BookServerData.FONTS) {
			list.add(new String[] { f[0], f[0], "2", f[1], "", f[3], f[2], "2M", f[1], f[4] });
		}
		return pluginList(act, sid, list);
	}

	private static byte[] pluginList(int act, String sid, List<String[]> list) {
		ProtocolWriter w = new ProtocolWriter(OK, "", act, sid);
		w.writeInt(1).writeInt(20).writeInt(list.size()).writeInt(1);
		w.writeString(BookServerData.HOST + "/vip/");
		w.writeList(list, new ProtocolWriter.Item<String[]>() {
			public void write(ProtocolWriter w, String[] p) {
				w.writeString(p[0]).writeString(p[1]).writeInt(number(p[2], 0)).writeString(p[3]).writeString(p[4])
						.writeString(p[5]).writeString(p[6]).writeString(p[7]).writeString(p[8])
						.writeInt(number(p[9], 0)).writeString(p[3]).writeInt(0);
			}
		});
		return w.toBytes();
	}

	/** LoginResponse: code, message, no user record (account null) */
	static byte[] loginReply(String sid, int code, String message, String account) {
		return loginReply(sid, code, message, account, null, null);
	}

	/** LoginResponse: code, message, then the account's record when account is given (user, balance as for userInfo) */
	static byte[] loginReply(String sid, int code, String message, String account, String[] user, int[] balance) {
		ProtocolWriter w = new ProtocolWriter(OK, "", 1002, sid);
		w.writeInt(code).writeString(message);
		if (account == null) {
			w.writeInt(0);
		} else {
			w.writeInt(1).recordBegin().writeInt64(Math.abs((long) account.hashCode())).writeString(account)
					.writeString(user[0]).writeString(user[3]).writeInt(balance[0]).writeInt(balance[1])
					.writeInt(number(user[1], 0)).writeInt(0).writeInt(0).writeString(BookServerData.HOST + "/user/" + account)
					.writeString(user[2]).writeInt(1).writeInt(account.matches("[0-9]+") ? 1 : 0).recordEnd();
		}
		return w.toBytes();
	}

	public static void main(String[] args) throws IOException {
		File out = new File(args[0]);
		if (out.getParentFile() != null) {
			out.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(out);
		try {
			fos.write(zoneConfig(""));
		} finally {
			fos.close();
		}
	}
}
