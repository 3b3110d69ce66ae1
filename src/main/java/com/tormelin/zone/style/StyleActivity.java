/*
 * Builds its whole layout in code: a top bar, a StyleLayout filling the space left, a login prompt
 * and a bottom bar. It loads the visit url into that StyleLayout, whose replies and clicks come
 * back through FormResponseListener and StyleActionListener. Fields such as headItem,
 * isCommentPage, isBookPage, commentHref, upVoteHref and the counts are not assigned in this
 * class. The final methods here redraw the bars from them. executeAction sends each link to the
 * right handler, upVote and onUpVoteResult toggle the vote link, and onDestroy releases the
 * builder, loaders and observer.
 */
package com.tormelin.zone.style;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style19;
import com.tormelin.netprotocol.ProtocolData.Response_9002;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.ActionUrlParser;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.style.view.StyleLayout;
import com.fenlevel.swreader.R;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 书城大多数页面所用的样式页：标题栏（返回、标题、右侧按钮）、一个 StyleLayout 显示 extra
 * code_visit_url 给出的 8001 页面，以及评论页、书页的底栏。
 * 页面头一个条目是 Style8 时为书页（可分享，底栏是评论入口及未读数），是 Style9 时为评论页
 * （底栏是发评论和点赞，数据来自应答附带的 9002）。应答由 FormResponseListener 处理，
 * 页面里的点击经 StyleActionListener 交给 executeAction。
 */
public class StyleActivity extends BaseStyleActivity {

	/**
	 * Returned by getRootView.
	 */
	View rootView;
	View styleView;
	StyleLayout styleLayout;
	/**
	 * The parent activity when hosted in an ActivityGroup, otherwise this activity.
	 */
	Context hostContext;
	View topBar;
	/**
	 * Points at the share view, which prepareShareInfo makes visible.
	 */
	View rightButton;
	private TextView titleView;
	private LinearLayout bottomBar;
	private TextView commentEntryView;
	private View loginPanel;

	String pageTitle;
	PortalItem_BaseStyle headItem;
	/**
	 * refreshBottomBar checks isCommentPage before isBookPage.
	 */
	boolean isCommentPage;
	boolean isBookPage;
	Response_9002 commentResponse;
	String commentHref;
	String upVoteHref;
	ImageView upVoteImage;
	View upVoteLayout;
	TextView upVoteCountText;
	TextView commentCountText;
	/**
	 * Updated from the count string after a successful vote.
	 */
	int upVoteCount;
	int commentCount;

	String bookTitle;
	String bookImage;
	String bookId;
	PortalItem_BaseStyle introduceItem;
	PortalItem_BaseStyle nextIntroduceItem;
	String bookIntroduce;
	PortalItem_Style19 commentEntryItem;
	/**
	 * Shown in brackets after the entry caption, and zeroed when the entry is clicked.
	 */
	int unreadCommentCount;

	private String visitUrl;
	private String shareContent;
	/**
	 * Starts at 1 and is only read and written through getCommentPage and setCommentPage.
	 */
	private int commentPage = 1;
	/**
	 * Set when an ndaction is dispatched or by beginCommentUpdate. Cleared by refreshContent,
	 * showErrorView and endCommentUpdate.
	 */
	private boolean waiting;
	/**
	 * Increases by one per dispatched ndaction, so a caller can tell whether a click happened
	 * since it last read getClickId.
	 */
	private int clickId;

