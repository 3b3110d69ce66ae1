/*
 * Prepares the viewer's paged layout on a background thread. It first locates neighbouring files,
 * then derives a page width from the scale setting and splits the current bitmap into page
 * rectangles. Finally it signals the UI: showImageHandler when extraction gives null, or
 * loadHandler after the buffers are allocated.
 */
package com.tormelin.bookread.vipimage;

import com.tormelin.changdulib.parser.image.PageExtractor;
import com.tormelin.changdulib.util.Logger;

class ContentLoadThread extends Thread {
    final VipImage vipImage;

    ContentLoadThread(VipImage vipImage) {
        super();
        this.vipImage = vipImage;
    }

    @Override
    public void run() {
        try {
            // A failure here is only logged, so page extraction still runs.
            vipImage.findNeighbourFiles();
        } catch (Exception e) {
            Logger.error(e);
        }
        // The ratio is clamped to 15..40. Scale 8 gives 20, so page width equals screen width.
        // Scale 0 gives 12, which clamps to 15 and makes pages 4/3 of the screen width.
        int ratio = 12 + vipImage.settingContent.getScaleSetting();
        int pageWidth;
        if (ratio > 40) {
            ratio = 40;
        } else if (ratio < 15) {
            ratio = 15;
        }
        pageWidth = vipImage.screenWidth * 20 / ratio;
        vipImage.lastScaleSetting = vipImage.settingContent.getScaleSetting();
        vipImage.lastRotateSetting = vipImage.settingContent.getRotateSetting();
        PageExtractor extractor = new PageExtractor(vipImage.currentBitmap, pageWidth, vipImage.screenHeight);
        vipImage.pageRects = extractor.extract();
        System.gc();
        // A null result skips buffer allocation and goes to the single-image handler instead.
        if (vipImage.pageRects == null)
            vipImage.showImageHandler.sendEmptyMessage(0);
        else {
            vipImage.allocateBuffers();
            vipImage.loadHandler.sendEmptyMessage(0);
        }
    }
}
