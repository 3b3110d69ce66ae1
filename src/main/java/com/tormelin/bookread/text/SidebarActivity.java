/*
 * Builds the sidebar screen in code: a title bar, a frame holding a StyleLayout that shows the
 * portal page, and a hidden bar of three tabs. onCreate reads the book id and name from the intent
 * and sets lastRequestId to the current time. It requests the page only when the id is not empty,
 * sending resType as -1 when that extra is missing. PortalDataCallback and StyleActionCallback are
 * both given this activity. onRefreshChanged records whether a refresh is pending and, when it is
 * told to reload, clears the waiting flag, restores the title and reloads the page.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.ZoneStyleManager;
import com.tormelin.zone.style.view.StyleLayout;

/**
 * The book page opened from the reader's sidebar: a title bar (back, share, search), the
 * book's portal page (8001 by the book's id) and up to three tabs at the bottom whose actions
 * come with the page. Extras: bookID, bookName, resType.
 */
public class SidebarActivity extends BaseStyleActivity {

	View rootView;
	/**
	 * isWaitingForClick reports this flag, and a reload in onRefreshChanged sets it back to false.
	 */
	boolean waiting = false;
	/**
	 * Starts as the creation time in milliseconds; getClickId returns only the low 32 bits of it.
	 */
	long lastRequestId = 0;
	/**
	 * dismissBottomTab clears this flag when it hides the tab bar.
	 */
	boolean tabEnabled = false;
	String shareTitle;
	String shareImagePath;
	String shareSummary;
	String bookId;
	ProtocolData.PortalItem_BaseStyle itemMiddle;
	ProtocolData.PortalItem_BaseStyle itemBottom;
	ProtocolData.PortalItem_Style19 styleItem;
	private TextView titleView;
	private LinearLayout tabBar;
	private FrameLayout contentView;
	private StyleLayout styleLayout;
	private String shareText;
	/**
	 * Holds the last changed value passed to onRefreshChanged.
	 */
	private boolean refreshPending = false;
	/**
	 * One listener is shared by the back, share and search buttons and by all three tabs;
	 * barButton attaches it.
	 */
	private final View.OnClickListener clickListener = new SidebarClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bookId = getIntent().getStringExtra("bookID");
		lastRequestId = System.currentTimeMillis();
		rootView = buildLayout();
		setContentView(rootView);
		setTitleText(getIntent().getStringExtra("bookName"));
		// Without a book id no page is requested, so the content frame stays empty.
		if (!TextUtils.isEmpty(bookId)) {
			NetWriter writer = new NetWriter();
			writer.append("id", bookId);
			writer.append("resType", getIntent().getIntExtra("resType", -1));
			styleLayout.loadUrl(writer.url(8001), false);
		}
	}

	@Override
	protected void onDestroy() {
		// The StyleLayout is released before the activity itself is destroyed.
		styleLayout.destroy();
		super.onDestroy();
	}

	/**
	 * Three rows are stacked vertically: the title bar, the content frame, then the tab bar. The
	 * content frame has height 0 and weight 1, so it takes all the space left over.
	 */
	private View buildLayout() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.addView(barButton(R.id.back, "<"));
		titleView = new TextView(this);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		// The title has width 0 and weight 1, so it fills the gap between the back button and the
		// share and search buttons.
		bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		bar.addView(barButton(R.id.share, getString(R.string.share)));
		bar.addView(barButton(R.id.search, getString(R.string.search)));
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentView = new FrameLayout(this);
		root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		styleLayout = new StyleLayout(this);
		styleLayout.setStyleViewBuilder(new ZoneStyleManager());
		styleLayout.setDrawablePullover(new ImageLoader());
		styleLayout.setDataPullover(new NetRequest());
		styleLayout.setStyleDrawableObserver(StyleDrawableObserver.getInstance());
		styleLayout.setOnDataListener(new PortalDataCallback(this));
		styleLayout.setOnStyleActionListener(new StyleActionCallback(this));
		contentView.addView(styleLayout);
		tabBar = new LinearLayout(this);
		tabBar.setOrientation(LinearLayout.HORIZONTAL);
		// Exactly three tabs are created here, and showBottomTab only changes their text and
		// visibility, so at most three items can be shown.
		int[] ids = { R.id.tab_layout1, R.id.tab_layout2, R.id.tab_layout3 };
		for (int id : ids) {
			TextView tab = barButton(id, "");
			tab.setVisibility(View.GONE);
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		tabBar.setVisibility(View.GONE);
		root.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	private TextView barButton(int id, String text) {
		TextView button = new TextView(this);
		button.setId(id);
		button.setText(text);
		button.setGravity(Gravity.CENTER);
		// Each button gets 10 dp of padding on every side, converted to pixels.
		int pad = ClickGuard.dipToPx(10f);
		button.setPadding(pad, pad, pad, pad);
		button.setOnClickListener(clickListener);
		return button;
	}

	final void setTitleText(String title) {
		if (titleView != null) {
			// A null title is shown as an empty string, and nothing happens before buildLayout has
			// created titleView.
			titleView.setText(title == null ? "" : title);
		}
	}

	/**
	 * The text handed to the share board: title, summary and book id.
	 */
	final void prepareShareContent() {
		// A newline is added only when both parts are present. With only a title the result is
		// just the title, and with neither part it is an empty string.
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(shareTitle)) {
			sb.append(shareTitle);
		}
		if (!TextUtils.isEmpty(shareSummary)) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(shareSummary);
		}
		shareText = sb.toString();
	}

	final void openShareBoard() {
		// The text is built on the first share; once it is not empty, later shares reuse it.
		if (TextUtils.isEmpty(shareText)) {
			prepareShareContent();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(intent, shareTitle));
	}

	/**
	 * Shows the tabs of the page, one per item; with show false the tab bar stays hidden.
	 */
	final void showBottomTab(ProtocolData.PortalItem_Style19 item, boolean show) {
		// The bar is hidden when show is false, when item is null or when its list is null. An
		// empty list leaves every tab hidden but still shows the bar.
		if (!show || item == null || item.items == null) {
			hideBottomTab();
			return;
		}
		// Tab i shows the caption of item i. For example, with two items tabs 1 and 2 are shown
		// and tab 3 is hidden.
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			TextView tab = (TextView) tabBar.getChildAt(i);
			if (i < item.items.size()) {
				tab.setText(item.items.get(i).caption);
				tab.setVisibility(View.VISIBLE);
			} else {
				tab.setVisibility(View.GONE);
			}
		}
		tabBar.setVisibility(View.VISIBLE);
	}

	final void hideBottomTab() {
		if (tabBar != null) {
			tabBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Does what hideBottomTab does and also clears tabEnabled.
	 */
	final void dismissBottomTab() {
		hideBottomTab();
		tabEnabled = false;
	}

	final void clearBottomPadding() {
		if (contentView != null) {
			// Only the bottom padding is set to zero; the left, top and right padding stay as they
			// are.
			contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), 0);
		}
	}

	/**
	 * Runs the action of tab index (1 to 3).
	 */
	final void handleTabAction(String url, int index) {
		// A null or empty url does nothing; any other url is opened through ClickGuard.
		if (!TextUtils.isEmpty(url)) {
			ClickGuard.openUrl(this, url, true);
		}
	}

	/**
	 * Whether an action of the page was sent and its answer is awaited.
	 */
	public boolean isWaitingForClick() {
		return waiting;
	}

	/**
	 * The id of the last action sent (see StyleActionCallback).
	 */
	public int getClickId() {
		// The cast keeps only the low 32 bits of the millisecond time, so the value can be
		// negative.
		return (int) lastRequestId;
	}

	public boolean isRefreshPending() {
		return refreshPending;
	}

	@Override
	public void onRefreshChanged(boolean changed, boolean doReload) {
		// The changed flag is stored whether or not a reload follows.
		refreshPending = changed;
		if (doReload) {
			waiting = false;
			// The title is set back to the intent's bookName before the page is loaded again.
			setTitleText(getIntent().getStringExtra("bookName"));
			styleLayout.reload(true, true);
		}
	}
}
