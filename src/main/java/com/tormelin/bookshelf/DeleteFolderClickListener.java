/*
 * Confirms removing one item from a folder's list in the edit panel: it optionally passes the item
 * to the delete callback, drops it from the list and clears the folder mark on the panel's cover.
 * Once the folder is empty it deletes the folder and leaves edit mode.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

import com.tormelin.common.widget.dialog.LoadingDialog;
import com.fenlevel.swreader.R;

import java.io.File;

    class DeleteFolderClickListener implements DialogInterface.OnClickListener {
        final ShelfEditPanel.ShelfListAdapter holder;
        private final int position;
        private final File folder;

        DeleteFolderClickListener(ShelfEditPanel.ShelfListAdapter holder,
                                  int position, File folder) {
            this.holder = holder;
            this.position = position;
            this.folder = folder;
        }

        public void onClick(DialogInterface di, int which) {
            LoadingDialog progress = new LoadingDialog(holder.panel.activity);
            progress.setMessage(holder.getString(R.string.filedeleteprogresslabel));
            progress.setIndeterminate(true);
            progress.setCancelable(true);

            // With deleteResources set, the listener acts on the item's file before it leaves
            // the list.
            if (holder.deleteResources) {
                holder.panel.listener.onDeleteFile(holder.files.get(position));
            }

            // The position must still index this item; removing it shifts later items down by one.
            holder.files.remove(position);
            ((BookShelfImageView) holder.panel.bookView.findViewById(R.id.shelf_cover)).setFolder(false);
            holder.notifyDataSetChanged();
            // remove the folder once it is empty
            if (folder.listFiles() == null || folder.listFiles().length == 0) {
                try {
                    folder.delete();
                    holder.panel.activity.enterEditMode(false);
                } catch (Exception ex) {
                    // If deletion throws, the folder is queued for removal when the JVM exits and
                    // edit mode is left anyway.
                    folder.deleteOnExit();
                    holder.panel.activity.enterEditMode(false);
                }
            }
        }
    }
