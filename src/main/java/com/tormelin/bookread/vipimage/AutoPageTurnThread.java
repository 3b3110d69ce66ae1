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
        // Modes 2 and 3 use autoScrollInterval directly as milliseconds, and mode 1 maps 1500 to 80
        // ms. The interval must not be negative, or sleep throws.
        if ((VipImage.autoScrollMode == 2) || (VipImage.autoScrollMode == 3)) {
            interval = VipImage.autoScrollInterval;
        } else {
            if (VipImage.autoScrollMode == 1)
                interval = 40 + (VipImage.autoScrollInterval - 500) / 25;
            else
                interval = 40 + VipImage.autoScrollInterval;
        }
        // Clearing autoScrolling ends the loop after at most one more tick. Interrupts do not
        // end it.
        while (vipImage.autoScrolling) {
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
