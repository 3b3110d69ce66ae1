/*
 * PaymentHandler callbacks for a download purchase raised from PurchaseHintActivity. canPay
 * short-circuits when the chapter file is already on disk: it opens that file and finishes with
 * RESULT_OK. onPayResult and onStart first refresh the account and the style activities, then
 * finish with RESULT_OK and RESULT_CANCELED respectively. onPayBegin finishes with RESULT_OK and
 * onPayFailed with RESULT_CANCELED, and every finish goes through finishBySuper.
 */
package com.tormelin.payment;

import android.app.Activity;

import com.tormelin.BaseBrowserActivity;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ResultMessage;

import java.io.File;

class DownloadPaymentHandler extends PaymentHandler {
    final DownloadConfirmListener owner;

    DownloadPaymentHandler(DownloadConfirmListener downloadConfirmListener,
                           Activity activity, PaymentEntity paymentEntity) {
        super(activity, paymentEntity);
        owner = downloadConfirmListener;
    }

    @Override
    public boolean canPay(PaymentEntity payment) {
        String savePath = ChapterPathResolver.getPath(payment.getRelativePath());
        // An entity without a relative path names no saved file.
        File file = savePath != null ? new File(savePath) : null;
        // Returns true only after opening an existing file; a missing path or file returns false
        // and leaves the activity open.
        if (file != null && file.exists()) {
            owner.activity.fileBrowserHelper.openFile(file);
            owner.activity.setResult(Activity.RESULT_OK);
            owner.activity.finishBySuper();
            return true;
        }

        return false;
    }

    @Override
    public void onPayBegin(PaymentEntity payment) {
        owner.activity.setResult(Activity.RESULT_OK);
        owner.activity.finishBySuper();
    }

    @Override
    public void onPayResult(ResultMessage result, PaymentEntity payment) {
        BaseBrowserActivity.refreshAccount();
        owner.activity.refreshStyleActivities();
        owner.activity.setResult(Activity.RESULT_OK);
        owner.activity.finishBySuper();
    }

    @Override
    public void onPayFailed(ResultMessage result, PaymentEntity payment) {
        owner.activity.setResult(Activity.RESULT_CANCELED);
        owner.activity.finishBySuper();
    }

    @Override
    public void onStart() {
        BaseBrowserActivity.refreshAccount();
        owner.activity.refreshStyleActivities();
        owner.activity.setResult(Activity.RESULT_CANCELED);
        owner.activity.finishBySuper();
    }
}
