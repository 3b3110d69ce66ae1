package com.tormelin.bookread;

/**
 * Whether the book is being read aloud, shared by the listen controller and the readers: started
 * means text has been handed to the speech player, active means listen mode is on.
 */
public class ReadAloudState {
	private static volatile boolean started = false;
	private static volatile boolean active = false;

	private ReadAloudState() {
	}

	public static void start() {
		started = true;
	}

	public static void stop() {
		started = false;
	}

	public static void setActive(boolean value) {
		active = value;
	}
}
