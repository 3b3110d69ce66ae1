/*
 * Holds result codes and enums that map integers sent by the server to named values. Each enum
 * keeps its wire integer in value and offers a static lookup that scans values() in order and
 * returns a default constant (NONE, CLIENT, BOOK_COVER or INIT) for any integer it does not know.
 * An unknown server value therefore never throws.
 */
package com.tormelin.netprotocol;

/**
 * 协议常量：表单样式、模拟控件类型、英雄区类型等，value 为服务端下发的整数值。
 */
public class NdDataConst {

	/**
	 * Result code of a successful reply; NdDataHelper compares resultState against it.
	 */
	public static final int RESULT_OK = 10000;

	/** 需要登录 */
	public static final int RESULT_NEED_LOGIN = 10003;

	public enum FormStyle {
		NONE(0), WIN_AD(1), TOP_IMG(2), TOP_TXT(3), WIN_MESSAGE(4), WIDGET_PAGE(5), WIN_MIX(6), DETAIL_WEB(7),
		OPT_WIDGET_BUTTON(8), COMMENT(9), DETAIL_HERO(10), DETAIL_HASTEN(11), SIGN_IN(12), LINEAR_SCROLLING(13),
		PYH_CONTENT(14), HEAD_AD(15), WIN_EDIT(16), COMMENT_APPROVE(17);

		public final int value;

		FormStyle(int value) {
			this.value = value;
		}

		/**
		 * Example: toFormStyle(9) returns COMMENT, while toFormStyle(99) matches nothing and
		 * returns NONE.
		 */
		public static FormStyle toFormStyle(int value) {
			for (FormStyle s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return NONE;
		}
	}

	public enum MockType {
		NONE(0), TAB_HOME(1), TAB_COOPERATE(2), TAB_ASSORT(3), DETAIL_RPRCO(4), DETAIL_FLOWER_EGG(5),
		DETAIL_COMMENT_REWARD(6), ZERO_SCREEN_RECTANGLE(7), ZERO_SCREEN_SQUARE(8), PYH_BAR(9);

		public final int value;

		MockType(int value) {
			this.value = value;
		}

		public static MockType toMockType(int value) {
			for (MockType s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return NONE;
		}
	}

	public enum HeroAreaType {
		NONE(0), HERO(1), HERO_MORE(2), HERO_MORE_INFO(3);

		public final int value;

		HeroAreaType(int value) {
			this.value = value;
		}

		public static HeroAreaType toHeroAreaType(int value) {
			for (HeroAreaType s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return NONE;
		}
	}

	public enum ClientFrameType {
		CLIENT(0), WEB(1);

		public final int value;

		ClientFrameType(int value) {
			this.value = value;
		}

		/**
		 * ClientFrameType has no NONE, so an unknown value reads as CLIENT, the value-0 constant.
		 */
		public static ClientFrameType toClientFrameType(int value) {
			for (ClientFrameType s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return CLIENT;
		}
	}

	public enum ImgType {
		BOOK_COVER(0), APP_LOGO(1), NEWS_COVER(2), AVATAR(3);

		public final int value;

		ImgType(int value) {
			this.value = value;
		}

		/**
		 * Unknown image types read as BOOK_COVER.
		 */
		public static ImgType toImgType(int value) {
			for (ImgType s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return BOOK_COVER;
		}
	}

	public enum AnimateType {
		NONE(0), TO_LEFT(1), TO_RIGHT(2), TO_UP(3), TO_DOWN(4);

		public final int value;

		AnimateType(int value) {
			this.value = value;
		}

		public static AnimateType toAnimateType(int value) {
			for (AnimateType s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return NONE;
		}
	}

	/** 签到奖励状态 */
	public enum RewardImgType {
		INIT(0), UNSIGN(1), SIGNED(2);

		public final int value;

		RewardImgType(int value) {
			this.value = value;
		}

		/**
		 * Unknown reward states fall back to INIT, the value-0 state.
		 */
		public static RewardImgType toRewardImgType(int value) {
			for (RewardImgType s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return INIT;
		}
	}

	/** 用户操作（7001 链接中的类型） */
	public enum FrameUserDoType {
		/**
		 * Values run from 0 to 14 with no gaps. Lookup matches by value, not by ordinal, so a new
		 * constant must carry its own wire number.
		 */
		NONE(0), COMMEND(1), SNOOTY(2), FLOWER(3), EGG(4), CHAPTER(5), BATCH(6), REWARD_COMMENT(7),
		PYH_REWARD(8), PYH_COMMENT(9), PYH_COMMEND(10), REVERT_COMMENT(11), OUTER_COMMENT(12), OUTER_UP(13),
		OUTER_SX(14);

		public final int value;

		FrameUserDoType(int value) {
			this.value = value;
		}

		public static FrameUserDoType toFrameUserDoType(int value) {
			for (FrameUserDoType s : values()) {
				if (s.value == value) {
					return s;
				}
			}
			return NONE;
		}
	}
}
