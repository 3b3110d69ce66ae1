/*
 * Keeps the seek bar and its status title in step when the gallery's selected thumbnail changes,
 * for example while the user flings it.
 */
package com.tormelin.bookread.ndb;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.changdulib.util.Logger;
import com.fenlevel.swreader.R;

class GallerySelectionListener implements AdapterView.OnItemSelectedListener {
	final MagazineActivity activity;
	private final SeekBar seekBar;
	GallerySelectionListener(MagazineActivity _activity, SeekBar _seekBar) {
		activity = _activity;
		seekBar = _seekBar;
	}
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		Logger.debug("gallery select: " + position 
				+ (activity.isStarted ? "bySeekbar" : "noBySeekbar"));

		// The flag is set before setProgress so that SeekBarChangeListener.onProgressChanged sees
		// this change as coming from the gallery and clears the flag, instead of selecting the
		// gallery back.
		activity.selectionFromGallery = true;

		// If position already equals the progress, SeekBar fires no change callback and the flag
		// stays set until the next change.
		seekBar.setProgress(position);
		((TextView) activity.findViewById(R.id.Seekbar_Status)).setText(activity.ndbBook.getPageTitle(seekBar.getProgress()));
	}

	public void onNothingSelected(AdapterView<?> parent) {
		Logger.debug();
	}
}
