/*
 * Merges a successful comment-form response into a StyleCommentFormView. A reply child reloads the
 * whole layout. Otherwise, a one-form response inserts comments at the end for paged detail or at
 * the top, and a two-form response puts its second form at the top and replaces the page's detail
 * hero form with its first. The single item of a previously empty form is removed once records
 * arrive, and the host activity is then notified.
 */
package com.tormelin.zone.style.view.form;

import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.format.NumberFormatter;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleLayout;

import java.util.ArrayList;

class CommentFormReadCallback implements ReaduserdoNdAction.NdActionResultListener {

	final StyleCommentFormView commentView;

    CommentFormReadCallback(StyleCommentFormView commentView) {
        this.commentView = commentView;
    }

    @Override
    public void onReadUserDoSuccess(ProtocolData.Response_7001 data) {
        if (data != null && data.formList != null && !data.formList.isEmpty()) {
            ProtocolData.PortalForm portalForm = data.formList.get(0);

            // A reply child as the first returned item marks an appended reply, so the
            // layout reloads instead of merging.
            boolean isReplyAppend = portalForm.dataItemList != null && !portalForm.dataItemList.isEmpty() && portalForm.dataItemList.get(0) instanceof ProtocolData.PortalItem_Style9_Child;
            if (isReplyAppend) {
                StyleLayout styleLayout = commentView.getStyleLayout();
                styleLayout.reload(false, true);
            } else {
                // -1 marks an unknown count; it is only ever set from the new form's recordCount.
                long newRecordCount = -1L;
                long formRecordCount = -1L;
                ProtocolData.PortalForm formData = null;
                ProtocolData.PortalItem_BaseStyle baseStyle = null;
                Object commentFormViewFormData = commentView.getFormData();
                if (commentFormViewFormData != null && commentFormViewFormData instanceof ProtocolData.PortalForm) {
                    formData = (ProtocolData.PortalForm) commentFormViewFormData;
                    formRecordCount = formData.recordCount;
                    // Remembers the single item of a form that reported zero records, so it can be
                    // removed once the response brings records.
                    if (formRecordCount == 0L && formData.dataItemList != null && formData.dataItemList.size() == 1) {
                        baseStyle = formData.dataItemList.get(0);
                    }
                }

                int formListSize;
                if ((formListSize = data.formList.size()) == 1) {
                    ProtocolData.PortalForm newForm = data.formList.get(0);
                    // Opens a comment update on a StyleActivity; endCommentUpdate is called after
                    // the merge below.
                    if (commentView.context instanceof StyleActivity) {
                        ((StyleActivity) commentView.context).beginCommentUpdate();
                    }

                    if (newRecordCount == -1L) {
                        newRecordCount = newForm.recordCount;
                    }

                    int newCommentPagerIndex = 0;
                    // Assumes the first item, when present, is a Style9 comment.
                    ProtocolData.PortalItem_Style9 comment = newForm.dataItemList == null || newForm.dataItemList.isEmpty() ? null : (ProtocolData.PortalItem_Style9) newForm.dataItemList.get(0);
                    // A detail comment advances the activity's comment page by one; when the
                    // context is not a StyleActivity the index stays 0.
                    if (comment != null && NumberFormatter.toBoolean(comment.isCommentDetail)) {
                        if (commentView.context instanceof StyleActivity) {
                            newCommentPagerIndex = ((StyleActivity) commentView.context).getCommentPage() + 1;
                            ((StyleActivity) commentView.context).setCommentPage(newCommentPagerIndex);
                        }

                        StyleLayout styleLayout = commentView.getStyleLayout();
                        // Page indexes 1, 21, 41 and so on append the form at the end. Otherwise,
                        // if the comment count is not a multiple of 20, the index is stepped back
                        // and the form is appended only when it is under 20 ahead of that count.
                        // For example, index 5 with 3 comments gives 4 and 3, then 4-3=1, so the
                        // form is appended.
                        if ((newCommentPagerIndex - 1) % 20 == 0) {
                            commentView.insertForm(newForm, FormView.Position.END, true);
                        } else if (styleLayout.getCommentCount() % 20 != 0) {
                            --newCommentPagerIndex;
                            if (newCommentPagerIndex - styleLayout.getCommentCount() < 20) {
                                commentView.insertForm(newForm, FormView.Position.END, true);
                            }
                        }
                    } else if (comment != null) {
                        // A non-detail comment goes to the FRIST position.
                        commentView.insertForm(newForm, FormView.Position.FRIST, true);
                    }
                } else if (formListSize == 2) {
                    ProtocolData.PortalForm newForm = data.formList.get(1);
                    if (newRecordCount == -1L) {
                        newRecordCount = newForm.recordCount;
                    }

                    commentView.insertForm(newForm, FormView.Position.FRIST, true);
                    commentView.getCommentAdapter().setNewStyle(false);
                    ProtocolData.PortalForm heroForm = data.formList.get(0);
                    StyleLayout styleLayout = commentView.getStyleLayout();
                    ArrayList<ProtocolData.PortalForm> formList = styleLayout.getPageData().formList;
                    // Scans the page's forms from the end and removes only the last DETAIL_HERO
                    // form, then appends the response's first form and refreshes.
                    int i = formList.size() - 1;

                    while (i >= 0) {
                        if (formList.get(i).style == NdDataConst.FormStyle.DETAIL_HERO.value) {
                            formList.remove(i);
                            break;
                        } else {
                            --i;
                        }
                    }

                    styleLayout.getPageData().formList.add(heroForm);
                    styleLayout.refreshForms();
                }

                // Runs only when an empty form now has records: removes the remembered item from
                // the data and the view at container index 1.
                if (formRecordCount == 0L && newRecordCount > 0L && formData != null && formData.dataItemList != null && baseStyle != null) {
                    formData.dataItemList.remove(baseStyle);
                    commentView.removeChildAt(commentView.container, 1);
                }

                // StyleActivity hosts end the update; SidebarActivity hosts only get
                // isRefreshPending called.
                commentView.setLoading(true);
                if (commentView.context instanceof StyleActivity) {
                    ((StyleActivity) commentView.context).endCommentUpdate();
                } else if (commentView.context instanceof SidebarActivity) {
                    ((SidebarActivity) commentView.context).isRefreshPending();
                }

            }
        }
    }

    /**
     * A failure leaves the form unchanged.
     */
    @Override
    public void onReadUserDoFail(ProtocolData.Response_7001 response) {
    }
}
