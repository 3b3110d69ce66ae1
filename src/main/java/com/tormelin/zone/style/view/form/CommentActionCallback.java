/*
 * Applies a comment action's result to one Style9 comment, then swaps the updated comment into the
 * form data and rebuilds its row in the StyleCommentFormView. A bundle without key_action_id
 * carries a reply to append. One with key_action_id toggles the current user's support and flips
 * the vote controls. The row is matched by the bundle's command_id, and the data item by the
 * comment's commentID.
 */
package com.tormelin.zone.style.view.form;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tormelin.common.EventBroker;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.format.NumberFormatter;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

class CommentActionCallback implements EventBroker.BundleCallback {

    final StyleCommentFormView commentView;

    private final ProtocolData.PortalItem_Style9 style;

    CommentActionCallback(StyleCommentFormView commentView, ProtocolData.PortalItem_Style9 style) {
        this.commentView = commentView;
        this.style = style;
    }

    @Override
	public Object onResult(Bundle param) {
		return handleAction(param);
	}

    /**
     * Always returns false, even when the bundle was handled; a null bundle changes nothing.
     */
    public Boolean handleAction(Bundle param) {
        if (param != null) {
            String commentId = param.getString("command_id");
            if (TextUtils.isEmpty(param.getString("key_action_id"))) {
                Serializable response = param.getSerializable("action_data");
                if (!TextUtils.isEmpty(commentId) && response instanceof ProtocolData.Response_7001) {
                    // Precondition: the response holds at least one form with at least one item,
                    // and that item is a reply child.
                    ProtocolData.PortalItem_Style9_Child reply = (ProtocolData.PortalItem_Style9_Child) ((ProtocolData.Response_7001) response).formList.get(0).dataItemList.get(0);
                    // Keeps at most five replies. With five or more already, the oldest at index 0
                    // is dropped before the new one is appended, so a list of 5 goes to 4 and back
                    // to 5.
                    if (style.childList != null && style.childList.size() > 4) {
                        style.childList.remove(0);
                    }

                    if (style.childList == null) {
                        style.childList = new ArrayList<>();
                    }

                    style.childList.add(reply);
                    // msgCount is stored as text, so "7" becomes "8"; a non-numeric value throws
                    // NumberFormatException.
                    style.msgCount = String.valueOf(Integer.valueOf(style.msgCount).intValue() + 1);
                }
            } else {
                // supportList holds user ids joined by 、. An empty string splits into one empty
                // element, which is removed next.
                ArrayList<String> supportList = new ArrayList<String>(Arrays.asList(style.supportList.split("、")));
                if (TextUtils.isEmpty(supportList.get(0))) {
                    supportList.remove(0);
                }

                String currentUserId = "";
                if (SessionManager.getCurrentUser() != null) {
                    currentUserId = SessionManager.getCurrentUser().getUserId();
                }

                // Toggles the current user: an id already present is removed, and a new id goes to
                // the front. With no session the id is the empty string.
                if (supportList.contains(currentUserId)) {
                    supportList.remove(currentUserId);
                } else {
                    supportList.add(0, currentUserId);
                }

                // Drops at most one entry. For example, a, b, c, d, e plus a new u at the front
                // gives u, a, b, c, d.
                if (supportList.size() > 5) {
                    supportList.remove(5);
                }

                // Rejoins the ids with 、, or stores the empty string when none remain.
                if (supportList != null && supportList.size() == 0) {
                    style.supportList = "";
                } else if (supportList != null && supportList.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    int supportListSize = supportList.size();
                    if (supportListSize > 0) {
                        buffer.append(supportList.get(0));
                    }

                    for (int i = 1; i < supportListSize; ++i) {
                        String supportUserId = supportList.get(i);
                        buffer.append("、").append(supportUserId);
                    }

                    style.supportList = buffer.toString();
                }

                ArrayList<ProtocolData.PortalItem_Style7> controlList = style.controlList;

                // Flips each vote control by caption. 赞 becomes 取消, actionid=30002 is rewritten to
                // 30003, hasUpVote becomes 1 and upCount goes up by one. 取消 reverses all of these.
                for (ProtocolData.PortalItem_Style7 voteControl : controlList) {
                    if (voteControl.caption.equals("赞")) {
                        voteControl.href = voteControl.href.replace("actionid=30002", "actionid=30003");
                        style.hasUpVote = 1;
                        style.upCount = String.valueOf(NumberFormatter.toInt(style.upCount) + 1);
                        voteControl.caption = "取消";
                    } else if (voteControl.caption.equals("取消")) {
                        voteControl.href = voteControl.href.replace("actionid=30003", "actionid=30002");
                        style.hasUpVote = 0;
                        style.upCount = String.valueOf(NumberFormatter.toInt(style.upCount) - 1);
                        voteControl.caption = "赞";
                    }
                }
            }

            // Assumes the view's form data is a PortalForm. The first Style9 item with the same
            // commentID is replaced by this updated instance.
            ProtocolData.PortalForm commentForm = (ProtocolData.PortalForm) commentView.getFormData();
            int dataItemListSize = commentForm.dataItemList.size();

            for (int dataItemIndex = 0; dataItemIndex < dataItemListSize; ++dataItemIndex) {
                ProtocolData.PortalItem_BaseStyle dataItem = commentForm.dataItemList.get(dataItemIndex);
                if (dataItem instanceof ProtocolData.PortalItem_Style9 && ((ProtocolData.PortalItem_Style9) dataItem).commentID.equals(style.commentID)) {
                    commentForm.dataItemList.remove(dataItemIndex);
                    commentForm.dataItemList.add(dataItemIndex, style);
                    break;
                }
            }

            int childCount = commentView.container.getChildCount();

            // Finds the row tagged with command_id and rebuilds it at the same index, passing
            // whether it is the last row, then rebinds its reply images.
            for (int itemIndex = 0; itemIndex < childCount; ++itemIndex) {
                View childView = commentView.container.getChildAt(itemIndex);
                if (childView.getTag() != null && childView.getTag().equals(commentId)) {
                    commentView.container.removeViewAt(itemIndex);
                    View rowView = this.commentView.createCommentView(this.style, itemIndex == childCount - 1, 0, commentForm);
                    this.commentView.container.addView(rowView, itemIndex, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    this.commentView.bindReplyImage(rowView, style, commentForm);
                    break;
                }
            }
        }

        return false;
    }

}
