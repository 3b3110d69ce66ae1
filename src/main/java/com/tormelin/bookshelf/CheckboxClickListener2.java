/*
 * Each click flips the activity's delete-resource flag and sets the checkbox background to the
 * matching selected or unselected drawable, so the two stay in step. The skin is then applied
 * again to the checkbox.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

class CheckboxClickListener2 implements View.OnClickListener {
    final BookShelfActivity activity;

    CheckboxClickListener2(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(View v) {
        // The flag is read before it is written, so each click moves it to the opposite state.
        if (activity.mDeleteResourceChecked) {
            activity.mDeleteResourceCheckbox.setBackgroundResource(R.drawable.checkbox_2_unsel);
            activity.mDeleteResourceChecked = false;
        } else {
            activity.mDeleteResourceCheckbox.setBackgroundResource(R.drawable.checkbox_2_sel);
            activity.mDeleteResourceChecked = true;
        }

        SkinManager.getInstance().applySkin(activity.mDeleteResourceCheckbox, 8, false);
    }
}
