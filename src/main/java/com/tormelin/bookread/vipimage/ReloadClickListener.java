package com.tormelin.bookread.vipimage;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final VipImage vipImage;

    ReloadClickListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onClick(View v) {
        vipImage.hideMenu();
        // AutoPageTurnThread keeps looping for as long as autoScrolling stays true.
        vipImage.autoScrolling = true;
        vipImage.startAutoScroll();
    }
}
