/*
 * Ends a download-to-file session. Result code 0 gives onResult(0, path), with the path read from
 * the shared StringBuilder; any other code gives onError(code, null). With or without a callback,
 * it then resets the owner's status and removes the session from the daemon.
 */
package com.tormelin.download;

import com.network.http.client.HttpClientSession;

/**
 * 下载到文件的会话结束：成功时把结果 0 和保存的路径（数据监听器收到的）交给回调。
 */
class FileSessionFinishListener implements HttpClientSession.FinishListener {
    FileSessionFinishListener(HttpGetDownloadUtils httpGetDownloadUtils, DownloadSwitch.ResultCallback<Integer> callback, StringBuilder sb) {
        owner = httpGetDownloadUtils;
        this.callback = callback;
        this.sb = sb;
    }

    final HttpGetDownloadUtils owner;
    private final DownloadSwitch.ResultCallback<Integer> callback;
    private final StringBuilder sb;

    @Override
    public void onFinish(int sessionId, int resultCode) {
        if (callback != null) {
            if (resultCode == 0)
                callback.onResult(0, sb.toString());
            else
                callback.onError(resultCode, null);
        }
        owner.onSessionFinished();
        DownloadSwitch.removeSession(sessionId);
    }
}
