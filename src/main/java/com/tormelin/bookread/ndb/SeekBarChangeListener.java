/*
 * Links the page seek bar to the thumbnail gallery and to the page jump. A progress change moves
 * the gallery and the status title, unless GallerySelectionListener caused it and marked it with
 * selectionFromGallery. Tracking start detaches the gallery's selection listener so these gallery
 * moves don't write back, and GalleryTouchListener puts it back. Releasing on a page other than
 * the current one selects that thumbnail and goes to the page.
 */
package com.tormelin.bookread.ndb;

import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.changdulib.util.Logger;
import com.fenlevel.swreader.R;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final MagazineActivity activity;
	private final Gallery gallery;
	private final SeekBar seekBar;
	SeekBarChangeListener(MagazineActivity _activity,
			Gallery _gallery, SeekBar _seekBar){
		activity = _activity;
		gallery = _gallery;
		seekBar =  _seekBar;
	}
	public void onProgressChanged(SeekBar seekBarTmp, int progress,
			boolean fromUser) {
		Logger.debug("seekbar select: " + progress
				+ (fromUser ? "true" : "false"));
		// The flag covers a single change: clearing it lets the next user change move the gallery
		// again.
		if (!activity.selectionFromGallery) {
			gallery.setSelection(seekBar.getProgress());
			((TextView) activity.findViewById(R.id.Seekbar_Status))
					.setText(activity.ndbBook.getPageTitle(seekBar.getProgress()));
		} else {
			activity.selectionFromGallery = false;
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		Logger.debug();
		gallery.setOnItemSelectedListener(null);
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		Logger.debug();
		// Releasing on the current page changes nothing, for example progress 5 while currentPage
		// is 5.
		if (seekBar.getProgress() != activity.ndbBook.currentPage) {
			Logger.debug("jumpFromSeekbar");
			// setSelection is called only when the gallery isn't already on the target.
			if (gallery.getSelectedItemPosition() != seekBar
					.getProgress()) {
				Logger.debug("reSelection");
				gallery.setSelection(seekBar
						.getProgress());
			}
			// Marking the selected thumbnail and invalidating it redraws it in its selected state
			// before the jump.
			gallery
					.getSelectedView()
					.setSelected(
							true);
			gallery
					.getSelectedView()
					.invalidate();
			activity.gotoPage(seekBar
					.getProgress());
		}
	}
}
