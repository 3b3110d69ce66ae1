/*
 * Payment hooks for a typeface. canPay records in activity.currentPage whether the font is usable
 * at once (1), is downloaded directly (2) or must wait (0). onPayBegin reports to the activity
 * based on that value. A successful payment result reloads the list, which comes back through
 * PaymentListCallback.
 */
package com.tormelin.setting.color;

import android.app.Activity;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ResultMessage;
import com.tormelin.download.DownloadData;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.zone.ndaction.NdActionDispatcher;

class TypefacePaymentCallback extends PaymentHandler {
    final TypefaceActivity activity;

    TypefacePaymentCallback(TypefaceActivity activity, Activity act, PaymentEntity entity) {
        super(act, entity);
        this.activity = activity;
    }

    @Override
    public boolean canPay(PaymentEntity obj) {
        // currentPage is reset on each check, so a value left from an earlier entity never reaches
        // onPayBegin.
        activity.currentPage = 0;
        TypefaceEntity entity = (TypefaceEntity) obj;
        // Category 0 or a font file already present for this version gives page 1.
        if (entity.getCategory() == 0 || TypefaceManager.hasFontFile(obj.getVersion())) {
            activity.currentPage = 1;
        } else {
            // Weight 1 queues a type-12 download keyed by version; any other weight shows the
            // waiting indicator and leaves page 0, so canPay returns false.
            if (obj.getWeight() == 1) {
                DownloadData download = new DownloadData();
                download.setName(obj.getFileName());
                download.setUrl(obj.getDownloadUrl());
                download.setKey(obj.getVersion());
                download.setType(12);
                NdActionDispatcher.download(activity, download);
                activity.currentPage = 2;
            } else {
                activity.showWaiting(0);
            }
        }
        boolean result = false;
        if (activity.currentPage != 0) {
            result = true;
        }
        return result;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPayBegin(PaymentEntity entity) {
        if (activity.currentPage == 1) {
            activity.onPaymentResult(entity, false);
        } else if (activity.currentPage == 2) {
            activity.onPaymentResult(entity, true);
        } else if (entity.getWeight() == 4) {
            activity.onPaymentResult(entity, true);
        }
    }

    @Override
    public void onPayResult(ResultMessage msg, PaymentEntity entity) {
        activity.hideWaiting();
        if (msg != null) {
            // Only code 10000 reloads; other results just hide the waiting indicator.
            if (msg.getCode() == 10000) {
                try {
                    activity.handler.sendEmptyMessage(1300);
                    TypefaceManager.refreshTypefaceList((TypefaceEntity) entity, activity.pageOffset, new PaymentListCallback(this));
                } catch (Exception e) {
                    Logger.debug(e);
                }
            }
        }
    }

    @Override
    public void onPayFailed(ResultMessage msg, PaymentEntity entity) {
        activity.hideWaiting();
    }
}
