package com.tormelin.browser.filebrowser;

import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.DialogHelper;

/**
 * Dialog callback that adds the favorite's title and URL to BookDataManager on execute; prepare
 * does nothing.
 */
class FavoriteActionCallback extends DialogHelper.DialogCallback {
	
	final FileBrowserHelper group;

	private final com.tormelin.favorite.data.FavoriteItem favorite;

	FavoriteActionCallback(FileBrowserHelper group,
                           com.tormelin.favorite.data.FavoriteItem favorite) {
		this.group = group;
        this.favorite = favorite;
    }
	
	@Override
	public void onPrepare() {}

	@Override
	public void onExecute() {
		BookDataManager.getFavoriteDao().addItem(favorite.getTitle(), favorite.getUrl());
	}

}
