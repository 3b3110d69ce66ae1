/*
 * Waits for the anchor view's first global layout, then shows the guide view from StyleHelper in a
 * full-screen, focusable popup attached to that view's window.
 */
package com.tormelin.zone.style;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

import com.tormelin.common.guide.WizardGuide.GuideType;

/**
 * Once the anchor is laid out, shows the guide picture made by StyleHelper.createGuideView over
 * the whole screen; a tap closes it.
 */
class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View targetView;
	private final Activity activity;
	private final GuideType guideType;
	private final int showType;

	GuideLayoutListener(View targetView, Activity activity, GuideType guideType, int showType) {
		this.targetView = targetView;
		this.activity = activity;
		this.guideType = guideType;
		this.showType = showType;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// Removed first, so the guide is shown at most once per listener even though layout passes
		// repeat.
		targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		// A finishing activity, or a view without a window token, cannot host the popup, so
		// nothing is shown.
		if (activity == null || activity.isFinishing() || targetView.getWindowToken() == null) {
			return;
		}
		View guide = StyleHelper.createGuideView(activity, targetView, guideType, showType);
		// When createGuideView gives null, no popup is made.
		if (guide == null) {
			return;
		}
		final PopupWindow window = new PopupWindow(guide, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// Color 0 is fully transparent, so only the guide view's own content is seen.
		window.setBackgroundDrawable(new ColorDrawable(0));
		guide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// NO_GRAVITY at 0,0 puts the popup at the window's top-left, and its MATCH_PARENT size
		// covers the screen.
		window.showAtLocation(targetView, Gravity.NO_GRAVITY, 0, 0);
	}
}
