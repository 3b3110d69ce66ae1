// Stand-in for the book server (see BookServer): the style-page forms and items it sends in 8001 and
// 7001 replies. Each item factory lists its fields in the order ProtocolData.PortalItem_* reads them.
package com.tormelin.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Portal {

	/** NdDataConst.FormStyle values */
	public static final int WIN_AD = 1, TOP_IMG = 2, TOP_TXT = 3, WIN_MESSAGE = 4, WIDGET_PAGE = 5, WIN_MIX = 6,
			DETAIL_WEB = 7, OPT_WIDGET_BUTTON = 8, COMMENT = 9, DETAIL_HERO = 10, DETAIL_HASTEN = 11, SIGN_IN = 12,
			LINEAR_SCROLLING = 13, PYH_CONTENT = 14, HEAD_AD = 15, WIN_EDIT = 16, COMMENT_APPROVE = 17;

	/** One form (ProtocolData.PortalForm). */
	public static class Form {
		int style;
		String formName = "";
		String caption = "";
		String subCaption = "";
		int groupIndex;
		int rowCol = 1;
		int recordCount;
		String tabButtonAction = "";
		String tabButtonCaption = "";
		String listButtonAction = "";
		final List<Item> items = new ArrayList<Item>();

		public Form(int style, String formName, String caption) {
			this.style = style;
			this.formName = formName;
			this.caption = caption;
		}

		public Form add(Item... more) {
			items.addAll(Arrays.asList(more));
			recordCount = items.size();
			return this;
		}

		public Form rowCol(int rowCol) {
			this.rowCol = rowCol;
			return this;
		}

		public Form more(String caption, String action) {
			this.tabButtonCaption = caption;
			this.tabButtonAction = action;
			return this;
		}

		void write(ProtocolWriter w) {
			w.writeInt(style).writeString(formName).writeString(caption).writeString(subCaption)
					.writeInt(groupIndex).writeInt(rowCol).writeInt(recordCount).writeString(tabButtonAction)
					.writeString(tabButtonCaption).writeString(listButtonAction);
			writeItems(w, items);
		}
	}

	/** One item: its type code (-1: none written) and field values (String, Integer, Long or a nested list). */
	public static class Item {
		final int type;
		final Object[] values;

		Item(int type, Object... values) {
			this.type = type;
			this.values = values;
		}
	}

	static void writeItems(ProtocolWriter w, List<Item> items) {
		w.writeList(items, new ProtocolWriter.Item<Item>() {
			@SuppressWarnings("unchecked")
			public void write(ProtocolWriter w, Item item) {
				if (item.type >= 0) {
					w.writeInt(item.type);
				}
				for (Object v : item.values) {
					if (v instanceof Integer) {
						w.writeInt((Integer) v);
					} else if (v instanceof Long) {
						w.writeInt64((Long) v);
					} else if (v instanceof List) {
						writeItems(w, (List<Item>) v);
					} else {
						w.writeString((String) v);
					}
				}
			}
		});
	}

	static void writeForms(ProtocolWriter w, List<Form> forms) {
		w.writeList(forms, new ProtocolWriter.Item<Form>() {
			public void write(ProtocolWriter w, Form form) {
				form.write(w);
			}
		});
	}

	/** Cover with title: img, maskImg, title, href */
	public static Item style2(String img, String title, String href) {
		return new Item(2, img, "", title, href);
	}

	/** Text link: showType, title, href */
	public static Item style4(String title, String href) {
		return new Item(4, 0, title, href);
	}

	/** Introduction text */
	public static Item style5(String introduce) {
		return new Item(5, introduce);
	}

	/** Button: caption, href, img, clickCommand, mockType */
	public static Item style7(String caption, String href) {
		return new Item(7, caption, href, "", "", 0);
	}

	/** Button shown by a form view of its mock type (NdDataConst.MockType value) */
	public static Item style7(String caption, String href, String img, int mockType) {
		return new Item(7, caption, href, img, "", mockType);
	}

	/** Button with a click command (an ActionID link answered with a count, 13008) */
	public static Item style7(String caption, String href, String img, String clickCommand, int mockType) {
		return new Item(7, caption, href, img, clickCommand, mockType);
	}

	/** Hero area marker: heroAreaType (NdDataConst.HeroAreaType value) */
	public static Item style10(int heroAreaType) {
		return new Item(10, heroAreaType);
	}

	/** Marquee line: left, leftIcon, rightHref, animateType, animateTimer, animateOneScreenTimer, items */
	public static Item style13(String left, int animateType) {
		return new Item(13, left, "", "", animateType, 3, 1, new ArrayList<Item>());
	}

	/** Edit box submit: href, minLength, maxLength */
	public static Item style14(String href, int minLength, int maxLength) {
		return new Item(14, href, minLength, maxLength);
	}

	/** Up-voters: recordCount, names (16 children: title) */
	public static Item style16(String... names) {
		List<Item> children = new ArrayList<Item>();
		for (String name : names) {
			children.add(new Item(1601, name));
		}
		return new Item(16, names.length, children);
	}

	/** Header-talk text: title, subTitle, extendTitle, content, chapterID, hasUpVote */
	public static Item style17(String title, String subTitle, String content, String chapterId) {
		return new Item(17, title, subTitle, "", content, chapterId, 0);
	}

	/**
	 * Sign-in: userRewardMessageInfo, userRewardButtonCaption, userRewardActionUrl, giftDetailHref,
	 * one day (12 child: caption, getCoinCount, rewardImgType) per given caption; the first
	 * (signed) days are signed (2), the next unsigned (1), the rest open (0)
	 */
	public static Item style12(String message, String button, String actionUrl, String detailHref, int signed,
			String... days) {
		List<Item> children = new ArrayList<Item>();
		for (int i = 0; i < days.length; i++) {
			children.add(new Item(1201, days[i], String.valueOf(10 * (i + 1)), i < signed ? 2 : i == signed ? 1 : 0));
		}
		return new Item(12, message, button, actionUrl, detailHref, children);
	}

	/** Book head: title, img, resID */
	public static Item style8(String title, String img, String resId) {
		return new Item(8, title, img, resId);
	}

	/** Comment (see ProtocolData.PortalItem_Style9.read for the order) */
	public static Item style9(String commentId, String title, String content, String userName, String upCount,
			int hasUpVote, String replyHref, String bookHref, String href, List<Item> children, List<Item> controls) {
		return new Item(9, commentId, title, content, userName, "", "", 0, "", upCount, hasUpVote, 0, 0, 0, replyHref,
				bookHref, href, String.valueOf(children.size()), "0", 0, "", "", "", 5, "", children, controls);
	}

	/** Reply to a comment: commentID, userName, content, replyHref */
	public static Item style9Child(String commentId, String userName, String content) {
		return new Item(901, commentId, userName, content, "");
	}

	/** Comment-entry counts: one entry of caption, actionUrl, newCount (entries carry no type code) */
	public static Item style19(String caption, String actionUrl, int newCount) {
		List<Item> entries = new ArrayList<Item>();
		entries.add(new Item(-1, caption, actionUrl, newCount));
		return new Item(19, entries);
	}
}
