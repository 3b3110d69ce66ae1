/*
 * Handles a tap on a thumbnail in the page gallery: it jumps the magazine to that page unless it
 * is already current, then hides the jump panel.
 */
package com.tormelin.bookread.ndb;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.changdulib.util.Logger;
import com.fenlevel.swreader.R;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final MagazineActivity activity;
	GalleryItemClickListener(MagazineActivity _activity) {
		activity = _activity;
	}
	public void onItemClick(AdapterView<?> parent, final View v, int position,
			long id) {
		Logger.debug("gallery click: " + position);

		// Tapping the current page's thumbnail only closes the panel.
		if (activity.ndbBook.currentPage != position) {
			activity.gotoPage(position);
		}
		activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
	}
}
