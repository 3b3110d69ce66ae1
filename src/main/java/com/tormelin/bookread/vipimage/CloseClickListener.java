package com.tormelin.bookread.vipimage;

import android.view.View;

/**
 * Click handler that closes the image viewer by finishing its activity, saving no state first.
 */
class CloseClickListener implements View.OnClickListener {
    final VipImage vipImage;

    CloseClickListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onClick(View v) {
        vipImage.finish();
    }
}
