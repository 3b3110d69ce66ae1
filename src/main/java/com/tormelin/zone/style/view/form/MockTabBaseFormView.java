/*
 * Turns taps on a portal button item into server actions and keeps vote buttons in step with the
 * result. handleStyleClick reads the action type from the item's href and sends it to one of
 * several helpers. Each helper dispatches the href through NdActionDispatcher, passing a listener
 * object built from this view and the views involved. Per-item state, such as whether the user has
 * already voted, lives in the StyleLayout from getStyleLayout and is read and written through the
 * small data wrappers, which fall back to defaults when there is no layout. bindVoteButton redraws
 * a vote button. sendItemBundle files a refresh Bundle keyed by a comment or chapter ID in
 * RefreshDataCenter.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.RefreshDataCenter;
import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.format.NumberFormatter;
import com.tormelin.zone.ndaction.ActionUrlParser;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleLayout;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Tab顶部模块基类
 */
public abstract class MockTabBaseFormView extends FormView {

    public MockTabBaseFormView(Context context) {
        super(context);
    }

    public MockTabBaseFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the view from full size up to 1.2x around its centre over 300 ms and plays once.
     * Because fillAfter is false, the view snaps back to its normal size when the pulse ends.
     */
    protected Animation createPulseAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setRepeatCount(0);
        return animation;
    }

    /**
     * Returns defValue when no StyleLayout is attached, so callers never need their own null
     * check.
     */
    protected int getIntData(String key, int defValue) {
        StyleLayout layout = getStyleLayout();
        if (layout != null) {
            return layout.getInt(key, defValue);
        }
        return defValue;
    }

    protected boolean getBooleanData(String key, boolean defValue) {
        StyleLayout layout = getStyleLayout();
        if (layout != null) {
            return layout.getBoolean(key, defValue);
        }
        return defValue;
    }

    /**
     * When no layout is attached the value is dropped, and a later getBooleanData call returns its
     * default.
     */
    protected void setBooleanData(String key, boolean values) {
        StyleLayout layout = getStyleLayout();
        if (layout != null) {
            layout.putBoolean(key, values);
        }
    }

    /**
     * Although the return type is Serializable, the stored value is cast to String, so a
     * non-String value under the key throws ClassCastException. Returns null when there is no
     * layout.
     */
    protected Serializable getStringData(String key) {
        StyleLayout layout = getStyleLayout();
        if (layout != null) {
            return (String) layout.getData(key);
        }
        return null;
    }

    protected void handleStyleClick(View clickedView, View target, boolean showCaption, TextView countView,
            ProtocolData.PortalItem_Style7 style) {
        // While the view is locked, every tap is ignored.
        if (isLocked())
            return;

        // The href alone decides the branch. Types without a case below do nothing.
        NdDataConst.FrameUserDoType type = ActionUrlParser.getUserDoType(style.href);
        switch (type) {
        case BATCH:
        case CHAPTER:
            runCaptionAction(countView, style);
            break;
        case FLOWER:
            // Flower and egg share runVoteAction and differ only in which stored flag they pass.
            boolean hasFlower = getBooleanData("data_has_flower", false);
            runVoteAction(clickedView, target, showCaption, countView, style, hasFlower);
            break;
        case EGG:
            boolean hasEgg = getBooleanData("data_has_egg", false);
            runVoteAction(clickedView, target, showCaption, countView, style, hasEgg);
            break;
        case SNOOTY:
        case COMMEND:
            boolean voted = getBooleanData("data_comment_has_up_vote", false);
            runCommentAction(clickedView, target, showCaption, countView, style, voted);
            break;
        case PYH_COMMEND:
            // Disables the clicked view before dispatching. Nothing in this method enables it
            // again.
            clickedView.setEnabled(false);
            voted = getBooleanData("data_pyh_comment_has_up_vote", false);
            runCommentAction(clickedView, target, showCaption, countView, style, voted);
            break;
        case REWARD_COMMENT: // 都会走下面这个case代码
        case PYH_REWARD: // 都会走下面这个case代码
            // Both reward types read the same stored title and go through runPandaAction.
            String title = (String) getStringData("data_pyh_title");
            runPandaAction(countView, style, title);
            break;
        case REVERT_COMMENT:
        case PYH_COMMENT: // 都会走下面这个case代码
            title = (String) getStringData("data_pyh_title");
            runActionWithTitle(countView, style, title, true);
            break;
        case NONE:
            // Without a formListener nothing happens for NONE, not even the local-file check
            // below.
            if (formListener == null)
                break;
            if (!TextUtils.isEmpty(style.href)) {
                // For the captions 阅读 and 朗读, the book may already be on external storage, so its
                // local copy is checked before falling back to the listener.
                if (style.caption.equals("阅读") || style.caption.equals("朗读")) {
                    String bookName = "";
                    // Takes the text after the last "name=" up to the next "&", or to the end if
                    // there is none. For example, "x?name=Abc&id=5" gives "Abc", and "x?name=Abc"
                    // also gives "Abc". A "name=" at index 0 is not matched (x must be > 0), so
                    // bookName stays "".
                    int x = style.href.lastIndexOf("name=");
                    if (x > 0) {
                        int y = style.href.indexOf("&", x + 5);
                        if (y > 0) {
                            bookName = style.href.substring(x + 5, y);
                        } else {
                            bookName = style.href.substring(x + 5);
                        }
                    }

                    String filePath = "/AndroidReader/" + bookName + ".umd";
                    String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
                    File file = new File(sdCardPath + filePath);
                    // If the file exists, 朗读 shows a toast and 阅读 opens the file. If it does not
                    // exist, the href goes to the listener as a normal button action.
                    if (file.exists()) {
                        if (style.caption.equals("朗读")) {
                            ToastUtil.showToast(R.string.all_book_down_listen);
                        } else {
                            FileBrowserHelper.create(getHostActivity()).openFile(file);
                        }
                    } else {
                        formListener.onFormAction(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, style.href, this, formData);
                    }
                } else {
                    formListener.onFormAction(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, style.href, this, formData);
                }
            } else {
                formListener.onFormAction(NdDataConst.FormStyle.OPT_WIDGET_BUTTON, style.href, this, formData);
            }
            break;
        case OUTER_COMMENT:
            // The comment popup is dismissed before the reply action starts. This branch passes
            // needTitle false, unlike the PYH_COMMENT branch.
            StyleCommentFormView.dismissPopup();
            title = (String) getStringData("data_pyh_title");
            runActionWithTitle(countView, style, title, false);
            break;
        case OUTER_UP:
            voted = getBooleanData("data_comment_has_up_vote", false);
            // The UI is switched before the request is sent; see updateVoteState.
            updateVoteState(clickedView, target, countView, style, voted);
            break;
        }

    }

    /**
     * 评论点赞
     */
    private void runCommentAction(final View clickedView, final View target, final boolean showCaption,
            final TextView countView, final ProtocolData.PortalItem_Style7 style, boolean liked) {
        Context context = getContext();
        // Dispatch needs an Activity context and a non-null style. Otherwise the tap has no
        // effect.
        if (context != null && context instanceof Activity && style != null) {
            NdActionDispatcher.dispatch((Activity) context, style.href, "", null,
                    new CommentVoteListener(this, context, countView, clickedView, target, showCaption, liked, style));
        }

    }

    /**
     * 先切换点赞状态显示，再发送请求
     */
    private void updateVoteState(final View clickedView, final View target, final TextView countView,
            final ProtocolData.PortalItem_Style7 style, boolean liked) {
        Context context = getContext();
        Animation animation = createPulseAnimation();
        if (animation != null) {
            // Clearing first makes a pulse that is still running restart from the beginning.
            target.clearAnimation();
            target.startAnimation(animation);
        }
        // Keys off the state stored before the tap. liked true shows the unlike icon and the
        // cancel text, and false shows the selected icon and the vote-up text.
        if (liked) {
            // 取消点赞
            target.setBackgroundResource(R.drawable.quick_unlike);
            countView.setText(R.string.cancel);
        } else {
            target.setBackgroundResource(R.drawable.icon_good_sel);
            countView.setText(R.string.vote_up);
        }

        if (context != null && context instanceof Activity && style != null) {
            // Sends "1" when the stored state was liked and "0" otherwise, so the value reflects
            // the state before the tap.
            NdActionDispatcher.dispatch((Activity) context, style.href, String.valueOf(liked ? 1 : 0), null,
                    new OuterUpVoteListener(this, context, style));
        }

    }

    /**
     * 送花/砸蛋投票
     */
    private void runVoteAction(final View clickedView, final View target, final boolean showCaption,
            final TextView countView, final ProtocolData.PortalItem_Style7 style, final boolean liked) {
        Context context = getContext();
        if (context != null && context instanceof Activity && style != null) {
            // The dispatch parameter is the stored flag as "1" or "0".
            NdActionDispatcher.dispatch((Activity) context, style.href, String.valueOf(liked ? 1 : 0), null,
                    new FlowerVoteListener(this, countView, style, clickedView, target, showCaption));
        }

    }

    /**
     * Selecting the target disables the clicked view so the same vote cannot be sent twice, and
     * deselecting enables it again. Nothing happens unless both views are given.
     */
    void setViewState(View clickedView, View target, boolean animate, boolean selected) {
        if (clickedView != null && target != null) {
            target.setSelected(selected);
            clickedView.setEnabled(!selected);
            if (animate) {
                Animation animation = createPulseAnimation();
                if (animation != null) {
                    target.clearAnimation();
                    target.startAnimation(animation);
                }
            }
        }
    }

    /**
     * Redraws a vote button after a result: it sets the count text, picks the icon, rewrites the
     * href's action id and stores the new vote state. It then rebinds the click handler so the
     * next tap sends the opposite action.
     */
    final void bindVoteButton(final View clickedView, final View target, final TextView countView, final boolean showCaption,
            boolean liked, final ProtocolData.PortalItem_Style7 style, String count) {
        // style is not checked here, only the three views.
        if (clickedView == null || target == null || countView == null) {
            return;
        }

        Animation animation = createPulseAnimation();
        if (animation != null) {
            target.clearAnimation();
            target.startAnimation(animation);
        }
        // count goes through NumberFormatter before display.
        countView.setText(String.valueOf(NumberFormatter.format(count)));
        if (liked) {
            // 取消点赞
            target.setBackgroundResource(R.drawable.icon_good_unsel);
            // liked true leaves the button in the not-voted state. For example,
            // "...actionid=30003..." becomes "...actionid=30002..." and the flag is stored as
            // false. An href that contains neither id stays unchanged.
            style.href = style.href.replace("actionid=30003", "actionid=30002");
            setBooleanData("data_comment_has_up_vote", false);
        } else {
            target.setBackgroundResource(R.drawable.icon_good_sel);
            style.href = style.href.replace("actionid=30002", "actionid=30003");
            setBooleanData("data_comment_has_up_vote", true);
        }

        // Replaces any earlier click listener, and the new one carries the rewritten href.
        clickedView.setOnClickListener(new VoteClickListener(this, target, showCaption, countView, style));

    }

    private void runCaptionAction(final TextView countView, final ProtocolData.PortalItem_Style7 style) {
        Context context = getContext();
        if (context != null && context instanceof Activity && style != null) {
            // The caption is passed as the dispatch parameter.
            NdActionDispatcher.dispatch((Activity) context, style.href, style.caption, null,
                    new ChapterActionListener(this, countView));
        }

    }

    private void runActionWithTitle(final TextView countView, final ProtocolData.PortalItem_Style7 style,
            String title, boolean needTitle) {
        Context context = getContext();
        if (context != null && context instanceof Activity && style != null) {
            // title may be null when no layout is attached. needTitle is handed to the listener.
            NdActionDispatcher.dispatchWithTitle((Activity) context, style.href, "", null,
                    new CommentReplyListener(this, needTitle), title);
        }
    }

    private void runPandaAction(final TextView countView, final ProtocolData.PortalItem_Style7 style,
            String title) {
        Context context = getContext();
        if (context != null && context instanceof Activity && style != null) {
            // The parameter is the stored restype as a decimal string, or "0" when there is no
            // layout or no value.
            NdActionDispatcher.dispatchWithTitle((Activity) context, style.href,
                    String.valueOf(getIntData("data_old_panda_restype", 0)), null,
                    new RewardListener(this, countView), title);
        }

    }

    private void sendItemBundle(StyleLayout layout, String key, int value) {
        if (layout == null)
            return;
        // Needs an item_position extra above 0. A missing extra (-1) or a value of 0 stops here.
        if (getIntExtra("item_position", -1) <= 0) {
            return;
        }
        ProtocolData.Response_8001 pageResponse = layout.getResponse();
        if (pageResponse == null) {
            return;
        }

        // Only the first form of each group, and the first style of that form, is examined. The
        // first Style9 or Style17 found ends the loop.
        ArrayList<StyleHelper.FormGroup> formGroups = StyleHelper.groupPortalForms(pageResponse);
        if (formGroups == null || formGroups.isEmpty())
            return;

        int group_size = formGroups.size();
        StyleHelper.FormGroup formGroup = null;
        ProtocolData.PortalForm form = null;
        ProtocolData.PortalItem_BaseStyle baseStyle = null;

        for (int group_index = 0; group_index < group_size; group_index++) {
            formGroup = formGroups.get(group_index);
            if (formGroup == null) {
                continue;
            }
            // 只对第一个模块进行处理
            form = formGroup.getForm(0);

            if (form == null) {
                continue;
            }
            baseStyle = NumberFormatter.getStyle(form, 0);
            if (baseStyle != null && baseStyle instanceof ProtocolData.PortalItem_Style9) {
                // 这里需要传递咨评ID
                String commentID = ((ProtocolData.PortalItem_Style9) baseStyle).commentID;
                Bundle bundle = new Bundle();
                bundle.putString("command_id", commentID);
                try {
                    // Guarded so a failing putInt is logged and the bundle is still stored.
                    bundle.putInt(key, value);
                } catch (Exception e) {
                    Logger.error(e);
                }
                // The bundle is stored under the comment ID, which is also placed inside it as
                // command_id.
                RefreshDataCenter.getInstance().put(commentID, bundle);

                // Only the comment case refreshes an activity. The chapter case below just stores
                // its bundle.
                refreshActivity(1);
                break;

            } else if (baseStyle != null && baseStyle instanceof ProtocolData.PortalItem_Style17) {
                String chapterID = ((ProtocolData.PortalItem_Style17) baseStyle).chapterID;
                Bundle bundle = new Bundle();
                bundle.putString("command_id", chapterID);
                try {
                    bundle.putInt(key, value);
                } catch (Exception e) {
                    Logger.error(e);
                }
                RefreshDataCenter.getInstance().put(chapterID, bundle);
                break;
            }

        }
    }

    private void refreshActivity(int stackIndex) {
        // The activity is taken from ActivityStack by stackIndex. Activities that are neither
        // StyleActivity nor SidebarActivity, or a null result, are ignored.
        BaseActivity activity = ActivityStack.getInstance().getActivity(stackIndex);
        if (activity != null) {
            if (activity instanceof StyleActivity) {
                ((StyleActivity) activity).refresh(false, true);
            } else if (activity instanceof SidebarActivity) {
                ((SidebarActivity) activity).onRefreshChanged(false, true);
            }
        }
    }
}
