/*
 * Handles the confirm button of the rename dialog for the entry at mSelectedPosition. It checks
 * the typed title and builds the target path in the same folder. It refuses a category folder that
 * the download service reports in use, and stops early when the name is unchanged or already
 * taken. A rename that passes is handed to RenameTask through the activity's showWaiting.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.EditText;
import android.widget.Toast;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.io.File;

class RenameListener implements DialogInterface.OnClickListener {
    final BookShelfActivity activity;
    private final EditText nameInput;

    RenameListener(BookShelfActivity activity, EditText input) {
        this.activity = activity;
        this.nameInput = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = this.nameInput.getText().toString();
        // A rejected title only shows a toast. Unlike the new-folder dialog, a leading space and
        // any length are accepted here.
        if (title.trim().equals("")) {
            ClickGuard.hideSoftInput(this.nameInput);
            String msg = this.activity.mActivity.getString(R.string.Filenameempty);
            Toast.makeText(this.activity.mActivity, msg, Toast.LENGTH_SHORT).show();
        } else if (title.contains("\"") || title.contains("*")) {
            ClickGuard.hideSoftInput(this.nameInput);
            String msg = this.activity.mActivity.getString(R.string.filename_contain_special_word);
            Toast.makeText(this.activity.mActivity, msg, Toast.LENGTH_SHORT).show();
        } else {
                    // mSelectedPosition indexes mVisibleBooks, so it must be set, as the search
                    // long-press does, before this dialog is confirmed.
                    File selectedFile = this.activity.mVisibleBooks.get(this.activity.mSelectedPosition);
                    String originalPath = selectedFile.getAbsolutePath();
                    // The new path keeps everything up to and including the last '/'. For example,
                    // /books/a.txt with the title b gives /books/b before the extension is added.
                    String newPath = String.valueOf(originalPath.substring(0, originalPath.lastIndexOf("/") + 1)) + title;
                    File originalFile = new File(originalPath);
                    if (originalFile.isDirectory()) {
                        String folderName = originalFile.getName();
                        // 有软件正在使用这个目录则不给于重命名
                        boolean nameMatches =
                                folderName.equals(this.activity.mActivity
                                        .getString(R.string.label_novel))
                                        || folderName.equals(this.activity.mActivity
                                                .getString(R.string.label_cartoon))
                                        || folderName.equals(this.activity.mActivity
                                                .getString(R.string.label_magazine))
                                        || folderName.equals(this.activity.mActivity
                                                .getString(R.string.label_book));
                        // The in-use check runs only when the download binder is bound; without a
                        // binder, a category folder is renamed like any other.
                        if (nameMatches && this.activity.mDownloadBinder != null) {
                            try {
                                if (this.activity.mDownloadBinder.isDirectoryInUse(folderName)) {
                                    String msg = this.activity.mActivity
                                            .getString(R.string.hint_dirinused);
                                    Toast.makeText(this.activity.mActivity, msg, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } catch (RemoteException e) {
                                // A failed remote call is only logged, and the rename goes on.
                                Logger.w(e);
                            }
                        }
                    } else {
                        // The extension is everything from the last '.' in the name (empty if it
                        // has none), so the user types the title without it.
                        int dotIndex = originalPath.lastIndexOf(".");
                        String fileExtension = dotIndex > originalPath.lastIndexOf("/")
                                ? originalPath.substring(dotIndex) : "";
                        // A dot in a parent folder, as in /my.dir/readme, sits before the last '/'
                        // and is ignored. For example, /books/a.txt with the title b becomes
                        // /books/b.txt.
                        newPath = String.valueOf(newPath) + fileExtension;
                    }
                    // If the path is unchanged, the dialog simply closes and no toast shows.
                    if (newPath.equals(originalPath)) {
                        ClickGuard.hideSoftInput(this.nameInput);
                        dialog.dismiss();
                        return;
                    } else if (new File(newPath).exists()) {
                        ClickGuard.hideSoftInput(this.nameInput);
                        dialog.dismiss();
                        ToastUtil.show(R.string.edit_name_failed_for_same_name);
                        return;
                    }
                    ClickGuard.hideSoftInput(this.nameInput);
                    // The task gets this listener rather than the activity and reaches the
                    // activity through its field.
                    this.activity.showWaiting(new RenameTask(this, originalFile, newPath));
         }
    }
}
