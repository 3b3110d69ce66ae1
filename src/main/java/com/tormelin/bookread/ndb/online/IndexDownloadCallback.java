/*
 * Reports the end of an index download to OnlineBookDownloader as message 1, carrying 0 on success
 * or -9 on error. Success deletes the backup of the previous index, and an error puts the backup
 * back at the temp path.
 */
package com.tormelin.bookread.ndb.online;

import com.tormelin.download.DownloadSwitch;

import java.io.File;

class IndexDownloadCallback extends DownloadSwitch.ResultCallback<Integer> {
    final IndexDownloadThread thread;
    
    private final File backupFile;
    private final File tempFile;

    IndexDownloadCallback(IndexDownloadThread thread, File backupFile, File tempFile) {
        super();

        this.thread = thread;
        this.backupFile = backupFile;
        this.tempFile = tempFile;
    }

    @Override
    public void onResult(Integer result, String message) {
        if (backupFile.exists() && backupFile.isFile()) {
            backupFile.delete();
        }

        // handleMessage treats 0 as a fresh index to parse; any other value falls back to an index
        // still on disk.
        thread.downloader.sendMessage(thread.downloader.obtainMessage(1, 0));
    }

    @Override
    public void onError(int code, Exception exception) {
        // restore the previous index file from the backup
        if (backupFile.exists() && backupFile.isFile()) {
            if (tempFile.exists() && tempFile.isFile()) {
                tempFile.delete();
            }
            backupFile.renameTo(tempFile);
        }
        thread.downloader
                .sendMessage(thread.downloader.obtainMessage(1, -9));
    }
}
