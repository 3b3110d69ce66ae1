/*
 * Applies a purchase result to the owner's entity and hands it to handleResult. It then hides the
 * activity's waiting indicator when the activity is a BaseActivity. Download requests are ignored.
 */
package com.tormelin.payment;

import com.tormelin.BaseActivity;
import com.tormelin.common.ResultMessage;
import com.tormelin.download.DownloadData;

class PurchaseResultCallback implements PaymentUtils.ResultListener {

    PurchaseResultCallback(PaymentHandler manager) {
        owner = manager;
    }

    @Override
    public void onDownloadItem(String url, String title, int type) {
        // Do nothing.
    }

    @Override
    public void onResult(ResultMessage result) {
        // Only resource type 0 records the result code and derives extraInfo from it.
        if (result != null &&
                owner.entity.getResourceType() == 0) {
            int code = result.getCode();
            owner.entity.setCode(code);

            owner.extraInfo = DownloadData.fromType(code);
        }

        if (result != null) {
            owner.entity.setMessage(result.getMessage());
            owner.handleResult(result);
        }

        // This also runs for a null result, so the indicator is hidden in every case.
        if (owner.activity instanceof BaseActivity) {
            ((BaseActivity)owner.activity).hideWaiting();
        }
    }

    /**
     * A reference to the outer object.
     */
    final PaymentHandler owner;
}
