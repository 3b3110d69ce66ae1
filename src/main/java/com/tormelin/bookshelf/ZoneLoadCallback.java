/*
 * Drops the store-config loader when prefetching returns nothing, so the next shelf setup fetches
 * again.
 */
package com.tormelin.bookshelf;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ZoneLoader;

/**
 * 书城配置预取结果：取不到时丢掉加载器，书架下次初始化时再取
 */
class ZoneLoadCallback implements ZoneLoader.Callback {
    final BookShelfActivity activity;

    ZoneLoadCallback(BookShelfActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onZoneLoaded(ProtocolData.Response_10011 config) {
        if (config == null) {
            // A non-null result keeps the loader.
            activity.mZoneLoader = null;
        }
    }
}
