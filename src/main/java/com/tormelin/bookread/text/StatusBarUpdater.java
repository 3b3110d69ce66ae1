/*
 * Forwards time and battery broadcasts to the activity's state banner, and does nothing until that
 * banner exists.
 */
package com.tormelin.bookread.text;

import com.tormelin.bookread.text.textpanel.BatteryMonitor;
import com.tormelin.bookread.text.textpanel.TimeBatteryReceiver;

class StatusBarUpdater implements TimeBatteryReceiver.Listener {
    final TextViewerActivity activity;

    StatusBarUpdater(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }
    @Override
    public void onTimeChanged()
    {
        if(activity.stateBanner != null)
            activity.stateBanner.setToNow();
    }

    @Override
    public void onBatteryChanged(float f)
    {
        if(activity.stateBanner != null)
        {
            // The battery level reaches BatteryMonitor only when the banner exists too.
            activity.stateBanner.setBattery(f);
            BatteryMonitor.getInstance().setBattery(f);
        }
    }
}
