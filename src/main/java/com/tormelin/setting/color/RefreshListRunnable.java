/*
 * Posted to the activity handler by LoadTypefaceThread when hasMore is set; it hides the waiting
 * indicator and pushes pageOffset and the list into the adapter.
 */
package com.tormelin.setting.color;

class RefreshListRunnable implements Runnable {
    final LoadTypefaceThread thread;
    
    RefreshListRunnable(LoadTypefaceThread loadTypefaceThread) {
        this.thread = loadTypefaceThread;
    }
    
    public void run() {
        this.thread.typefaceHandler.activity.hideWaiting();
        this.thread.typefaceHandler.activity.typefaceAdapter.setDisplayLimit(this.thread.typefaceHandler.activity.pageOffset);
        this.thread.typefaceHandler.activity.typefaceAdapter.setTypefaces(this.thread.typefaceHandler.activity.typefaceList);
        this.thread.typefaceHandler.activity.typefaceAdapter.notifyDataSetChanged();
    }
}
