/*
 * Click listener whose onClick does nothing; setting it makes a view clickable while a click has
 * no effect.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
	final MagazineViewActivity activity;
	EmptyClickListener(MagazineViewActivity _activity) {
		activity = _activity;
	}
	@Override
	public void onClick(View v) {
		
	}
}
