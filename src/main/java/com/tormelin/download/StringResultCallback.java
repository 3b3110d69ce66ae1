/*
 * Receives the text of the first attempt in the synchronous downloadText. The string is appended
 * to the caller's StringBuilder and the shared ResultMessage is set to 0. An error sets -9, which
 * triggers the fallback attempt, and progress goes to the optional ProgressCallback.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage;

class StringResultCallback extends DownloadSwitch.ResultCallback<String> {
    StringResultCallback(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ProgressCallback progressCallback, StringBuilder sb, final ResultMessage message) {
        owner = httpGetDownloadUtils;
        callback = progressCallback;
        this.sb = sb;
        this.message = message;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ProgressCallback callback;
    private final StringBuilder sb;
    private final ResultMessage message;

    @Override
    public void onResult(String result, String path) {
        sb.append(result);
        message.setResult(0);
    }

    @Override
    public void onError(int errorCode, Exception e) {
        message.setResult(-9);
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);

        if (callback != null)
            callback.onProgress(progress);
    }

}
