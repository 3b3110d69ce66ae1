/*
 * Ties the top toolbar's buttons to its visibility. When the toolbar is shown, this sets the
 * bookmark button's selected state from hasBookmarkAtPosition and attaches the shared
 * menuItemListener to back, bookmark and contents. When it is hidden, this detaches all three, so
 * taps on them do nothing while the toolbar is hidden.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

import com.tormelin.common.ToolbarAutoHideHelper;
import com.fenlevel.swreader.R;

class MenuVisibilityListener implements ToolbarAutoHideHelper.ToolbarVisibilityListener {

	final MagazineViewActivity activity;

	MenuVisibilityListener(MagazineViewActivity magazineViewActivity) {
		this.activity = magazineViewActivity;
	}

	@Override
	public void onShown(View tool) {
		if (activity.hasBookmarkAtPosition()) {
			activity.setBookmarkSelected();
		} else {
			activity.setBookmarkUnselected();
		}

		activity.findViewById(R.id.top_back).setOnClickListener(activity.menuItemListener);
		activity.findViewById(R.id.txt_bookmark).setOnClickListener(activity.menuItemListener);
		activity.findViewById(R.id.txt_content).setOnClickListener(activity.menuItemListener);

	}

	@Override
	public void onHidden(View tool) {
		activity.findViewById(R.id.top_back).setOnClickListener(null);
		activity.findViewById(R.id.txt_content).setOnClickListener(null);
		activity.findViewById(R.id.txt_bookmark).setOnClickListener(null);
	}

}
