/*
 * Downloads one page on its own thread with a GET into path plus ".temp"; PageDownloadCallback
 * then renames that file to path or deletes it.
 */
package com.tormelin.bookread.ndb.online;

import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;

class PageDownloadThread extends Thread {

    private final String url;
    private final String path;

    final OnlineBookDownloader downloader;

    PageDownloadThread(OnlineBookDownloader downloader, String url, String path) {
        this.downloader = downloader;
        this.url = url;
        this.path = path;
    }

    @Override
    public void run() {
        DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadFile(url, path + ".temp", new PageDownloadCallback(this, path), -1);
    }
}
