package com.tormelin.browser.filebrowser;

import android.view.View;
import android.view.animation.Animation;

/**
 * The search panel slides in over the result list; when it is in place the result panel is hidden.
 * ShowViewAnimationListener shows it again when the search panel slides out.
 */
class SearchPanelShowListener implements Animation.AnimationListener
{
	final FileBrowser browser;

	SearchPanelShowListener(FileBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{

	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (browser.resultPanel != null)
		{
			browser.resultPanel.setVisibility(View.GONE);
		}
	}
}
