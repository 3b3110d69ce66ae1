/*
 * Handles the viewer's back button by choosing a destination from how the viewer was opened. An
 * online-read URL in the intent reopens the chapter list. An NDZ source finishes when
 * NDZContents.contentsOpen is set, and otherwise opens the contents. An archive source reopens the
 * archive's file list. Anything else just finishes.
 */
package com.tormelin.bookread.vipimage;

import android.content.Intent;
import android.view.View;

import com.tormelin.bookread.ndz.ChapterLoader;
import com.tormelin.bookread.ndz.NDZContents;
import com.tormelin.browser.compressfile.CompressFileActivity;

class BackClickListener implements View.OnClickListener {
    final VipImage vipImage;

    BackClickListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onClick(View v) {
        String url = vipImage.getIntent().getStringExtra("key_primeval_url");
        // A missing extra falls through to the other branches, where fromSource is compared with
        // equals and so must not be null.
        if (null != url && url.contains("ndaction:readonline")) {
            vipImage.openChapterList();
        } else if (vipImage.fromSource.equals("NDZ")) {
            if (NDZContents.contentsOpen) {
                vipImage.finish();
            } else {
                ChapterLoader.openContents(vipImage, vipImage.ndzPath, -1, "content");
            }
        } else if (vipImage.compressFilePath != null) {
            // Return to the archive's file list
            Intent intent = new Intent(vipImage, CompressFileActivity.class);
            intent.putExtra("compressfilepath", vipImage.compressFilePath);
            vipImage.startActivity(intent);
            vipImage.finish();

        } else {
            vipImage.finish();
        }
    }
}
