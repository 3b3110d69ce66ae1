/*
 * Shows toasts on the application context from any thread. Every public form funnels into post,
 * which runs the toast at once on the main thread or hands it to a main-looper Handler from other
 * threads. Nothing is shown when the application context or the text is null. The many aliases
 * only choose a string or resource, a duration, and an optional gravity and vertical offset.
 */
package com.tormelin.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tormelin.ApplicationInit;

/**
 * Toasts on the application context. Every form may be called from any thread; the toast is
 * shown on the main thread. A numeric third argument is the vertical offset.
 */
public final class ToastUtil {

	/**
	 * Created lazily by init or by the first post, and bound to the main looper so posted toasts
	 * run on the UI thread.
	 */
	private static Handler handler;

	private ToastUtil() {
	}

	public static void init() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
	}

	private static Context context() {
		return ApplicationInit.appContext;
	}

	private static String text(int resId) {
		Context context = context();
		// Returns null when there is no context, which post then treats as nothing to show.
		return context == null ? null : context.getString(resId);
	}

	private static void post(final CharSequence text, final int duration, final boolean withGravity,
			final int gravity, final int yOffset) {
		final Context context = context();
		if (context == null || text == null) {
			return;
		}
		init();
		Runnable show = new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(context, text, duration);
				if (withGravity) {
					// The horizontal offset is always 0. Forms without gravity leave withGravity
					// false and keep the system's default position.
					toast.setGravity(gravity, 0, yOffset);
				}
				toast.show();
			}
		};
		// On the main thread the toast is shown synchronously; from any other thread it is queued
		// to the main looper instead.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			handler.post(show);
		}
	}

	public static void show(int resId) {
		post(text(resId), Toast.LENGTH_SHORT, false, 0, 0);
	}

	public static void show(CharSequence text) {
		post(text, Toast.LENGTH_SHORT, false, 0, 0);
	}

	/** The string resource formatted with arg. */
	public static void show(int resId, String arg) {
		Context context = context();
		if (context != null) {
			// The resource is formatted with arg before posting. Without a context, nothing is
			// shown.
			post(context.getString(resId, arg), Toast.LENGTH_SHORT, false, 0, 0);
		}
	}

	public static void show(int resId, int gravity) {
		post(text(resId), Toast.LENGTH_SHORT, true, gravity, 0);
	}

	public static void show(CharSequence text, int gravity) {
		post(text, Toast.LENGTH_SHORT, true, gravity, 0);
	}

	public static void show(int resId, int gravity, int yOffset) {
		post(text(resId), Toast.LENGTH_SHORT, true, gravity, yOffset);
	}

	public static void show(CharSequence text, int gravity, int yOffset) {
		post(text, Toast.LENGTH_SHORT, true, gravity, yOffset);
	}

	public static void showAt(int resId, int gravity, int yOffset) {
		show(resId, gravity, yOffset);
	}

	public static void showToast(int resId) {
		show(resId);
	}

	public static void showToast(CharSequence text) {
		show(text);
	}

	public static void showToastRes(int resId) {
		show(resId);
	}

	public static void showToastText(CharSequence text) {
		show(text);
	}

	public static void showText(CharSequence text) {
		show(text);
	}

	public static void showMessage(int resId) {
		show(resId);
	}

	public static void showMessage(CharSequence text) {
		show(text);
	}

	public static void showHint(int resId) {
		show(resId);
	}

	public static void showLong(int resId) {
		// The only form that uses LENGTH_LONG; every other form is short.
		post(text(resId), Toast.LENGTH_LONG, false, 0, 0);
	}
}
