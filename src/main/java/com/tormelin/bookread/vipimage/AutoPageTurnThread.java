package com.tormelin.bookread.vipimage;

class AutoPageTurnThread extends Thread {
    final VipImage vipImage;

    AutoPageTurnThread(VipImage vipImage) {
        super();
        this.vipImage = vipImage;
    }

    @Override
    public void run() {
        int interval;
        // Modes 2 and 3 use lastOrientation directly as milliseconds, and mode 1 maps 1500 to 80
        // ms. The interval must not be negative, or sleep throws.
        if ((VipImage.lastHeight == 2) || (VipImage.lastHeight == 3)) {
            interval = VipImage.lastOrientation;
        } else {
            if (VipImage.lastHeight == 1)
                interval = 40 + (VipImage.lastOrientation - 500) / 25;
            else
                interval = 40 + VipImage.lastOrientation;
        }
        // Clearing menuVisibleFlag ends the loop after at most one more tick. Interrupts do not
        // end it.
        while (vipImage.menuVisibleFlag) {
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (vipImage.refreshHandler != null)
                vipImage.refreshHandler.sendEmptyMessage(0);
        }
    }
}
