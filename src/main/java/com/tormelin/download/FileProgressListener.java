/*
 * Forwards a session's progress percentage to a ResultCallback and ignores the session id; with a
 * null callback the progress is dropped.
 */
package com.tormelin.download;

import com.network.http.client.HttpClientSession;

/**
 * 把下载进度（百分比）交给回调。
 */
class FileProgressListener implements HttpClientSession.ProgressListener {
    FileProgressListener(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ResultCallback callback) {
        owner = httpGetDownloadUtils;
        this.callback = callback;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ResultCallback callback;

    @Override
    public void onProgress(int sessionId, int progress) {
        if (callback != null)
            callback.onProgress(progress);
    }
}
