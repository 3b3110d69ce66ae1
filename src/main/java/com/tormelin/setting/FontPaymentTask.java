/*
 * Payment handler that FontAdapter.startFontDownload creates for one font. When canPay runs and
 * the FontInfo at position is marked bought, it queues a download of that font's URL through
 * NdActionDispatcher. canPay returns true either way. onPayResult shows a result message when one
 * is present, and the other callbacks do nothing.
 */
package com.tormelin.setting;

import android.app.Activity;

import com.tormelin.common.ResultMessage;
import com.tormelin.download.DownloadData;
import com.tormelin.netprotocol.ProtocolData.FontInfo;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import java.util.ArrayList;

class FontPaymentTask extends PaymentHandler {
    final FontAdapter adapter;
    
    private final ArrayList<FontInfo> fontList;
    
    private final int position;
    
    FontPaymentTask(FontAdapter adapter, Activity activity, PaymentEntity entity, ArrayList<FontInfo> fontList, int position) {
        super(activity, entity);
        this.adapter = adapter;
        this.fontList = fontList;
        this.position = position;
    }
    
    @Override
    public void onStart() {
    }
    
    @Override
    public boolean canPay(PaymentEntity entity) {
        FontInfo fontInfo = fontList.get(position);
        if (fontInfo.hasBuy) {
            DownloadData data = new DownloadData();
            data.setUrl(fontInfo.downloadUrl);
            // The download name is the label_typeface string, an underscore, and then the font
            // name.
            data.setName(adapter.context.getString(com.fenlevel.swreader.R.string.label_typeface) + "_" + fontInfo.fontName);
            data.setType(12);
            NdActionDispatcher.download((Activity)adapter.context, data);
        }
        
        return true;
    }
    
    @Override
    public void onPayBegin(PaymentEntity entity) {
    }
    
    @Override
    public void onPayResult(ResultMessage message, PaymentEntity entity) {
        if (message != null) {
            message.show();
        }
    }
    
    @Override
    public void onPayFailed(ResultMessage message, PaymentEntity entity) {
    }
}