	private ZoneStyleManager styleViewBuilder;
	private NetRequest dataPullover;
	private ImageLoader drawablePullover;
	private StyleDrawableObserver drawableObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostContext = getParent() != null ? getParent() : this;
		visitUrl = getIntent().getStringExtra("code_visit_url");
		pageTitle = getIntent().getStringExtra("param_key_title");
		if (TextUtils.isEmpty(pageTitle)) {
			// A missing title falls back to the loading text.
			pageTitle = getString(R.string.hint_loading);
		}
		styleViewBuilder = new ZoneStyleManager();
		dataPullover = new NetRequest();
		drawablePullover = new ImageLoader();
		drawableObserver = StyleDrawableObserver.getInstance();
		// Must run before loadUrl, because buildLayout creates styleLayout and attaches its
		// listeners.
		rootView = buildLayout();
		setContentView(rootView);
		updateTitle();
		// The url goes through toPageUrl first, so an ndaction link loads its inner page address.
		styleLayout.loadUrl(toPageUrl(visitUrl), false);
	}

	private View buildLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setId(R.id.root_view_id);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.color.common_background);

		FrameLayout bar = new FrameLayout(this);
		bar.setId(R.id.layout_top);
		bar.setBackgroundResource(R.drawable.topbar_bg);
		TextView back = new TextView(this);
		back.setId(R.id.common_back);
		back.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
		titleView = new TextView(this);
		titleView.setId(R.id.tv_title);
		titleView.setTextSize(19);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		// The title is inset 60dp on each side so it stays clear of the back button on the left
		// and the right-hand buttons.
		int margin = ClickGuard.dipToPx(60f);
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		titleParams.leftMargin = titleParams.rightMargin = margin;
		bar.addView(titleView, titleParams);
		TextView rightText = new TextView(this);
		rightText.setId(R.id.right_view);
		rightText.setGravity(Gravity.CENTER);
		// Starts hidden and gets no listener in this class.
		rightText.setVisibility(View.GONE);
		bar.addView(rightText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		TextView share = new TextView(this);
		share.setId(R.id.right_view2);
		share.setGravity(Gravity.CENTER);
		int pad = ClickGuard.dipToPx(10f);
		share.setPadding(pad, pad, pad, pad);
		share.setText(R.string.share);
		share.setVisibility(View.GONE);
		share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				shareBook();
			}
		});
		bar.addView(share, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
		topBar = bar;
		// rightButton is the share view, not the right_view text.
		rightButton = share;
		// The top bar is fixed at 48dp.
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ClickGuard.dipToPx(48f)));

		styleLayout = new StyleLayout(this);
		styleLayout.setId(R.id.style_content);
		styleLayout.setStyleViewBuilder(styleViewBuilder);
		styleLayout.setDrawablePullover(drawablePullover);
		styleLayout.setDataPullover(dataPullover);
		styleLayout.setStyleDrawableObserver(drawableObserver);
		styleLayout.setFristStyleViewTopPandding(ClickGuard.dipToPx(14f));
		// Both listeners get this activity, so replies and clicks come back to its fields and
		// methods.
		styleLayout.setOnLayoutResponseListener(new FormResponseListener(this));
		styleLayout.setOnStyleActionListener(new StyleActionListener(this));
		styleView = styleLayout;
		// Height 0 with weight 1 gives the content all the height the bars and login prompt leave
		// free.
		root.addView(styleLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		loginPanel = new TextView(this);
		loginPanel.setId(R.id.panel_login);
		((TextView) loginPanel).setText(R.string.comment_login);
		((TextView) loginPanel).setGravity(Gravity.CENTER);
		loginPanel.setPadding(pad, pad, pad, pad);
		loginPanel.setOnClickListener(new LoginClickListener(this));
		loginPanel.setVisibility(View.GONE);
		root.addView(loginPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		bottomBar = new LinearLayout(this);
		bottomBar.setId(R.id.bottom);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		bottomBar.setGravity(Gravity.CENTER_VERTICAL);
		bottomBar.setVisibility(View.GONE);
		commentEntryView = new TextView(this);
		commentEntryView.setId(R.id.comment_item_text);
		commentEntryView.setGravity(Gravity.CENTER);
		commentEntryView.setPadding(pad, pad, pad, pad);
		commentEntryView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.quick_comment, 0, 0, 0);
		commentEntryView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onCommentEntryClick();
			}
		});
		// The comment entry and the vote block split the width equally by weight 1.
		bottomBar.addView(commentEntryView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		LinearLayout voteLayout = new LinearLayout(this);
		voteLayout.setOrientation(LinearLayout.HORIZONTAL);
		voteLayout.setGravity(Gravity.CENTER);
		voteLayout.setPadding(pad, pad, pad, pad);
		ImageView voteImage = new ImageView(this);
		voteImage.setId(R.id.zan_item);
		voteImage.setBackgroundResource(R.drawable.icon_good_unsel);
		voteLayout.addView(voteImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView voteText = new TextView(this);
		voteText.setId(R.id.zan_item_text);
		voteText.setPadding(pad / 2, 0, 0, 0);
		voteLayout.addView(voteText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		voteLayout.setOnClickListener(new UpVoteClickListener(this));
		upVoteLayout = voteLayout;
		bottomBar.addView(voteLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/** code_visit_url 可以是 ndaction（如 readbyte）链接，此时取其中的页面地址 */
	private static String toPageUrl(String url) {
		// The prefix test ignores case and surrounding spaces. A non-ndaction url, or an ndaction
		// without a url, is returned unchanged.
		if (url != null && url.trim().toLowerCase().startsWith("ndaction:")) {
			ActionUrlParser.ActionParams params = ActionUrlParser.ActionParams.parse(url);
			if (params != null && !TextUtils.isEmpty(params.getUrl())) {
				return params.getUrl();
			}
		}
		return url;
	}

	/** 书城的页面：其上购买成功后刷新书城 */
	@Override
	public ActivityType getActivityType() {
		return ActivityType.bookshop;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	public StyleLayout getStyleLayout() {
		return styleLayout;
	}

	// ------------------------------------------------------------------ 页面动作

	/**
	 * 执行页面里的链接：readajax 交给 StyleHelper；readbyte 及带 ActionID 的地址打开新的样式页；
	 * 其他 ndaction 交给 NdActionDispatcher；普通网页在书城浏览器里打开。
	 */
	public void executeAction(String url, Bundle bundle) {
		// A null or empty url does nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		url = ZoneStyleManager.passThrough(url);
		// readajax links are tried first. When handled, the row updates in place and no page
		// opens.
		if (StyleHelper.handleReadAjaxAction(url, styleLayout, bundle, dataPullover, false)) {
			return;
		}
		// Matching uses a trimmed lower-case copy, while the original url is what gets opened or
		// dispatched.
		String lowerUrl = url.trim().toLowerCase();
		// readbyte has to be tested before the general ndaction branch, otherwise it would be
		// dispatched instead of opening a new page.
		if (lowerUrl.startsWith("ndaction:readbyte")) {
			openPage(this, StyleActivity.class, url, bundle);
		} else if (lowerUrl.startsWith("ndaction:")) {
			// Marks a click in flight until a refresh, error or comment update clears it.
			waiting = true;
			clickId++;
			// Only comment pages pass a listener for the dispatched action.
			NdActionDispatcher.dispatch(this, url, null, null, isCommentPage ? new UserDoCommentListener(this) : null);
		} else if (lowerUrl.contains("actionid=")) {
			openPage(this, StyleActivity.class, url, bundle);
		} else {
			// Plain web addresses go through UrlUtils.formatUrl before opening.
			openPage(this, ShowInfoBrowserActivity.class, UrlUtils.formatUrl(url), bundle);
		}
	}

	/** 以 code_visit_url 打开一个页面（在 ActivityGroup 里时由其打开） */
	static void openPage(Activity from, Class<? extends Activity> clazz, String url, Bundle extras) {
		Bundle b = new Bundle();
		if (extras != null) {
			// Extras are copied without data_cache, so a cached form never travels into the new
			// page.
			b.putAll(extras);
			b.remove("data_cache");
		}
		b.putString("code_visit_url", url);
		// The NEW_TASK flag is passed on every launch.
		AbstractActivityGroup.ActivityGroupHelper.launchGroupActivity(from, clazz, b, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	public boolean isWaitingForClick() {
		return waiting;
	}

	public int getClickId() {
		return clickId;
	}

	// ------------------------------------------------------------------ 应答后的显示

	final void updateTitle() {
		if (titleView != null) {
			titleView.setText(pageTitle);
		}
	}

	final void refreshContent() {
		waiting = false;
		hideWaiting();
	}

	/**
	 * Clears waiting and hides both the bottom bar and the login prompt; the page content is left
	 * as it is.
	 */
	final void showErrorView() {
		waiting = false;
		if (bottomBar != null) {
			bottomBar.setVisibility(View.GONE);
		}
		if (loginPanel != null) {
			loginPanel.setVisibility(View.GONE);
		}
	}

	/** 评论页：发评论与点赞；书页：评论入口。没登录时评论页下方提示登录 */
	final void refreshBottomBar() {
		// Comment pages require headItem to be a PortalItem_Style9, since it is cast below without
		// a check.
		if (isCommentPage) {
			// 点赞按记下的状态提交与切换：记下页面给的（同图标），否则重新打开的已赞页面记着默认的未赞
			styleLayout.putBoolean(StyleKeys.DATA_COMMENT_HAS_UP_VOTE,
					((ProtocolData.PortalItem_Style9) headItem).hasUpVote != 0);
			bottomBar.setVisibility(View.VISIBLE);
			// The vote block shows only when a vote link is known.
			upVoteLayout.setVisibility(TextUtils.isEmpty(upVoteHref) ? View.GONE : View.VISIBLE);
			// On comment pages the prompt shows whenever no account is logged in, guests included.
			loginPanel.setVisibility(SessionManager.isLoggedIn() ? View.GONE : View.VISIBLE);
		} else if (isBookPage && commentEntryItem != null && commentEntryItem.items != null
				&& !commentEntryItem.items.isEmpty()) {
			// Book pages show the bar only when the comment entry has at least one item, and the
			// vote block stays hidden there.
			bottomBar.setVisibility(View.VISIBLE);
			upVoteLayout.setVisibility(View.GONE);
			loginPanel.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.GONE);
			loginPanel.setVisibility(View.GONE);
		}
	}

	/** 书页的分享内容：书名、简介 */
	final void prepareShareInfo() {
		// Title and introduction are joined by one newline only when both are non-empty. Either
		// one alone is used as is (the introduction after trimNewlines), and neither gives an
		// empty string.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(bookTitle)) {
			sb.append(bookTitle);
		}
		if (!TextUtils.isEmpty(bookIntroduce)) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(StyleHelper.trimNewlines(bookIntroduce));
		}
		shareContent = sb.toString();
		// Calling this also reveals the share button.
		rightButton.setVisibility(View.VISIBLE);
	}

	private void shareBook() {
		// Content is built on first share if it was not prepared. An empty result is still passed
		// on.
		if (TextUtils.isEmpty(shareContent)) {
			prepareShareInfo();
		}
		UMSocialService service = new UMSocialService();
		service.setShareContent(shareContent);
		service.openShare(this, new ShareCompleteListener(this));
	}

	/** 书页底栏的评论入口；hasItems 为 false 时入口只显示标题 */
	final void setNewCommentCount(PortalItem_Style19 item, boolean hasItems) {
		commentEntryItem = item;
		if (commentEntryView == null) {
			return;
		}
		String caption = getString(R.string.label_comment);
		// hasItems true requires item.items to be non-empty, because its first entry is read
		// without a size check.
		if (hasItems && item.items.get(0) != null && !TextUtils.isEmpty(item.items.get(0).caption)) {
			caption = item.items.get(0).caption;
		}
		// For example, caption "Comments" with 3 unread shows "Comments(3)"; with 0 unread no
		// count is added.
		if (hasItems && unreadCommentCount > 0) {
			caption = caption + "(" + unreadCommentCount + ")";
		}
		commentEntryView.setText(caption);
	}

	private void onCommentEntryClick() {
		if (isCommentPage) {
			if (!TextUtils.isEmpty(commentHref)) {
				// Comment pages dispatch commentHref with a CommentAppendListener, so a posted
				// comment can be added to the list.
				NdActionDispatcher.dispatch(this, commentHref, "", null, new CommentAppendListener(this, true));
			}
		} else if (commentEntryItem != null && commentEntryItem.items != null) {
			String actionUrl = null;
			for (ProtocolData.Style19Item entry : commentEntryItem.items) {
				if (entry != null && !TextUtils.isEmpty(entry.actionUrl)) {
					// The first non-empty url is taken, but any entry containing actionid=30001
					// overrides it, and among several such entries the last one wins.
					if (actionUrl == null || entry.actionUrl.contains("actionid=30001")) {
						actionUrl = entry.actionUrl;
					}
				}
			}
			// The unread count is reset before navigating, so the caption loses its number.
			unreadCommentCount = 0;
			setNewCommentCount(commentEntryItem, true);
			// When no entry had a url, actionUrl is null and executeAction returns at once.
			executeAction(actionUrl, null);
		}
	}

	final void refreshCommentCount() {
		if (commentCountText != null) {
			commentCountText.setText(String.valueOf(commentCount));
		}
	}

	/** 评论页追加评论前调用，与 endCommentUpdate 成对 */
	public void beginCommentUpdate() {
		waiting = true;
	}

	/** 评论追加完：按页面里的评论重新计数 */
	public void endCommentUpdate() {
		waiting = false;
		if (styleLayout != null && isCommentPage) {
			// Math.max keeps the count from dropping. For example, a count of 12 with 10 comments
			// in the page stays 12.
			commentCount = Math.max(commentCount, styleLayout.getCommentCount());
			refreshCommentCount();
		}
	}

	public int getCommentPage() {
		return commentPage;
	}

	public void setCommentPage(int commentPage) {
		this.commentPage = commentPage;
	}

	// ------------------------------------------------------------------ 点赞

	public boolean getBooleanState(String key, boolean defValue) {
		// Without a layout, the default is returned.
		return styleLayout != null ? styleLayout.getBoolean(key, defValue) : defValue;
	}

	/** 提交点赞（checked 为当前是否已赞），结果由 ActionUpVoteListener 交给 onUpVoteResult */
	final void upVote(View layout, ImageView image, boolean enabled, TextView countView, String href,
			boolean checked) {
		// Without a link, nothing is sent.
		if (TextUtils.isEmpty(href)) {
			return;
		}
		// The current state is sent as "1" or "0".
		NdActionDispatcher.dispatch(this, href, String.valueOf(checked ? 1 : 0), null,
				new ActionUpVoteListener(this, this, countView, image, layout, checked, enabled, href));
	}

	/** 点赞成功：切换图标与记下的状态，显示新的数量，链接在 30002（赞）与 30003（取消）间切换 */
	final void onUpVoteResult(View upVoteView, View voteLayout, TextView countView, boolean checked,
			boolean enabled, String actionUrl, String countString) {
		// The result always flips the state passed in. For example, checked false shows the
		// selected icon and stores true.
		boolean nowChecked = !checked;
		if (upVoteView != null) {
			upVoteView.setBackgroundResource(nowChecked ? R.drawable.icon_good_sel : R.drawable.icon_good_unsel);
		}
		if (styleLayout != null) {
			styleLayout.putBoolean(StyleKeys.DATA_COMMENT_HAS_UP_VOTE, nowChecked);
		}
		if (countView != null && countString != null) {
			countView.setText(countString);
			// ClickGuard.parseInt gets the current upVoteCount as its fallback value.
			upVoteCount = ClickGuard.parseInt(countString, upVoteCount);
		}
		// Only the page's own vote link is rewritten. After voting through an actionid=30002 link
		// it becomes actionid=30003, so the next tap undoes the vote.
		if (actionUrl != null && actionUrl.equals(upVoteHref)) {
			upVoteHref = nowChecked ? actionUrl.replace("actionid=30002", "actionid=30003")
					: actionUrl.replace("actionid=30003", "actionid=30002");
		}
		if (voteLayout != null) {
			// enabled is passed through unchanged from the upVote call.
			voteLayout.setEnabled(enabled);
		}
	}

	// ------------------------------------------------------------------ 刷新与生命周期

	/** force 重新拉取页面；keepPosition 保留滚动位置 */
	public void refresh(boolean force, boolean keepPosition) {
		if (styleLayout != null) {
			styleLayout.reload(force, keepPosition);
		}
	}

	@Override
	public void onRefreshChanged(boolean changed, boolean doReload) {
		// Any change forces a reload, and doReload also decides whether the scroll position is
		// kept.
		if (changed || doReload) {
			refresh(true, doReload);
		}
	}

	@Override
	public void onSignInChanged() {
		if (styleLayout != null) {
			styleLayout.resume();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (styleLayout != null) {
			styleLayout.resume();
		}
		// Checked again on each resume, because login can happen on another screen.
		if (isCommentPage && loginPanel != null) {
			loginPanel.setVisibility(SessionManager.isLoggedIn() ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		if (styleLayout != null) {
			// The layout is paused before the superclass.
			styleLayout.pause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (styleLayout != null) {
			styleLayout.destroy();
		}
		if (styleViewBuilder != null) {
			// Each resource is released and then nulled, so a repeated call skips it.
			styleViewBuilder.recycleAll();
			styleViewBuilder = null;
		}
		if (dataPullover != null) {
			dataPullover.release();
			dataPullover = null;
		}
		if (drawablePullover != null) {
			drawablePullover.release();
			drawablePullover = null;
		}
		if (drawableObserver != null) {
			drawableObserver.release();
			drawableObserver = null;
		}
		super.onDestroy();
	}
}
