/*
 * Turns a download request from PaymentUtils into a DownloadData item and posts it to the owner as
 * message 6800. Every result goes straight to the owner's handleResult. The item's url is usually
 * the one passed in. For an entity with source type 4 and resource type 12, it is instead the
 * download url stored in the purchase data for the entity's id.
 */
package com.tormelin.payment;

import android.os.Message;
import android.text.TextUtils;

import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadData;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdPurchaseData;
import com.fenlevel.swreader.R;

class DownloadResultCallback
        implements PaymentUtils.ResultListener {

    DownloadResultCallback(PaymentHandler manager) {
        owner = manager;
    }

    @Override
    public void onDownloadItem(String url, String title, int type) {
        DownloadData downloadItem = new DownloadData();

        // For this source and resource type the url comes from the purchase data.
        if (owner.entity.getSourceType() == 4 &&
                owner.entity.getResourceType() == 12) {
            NdPurchaseData data = NdDataHelper.getPurchaseData(
                    owner.entity.getId());
            // If there is no stored purchase data, or its url is empty, the user sees a network
            // error toast and no message is posted.
            if ((null == data) || TextUtils.isEmpty(data.downloadUrl)) {
                ToastUtil.showToast(R.string.network_error);
                return;
            }

            downloadItem.setUrl(data.downloadUrl);
        } else {
            downloadItem.setUrl(url);
        }

        downloadItem.setTitle(owner.entity.getTitle());
        // The title argument becomes the file name, while the display title comes from the entity.
        downloadItem.setFileName(title);
        downloadItem.setType(type);

        // Notify this item to download
        Message message = owner.obtainMessage(6800,
                downloadItem);
        owner.sendMessage(message);
    }

    @Override
    public void onResult(ResultMessage result) {
        owner.handleResult(result);
    }
    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
