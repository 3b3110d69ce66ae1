/*
 * Builds the on-screen list for a comment form: a vertical container with an optional caption row,
 * one inflated row per comment item, and paging data handed to a header or footer pager. bindData
 * computes sizes, then createView sends a PortalForm to createCommentList or a single item to
 * createCommentItem, and both fill rows through createCommentView. Static state is shared by every
 * instance: the vote popup, its pending flag, the last popup comment id and the set of comment ids
 * registered with EventBroker, which destroy unregisters. A vote change edits the comment model in
 * place and then patches the existing row whose tag matches the comment id.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.common.view.ILinearLayout;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleAvatarView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleLayout;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Form view for comment rows. As a CommentPopupHelper.Listener it registers itself in
 * showVotePopup and then receives onUpVoteChanged when a control in the vote popup is used.
 */
public class StyleCommentFormView extends FormView implements CommentPopupHelper.Listener {
	Context context;
	LinearLayout container;
	private com.tormelin.zone.style.PageInfo pager;
	/**
	 * Static, so it is shared across instances. It holds the comment id of the last shown vote
	 * popup, and together with popupPending decides whether showVotePopup returns early.
	 * dismissPopup resets it to "".
	 */
	private static String lastCommentId = "";
	/**
	 * Read from the launching activity's intent in bindData. It is true only when that extra is
	 * set, and it decides whether an empty list shows the placeholder view and whether detail rows
	 * get the book-detail link.
	 */
	private boolean fromUserGrade;
	/**
	 * True only on API levels 9 and 10. It selects the special row layout for comments with an id
	 * and skips the selector background and text colour on rows.
	 */
	private final boolean isLegacySdk = Build.VERSION.SDK_INT == 9
			|| Build.VERSION.SDK_INT == 10;
	/**
	 * Set in bindData to the avatar background size minus ClickGuard.dpToPx(1) on each side, and
	 * used to compute itemWidth.
	 */
	private com.tormelin.common.ImageOptions avatarSize;
	private com.tormelin.common.ImageOptions bgSize;

	final com.tormelin.bookread.ndb.text.html.HtmlHelper.Callback htmlCallback = new CommentHtmlCallback(this);

	/**
	 * 1：普通评论，2：打赏记录,4:月票记录,5:催更记录
	 */
	private int commentType;
	/**
	 * Screen width minus avatar width minus ClickGuard.dpToPx(52). For example, with a 1080 px
	 * screen, a 117 px avatar and 156 px for the margin, it is 807 px.
	 */
	private int itemWidth;

	public StyleCommentFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public StyleCommentFormView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void reset() {
		// Clearing pager lets the next createCommentList build a new PageInfo, since one is only
		// created while pager is null.
		super.reset();
		pager = null;
	}

	@Override
	public final Enum<?> getFormStyle() {
		return NdDataConst.FormStyle.COMMENT;
	}

