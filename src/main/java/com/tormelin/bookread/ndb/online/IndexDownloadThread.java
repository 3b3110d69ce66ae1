/*
 * Runs one index download on its own thread: a GET of url into path, with true as the third
 * argument and an IndexDownloadCallback that later handles the backup and temp files.
 */
package com.tormelin.bookread.ndb.online;

import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;

import java.io.File;

class IndexDownloadThread extends Thread {
    private final String url;
    private final String path;
    
    private final File backupFile;
    private final File tempFile;

    /**
     * The callback posts its result through this handler.
     */
    final OnlineBookDownloader downloader;

    IndexDownloadThread(OnlineBookDownloader downloader, String url, String path, File backupFile, File tempFile) {
        this.downloader = downloader;
        this.url = url;
        this.path = path;
        this.backupFile = backupFile;
        this.tempFile = tempFile;
    }

    @Override
    public void run() {
        DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadFile(url, path, true, new IndexDownloadCallback(this, backupFile, tempFile), -1);
    }
}
