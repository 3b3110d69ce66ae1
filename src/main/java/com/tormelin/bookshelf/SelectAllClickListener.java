/*
 * Lets the user choose whether a folder-item deletion also goes to the panel's delete callback,
 * with the choice held in a flag on the list adapter.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

    class SelectAllClickListener implements View.OnClickListener {
        final ShelfEditPanel.ShelfListAdapter holder;

        SelectAllClickListener(ShelfEditPanel.ShelfListAdapter holder) {
            this.holder = holder;
        }

        /**
         * Flips deleteResources and sets the checkbox image to match; DeleteFolderClickListener
         * reads this flag.
         */
        public void onClick(View v) {
            if (holder.deleteResources) {
                holder.deleteCheckBox.setBackgroundResource(R.drawable.checkbox_2_unsel);
                holder.deleteResources = false;
            } else {
                holder.deleteCheckBox.setBackgroundResource(R.drawable.checkbox_2_sel);
                holder.deleteResources = true;
            }

            // Runs after either branch so the skin applies to whichever checkbox background was
            // just set.
            SkinManager.getInstance().applySkin(holder.deleteCheckBox, 8, false);
        }
    }
