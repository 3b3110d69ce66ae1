/*
 * Static helpers for the purchase and download flow. They query which chapters of a book were
 * bought (through PaymentCache) and place single, summary and batch purchase requests over
 * synchronous protocol calls. They turn the replies into ResultMessage objects with download URLs,
 * then fetch or unpack the bought files. BuyUrlTask and ZipDownloadTask wrap this work in
 * AsyncTask so ResultListener hears the outcome on the main thread. buyByUrl, sumBatchPurchase and
 * batchPurchase retry once after a successful relogin when a logged-in user gets state 10003 and
 * tryLogin is set.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import com.tormelin.bookread.ndb.online.OnlineBookDownloader;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.UrlUtils;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.download.DownloadSwitch;
import com.tormelin.download.DownloadHelper;
import com.tormelin.util.file.FileListing;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.auth.ReloginHelper;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PaymentUtils {

    public static final String TYPE_CARTOON = "cartoon";
    public static final String TYPE_EBOOK = "ebook";
    public static final String TYPE_NOVEL = "novel";
    public static final String TYPE_FONT_CONFIG = "fontconfig";
    public static final String TYPE_EZINE = "ezine";

    /**
     * Key for id
     */
    public static final String KEY_ID = "id";

    /**
     * Key for downloadUrl
     */
    public static final String KEY_DOWNLOAD_URL = "downloadUrl";

    public void init() {
    }

    /**
     * Toasts a message built as the text, then ':' and each non-empty title followed by ';'. For
     * example, message "Failed" with titles ["A", ""] gives "Failed:A;". A null message shows
     * nothing.
     */
    public static void showResultMessage(ResultMessage message) {
        if (message != null) {

            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(message.getMessage())) {
                sb.append(message.getMessage());
            } else {
                sb.append("");
            }
            List<String> titles = message.getMessageList();
            if (titles != null && !titles.isEmpty()) {
                sb.append(":");
                for (String title : titles) {
                    if (!TextUtils.isEmpty(title)) {
                        sb.append(title).append(";");
                    }
                }
            }

            // With no text at all, a string resource is chosen by code: -11 shows network_error,
            // -13 hint_data_format_error, and any other code download_fail.
            if (TextUtils.isEmpty(sb)) {
                int tip = R.string.download_fail;
                switch (message.getCode()) {
                    // 网络异常
                    case -11:
                        tip = R.string.network_error;
                        break;
                    // 解析错误
                    case -13:
                        tip = R.string.hint_data_format_error;
                        break;
                }

                ToastUtil.showToast(tip);
            } else {
                ToastUtil.showToast(sb.toString());
            }
        }
    }

    /**
     * Checks the possibly cached chapter set for the book; a null tips, an empty set or any
     * exception yields false.
     */
    public static boolean isPurchased(String bookId, int index, ChapterItem tips) {
        try {
            Set<String> books = fetchBoughtChapters(null, bookId, index, false);
            if (tips != null && books != null && !books.isEmpty()) {
                // A chapter counts as bought when either its id or its key is in the set.
                return books.contains(tips.getChapterId()) || books.contains(tips.getChapterKey());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return false;
    }

    public static Set<String> getPurchasedIds(PaymentEntity payment) {
        Set<String> result = new HashSet<>();
        // Only payment type 5 is looked up, with forceRefresh set so the cache is skipped;
        // failures are logged and leave the set empty.
        if (payment != null && payment.getPaymentType() == 5) {
            try {
                result.addAll(fetchBoughtChapters(null, payment.getResourceId(), payment.getChapterIndex(), true));

            } catch (Exception e) {
                Logger.debug(e);
            }
        }

        return result;
    }

    /**
     * 获取书籍购买过的章节id
     *
     * @param adcode
     * @param bookId
     * @param forceRefresh 是否跳过cache从网络获取
     * @return
     */
    public static Set<String> fetchBoughtChapters(String adcode, String bookId, int index, boolean forceRefresh)
            throws Exception {
        Set<String> set;
        // Without forceRefresh, a valid cached set is returned at once and no request is made.
        if (!forceRefresh) {
            // isCached also seeds an empty entry on a miss. If the fetch below does not store a
            // set, later calls within four hours get that empty set.
            if (PaymentCache.isCached(bookId)) {
                set = PaymentCache.getCachedSet(bookId);
                return set;
            }
        }
        set = new HashSet<String>();
        // Offline, or when the stream cannot be opened, the result is an empty set that is not
        // cached.
        if (!DownloadHelper.isNetworkAvailable()) {
            return set;
        }

        NetWriter writer = new NetWriter();
        writer.append("BookId", bookId);
        String url = writer.url(20005);
        InputStream input = DownloadHelper.create(DownloadSwitch.DownloadMethod.get).openStream(url, -1);
        if (input == null) {
            return set;
        }
        try {
            byte[] data = BookFormatUtil.toByteArray(input);

            ProtocolData.GetBuyChaptersInfoResponse response = ProtocolData
                    .getInstance().new GetBuyChaptersInfoResponse(data);

            // Only resultState 10000 fills and caches the set; any other state returns it empty
            // and leaves the cache as is.
            if (response.resultState == 10000) {
                for (Long item : response.items) {
                    // Ids arrive as Long and are stored as decimal strings, e.g. 1024 becomes
                    // "1024".
                    set.add(item + "");
                }
                // The fresh set replaces the book's entry and restarts its four-hour lifetime.
                PaymentCache.putCachedSet(bookId, set, true);
            }

        } catch (IOException e) {
            // Read errors are only printed, and whatever was collected is returned. Other
            // exceptions from parsing propagate to the caller after the stream is closed.
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return set;
    }

    /**
     * 缓存购买过的章节id列表
     *
     * @param bookId
     * @param index
     * @param paymentEntities
     */
    public static void addPurchasedIds(String bookId, int index, String... paymentEntities) {
        // A null or empty varargs array does nothing.
        if (paymentEntities != null && paymentEntities.length > 0) {
            addPurchasedIds(bookId, index, Arrays.asList(paymentEntities));
        }
    }

    /**
     * 缓存购买过的章节id列表
     *
     * @param bookId
     * @param index
     * @param paymentEntities
     */
    public static void addPurchasedIds(String bookId, int index, Collection<String> paymentEntities) {
        // Requires a non-empty book id and ids; errors are logged, not thrown.
        if (!TextUtils.isEmpty(bookId) && paymentEntities != null && !paymentEntities.isEmpty()) {
            try {
                Set<String> set = fetchBoughtChapters(null, bookId, index, false);
                if (set != null) {
                    // When the set came from the cache it is the cached instance, so adding to it
                    // updates the cache without a put.
                    set.addAll(paymentEntities);
                } else {
                    set = new HashSet<String>();
                    set.addAll(paymentEntities);
                    // A null set is replaced by a new one holding only the given ids, and that set
                    // is stored.
                    PaymentCache.putCachedSet(bookId, set, false);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Factory only; the caller runs the task, passing the direct-link results as execute
     * arguments.
     */
    public static ZipDownloadTask newZipDownloadTask(Activity activity,
                                                     PaymentEntity entity,
                                                     String relativeDirectory,
                                                     ResultListener listener) {
        ZipDownloadTask item = new ZipDownloadTask(activity, entity, relativeDirectory, listener);
        return item;
    }

    /**
     * Downloads the files behind ResultMessage direct links in the background. Type 6 payments
     * arrive as a zip that is unpacked; other types are passed to the listener one link at a time.
     */
    public static class ZipDownloadTask extends AsyncTask<ResultMessage, Object, ResultMessage> {

        private ResultListener listener;

        private PaymentEntity entity;
        private Activity activity;
        private String targetDir;
        private String savePath;
        private int downloadType;
        private String tempZipPath;

        private ZipDownloadTask(Activity activity,
                                PaymentEntity entity,
                                String targetDirectory,
                                ResultListener listener) {
            this.activity = activity;
            this.entity = entity;
            this.targetDir = targetDirectory;
            this.listener = listener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Defaults are applied on the main thread before doInBackground. An empty directory
            // becomes "download/", and the temp zip is named from the current time as
            // temp/<millis>.zip under the resolved path.
            targetDir = TextUtils.isEmpty(targetDir) ? "download/" : targetDir;
            savePath = entity.getSavePath();
            downloadType = entity.getPaymentType();
            String path = ChapterPathResolver.getPath("temp/");
            tempZipPath = path + System.currentTimeMillis() + ".zip";
        }

        protected ResultMessage downloadAndUnzip(ResultMessage... directLinks) {
            // -90 is returned unchanged when no link qualifies or only non-zip types are handled.
            ResultMessage result = new ResultMessage(-90);

            if (directLinks != null && directLinks.length > 0) {
                for (ResultMessage directLinkMessage : directLinks) {
                    if (directLinkMessage.getCode() == 0 ||
                            directLinkMessage.getCode() == 10000) {
                        String url = directLinkMessage.getDownloadUrl();
                        switch (downloadType) {
                            case 6:
                                ResultMessage downloadTempZip = DownloadHelper.create(DownloadSwitch.DownloadMethod.get)
                                        .downloadFileSync(url, tempZipPath, -1);
                                // A null or failed download gives -9; otherwise the extraction's
                                // own result is returned.
                                if (downloadTempZip != null
                                        && downloadTempZip.getCode() == 0) {
                                    // 解压到指定路径
                                    result = IndexedArchive.extract(tempZipPath, targetDir, savePath);
                                    // The temp zip is kept when extraction fails.
                                    if (result.getCode() == 0) {
                                        //成功后删除zip
                                        File f = new File(tempZipPath);
                                        if (f.exists()) {
                                            f.delete();
                                        }
                                    }
                                } else {
                                    result = new ResultMessage(-9);
                                }
                                break;
                            default:
                                // This runs on the background thread, so onDownloadItem must not
                                // touch views directly.
                                if (listener != null) {
                                    listener.onDownloadItem(url, savePath, downloadType);
                                }
                                break;
                        }
                    }
                }
            }

            // With several links, the result of the last zip link processed wins.
            return result;
        }

        @Override
        protected ResultMessage doInBackground(ResultMessage... params) {
            return downloadAndUnzip(params);
        }

        /**
         * Called from onPostExecute, so the listener hears the result on the main thread.
         */
        protected void onResult(ResultMessage message) {
            super.onPostExecute(message);
            if (listener != null) {
                listener.onResult(message);
            }
        }

        @Override
        protected void onPostExecute(ResultMessage result) {
            onResult(result);
        }
    }

    public static BuyUrlTask newBuyUrlTask(ResultListener listener) {
        BuyUrlTask item = new BuyUrlTask(listener);
        return item;
    }

    /**
     * Buys each given entity with request 20002 in the background and hands the outcome to the
     * listener on the main thread.
     */
    public static class BuyUrlTask extends AsyncTask<PaymentEntity, Object, ResultMessage> {

        private ResultListener listener;

        private BuyUrlTask(ResultListener listener) {
            this.listener = listener;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 根据购买的实体模型获取下载链接
         *
         * @param entities
         * @return
         */
        protected ResultMessage fetchBuyResult(PaymentEntity... entities) {
            // -20 is returned when no entity is given.
            ResultMessage result = new ResultMessage(-20);
            if (entities != null && entities.length > 0) {
                for (PaymentEntity entity : entities) {
                    NetWriter writer = new NetWriter();
                    writer.append("BookId", entity.getBookId());
                    writer.append("ChapterId", entity.getChapterId());
                    // Each entity is bought in turn, but only the last purchase's result is kept
                    // and returned.
                    String url = writer.url(20002);
                    // 返回下载实体
                    result = buyByUrl(url, true);
                }
            }

            return result;
        }

        @Override
        protected ResultMessage doInBackground(PaymentEntity... params) {
            return fetchBuyResult(params);
        }

        protected void deliverResult(ResultMessage message) {
            super.onPostExecute(message);
            if (listener != null) {
                listener.onResult(message);
            }
        }

        @Override
        protected void onPostExecute(ResultMessage result) {
            deliverResult(result);
        }
    }

    /**
     * 解析购买实体
     *
     * @param url
     * @return 返回待下载的ResultMessage
     */
    public static ResultMessage buyByUrl(String url, boolean tryLogin) {
        // Makes one synchronous purchase request and turns the reply into a ResultMessage. An
        // empty URL or no reply gives -90. Success gives 10000 with download URL, type and
        // message. Any other state gives -12 with the state text and error message, and any
        // exception while parsing also gives -12.
        ResultMessage result = new ResultMessage(-90);
        if (TextUtils.isEmpty(url)) {
            return result;
        }

        NetRequest request = new NetRequest(Looper.getMainLooper());
        ProtocolData.BuyResponse response = request.pullSync(NetRequest.RequestType.ACT,
                20002,
                url,
                ProtocolData.BuyResponse.class);
        if (response != null) {
            try {
                if (response.resultState == 10000) {
                    result = new ResultMessage(10000);
                    String downloadUrl = response.downloadUrl;
                    if (!TextUtils.isEmpty(downloadUrl)) {
                        result = new ResultMessage(10000);
                        // 解析文件名，避免出现'+'符号
                        int lastIndex = downloadUrl.lastIndexOf("/");
                        int lastDot = downloadUrl.lastIndexOf(".");

                        // Only the file name between the last '/' and the last '.' is encoded, and
                        // any '+' in the encoder's output becomes %20. For example, if the encoder
                        // turns "my book" into "my+book", then .../dir/my book.txt becomes
                        // .../dir/my%20book.txt. URLs without such a name stay as they are.
                        if (lastIndex > 0 && lastDot > lastIndex) {
                            String replaced = downloadUrl.substring(lastIndex + 1, lastDot);
                            replaced = UrlUtils.encode(replaced, "utf-8").replace("+", "%20");
                            StringBuilder sb = new StringBuilder(downloadUrl.substring(0, lastIndex + 1));
                            sb.append(replaced).append(downloadUrl.substring(lastDot));
                            downloadUrl = sb.toString();
                        }

                        result.setDownloadUrl(downloadUrl);
                    }
                    // Type and server message are set even when no download URL came back.
                    result.setType(response.type);
                    result.addMessage(response.errMsg);
                } else {
                    // 解析错误信息
                    String errMsg = response.errMsg;
                    result = new ResultMessage(-12, response.resultState
                            + "", errMsg);

                    // 重登添加购买
                    if (tryLogin && SessionManager.isLoggedIn() && response != null
                            && response.resultState == 10003
                            && ReloginHelper.getInstance().relogin()) {
                        // State 10003 while logged in triggers one relogin and a single retry with
                        // tryLogin false, which stops further recursion.
                        return buyByUrl(url, false);
                    }
                }
            } catch (Exception e) {
                result = new ResultMessage(-12);
                Logger.error(e);
            }
        }

        return result;
    }

    /**
     * 汇总，确定打包购买
     *
     * @param sumBatchPurchaseUrl
     * @return
     */
    public static ResultMessage sumBatchPurchase(String sumBatchPurchaseUrl, boolean tryLogin) {
        // Asks for the summary of a batch purchase with request 20004. The result code is the
        // server's resultState, with message and href taken from the item, or the error message
        // when there is no item; no reply leaves -90.
        Logger.debug(">>>>>>> SumBatchPurchaseUrl: " + sumBatchPurchaseUrl);
        ResultMessage result = new ResultMessage(-90);
        NetRequest request = new NetRequest(Looper.getMainLooper());
        ProtocolData.MultiBuyCheckResponse response = request.pullSync(NetRequest.RequestType.ACT,
                20004,
                sumBatchPurchaseUrl,
                ProtocolData.MultiBuyCheckResponse.class);
        if (response != null) {
            result = new ResultMessage(response.resultState);
            if (response.item != null) {
                result.setMessage(response.item.message);
                result.setHref(response.item.href);
            } else {
                result.setMessage(response.errMsg);
            }
        }
        // 重登添加购买
        if (tryLogin && SessionManager.isLoggedIn() && response != null
                && response.resultState == 10003
                && ReloginHelper.getInstance().relogin()) {
            // Same single relogin retry as buyByUrl; an empty URL is not checked in this method.
            return sumBatchPurchase(sumBatchPurchaseUrl, false);
        }
        return result;
    }

    /**
     * Maps a batch purchase reply to a ResultMessage. A null reply stays -90. State 10000 carries
     * the download count, hint and one download URL per item id; any other state gives -12 with
     * the state and error text.
     */
    public static ResultMessage parseBatchResponse(ProtocolData.MultiBuyResponse response) {
        ResultMessage result = new ResultMessage(-90);
        if (response != null) {
            try {
                if (response.resultState == 10000) {
                    result = new ResultMessage(10000);
                    result.setDownloadCount(response.downloadCount);
                    result.setHint(response.errMsg);

                    ArrayList<ProtocolData.MultiBuyItem> items = response.items;
                    if (items != null && items.size() > 0) {
                        for (ProtocolData.MultiBuyItem item : items) {
                            if (item != null) {
                                // An item id of three '_'-separated parts is reduced to the last
                                // part, e.g. "a_b_123" gives "123"; any other shape is used whole.
                                String[] splitId = item.itemId.split("_");
                                String id = item.itemId;
                                if (splitId.length == 3) {
                                    id = splitId[2];
                                }

                                String directUrl = item.downloadUrl;
                                Logger.error("item" + item.itemId + ":" + item.downloadUrl);
                                // Items with no id or no URL are skipped.
                                if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(directUrl)) {
                                    // 解析文件名，避免出现'+'符号
                                    int lastIndex = directUrl.lastIndexOf("/");
                                    int lastDot = directUrl.lastIndexOf(".");

                                    // File-name encoding as in buyByUrl.
                                    if (lastIndex > 0 && lastDot > lastIndex) {
                                        String replaced = directUrl.substring(lastIndex + 1, lastDot);
                                        replaced = UrlUtils.encode(replaced, "utf-8").replace("+", "%20");
                                        StringBuilder sb = new StringBuilder(directUrl.substring(0, lastIndex + 1));
                                        sb.append(replaced).append(directUrl.substring(lastDot));
                                        directUrl = sb.toString();
                                    }

                                    result.putDownloadUrl(id, directUrl);
                                }
                            }
                        }
                    }
                } else {
                    // 解析错误信息
                    String errMsg = response.errMsg;
                    result = new ResultMessage(-12
                            , response.resultState + ""
                            , errMsg);
                }
            } catch (Exception e) {
                // An exception is logged and the result built so far is returned, possibly a 10000
                // result holding only some URLs.
                Logger.error(e);
            }
        }
        return result;
    }

    /**
     * 批量购买
     *
     * @param url
     * @return 返回打包下载链接
     */
    public static ResultMessage batchPurchase(String url, byte[] extraData, boolean tryLogin) {
        Logger.debug(">>>>>>> BatchPurchaseUrl: " + url);
        ResultMessage result = new ResultMessage(-90);

        // An empty URL returns -20 without a request; otherwise the reply to request 20003 is
        // parsed by parseBatchResponse.
        if (TextUtils.isEmpty(url)) {
            result = new ResultMessage(-20);
            return result;
        }

        NetRequest request = new NetRequest(Looper.getMainLooper());
        ProtocolData.MultiBuyResponse response = request.pullSync(NetRequest.RequestType.ACT,
                20003,
                url,
                ProtocolData.MultiBuyResponse.class);
        if (response != null) {
            result = parseBatchResponse(response);

            // 重登添加购买
            if (tryLogin && SessionManager.isLoggedIn() && response != null
                    && response.resultState == 10003
                    && ReloginHelper.getInstance().relogin()) {
                // One retry after relogin, with tryLogin false so it cannot recurse again.
                return batchPurchase(url, null, false);
            }
        }

        return result;

    }

    /**
     * 删除文件
     *
     * @param entity
     */
    public static void deleteCachedFile(PaymentEntity entity) {
        // Maps payment types to book directory kinds: 7 to 3, 9 to 1 and 10 to 2. When the
        // resolved directory exists, it is walked with CachedFileVisitor. Other types, a null
        // entity or resource id -1 do nothing.
        if (entity != null) {
            long bookId = entity.getResourceIdValue();
            if (bookId != -1) {
                String path = "";
                switch (entity.getPaymentType()) {
                    case 7:
                        path = OnlineBookDownloader.getBookDirectory(3, bookId);
                        break;
                    case 9:
                        path = OnlineBookDownloader.getBookDirectory(1, bookId);
                        break;
                    case 10:
                        path = OnlineBookDownloader.getBookDirectory(2, bookId);
                        break;
                }

                if (!TextUtils.isEmpty(path)) {
                    path = ChapterPathResolver.getPath(path);
                    File directory = new File(path);
                    if (directory.exists()) {
                        FileListing.traverse(directory, new CachedFileVisitor());
                    }
                }
            }
        }
    }

    /**
     * Callbacks from the download tasks: onDownloadItem comes from ZipDownloadTask's background
     * thread for each non-zip link, and onResult comes on the main thread when a task ends.
     */
    public interface ResultListener {
        void onDownloadItem(String downloadUrl, String savePath, int paymentType);

        void onResult(ResultMessage message);
    }

    /**
     * Returns the text after the last '_', e.g. "12_34_56" gives "56". Without '_', lastIndexOf is
     * -1, so the whole string comes back; null or empty gives null.
     */
    public static String getIdSuffix(String orderedIds) {
        return !TextUtils.isEmpty(orderedIds) ? orderedIds.substring(orderedIds.lastIndexOf("_") + 1) : null;
    }

    /**
     * Collects optional positive and negative buttons, then builds an alert dialog showing an
     * error's text or a default message.
     */
    public static class DialogBuilder {
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private int positiveButtonText;
        private Activity activity;
        private int negativeButtonText;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ChangduDialog.AlertDialogBuilder buildDialog(int title, ResultMessage error, int defaultMessage) {
            ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(activity);
            builder.setTitle(title);

            // The message comes from the error's own text first, then the first entry of its
            // message list, then the default resource.
            if (error != null && !TextUtils.isEmpty(error.getMessage())) {
                builder.setMessage(error.getMessage());
            } else if (error != null && error.getMessageList() != null && error.getMessageList().size() > 0) {
                builder.setMessage(error.getMessageList().get(0));
            } else {
                builder.setMessage(defaultMessage);
            }

            // Buttons are added only when a listener was set; each setter stores text and listener
            // together.
            if (positiveListener != null) {
                builder.setPositiveButton(positiveButtonText, positiveListener);
            }

            if (negativeListener != null) {
                builder.setNegativeButton(negativeButtonText, negativeListener);
            }

            // The builder is returned unshown, so the caller decides when to create and show it.
            return builder;
        }

        public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = textId;
            positiveListener = listener;
        }

        public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = textId;
            negativeListener = listener;
        }
    }
}
