/*
 * Builds one fixed-height action button for a portal item (PortalItem_Style7) and adds it as this
 * form's content. bindData picks the button width from the item's href. createStyle7View then
 * chooses the icon, colors and text sizes from the user-do type parsed from that href, storing it
 * in the userDoType field that both of its switches read. A tap sends the item's clickCommand
 * through imageLoader and, for vote-style buttons, replaces the caption with the returned total.
 * For reward-comment buttons, a one-time guide overlay is scheduled; it is positioned from the
 * button's screen location and shown in a full-screen PopupWindow.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.common.BitmapUtil;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndaction.ActionUrlParser;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.StyleActivity;
import com.fenlevel.swreader.R;

public class MockTabRprcoFormView extends MockTabBaseFormView {

    /**
     * Set on every createStyle7View call and read by both of its switches; a later call overwrites
     * it, so it only reflects the most recently built button.
     */
    private NdDataConst.FrameUserDoType userDoType;

    public MockTabRprcoFormView(Context context) {
        super(context);
    }

    public MockTabRprcoFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Enum<?> getFormStyle() {
        return NdDataConst.MockType.DETAIL_RPRCO;
    }

    @Override
    public <E> void bindData(E formData, Bundle data) {
        super.bindData(formData, data);

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Converts 38dp to pixels and rounds by adding 0.5 before truncating; at density 1.5 this
        // gives 57.0 + 0.5, truncated to 57 px.
        params.height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                38f, dm) + 0.5);
        // formData must be a PortalItem_Style7 with a non-null href here, or the cast or the
        // contains calls throw before any view is added.
        ProtocolData.PortalItem_Style7 item = (ProtocolData.PortalItem_Style7) formData;
        // The substring tests match anywhere in the href, so a talk link or an actionid of 30002,
        // 30003 or 30004 takes the narrower width; at density 2.75 that is 80 × 2.75 + 0.5 =
        // 220.5, truncated to 220 px.
        if (item.href.contains("ndaction:talk")
                || item.href.contains("actionid=30002")
                || item.href.contains("actionid=30003")
                || item.href.contains("actionid=30004")) {
            // 私信及评论类按钮使用较窄的宽度
            params.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    80f, dm) + 0.5);
        } else {
            // Every other href gets 100dp, e.g. 150 px at density 1.5.
            params.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    100f, dm) + 0.5);
        }
        // Only the layout params are decided here; createView builds the button content itself.
        addContentView(createView(formData, data), params);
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

    /**
     * Passes only PortalItem_BaseStyle data on to createStyle7View; anything else, including null,
     * yields null.
     */
    private <E> View createView(E formData, Bundle data) {
        View view = null;
        if (formData == null) {
            return view;
        }
        if (formData instanceof ProtocolData.PortalItem_BaseStyle) {
            view = createStyle7View((ProtocolData.PortalItem_BaseStyle) formData, data);
        }
        return view;
    }

    /**
     * Returns null unless item is a PortalItem_Style7, so callers get either the finished button
     * or null.
     */
    View createStyle7View(ProtocolData.PortalItem_BaseStyle item, Bundle data) {
        if (item == null || !(item instanceof ProtocolData.PortalItem_Style7)) {
            return null;
        }
        final ProtocolData.PortalItem_Style7 style7 = (ProtocolData.PortalItem_Style7) item;
        // Gap between icon and caption: 4dp, e.g. 6 px at density 1.5.
        int rpadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4f, getResources().getDisplayMetrics()) + 0.5);
        final LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER);
        // Background is red or gray depending on whether the href is a highlight action; the
        // OUTER_* cases below replace it with quick_button_select.
        contentLayout.setBackgroundResource(ActionUrlParser.isHighlightAction(style7.href) ? R.drawable.btn_style_red_selector
                : R.drawable.btn_style_gray_selector);
        applyViewStyle(contentLayout, ViewFlags.BUTTON);

        final TextView thumbIcon = new TextView(getContext());
        thumbIcon.setTextColor(getResources().getColor(R.color.white));
        thumbIcon.setGravity(Gravity.CENTER);
        thumbIcon.setSingleLine(true);
        // Only the vote-type cases (COMMEND, SNOOTY, PYH_COMMEND, OUTER_UP) set this, and it later
        // lets a successful click overwrite the caption with the returned count.
        boolean hasTotal = false; // 是否显示点赞的总数
        // A talk link is forced to OUTER_SX instead of being parsed by getUserDoType, giving it
        // the private-message icon.
        if (style7.href.contains("ndaction:talk")) {
            userDoType = NdDataConst.FrameUserDoType.OUTER_SX;
        } else {
            userDoType = ActionUrlParser.getUserDoType(style7.href);
        }
        // A text size of 0 makes the icon TextView show only its background drawable; the reward
        // and comment cases instead show a text label at 18sp.
        switch (userDoType) {
            case REVERT_COMMENT:
                thumbIcon.setTextSize(0f);
                thumbIcon.setBackgroundResource(R.drawable.quick_comment);
                break;
            case COMMEND:
            case SNOOTY:
                thumbIcon.setTextSize(0f);
                // The icon reflects a stored flag looked up by key, defaulting to not voted when
                // it is absent.
                if (findData("data_comment_has_up_vote", false)) {
                    thumbIcon.setBackgroundResource(R.drawable.icon_good_sel);
                } else {
                    thumbIcon.setBackgroundResource(R.drawable.quick_unlike);
                }
                hasTotal = true;
                break;
            case REWARD_COMMENT:
            case PYH_REWARD:
                thumbIcon.setTextSize(18f);
                thumbIcon.setText(R.string.user_do_reward);
                break;
            case PYH_COMMENT:
                thumbIcon.setTextSize(18f);
                thumbIcon.setText(R.string.label_comment);
                break;
            case PYH_COMMEND:
                thumbIcon.setTextSize(0f);
                thumbIcon.setBackgroundResource(R.drawable.icon_good_selector);
                applyViewStyle(thumbIcon, ViewFlags.BUTTON);
                // An existing up-vote selects the icon and disables the whole button, so the user
                // cannot vote again from it.
                boolean hasUpVote = findData("data_pyh_comment_has_up_vote", false);
                thumbIcon.setSelected(hasUpVote);
                contentLayout.setEnabled(!hasUpVote);
                hasTotal = true;
                break;
            case OUTER_COMMENT:
                thumbIcon.setTextSize(0f);
                thumbIcon.setBackgroundResource(R.drawable.quick_comment);
                contentLayout.setBackgroundResource(R.drawable.quick_button_select);
                break;
            case OUTER_UP:
                thumbIcon.setTextSize(0f);
                if (findData("data_comment_has_up_vote", false)) {
                    thumbIcon.setBackgroundResource(R.drawable.icon_good_sel);
                } else {
                    thumbIcon.setBackgroundResource(R.drawable.quick_unlike);
                }
                contentLayout.setBackgroundResource(R.drawable.quick_button_select);
                hasTotal = true;
                break;
            case OUTER_SX:
                thumbIcon.setTextSize(0f);
                thumbIcon.setBackgroundResource(R.drawable.quick_private_msg);
                contentLayout.setBackgroundResource(R.drawable.quick_button_select);
                break;
            // Any other type loads style7.img asynchronously and sets it as the icon background
            // when the response arrives; without a loader or image URL the icon is set to GONE and
            // takes no space.
            default:
                thumbIcon.setTextSize(0f);
                if (imageLoader != null && !TextUtils.isEmpty(style7.img)) {
                    imageLoader.request(null, style7.img, 0, new INetCommand() {
                        @Override
                        public boolean excuteCommand(INetRequest req, INetResponse resp) {
                            Drawable d = resp.getBackDrawable();
                            thumbIcon.setBackgroundDrawable(d);
                            return true;
                        }
                    });
                } else {
                    thumbIcon.setVisibility(View.GONE);
                }
                break;
        }
        // Copied into a final local so the click callback can read it.
        final boolean showsTotal = hasTotal;
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lParams.rightMargin = rpadding;
        contentLayout.addView(thumbIcon, lParams);

        final TextView interactive = new TextView(getContext());
        interactive.setTextColor(getResources().getColor(R.color.white));
        interactive.setGravity(Gravity.CENTER);
        interactive.setSingleLine(true);
        interactive.setEllipsize(TextUtils.TruncateAt.END);
        // OUTER_* buttons use a 16sp caption; all others use 18sp.
        switch (userDoType) {
            case OUTER_COMMENT:
            case OUTER_UP:
            case OUTER_SX:
                interactive.setTextSize(16f);
                break;
            default:
                interactive.setTextSize(18f);
                break;
        }
        interactive.setText(style7.caption);
        contentLayout.addView(interactive, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabling the tapped view blocks repeat taps while the request is in flight; it
                // is re-enabled in the callback whatever the response, or right away when nothing
                // is sent.
                v.setClickable(false);
                if (!TextUtils.isEmpty(style7.clickCommand) && imageLoader != null) {
                    imageLoader.request(null, style7.clickCommand, 0, new INetCommand() {

                        @Override
                        public boolean excuteCommand(INetRequest req,
                                                     INetResponse resp) {
                            // Only vote-type buttons react to the result, and only to a successful
                            // Response_13008: for example, totalCount 12 turns the caption into
                            // "12" and selects the icon.
                            if (showsTotal && resp.isSuccess()
                                    && resp.getBackData() instanceof ProtocolData.Response_13008) {
                                ProtocolData.Response_13008 responseData = (ProtocolData.Response_13008) resp.getBackData();
                                // 点赞成功后更新状态及数量
                                thumbIcon.setSelected(true);
                                interactive.setText(String.valueOf(responseData.totalCount));
                            }
                            contentLayout.setClickable(true);
                            return true;
                        }
                    });
                } else {
                    v.setClickable(true);
                }
            }
        });
        // The href is parsed again here rather than read from userDoType, so a talk link never
        // triggers the guide; it also requires that the reward-comment guide has not yet been
        // marked shown.
        if (ActionUrlParser.getUserDoType(style7.href) == NdDataConst.FrameUserDoType.REWARD_COMMENT
                && !WizardGuide.isGuideShown(WizardGuide.GuideType.reward_comment)) {
            // The 500 ms delay lets the button be laid out, so its screen location and measured
            // size are non-zero when the guide is positioned; this Handler binds to the calling
            // thread's Looper.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    showGuidePopup(contentLayout);
                }
            }.sendEmptyMessageDelayed(0, 500L);
        }
        return contentLayout;
    }

    /**
     * Shows the guide only when the host activity is a StyleActivity and a guide layout could be
     * built; the popup fills the screen and takes focus.
     */
    private void showGuidePopup(View v) {
        final Activity activity = getHostActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof StyleActivity) {
            View view = createGuideLayout(activity, v);
            if (view == null) {
                return;
            }
            final PopupWindow mGuideWindow = new PopupWindow(view,
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, true);
            mGuideWindow.showAtLocation(((StyleActivity) activity).getRootView(), Gravity.CENTER, 0, 0);
            mGuideWindow.setBackgroundDrawable(new BitmapDrawable());
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // A tap anywhere on the overlay dismisses it.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mGuideWindow != null && mGuideWindow.isShowing()) {
                        mGuideWindow.dismiss();
                    }
                }
            });
            view.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back dismisses the popup; returning false leaves the key event unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mGuideWindow != null && mGuideWindow.isShowing()) {
                            mGuideWindow.dismiss();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Returns null, so no popup appears, when the activity or anchor is missing, the anchor is not
     * yet placed on screen, or the anchor's bottom edge falls outside the range checked below.
     */
    private static View createGuideLayout(final Activity activity, View v) {
        if (activity == null) {
            return null;
        }
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setBackgroundColor(0xa5000000);
        if (v == null) {
            return null;
        }

        /******************** 以下新增引导界面 *********************/
        int[] vLocations = new int[2];
        v.getLocationOnScreen(vLocations);
        int leftPadding = 0;
        int topPadding = 0;
        if (vLocations[0] <= 0 || vLocations[1] <= 0) {
            return null;
        }
        // leftPadding holds the display width in pixels, used to turn the anchor's right edge into
        // a right margin.
        leftPadding = activity.getWindowManager()
                .getDefaultDisplay().getWidth();
        View rVw = ((BaseStyleActivity) activity).getRootView();
        // distance is the anchor's bottom edge in screen pixels; the guide is built only if it
        // lies below 140dp and within the root view's height.
        int distance = vLocations[1] + v.getMeasuredHeight();
        if (rVw != null && rVw.getHeight() > distance && distance > ClickGuard.dipToPx(140f)) {
            int margin = ClickGuard.dipToPx(3.5f);
            ImageView topImgV = new ImageView(activity);
            topImgV.setImageResource(R.drawable.wizard_reward_comment_0);
            RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Right-aligns the top image margin px past the anchor's right edge: with a 1080 px
            // screen, anchor x 700 and width 300, 80 px remain to the edge, and a 7 px margin
            // gives rightMargin 73.
            tParams.rightMargin = leftPadding - v.getMeasuredWidth()
                    - vLocations[0] - margin;
            // The top image starts margin px above the anchor's top.
            topPadding = vLocations[1] - margin;
            tParams.topMargin = topPadding;
            layout.addView(topImgV, tParams);
            ImageView bottomImgV = new ImageView(activity);
            bottomImgV.setImageResource(R.drawable.wizard_reward_comment_1);
            RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int bWidth = BitmapUtil.getDrawableSize(R.drawable.wizard_reward_comment_1).width;
            // If the bottom image is wider than the span from the screen's left edge to the
            // anchor's right edge, right-aligning it would push it off the left side, so it is
            // pinned to the left instead.
            if (bWidth > v.getMeasuredWidth() + vLocations[0]) {
                bParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else {
                bParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                bParams.rightMargin = leftPadding - v.getMeasuredWidth()
                        - vLocations[0] - margin;
            }
            topPadding = vLocations[1] - margin;
            // Stacks the bottom image directly under the top one by adding the top drawable's
            // height.
            topPadding += BitmapUtil.getDrawableSize(R.drawable.wizard_reward_comment_0).height;
            bParams.topMargin = topPadding;
            layout.addView(bottomImgV, bParams);
            // The guide is marked shown only once the layout is built, so a failed placement lets
            // it be tried again next time.
            WizardGuide.markGuideShown(WizardGuide.GuideType.reward_comment);
        } else {
            return null;
        }
        return layout;
    }

}
