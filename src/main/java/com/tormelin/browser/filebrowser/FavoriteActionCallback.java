/*
 * Dialog callback that stores a favorite item's title and URL through BookDataManager's favorite
 * DAO; its prepare step does nothing.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.DialogHelper;

class FavoriteActionCallback extends DialogHelper.DialogCallback {
	
	final FileBrowserHelper helper;

	private final com.tormelin.favorite.data.FavoriteItem favorite;

	FavoriteActionCallback(FileBrowserHelper helper,
                           com.tormelin.favorite.data.FavoriteItem favorite) {
		this.helper = helper;
        this.favorite = favorite;
    }
	
	@Override
	public void onPrepare() {}

	@Override
	public void onExecute() {
		// favorite must be non-null; its title and URL are read when the callback executes, not
		// when it is built.
		BookDataManager.getFavoriteDao().addItem(favorite.getTitle(), favorite.getUrl());
	}

}
