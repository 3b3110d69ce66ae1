/*
 * Shared click handler for typeface row controls, choosing the action by the clicked view's id.
 */
package com.tormelin.setting.color;

import android.view.View;

import com.fenlevel.swreader.R;

class PanelClickListener implements View.OnClickListener {
    final TypefaceActivity activity;
    
    PanelClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.panel_right:
            activity.onTypefaceItemClicked(v);
            break;
        // The progress panel and the install button apply the tagged entity with true; the right
        // panel and the use radio pass the view to onTypefaceItemClicked.
        case R.id.panel_pgb:
            activity.applyTypeface((TypefaceEntity) v.getTag(), true);
            break;
        case R.id.btn_typeface_install:
            activity.applyTypeface((TypefaceEntity) v.getTag(), true);
            break;
        case R.id.btn_typeface_use_radio:
            activity.onTypefaceItemClicked(v);
            break;
        }
    }
}
