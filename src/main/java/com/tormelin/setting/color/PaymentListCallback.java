/*
 * Receives the typeface list reloaded after a payment, stores it on the activity and posts 1100 so
 * TypefaceHandler refreshes the adapter.
 */
package com.tormelin.setting.color;

import java.util.ArrayList;

class PaymentListCallback implements TypefaceManager.TypefaceListCallback {
    final TypefacePaymentCallback callback;
    
    PaymentListCallback(TypefacePaymentCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onTypefaceListLoaded(ArrayList<TypefaceEntity> typefaceList) {
        callback.activity.typefaceList = typefaceList;
        callback.activity.handler.sendEmptyMessage(1100);
    }
}
