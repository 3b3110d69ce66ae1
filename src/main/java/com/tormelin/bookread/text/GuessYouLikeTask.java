/*
 * Fetches "guess you like" book recommendations in the background and hands them to a
 * RecommendListCallback. onPreExecute calls onLoadStart. doInBackground builds a request from the
 * reading-history ids plus an optional extra id, sizes it to the screen, then downloads and parses
 * the response into RecommendData items. onPostExecute passes that list, or null on failure, to
 * onLoadComplete.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageOptions;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.Iterator;

public class GuessYouLikeTask extends AsyncTask {
    private RecommendListCallback callback;

    protected Object doInBackground(Object[] params) {
        return this.fetchGuessBooks((String[])params);
    }

    protected void onPostExecute(Object result) {
        this.deliverResult((ArrayList)result);
    }

    public GuessYouLikeTask(RecommendListCallback callback) {
        this.callback = callback;
    }

    protected void onPreExecute() {
        if (this.callback != null) {
            this.callback.onLoadStart();
        }

    }

    /**
     * params[0], when given and non-empty, is appended to the history ids after a comma, or stands
     * alone if the history is empty; for example "12,34" plus "56" gives "12,34,56".
     */
    protected ArrayList<RecommendData> fetchGuessBooks(String... params) {
        StringBuffer ids = new StringBuffer(RecommendUrlBuilder.getHistoryIds());
        String value;
        if (params != null && params.length > 0) {
            value = params[0];
            if (!TextUtils.isEmpty(value)) {
                if (ids.length() > 0) {
                    ids.append(',');
                }

                ids.append(value);
            }
        }

        ImageOptions options = ImageOptions.getInstance();
        // 32 is used only while ImageOptions has not measured the screen.
        int count = 32;
        if (options.measured) {
            // two rows of as many covers as fit across the screen, at most seven per row
            int coverRes = BookCoverLayout.CoverSize.getDrawableId(BookCoverLayout.CoverSize.DEFAULT);
            int coverWidth = BitmapUtil.getDrawableSize(coverRes).width;
            int itemWidth = coverWidth + (BookCoverLayout.margin << 1);
            // Example: a 130 px cover with a 10 px margin makes a 150 px item; a 1080 px screen
            // gives 1080 / 150 = 7, capped at 7, doubled to 14 books. A screen narrower than one
            // item gives 0.
            count = Math.min(options.width / itemWidth, 7) << 1;
        }

        StringBuffer urlBuffer = new StringBuffer(RecommendUrlBuilder.buildGuessUrl(0, count, ids.toString()));
        value = urlBuffer.toString();
        // The download uses GET. A null byte array means it failed, and the method returns null.
        byte[] data = DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadBytes(value, -1);
        if (data != null) {
            ProtocolData.GuessYouLikeResponse response = ProtocolData.getInstance().new GuessYouLikeResponse(data);
            // Only RESULT_OK with a non-null book list builds a list, which is empty if the server
            // sent no books; any other state returns null.
            if (response.resultState == NdDataConst.RESULT_OK && response.books != null) {
                ArrayList list = new ArrayList();
                Iterator iterator = response.books.iterator();

                while(iterator.hasNext()) {
                    ProtocolData.GuessBookInfo info = (ProtocolData.GuessBookInfo)iterator.next();
                    // Concatenating with "" turns bookId into its String form for RecommendData.
                    String bookId = "" + info.bookId;
                    String bookName = info.bookName;
                    String resTypeCaption = info.restypecaption;
                    String imgUrl = info.imgUrl;
                    String readOnlineHref = info.readOnlineHref;
                    String authorName = info.authorName;
                    String introduce = info.introduce;
                    list.add(new RecommendData(authorName, bookName, bookId, resTypeCaption, imgUrl, readOnlineHref, introduce));
                }

                return list;
            }
        }

        return null;
    }

    /**
     * Called from onPostExecute with the fetched list or null; with no callback the result is
     * dropped.
     */
    protected void deliverResult(ArrayList<RecommendData> list) {
        if (this.callback != null) {
            this.callback.onLoadComplete(list);
        }

    }
}
