/*
 * Finishes a page download started by PageDownloadThread. The ".temp" file is located through
 * ChapterPathResolver. It is renamed to the final page name on success or deleted on error, and
 * message 2 goes to OnlineBookDownloader with 0 or -9. Every outcome also sets the downloader's
 * currentIndex to -1, its value for no running download, so processQueue may start the next page.
 */
package com.tormelin.bookread.ndb.online;

import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.download.DownloadSwitch;

import java.io.File;

class PageDownloadCallback extends DownloadSwitch.ResultCallback<Integer> {
    final PageDownloadThread thread;
    private final String path;

    PageDownloadCallback(PageDownloadThread thread, String path) {
        super();

        this.thread = thread;
        this.path = path;
    }

    @Override
    public void onResult(Integer result, String message) {
        String realPathOrg = null;
        ChapterPath path = ChapterPathResolver
                .resolve(this.path + ".temp", 0);
        if (path.hasPrimary()) {
            realPathOrg = path.getPrimaryPath();
        } else if (path.hasSecondary()) {
            realPathOrg = path.getSecondaryPath();
        }

        // Finding no temp file in either location counts as a failure, even though the download
        // reported a result.
        if (realPathOrg == null) {
            thread.downloader
                    .sendMessage(thread.downloader.obtainMessage(2, -9));
            thread.downloader.currentIndex = -1;
        } else {
            File org = new File(realPathOrg);
            String realPathTo;
            // If the resolved file no longer exists, no rename is tried and success is still
            // posted.
            if (org.exists()) {
                // Strips the suffix, so ".../3.jpg.temp" becomes ".../3.jpg".
                realPathTo = realPathOrg.substring(0,
                        realPathOrg.lastIndexOf(".temp"));
                if (!org.renameTo(new File(realPathTo))) {
                    thread.downloader.sendMessage(thread.downloader
                            .obtainMessage(2, -9));
                    thread.downloader.currentIndex = -1;
                    return;
                }
            }
            thread.downloader.sendMessage(thread.downloader
                    .obtainMessage(2, 0));
            thread.downloader.currentIndex = -1;
        }
    }

    @Override
    public void onError(int code, Exception exception) {
        String realPathOrg = null;
        ChapterPath path = ChapterPathResolver
                .resolve(this.path + ".temp", 0);
        if (path.hasPrimary()) {
            realPathOrg = path.getPrimaryPath();
        } else if (path.hasSecondary()) {
            realPathOrg = path.getSecondaryPath();
        }
        // Any partial temp file is deleted before the failure is posted.
        if (realPathOrg != null) {
            File errorFile = new File(realPathOrg);
            if (errorFile.exists()) {
                errorFile.delete();
            }
        }
        thread.downloader
                .sendMessage(thread.downloader.obtainMessage(2, -9));
        thread.downloader.currentIndex = -1;
    }
}
