package com.tormelin.changdulib.text.typeface;

import android.content.Context;
import android.graphics.Typeface;

import com.tormelin.common.ToastUtil;

import java.io.File;

/**
 * Loads a font file into a Typeface. When the file cannot be read as a font the error hint (a
 * string resource, if one was set) is shown and null returned.
 */
public class TypefaceLoader {
	private final Context context;
	private int errorHint;

	public TypefaceLoader(Context context) {
		this.context = context;
	}

	public void setErrorHint(int resId) {
		errorHint = resId;
	}

	public Typeface load(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return Typeface.createFromFile(file);
		} catch (RuntimeException e) {
			if (errorHint != 0 && context != null) {
				ToastUtil.show(errorHint);
			}
			return null;
		}
	}
}
