/*
 * Handles the positive button of FontAdapter's buy dialog. It reads the session balance again:
 * above 600 it buys the font at the stored position through buyFont, otherwise it opens recharge
 * through NdActionDispatcher. The position indexes adapter.fonts when the button is clicked, so it
 * must still be valid then.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.content.DialogInterface;

import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;

class FontBuyConfirmListener implements DialogInterface.OnClickListener {
    final FontAdapter adapter;
    
    private final int position;
    
    FontBuyConfirmListener(FontAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        SessionCallback sessionCallback = SessionManager.getSession();
        if(sessionCallback.getBalance() > 600){
            adapter.buyFont(adapter.fonts.get(position).fontId, position);
        } else {
            NdActionDispatcher.getInstance((Activity)adapter.context).openRecharge();
        }
    }
}
