/*
 * Handles the confirm button of the new-folder dialog. It checks the typed name, creates the
 * folder inside the activity's current folder and refreshes the shelf. A rejected name only shows
 * a toast and creates nothing.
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

class CreateFolderListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;
    private final EditText nameInput;

    CreateFolderListener(BookShelfActivity activity, EditText input) {
        this.activity = activity;
        this.nameInput = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ClickGuard.hideSoftInput(this.nameInput);
        String folderName = this.nameInput.getText().toString();
        // A name that is only whitespace counts as empty, but the raw untrimmed text is what later
        // becomes the folder name.
        if (folderName.trim().equals("")) {
            String msg = this.activity.mActivity.getString(R.string.Filenameempty);
            Toast.makeText(this.activity.mActivity, msg, Toast.LENGTH_SHORT).show();
        } else if (folderName.contains("\"") || folderName.contains("*") || folderName.startsWith(" ")) {
            String msg = this.activity.mActivity.getString(R.string.filename_contain_special_word);
            Toast.makeText(this.activity.mActivity, msg, Toast.LENGTH_SHORT).show();
        } else {
            // A name of 51 characters is rejected, while one of exactly 50 passes.
            if (folderName.length() > 50) {
                String msg = this.activity.mActivity.getString(R.string.filename_over_length);
                Toast.makeText(this.activity.mActivity, msg, Toast.LENGTH_SHORT).show();
                return;
            }
            // mCurrentFolder is turned into a string, which for a File is its path, so /books plus
            // the name "new" gives /books/new.
            String folderPath = String.valueOf(this.activity.mCurrentFolder) + "/" + folderName;
            File newFolder = new File(folderPath);
            try {
                if (newFolder.exists()) {
                    String msg = this.activity.mActivity.getString(R.string.hite_file_exists);
                    Toast.makeText(this.activity.mActivity, msg, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // mkdir creates only the last level; on failure a generic toast shows and the
                    // refresh is skipped.
                    boolean created = newFolder.mkdir();
                    if (!created) {
                        ToastUtil.show(R.string.operate_fail);
                        return;
                    }
                    BookshelfManager.removeFile(newFolder);
                }
            } catch (Exception e) {
                // Any other exception is only logged, and the shelf is still refreshed below.
                Logger.e(e);
            }
            this.activity.refreshBooks();
        }
    }
}
