/*
 * Pull-to-refresh handler that sets loading before reloading, so LoadTypefaceThread skips posting
 * the waiting indicator.
 */
package com.tormelin.setting.color;

import com.tormelin.shakeshare.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {
    final TypefaceActivity activity;
    
    PullRefreshListener(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onRefresh() {
        activity.loading = true;
        activity.reloadTypefaces();
    }
}
