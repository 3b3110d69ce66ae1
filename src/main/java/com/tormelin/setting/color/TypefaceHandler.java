/*
 * Message loop for the typeface screen, driven by integer codes posted from the other classes.
 * Code 1000 starts LoadTypefaceThread, 1100 and 1500 push the list into the adapter, and 1300 and
 * 1400 show and hide the waiting indicator. 1200 reports an install result and reloads, and 1700
 * to 1900 adjust pull-to-refresh and paging. Several cases chain by posting further codes.
 */
package com.tormelin.setting.color;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.common.ToastUtil;

class TypefaceHandler extends Handler {
    final TypefaceActivity activity;
    
    TypefaceHandler(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1000:
            new LoadTypefaceThread(this).start();
            break;
        case 1100:
            activity.typefaceAdapter.setDisplayLimit(activity.pageOffset);
            activity.typefaceAdapter.setTypefaces(activity.typefaceList);
            activity.typefaceAdapter.notifyDataSetChanged();
            activity.refreshListView.onRefreshComplete();
            // Clearing loading here lets LoadMoreScrollListener page again.
            activity.loading = false;
            activity.handler.sendEmptyMessage(1400);
            break;
        case 1200:
            if (msg.obj != null) {
                if (msg.obj instanceof String) {
                    String mss = (String) msg.obj;
                    if (!TextUtils.isEmpty(mss)) {
                        ToastUtil.show(mss);
                    }
                }
            }
            // After an install, the manager state is reset and the first page refetched before
            // 1000 starts a full load at the current pageOffset.
            TypefaceManager.resetState();
            TypefaceManager.fetchTypefaceList(TypefaceActivity.PAGE_SIZE, false);
            activity.handler.sendEmptyMessage(1000);
            break;
        case 1300:
            activity.showWaiting(true, 0);
            break;
        case 1400:
            activity.hideWaiting();
            break;
        case 1500:
            activity.loading = false;
            activity.handler.sendEmptyMessage(1400);
            // Turns pull-to-refresh back on and sets the adapter's show-more flag, which 1700
            // later clears.
            activity.refreshListView.setPullToRefreshEnabled(true);
            activity.refreshListView.onRefreshComplete();
            activity.typefaceAdapter.setShowMore(true);
            activity.typefaceAdapter.setTypefaces(activity.typefaceList);
            activity.typefaceAdapter.notifyDataSetChanged();
            break;
        case 1600:
            activity.handler.sendEmptyMessage(1000);
            break;
        case 1700:
            if (activity.typefaceAdapter.isShowMore()) {
                activity.typefaceAdapter.setShowMore(false);
                activity.refreshListView.onRefreshComplete();
                activity.refreshListView.setPullToRefreshEnabled(false);
            }
            break;
        case 1800:
            if (activity.typefaceAdapter.isShowMore()) {
                activity.refreshListView.onRefreshComplete();
            }
            break;
        case 1900:
            // Detaching the scroll listener stops further paging once a load added no new rows.
            activity.listView.setOnScrollListener(null);
            break;
        }
    }
}
