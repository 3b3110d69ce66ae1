package com.tormelin.browser.iconifiedText;

import com.tormelin.ApplicationInit;
import com.fenlevel.swreader.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.util.Comparator;

/**
 * 拼音比较器
 * 
 */
public class PinyinComparator implements Comparator<Object> {
	/**
	 * One short per character from '一' to '龥': 0x9FA5 - 0x4E00 + 1 = 20902.
	 */
	private static final int PINYIN_TABLE_SIZE = 20902;
	private int sortMode = 0;

	/**
	 * Mode 0 sorts by pinyin and loads the table, 1 by modified time, 2 by size. Other modes treat
	 * all items as equal. If the table can't be read, it is null and pinyin mode also treats all
	 * items as equal.
	 */
	public PinyinComparator(int sortMode) {
		this.sortMode = sortMode;
		try {
			if (sortMode == 0) {
				// 拼音
				pinyinTable = new short[PINYIN_TABLE_SIZE];
				DataInputStream in = new DataInputStream(
						new BufferedInputStream(ApplicationInit.appContext
								.getResources().openRawResource(R.raw.pinyin)));
				for (int i = 0; i < PINYIN_TABLE_SIZE; ++i) {
					pinyinTable[i] = in.readShort();
				}
				in.close();
			}
		} catch (Exception e) {
			pinyinTable = null;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		if ((o1 == null) || (o2 == null) || (o1 == o2)) {
			result = 0;
		} else {
			switch (sortMode) {
			case 1:
				// 修改时间
				long time1 = ((FileItem) o2).getLastModified();
				long time2 = ((FileItem) o1).getLastModified();
				if (time1 == time2) {
					result = 0;
				} else {
					result = time1 > time2 ? 1 : -1;
				}
				break;

			case 2:
				// 大小
				long size1 = ((FileItem) o1).getFileSize();
				long size2 = ((FileItem) o2).getFileSize();
				if (size1 == size2) {
					result = 0;
				} else {
					result = size1 > size2 ? 1 : -1;
				}
				break;

			case 0:
				// 拼音
				if (pinyinTable == null) {
					result = 0;
				} else {
					String a = null;
					String b = null;
					// comparePinyin needs non-null titles, so both items must be FileItems.
					if (o1 instanceof FileItem && o2 instanceof FileItem) {
						a = ((FileItem) o1).getTitle();
						b = ((FileItem) o2).getTitle();
					}

					result = comparePinyin(a, b);
				}
				break;

			default:
				break;
			}
		}

		return result;
	}

	private short[] pinyinTable = null;

	/**
	 * Two Chinese characters compare by table value, and equal values compare by character code.
	 * A Chinese character sorts after any other character. ASCII letters of opposite case compare
	 * case-insensitively. On a shared prefix the shorter string comes first, e.g. "ab" before
	 * "abc".
	 */
	private int comparePinyin(String a, String b) {
		int ia, ib;
		int la = a.length();
		int lb = b.length();
		int l = (la < lb ? la : lb);
		for (int i = 0; i < l; i++) {
			ia = a.charAt(i);
			ib = b.charAt(i);
			if (ia == ib) {
				continue;
			} else {
				if (ia >= '一' && ia <= '龥' && ib >= '一' && ib <= '龥') {
					// 都是汉字的情况下
					ia = pinyinTable[ia - '一'];
					ib = pinyinTable[ib - '一'];
					if (ia > ib) {
						return 1;
					} else if (ia < ib) {
						return -1;
					} else {
						return a.charAt(i) > b.charAt(i) ? 1 : -1;
					}
				} else if (ia >= '一' && ia <= '龥' || (ib < '一' || ib > '龥')) {
					if (ia >= '一' && ia <= '龥' && (ib < '一' || ib > '龥')) {
						// a > somebody else(not Chinese)
						return 1;
					} else if (ia >= 'A' && ia <= 'Z' && ib >= 'a'
							&& ib <= 'z' && (ia + 'a' - 'A' != ib)) {
						// So big / little Letter
						ia = ia + 'a' - 'A';
					}
						if (ib >= 'A' && ib <= 'Z' && ia >= 'a'
								&& ia <= 'z' && (ib + 'a' - 'A' != ia)) {
							// So big /little Letter
							ib = ib + 'a' - 'A';
						}
						return ia - ib;
				} else {
					// a < b
					return -1;
				}
			}
		}
		return la - lb;
	}
}
