/*
 * Dispatches toolbar and menu taps of the magazine view as action numbers to handleMenuItem:
 * top_back sends 7, txt_content sends 3, and menu items 1 to 4 send 20, 8, 10 and 9.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

import com.fenlevel.swreader.R;

class MenuClickListener implements View.OnClickListener {

	final MagazineViewActivity activity;

	MenuClickListener(MagazineViewActivity magazineViewActivity) {
		this.activity = magazineViewActivity;
	}

	@Override
	public void onClick(View v) {
		boolean confirmed = true;
		switch (v.getId()) {
		case R.id.top_back:
			activity.handleMenuItem(7);
			break;
		case R.id.txt_bookmark:
			// When tryDeleteBookmark returns false, prepareReader runs instead; this tap never
			// refreshes auto-hide.
			confirmed = false;
			if (!activity.tryDeleteBookmark()) {
				activity.prepareReader();
			}
			break;
		case R.id.txt_content:
			activity.handleMenuItem(3);
			break;
		case R.id.text_menu_item_2:
			activity.handleMenuItem(8);
			break;
		case R.id.text_menu_item_3:
			activity.handleMenuItem(10);
			break;
		case R.id.text_menu_item_4:
			activity.handleMenuItem(9);
			break;
		case R.id.text_menu_item_1:
			activity.handleMenuItem(20);
			break;
		default:
			break;
		}

		// After any other tap, unknown ids included, focus mode calls updateAutoHideAll.
		if (confirmed && activity.mode == ReadingMode.MODE_FOCUS) {
			activity.updateAutoHideAll();
		}
	}

}
