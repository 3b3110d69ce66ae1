/*
 * Handles the confirm button of the new-folder dialog: it hides the keyboard, checks the typed
 * name, creates the folder under the activity's current folder and tells the panel's listener,
 * showing a toast for each rejected case.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.io.File;

    class CreateFolderClickListener implements DialogInterface.OnClickListener {
        final ShelfEditPanel owner;
        private final EditText input;

        CreateFolderClickListener(ShelfEditPanel panel, EditText input) {
            owner = panel;
            this.input = input;
        }

        public void onClick(DialogInterface dialog, int which) {
            ClickGuard.hideSoftInput(input);
            String name = input.getText().toString();
            // A name of only spaces counts as empty here, while a name such as "  a" passes this
            // test and is rejected below for its leading space.
            if (name.trim().equals("")) {
                String msg = owner.activity.getString(R.string.Filenameempty);

                Toast.makeText(owner.activity, msg, Toast.LENGTH_SHORT).show();
            } else if (!name.contains("\"") && !name.contains("*") && !name.startsWith(" ")) {
                // The limit counts the raw text, so 51 characters fail even when some of them are
                // trailing spaces.
                if (name.length() > 50) {
                    String msg = owner.activity.getString(R.string.filename_over_length);
                    Toast.makeText(owner.activity, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                String folderPath = owner.activity.getCurrentFolder() + "/" + name;
                File folder = new File(folderPath);
                try {
                    if (folder.exists()) {
                        String errorMsg = owner.activity.getString(R.string.group_exist);
                        Toast.makeText(owner.activity, errorMsg, Toast.LENGTH_SHORT).show();
                    } else {
                        if (folder.mkdir()) {
                            // The new folder's cache entry is cleared before the listener is told,
                            // so the refresh that follows does not reuse old cached data for it.
                            ShelfCache.invalidate(folder);
                            owner.listener.onFileMoved(folder);
                        } else {
                            // mkdir returns false rather than throwing in cases such as a missing
                            // parent folder.
                            ToastUtil.show(R.string.operate_fail);
                        }
                    }

                } catch (Exception e) {
                    Logger.error(e);
                }

            } else {
                String msg = owner.activity.getString(R.string.filename_contain_special_word);
                Toast.makeText(owner.activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
