/*
 * Shows one progress value from ClearCacheListener on the UI thread by setting the pgb_clear bar
 * and writing the same number with a percent sign into tv_clear_pg.
 */
package com.tormelin.setting;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlevel.swreader.R;

class ClearProgressRunnable implements Runnable {
    final ClearCacheListener listener;
    
    /**
     * A percentage from 0 to 100, already capped by ClearCacheListener.
     */
    private final int progress;
    
    ClearProgressRunnable(ClearCacheListener listener,
            int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        ((ProgressBar)listener.activity.findViewById(R.id.pgb_clear)).setProgress(progress);
        
        ((TextView)listener.activity.findViewById(R.id.tv_clear_pg)).setText(Integer.toString(progress)+"%");
    }
}
