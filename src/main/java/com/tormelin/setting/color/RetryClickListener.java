/*
 * Retry button handler that clears loading before reloading, so LoadTypefaceThread posts its
 * waiting indicator again.
 */
package com.tormelin.setting.color;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final TypefaceActivity activity;
    
    RetryClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        activity.loading = false;
        activity.reloadTypefaces();
    }
}
