/*
 * Applies the reply to a comment action to the activity's style layout. If the reply's first item
 * is a Style9_Child, the layout is simply reloaded. Otherwise the reply's forms are merged: a
 * single form only updates the comment page counter before a redraw, and two forms replace the
 * local DETAIL_HERO form by appending the reply's first form. The record counts of the old last
 * form and of the reply decide whether a lone placeholder item in the old last form is removed.
 */
package com.tormelin.zone.style;

import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9_Child;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.util.convert.BoolConverter;
import com.tormelin.zone.ndaction.ReaduserdoNdAction.NdActionResultListener;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.form.StyleCommentFormView;

import java.util.ArrayList;

 class UserDoCommentListener implements NdActionResultListener {
    final StyleActivity activity;

    UserDoCommentListener(StyleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReadUserDoSuccess(Response_7001 response) {
        // -1 means not set. The value stays -1 unless the reply has exactly one or two forms, and
        // that blocks the placeholder removal further down.
        long newRecordCount = -1;
        long oldRecordCount = -1;
        if (response != null && response.formList != null && !response.formList.isEmpty()) {
            PortalForm form = response.formList.get(0);
            PortalItem_BaseStyle tempStyle = null;
            // A missing or empty item list counts as not appending.
            boolean isAppend = form.dataItemList == null || form.dataItemList.isEmpty() ? false
                    : form.dataItemList.get(0) instanceof PortalItem_Style9_Child;

            if (!isAppend) {
                ArrayList<PortalForm> layoutForms = activity.getStyleLayout().getLayoutData().formList;
                StyleCommentFormView commentView = new StyleCommentFormView(activity.getParent());
                // With no layout forms, the entity of a freshly built StyleCommentFormView stands
                // in, and it is used only if it is a PortalForm.
                Object lastOldLayout = layoutForms.isEmpty() ? commentView.getFormEntity()
                        : layoutForms.get(layoutForms.size() - 1);
                PortalForm lastForm = null;
                if (lastOldLayout != null && lastOldLayout instanceof PortalForm) {
                    lastForm = (PortalForm) lastOldLayout;
                    oldRecordCount = lastForm.recordCount;
                    // A last form with record count 0 and exactly one item is treated as holding a
                    // placeholder, which is kept in tempStyle.
                    if (oldRecordCount == 0 && lastForm.dataItemList != null && lastForm.dataItemList.size() == 1) {
                        tempStyle = lastForm.dataItemList.get(0);
                    }
                }
                int formCount = response.formList.size();
                if (formCount == 1) {
                    PortalForm myappend = response.formList.get(0);
                    if (newRecordCount == -1) {// 未设置过
                        newRecordCount = myappend.recordCount;
                    }
                    // One-form replies must have a Style9 first item, or this cast throws
                    // ClassCastException.
                    boolean isFloorComment = BoolConverter
                            .toBoolean(((PortalItem_Style9) myappend.dataItemList.get(0)).isCommentDetail);
                    if (isFloorComment) {
                        int page = activity.getCommentPage();
                        // Floor-comment replies advance the activity's comment page counter by
                        // one.
                        activity.setCommentPage(page + 1);
                        StyleLayout layout = activity.getStyleLayout();
                        if ((page % 20) != 0 && layout.getItemCount() % 20 != 0) {
                            layout.getItemCount();
                        }
                    }
                    if (this.activity.getStyleLayout() != null) {
                        this.activity.styleLayout.notifyDataChanged();
                    }
                } else if (formCount == 2) {
                    // In a two-form reply the record count comes from the second form, while the
                    // first form is the one added to the layout.
                    PortalForm myappend = response.formList.get(1);
                    if (newRecordCount == -1) {// 未设置过
                        newRecordCount = myappend.recordCount;
                    }
                    PortalForm formData = response.formList.get(0);

                    StyleLayout styleLayout = this.activity.getStyleLayout();
                    // 删除本地的Hero模块
                    ArrayList<PortalForm> formList = styleLayout.getLayoutData().formList;
                    // 倒叙查找
                    for (int i = formList.size() - 1; i >= 0; i--) {
                        if (formList.get(i).style == FormStyle.DETAIL_HERO.value) {
                            formList.remove(i);
                            break;
                        }
                    }
                    // The new form is appended at the end of the list, not at the removed hero's
                    // position.
                    styleLayout.getLayoutData().formList.add(formData);
                    styleLayout.notifyDataChanged();
                }

                // For example, an old last form with recordCount 0 and one placeholder item,
                // followed by a reply reporting recordCount 3, loses that placeholder before the
                // redraw.
                if (oldRecordCount == 0 && newRecordCount > 0 && lastForm != null && lastForm.dataItemList != null && tempStyle != null) {
                    lastForm.dataItemList.remove(tempStyle);
                }
                activity.styleLayout.notifyDataChanged();
            } else {
                // Appended child comments are not merged locally, and the whole layout reloads
                // instead.
                activity.getStyleLayout().reload(false, true);
            }
        }
    }

    /**
     * Failed replies leave the layout unchanged.
     */
    @Override
    public void onReadUserDoFail(Response_7001 response) {

    }
}
