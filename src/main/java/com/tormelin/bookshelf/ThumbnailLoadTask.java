/*
 * Runnable that prepares a cover image load for one shelf entry and passes it to the activity's
 * cover handler. It does the work only while the activity still shows the folder the request was
 * made for. It also acts only for folders, or for files that BitmapCache already holds a cover or
 * thumbnail for.
 */
package com.tormelin.bookshelf;

import android.os.Message;
import android.widget.ImageView;

import com.tormelin.changdulib.util.Logger;

import java.io.File;

class ThumbnailLoadTask implements Runnable {
    final BookShelfActivity activity;
    private final File file;
    private final String path;
    private final ImageView imageView;

    ThumbnailLoadTask(BookShelfActivity activity, File file, String absolutePath, ImageView imageView) {
        this.activity = activity;
        this.file = file;
        this.path = absolutePath;
        this.imageView = imageView;
    }

    @Override
    public void run() {
                if (this.file != null) {
                    String currentFolderPath = this.activity.mCurrentFolder.getAbsolutePath();
                    // The comparison ignores case, so /Books matches /books; a request made for a
                    // folder the user has since left is dropped.
                    if (currentFolderPath.equalsIgnoreCase(this.path)) {
                        try {
                            if (this.file.isDirectory() || BitmapCache.getInstance().hasCover(this.file.getAbsolutePath()) || BitmapCache.getInstance().hasThumbnail(this.file.getAbsolutePath())) {
                                ImageLoadTask task = new ImageLoadTask(this.imageView, null);
                                task.setFile(this.file);
                                task.setEnabled(true);
                                // A folder is marked on the view before the message is sent. The
                                // view must be a BookShelfImageView, or the cast throws and is
                                // caught below.
                                if (this.file.isDirectory()) {
                                    ((BookShelfImageView) this.imageView).markAsFolder();
                                }
                                // The task is handed to mCoverHandler as message 3 instead of being
                                // applied on this thread.
                                Message msg = this.activity.mCoverHandler.obtainMessage(3, task);
                                this.activity.mCoverHandler.sendMessage(msg);
                                Thread.sleep(10L);
                            }
                        } catch (Throwable e) {
                            // Throwable is caught, so even errors inside the load preparation are
                            // only logged.
                            Logger.e(e);
                        }
                    }
                }
    }
}
