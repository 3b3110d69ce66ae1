/*
 * On the first finger-down after the gallery's selection listener was removed, this re-attaches
 * it, then returns false so the gallery still handles the touch itself.
 */
package com.tormelin.bookread.ndb;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

class GalleryTouchListener implements View.OnTouchListener {
	final MagazineActivity activity;
	private final Gallery gallery;
	private final AdapterView.OnItemSelectedListener selectedListener;
	GalleryTouchListener(MagazineActivity _activity,
			Gallery _gallery, AdapterView.OnItemSelectedListener _selectedListener) {
		activity = _activity;
		gallery = _gallery;
		selectedListener = _selectedListener;
	}
	public boolean onTouch(View v, MotionEvent event) {
		// SeekBarChangeListener clears this listener when seek-bar tracking starts. It is restored
		// here only when none is set.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& gallery.getOnItemSelectedListener() == null) {
			gallery.setOnItemSelectedListener(selectedListener);
		}
		return false;
	}
}
