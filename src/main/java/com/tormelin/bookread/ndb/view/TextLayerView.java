/*
 * Shows a text layer, as plain styled text or as HTML, in a scroll view with animated up and down
 * arrow buttons that track the scroll position. Work runs through delayed messages on the
 * inherited handler: MSG_ARROW_ANIM restarts the arrow animations, MSG_UPDATE_ARROWS resets the
 * arrows for new content, MSG_CHECK_SCROLL matches the arrows to the scroll offset, and MSG_RESIZE
 * sets a minimum content height once the view is laid out. Zoom changes the text size in 3-pixel
 * steps, and touches become tap and swipe callbacks as in the other layer views.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.bookread.ndb.touch.TouchHelper;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.parser.ndb.layer.TextLayer;
import com.fenlevel.swreader.R;

public class TextLayerView extends BaseLayerView {

    private static final int MSG_ARROW_ANIM = 1;
    private static final int MSG_UPDATE_ARROWS = 2;
    private static final int MSG_CHECK_SCROLL = 3;
    private static final int MSG_RESIZE = 4;

    private static final boolean ENABLE_FADE = true;

    private ViewGroup container;

    ScrollView scrollView;
    private ViewGroup contentContainer;
    private TextView textView;
    private ImageView upButton;
    private ImageView downButton;

    /**
     * Set by clearContent; it ends the MSG_RESIZE retry loop for a view whose height never grows
     * past 100.
     */
    private boolean cleared = false;

    @Override
    protected int getLayoutId() {
        return R.layout.text_layer;
    }

    @Override
    protected void setupContent(ViewGroup content) {
        cleared = false;
        content.setPadding(10, 10, 10, 10);
        container = (ViewGroup) content.getChildAt(0);
        upButton = (ImageView) container.findViewById(R.id.upButton);
        downButton = (ImageView) container.findViewById(R.id.downButton);
        // INVISIBLE instead of GONE, so the arrows keep their space in the layout while hidden.
        upButton.setVisibility(View.INVISIBLE);
        downButton.setVisibility(View.INVISIBLE);
        scrollView = (ScrollView) container.findViewById(R.id.scrollView);
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setVerticalFadingEdgeEnabled(false);
        scrollView.setSmoothScrollingEnabled(true);
        contentContainer = (ViewGroup) scrollView.findViewById(R.id.contentContainer);
        textView = (TextView) contentContainer.findViewById(R.id.textView);

        upButton.setOnClickListener(new TextLayerScrollUpClickListener(this));
        downButton.setOnClickListener(new TextLayerScrollDownClickListener(this));

        // Starts the arrow animation and the first height check after 500 ms, when the layout is
        // likely to have sizes.
        this.replaceDelayed(MSG_ARROW_ANIM, 500);
        this.sendDelayed(MSG_RESIZE, 500);
    }

    @Override
    public void setBaseLayer(NdbLayer layer, Object... params) {
        if (layer instanceof TextLayer) {
            // params must hold at least two Boolean values, because the index access and the
            // unboxing throw on a shorter array or a null element.
            showText((TextLayer) layer, (Boolean) params[0], (Boolean) params[1]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearContent();
        removeMessage(MSG_ARROW_ANIM);
        removeMessage(MSG_UPDATE_ARROWS);
        removeMessage(MSG_CHECK_SCROLL);
        removeMessage(MSG_RESIZE);
    }

    private void showText(TextLayer layer, boolean animate, boolean instant) {
        String text = layer.getText();
        int styles[] = BaseLayerView.resolveStyle(getContext(), layer, false);
        
        // HTML text takes its look from the markup, so color, size and typeface are applied only
        // to plain text; the background is set in both cases.
        if (layer.isHtml()) {
            textView.setText(Html.fromHtml(text));
        } else {
            textView.setText(text);
            textView.setTextColor(styles[0]);
            textView.setTextSize(styles[1]);
            textView.setTypeface(Typeface.DEFAULT, styles[3]);
        }
        container.setBackgroundColor(styles[2]);

        if (hasOverflow(text, styles[1])) {
            // GONE arrows are left alone by updateArrowVisibility and take no space in the tap offset in
            // dispatchTouchEvent.
            upButton.setVisibility(View.GONE);
            downButton.setVisibility(View.GONE);
        } else {
            upButton.setVisibility(View.INVISIBLE);
            downButton.setVisibility(View.INVISIBLE);
        }

        // New text always opens at its top, which is the state resetArrows assumes when it hides
        // the up arrow.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // Arrows are reset after 300 ms so the scroll view has measured the new text.
        this.replaceDelayed(MSG_UPDATE_ARROWS, 300);
        this.replaceDelayed(MSG_ARROW_ANIM, 300);
    }

    private boolean hasOverflow(String text, int textSize) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float last_y = event.getY();
        TouchHelper.track(event);
        super.dispatchTouchEvent(event);
        // The up arrow's height is taken off unless it is GONE; with an unchanged Y and a 40 px
        // arrow this gives -50, which counts as a tap.
        float offsetY = last_y - event.getY() - (upButton.getVisibility() == View.GONE ? 0 : upButton.getHeight()) - 10;
        int intY = (int) event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_UP:
            if (TouchHelper.isTap() && intY > scrollView.getTop() && intY < scrollView.getBottom() && offsetY < 5) {
                notifyIntCallback(11);
            } else {
                // After a non-tap release, scrolling may still be settling. scheduleArrowCheck checks the arrows
                // at 200 ms and again at 1000 ms.
                scheduleArrowCheck();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!TouchHelper.isSwiping()) {
                notifyIntCallback(0);
            } else if (TouchHelper.isDirection(View.FOCUS_LEFT)) {
                TouchHelper.reset();
                notifyIntCallback(4);
            } else if (TouchHelper.isDirection(View.FOCUS_RIGHT)) {
                TouchHelper.reset();
                notifyIntCallback(5);
            }
            break;
        }
        // Returns true for every event, so this view consumes all touches it is given.
        return true;
    }

    private void resetArrows() {
        // Arrows are hidden when the content overflows the viewport by no more than the two arrow
        // heights: content 1000, viewport 900 and arrows 40 + 40 give 100 > 80, so the down arrow
        // shows.
        if (contentContainer.getHeight() - scrollView.getHeight() <= (upButton.getVisibility() == View.GONE ? 0 : upButton.getHeight() + downButton.getHeight())) {
            upButton.setVisibility(View.INVISIBLE);
            downButton.setVisibility(View.INVISIBLE);
            return;
        }
        // After a reset the view is at the top, so only the down arrow can be useful.
        upButton.setVisibility(View.INVISIBLE);
        downButton.setVisibility(View.VISIBLE);
    }

    public void scheduleArrowCheck() {
        // upButton is null until setupContent has run, so calls made earlier do nothing.
        if (upButton != null) {
            // sendDelayed is used for both, so two checks are queued, one for a quick settle and
            // one for a long fling.
            this.sendDelayed(MSG_CHECK_SCROLL, 200);
            this.sendDelayed(MSG_CHECK_SCROLL, 1000);
        }
    }

    private void updateArrowVisibility() {
        int y = scrollView.getScrollY();
        int viewportHeight = scrollView.getHeight();
        int contentHeight = contentContainer.getHeight();
        if (upButton.getVisibility() != View.GONE) {
            // A 2 px tolerance treats nearly-at-the-edge as at the edge: content 1000 and viewport
            // 900 hide the down arrow once y reaches 98.
            if (y <= 2) {
                upButton.setVisibility(View.INVISIBLE);
            } else {
                upButton.setVisibility(View.VISIBLE);
            }
        }
        if (downButton.getVisibility() != View.GONE) {
            if (y >= contentHeight - viewportHeight - 2) {
                downButton.setVisibility(View.INVISIBLE);
            } else {
                downButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void clearContent() {
        // Marks the view as cleared so a pending MSG_RESIZE stops retrying.
        cleared = true;

        textView.setText(null);
    }

    @Override
    public boolean changeLevel(boolean incr) {
        float size = textView.getTextSize();
        // Sizes are in pixels; zooming in is refused above 30 and zooming out below 10.
        if (incr && size > 30.0f) {
            return false;
        } else if (!incr && size < 10.0f) {
            return false;
        }
        return true;
    }

    @Override
    public void zoomIn() {
        // Steps of 3 px can pass 30 once: 28 becomes 31, after which zoomIn does nothing.
        if (textView.getTextSize() < 30.0f) {
            // The size is set in pixels, the same unit that getTextSize returns.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() + 3);
            // Text reflow changes the content height, so the arrows are reset and checked again
            // after the new layout.
            this.replaceDelayed(MSG_UPDATE_ARROWS, 500);
            this.scheduleArrowCheck();
        }
    }

    @Override
    public void zoomOut() {
        if (textView.getTextSize() > 10.0f) {
            // Steps of 3 px can pass 10 once: 12 becomes 9, after which zoomOut does nothing.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() - 3);
            this.replaceDelayed(MSG_UPDATE_ARROWS, 500);
            this.scheduleArrowCheck();
        }
    }

    @Override
    public View asView() {
        return scrollView;
    }

    public TextLayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TextLayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextLayerView(Context context) {
        super(context);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
        // Stopping first is needed because AnimationDrawable.start does nothing while already
        // running; both drawables must be AnimationDrawable or the casts throw.
        case MSG_ARROW_ANIM:
            ((AnimationDrawable) upButton.getDrawable()).stop();
            ((AnimationDrawable) downButton.getDrawable()).stop();
            ((AnimationDrawable) upButton.getDrawable()).start();
            ((AnimationDrawable) downButton.getDrawable()).start();
            break;
        case MSG_UPDATE_ARROWS:
            resetArrows();
            break;
        case MSG_CHECK_SCROLL:
            updateArrowVisibility();
            break;
        case MSG_RESIZE:
            // While the view is 100 px tall or less and not cleared, the check is retried every
            // second; a cleared view goes on with its current height.
            if (getHeight() <= 100 && !cleared) {
                this.sendDelayed(MSG_RESIZE, 1000);
                break;
            }
            // 预留出上翻和下翻箭头的空间
            int contentHeight = getHeight() - upButton.getHeight() - downButton.getHeight();
            // The content area is at least 310 px: a 900 px view with two 40 px arrows gets 820.
            contentContainer.setMinimumHeight(Math.max(contentHeight, 310));

            this.requestLayout();
            this.postInvalidate();
            break;
        }
    }
}
