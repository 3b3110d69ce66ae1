/*
 * Builds a vertical list from a compose layer, with an image view for each visible image child and
 * a styled text view for each text child, inside a scroll view. dispatchTouchEvent lets child
 * views handle each event first. It then maps the gesture to callbacks: a tap on a clickable
 * selected non-image child goes to notifyLayerCallback, any other tap inside the scroll view sends
 * 11, a move that is not a swipe sends 0, and a left or right swipe sends 4 or 5. selectedIndex
 * points into composeSource's child list and is kept only across move events.
 */
package com.tormelin.bookread.ndb.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.bookread.ndb.touch.TouchHelper;
import com.tormelin.changdulib.parser.ndb.layer.ComposeLayer;
import com.tormelin.changdulib.parser.ndb.layer.ImageLayer;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.parser.ndb.layer.TextLayer;
import com.fenlevel.swreader.R;

import java.util.List;

public class ComposeLayerView2 extends BaseLayerView {

    private ViewGroup container;
    private ScrollView scrollView;
    private View contentContainer;

    /**
     * Holds the layer whose child list selectedIndex and the image view tags point into;
     * clearContent sets it to null.
     */
    private ComposeLayer composeSource;

    /**
     * Child index of the selected layer, or -1 for none; dispatchTouchEvent sets it back to -1
     * after every event except a move.
     */
    int selectedIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.compose_layer2;
    }

    @Override
    protected void setupContent(ViewGroup content) {
        content.setPadding(10, 10, 10, 10);
        // All three lookups depend on the ids in compose_layer2; container receives the child
        // views built in loadCompose.
        container = (ViewGroup) content.findViewById(R.id.container);
        scrollView = (ScrollView) content.findViewById(R.id.scrollView);
        contentContainer = content.findViewById(R.id.contentContainer);
        selectedIndex = -1;
    }

    @Override
    public void setBaseLayer(NdbLayer layer, Object... params) {
        if (layer instanceof ComposeLayer) {
            // params must hold at least two Boolean values, because the index access and the
            // unboxing throw on a shorter array or a null element.
            loadCompose((ComposeLayer) layer, (Boolean) params[0], (Boolean) params[1]);
        }
    }

    private void loadCompose(ComposeLayer compose, boolean reset, boolean keepSelection) {
        // Removes the previous views before the null check, so a null layer leaves the view empty.
        this.clearContent();
        if (compose == null) {
            return;
        }

        composeSource = compose;
        // Scrolls back to the top so a new compose layer always opens at its first child.
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // One listener is shared by all image views; it can tell them apart by the tag set on each
        // one.
        ComposeLayerClickListener listener = new ComposeLayerClickListener(this);

        List<NdbLayer> children = compose.getChildren();
        int count = children.size();

        for (int i = 0; i < count; i++) {
            NdbLayer child = children.get(i);
            // Hidden images get no view, and children that are neither images nor text are skipped
            // silently.
            if (child instanceof ImageLayer && !((ImageLayer) child).isHidden()) {
                ImageLayer image = (ImageLayer) child;
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageDrawable(image.getDrawable());

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                iv.setPadding(0, 20, 0, 20);

                container.addView(iv, lp);

                // The tag is the index in the child list, not the position among views, so skipped
                // children leave gaps: with a hidden first image, the third child still gets tag
                // 2.
                iv.setTag(i);
                iv.setOnClickListener(listener);
            } else if (child instanceof TextLayer) {
                TextLayer text = (TextLayer) child;

                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView tv = new TextView(getContext());
                tv.setPadding(3, 3, 3, 3);
                tv.setText(text.getText());
                int styles[] = BaseLayerView.resolveStyle(getContext(), text, false);
                tv.setTextColor(styles[0]);
                // Background color is set on the shared scroll view, so the last text child's
                // style sets the color for the whole layer.
                scrollView.setBackgroundColor(styles[2]);
                tv.setTextSize(styles[1]);
                tv.setTypeface(Typeface.DEFAULT, styles[3]);

                container.addView(tv, lp);
            }
        }

        // The 20 equals the top plus bottom padding set in setupContent; before layout getHeight
        // is 0, which gives the floor of 300, and a height of 800 gives 780.
        contentContainer.setMinimumHeight(Math.max(getHeight() - 20, 300));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float last_y = event.getY();
        TouchHelper.track(event);
        int direction = TouchHelper.getDirection();
        boolean isScrollMode = TouchHelper.isSwiping();
        boolean isClickMode = TouchHelper.isTap();
        // The super call runs after the gesture is sampled and before the switch, so child click
        // listeners see the event before the callbacks below fire.
        super.dispatchTouchEvent(event);

        // The Y read before dispatch minus the Y read after, less 10; with no change this is -10,
        // which passes the offsetY < 5 tap check.
        float offsetY = last_y - (event.getY() + 10);
        int intY = (int) event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                if (isClickMode) {
                    if (selectedIndex >= 0) {
                        NdbLayer layer = composeSource.getChildren().get(selectedIndex);
                        if (layer != null && !(layer instanceof ImageLayer)) {
                            if (ComposeLayer.isClickable(layer)) {
                                // The break skips the tap callback below, so a clickable selected
                                // layer reports only through notifyLayerCallback.
                                notifyLayerCallback(layer);
                                break;
                            }
                        }
                    }
                    if (intY > scrollView.getTop() && intY < scrollView.getBottom() && offsetY < 5) {
                        notifyIntCallback(11);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollMode) {
                    notifyIntCallback(0);
                    break;
                }
                if (direction == View.FOCUS_LEFT) {
                    TouchHelper.reset();
                    notifyIntCallback(4);
                } else if (direction == View.FOCUS_RIGHT) {
                    TouchHelper.reset();
                    notifyIntCallback(5);
                }
                break;
        }

        selectedIndex = action == MotionEvent.ACTION_MOVE ? selectedIndex : -1;
        return true;
    }

    @Override
    public boolean canChangeLevel() {
        return false;
    }

    @Override
    public void clearContent() {
        container.removeAllViews();
        composeSource = null;
    }

    @Override
    public View asView() {
        // Hands out the inner container, not this view, so callers work with the list of child
        // views.
        return container;
    }

    public ComposeLayerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ComposeLayerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComposeLayerView2(Context context) {
        super(context);
    }
}
