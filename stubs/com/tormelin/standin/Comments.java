// Stand-in for the book server's comments (see BookServer): each book's comments with their replies
// and up-votes, and each book's flowers and eggs, as BookServerData.COMMENTS starts them and the
// app's posts add to them (7001 new comment, reply, flower or egg; 30002 and 13008 up-votes, 30003 their
// cancel), kept while the server runs. The comment page (8001/30001) and its bar (9002) show what is kept;
// an account up-votes a comment once, and the page offers it the cancel instead.
package com.tormelin.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Comments {

	/** book id -> its comments: {id, title, text, user, up-votes} */
	private final Map<String, List<String[]>> comments = new HashMap<String, List<String[]>>();
	/** comment id -> its replies: {user, text} */
	private final Map<String, List<String[]>> replies = new HashMap<String, List<String[]>>();
	/** "book id/type" -> flowers (type 3) or eggs (type 4) */
	private final Map<String, Integer> votes = new HashMap<String, Integer>();
	/** comment id -> the accounts that up-voted it */
	private final Map<String, java.util.Set<String>> voters = new HashMap<String, java.util.Set<String>>();
	private int next;

	Comments() {
		for (String[] c : BookServerData.COMMENTS) {
			of(c[0]).add(new String[] { c[1], c[2], c[3], c[4], c[5] });
			for (int i = 6; i + 1 < c.length; i += 2) {
				repliesOf(c[1]).add(new String[] { c[i], c[i + 1] });
			}
		}
		next = BookServerData.COMMENTS.length;
	}

	private List<String[]> of(String bookId) {
		if (!comments.containsKey(bookId)) {
			comments.put(bookId, new ArrayList<String[]>());
		}
		return comments.get(bookId);
	}

	private List<String[]> repliesOf(String commentId) {
		if (!replies.containsKey(commentId)) {
			replies.put(commentId, new ArrayList<String[]>());
		}
		return replies.get(commentId);
	}

	/** The comment with this id, or null */
	private String[] comment(String commentId) {
		for (List<String[]> list : comments.values()) {
			for (String[] c : list) {
				if (c[0].equals(commentId)) {
					return c;
				}
			}
		}
		return null;
	}

	/** The comment page of a book (8001 pageid=comment, 30001) as an account (null for none) sees it; null when there is no such book */
	synchronized List<Portal.Form> page(String bookId, String account) {
		BookServerData.Book b = BookServerData.book(bookId);
		if (b == null) {
			return null;
		}
		Portal.Form form = new Portal.Form(Portal.COMMENT, "comments", "书友评论");
		for (String[] c : of(bookId)) {
			form.add(item(b, c, account));
		}
		List<Portal.Form> forms = new ArrayList<Portal.Form>();
		forms.add(form);
		return forms;
	}

	/** A comment of book b as its page shows it to an account (style 9), with its replies */
	private Portal.Item item(BookServerData.Book b, String[] c, String account) {
		List<Portal.Item> children = new ArrayList<Portal.Item>();
		for (String[] r : repliesOf(c[0])) {
			children.add(Portal.style9Child(c[0] + "-" + (children.size() + 1), r[0], r[1]));
		}
		// the quick-vote popup shows DETAIL_RPRCO buttons: up-vote (COMMEND) and reply (REVERT_COMMENT)
		List<Portal.Item> controls = new ArrayList<Portal.Item>(Arrays.asList(
				Portal.style7(voted(c[0], account) ? "取消" : "赞", upVoteHref(c[0], account), "",
						BookServerData.API + "?ActionID=13008&commentid=" + c[0], 4),
				Portal.style7("回复", BookServerData.replyHref(c[0]), "", 4)));
		return Portal.style9(c[0], c[1], c[2], c[3], c[4], voted(c[0], account) ? 1 : 0, BookServerData.replyHref(c[0]),
				b.detailHref(), b.detailHref(), children, controls);
	}

	private boolean voted(String commentId, String account) {
		return voters.containsKey(commentId) && voters.get(commentId).contains(account);
	}

	/** The up-vote link of a comment (30002), or its cancel (30003) for an account that up-voted it */
	private String upVoteHref(String commentId, String account) {
		String href = BookServerData.upVoteHref(commentId);
		return voted(commentId, account) ? href.replace("actionid=30002", "actionid=30003") : href;
	}

	/** The forms a 7001 action answers with: a new comment (type=comment) as its page shows it, else none */
	synchronized List<Portal.Form> answer(Map<String, String> p) {
		List<Portal.Form> forms = new ArrayList<Portal.Form>();
		if ("comment".equals(p.get("type"))) {
			List<String[]> list = of(p.get("bookid"));
			forms.add(new Portal.Form(Portal.COMMENT, "comments", "")
					.add(item(BookServerData.book(p.get("bookid")), list.get(list.size() - 1), null)));
		}
		return forms;
	}

	/** A book's comments, which its page's comment entry counts */
	synchronized int count(String bookId) {
		return of(bookId).size();
	}

	/** 9002 of a book as an account sees it: its comment count, and the up-vote (or cancel) of its first comment with that comment's up-votes */
	synchronized byte[] bar9002(String sid, String bookId, String account) {
		List<String[]> list = of(bookId);
		String[] first = list.isEmpty() ? new String[] { "", "", "", "", "0" } : list.get(0);
		return Replies.comments9002(sid, bookId, list.size(), upVoteHref(first[0], account), first[4]);
	}

	/**
	 * An up-vote (by 1: 30002, 13008) or its cancel (by -1: 30003) of a comment by an account (null when
	 * unsigned, counted always): counted only when the account has not up-voted it, or, for a cancel, has;
	 * its up-votes now, or -1 when there is no such comment
	 */
	synchronized int upVote(String commentId, int by, String account) {
		String[] c = comment(commentId);
		if (c == null) {
			return -1;
		}
		if (!voters.containsKey(commentId)) {
			voters.put(commentId, new java.util.HashSet<String>());
		}
		if (account == null || (by > 0 ? voters.get(commentId).add(account) : voters.get(commentId).remove(account))) {
			c[4] = String.valueOf(Replies.number(c[4], 0) + by);
		}
		return Replies.number(c[4], 0);
	}

	/**
	 * A 7001/30002/30003 action of a signed-in account: a reply to a comment (type=reply, commentid,
	 * content), a new comment on a book (type=comment, bookid, content), a flower or an egg for a
	 * book (type 3, 4, bookid), an up-vote (30002) or its cancel (30003). The count it leaves (replies of the comment,
	 * comments of the book, flowers or eggs of the book, up-votes), or -1 for any other action.
	 */
	synchronized int act(int act, String account, Map<String, String> p) {
		String type = String.valueOf(p.get("type"));
		String bookId = p.get("bookid");
		String content = p.get("content");
		if (act == 30002 || act == 30003) {
			return upVote(p.get("commentid"), act == 30002 ? 1 : -1, account);
		}
		if (act != 7001) {
			return -1;
		}
		if ("reply".equals(type) && content != null && comment(p.get("commentid")) != null) {
			repliesOf(p.get("commentid")).add(new String[] { account, content });
			return repliesOf(p.get("commentid")).size();
		}
		if ("comment".equals(type) && content != null && BookServerData.book(bookId) != null) {
			of(bookId).add(new String[] { "c" + ++next, "", content, account, "0" });
			return of(bookId).size();
		}
		if (("3".equals(type) || "4".equals(type)) && BookServerData.book(bookId) != null) {
			String key = bookId + "/" + type;
			votes.put(key, votes.containsKey(key) ? votes.get(key) + 1 : 1);
			return votes.get(key);
		}
		return -1;
	}
}
