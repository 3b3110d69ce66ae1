/*
 * Opens the app's home activity. REORDER_TO_FRONT brings an existing home instance forward instead
 * of creating another, and this viewer is not finished.
 */
package com.tormelin.bookread.vipimage;

import android.content.Intent;
import android.view.View;

import com.tormelin.home.Changdu;

class OpenHomeClickListener implements View.OnClickListener {
    final VipImage vipImage;

    OpenHomeClickListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onClick(View v) {
        Intent homeIntent = new Intent(vipImage, Changdu.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        vipImage.startActivity(homeIntent);
    }
}
