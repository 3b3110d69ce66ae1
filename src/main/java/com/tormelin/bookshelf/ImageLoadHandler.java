/*
 * Applies a finished cover load to a shelf cell on the thread whose looper was current when the
 * handler was built. A message carries an ImageLoadTask, and the cell is updated only if its
 * BookShelfItem tag still holds the task's file path, so a cell whose tag has moved to another
 * path keeps its image. Directories get the folder look, and files take their bitmap from
 * BitmapCache.
 */
package com.tormelin.bookshelf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

    class ImageLoadHandler extends Handler {
        final BookShelfActivity owner;

        ImageLoadHandler(BookShelfActivity activity) {
            super();
            owner = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null && msg.obj instanceof ImageLoadTask) {
                ImageLoadTask task = (ImageLoadTask) msg.obj;
                final ImageView imageView = task.getImageView();

                BookShelfItem shelfInfo = (BookShelfItem) ((BookShelfImageView) imageView)
                        .getTag();

                if (shelfInfo.getPath().equals(task.getFile().getAbsolutePath())) {
                    if (task.getFile().isDirectory()) {
                        ((BookShelfImageView) imageView).setFolder(true);
                        imageView.invalidate();
                    } else {
                        Bitmap cover = BitmapCache.getInstance().getBitmap(
                                task.getFile().getAbsolutePath(), true);

                        // With no cached bitmap the cell is left unchanged.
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
