/*
 * Menu-item handler for the file-operation dialog. It ends the long-press state and closes the
 * operation dialog. For the fileoperations_2 menu it then shows the folder dialog; otherwise it
 * maps the tapped index to an operation code through toOperation and runs that operation.
 */
package com.tormelin.bookshelf;

import android.content.DialogInterface;

import com.fenlevel.swreader.R;

class FileOperationClickListener implements DialogInterface.OnClickListener {
        private final int menuId;

        final FileBrowserDialog browser;

        FileOperationClickListener(FileBrowserDialog browser, int menuId) {
            this.browser = browser;
            this.menuId = menuId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            browser.longPressed = false;
            if(browser.operationDialog != null){
                browser.operationDialog.dismiss();
            }
            if(menuId == R.array.fileoperations_2){
                browser.createFolderDialog().show();
            } else {
                int operation = browser.toOperation(menuId, which);
                browser.performOperation(operation);
            }
        }
    }
