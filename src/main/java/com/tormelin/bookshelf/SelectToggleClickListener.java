/*
 * Toggles one shelf item in and out of the activity's selected files when its select icon is
 * tapped, swaps the icon, moves the panel's pending count by one and then refreshes the edit
 * buttons.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.widget.ImageView;

import com.fenlevel.swreader.R;

import java.io.File;

    class SelectToggleClickListener implements View.OnClickListener {
        final ShelfEditPanel.ShelfListAdapter holder;

        SelectToggleClickListener(ShelfEditPanel.ShelfListAdapter holder) {
            this.holder = holder;
        }

        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof BookShelfItem) {
                BookShelfItem item = (BookShelfItem) tag;
                File f = new File(item.getPath());
                if (f != null) {
                    // A new File for the same path still matches the stored one, since File
                    // equality compares paths, so tapping a.txt twice adds it and then removes it.
                    if (holder.panel.activity.mSelectedFiles.contains(f)) {
                        holder.panel.activity.mSelectedFiles.remove(f);
                        ((ImageView) v).setImageResource(R.drawable.btn_select_unsel);
                        holder.panel.pendingIndex--;
                    } else {
                        holder.panel.activity.mSelectedFiles.add(f);
                        ((ImageView) v).setImageResource(R.drawable.btn_select_sel);
                        holder.panel.pendingIndex++;
                    }
                }
                holder.panel.activity.updateEditButtons();
            }
        }
    }
