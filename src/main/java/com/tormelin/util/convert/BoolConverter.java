package com.tormelin.util.convert;

/**
 * Protocol flags are ints: 0 is false, anything else true.
 */
public class BoolConverter {

	public static boolean toBoolean(int value) {
		return value != 0;
	}
}
