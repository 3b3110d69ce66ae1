package com.tormelin.zone;

import android.content.Context;

import com.tormelin.ApplicationInit;

/**
 * How many pages of an online magazine, comic or book are fetched ahead of the one read:
 * preference "prefetch_page_count" in the "setting" file, 3 when unset.
 */
public final class PrefetchSettings {
	private static final int DEFAULT_COUNT = 3;

	private PrefetchSettings() {
	}

	public static int getPageCount() {
		Context context = ApplicationInit.appContext;
		if (context == null) {
			return DEFAULT_COUNT;
		}
		return context.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("prefetch_page_count", DEFAULT_COUNT);
	}

	/**
	 * 在线书籍预读时，未购买的收费章节是否也预读：不预读，购买由阅读时的提示完成
	 */
	public static boolean shouldPrefetch(int position) {
		return false;
	}
}
