/*
 * Drawable that forwards drawing, alpha, color filter and opacity to a wrapped drawable, and adds
 * an active flag that only its getter and setter use.
 */
package com.tormelin.bookshelf;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class WrapperDrawable extends Drawable{

    private final Drawable wrapped;

    /**
     * Starts true, and draw does not read it.
     */
    private boolean active = true;

    public WrapperDrawable(Drawable drawable) {
        this.wrapped = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        wrapped.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        wrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        wrapped.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return wrapped.getOpacity();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the same drawable instance that was passed to the constructor.
     */
    public Drawable getWrapped() {
        return wrapped;
    }
}
