/*
 * Applies a finished thumbnail load to an image in the edit panel's list, on the thread whose
 * looper was current when the handler was built. Unlike ImageLoadHandler, it applies every
 * ImageLoadTask it receives without checking the view's tag against the file path. Directories get
 * the folder look, and files show their BitmapCache bitmap if one exists.
 */
package com.tormelin.bookshelf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

    class ThumbnailHandler extends Handler {
        final ShelfEditPanel.ShelfListAdapter holder;

        ThumbnailHandler(ShelfEditPanel.ShelfListAdapter holder) {
            super();
            this.holder = holder;
        }

        @Override
        public void handleMessage(Message msg) {
            // The body holds the lock of the adapter's handler object, so other code synchronized
            // on that object waits until it ends.
            synchronized (holder.handler) {
                super.handleMessage(msg);
                if (msg.obj != null && msg.obj instanceof ImageLoadTask) {
                    ImageLoadTask task = (ImageLoadTask) msg.obj;
                    final ImageView imageView = task.getImageView();
                    if (task.getFile().isDirectory()) {
                        ((BookShelfImageView) imageView).setFolder(true);
                        imageView.invalidate();
                    } else {

                        Bitmap cover = BitmapCache.getInstance().getBitmap(
                                task.getFile().getAbsolutePath(), true);
                        if (cover != null) {
                            if (imageView instanceof BookShelfImageView) {
                                ((BookShelfImageView) imageView).setTextShow(false);
                            }

                            imageView.setImageBitmap(cover);
                            imageView.invalidate();
                        }
                    }
                }
            }

        }
    }
