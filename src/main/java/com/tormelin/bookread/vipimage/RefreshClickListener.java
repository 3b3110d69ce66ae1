package com.tormelin.bookread.vipimage;

import android.view.View;

/**
 * Click handler that only hides the viewer's menu; it does not reload or redraw the image.
 */
class RefreshClickListener implements View.OnClickListener {
    final VipImage vipImage;

    RefreshClickListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onClick(View v) {
        vipImage.hideMenu();
    }
}
