/*
 * Sends most calls through write, which drops levels missing from the mask and maps the rest onto
 * Log priorities under one tag. The many public names are aliases for a few levels; debug() and
 * trace() add the calling method's class, name and line taken from a fresh stack trace.
 */
package com.tormelin.changdulib.util;

import android.util.Log;

/**
 * App-wide logging over android.util.Log. Each call takes a message or a Throwable; a Throwable
 * is logged with its stack trace. The level mask chooses which levels are written.
 */
public final class Logger {

	public static final String TAG = "tormelin";

	public static final int LEVEL_DEBUG = 1;
	public static final int LEVEL_INFO = 2;
	public static final int LEVEL_WARN = 4;
	public static final int LEVEL_ERROR = 8;
	public static final int LEVEL_TRACE = 16;

	/**
	 * All five levels are on by default; setLevelMask(LEVEL_WARN | LEVEL_ERROR), that is 12,
	 * silences debug, info and trace output.
	 */
	private static int levelMask = LEVEL_DEBUG | LEVEL_INFO | LEVEL_WARN | LEVEL_ERROR | LEVEL_TRACE;

	private Logger() {
	}

	public static void setLevelMask(int mask) {
		levelMask = mask;
	}

	private static void write(int level, Object message) {
		if ((levelMask & level) == 0) {
			return;
		}
		String text;
		Throwable tr = null;
		// A Throwable is passed on as tr, so Log adds its stack trace; any other message is turned
		// into text, null becoming "null".
		if (message instanceof Throwable) {
			tr = (Throwable) message;
			text = tr.toString();
		} else {
			text = String.valueOf(message);
		}
		switch (level) {
		case LEVEL_DEBUG:
			Log.d(TAG, text, tr);
			break;
		case LEVEL_INFO:
			Log.i(TAG, text, tr);
			break;
		case LEVEL_WARN:
			Log.w(TAG, text, tr);
			break;
		// Error and trace both land here, so trace(Throwable) is written at error priority though
		// it is gated by LEVEL_TRACE.
		default:
			Log.e(TAG, text, tr);
			break;
		}
	}

	public static void e(Object message) {
		write(LEVEL_ERROR, message);
	}

	public static void error(Object message) {
		write(LEVEL_ERROR, message);
	}

	public static void logError(Object message) {
		write(LEVEL_ERROR, message);
	}

	public static void logErrorMessage(String message) {
		write(LEVEL_ERROR, message);
	}

	public static void logException(Throwable tr) {
		write(LEVEL_ERROR, tr);
	}

	public static void printException(Throwable tr) {
		write(LEVEL_ERROR, tr);
	}

	public static void printStackTrace(Throwable tr) {
		write(LEVEL_ERROR, tr);
	}

	public static void print(Object message) {
		write(LEVEL_DEBUG, message);
	}

	public static void log(Object message) {
		write(LEVEL_DEBUG, message);
	}

	public static void debug(Object message) {
		write(LEVEL_DEBUG, message);
	}

	/** Logs the calling method. */
	public static void debug() {
		write(LEVEL_DEBUG, caller());
	}

	public static void info(Object message) {
		write(LEVEL_INFO, message);
	}

	public static void warn(Object message) {
		write(LEVEL_WARN, message);
	}

	public static void w(Object message) {
		write(LEVEL_WARN, message);
	}

	/** Logs the current call stack. */
	public static void trace() {
		if ((levelMask & LEVEL_TRACE) != 0) {
			// Checks the mask itself instead of going through write, so the stack is logged at
			// debug priority with the caller as its message.
			Log.d(TAG, "trace", new Throwable(caller()));
		}
	}

	public static void trace(Throwable tr) {
		write(LEVEL_TRACE, tr);
	}

	private static String caller() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// 0 caller(), 1 debug()/trace(), 2 the calling method
		if (stack.length > 2) {
			StackTraceElement el = stack[2];
			return el.getClassName() + "." + el.getMethodName() + ":" + el.getLineNumber();
		}
		// getStackTrace may return fewer frames, in which case the caller is logged as an empty
		// string.
		return "";
	}
}
