/*
 * Copies the pending favourites held by ApplicationInit into the favourite table through the DAO,
 * skipping any whose path and section offset are already stored, then empties the pending list;
 * one lazily created instance serialises callers on its own lock.
 */
package com.tormelin.favorite;

import java.util.ArrayList;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.favorite.data.FavoriteItem;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.FavoriteDao;

/**
 * 收藏的保存：把内存中待保存的收藏（ApplicationInit.getFavoriteItems）写入收藏表，已有的不重复写入
 */
public class FavoriteManager {
	private static FavoriteManager instance;

	public static synchronized FavoriteManager getInstance() {
		if (instance == null) {
			instance = new FavoriteManager();
		}
		return instance;
	}

	public synchronized void save() {
		ArrayList<FavoriteItem> items = ApplicationInit.getFavoriteItems();
		if (items == null || items.isEmpty()) {
			return;
		}
		try {
			FavoriteDao dao = BookDataManager.getFavoriteDao();
			for (FavoriteItem item : items) {
				if (item != null && !dao.hasFavorite(item.getAbsolutePath(), item.getSectOffset())) {
					dao.addFavorite(item);
				}
			}
			// Reached only when every item was handled; if the DAO throws, the list is kept and
			// the next save retries it, with hasFavorite stopping duplicates of the rows already
			// written.
			items.clear();
		} catch (Exception e) {
			Logger.e(e);
		}
	}
}