	@Override
	public <E> void bindData(E e, Bundle data) {
		super.bindData(e, data);

		bgSize = com.tormelin.common.BitmapUtil.getDrawableSize(R.drawable.avater_bg);
		avatarSize = new com.tormelin.common.ImageOptions(
				bgSize.width - ClickGuard.dpToPx(1), bgSize.height
						- ClickGuard.dpToPx(1));

		Activity activity = getActivity();
		if (activity != null) {
			fromUserGrade = activity.getIntent().getBooleanExtra(
					"param_key_from_usergrade", false);
		}

		itemWidth = com.tormelin.common.ImageOptions.getScreenSize().width
				- avatarSize.width - ClickGuard.dpToPx(52);
		View view = createView(e, data);
		// In NONE mode createCommentList has just made a new container, so it must be attached
		// here. In the other modes the existing, already attached container is updated in place.
		if (updateMode == FormView.UpdateMode.NONE) {
			addContentView(view,
					new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public <E> void onDataBound(E e, Bundle data) {
		if (updateMode == FormView.UpdateMode.NONE
				&& dataIndex == lastDataIndex) {
			if (useFooterPager) {
				if (footerPager != null) {
					footerPager.setPagination(pager);
					footerPager.setHasMore(pager == null ? false
							: true);
				}
			} else {
				if (headerPager != null) {
					headerPager.setPagination(pager);
					headerPager.setHasMore(pager == null ? false
							: true);
				}
			}
		}

	}

	@Override
	public void destroy() {
		// popupWindow is static, so destroying any instance dismisses the popup, even if another
		// instance opened it.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// Unregisters every id in the static set, including ids added by other instances.
		for (String commentId : commentIds) {
			com.tormelin.common.EventBroker.getInstance().unregister(commentId);
		}
		super.destroy();
	}

	/**
	 * Returns null when e is null or is neither a form nor a base-style item.
	 */
	private <E> View createView(E e, Bundle data) {
		View view = null;
		if (e != null) {
			if (e instanceof ProtocolData.PortalForm) {
				view = createCommentList((ProtocolData.PortalForm) e, data);
			} else if (e instanceof ProtocolData.PortalItem_BaseStyle) {
				view = createCommentItem((ProtocolData.PortalItem_BaseStyle) e, data);
			}
		}

		return view;
	}

	/**
	 * Layout int "data_old_panda_restype" as a string, default "0". It is recomputed each time a
	 * list or a single item is built.
	 */
	String pandaResType;

	private View createCommentList(ProtocolData.PortalForm form, Bundle data) {
		// Becomes pager.tabIndex and defaults to 0 when the bundle is null or lacks the key.
		int clientIndex = 0;
		if (data != null) {
			commentType = data.getInt("FrameCommentType");
			clientIndex = data.getInt("item_sub_tab_index", 0);
		}

		// A full rebuild drops the old container and caption so fresh ones are created. APPEND and
		// REMOVE keep them and change their children.
		if (updateMode == FormView.UpdateMode.NONE) {
			container = null;
			captionView = null;
		}

		if (container == null) {
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
		}

		// Only types 1 to 5 get a caption row, so type 0 lists start directly with comments.
		if (1 == commentType || 2 == commentType || 3 == commentType
				|| 4 == commentType || 5 == commentType) {
			captionView = createCaptionView(captionView, form);
			// In other modes the caption is already a child of the reused container, so adding it
			// again is skipped.
			if (updateMode == FormView.UpdateMode.NONE) {
				addItemView(container, captionView);
			}
		}

		pandaResType = new StringBuilder().append(
				getLayoutInt("data_old_panda_restype", 0)).toString();
		// Rows are built only for a COMMENT-style form with a non-empty item list. Anything else
		// falls to the empty-view branch.
		if (form != null
				&& form.style == NdDataConst.FormStyle.COMMENT.value
				&& form.dataItemList != null
				&& !form.dataItemList.isEmpty()) {
			int style9Size = form.dataItemList.size();
			if (updateMode == FormView.UpdateMode.REMOVE) {
				removeItemViews(container);
			} else {
				// With InsertOrder.FRIST, start is 1: every pass reads item 0 and a row is "last"
				// only when the list has exactly one item. Otherwise item i is read and isLastItem
				// decides.
				int k = getItemStartIndex(container);
				int start = insertOrder == FormView.InsertOrder.FRIST ? 1
						: 0;
				// Appending at the end re-shows the divider on child k-1, which createCommentView
				// hid when that row was last. The caption check then lowers k by one, so the loop
				// start no longer counts the caption row.
				if (updateMode == FormView.UpdateMode.APPEND) {
					if (start == 0) {
						setChildViewDriver(container, k - 1, R.id.driver,
								View.VISIBLE);
					}

					if (hasCaption()) {
						k--;
					}
				}

				// Only Style9 items produce rows. Every row built gets a possible long-press
				// action before it is added.
				for (int i = k; i < style9Size; i++) {
					ProtocolData.PortalItem_BaseStyle item = form.dataItemList
							.get(start != 0 ? 0
									: i);
					if (item != null && item instanceof ProtocolData.PortalItem_Style9) {
						ProtocolData.PortalItem_Style9 comment = (ProtocolData.PortalItem_Style9) item;
						View v = createCommentView(
								comment,
								start != 0 ? style9Size == 1
										: isLastItem(i, style9Size),
								i, form);
						bindCommentLongPress(v, comment, form);
						addItemView(container, v);
					}
				}
			}

			// A PageInfo is built once per reset, when the server reports more records than were
			// received. For example, recordCount 57 with 20 items gives pageIndex 1, pageSize 20
			// and recordNum 57.
			if (form.recordCount > style9Size && pager == null) {
				pager = new com.tormelin.zone.style.PageInfo();
				pager.tabIndex = clientIndex;
				pager.pageIndex = 1;
				pager.pageSize = style9Size;
				pager.recordNum = form.recordCount;
				pager.buttonAction = form.listButtonAction;
				pager.formView = this;
			}
		} else {
			// An empty list shows the placeholder only when opened from the user-grade screen.
			if (fromUserGrade) {
				addEmptyView(container, form.caption);
			}
		}

		return container;
	}

	class EmptyHolder {

	}

	/** 用户操作回调接口 */
	ReaduserdoNdAction.NdActionResultListener actionListener = new CommentFormReadCallback(this);

	/** 记录评论id并提交评论操作 */
	void requestCommentAction(ProtocolData.PortalItem_Style9 comment) {
		commentIds.add(comment.commentID);
		com.tormelin.common.EventBroker.getInstance().register(
						comment.commentID,
						new CommentActionCallback(this, comment));
	}

	/**
	 * A long-press action is bound only when the comment has non-empty action text and no reply
	 * link.
	 */
	void bindCommentLongPress(View v, ProtocolData.PortalItem_Style9 comment,
			ProtocolData.PortalForm form) {
		boolean hasActionText = !TextUtils.isEmpty(com.tormelin.util.format.NumberFormatter.getActionText(comment));
		if (!hasActionText) {
			return;
		}

		boolean reply = !TextUtils.isEmpty(comment.replyHref);
		if (reply) {
			return;
		}

		setLongPressAction(v,
				NdDataConst.FormStyle.toFormStyle(form.style),
				comment,
				null,
				new CommentMarkReadClickListener(this, comment));
	}

	private boolean hasCaption() {
		// Checks both that the caption exists and that it is still a child of container, since
		// captionView can outlive a rebuild.
		return captionView != null
				&& container.indexOfChild(captionView) != -1;
	}

	private void addEmptyView(LinearLayout container, String caption) {
		if (container != null) {
			// Space left for the placeholder: screen height minus status bar, minus dpToPx(174),
			// minus the placeholder image height. The image is placed a third of that below the
			// top. For example, 900 px left gives a 300 px margin minus dpToPx(10).
			int height = getResources().getDisplayMetrics().heightPixels
					- com.tormelin.common.StatusBarUtil.getStatusBarHeight(getActivity())
					- ClickGuard.dpToPx(174)
					- com.tormelin.common.BitmapUtil.getDrawableSize(
							R.drawable.meta_none).height;
			LinearLayout empty = new LinearLayout(getContext());
			empty.setOrientation(LinearLayout.VERTICAL);

			ImageView imgView = new ImageView(getContext());
			imgView.setImageResource(R.drawable.meta_none);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.topMargin = height / 3 - ClickGuard.dpToPx(10);

			empty.addView(imgView, params);

			TextView text = new TextView(getContext());
			text.setText(getResources().getString(R.string.no_content,
					caption));
			text.setTextColor(getResources().getColorStateList(
					R.color.uniform_light_gray));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.topMargin = ClickGuard.dpToPx(20);

			empty.addView(text, params);

			container.addView(empty,
					new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private View createCommentItem(ProtocolData.PortalItem_BaseStyle style,
			Bundle data) {
		// The bundle must not be null here; it carries this item's position and the total item
		// count.
		int index = data.getInt("data_index");
		int style9Size = data.getInt("data_size");

		pandaResType = new StringBuilder().append(
				getLayoutInt("data_old_panda_restype", 0)).toString();
		if (style != null) {
			// Casts without a type check, so the item must be a Style9. Index 0 and a null form
			// are passed, so the row's vote popup gets no form.
			return createCommentView((ProtocolData.PortalItem_Style9) style,
					isLastItem(index, style9Size),
					0, null);
		}
		return null;
	}

	private void addItemView(LinearLayout container, View child) {
		if (container != null && child != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// FRIST inserts at index 1 when the caption is attached, otherwise at 0, so the
			// caption stays on top. Other orders append at the end.
			if (insertOrder == FormView.InsertOrder.FRIST) {
				container.addView(child, hasCaption() ? 1 : 0, params);
			} else {
				container.addView(child, params);
			}
		}
	}

	View createCommentView(ProtocolData.PortalItem_Style9 style9,
			boolean isLast, int index, ProtocolData.PortalForm form) {
		View v = null;
		if (style9 == null) {
			return v;
		}

		// For a detail comment with a score, the up-vote state is stored in the style layout
		// before the row is built.
		if (com.tormelin.util.format.NumberFormatter.isTrue(style9.isCommentDetail)
				&& style9.score > 0) {
			setLayoutBoolean(
					"data_comment_has_up_vote",
					com.tormelin.util.format.NumberFormatter.isTrue(style9.hasUpVote));
		}

		// Legacy API levels use a separate layout, but only for comments that have an id.
		if (isLegacySdk
				&& !TextUtils.isEmpty(style9.commentID)) {
			v = View.inflate(getContext(),
					R.layout.style_comment_special, null);
		} else {
			v = View.inflate(getContext(), R.layout.style_comment, null);
		}

		// The comment id is the row tag. refreshCommentView later finds the row to patch by this
		// tag.
		v.setTag(style9.commentID);

		// panel_info must be an ILinearLayout. Its touches are intercepted by ConsumeTouchListener
		// and handled by ClickDebounceTouchListener bound to the row.
		ILinearLayout panelInfo = (ILinearLayout) v
				.findViewById(R.id.panel_info);
		panelInfo.setOnInterceptTouchListener(new ConsumeTouchListener(this));
		panelInfo
				.setOnTouchListener(new ClickDebounceTouchListener(this, v));

		// The top line is shown when any of user name, subtitle, club flag or a positive reward
		// coin exists.
		if (!TextUtils.isEmpty(style9.userName)
				|| !TextUtils.isEmpty(style9.subTitle)
				|| com.tormelin.util.format.NumberFormatter.isTrue(style9.isClub)
				|| com.tormelin.util.format.NumberFormatter.parseInt(style9.rewardCoin) > 0) {
			View userName = v.findViewById(R.id.userName);
			applyStyle(userName, 2);

			v.findViewById(R.id.top).setVisibility(View.VISIBLE);
		}

		// The bottom line is shown when stat info, a positive reply or up count, or the isUp flag
		// exists.
		if (!TextUtils.isEmpty(style9.statInfo)
				|| com.tormelin.util.format.NumberFormatter.parseInt(style9.msgCount) > 0
				|| com.tormelin.util.format.NumberFormatter.parseInt(style9.upCount) > 0
				|| com.tormelin.util.format.NumberFormatter.isTrue(style9.isUp)) {
			v.findViewById(R.id.bottom).setVisibility(View.VISIBLE);
		}

		// A book-cover type shows the user avatar when there is no book link or the row is a
		// detail comment, and the book cover otherwise. Image types other than the three listed
		// show no image.
		if (style9.imgType == NdDataConst.ImgType.BOOK_COVER.value) {
			if (TextUtils.isEmpty(style9.bookHref)
					|| com.tormelin.util.format.NumberFormatter.isTrue(style9.isCommentDetail)) {
				setAvatar(v,
						R.id.avatar,
						style9.img,
						style9.userNameHref,
						com.tormelin.util.format.NumberFormatter.isTrue(style9.isCommentDetail));
			} else {
				setBookCover(v,
						R.id.cover,
						style9.img,
						style9.bookHref);
			}
		} else if (style9.imgType == NdDataConst.ImgType.APP_LOGO.value) {
			setAppCover(v,
					R.id.app_cover,
					style9.img,
					style9.bookHref);
		} else if (style9.imgType == NdDataConst.ImgType.NEWS_COVER.value) {
			setNewsCover(v,
					R.id.news_cover,
					style9.img,
					style9.bookHref);
		}

		// The book-detail link appears only on detail comments that have a book link and were
		// opened from the user-grade screen.
		if (!TextUtils.isEmpty(style9.bookHref)
				&& com.tormelin.util.format.NumberFormatter.isTrue(style9.isCommentDetail)
				&& fromUserGrade) {
			setBookDetail(v, R.id.bookDetail, style9.bookHref);
		}

		if (!TextUtils.isEmpty(style9.levelImgUrl)) {
			setIconImage(v, R.id.vip_v, style9.levelImgUrl);
		}

		setHtmlText(v, R.id.userName, style9.userName);
		// subTitle must not be null. The exact level-icon tag is removed because that icon already
		// went to vip_v. For example, "<img src='a'/><img src='b'/>" with levelImgUrl "a" leaves
		// "<img src='b'/>". Splitting gives ["", "b'/>"]; piece 0 is empty and skipped, and piece
		// 1 becomes "b" in vip_2.
		String str = style9.subTitle.replace("<img src='"
				+ style9.levelImgUrl + "'/>", "");
		int[] vipIds = { R.id.vip_1, R.id.vip_2, R.id.vip_3, R.id.vip_4,
				R.id.vip_5, R.id.vip_6, R.id.vip_7, R.id.vip_8 };
		// A subtitle that is only "&nbsp;" counts as empty.
		if (!TextUtils.isEmpty(str) && !str.equals("&nbsp;")) {
			String[] s = str.split("<img src='");

			for (int i = 0; i < s.length; i++) {
				if (!TextUtils.isEmpty(s[i])) {
					s[i] = s[i].replace("<img src='", "");
					s[i] = s[i].replace("'/>", "");
					// When the subtitle contains "&nbsp;", its last piece goes to subTitle_new1
					// instead of a vip slot. The other pieces still go to the slot matching their
					// split index.
					if (str.contains("&nbsp;")) {
						if (i != s.length - 1) {
							setIconImage(v,
									vipIds[i],
									s[i]);
						} else {
							setIconImage(v,
									R.id.subTitle_new1,
									s[i]);
						}
					} else {
						setIconImage(v, vipIds[i], s[i]);
					}
				}
			}
		}

		setHtmlText(v, R.id.commentTitle,
				style9.commentTitle);

		TextView tvContent = setContent(v, R.id.content,
				style9.content,
				style9.maxRows, style9.score, style9.href);
		// The reply panel is added under the content when there are child replies or a supporter
		// list.
		if ((style9.childList != null && style9.childList.size() > 0)
				|| (style9.supportList != null && !TextUtils.isEmpty(style9.supportList))) {
			LinearLayout panelRight = (LinearLayout) v
					.findViewById(R.id.panel_right);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = ClickGuard.dpToPx(12);
			View childCommentsView = createChildCommentView(style9, v);
			panelRight.addView(childCommentsView, params);
		}

		// 扩展折叠
		if (com.tormelin.util.format.NumberFormatter.isTrue(style9.isCommentDetail)) {
			// Detail rows get the expand control, and their club and up flags are shown regardless
			// of commentType.
			setExtend(v,
					style9.content,
					style9.maxRows, style9.score, tvContent);
			setFlagIcon(v, R.id.isClub, style9.isClub);
			setFlagIcon(v, R.id.isUp, style9.isUp);
		}

		// When rightInfo is present, it takes the place of the counts and statInfo is reset to
		// wrap its content. Otherwise counts appear only for non-detail rows (compared directly
		// with 1) in types other than 2 to 5.
		if (!TextUtils.isEmpty(style9.rightInfo)) {
			setHtmlText(v, R.id.rightInfo, style9.rightInfo);
			resetLayoutParams(v, R.id.statInfo);
		} else {
			if (style9.isCommentDetail != 1 && 2 != commentType
					&& 3 != commentType && 4 != commentType
					&& 5 != commentType) {
				setCount(v, R.id.msgCount,
						style9.msgCount);
				setCount(v, R.id.upCount,
						style9.upCount);
				setCount(v, R.id.rewardCount,
						style9.rewardCoin);
			}
		}

		setHtmlText(v, R.id.statInfo, style9.statInfo);
		// Type 1 shows the flags. Types 2 and 4 both read rewardCoin, as coins and as monthly
		// tickets. A parse failure leaves 0, and 0 shows nothing because both setters need a
		// positive count.
		if (1 == commentType) {
			setFlagIcon(v, R.id.isClub, style9.isClub);
			setFlagIcon(v, R.id.isUp, style9.isUp);
		} else if (2 == commentType) {
			int count = 0;
			try {
				count = Integer.parseInt(style9.rewardCoin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setReward(v, R.id.reward, count);
		} else if (4 == commentType) {
			int count = 0;
			try {
				count = Integer.parseInt(style9.rewardCoin);
			} catch (Exception e) {
				e.printStackTrace();
			}
			setYuepiao(v, R.id.yuepiao, count);
		}

		// Runs after the flags are set, so the isUp visibility it checks is final for this row.
		alignClubIcon(v, style9.isClub, style9.isUp);

		// The last row hides its divider. An APPEND that later adds rows below re-shows it in
		// createCommentList.
		if (isLast) {
			View divider = v.findViewById(R.id.driver);
			divider.setVisibility(View.GONE);
		}

		// 点评行绘制可选样式
		if (!isLegacySdk
				&& (!TextUtils.isEmpty(style9.href) || !TextUtils
						.isEmpty(style9.replyHref))) {
			v.setBackgroundResource(R.drawable.bg_style_item_selector);
			TextView userName = (TextView) v.findViewById(R.id.userName);
			userName.setTextColor(context.getResources().getColorStateList(
					R.color.uniform_red_black_selector));
		}

		if (!TextUtils.isEmpty(style9.replyHref)) {
			v.setOnClickListener(new ReplyClickListener(this, style9));
		}

		boolean isDetail = com.tormelin.util.format.NumberFormatter
				.isTrue(style9.isCommentDetail);

		// Non-detail rows show the reply image, wired to ReplyVoteClickListener with this row's
		// comment and form. bindReplyImage later rewires it with CommentVoteClickListener.
		if (!isDetail) {
			ImageView replyImageView = (ImageView) v
					.findViewById(R.id.replyImageView);
			replyImageView.setVisibility(View.VISIBLE);
			replyImageView.setOnClickListener(new ReplyVoteClickListener(this,
					style9, form));
		}

		return v;
	}

	/** 已提交操作的评论id */
	private static Set<String> commentIds = new HashSet<>();

	/** 快捷点赞弹窗挂起状态 true:挂起;false:未挂起 */
	private static boolean popupPending = false;

	/**
	 * Public and static, so at most one reference is held across all instances. dismissPopup and
	 * destroy clear it.
	 */
	public static PopupWindow popupWindow;

	/**
	 * 弹出点赞评论弹窗
	 * 
	 * @param v
	 *            评论item主体view
	 * @param comment
	 *            评论model
	 * @param form
	 *            评论父布局
	 */
	void showVotePopup(View v, ProtocolData.PortalItem_Style9 comment,
			ProtocolData.PortalForm form) {
		if (comment == null) {
			return;
		}

		// (弹窗开启状态) && (当前显示中评论id与上次显示中点赞评论item相同)
		if (popupPending && lastCommentId.equals(comment.commentID)) {
			popupPending = false;
			return;
		}

		// The id and up-vote state are recorded before the control views below are bound.
		lastCommentId = comment.commentID;
		setLayoutBoolean(
				"data_comment_has_up_vote",
				com.tormelin.util.format.NumberFormatter.isTrue(comment.hasUpVote));

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setBackgroundResource(R.drawable.quick_bg_bg);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// controlList must not be null, because its size is read directly.
		ArrayList<ProtocolData.PortalItem_Style7> controlList = comment.controlList;
		int controlsSize = controlList.size();
		// The width is 80dp, rounded, per control, plus dpToPxRounded(6). The height is 38dp,
		// rounded, plus dpToPxRounded(12). At density 2 with three controls, width is 160*3+12 =
		// 492 and height is 76+24 = 100, assuming dpToPxRounded scales by 2.
		int linearLayoutWidth = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80, metrics) + 0.5)
				* controlsSize + ClickGuard.dpToPxRounded(2 * 3);
		int linearLayoutHeight = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 38, metrics) + 0.5)
				+ ClickGuard.dpToPxRounded(3 * 4);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(ClickGuard.dpToPxRounded(4), ClickGuard.dpToPxRounded(4), ClickGuard.dpToPxRounded(4),
				ClickGuard.dpToPxRounded(4));

		linearLayout.setLayoutParams(params);

		LinearLayout.LayoutParams columnLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Registers this view in listener slot 0, so vote changes made from the popup call
		// onUpVoteChanged here.
		CommentPopupHelper.setListener(0, this);
		for (int i = 0; i < controlsSize; i++) {
			ProtocolData.PortalItem_Style7 control = controlList.get(i);
			if (control != null) {
				// Only MockTabRprcoFormView results are added. Each one is bound with an empty
				// bundle and tagged with the form it belongs to.
				FormView formView = formViewBuilder.findFormView(getContext(),
						control, NdDataConst.MockType.toMockType(control.mockType));
				if (formView != null
						&& formView instanceof MockTabRprcoFormView) {
					((MockTabRprcoFormView) formView)
							.setOnStyleClickListener(onStyleClickListener);
					((MockTabRprcoFormView) formView)
							.setOnItemStateChangedListener(onItemStateChangedListener);
					((MockTabRprcoFormView) formView).setVisibility(View.VISIBLE);
					((MockTabRprcoFormView) formView).setStyleView(getStyleView());
					((MockTabRprcoFormView) formView).setDrawablePullover(drawablePullover);
					((MockTabRprcoFormView) formView)
							.bindData(control, new Bundle());
					((MockTabRprcoFormView) formView).setTag(form);
					linearLayout.addView(formView, columnLayoutParams);
				}

				// A separator follows every non-null control except the last, even when that
				// control produced no view.
				if (i != controlsSize - 1) {
					TextView driverView = new TextView(context);
					driverView.setBackgroundResource(R.drawable.quick_line);
					linearLayout.addView(driverView, columnLayoutParams);
				}
			}
		}

		popupWindow = new PopupWindow(linearLayout, linearLayoutWidth,
				linearLayoutHeight);
		// Focusable with outside touches enabled lets a tap outside dismiss the popup. Older
		// platform versions need the background drawable for that.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();

		int[] location = new int[2];
		v.getLocationOnScreen(location);

		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// The popup sits to the left of v and is centred on v's height. For example, v at (600,
		// 400) with height 120 and a 492x100 popup gives x 108 and y 410.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
				location[0] - popupWindow.getWidth(),
				location[1] + v.getHeight() / 2 - popupWindow.getHeight() / 2);
		popupWindow
				.setOnDismissListener(new PopupDismissListener(this));
	}

	/**
	 * 把view的布局参数重置为自适应宽高
	 * 
	 * @param id
	 *            view的id
	 */
	private void resetLayoutParams(View v, int id) {
		// Replaces the params with new LinearLayout ones, so the parent must be a LinearLayout.
		// Any earlier weight or margins are dropped.
		if (v != null && id != 0) {
			TextView textView = (TextView) v.findViewById(id);
			if (textView != null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(params);
			}

		}
	}

	/**
	 * 处理等级和VIP对齐<br>
	 * 1.如果isClub有，isUp 没有或不显示，让isClub居右<br>
	 * 2.其余情况正常加载<br>
	 */
	private void alignClubIcon(View v, int isClub, int isUp) {
		if (v != null) {
			ImageView isClubImageView = (ImageView) v
					.findViewById(R.id.isClub);
			ImageView isUpImageView = (ImageView) v
					.findViewById(R.id.isUp);

			// Fresh RelativeLayout params drop any rules from the layout file. They are applied
			// when isClub is set and isUp is either unset or set but its view is GONE.
			if (com.tormelin.util.format.NumberFormatter.isTrue(isClub)
					&& isClubImageView != null) {
				if (com.tormelin.util.format.NumberFormatter.isTrue(isUp)) {
					if (isUpImageView != null
							&& isUpImageView.getVisibility() == View.GONE) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						isClubImageView.setLayoutParams(params);
					}
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					isClubImageView.setLayoutParams(params);
				}
			}
			// Runs even when the club icon is absent or unflagged.
			applyStyle(isClubImageView, 16);
		}
	}

	private View createChildCommentView(ProtocolData.PortalItem_Style9 comment, View view) {
		// Builds the reply panel from the supporter list and up to five replies, and adds a "more"
		// entry when the reported reply count exceeds five.
		String supportList = comment.supportList; // 点评 支持了
		String msgCount = comment.msgCount; // 总共有多少条回复
		ArrayList<ProtocolData.PortalItem_Style9_Child> list = comment.childList;
		TextView commentTV;

		View rootView = View.inflate(getContext(), R.layout.layout_child_comment, null);

		if (supportList != null && !TextUtils.isEmpty(supportList)) {
			rootView.findViewById(R.id.supportList).setVisibility(View.VISIBLE);
			setHtmlText(rootView, R.id.supportList, supportList);
		} else {
			rootView.findViewById(R.id.child_driver).setVisibility(View.GONE);
			rootView.findViewById(R.id.supportList).setVisibility(View.GONE);
		}

		// Matches the five fixed reply TextViews; later replies are not shown.
		final int MAX_DEF = 5;
		int size = list.size();
		commentTV = null;
		for (int i = 0; i < size && i < MAX_DEF; i++) {
			ProtocolData.PortalItem_Style9_Child child = list.get(i);
			// The reply author is rendered in red, followed by ": ".
			String mUserName = "<font color=#cd3c3a >" + child.userName
					+ "</font>" + ": ";
			String commnetContent = child.content;

			switch (i) {
				case 0:
					commentTV = (TextView) rootView.findViewById(R.id.commentTV1);
					break;
				case 1:
					commentTV = (TextView) rootView.findViewById(R.id.commentTV2);
					break;
				case 2:
					commentTV = (TextView) rootView.findViewById(R.id.commentTV3);
					break;
				case 3:
					commentTV = (TextView) rootView.findViewById(R.id.commentTV4);
					break;
				case 4:
					commentTV = (TextView) rootView.findViewById(R.id.commentTV5);
					break;
				default:
					break;
			}

			if (commentTV != null) {
				String resultStr = mUserName;
				// 处理是否显示分隔符 :
				if (!TextUtils.isEmpty(commnetContent) && commnetContent.length() >= 2) {
					String substring = commnetContent.substring(0, 2);
					if (substring.equals(getActivity()
							.getResources().getString(R.string.user_do_reply))) {
						resultStr = mUserName.replaceAll(": ", "");
					}
				}
				resultStr += commnetContent;
				commentTV.setText(com.tormelin.bookread.ndb.text.html.HtmlHelper
						.fromHtml(resultStr));
				commentTV.setVisibility(View.VISIBLE);
				commentTV.setBackgroundResource(R.drawable.bg_style_item_selector);
				commentTV.setOnClickListener(new ChildCommentClickListener(this, comment, child));
			}
		}

		// Uses the server's msgCount, not the list size, so "more" can appear even when fewer than
		// six replies were sent.
		if (com.tormelin.util.format.NumberFormatter.parseInt(msgCount) > MAX_DEF) { // 回复条数大于5
			TextView moreTextView = (TextView) rootView
					.findViewById(R.id.commentMore);
			moreTextView.setVisibility(View.VISIBLE);
			moreTextView.setBackgroundResource(R.drawable.bg_style_item_selector);
			moreTextView.setOnClickListener(new MoreCommentClickListener(this, view));
		}
		// The divider between supporters and replies shows only when both exist.
		if (size != 0 && supportList != null
				&& !TextUtils.isEmpty(supportList)) {
			rootView.findViewById(R.id.child_driver).setVisibility(
					View.VISIBLE);
		}

		return rootView;
	}

	private void setBookCover(View v, int viewId, String url,
			String href) {
		if (v != null && viewId != 0) {
			// The view for viewId must exist in v, since it is used without a null check.
			StyleBookCoverView styleCoverView = (StyleBookCoverView) v.findViewById(viewId);
			styleCoverView.setDrawablePullover(drawablePullover);
			styleCoverView.setImageUrl(url);
			styleCoverView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(href)) {
				styleCoverView.setOnClickListener(new BookCoverClickListener(this, href));
			}
		}

	}

	private void setAvatar(View v, int viewId, String url, String userNameHref, boolean isCommentDetail) {
		if (v != null && viewId != 0) {
			StyleAvatarView avatarView = (StyleAvatarView) v.findViewById(viewId);

			if (avatarView != null) {
				avatarView.setVisibility(View.VISIBLE);
				// The avatar selector is cleared when there is no URL or no loader, and also for
				// detail rows or rows without a profile link. The whole-view click listener is set
				// in every case.
				if (TextUtils.isEmpty(url) || drawablePullover == null) {
					avatarView.setAvatarSelector(null);
				} else {
					avatarView.setDrawablePullover(drawablePullover);
					avatarView.setDrawableObserver(drawableObserver);
					avatarView.setAvatarUrl(url);
					if (!isCommentDetail
							&& !TextUtils.isEmpty(userNameHref)) {
						avatarView.setOnAvatarClickListener(new AvatarClickListener(this, userNameHref, url));
					} else {
						avatarView.setAvatarSelector(null);
					}
				}

				avatarView.setOnClickListener(new AvatarViewClickListener(this, userNameHref, url));
			}
		}
	}

	private void setAppCover(View v, int viewId, String url,
			String href) {
		if (v != null && viewId != 0) {
			ImageView ivAppCover = (ImageView) v.findViewById(viewId);
			if (ivAppCover == null || TextUtils.isEmpty(url)) {
				return;
			}

			boolean usedCachedImage = false;
			Drawable drawable = null;
			// A valid cached drawable is shown at once over app_bg_1. Otherwise the image is
			// requested asynchronously and AppCoverLoadCallback receives it. The view is made
			// visible either way.
			if (drawableObserver != null
					&& !com.tormelin.common.BitmapUtil.isInvalid(
							(drawable = drawableObserver.getCachedDrawable(url)))) {
				usedCachedImage = true;
				ClickGuard.setCoverDrawable(ivAppCover, getResources()
						.getDrawable(R.drawable.app_bg_1), drawable);
			}

			if (!usedCachedImage && drawablePullover != null) {
				drawablePullover.pullDrawable(null, url, 0,
						new AppCoverLoadCallback(this, ivAppCover, url));
			}

			ivAppCover.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(href)) {
				ivAppCover.setOnClickListener(new AppCoverClickListener(this, href));
			}
		}
	}

