/*
 * Turns FileListing clear-cache callbacks into on-screen progress. Each freed size is added to
 * ClearCacheActivity's static clearedSize, and the percentage of totalSize is posted to the UI
 * thread. The activity finishes when clearing ends.
 */
package com.tormelin.setting;

import com.tormelin.util.file.FileListing;

class ClearCacheListener implements FileListing.ClearCacheCallback {
    final ClearCacheActivity activity;
    
    ClearCacheListener(ClearCacheActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onStart() {
    }
    
    @Override
    public void onProgress(String path, long size) {
        ClearCacheActivity.clearedSize += size;
        // Example: 30 of 120 bytes cleared gives 25. The result is capped at 100, and totalSize
        // must be nonzero because long division by zero throws.
        int progress = (int)(ClearCacheActivity.clearedSize * 100 / ClearCacheActivity.totalSize);
        if (progress > 100){
            progress = 100;
        }
        
        activity.runOnUiThread(new ClearProgressRunnable(this, progress));
    }
    
    @Override
    public void onFinish() {
        activity.finish();
    }
}
