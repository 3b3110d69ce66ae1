package com.tormelin.bookread.text.textpanel;

import java.util.ArrayList;

/**
 * The laid-out pages around the shown one. Page mode keeps five fixed slots, the shown page in
 * slot 2 with the pages before it in 1 and 0 and after it in 3 and 4. Scroll mode keeps a list
 * with an index to the shown page; add() appends, and the first page added is the shown one.
 */
public class PageCache {

	public static final int SLOT_COUNT = 5;
	public static final int SLOT_CURRENT = 2;

	private final TextPage[] slots = new TextPage[SLOT_COUNT];
	private final ArrayList<TextPage> list = new ArrayList<TextPage>();
	private int index = -1;

	public synchronized void add(TextPage page) {
		list.add(page);
		index = Math.max(index, 0);
	}

	public synchronized void put(TextPage page, int slot) {
		if (slot >= 0 && slot < SLOT_COUNT) {
			if (slots[slot] != null && slots[slot] != page) {
				slots[slot].recycle();
			}
			slots[slot] = page;
		}
	}

	public synchronized TextPage get(int slot) {
		return slot >= 0 && slot < SLOT_COUNT ? slots[slot] : null;
	}

	/**
	 * The number of pages held, in slots and in the list.
	 */
	public synchronized int size() {
		int count = list.size();
		for (TextPage page : slots) {
			if (page != null) {
				count++;
			}
		}
		return count;
	}

	public synchronized TextPage getListPage(int i) {
		return i >= 0 && i < list.size() ? list.get(i) : null;
	}

	public synchronized int getListSize() {
		return list.size();
	}

	public synchronized int getIndex() {
		return index;
	}

	public synchronized void setIndex(int index) {
		this.index = index;
	}

	public synchronized TextPage getCurrentListPage() {
		return getListPage(index);
	}

	public synchronized void insertFirst(TextPage page) {
		list.add(0, page);
		index++;
	}

	/**
	 * Moves the slots one step: forward (the page after becomes the shown one) or backward.
	 * The page pushed out is recycled.
	 */
	public synchronized void shift(boolean forward) {
		if (forward) {
			if (slots[0] != null) {
				slots[0].recycle();
			}
			System.arraycopy(slots, 1, slots, 0, SLOT_COUNT - 1);
			slots[SLOT_COUNT - 1] = null;
		} else {
			if (slots[SLOT_COUNT - 1] != null) {
				slots[SLOT_COUNT - 1].recycle();
			}
			System.arraycopy(slots, 0, slots, 1, SLOT_COUNT - 1);
			slots[0] = null;
		}
	}

	public synchronized void clear() {
		for (int i = 0; i < SLOT_COUNT; i++) {
			if (slots[i] != null) {
				slots[i].recycle();
				slots[i] = null;
			}
		}
		for (TextPage page : list) {
			page.recycle();
		}
		list.clear();
		index = -1;
	}
}