	private void setNewsCover(View v, int viewId, String url,
			String href) {
		if (v != null && viewId != 0) {
			ImageView ivNewsCover = (ImageView) v.findViewById(viewId);
			if (ivNewsCover == null || TextUtils.isEmpty(url)) {
				return;
			}

			boolean usedCachedImage = false;
			Drawable drawable = null;
			// Same cache-then-load order as setAppCover, using news_bg_1 and
			// NewsCoverLoadCallback.
			if (drawableObserver != null
					&& !com.tormelin.common.BitmapUtil.isInvalid(
							(drawable = drawableObserver.getCachedDrawable(url)))) {
				usedCachedImage = true;
				ClickGuard.setCoverDrawable(ivNewsCover,
						getResources().getDrawable(
								R.drawable.news_bg_1),
						drawable);
			}

			if (!usedCachedImage && drawablePullover != null) {
				drawablePullover.pullDrawable(null, url, 0,
						new NewsCoverLoadCallback(this, ivNewsCover, url));
			}

			ivNewsCover.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(href)) {
				ivNewsCover.setOnClickListener(new NewsCoverClickListener(this, href));
			}
		}
	}

	private void setYuepiao(View v, int viewId, int count) {
		if (v != null && viewId != 0) {
			TextView textView = (TextView) v.findViewById(viewId);
			// Shown only for a positive count. Otherwise the view keeps its layout visibility.
			if (count > 0 && textView != null) {
				textView.setText(context.getString(R.string.yuepiao, count));
				textView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setReward(View v, int viewId, int count) {
		// reward must contain a rewardCoin TextView. Nothing changes when the count is 0 or
		// negative.
		if (v != null && viewId != 0 && count > 0) {
			LinearLayout reward = (LinearLayout) v.findViewById(viewId);
			TextView rewardCoin = (TextView) reward
					.findViewById(R.id.rewardCoin);
			rewardCoin.setText(String.valueOf(count));
			reward.setVisibility(View.VISIBLE);
		}
	}

	private void setCount(View v, int viewId, String count) {
		if (v != null && viewId != 0) {
			TextView countView = (TextView) v.findViewById(viewId);
			// A positive count shows the raw string. Zero, negative or unparsable input makes the
			// view INVISIBLE, which keeps its space, unlike GONE.
			if (com.tormelin.util.format.NumberFormatter.parseInt(count) > 0
					&& countView != null) {
				countView.setText(count);
				countView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void setFlagIcon(View v, int viewId, int isFlag) {
		if (v != null && viewId != 0) {
			ImageView flagView = (ImageView) v.findViewById(viewId);
			// Only ever makes the icon visible, never hides it. applyStyle runs on every call.
			if (com.tormelin.util.format.NumberFormatter.isTrue(isFlag) && flagView != null) {
				flagView.setVisibility(View.VISIBLE);
			}
			applyStyle(flagView, ViewFlags.CHECKBOX);
		}
	}

	private void setHtmlText(View v, int viewId, String text) {
		if (v != null && viewId != 0) {
			TextView textView = (TextView) v.findViewById(viewId);
			// Empty text leaves the view as it was; it is never hidden here.
			if (!TextUtils.isEmpty(text) && textView != null) {
				textView.setText(com.tormelin.bookread.ndb.text.html.HtmlHelper
						.fromHtml(text));
				textView.setVisibility(View.VISIBLE);
			}
			applyStyle(textView, ViewFlags.TEXT);
		}
	}

	private void setIconImage(View v, int viewId, String url) {
		if (v != null && viewId != 0) {
			ImageView imageView = (ImageView) v.findViewById(viewId);
			// Accepts either a plain URL or a full img tag, because the tag wrapper is stripped
			// first.
			String u = "";
			if (!TextUtils.isEmpty(url)) {
				u = url.replace("<img src='", "");
				u = u.replace("'/>", "");
			}
			if (imageView != null && !TextUtils.isEmpty(u)) {
				boolean localUse = false;
				Drawable drawable = null;
				if (drawableObserver != null
						&& !com.tormelin.common.BitmapUtil.isInvalid(
								(drawable = drawableObserver.getCachedDrawable(u)))) {
					// A cached drawable becomes the view background at once. Otherwise
					// VipIconLoadCallback gets it from the loader.
					localUse = true;
					imageView.setBackgroundDrawable(drawable);
				}

				if (!localUse && drawablePullover != null) {
					drawablePullover.pullDrawable(null, u, 0,
							new VipIconLoadCallback(this, imageView));
				}

				imageView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setBookDetail(View v, int viewId, String content) {
		if (v != null && viewId != 0) {
			TextView textView = (TextView) v.findViewById(viewId);
			// Shown and clickable only when a link exists. The style flags are applied either way.
			if (!TextUtils.isEmpty(content) && textView != null) {
				textView.setVisibility(View.VISIBLE);
				textView.setOnClickListener(new CommentFormClickListener(
						this, content));
			}
			applyStyle(textView, ViewFlags.TEXT | ViewFlags.BUTTON);
		}
	}

	/** 扩展折叠 */
	private void setExtend(View v, String content, int maxRow, int score,
			TextView tvContent) {
		// Shown only when maxRow is positive, the same condition under which setContent capped the
		// line count.
		if (maxRow <= 0 || v == null) {
			return;
		}

		TextView extend = (TextView) v.findViewById(R.id.extend);
		extend.setVisibility(View.VISIBLE);
		extend.setOnClickListener(new ExpandTextClickListener(this,
				tvContent, extend));
	}

	private TextView setContent(View v, int viewId, String text, int maxRow,
			int score, String href) {
		TextView tvContent = null;
		// Nothing is built when there is no text and no score, so the method returns null.
		if (v != null && viewId != 0
				&& (!TextUtils.isEmpty(text) || score > 0)) {
			// For type 3, text with exactly one CR splits into body and note. For example,
			// "Great\rSee ch. 3" gives body "Great" and note "See ch. 3". Any other split count
			// keeps the text whole.
			if (!TextUtils.isEmpty(text) && 3 == commentType) {
				String[] arr = text.split("\\\r");
				if (arr != null && arr.length == 2) {
					text = arr[0];
					String note = StyleHelper.trimNewlines(arr[1]);
					if (!TextUtils.isEmpty(note)) {
						TextView tv_note = (TextView) v.findViewById(R.id.note);
						tv_note.setText(getContext().getString(R.string.note,
								note));
						tv_note.setVisibility(View.VISIBLE);
					}
				}
			}

			tvContent = (TextView) v.findViewById(viewId);
			// A positive maxRow caps the lines and ends with an ellipsis.
			if (maxRow > 0) {
				tvContent.setMaxLines(maxRow);
				tvContent.setEllipsize(TextUtils.TruncateAt.END);
			}

			// One task per row builds the styled text off the UI thread and sets it when done.
			new StyleCommentFormView.TextLoadTask(tvContent, score, text).execute();

		}

		return tvContent;
	}

	/**
	 * 评论相关排版处理
	 */
	class TextLoadTask extends AsyncTask<Void, Void, CharSequence> {

		private TextView textView;
		private int score;
		private String text;

		public TextLoadTask(TextView textView, int score, String text) {
			this.textView = textView;
			this.score = score;
			this.text = text;
		}

		@Override
		protected CharSequence doInBackground(Void... params) {
			return buildText(params);
		}

		@Override
		protected void onPostExecute(CharSequence result) {
			showText(result);
		}

		protected CharSequence buildText(Void... params) {
			return buildContent(
					score,
					text);

		}

		protected void showText(CharSequence result) {
			textView.setText(result);
			textView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Star placeholders carry image spans. The count of full stars is min(score, 5), and empty
	 * stars fill up to 5. Score 3 gives 3 full and 2 empty. Score 7 gives 5 full and none empty,
	 * since the second loop does not run.
	 */
	private SpannableStringBuilder buildContent(int score, String text) {
		SpannableStringBuilder spannable = new SpannableStringBuilder();
		if (score > 0) {
			for (int i = 0; i < score && i < 5; i++) {
				SpannableString span = new SpannableString("star_full");
				Drawable d = getResources().getDrawable(
						R.drawable.rating_star_full_s);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				span.setSpan(new com.tormelin.common.view.AlignImageSpan(
						d, DynamicDrawableSpan.ALIGN_BASELINE), 0, "star_full".length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				spannable.append(span);
			}

			for (int i = 0; i < 5 - score; i++) {
				SpannableString span = new SpannableString("star_empty");
				Drawable d = getResources().getDrawable(
						R.drawable.rating_star_empty_s);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				span.setSpan(new com.tormelin.common.view.AlignImageSpan(
						d, DynamicDrawableSpan.ALIGN_BASELINE), 0, "star_empty".length(),
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				spannable.append(span);
			}

			// Two non-breaking spaces separate the stars from the text. They are added only when
			// stars were drawn.
			spannable.append(com.tormelin.bookread.ndb.text.html.HtmlHelper
					.fromHtml("&nbsp;&nbsp;"));
		}

		spannable.append(
				StyleHelper.toHtmlDefault(text,
						drawablePullover, drawableObserver));
		return spannable;
	}

	/**
	 * Reused across APPEND and REMOVE updates and cleared on a full rebuild. hasCaption and
	 * findViewAt compare against it.
	 */
	private View captionView;

	private View createCaptionView(View view, ProtocolData.PortalForm form) {
		// Inflates only when no caption exists yet, so an update refreshes the same caption view.
		if (view == null) {
			view = View.inflate(getContext(),
					R.layout.layout_comment_caption, null);
		}

		TextView caption = (TextView) view.findViewById(R.id.caption);
		caption.setText(form.caption);
		if (!TextUtils.isEmpty(form.subCaption)) {
			TextView subCaption = (TextView) view
					.findViewById(R.id.subCaption);
			subCaption.setText(form.subCaption);
			subCaption.setVisibility(View.VISIBLE);
		}

		TextView tabBtnCaption = (TextView) view
				.findViewById(R.id.tabBtnCaption);
		// The button is hidden when it has no text, except for type 3, which always shows the note
		// label.
		if (TextUtils.isEmpty(form.tabButtonCaption)
				&& 3 != commentType) {
			tabBtnCaption.setVisibility(View.GONE);
		} else {
			tabBtnCaption.setText(form.tabButtonCaption);
			Drawable d = null;
			if (1 == commentType) {
				d = getResources().getDrawable(R.drawable.caption_comment);
			} else if (2 == commentType) {
				d = getResources().getDrawable(R.drawable.caption_reward);
			} else if (3 == commentType) {
				// Type 3 uses grey text, the ticket background and a fixed label, with no icon and
				// no click action.
				tabBtnCaption.setTextColor(getResources().getColorStateList(
						R.color.uniform_light_gray));

				tabBtnCaption
						.setBackgroundResource(R.drawable.caption_yuepiao_bg);
				tabBtnCaption.setText(R.string.caption_note);
			} else if (4 == commentType) {
				d = getResources().getDrawable(R.drawable.caption_yuepiao);
			} else if (5 == commentType) {
				d = getResources().getDrawable(R.drawable.caption_cuigeng);
			} else {
				// Reached only for a non-empty button caption with a type outside 1 to 5.
				// createCommentList calls this only for types 1 to 5.
				return null;
			}

			if (d != null) {
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				tabBtnCaption.setCompoundDrawables(d, null, null, null);
				tabBtnCaption.setCompoundDrawablePadding(ClickGuard.dpToPx(1));
			}

			// Only these four types make the caption button clickable.
			if (1 == commentType || 2 == commentType
					|| 4 == commentType || 5 == commentType) {
				tabBtnCaption.setOnClickListener(new TabButtonClickListener(
						this, form));
			}
		}

		applyStyle(tabBtnCaption, ViewFlags.TEXT);

		return view;
	}

	/** 评论行的显示方式 */
	private final CommentAdapter commentAdapter = new CommentAdapter();

	CommentAdapter getCommentAdapter() {
		return commentAdapter;
	}

	/**
	 * Returns the default when there is no style layout.
	 */
	private int getLayoutInt(String name, int defaultValue) {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			defaultValue = styleLayout.getInt(name, defaultValue);
		}
		return defaultValue;
	}

	@Override
	public View getContentView() {
		return container;
	}

	@Override
	public View findViewAt(int x, int y) {
		View ret = null;
		View row = findChildAt(container, x, y);
		if (row != null) {
			if (row == captionView) {
				View captionPanel = row.findViewById(R.id.panel_top_caption);
				if (captionPanel != null) {
					ret = findChildAt(captionPanel, x, y);
				}
			} else {
				View rowChild;

				// When the caption is shown, y is shifted by the caption's top before row
				// coordinates are computed.
				int realY = captionView == null
						|| captionView.getVisibility() == View.GONE ? y : y
						- captionView.getTop();

				int subX, subY;
				subX = x - row.getLeft();
				subY = realY - row.getTop();
				rowChild = findChildAt(row, subX, subY);

				if (rowChild != null) {
					if (rowChild instanceof ViewGroup) {
						subX -= rowChild.getLeft();
						subY -= rowChild.getTop();

						View panel = findChildAt(rowChild, subX, subY);
						if (panel != null) {
							// The left and right panels are searched with the row-child
							// coordinates as they are, without subtracting the panel's own offset.
							if (panel.getId() == R.id.panel_left) {
								ret = findChildAt(panel, subX, subY);
							} else if (panel.getId() == R.id.panel_right) {
								ret = findChildAt(panel, subX, subY);
							} else {
								View bookDetailView = panel
										.findViewById(R.id.bookDetail);
								View extendView = panel.findViewById(R.id.extend);
								if (isPointInView(bookDetailView, subX, subY)) {
									ret = bookDetailView;

								} else if (isPointInView(extendView, subX, subY)) {
									ret = extendView;
								} else {
									// A hit elsewhere in a row returns the whole row, but only for
									// types 0 and 1.
									if (commentType == 0
											|| 1 == commentType) {
										ret = row;
									}
								}
							}
						}
					}
				}
			}
		}

		return ret;
	}

	private void setLayoutBoolean(String name, boolean value) {
		// Does nothing when no style layout exists.
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.putBoolean(name, value);
		}
	}

	public static void dismissPopup() {
		// Static. It also resets the pending flag and last id, but only when a popup is showing.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			popupPending = false;
			lastCommentId = "";
		}
	}

	/**
	 * 改变点赞状态 View
	 * 
	 * @param action
	 *            0=切换点赞状态
	 * @param form
	 *            PortalForm
	 * @param commentID
	 *            被操作的评论id
	 */
	@Override
	public void onUpVoteChanged(int action, ProtocolData.PortalForm form,
			String commentID) {
		// Only action 0 is handled. index counts every item before the match, including non-Style9
		// ones, so it is an index into dataItemList.
		if (action == 0) {
			ArrayList<ProtocolData.PortalItem_BaseStyle> list = form.dataItemList;
			int index = 0;
			String userName = "";
			Iterator<ProtocolData.PortalItem_BaseStyle> it = list.iterator();
			ProtocolData.PortalItem_Style9 comment = null;
			while (it.hasNext()) {
				ProtocolData.PortalItem_BaseStyle bs = it.next();
				if (bs instanceof ProtocolData.PortalItem_Style9) {
					ProtocolData.PortalItem_Style9 item = (ProtocolData.PortalItem_Style9) bs;
					if (item.commentID.equals(commentID)) {
						comment = item;
						break;
					}

				}
				index++;
			}
			if (comment != null) {
				// Splitting "" yields one empty entry, which is removed. The user is then removed
				// if present or put first if absent, and the list is cut to five. For example,
				// "A、B" with user C gives "C、A、B", and a second toggle gives "A、B".
				ArrayList<String> supportUnames = new ArrayList<String>(Arrays.asList(comment.supportList.split("、")));
				if (TextUtils.isEmpty(supportUnames.get(0))) {
					supportUnames.remove(0);
				}

				// Without a session the name stays "", and that empty name is toggled.
				if (SessionManager.getSession() != null) {
					userName = SessionManager.getSession().getUserName();
				}

				if (supportUnames.contains(userName)) {
					supportUnames.remove(userName);
				} else {
					supportUnames.add(0, userName);
				}

				if (supportUnames.size() > 5) {
					supportUnames.remove(5);
				}

				if (supportUnames != null && supportUnames.size() == 0) {
					comment.supportList = "";
				} else if (supportUnames != null && supportUnames.size() > 0) {
					StringBuffer buffer = new StringBuffer();
					int len = supportUnames.size();
					if (len > 0) {
						buffer.append(supportUnames.get(0));
					}

					for (int j = 1; j < len; j++) {
						String supportName = supportUnames.get(j);
						buffer.append("、").append(supportName);
					}

					comment.supportList = buffer.toString();
				}

				ArrayList<ProtocolData.PortalItem_Style7> controls = comment.controlList;
				for (ProtocolData.PortalItem_Style7 control : controls) {
					// Swaps each control between the two captions, swaps actionid 30002 and 30003
					// in its link, and moves hasUpVote and upCount one step.
					if (control.caption.equals("赞")) {
						control.href = control.href.replace(
								"actionid=30002",
								"actionid=30003");
						comment.hasUpVote = 1;
						int upVote = com.tormelin.util.format.NumberFormatter.parseInt(comment.upCount);
						upVote++;
						comment.upCount = String.valueOf(upVote);
						control.caption = "取消";
					} else if (control.caption.equals("取消")) {
						control.href = control.href.replace(
								"actionid=30003",
								"actionid=30002");
						comment.hasUpVote = 0;
						int upVote = com.tormelin.util.format.NumberFormatter.parseInt(comment.upCount);
						upVote--;
						comment.upCount = String.valueOf(upVote);
						control.caption = "赞";
					}
				}

				boolean isLast = false;
				if (index == list.size() - 1) {
					isLast = true;
				}

				// The new view is not attached. refreshCommentView only reads its tag to find the
				// existing row.
				View nView = createCommentView(comment, isLast, 0, form);
				refreshCommentView(container, nView, comment, form);
			}
		}
	}

	/**
	 * 改变点赞状态 View
	 * 
	 * @param container
	 *            父容器View
	 * @param clickView
	 *            与被点击评论item同tag的新view
	 * @param bean
	 *            当前评论item bean
	 * @param form
	 *            PortalForm
	 */
	private void refreshCommentView(LinearLayout container, View clickView, ProtocolData.PortalItem_Style9 bean, ProtocolData.PortalForm form) {
		// Patches only the first child whose tag equals the new view's tag: its up count, reply
		// image and reply panel.
		if (container != null && clickView != null) {

			int count = container.getChildCount();
			for (int i = 0; i < count; i++) {
				View tempView = container.getChildAt(i);
				if (tempView.getTag() != null && tempView.getTag().equals(clickView.getTag())) {
					setCount(tempView, R.id.upCount, bean.upCount);
					bindReplyImage(tempView, bean, form);
					refreshSubComments(tempView, bean);
					break;
				}
			}
		}
	}

	void bindReplyImage(View v, ProtocolData.PortalItem_Style9 comment,
			ProtocolData.PortalForm form) {
		// Same as in createCommentView, but the click goes to CommentVoteClickListener.
		boolean isDetail = com.tormelin.util.format.NumberFormatter
				.isTrue(comment.isCommentDetail);

		if (!isDetail) {
			ImageView replyImageView = (ImageView) v
					.findViewById(R.id.replyImageView);
			replyImageView.setVisibility(View.VISIBLE);
			replyImageView.setOnClickListener(new CommentVoteClickListener(
					this, comment, form));
		}
	}

	private void refreshSubComments(View v, ProtocolData.PortalItem_Style9 comment) {
		LinearLayout panelRight = (LinearLayout) v
				.findViewById(R.id.panel_right);
		LinearLayout.LayoutParams params = null;
		String supportList = comment.supportList;
		// If a reply panel exists, only the supporter line and its divider are updated, not the
		// reply texts. Otherwise a new panel is built. With no replies and no supporters the panel
		// is removed.
		if ((comment.childList != null && comment.childList.size() > 0)
				|| (supportList != null && !TextUtils.isEmpty(supportList))) {
			View sv = v.findViewById(R.id.subComments);
			if (sv != null) {
				if (supportList != null
						&& !TextUtils.isEmpty(supportList)) {
					v.findViewById(R.id.supportList).setVisibility(
							View.VISIBLE);
					setHtmlText(v, R.id.supportList, supportList);
					if (comment.childList != null
							&& comment.childList.size() > 0) {
						v.findViewById(R.id.child_driver).setVisibility(
								View.VISIBLE);
					} else {
						v.findViewById(R.id.child_driver).setVisibility(
								View.GONE);
					}
				} else {
					v.findViewById(R.id.child_driver).setVisibility(
							View.GONE);
					v.findViewById(R.id.supportList).setVisibility(
							View.GONE);
				}
			} else {
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = ClickGuard.dpToPx(12);
				panelRight.addView(createChildCommentView(comment, v),
						params);
			}
		} else {
			View subComments = v.findViewById(R.id.subComments);
			if (subComments != null) {
				panelRight.removeView(subComments);
			}
		}
	}
}
