/*
 * Relays download-service events to the bookshelf activity, keeping its per-id progress cache, its
 * list of DownloadData entries and the visible shelf rows in step. Progress arrives as a percent
 * and is stored in tenths; pause, start, waiting and error events go through updateDownloadState;
 * completion and cancellation drop the cached progress, refresh every shelf page and remove the
 * matching entry. Work on the pages or the entry list after completion locks the activity's pager
 * adapter, and single-row updates happen only when the library root is shown and the shelf is in
 * the stack.
 */
package com.tormelin.bookshelf;

import android.os.IBinder;
import android.os.RemoteException;

import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.download.DownloadManagerService;

class BookShelfDownloadCallback implements DownloadListener {
    final BookShelfActivity owner;

    BookShelfDownloadCallback(BookShelfActivity activity) {
        owner = activity;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onBytesReceived(int type, String id, long loadSize, long totalSize)
            throws RemoteException {
    }

    @Override
    public void onListChanged() throws RemoteException {

        if (owner.mIsLibraryRoot) {
            synchronized (owner.mPagerAdapter) {
                if (owner.isEnable()) {
                    // The root flag is read again after taking the lock, since it may have changed
                    // while this thread waited.
                    if (owner.mIsLibraryRoot) {
                        owner.refreshBooks();
                        owner.refreshCurrentPage();
                    }
                }
            }
        }
    }

    @Override
    public void onComplete(int type, String id) throws RemoteException {
        synchronized (owner.mPagerAdapter) {
            if (owner.mDownloadProgressCache != null) {
                if (!owner.mDownloadProgressCache.isEmpty()
                        && owner.mDownloadProgressCache.containsKey(id)) {
                    owner.mDownloadProgressCache.remove(id);
                }
            }
            // 刷新所有书架页
            int len = owner.mPagerAdapter.getPageCount();
            // Only pages that are BookShelfTableLayout instances are refreshed; other page views
            // and null slots are skipped.
            for (int i = 0; i < len; i++) {
                if (owner.mPagerAdapter.getPageView(i) != null
                        && owner.mPagerAdapter.getPageView(i) instanceof BookShelfTableLayout) {
                    BookShelfTableLayout shelf = (BookShelfTableLayout) owner.mPagerAdapter
                            .getPageView(i);
                    shelf.refresh();
                }
            }

            if (owner.isShelfInStack() && owner.mDownloads != null) {
                int size = owner.mDownloads.size();
                for (int i = 0; i < size; i++) {
                    DownloadData data = owner.mDownloads.get(i);
                    // Entries match on both type and key, so the same key under another type is
                    // left alone.
                    if (data.getType() == type && data.getKey().equals(id)) {
                        owner.mDownloads.remove(i);

                        if (owner.mIsLibraryRoot) {
                            owner.refreshBooks();
                            owner.refreshCurrentPage();

                            if (owner.mEditMode) {
                                owner.enterEditMode(false);
                            }
                        }

                        // The break follows the removal at once, so the loop never reads past the
                        // shortened list; only the first matching entry is removed.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onProgress(int type, String id, int percent)
            throws RemoteException {
        if (owner.mDownloadProgressCache != null) {
            // Dividing by 10f and truncating turns a percent of 57 into 5, so cached progress runs
            // in tenths.
            owner.mDownloadProgressCache.put(id, (int) (percent / 10f));
        }
        // Unlike the cache write above, the entry list and the row are touched only when the root
        // is shown and the shelf is in the stack.
        if (owner.mIsLibraryRoot && owner.isShelfInStack() && owner.mDownloads != null) {
            percent = (int) (percent / 10f);
            int size = owner.mDownloads.size();
            // Stays 0 when no entry matches, yet the row is still updated if findPositionOfKey
            // finds the key.
            int state = 0;
            for (int i = 0; i < size; i++) {
                if (owner.mDownloads.get(i).getType() == type
                        && owner.mDownloads.get(i).getKey().equals(id)) {
                    DownloadData data = owner.mDownloads.get(i);
                    data.setProgress(percent);
                    state = data.getState();
                    break;
                }
            }
            // The row position is looked up by key alone, separately from the type check used on
            // the list.
            int position = owner.findPositionOfKey(id);
            if (position != -1) {
                owner.updateDownloadItem(position, state, percent);
            }
        }
    }

    @Override
    public void onPause(int type, String id) throws RemoteException {

        updateDownloadState(type, id, DownloadManagerService.STATE_PAUSED);
    }

    @Override
    public void onStart(int type, String id) throws RemoteException {
        updateDownloadState(type, id, DownloadManagerService.STATE_DOWNLOADING);
    }

    @Override
    public void onWaiting(int type, String id) throws RemoteException {
        updateDownloadState(type, id, DownloadManagerService.STATE_WAITING);
    }

    @Override
    public void onLengthReceived(int type, String id, long total)
            throws RemoteException {
    }

    @Override
    public void onError(int type, String id) throws RemoteException {
        updateDownloadState(type, id, DownloadManagerService.STATE_ERROR);
    }

    /**
     * Sets the state code (0 running, 1 paused, 3 waiting, 5 error) on every matching entry, not
     * just the first; the row updates only at library root when the id is on screen.
     */
    public void updateDownloadState(int type, String key, int state) {
        if (owner.isShelfInStack() && owner.mDownloads != null) {
            int size = owner.mDownloads.size();
            for (int i = 0; i < size; i++) {
                DownloadData data = owner.mDownloads.get(i);
                if (data.getType() == type && data.getKey().equals(key)) {
                    data.setState(state);
                    int position = owner.findPositionOfKey(key);
                    if (owner.mIsLibraryRoot && position != -1) {
                        // The row keeps the entry's current progress and takes only the new state.
                        owner.updateDownloadItem(position, state, data.getProgress());
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(int type, String id) throws RemoteException {
        // A cancelled download leaves the shelf like a completed one.
        onComplete(type, id);
    }
}
