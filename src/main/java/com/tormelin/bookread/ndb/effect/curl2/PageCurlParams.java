/*
 * Carries the page geometry and drawable bitmaps that PageCurlEffect.setup reads. setWidth and
 * setHeight derive every corner from the page size: top corners on y 0, bottom corners on y
 * height, and a bottom point one width left of the page. Until both run, or the setters are
 * called, the corners stay 0. init decodes the page-back and shadow drawables; the phase,
 * direction, offsets and page bitmaps that setup also reads come from EffectFrame.
 */
package com.tormelin.bookread.ndb.effect.curl2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tormelin.bookread.ndb.effect.EffectFrame;
import com.tormelin.bookread.ndb.effect.geometry.Point2;
import com.fenlevel.swreader.R;

public class PageCurlParams extends EffectFrame {
    /** 触摸点座标 */
    private Point2 touchPoint;
    /** 左上 */
    private int cornerX, cornerY;
    /** 右上 */
    private int topRightX, topRightY;
    /** 左下 */
    private int leftX, leftY;
    /** 右下 */
    private int rightX, rightY;
    /** 左下外侧 */
    private int bottomX, bottomY;

    /** 翻页背景 */
    private Bitmap pageBack;
    /** 翻页背后的阴影 */
    private Bitmap shadow;
    
    /**
     * PageCurlEffect copies this into cornerAtEdge, which picks where the corner bitmap is drawn.
     */
    private boolean finished;

    /**
     * Truncates to int: width 720.9 gives top corners at x 0 and 720, bottom corners at x 0 and
     * 720, and bottomX -720.
     */
    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        int intWidth = (int) width;
        setCornerX(0);
        setCornerY(0);
        setTopRightX(intWidth);
        setTopRightY(0);
        setLeftX(0);
        setRightX(intWidth);
        setBottomX(-intWidth);
    }

    /**
     * All three bottom points share y = height; PageCurlEffect subtracts bottomOffset from each.
     */
    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        int intHeight = (int) height;
        setLeftY(intHeight);
        setRightY(intHeight);
        setBottomY(intHeight);
    }

    /**
     * Decodes both drawables on every call. setup builds its shadow shaders from them.
     */
    @Override
    public void init(Context context) {
        pageBack = BitmapFactory.decodeResource(context.getResources(), R.drawable.pageback);
        shadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.shadow);
    }

    public Point2 getTouchPoint() {
        return touchPoint;
    }

    public void setTouchPoint(Point2 touchPoint) {
        this.touchPoint = touchPoint;
    }

    public int getCornerX() {
        return cornerX;
    }

    public void setCornerX(int cornerX) {
        this.cornerX = cornerX;
    }

    public int getCornerY() {
        return cornerY;
    }

    public void setCornerY(int cornerY) {
        this.cornerY = cornerY;
    }

    public int getTopRightX() {
        return topRightX;
    }

    public void setTopRightX(int topRightX) {
        this.topRightX = topRightX;
    }

    public int getTopRightY() {
        return topRightY;
    }

    public void setTopRightY(int topRightY) {
        this.topRightY = topRightY;
    }

    public int getLeftX() {
        return leftX;
    }

    public void setLeftX(int leftX) {
        this.leftX = leftX;
    }

    public int getLeftY() {
        return leftY;
    }

    public void setLeftY(int leftY) {
        this.leftY = leftY;
    }

    public int getRightX() {
        return rightX;
    }

    public void setRightX(int rightX) {
        this.rightX = rightX;
    }

    public int getRightY() {
        return rightY;
    }

    public void setRightY(int rightY) {
        this.rightY = rightY;
    }

    public int getBottomX() {
        return bottomX;
    }

    public void setBottomX(int bottomX) {
        this.bottomX = bottomX;
    }

    public int getBottomY() {
        return bottomY;
    }

    public void setBottomY(int bottomY) {
        this.bottomY = bottomY;
    }

    public Bitmap getPageBack() {
        return pageBack;
    }

    public Bitmap getShadow() {
        return shadow;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
