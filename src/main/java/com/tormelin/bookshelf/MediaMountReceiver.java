package com.tormelin.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;

import java.io.File;

/**
 * <p>
 * Updates the shelf's current folder when the storage state changes.
 * </p>
 * <ul>
 * <li>On removal or unmount, a current folder outside
 * {@link ChapterPathResolver#getFallbackShelfPath()} is saved and replaced by
 * that path.</li>
 * <li>On mount, the saved folder is restored if it exists and differs from the
 * current one; otherwise the current folder is set to
 * {@link ChapterPathResolver#getDefaultShelfPath()}.</li>
 * </ul>
 *
 */
class MediaMountReceiver extends BroadcastReceiver {
    final BookShelfActivity activity;

    MediaMountReceiver(BookShelfActivity a) {
        this.activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents whose data string ends with STORAGE_ROOT are handled; all others are
        // ignored.
        if (intent.getDataString().endsWith(ChapterPathResolver.STORAGE_ROOT)) {
            // The external storage is now mounted
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                SharedPreferences history = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                String current = history.getString("last_BookShelfPath", null);
                // With no saved folder, a mount neither changes the folder nor reloads.
                if (current != null) {
                    File path = new File(current);
                    // The saved folder is used only if it exists and differs from a non-null
                    // current folder. In every other case, including equal paths, the default path
                    // is used.
                    if (path.exists() && activity.mCurrentFolder != null
                            && !current.equals(activity.mCurrentFolder.getAbsolutePath())) {
                        activity.mCurrentFolder = path;
                    } else {
                        activity.mCurrentFolder = new File(ChapterPathResolver.getDefaultShelfPath());
                    }
                    activity.reloadBooks(false);
                }
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                String extPath = ChapterPathResolver.getFallbackShelfPath();
                // A folder already under the fallback path is kept and not saved.
                if (activity.mCurrentFolder != null && !activity.mCurrentFolder.getAbsolutePath().startsWith(extPath)) {
                    SharedPreferences prefs = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    // Remember the current folder for the next mount
                    prefs.edit().putString("last_BookShelfPath",
                            activity.mCurrentFolder.getAbsolutePath()).commit();
                    activity.mCurrentFolder = new File(extPath);
                    activity.reloadBooks(false);
                }
            }
        }
    }
}
