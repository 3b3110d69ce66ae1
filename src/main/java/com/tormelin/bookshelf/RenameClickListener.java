/*
 * Confirm-button handler of the FileBrowserDialog rename dialog. It validates the typed name and
 * builds the old and new paths for the selected item. It refuses renames that clash with an
 * existing entry or touch a label folder the download service reports in use, and hands the move
 * to RenameTask2 through showWaiting. Each early exit hides the keyboard, and rejected empty or
 * special-character names leave the dialog open for correction.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.widget.EditText;
import android.widget.Toast;

import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.io.File;

class RenameClickListener implements DialogInterface.OnClickListener {
    private final EditText nameInput;

    final FileBrowserDialog browser;

    RenameClickListener(FileBrowserDialog browser, EditText edit) {
        this.browser = browser;
        this.nameInput = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName = nameInput.getText().toString();
        if (newName.trim().equals("")) {
            ClickGuard.hideKeyboard(nameInput);
            final String msg = browser.activity.getString(R.string.Filenameempty);
            Toast.makeText(browser.activity, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike the new-folder check, a leading space is allowed here; only double quotes and
        // asterisks are refused.
        if ((newName.contains("\"")) || (newName.contains("*"))) {
            ClickGuard.hideKeyboard(nameInput);
            final String msg = browser.activity.getString(R.string.filename_contain_special_word);
            Toast.makeText(browser.activity, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // selectedPosition must index into items. The value -1, set by a plain tap in
        // FileItemClickListener, falls through to the operation_error toast.
        if ((browser.selectedPosition >= 0) && (browser.selectedPosition < browser.items.size())) {
            String oldPath = null;
            String newPath = null;
            // For search results the path comes from the item itself, and the new name keeps its
            // parent folder. For example, /sd/books/a.txt renamed to b gives /sd/books/b before
            // the suffix is added.
            if (browser.isSearchResult) {
                oldPath = browser.items.get(browser.selectedPosition).getPath();
                newPath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + newName;
            } else {
                String currentFile = browser.items.get(browser.selectedPosition).getTitle();
                oldPath = browser.currentDir + "/" + currentFile;
                newPath = browser.currentDir + "/" + newName;
            }
            File curFile = new File(oldPath);
            if (curFile.isDirectory()) {
                String labelName = curFile.getName();
                // A folder named like one of the four label strings is first checked with the
                // download service. A RemoteException from that check is logged and the rename
                // goes on.
                if ((labelName.equals(browser.activity.getString(R.string.label_novel)) ||
                        labelName.equals(browser.activity.getString(R.string.label_cartoon)) ||
                        labelName.equals(browser.activity.getString(R.string.label_magazine)) ||
                        labelName.equals(browser.activity.getString(R.string.label_book)))
                        && (null != browser.downloadService)) {
                    try {
                        if (browser.downloadService.isDirectoryInUse(labelName)) {
                            Toast.makeText(browser.activity, browser.activity.getString(R.string.hint_dirinused), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (RemoteException ex) {
                        Logger.logException(ex);
                    }
                }
            } else {
                // Files keep their extension because the text from the last dot on is appended. So
                // b with old name a.txt becomes b.txt, and an old name without a dot adds nothing.
                String fileName = curFile.getName();
                int dotIndex = fileName.lastIndexOf(".");
                String suffix = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
                newPath += suffix;
            }

            // Renaming to the current name just closes the dialog.
            if (newPath.equals(oldPath)) {
                ClickGuard.hideKeyboard(nameInput);
                dialog.dismiss();
                return;
            }

            File newFile = new File(newPath);
            if (newFile.exists()) {
                ClickGuard.hideKeyboard(nameInput);
                dialog.dismiss();
                ToastUtil.showToast(R.string.edit_name_failed_for_same_name);
                return;
            }
            ClickGuard.hideKeyboard(nameInput);
            // The move runs through showWaiting, and RenameTask2 triggers the reload only on
            // success.
            browser.activity.showWaiting(new RenameTask2(this, curFile, newPath));

        } else {
            ClickGuard.hideKeyboard(nameInput);
            dialog.dismiss();
            Toast.makeText(browser.activity, R.string.operation_error, Toast.LENGTH_LONG).show();
        }
    }
}
