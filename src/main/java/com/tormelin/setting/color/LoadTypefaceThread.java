/*
 * Background load of the typeface list, started when TypefaceHandler gets message 1000. It fetches
 * the list for the current pageOffset and copies progress and state from stored type-12 downloads
 * onto matching entities. It then drives the UI through handler messages or a posted
 * RefreshListRunnable. When a payment request is pending, it resumes the purchase once the fresh
 * list is in place.
 */
package com.tormelin.setting.color;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.shelfcache.BookDataManager;
import com.fenlevel.swreader.R;

import java.util.Iterator;

class LoadTypefaceThread extends Thread {
    final TypefaceHandler typefaceHandler;
    
    LoadTypefaceThread(TypefaceHandler typefaceHandler) {
        this.typefaceHandler = typefaceHandler;
    }
    
    public void run() {
        try {
            // A pull-to-refresh sets loading before reloading, so no waiting overlay is posted for
            // it.
            if (!typefaceHandler.activity.loading) {
                typefaceHandler.activity.handler.sendEmptyMessage(1300);
            }
            typefaceHandler.activity.typefaceList = TypefaceManager.fetchTypefaceList(typefaceHandler.activity.pageOffset, true);
            typefaceHandler.activity.downloadList = BookDataManager.getDownloadDao().getDownloads();
            for (int i = 0; i < typefaceHandler.activity.downloadList.size(); i++) {
                if (typefaceHandler.activity.downloadList.get(i).getType() == 12) {
                    for (int j = 0; j < typefaceHandler.activity.typefaceList.size(); j++) {
                        // The key matches the one DownloadProgressCallback builds: label_typeface,
                        // an underscore, then the version.
                        String resultKey = new StringBuilder(String.valueOf(ApplicationInit.appContext.getString(R.string.label_typeface))).append("_").append(typefaceHandler.activity.typefaceList.get(j).getVersion()).toString();
                        if (typefaceHandler.activity.downloadList.get(i).getKey().equals(resultKey)) {
                            Logger.error("...... " + typefaceHandler.activity.downloadList.get(i).getName());
                            // Every download matching a row is copied onto it, so with duplicates
                            // the last one in the DAO list wins.
                            typefaceHandler.activity.typefaceList.get(j).setProgress(typefaceHandler.activity.downloadList.get(i).getProgress());
                            typefaceHandler.activity.typefaceList.get(j).setDownloadStatus(typefaceHandler.activity.downloadList.get(i).getState());
                        }
                    }
                }
            }
            // When hasMore is set, the refresh is posted to the handler and the flag is cleared,
            // skipping the paging checks and any pending payment.
            if (typefaceHandler.activity.hasMore) {
                typefaceHandler.activity.handler.post(new RefreshListRunnable(this));
                typefaceHandler.activity.hasMore = false;
            } else {
                typefaceHandler.activity.handler.sendEmptyMessage(1700);
                // If the list did not grow past the previous page, the last page step is undone,
                // loading stops and scroll paging is detached. With PAGE_SIZE 20, pageOffset 60
                // and 40 items, 40 <= 40, so the offset returns to 40.
                if (typefaceHandler.activity.typefaceList.size() <= typefaceHandler.activity.pageOffset - TypefaceActivity.PAGE_SIZE) {
                    typefaceHandler.activity.pageOffset -= TypefaceActivity.PAGE_SIZE;
                    typefaceHandler.activity.loading = false;
                    typefaceHandler.activity.handler.sendEmptyMessage(1900);
                    typefaceHandler.activity.handler.sendEmptyMessage(1400);
                } else {
                    typefaceHandler.activity.handler.sendEmptyMessage(1100);
                }
                // Request 7040 restores the stored payment entity's weight from its equal in the
                // new list and restarts the purchase; any other pending request with a payment
                // handler is just cleared.
                if (typefaceHandler.activity.pendingRequest != 0) {
                    if (typefaceHandler.activity.paymentHandler != null) {
                        if (typefaceHandler.activity.pendingRequest == 7040) {
                            TypefaceEntity orginal = (TypefaceEntity) typefaceHandler.activity.paymentHandler.getPaymentEntity();
                            if (orginal != null) {
                                if (typefaceHandler.activity.typefaceList != null) {
                                    if (!typefaceHandler.activity.typefaceList.isEmpty()) {
                                        Iterator<TypefaceEntity> it = typefaceHandler.activity.typefaceList.iterator();
                                        while (it.hasNext()) {
                                            TypefaceEntity temp = it.next();
                                            if (temp != null) {
                                                // equals compares key, author, version, file size
                                                // and file url, so a freshly loaded copy of the same
                                                // font matches.
                                                if (temp.equals(orginal)) {
                                                    orginal.setWeight(temp.getWeight());
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            typefaceHandler.activity.paymentHandler.startPurchase();
                        }
                        typefaceHandler.activity.pendingRequest = 0;
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
