/*
 * Receives the first file download attempt in downloadFileSync. The integer result and path go
 * into the shared ResultMessage, an error sets -9, and progress reaches the optional
 * ProgressCallback.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage;

class ResultIntCallback extends DownloadSwitch.ResultCallback<Integer> {
    ResultIntCallback(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ProgressCallback progressCallback, ResultMessage message) {
        owner = httpGetDownloadUtils;
        callback = progressCallback;
        this.message = message;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ProgressCallback callback;
    private final ResultMessage message;

    @Override
    public void onResult(Integer result, String path) {
        // A nonzero value here, like -9 from onError, makes downloadFileSync retry with the
        // rewritten URL.
        message.setResult(result);
        message.setMessage(path);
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
