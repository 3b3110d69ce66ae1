/*
 * Applies a page-layout reply to StyleActivity. It sets the title, then reads the first item of
 * the first form to decide whether the page is a comment page or a book page, and fills the
 * activity's fields and bottom bar to match. It may then swap the top bar's right button for a
 * text button bound to the reply's buttonAction. Finally it refreshes title and content and
 * schedules a back_right guide. The error path shows an error title and view and schedules the
 * same guide. All results are written straight into activity fields that later activity methods
 * read.
 */
package com.tormelin.zone.style;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.common.ToastUtil;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style19;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style5;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style8;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.style.view.StyleLayout;
import com.fenlevel.swreader.R;

class FormResponseListener implements StyleLayout.OnLayoutResponseListener {
    final StyleActivity activity;

	FormResponseListener(StyleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(Response_8001 response) {
		if (response != null) {
			// The title comes from every non-null reply, including one that has no form list.
			activity.pageTitle = response.title; // 如果返回是 没数据的错误
			// Without a form list, only an error toast is shown, and only when errMsg has text.
			// The title refresh, content refresh and guide below are skipped.
			if (response.formList == null) {
				if (!TextUtils.isEmpty(response.errMsg)) {
					ToastUtil.show(response.errMsg);
				}
			} else {
				// The form list needs at least one form, since get(0) throws on an empty list. A
				// first form with no items skips all page-type setup and the bottom-bar refresh.
				if (response.formList.get(0).dataItemList.size() > 0) {
					activity.headItem = response.formList.get(0).dataItemList.get(0);
					if (activity.headItem instanceof PortalItem_Style9) {
						activity.isCommentPage = true;
						// The reply's raw data is re-read as a comment response, and then cleared
						// from the layout reply.
						activity.commentResponse = (new ProtocolData()).new Response_9002(response.data);
						response.data = null;
						if (activity.commentResponse != null) {
							// Control 0 supplies the comment link and count, and control 1 the
							// up-vote link and count. Both captions must parse as integers, or
							// Integer.valueOf throws NumberFormatException.
							activity.commentHref = activity.commentResponse.controls.get(0).href;
							activity.upVoteHref = activity.commentResponse.controls.get(1).href;
							activity.upVoteImage = (ImageView) activity.findViewById(R.id.zan_item);
							// A hasUpVote of 0 shows the unselected icon, and any other value
							// shows the selected one.
							if (((PortalItem_Style9) activity.headItem).hasUpVote == 0) {
								activity.upVoteImage.setBackgroundResource(R.drawable.icon_good_unsel);
							} else {
								activity.upVoteImage.setBackgroundResource(R.drawable.icon_good_sel);
							}
							activity.commentCountText = (TextView) activity.findViewById(R.id.comment_item_text);
							activity.upVoteCountText = (TextView) activity.findViewById(R.id.zan_item_text);
							activity.commentCountText.setText(String.valueOf(activity.commentResponse.controls.get(0).caption));
							// 将页面的评论数保存下来
							activity.commentCount = Integer.valueOf(activity.commentResponse.controls.get(0).caption);
							activity.upVoteCount = Integer.valueOf(activity.commentResponse.controls.get(1).caption);
							activity.upVoteCountText.setText(activity.commentResponse.controls.get(1).caption);
						}
					} else {
						activity.isCommentPage = false;
					}

					if (activity.headItem instanceof PortalItem_Style8) {
						activity.isBookPage = true;
						activity.bookTitle = ((PortalItem_Style8) activity.headItem).title;
						activity.bookImage = ((PortalItem_Style8) activity.headItem).img;
						activity.bookId = ((PortalItem_Style8) activity.headItem).resID;
						// 获取简介
						activity.introduceItem = response.formList.get(2).dataItemList.get(0);
						if (activity.introduceItem instanceof PortalItem_Style5) {
							activity.bookIntroduce = ((PortalItem_Style5) activity.introduceItem).introduce;
						}

						// The fourth form is consulted only while bookIntroduce is null or empty.
						// A value left from an earlier reply also prevents the fallback.
						if (TextUtils.isEmpty(activity.bookIntroduce)) {
							activity.nextIntroduceItem = response.formList.get(3).dataItemList.get(0);
							if (activity.nextIntroduceItem instanceof PortalItem_Style5) {
								activity.bookIntroduce = ((PortalItem_Style5) activity.nextIntroduceItem).introduce;
							}
						}

						// 准备标题描述和图片
						activity.prepareShareInfo();

						// When the last form's first item is a Style19 entry, it is kept as the
						// comment entry and drives the new-comment badge.
						PortalItem_BaseStyle baseStyle = response.formList.get(response.formList.size() - 1).dataItemList.get(0);
						if (baseStyle instanceof PortalItem_Style19) {
							activity.commentEntryItem = (PortalItem_Style19) baseStyle;
							if (activity.commentEntryItem.items.size() > 0) {
								// 未读评论数
								for (int i = 0; i < activity.commentEntryItem.items.size(); i++) {
									// Every entry is scanned, so if several URLs contain
									// "actionid=30001", the last match sets unreadCommentCount.
									if (activity.commentEntryItem.items.get(i).actionUrl.contains("actionid=30001")) {
										activity.unreadCommentCount = activity.commentEntryItem.items.get(i).newCount;
									}
								}
								activity.setNewCommentCount(activity.commentEntryItem, true);
							} else {
								activity.setNewCommentCount(activity.commentEntryItem, false);
							}
						}
					} else {
						activity.isBookPage = false;
					}
					activity.refreshBottomBar();
				}

				// headButton 1 is the only value handled. Any other value leaves the top bar's
				// right button as it was.
				switch (response.headButton) {
					case 1:
						activity.rightButton.setVisibility(View.GONE);
						TextView textView = (TextView) activity.topBar.findViewById(R.id.right_view);
						textView.setVisibility(View.VISIBLE);
						final String actionUrl = response.buttonAction;
						// contains is a substring test, so "actionid=30061" also selects the
						// title_old_subject label.
						if (actionUrl.contains("actionid=3006")) {
							textView.setText(R.string.title_old_subject);
						} else {
							textView.setText(R.string.common_label_jump);
						}
						textView.setBackgroundResource(R.drawable.btn_topbar_edge_selector);
						// Clicking runs buttonAction through activity.executeAction.
						textView.setOnClickListener(new ActionUrlClickListener(this, actionUrl));
						SkinManager.getInstance().applySkin(textView, ViewFlags.BUTTON | ViewFlags.ARROW, false);
						break;
					default:
						break;
				}

				activity.updateTitle();
				activity.refreshContent();
				
				WizardGuide.scheduleGuide(activity, activity.topBar, WizardGuide.GuideType.back_right);
			}
		}
	}

	@Override
	public void onResponseError(Response_8001 response) {
		// The error path ignores the reply and always uses the error_title string.
		activity.pageTitle = activity.getResources().getString(R.string.error_title);
		activity.updateTitle();
		activity.showErrorView();
		
		WizardGuide.scheduleGuide(activity, activity.topBar, WizardGuide.GuideType.back_right);
	}
}
