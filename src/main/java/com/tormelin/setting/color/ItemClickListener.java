/*
 * List-item click handler that applies the tapped typeface, passing whether the row's install
 * button is visible.
 */
package com.tormelin.setting.color;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.fenlevel.swreader.R;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final TypefaceActivity activity;
    
    ItemClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the list size are ignored, so any extra rows beyond the typefaces
        // do nothing.
        if (position < activity.typefaceList.size()) {
            TypefaceEntity entity = activity.typefaceList.get(position);
            boolean installed = ((Button) view.findViewById(R.id.btn_typeface_install)).getVisibility() == View.VISIBLE;
            activity.applyTypeface(entity, installed);
        }
    }
}
