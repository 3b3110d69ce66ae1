/*
 * Result listener for a collect request that redraws the collect button of a
 * StyleDetailWebFormView. Success shows the remove label with the uncollect icon and sets
 * collectState to 1. Failure shows the add label with the collect icon and sets it to 0.
 */
package com.tormelin.zone.style.view.form;

import android.graphics.drawable.Drawable;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.fenlevel.swreader.R;

class CollectToggleCallback implements ReaduserdoNdAction.NdActionResultListener {

    final StyleDetailWebFormView formView;

    CollectToggleCallback(StyleDetailWebFormView formView) {
        this.formView = formView;
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 data) {
        formView.collectButton.setText(R.string.del_collect);
        Drawable collectDrawable = formView.getResources().getDrawable(R.drawable.book_uncollect);
        formView.collectButton.setCompoundDrawablesWithIntrinsicBounds(collectDrawable, null, null, null);
        formView.collectState = 1;
        // The skin is applied after the drawable is set, so the newly set left drawable goes
        // through the skin manager too.
        SkinManager.getInstance().applyCompoundDrawableSkin(formView.collectButton, false);
    }

    @Override
    public void onReadUserDoFail(ProtocolData.Response_7001 data) {
        formView.collectButton.setText(R.string.add_collect);
        Drawable collectDrawable = formView.getResources().getDrawable(R.drawable.book_collect);
        formView.collectButton.setCompoundDrawablesWithIntrinsicBounds(collectDrawable, null, null, null);
        formView.collectState = 0;
        SkinManager.getInstance().applyCompoundDrawableSkin(formView.collectButton, false);
    }

}
