/*
 * Handles the end-of-article jump prompts. It hides both the next and previous jump views, then
 * replays the click on a menu item: item 3 for the jumpi_end view, item 2 for any other view.
 */
package com.tormelin.bookread.vipimage;

import android.view.View;

import com.fenlevel.swreader.R;

class JumpClickListener implements View.OnClickListener {
    final VipImage vipImage;

    JumpClickListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onClick(View v) {
        vipImage.hideNextArticleJump();
        vipImage.hidePreArticleJump();
        if (v.getId() == R.id.jumpi_end) {
            vipImage.findViewById(R.id.vip_menu_item_3).performClick();
        } else {
            vipImage.findViewById(R.id.vip_menu_item_2).performClick();
        }

    }
}
