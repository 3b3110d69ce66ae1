/*
 * Click handler for the page-level up-vote button. It applies a repeat-click guard keyed by the
 * view's hash with a limit of 1500, then passes the activity's up-vote widgets, link and stored
 * up-vote state to activity.upVote.
 */
package com.tormelin.zone.style;

import android.view.View;

import com.tormelin.util.ClickGuard;

 class UpVoteClickListener implements View.OnClickListener {
    final StyleActivity activity;


	UpVoteClickListener(StyleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!ClickGuard.isClickAllowed(v.hashCode(), 1500)) {
			return;
		}
		
		final boolean checked = activity.getBooleanState(
				StyleKeys.DATA_COMMENT_HAS_UP_VOTE, false);
			activity.upVote(activity.upVoteLayout, activity.upVoteImage,
				true, activity.upVoteCountText, activity.upVoteHref, checked);
	}
}
