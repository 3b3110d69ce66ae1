/*
 * Holds one compile-time boolean constant, DEBUG_MODE, fixed at false.
 */
package com.fenlevel.swreader;

public final class AppConfig {
	public static final boolean DEBUG_MODE = false;

}
