/*
 * Click handler that closes the typeface screen, setting result code 0 before finish so the caller
 * receives it.
 */
package com.tormelin.setting.color;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final TypefaceActivity activity;
    
    CancelClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View arg0) {
        activity.setResult(0);
        activity.finish();
    }
}
