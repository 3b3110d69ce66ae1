/*
 * Confirms deleting a file or folder from the file browser dialog. A folder named like one of the
 * four library labels is refused while the download service reports it in use. Any other folder is
 * refused when the current storage root starts with its path or it is a restricted folder. A file
 * is refused when it cannot be written. Otherwise a DeleteTask starts, as long as the dialog's
 * selected index still falls inside its items.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.Toast;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.LoadingDialog;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.fenlevel.swreader.R;

import java.io.File;

class BrowserDeleteConfirmListener implements DialogInterface.OnClickListener {
    final FileBrowserDialog dialog;

    BrowserDeleteConfirmListener(FileBrowserDialog dialog, File file) {
        this.dialog = dialog;
        this.file = file;
    }

    private final File file;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoadingDialog progressDialog = new LoadingDialog(this.dialog.activity);
        progressDialog.setMessage(this.dialog.activity.getString(R.string.filedeleteprogresslabel));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        String filename = file.getAbsolutePath();
        // The root check is a plain string prefix test. Deleting /sdcard/books is refused when the
        // root is /sdcard/books/x, but also when it is /sdcard/booksx.
        if (file.isDirectory()) {
            String name = file.getName();
            // The library folders are matched by their localised label names. When the service is
            // null, or a RemoteException is caught and logged, the in-use check is skipped and the
            // delete goes ahead.
            if (name.equals(this.dialog.activity.getString(R.string.label_novel))
                    || name.equals(this.dialog.activity.getString(R.string.label_cartoon))
                    || name.equals(this.dialog.activity.getString(R.string.label_magazine))
                    || name.equals(this.dialog.activity.getString(R.string.label_book))) {
                if (this.dialog.downloadService != null) {
                    try {
                        if (this.dialog.downloadService.isDirectoryInUse(name)) {
                            Toast.makeText(this.dialog.activity, this.dialog.activity
                                    .getString(R.string.hint_dirinused),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (RemoteException e) {
                        Logger.error(e);
                    }
                }
            } else if (ChapterPathResolver.getCurrentRoot().startsWith(filename)
                    || FileBrowserHelper.isRestrictedFolder(file)) {
                ToastUtil.show(R.string.operate_delete_fail);
                return;
            }
        } else {
            if (!file.canWrite()) {
                ToastUtil.show(R.string.operate_delete_read_only);
                return;
            }
        }
        Thread deleteThread = new DeleteTask(this);
        // The task is built before the selection is checked. With an index of -1, or one at
        // items.size() or beyond, it is never started and an error toast is shown.
        if (this.dialog.selectedIndex >= 0
                && this.dialog.selectedIndex < this.dialog.items.size()) {
            deleteThread.start();
        } else {
            Toast.makeText(this.dialog.activity, R.string.operation_error,
                    Toast.LENGTH_LONG).show();
        }
    }
}
