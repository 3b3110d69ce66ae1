/*
 * Builds a ticker form: an icon on the left and a strip of text items beside it. The strip is laid
 * out horizontally, with one wide cell per item, when the first item's animateType is TO_LEFT or
 * TO_RIGHT, and vertically, with one itemHeight row per item, otherwise. bindData sets up the
 * Scroller and the dimensions, then builds the tree through createFormView, which adds a repeat of
 * the first item at the end. computeScroll moves contentLayout to the Scroller's position.
 * scrollHandler messages with code scrollMessage are queued animateTimer seconds after
 * refreshData, when there is more than one item, and again after each scroll finishes.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.tormelin.common.ImageOptions;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataConst.AnimateType;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style13;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.IconView;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

public class StyleLinearScrollingFormView extends FormView {

    /**
     * Message code used for every scroll message sent to and removed from scrollHandler, so that
     * only one pending scroll message exists at a time.
     */
    private static final int scrollMessage = 100;
    private PortalForm form = null;
    private int totalHeight = 0;
    LinearLayout contentLayout;
    Handler scrollHandler = new ScrollHandler(this);
    Scroller scroller;
    /**
     * Delay in seconds between scrolls, read from the first data item and multiplied by 1000 when
     * a message is queued.
     */
    int animateTimer;
    int pendingIndex;
    int animateOneScreenTimer;
    int itemHeight;
    int animateType;
    int paddingLeft;
    /**
     * Width of each item view, one slot per view including the repeated first item; slots for
     * skipped items stay 0.
     */
    int[] itemWidths;
    View defaultView;
    int itemCount;
    IconView iconView;
    private int totalWidth = 0;
    int screenWidth;
    private int columnPadding = 0;
    private int paddingRight = 0;
    private ArrayList<PortalItem_BaseStyle> dataItems;

    public StyleLinearScrollingFormView(Context context) {
        super(context);
    }

    public StyleLinearScrollingFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Enum<?> getFormStyle() {
        return FormStyle.LINEAR_SCROLLING;
    }

    @Override
    public <E> void bindData(E data, Bundle bundle) {
        super.bindData(data, bundle);
        // A LinearInterpolator gives the Scroller constant speed across a scroll.
        scroller = new Scroller(getContext(), new LinearInterpolator());
        itemHeight = (int) getResources().getDimension(R.dimen.syt_item_height);
        screenWidth = ImageOptions.getInstance().screenWidth;
        // Extra gap added after each horizontal cell; for a 1080 px screen this is 360 px.
        columnPadding = screenWidth / 3;
        paddingLeft = (int) getResources().getDimension(R.dimen.syt_padding_left);
        paddingRight = (int) getResources().getDimension(R.dimen.syt_padding_right);
        // createView reads itemHeight, screenWidth, columnPadding and paddingLeft, so those fields
        // must be set before this call.
        defaultView = createView(data, bundle);
        View target = defaultView;
        // The root is sized to exactly one screen width by one item height, so only one row or
        // cell shows at a time.
        addChildView(target, new FrameLayout.LayoutParams(screenWidth, itemHeight));
        target.setBackgroundResource(R.drawable.bg_style_item_selector);
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
    }

    @Override
    public <E> void refreshData(E data, Bundle bundle) {
        if (data != null) {
            if (data instanceof PortalForm) {

            } else if (data instanceof PortalItem_BaseStyle) {

            }
        }
        // With zero or one item nothing is queued. For example, an animateTimer of 3 queues the
        // first scroll 3000 ms later, replacing any message already waiting.
        if (itemCount > 1 && scrollHandler != null) {
            scrollHandler.removeMessages(scrollMessage);
            scrollHandler.sendEmptyMessageDelayed(scrollMessage, animateTimer * 1000);// 开始滚动
        }
    }

    private <E> View createView(E data, Bundle bundle) {
        View view = null;
        if (data != null) {
            if (data instanceof PortalForm) {
                view = createFormView((PortalForm) data, bundle);
            } else if (data instanceof PortalItem_BaseStyle) {
                view = createItemView((PortalItem_BaseStyle) data, bundle);
            }
        }
        return view;
    }

    public View createFormView(PortalForm data, Bundle bundle) {
        this.form = data;
        // 创建主容器
        LinearLayout contentRootLayout = new LinearLayout(getContext());
        // 设置主容器水平显示模式
        contentRootLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 创建左则标题图标视图
        iconView = new IconView(getContext());
        // 添加左侧内边隙
        iconView.setPadding(paddingLeft, 0, 0, 0);
        // 创建布局参数
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置参数，使视图垂直居中
        params.gravity = Gravity.CENTER_VERTICAL;
        // 添加图标视图
        contentRootLayout.addView(iconView, params);

        // Each call builds a fresh content strip and drops the previous one.
        contentLayout = null;
        if (contentLayout == null) {
            contentLayout = new LinearLayout(getContext());
        }

        // A wrong style or empty data still returns the root with only the icon, and leaves
        // itemCount and the layout fields unchanged.
        if (data == null || data.style != FormStyle.LINEAR_SCROLLING.value
                || data.dataItemList == null || data.dataItemList.isEmpty()) {
            return contentRootLayout;
        }

        // 获取数据
        dataItems = data.dataItemList;
        // Item views are dataCount + 1, so itemWidths has one slot per view, including the repeated
        // first item.
        final int dataCount = dataItems.size();
        // 获取数据个数
        itemCount = dataCount;
        // 创建子项视图宽度数组，多出的一项对应末尾重复的第一项
        itemWidths = new int[dataCount + 1];
        // The loop runs dataCount + 1 times; with 3 items it builds views for indexes 0, 1, 2 and
        // then 0 again.
        PortalItem_BaseStyle rawItem;
        PortalItem_Style13 item;
        View itemView;
        // 创建子项，最后一次重复使用第一项数据
        for (int i = 0; i <= dataCount; i++) {
            // 是否为最后一次迭代
            boolean last = (i == dataCount);
            // 设置数据存取位置
            int dataIndex = last ? 0 : i;
            // 获取数据
            rawItem = dataItems.get(dataIndex);
            // 检查数据
            if (rawItem == null || !(rawItem instanceof PortalItem_Style13)) {
                // A null or non-Style13 entry gets no view, and its itemWidths slot stays 0.
                continue;
            }
            // 转换数据为当前类申明格式
            item = (PortalItem_Style13) rawItem;
            // 左边字符串不为空时处理
            if (!TextUtils.isEmpty(item.left)) {
                // This edits the shared data item in place, so the removal also applies wherever
                // that item is used later.
                item.left = item.left.replace("<>", ""); // 去除串内的"<>"
            }
            // 是否是第一次迭代
            if (i == 0) {
                // 读其他配置
                animateTimer = item.animateTimer;
                // These settings come only from item 0; if item 0 is skipped above, the fields
                // keep their previous values.
                animateOneScreenTimer = item.animateOneScreenTimer;
                animateType = item.animateType;

                // The icon always starts with the first item's leftIcon.
                setIconView(0);
            }
            // 创建子项视图
            itemView = createItemLayout(dataIndex, item);
            if (itemView == null) {
                continue;
            }
            // Shifts the text right by the item left-padding dimension; the other sides take the
            // view's current position values.
            itemView.setPadding((int) getResources().getDimension(R.dimen.syt_item_padding_left) + itemView.getLeft(), itemView.getTop(), itemView.getRight(), itemView.getBottom());

            // The click action is bound only when rightHref is empty; otherwise the item view gets
            // no action here.
            if (TextUtils.isEmpty(item.rightHref)) { // 右侧无链接时
                bindItemAction(itemView, NdDataConst.FormStyle.toFormStyle(data.style), item); // 初始化点击行为
            }
            LinearLayout.LayoutParams paramsItemView = null;
            if (animateType == AnimateType.TO_LEFT.value
                    || animateType == AnimateType.TO_RIGHT.value) { // 判断是否为横向滚动类型标识
                // 创建横向滚动项视图，并设置尺寸
                ViewGroup rootChildren = (ViewGroup) itemView;
                // This relies on createItemLayout putting the TextView as the first child of its
                // LinearLayout.
                TextView textView = (TextView) rootChildren.getChildAt(0);
                if (textView != null) {
                    textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    textView.setSingleLine(false);
                    textView.setLines(1);
                    TextPaint textPaint = textView.getPaint();
                    CharSequence text = textView.getText();
                    int measureText = (int) textPaint.measureText(text, 0, text.length());
                    // Width is the larger of the text width and the screen width, plus
                    // columnPadding. On a 1080 px screen, text measuring 800 px gives 1080 + 360 =
                    // 1440, and text measuring 1500 px gives 1500 + 360 = 1860.
                    itemWidths[i] = (measureText <= screenWidth ? screenWidth : measureText) + columnPadding; // 存取项视图尺寸
                    totalWidth = totalWidth + itemWidths[i]; // 加入当前子项视图尺寸，用以得到所有子项的总和
                    textView.getLayoutParams().width = itemWidths[i];
                }

                paramsItemView = new LinearLayout.LayoutParams(itemWidths[i], itemHeight);
            } else {
                // Rows stack, so the total is one itemHeight per added view; 3 data items give 4 ×
                // itemHeight.
                totalHeight = totalHeight + itemHeight; // 加入当前子项视图高度，用以得到所有子项的和
                paramsItemView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            }

            contentLayout.addView(itemView, paramsItemView); // 添加子项到内容容器
        }

        if (animateType == AnimateType.TO_LEFT.value
                || animateType == AnimateType.TO_RIGHT.value) { // 判断是否为横向滚动类型标识
            // Horizontal mode pads the root on the right instead of padding each cell.
            contentRootLayout.setPadding(0, 0, paddingRight, 0);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL); // 设置内容容器水平显示模式，规定item是水平滚动
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    totalWidth, itemHeight);
            contentRootLayout.addView(contentLayout, contentLayoutParams);
        } else {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
            // Weight 1 lets the vertical strip take the width left over beside the icon.
            contentLayoutParams.weight = 1;
            contentRootLayout.addView(contentLayout, contentLayoutParams);
        }

        return contentRootLayout;
    }

    public void setIconView() {
        // The icon listener is attached only for horizontal scrolling and only once iconView
        // exists, so this must run after createFormView.
        if (iconView != null && (animateType == AnimateType.TO_LEFT.value || animateType == AnimateType.TO_RIGHT.value)) {
            ViewTreeObserver observer = iconView.getViewTreeObserver(); // 获取视图树观察者
            observer.addOnGlobalLayoutListener(new IconLayoutListener(this)); // 监听IconView布局完成
        }
    }

    public void setIconView(int index) {
        // An out-of-range index or missing data leaves the icon unchanged instead of throwing.
        if (index < 0 || dataItems == null || dataItems.size() <= index) {
            return;
        }
        PortalItem_BaseStyle item_BaseStyle = dataItems.get(index);
        if (item_BaseStyle == null || !(item_BaseStyle instanceof PortalItem_Style13)) {
            return;
        }
        bindIcon(iconView, ((PortalItem_Style13) item_BaseStyle).leftIcon);
    }

    /**
     * 重写computeScroll，根据Scroller计算出的当前位置滚动内容视图，滚动结束后安排下一次滚动。
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset returns true while a scroll is running, including the final step,
        // where the Scroller marks itself finished.
        if (scroller != null && scroller.computeScrollOffset()) {
            if (contentLayout != null) {
                int nowX = scroller.getCurrX(); // 获得当前的滚动位置
                int nowY = scroller.getCurrY();
                // Negating the position means a positive Scroller X shifts the content right and a
                // negative one shifts it left.
                contentLayout.scrollTo(-nowX, -nowY); // 按相反方向偏移内容视图
                postInvalidate();
            }
            // On the frame where the scroll ends, the next scroll is queued after animateTimer
            // seconds, so scrolls repeat with that pause between them.
            if (scroller.isFinished() && scrollHandler != null) {
                scrollHandler.removeMessages(scrollMessage);
                scrollHandler.sendEmptyMessageDelayed(scrollMessage, animateTimer * 1000);
            }
        }
    }

    public View createItemView(PortalItem_BaseStyle data, Bundle bundle) {
        // bundle must not be null and should carry "data_index"; a missing key reads as 0.
        int index = bundle.getInt("data_index");
        if (data == null || !(data instanceof PortalItem_Style13)) {
            return null;
        }
        return createItemLayout(index, (PortalItem_Style13) data);
    }

    private View createItemLayout(int index, PortalItem_Style13 item) {
        if(item == null){
            return null;
        }
        LinearLayout layout = new LinearLayout(getContext());
        int dimension = (int) getResources().getDimension(R.dimen.syt_padding_right);
        // Keeps the existing top and bottom padding, clears the left padding, and sets the right
        // padding from the syt_padding_right dimension.
        layout.setPadding(0, layout.getPaddingTop(), dimension, layout.getPaddingBottom());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 创建字符串TextView显示
        TextView textStr = new TextView(getContext());
        if (!TextUtils.isEmpty(item.left)) {
            // The text is parsed as HTML after trimming; empty text leaves the TextView blank.
            textStr.setText(Html.fromHtml(item.left.trim()));
        }
        textStr.setGravity(Gravity.CENTER_VERTICAL);
        textStr.setTextColor(getResources().getColorStateList(R.color.uniform_black_red_selector));
        textStr.setTextSize(16); // 设置字符串尺寸
        // Single-line text here is what the horizontal branch of createFormView later measures to
        // size the cell.
        textStr.setSingleLine(true); // 设置单行显示
        layout.addView(textStr);
        layout.setOnTouchListener(new ItemTouchListener(this));
        return layout;
    }

    private void bindIcon(IconView view, String url) {
        // Without drawablePullover nothing is set, so the icon keeps whatever it showed before.
        if (view == null || drawablePullover == null) {
            return;
        }
        view.setDrawablePullover(drawablePullover);

        // The icon is a square 30 dp on each side, converted to pixels.
        final int size = ClickGuard.dipToPx(30);
        view.setIconShape(size, size);
        view.setIcon(url);
    }

    @Override
    public View findViewAt(int x, int y) {
        View child = null;
        if (form != null) {
            // For multi-row forms, the lookup walks down nested ViewGroups, subtracting each
            // child's left and top so that x and y stay relative to the current view.
            if (form.rowCol > 1) {
                child = contentLayout;
                while (child != null && child instanceof ViewGroup) {
                    x -= child.getLeft();
                    y -= child.getTop();
                    child = findChildAt(child, x, y);
                }
            } else {
                child = findChildAt(contentLayout, x, y);
                // On a single row, a miss falls back to defaultView so the whole strip still
                // responds; with no form bound the result is null.
                if (child == null) return defaultView;
            }
        }
        return child;
    }
}
