/*
 * Shows a comment's up-voters as one non-clickable row per PortalItem_Style16: a thumbs-up icon,
 * the names joined by "、" as colored HTML, and a trailing hint. bindData registers this view with
 * CommentPopupHelper under key 1, and unregisterListener removes it, so the two calls must be
 * paired. When onUpVoteChanged reports action 1, the row's current text is parsed back into names,
 * the signed-in user's name is toggled in or out, and the text is rebuilt. The container is kept
 * across binds unless the form state is NONE, so rows are otherwise appended to the existing
 * content.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StyleCommentApproveFormView extends FormView implements
        CommentPopupHelper.Listener {

    private LinearLayout container;
    /**
     * Every approve row's TextView gets this same id, and findViewById in onUpVoteChanged returns
     * the first match, so only that row's text is rewritten.
     */
    private final int approveViewId = 101;

    public StyleCommentApproveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleCommentApproveFormView(Context context) {
        this(context, null);
    }

    @Override
    public Enum<?> getFormStyle() {
        return NdDataConst.FormStyle.COMMENT_APPROVE;
    }

    @Override
    public <E> void bindData(E formData, Bundle data) {
        super.bindData(formData, data);
        CommentPopupHelper.register(1, this);
        addContentView(createView(formData, data),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public <E> void validate(E formData, Bundle data) {
        if (formData == null) {
            return;
        }
        if (formData instanceof ProtocolData.PortalForm) {

        } else if (formData instanceof ProtocolData.PortalItem_BaseStyle) {
        }
    }

    private <E> View createView(E formData, Bundle data) {
        View view = null;
        if (formData == null) {
            return view;
        }
        if (formData instanceof ProtocolData.PortalForm) {
            view = createFormView((ProtocolData.PortalForm) formData, data);
        } else if (formData instanceof ProtocolData.PortalItem_BaseStyle) {

        }
        return view;
    }

    /**
     * 解除绑定的观察者
     */
    @Override
    public void unregisterListener() {
        CommentPopupHelper.unregister(1, this);
    }

    public View createFormView(ProtocolData.PortalForm formData, Bundle data) {
        // A NONE form state discards the previous container so a fresh one is built; in any other
        // state new rows go into the existing container.
        if (formState == FormView.FormState.NONE) {
            container = null;
        }

        if (container == null) {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
        }
        // With null data, the container is still returned, possibly empty.
        if (formData == null) {
            return container;
        }
        // Rows are produced only for forms whose style value matches COMMENT_APPROVE, and only
        // from their PortalItem_Style16 items; other items are skipped.
        if (formData.style == NdDataConst.FormStyle.COMMENT_APPROVE.value) {
            ArrayList<ProtocolData.PortalItem_BaseStyle> dataItemList = formData.dataItemList;
            int dataCount = 0;
            if (dataItemList == null || dataItemList.isEmpty()) {

            } else {
                dataCount = dataItemList.size();
                for (int i = 0; i < dataCount; i++) {
                    ProtocolData.PortalItem_BaseStyle item = dataItemList.get(i);
                    if (item != null && item instanceof ProtocolData.PortalItem_Style16) {
                        addChildView(container, createApproveRow((ProtocolData.PortalItem_Style16) item, formData));
                    }
                }
            }
        }
        return container;
    }

    /**
     * 显示点赞的人及提示
     */
    private View createApproveRow(ProtocolData.PortalItem_Style16 item, ProtocolData.PortalForm formData) {
        LinearLayout layout = null;
        if (item != null) {
            // 点赞的layout，不可点击
            int padding = ClickGuard.dipToPx(10f);
            layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(padding, padding, padding, padding);
            // 左侧点赞的图标
            TextView approveView = new TextView(getContext());
            approveView.setId(approveViewId);
            approveView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_good_sel), null, null, null);
            // 设置图标与文本之间的间距
            approveView.setCompoundDrawablePadding(ClickGuard.dipToPx(3f));

            // 点赞的人

            boolean noVoters = false; // 用来处理显示颜色标识字符串
            // Names come from each child's title: titles "A", "B", "C" become "A、B、C".
            ArrayList<ProtocolData.PortalItem_Style16_Child> childList = item.childList;
            StringBuffer content = new StringBuffer();
            if (childList != null) {
                if (childList.size() > 0) {
                    noVoters = false;
                    int childCount = childList.size();
                    if (childCount > 0) {
                        content.append(childList.get(0).title);
                    }
                    for (int i = 1; i < childCount; i++) {
                        ProtocolData.PortalItem_Style16_Child child = childList.get(i);
                        content.append("、").append(child.title);
                    }
                } else {
                    // An empty child list shows the give_zan prompt instead, in the other font
                    // color.
                    noVoters = true;
                    content.append(getResources().getString(R.string.give_zan));
                }
            }
            // The text is wrapped in a font tag whose color depends on whether there are voters;
            // Html.fromHtml later turns it into styled text.
            if (content.length() > 0) {
                if (noVoters) {
                    content.insert(0, "<font color = #000 >");
                    content.append("</font>");
                } else {
                    content.insert(0, "<font color = #00247CBC >");
                    content.append("</font>");
                }
            }

            // 总数超过显示的人数时显示更多提示
            if (item.recordCount <= childList.size()) {
                // This branch is taken when recordCount does not exceed the listed names:
                // recordCount 2 with 2 names appends approve_hint, and 0 with no names appends
                // nothing; recordCount 7 with 2 names goes to the else branch and gets
                // approve_more_hint.
                if (childList.size() != 0) {
                    content.append(getResources().getString(R.string.approve_hint));
                }
            } else {
                content.append(getResources().getString(R.string.approve_more_hint));
            }
            approveView.setText(Html.fromHtml(content.toString()));

            // 设置字体的大小
            approveView.setTextSize(16f);
            // 设置字体的颜色
            approveView.setTextColor(getResources().getColor(R.color.uniform_dark_gray));
            // 设置点赞的layout为不可点击
            approveView.setClickable(false);
            layout.addView(approveView);
            layout.setClickable(false);
        }
        StyleView styleView = getStyleView();
        if (styleView != null) {
            if (item.childList != null) {
                item.childList.isEmpty();
            }
        }
        return layout;
    }

    /**
     * Null rows are dropped here; the others span the container's width.
     */
    private void addChildView(LinearLayout container, View child) {
        if (container == null || child == null) {
            return;
        }
        container.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onUpVoteChanged(int action, ProtocolData.PortalForm form, String actionId) {
        // Only action 1 is handled; any other action leaves the row unchanged.
        if (action == 1) {
            TextView approveView = (TextView) container.findViewById(approveViewId);
            // getText returns the rendered text, so the font tags are already gone and only the
            // names plus the hint remain.
            String needText = approveView.getText().toString();
            // 去掉末尾的提示文字
            if (needText.length() > 0 && needText.contains(getResources().getString(R.string.approve_more_hint))) {
                // Cuts from the last occurrence of the hint to the end, leaving only the names,
                // e.g. "A、B" followed by the hint becomes "A、B".
                needText = needText.substring(0, needText.lastIndexOf(getResources().getString(R.string.approve_more_hint)));
            } else if (needText.length() > 0 && needText.contains(getResources().getString(R.string.approve_hint))) {
                needText = needText.substring(0, needText.lastIndexOf(getResources().getString(R.string.approve_hint)));
            }

            // 将needText按、分割，如果包含我则移除，否则把我加到最前面
            List<String> arr = new ArrayList<String>(Arrays.asList(needText.split("、")));
            // Splitting an empty string yields a single empty entry, which is dropped here.
            if (TextUtils.isEmpty(arr.get(0))) {
                arr.remove(0);
            }
            // Without a session, myName stays empty, and the empty string is what gets toggled.
            String myName = "";
            if (SessionManager.getSession() != null) {
                myName = SessionManager.getSession().getUserName();
            }
            boolean noVoters = false; // 用来处理显示颜色标识字符串
            // The give_zan prompt is not a name, so it is removed before toggling.
            if (arr.get(0).contains(getResources().getString(R.string.give_zan))) {
                arr.remove(0);
            }
            // Toggles the current user: if present, the name is removed as an un-vote; if absent,
            // it is pushed to the front.
            if (arr.contains(myName)) {
                arr.remove(myName);
            } else {
                // 往点赞数组的前端压入当前用户
                arr.add(0, myName);
            }
            StyleView styleView = getStyleView();
            StringBuffer content = new StringBuffer();
            if (arr != null) {
                if (arr.size() > 0) {
                    noVoters = false;
                    int childCount = arr.size();
                    if (childCount > 0) {
                        content.append(arr.get(0));
                    }
                    for (int i = 1; i < childCount; i++) {
                        String child = arr.get(i);
                        content.append("、").append(child);
                    }
                } else {
                    noVoters = true;
                    content.append(getResources().getString(R.string.give_zan));
                }
            }
            if (content.length() > 0) {
                if (noVoters) {
                    content.insert(0, "<font color = #000 >");
                    content.append("</font>");
                } else {
                    content.insert(0, "<font color = #00247CBC >");
                    content.append("</font>");
                }
            }
            // Here the hint depends only on the rebuilt list size, not on recordCount: 4 names
            // append approve_hint, 5 or more append approve_more_hint, and an empty list shows
            // only the give_zan prompt.
            if (content.length() > 0 && arr.size() < 5) {
                if (arr.size() != 0) {
                    content.append(getResources().getString(R.string.approve_hint));
                }
            } else if (content.length() > 0) {
                content.append(getResources().getString(R.string.approve_more_hint));
            }
            approveView.setText(Html.fromHtml(content.toString()));

            // After the update, setDriverVisibility(VISIBLE) is called and every row in the
            // container is made visible.
            if (styleView != null && (arr != null || !arr.isEmpty())) {
                styleView.setDriverVisibility(View.VISIBLE);
                int childCount = container.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    container.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
