package com.tormelin.controller;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.Constructor;

/**
 * Creates view controllers through their (Activity, Bundle) constructor.
 */
public class ViewControllerFactory {

	private ViewControllerFactory() {
	}

	/** The new controller, or null when it cannot be created. */
	public static <T extends ViewController> T create(Class<T> cls, Activity activity, Bundle arguments) {
		if (cls == null || activity == null) {
			return null;
		}
		try {
			Constructor<T> c = cls.getDeclaredConstructor(Activity.class, Bundle.class);
			c.setAccessible(true);
			return c.newInstance(activity, arguments);
		} catch (Exception e) {
			return null;
		}
	}
}
