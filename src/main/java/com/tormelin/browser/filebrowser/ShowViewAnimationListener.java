/*
 * Animation listener that makes the browser's result panel visible the moment the animation
 * starts, so the panel is drawn throughout it. Repeat and end events do nothing.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;
import android.view.animation.Animation;

class ShowViewAnimationListener implements Animation.AnimationListener
{
	final FileBrowser browser;

	ShowViewAnimationListener(FileBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		browser.resultPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationEnd(Animation animation)
	{

	}
}
