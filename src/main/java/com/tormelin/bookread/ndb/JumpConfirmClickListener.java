/*
 * Confirms the jump panel: it goes to the activity's jumpStartPage first, then hides the panel.
 */
package com.tormelin.bookread.ndb;

import android.view.View;

import com.fenlevel.swreader.R;

class JumpConfirmClickListener implements View.OnClickListener {
	final MagazineActivity activity;
	JumpConfirmClickListener(MagazineActivity _activity) {
		activity = _activity;
	}
	public void onClick(View v) {
		activity.gotoPage(activity.jumpStartPage);
		activity.findViewById(R.id.jumpLayout).setVisibility(View.GONE);
	}
}
