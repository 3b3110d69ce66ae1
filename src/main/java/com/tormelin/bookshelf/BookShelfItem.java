/*
 * Plain holder for one shelf cell's position, file path and title; image handlers compare a cell's
 * stored path with a finished load's path before drawing.
 */
package com.tormelin.bookshelf;

import android.text.TextUtils;

public class BookShelfItem {
    private String path;
    private String title;
    private int position;

    public BookShelfItem(int position, String path, String title) {
        this.position = position;
        this.path = path;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * False both for a null title and for an empty one.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public void setPosition(int pos) {
        if (pos != this.position) {
            this.position = pos;
        }
    }

    public int getPosition() {
        return this.position;
    }

    public void setPath(String path) {
        if (!this.path.equals(path)) {
            this.path = path;
        }
    }

    public String getPath() {
        return this.path;
    }
}
