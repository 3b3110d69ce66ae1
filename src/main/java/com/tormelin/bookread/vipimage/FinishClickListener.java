package com.tormelin.bookread.vipimage;

import android.view.View;

/**
 * Click handler that ends the image viewer by finishing its activity; nothing else is changed.
 */
class FinishClickListener implements View.OnClickListener {
    final VipImage vipImage;

    FinishClickListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onClick(View v) {
        vipImage.finish();
    }
}
