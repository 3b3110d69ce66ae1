/*
 * Click handler that opens FileTransferActivity, passing a bundle whose boolean fromTypeFace is
 * true.
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormelin.miniserver.FileTransferActivity;

class FileTransferClickListener implements View.OnClickListener {
    final TypefaceActivity activity;
    
    FileTransferClickListener(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        Intent intent = new Intent(activity, FileTransferActivity.class);
        Bundle data = new Bundle();
        // The flag goes in a Bundle attached with putExtras, so the target reads it from its
        // intent extras.
        data.putBoolean("fromTypeFace", true);
        intent.putExtras(data);
        activity.startActivity(intent);
    }
}
