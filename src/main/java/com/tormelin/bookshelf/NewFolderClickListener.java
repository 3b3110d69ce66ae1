/*
 * Confirm-button handler of the new-folder dialog. It validates the typed name, creates the folder
 * inside the browser's currentDir and reloads that directory so the folder appears. Each rejected
 * name shows a toast and leaves the directory untouched.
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

class NewFolderClickListener implements DialogInterface.OnClickListener {
    private final EditText nameInput;

    final FileBrowserDialog browser;

    NewFolderClickListener(FileBrowserDialog browser, EditText edit) {
        this.browser = browser;
        this.nameInput = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The keyboard is hidden before validation, so it closes whatever the outcome.
        ClickGuard.hideKeyboard(nameInput);
        String name = nameInput.getText().toString();
        // Names that are blank after trimming are refused. So are names containing a double quote
        // or asterisk, or starting with a space, such as " notes" or "a*b".
        if (name.trim().equals("")) {
            final String msg = browser.activity.getString(R.string.Filenameempty);
            Toast.makeText(browser.activity, msg, Toast.LENGTH_SHORT).show();
        } else if (name.contains("\"") || name.contains("*") || name.startsWith(" ")) {
            final String msg = browser.activity.getString(R.string.filename_contain_special_word);
            Toast.makeText(browser.activity, msg, Toast.LENGTH_SHORT).show();
        } else {
            if (name.length() > 50) {
                final String msg = browser.activity.getString(R.string.filename_over_length);
                Toast.makeText(browser.activity, msg, Toast.LENGTH_SHORT).show();
            }
            String path = browser.currentDir + "/" + name;
            final File newFolder = new File(path);
            try {
                // An existing entry of that name, whether file or folder, stops here with a toast.
                // A failed mkdir shows operate_fail instead, and in neither case is the listing
                // reloaded.
                if (newFolder.exists()) {
                    final String msg = browser.activity.getString(R.string.hite_file_exists);
                    Toast.makeText(browser.activity, msg, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!newFolder.mkdir()) {
                        ToastUtil.showToast(R.string.operate_fail);
                        return;
                    }
                }
            } catch (Exception e) {
                // Exceptions from exists or mkdir are only logged, and the directory is still
                // reloaded afterwards.
                Logger.logError(e);
            }
            browser.openFile(browser.currentDir);
        }
    }
}
