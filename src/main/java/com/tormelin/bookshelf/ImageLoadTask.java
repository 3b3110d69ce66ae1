/*
 * Carries one image request: the target ImageView, a drawable and, depending on the constructor, a
 * key, a mode, a file or an extra view. Each constructor sets the image view and drawable and at
 * most two further fields, and the rest keep their defaults of null, mode 0 and enabled true.
 * ImageLoadHandler and ThumbnailHandler call methods on getFile, so tasks sent to them need the
 * File constructor or a setFile call.
 */
package com.tormelin.bookshelf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

public class ImageLoadTask {
    private ImageView imageView;
    private Drawable drawable;
    private int mode = 0;
    private String key = null;
    private View view;
    private File file = null;
    /**
     * Starts true and changes only through setEnabled.
     */
    private boolean enabled = true;

    public ImageLoadTask(View view, ImageView imageView, Drawable drawable,
                         String key) {
        this.view = view;
        this.imageView = imageView;
        this.drawable = drawable;
        this.key = key;
    }

    public ImageLoadTask(ImageView imageView, Drawable drawable) {
        this.imageView = imageView;
        this.drawable = drawable;
    }

    public ImageLoadTask(ImageView imageView, Drawable drawable, int mode) {
        this.imageView = imageView;
        this.drawable = drawable;
        this.mode = mode;
    }

    public ImageLoadTask(ImageView imageView, Drawable drawable, File file) {
        this.imageView = imageView;
        this.drawable = drawable;
        this.file = file;
    }

    public ImageLoadTask(ImageView imageView, Drawable drawable, String key) {
        this.imageView = imageView;
        this.drawable = drawable;
        this.key = key;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getMode() {
        return mode;
    }

    public String getKey() {
        return key;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
