/*
 * Single-method contract for objects that accept a ColorFilter.
 */
package com.tormelin.sensor;

import android.graphics.ColorFilter;

public interface ColorFilterTarget {
	void setColorFilter(ColorFilter cf);
}
