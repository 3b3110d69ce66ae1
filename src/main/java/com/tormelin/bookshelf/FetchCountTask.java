/*
 * Fetches a count from the server in the background and hands it to a callback on the main thread.
 * doInBackground requests an XML document and builds a result only for a success code with a
 * positive count; onPostExecute passes the result to deliverResult, which calls the callback only
 * when both the callback and the result are non-null.
 */
package com.tormelin.bookshelf;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.common.UrlUtils;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;
import com.tormelin.util.ClickGuard;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FetchCountTask extends AsyncTask<String, Integer, FetchCountResult> {

    private ResultCallback<FetchCountResult> callback = null;

    @Override
    protected FetchCountResult doInBackground(String... params) {
        return fetchCount(params);
    }


    @Override
    protected void onPostExecute(FetchCountResult result) {
        deliverResult(result);
    }

    public FetchCountTask(ResultCallback<FetchCountResult> callback) {
        this.callback = callback;
    }

    /**
     * The params are not read; the request URL comes from UrlUtils.buildUrl with an empty string.
     */
    protected FetchCountResult fetchCount(String... param) {

        FetchCountResult result = null;
        String url = UrlUtils.buildUrl("");
        Document doc = DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadDocument(url, -1);

        if (doc != null) {
            Element root = doc.getDocumentElement();
            String returnCode = XmlUtils.getNodeText(root, "resultState/code");
            // Any code other than "0", or a missing document, leaves the result null.
            if (returnCode.equals("0")) {
                String countStr = XmlUtils.getNodeText(root, "data/Count");

                int count = 0;

                if (!TextUtils.isEmpty(countStr)) {
                    try {
                        count = Integer.parseInt(countStr);
                    } catch (NumberFormatException e) {
                        Logger.debug(e);
                    }
                }

                if (count > 0) {
                    String name = ClickGuard.getAccountName();

                    result = new FetchCountResult(name, count);
                }
            }
        }

        return result;
    }

    protected void deliverResult(FetchCountResult result) {
        super.onPostExecute(result);
        if (callback != null && result != null) {
            callback.onResult(result);
        }
    }

}
