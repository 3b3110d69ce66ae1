/*
 * Shows one image layer with pinch-free zoom, drag panning and a control bar that fades out on a
 * timer. Zoom uses the inherited level and scale: each step multiplies or divides scale by 1.4 and
 * runs a fill-after ScaleAnimation on imageContainer, so the magnification exists only as the kept
 * animation transform. onTouch sends tap and swipe callbacks while unzoomed, and pans by scrolling
 * imageContainer while zoomed. Every touch and zoom calls showControls, which shows the bar again
 * and re-arms MSG_HIDE; onMessage then fades the bar out.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.tormelin.bookread.ndb.ReaderState;
import com.tormelin.bookread.ndb.effect.geometry.Point2;
import com.tormelin.bookread.ndb.touch.TouchHelper;
import com.tormelin.changdulib.parser.ndb.layer.ImageLayer;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.fenlevel.swreader.R;

public class ImageLayerView extends BaseLayerView implements View.OnTouchListener {

    /**
     * Message code for hiding the control bar; removed on detach so it does not fire afterwards.
     */
    private static final int MSG_HIDE = 1;
    /**
     * Hide delay in milliseconds after touch or zoom activity; a newly shown image uses four
     * thirds of it, 4000 ms.
     */
    private static final int DELAY_MS = 3000;

    private ViewGroup imageContainer;
    private ImageView imageView;

    ViewGroup controlBar;

    private Point2 startPoint;
    private Point2 lastPoint;
    private int lastAction;

    @Override
    protected int getLayoutId() {
        return R.layout.image_layer;
    }

    @Override
    protected void setupContent(ViewGroup content) {
        content.setPadding(10, 10, 10, 10);

        // Relies on the image_layer child order: child 0 is the image container, whose child 0 is
        // the image, and child 1 is the control bar with two buttons.
        imageContainer = (ViewGroup) content.getChildAt(0);
        imageView = (ImageView) imageContainer.getChildAt(0);
        controlBar = (ViewGroup) content.getChildAt(1);
        controlBar.getChildAt(0).setOnClickListener(new ImageLayerFirstClickListener(this));
        controlBar.getChildAt(1).setOnClickListener(new ImageLayerSecondClickListener(this));

        // Touches are tracked only on the image container, so touches on the control bar buttons
        // never reach onTouch.
        imageContainer.setOnTouchListener(this);
    }

    @Override
    public void setBaseLayer(NdbLayer layer, Object... params) {
        if (layer instanceof ImageLayer) {
            showImage((ImageLayer) layer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearContent();
        removeMessage(MSG_HIDE);
    }

    private void showImage(ImageLayer layer) {
        this.clearContent();

        if (layer == null) {
            return;
        }

        // Resets without animation so the new image starts unzoomed and unscrolled.
        resetZoom(false);
        imageView.setImageDrawable(layer.getDrawable());
        showControls(DELAY_MS * 4 / 3);
    }

    @Override
    public void clearContent() {
        imageView.setImageDrawable(null);
    }

    @Override
    public void zoomIn() {
        showControls(DELAY_MS);
        // changeLevel decides whether another step is allowed; level and scale change only after
        // the animation is built, so it starts from the current scale, for example from 1.4 to
        // 1.96 on the second step.
        if (changeLevel(true)) {
            float targetScale = scale * 1.4f;

            Animation anim = createScaleAnimation(scale, targetScale);

            level++;
            scale = targetScale;
            imageContainer.startAnimation(anim);
        }
    }

    @Override
    public void zoomOut() {
        showControls(DELAY_MS);
        if (changeLevel(false)) {
            // From level 1 the step down lands on the unzoomed state, so resetZoom is used, which
            // also scrolls the container back to the origin and sets level 0.
            if (level == 1) {
                resetZoom(true);
            } else {
                float targetScale = scale / 1.4f;

                Animation anim = createScaleAnimation(scale, targetScale);

                level--;
                scale = targetScale;
                imageContainer.startAnimation(anim);
            }
        }
    }

    private void resetZoom(boolean hasAnimation) {
        // Already unzoomed, so there is no transform or scroll offset to undo.
        if (level == 0) {
            return;
        }

        imageContainer.scrollTo(0, 0);
        if (hasAnimation) {
            Animation anim = createScaleAnimation(scale, 1.0f);
            imageContainer.startAnimation(anim);
        } else {
            // With fill-after animations the scaled look is kept only by the animation, so
            // clearing it returns the container to normal size at once.
            imageContainer.clearAnimation();
            imageContainer.requestLayout();
        }
        level = 0;
        scale = 1.0f;
    }

    @Override
    public Animation createScaleAnimation(double fromScale, double toScale) {
        // Scales both axes about the container's center, using integer pixel halves of its size,
        // over 300 ms; fill-after keeps the end scale in place.
        ScaleAnimation anim = new ScaleAnimation((float) fromScale,
                (float) toScale, (float) fromScale, (float) toScale,
                imageContainer.getWidth() / 2, imageContainer.getHeight() / 2);
        anim.setFillAfter(true);
        anim.setDuration(300L);
        return anim;
    }

    public static Animation createFadeOut() {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0f);
        anim.setDuration(300);
        // The end state is not kept, so the bar returns to full opacity when the fade ends; the
        // listener attached in onMessage receives that end event.
        anim.setFillAfter(false);
        return anim;
    }

    @Override
    public View asView() {
        return imageContainer;
    }

    public ImageLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImageLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageLayerView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        TouchHelper.track(event);

        Point2 point = new Point2(event.getX(), event.getY());
        
        // Unzoomed, gestures become callbacks; a tap counts only if it lands more than 5 px above
        // the control bar.
        if (level == 0) {
            
            switch (action) {
            case MotionEvent.ACTION_UP:
                if (TouchHelper.isTap() && event.getY() < controlBar.getTop() - 5) {
                    notifyIntCallback(11);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (!TouchHelper.isSwiping()) {
                    notifyIntCallback(0);
                    break;
                }

                if (TouchHelper.isDirection(View.FOCUS_LEFT)) {
                    TouchHelper.reset();
                    notifyIntCallback(4);
                } else if (TouchHelper.isDirection(View.FOCUS_RIGHT)) {
                    TouchHelper.reset();
                    notifyIntCallback(5);
                }
                break;
            }
            
        } else {
            // Zoomed, gestures pan the image; startPoint and lastPoint are null outside a drag,
            // and move and up events are ignored until a down event sets them.
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                startPoint = point;
                lastPoint = point;
                lastAction = event.getAction();
                break;
            case MotionEvent.ACTION_UP:
                if (startPoint != null && lastPoint != null) {
                    if (TouchHelper.isTap() && event.getY() < controlBar.getTop() - 5) {
                        notifyIntCallback(11);
                        lastAction = event.getAction();
                        lastPoint = null;
                        startPoint = null;
                        break;
                    }

                    scrollImage(point);
                    lastAction = event.getAction();
                    lastPoint = null;
                    startPoint = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startPoint != null && lastPoint != null) {
                    // Drag slop: the first moves after a down are dropped while within 20 px of
                    // the start, so a down at (100,100) followed by a move to (110,110), about 14
                    // px, does not scroll.
                    if (lastAction == MotionEvent.ACTION_DOWN) {
                        float distance = startPoint.distanceTo(point);
                        if (distance < 20) {
                            break;
                        }
                    }

                    lastAction = event.getAction();
                    scrollImage(point);
                    lastPoint = point;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                lastAction = event.getAction();
                lastPoint = null;
                startPoint = null;
                break;
            }
        }

        // Any touch, even one that is ignored, keeps the control bar visible for another DELAY_MS.
        showControls(DELAY_MS);
        return true;
    }

    private void scrollImage(Point2 point) {

        // Finger movement is divided by scale because scrolled content is drawn magnified;
        // dragging right makes dx negative, so the content follows the finger.
        int dx = (int) ((lastPoint.x - point.x) / scale);
        int dy = (int) ((lastPoint.y - point.y) / scale);

        // Half the overflow of the magnified page in unscaled units: with pageWidth 600 and scale
        // 1.4, 600 * 0.4 / 1.4 / 2 gives 85, so scrollX stays within -85..85.
        int maxX = (int) (ReaderState.pageWidth * (scale - 1) / scale / 2);
        int maxY = (int) (ReaderState.pageHeight * (scale - 1) / scale / 2);

        // Each check trims the step so the offset stops at the limit instead of passing it.
        if (imageContainer.getScrollX() + dx > maxX) {
            dx = maxX - imageContainer.getScrollX();
        }

        if (imageContainer.getScrollY() + dy > maxY) {
            dy = maxY - imageContainer.getScrollY();
        }

        if (imageContainer.getScrollX() + dx < -maxX) {
            dx = -maxX - imageContainer.getScrollX();
        }

        if (imageContainer.getScrollY() + dy < -maxY) {
            dy = -maxY - imageContainer.getScrollY();
        }

        imageContainer.scrollBy(dx, dy);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
        case MSG_HIDE:
            createFadeOut();
            Animation anim = createFadeOut();
            anim.setAnimationListener(new ImageLayerAnimationEndListener(this));
            controlBar.startAnimation(anim);
            break;
        }
    }

    private void showControls(int delay) {
        // Clears a running fade so the bar does not finish fading after being shown again.
        controlBar.clearAnimation();
        controlBar.setVisibility(View.VISIBLE);
        this.replaceDelayed(MSG_HIDE, delay);
    }
}
