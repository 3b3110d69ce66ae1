package com.tormelin.bookread;

/**
 * Reading state shared between the reader screens: a menu click that arrived while the reader
 * was not in front and is still to be handled when it resumes.
 */
public class ReadState {

	private static volatile boolean menuClickPending = false;

	private ReadState() {
	}

	public static boolean isMenuClickPending() {
		return menuClickPending;
	}

	public static void setMenuClickPending(boolean pending) {
		menuClickPending = pending;
	}
}
