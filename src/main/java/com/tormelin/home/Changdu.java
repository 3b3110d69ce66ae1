/*
 * Hosts the main screen as an activity group: a tab bar switches between the shelf and store page
 * stacks, held in one container, and a user-center panel shows the name, avatar and coin balances
 * fetched over the network. An intent may carry a store address, which sets pendingUrl and
 * pendingFlag so the store tab opens it, or a book path that is opened once after creation. A
 * static instance lets pages and login code reach the live host, and timers tick every 50 ms,
 * posting to handlers that animate the coin counts upward. The back key passes through the panel,
 * the fling handler, the current child page and the tab before the group finishes.
 */
package com.tormelin.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.bookshelf.BookFileHelper;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetRequest;
import com.tormelin.download.DownloadHelper;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.common.view.TabGroup;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.BackPressDispatcher;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.style.StyleActivity;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面：标签页（0 书架，1 书城，2 上次阅读）承载子页面的ActivityGroup，顶部为用户中心（签到、充值、长读币、礼券、头像、昵称）
 */
public class Changdu extends AbstractActivityGroup {
	public static final String TAG = "Changdu";

	/**
	 * Live host for static helpers; set in onCreate and onResume, and cleared in onDestroy only if
	 * it still points at this activity, so destroying an older instance does not clear a newer
	 * one.
	 */
	public static Changdu instance;

	/** 用户信息协议号 */
	private static final int ACT_USER_INFO = 30010;
	/** 首页快捷专题与广告协议号 */
	private static final int ACT_TOPIC_QUICK = 10012;

	static final int TAB_SHELF = 0;
	static final int TAB_STORE = 1;

	private static final long ANIM_PERIOD_MS = 50L;

	// 全屏样式（窗口带全屏标志）
	private static boolean fullScreenStyle = false;

	// 礼券
	TextView giftCoinText;
	/**
	 * Gift balance the gift ticker counts toward; set in showUserInfo before the timer starts.
	 */
	int giftCoinTarget;
	Timer giftTimer;
	// 长读币
	TextView changduCoinText;
	/**
	 * Coin balance the count-up ticker ends on; set before balanceTimer is started.
	 */
	int coinTarget;
	Timer balanceTimer;
	// 增加数量的渐隐提示
	TextView addNumText;
	int addNumAlpha;
	int addNumAlphaMax;
	Timer addNumTimer;

	/**
	 * Set from the ad overlay's show result; while true, applyTopics shows no other ad and
	 * onShelfShown skips the shelf guide.
	 */
	boolean overlayShown = false;
	int noValue = 1;
	boolean showVipMenu = false;
	int currentTab = TAB_SHELF;
	/**
	 * True while a store address waits to be opened; openPendingTarget clears it when it opens
	 * pendingUrl.
	 */
	boolean pendingFlag = false;
	String pendingUrl;
	boolean isLoggedIn = false;
	Bitmap avatarBitmap;

	private FrameLayout container;
	private TabGroup tabGroup;
	private View menuPanel;
	private TextView nameText;
	// 未登录时显示的名称（布局中的原文字）
	private CharSequence loggedOutName;
	/**
	 * Tab whose page stack is active; getBaseKey returns it as the key of that tab's stack.
	 */
	private int slidingMode = TAB_SHELF;
	/**
	 * False while the shelf is in edit mode; setPanelOpen then refuses to open the panel.
	 */
	private boolean slidingEnabled = true;
	private boolean editMode = false;
	private boolean shelfGuideRequested = false;
	private ProtocolData.GetUserInfoResponse userInfo;
	private ProtocolData.TopicQuickResponse topics;

	private final ImageLoader avatarLoader = new ImageLoader();
	private final Handler messageHandler = new MainMessageHandler(this);
	private final Handler countUpHandler = new CountUpHandler(this);
	private final Handler coinCountHandler = new CoinCountHandler(this);
	private final Handler coinFadeHandler = new CoinFadeHandler(this);
	private final BackPressDispatcher.BackPressListener backPressListener = new FlingExitHandler(this);
	private final View.OnClickListener userCenterClickListener = new UserCenterClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Read once per creation from the window flags; isFullScreenStyle exposes it statically.
		fullScreenStyle = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;

		setContentView(R.layout.layout_shell);
		container = (FrameLayout) findViewById(R.id.shell_container);
		menuPanel = findViewById(R.id.shell_menu);
		initUserHeader();

		tabGroup = (TabGroup) findViewById(R.id.tab_group);
		tabGroup.setOnTabChangeListener(new TabChangeListener(this));
		tabGroup.setOnTabClickListener(new TabSelectListener(this));

		// Must run before the first tab is chosen: a store address in the launch intent sets
		// pendingFlag, which makes the store tab the starting tab.
		handleIntent(getIntent());
		if (pendingFlag) {
			tabGroup.setCurrentTab(TAB_STORE);
		} else {
			tabGroup.setCurrentTab(TAB_SHELF);
		}

		messageHandler.sendEmptyMessageDelayed(10000, 500L);
		messageHandler.post(new ClientIdPushRunnable(this, ClickGuard.getGuid()));
		startService(new Intent(this, com.tormelin.sdkpush.MQService.class));
		pullTopics();
	}

	@Override
	protected ViewGroup createContainer() {
		if (container == null) {
			container = (FrameLayout) findViewById(R.id.shell_container);
		}
		return container;
	}

	/**
	 * 每个标签页（书架、书城）各有一个页面栈
	 */
	@Override
	public int getBaseKey() {
		return slidingMode;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that later getIntent calls see it, then handles it as at
		// launch; only a store address switches tabs here.
		setIntent(intent);
		handleIntent(intent);
		if (pendingFlag) {
			selectShopTab();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
		messageHandler.sendEmptyMessage(10001);
	}

	@Override
	protected void onDestroy() {
		cancelTimer(giftTimer);
		cancelTimer(balanceTimer);
		cancelTimer(addNumTimer);
		messageHandler.removeCallbacksAndMessages(null);
		avatarLoader.destroy();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1100 登录，9 编辑个人资料：返回后都重新取用户信息
		if (requestCode == 1100 || requestCode == 9) {
			checkAccountLogin();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Back first closes an open user-center panel, then lets the fling handler consume the
			// press.
			if (menuPanel != null && menuPanel.getVisibility() == View.VISIBLE) {
				setPanelOpen(false);
				return true;
			}
			if (backPressListener.onFlingExit()) {
				return true;
			}
			// 没有获得焦点的页面时返回键只到这里：先交给当前标签的页面（书架退出搜索等），它返回false时再由本页面处理
			if (getCurrentActivity() != null && getCurrentActivity().onKeyDown(keyCode, event)) {
				return true;
			}
			// From any other tab, back returns to the shelf instead of leaving.
			if (currentTab != TAB_SHELF) {
				tabGroup.setCurrentTab(TAB_SHELF);
				return true;
			}
			// 书架的 finish() 保存显示模式（子页面结束时也结束本页面组）
			Activity shelf = getCurrentActivity();
			if (shelf instanceof BookShelfActivity) {
				shelf.finish();
			}
			// Skipped when the shelf's finish has already ended this group.
			if (!isFinishing()) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 外部打开时带入的书城地址（推送），或桌面快捷方式要打开的书籍
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String url = intent.getStringExtra("code_visit_url");
		if (!TextUtils.isEmpty(url)) {
			pendingUrl = url;
			pendingFlag = true;
		}
		// 桌面快捷方式打开的书籍
		final String bookPath = intent.getStringExtra(BookFileHelper.EXTRA_OPEN_BOOK_PATH);
		if (!TextUtils.isEmpty(bookPath)) {
			// With the extra removed, this same Intent object finds no book path if it is handled
			// again, so the book is not reopened.
			intent.removeExtra(BookFileHelper.EXTRA_OPEN_BOOK_PATH);
			// Posted so that the book opens after the current lifecycle call has returned.
			messageHandler.post(new Runnable() {
				@Override
				public void run() {
					FileBrowserHelper.create(Changdu.this).openFileWithDelete(new File(bookPath), true);
				}
			});
		}
	}

	private void initUserHeader() {
		// Every view of the user center (the sign-in and recharge areas, name, avatar and coin
		// fields) shares one click listener; ids missing from the layout are skipped.
		int[] clickIds = new int[] { R.id.rl_sign_area, R.id.sign_button, R.id.sign_tx,
				R.id.rl_charge_area, R.id.recharge_button, R.id.recharge_tx, R.id.name,
				R.id.avatar, R.id.tv_name_tip, R.id.changdu_coin, R.id.changdu_coin_textview,
				R.id.gift_coin };
		for (int id : clickIds) {
			View v = findViewById(id);
			if (v != null) {
				v.setOnClickListener(userCenterClickListener);
			}
		}
		nameText = (TextView) findViewById(R.id.name);
		// Kept so that showUserInfo(null) can put the layout's original text back after logout.
		loggedOutName = nameText == null ? null : nameText.getText();
		changduCoinText = (TextView) findViewById(R.id.changdu_coin_textview);
		giftCoinText = (TextView) findViewById(R.id.gift_coin);
		addNumText = (TextView) findViewById(R.id.add_num_text);
		if (addNumText != null) {
			addNumText.setVisibility(View.GONE);
		}
		// Starts in the logged-out look: default avatar and both counts at 0.
		showUserInfo(null);
	}

	/**
	 * 在当前标签页中打开页面
	 */
	public void showActivity(Class<? extends Activity> clz, Bundle options, int flags) {
		startGroupActivityNamed(null, clz, options, flags);
	}

	/**
	 * 切到书城标签时：有待打开的地址则打开它（BOOK_SHOP 为书城首页），否则回到书城栈顶页面
	 */
	void openPendingTarget() {
		if (pendingFlag) {
			pendingFlag = false;
			// An empty address also takes this branch; only the exact value BOOK_SHOP opens the
			// store home. E.g. "BOOK_SHOP" brings BookStoreActivity to the front, and any other
			// url opens StyleActivity with it.
			if (TextUtils.isEmpty(pendingUrl) || !pendingUrl.equals("BOOK_SHOP")) {
				Bundle args = new Bundle();
				args.putString("code_visit_url", pendingUrl);
				args.putBoolean("from_book_shop", true);
				showActivity(StyleActivity.class, args, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			} else {
				showActivity(BookStoreActivity.class, null,
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		} else {
			// With no pending address, the top page of the store stack is resumed, or the store
			// home is opened if that stack is empty.
			Stack<ActivityRecord> stack = getActivityNameStack(getStackKey());
			if (stack != null && !stack.isEmpty()) {
				resumeTopActivity();
			} else {
				showActivity(BookStoreActivity.class, null,
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
		}
	}

	/**
	 * 打开书城地址
	 * @param switchTab 是否立即切到书城标签
	 */
	public void openUrl(String url, boolean switchTab) {
		pendingUrl = url;
		// With switchTab false, the address stays pending for openPendingTarget.
		pendingFlag = true;
		if (switchTab) {
			selectShopTab();
		}
	}

	public void selectShopTab() {
		if (tabGroup != null) {
			tabGroup.setCurrentTab(TAB_STORE);
		}
	}

	/**
	 * 记录当前显示页面所属的标签（上次阅读标签不换页面，不调用）
	 */
	void setSlidingMode(int tab) {
		slidingMode = tab;
	}

	public void setSlidingEnable(boolean enable) {
		slidingEnabled = enable;
		if (!enable) {
			setPanelOpen(false);
		}
	}

	/**
	 * 打开或收起用户中心面板
	 */
	public void setPanelOpen(boolean open) {
		// Closing is always allowed; opening is ignored while sliding is disabled, and each open
		// refreshes the user info.
		if (menuPanel == null || (open && !slidingEnabled)) {
			return;
		}
		menuPanel.setVisibility(open ? View.VISIBLE : View.GONE);
		if (open) {
			refreshUserInfo();
		}
	}

	public void setTabBarEnabled(boolean enabled) {
		if (tabGroup != null) {
			tabGroup.setEnabled(enabled);
			// ViewGroup.setEnabled does not reach children, so each tab view is set as well.
			for (int i = 0; i < tabGroup.getChildCount(); i++) {
				tabGroup.getChildAt(i).setEnabled(enabled);
			}
		}
	}

	public static boolean isFullScreenStyle() {
		return fullScreenStyle;
	}

	/**
	 * 书架编辑模式下隐藏标签栏，且不能拉出用户中心
	 */
	public static void setEditMode(Activity activity, boolean edit) {
		Activity parent = activity == null ? null : activity.getParent();
		// Only pages hosted inside this group have it as parent; for any other activity the call
		// does nothing.
		if (parent instanceof Changdu) {
			Changdu host = (Changdu) parent;
			host.editMode = edit;
			if (host.tabGroup != null) {
				host.tabGroup.setVisibility(edit ? View.GONE : View.VISIBLE);
			}
			host.setSlidingEnable(!edit);
		}
	}

	/**
	 * 登录状态改变（登录成功）
	 */
	public static void onLoginStateChanged() {
		final Changdu host = instance;
		if (host != null) {
			// Posted to the UI thread, so callers on any thread can trigger the view updates in
			// checkAccountLogin.
			host.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					host.checkAccountLogin();
				}
			});
		}
	}

	@Override
	public boolean canGoBack() {
		return super.canGoBack();
	}

	@Override
	public void goBack() {
		super.goBack();
	}

	/**
	 * 焦点交还给当前子页面
	 */
	public void refreshFocus() {
		if (container != null) {
			container.setFocusable(true);
			container.requestFocus();
		}
		Activity current = getCurrentActivity();
		if (current != null && current.getWindow() != null) {
			current.getWindow().getDecorView().requestFocus();
		}
	}

	/**
	 * 书架显示时：首次显示书架引导
	 */
	public void onShelfShown() {
		// shelfGuideRequested limits the guide attempt to once per instance, even when WizardGuide
		// has not yet marked it shown.
		if (!shelfGuideRequested && !overlayShown && !editMode) {
			shelfGuideRequested = true;
			if (!WizardGuide.isGuideShown(WizardGuide.GuideType.shelf)) {
				showVipMenu = true;
				// 书架在启动窗口显示之前恢复：窗口显示后再弹出引导
				WizardGuide.showGuideAtWithListener(this, WizardGuide.GuideType.shelf,
						new GuideShelfListener(this), 500);
			}
		}
		// Runs on every shelf show, whether or not the guide was started.
		updateShelfBadges();
	}

	/**
	 * 书架翻页时收起用户中心
	 */
	public void onShelfPageChanged() {
		setPanelOpen(false);
	}

	// ---------------------------------------------------------------- 用户信息

	void checkSession() {
		// checkSession tests hasSession, while checkAccountLogin tests isLoggedIn; only the latter
		// also clears the stored userInfo.
		if (SessionManager.hasSession()) {
			refreshUserInfo();
		} else {
			isLoggedIn = false;
			showUserInfo(null);
		}
	}

	void checkAccountLogin() {
		isLoggedIn = SessionManager.isLoggedIn();
		if (isLoggedIn) {
			refreshUserInfo();
		} else {
			setUserInfo(null);
			showUserInfo(null);
		}
	}

	public void refreshUserInfo() {
		// Without a session, no request is sent and the header shows the logged-out state;
		// otherwise the response goes to UserInfoPullListener.
		if (!SessionManager.hasSession()) {
			showUserInfo(null);
			return;
		}
		String url = new NetWriter().url(ACT_USER_INFO);
		new NetRequest().pull(NetRequest.RequestType.ACT, ACT_USER_INFO, url,
				ProtocolData.GetUserInfoResponse.class, null, null, new UserInfoPullListener(this), true);
	}

	private void pullTopics() {
		String url = new NetWriter().url(ACT_TOPIC_QUICK);
		new NetRequest().pull(NetRequest.RequestType.ACT, ACT_TOPIC_QUICK, url,
				ProtocolData.TopicQuickResponse.class, null, null, new TopicQuickPullListener(this), true);
	}

	void setUserInfo(ProtocolData.GetUserInfoResponse info) {
		// A response whose resultState is not 10000 is stored as null, so both badges read it as
		// no user.
		if (info != null && info.resultState != 10000) {
			info = null;
		}
		userInfo = info;
		// 会话跟着用户信息（如资料保存后的昵称、性别），资料编辑页从会话取值
		if (info != null && SessionManager.isLoggedIn()) {
			SessionManager.getSession().update(info);
		}
	}

	/**
	 * 显示用户中心：未登录时显示登录提示；币数增加时显示“+n”并逐步增加到新值
	 */
	void showUserInfo(ProtocolData.GetUserInfoResponse info) {
		View tip = findViewById(R.id.tv_name_tip);
		// A null or non-10000 result resets the header: name text, visible login tip, default
		// avatar and both counts at 0.
		if (info == null || info.resultState != 10000) {
			if (nameText != null) {
				nameText.setText(loggedOutName);
			}
			if (tip != null) {
				tip.setVisibility(View.VISIBLE);
			}
			avatarBitmap = null;
			((ImageView) findViewById(R.id.avatar)).setImageResource(R.drawable.default_avatar);
			setCountText(changduCoinText, 0);
			setCountText(giftCoinText, 0);
			return;
		}
		if (nameText != null) {
			String name = TextUtils.isEmpty(info.nickName) ? info.userName : info.nickName;
			SessionCallback user = SessionManager.getSession();
			if (TextUtils.isEmpty(name) && user != null) {
				name = user.getNickName();
			}
			nameText.setText(name);
		}
		if (tip != null) {
			tip.setVisibility(View.GONE);
		}
		// 用户信息给出的头像
		if (!TextUtils.isEmpty(info.avatarUrl)) {
			avatarLoader.pullDrawable(null, info.avatarUrl, 0, new ImageLoader.ImageLoadCallback() {
				@Override
				public void onPulled(int code, Drawable drawable, String name) {
					// Only a successful load of a bitmap drawable replaces the avatar; otherwise
					// the previous image stays.
					if (code == 0 && drawable instanceof BitmapDrawable) {
						avatarBitmap = ((BitmapDrawable) drawable).getBitmap();
						((ImageView) findViewById(R.id.avatar)).setImageBitmap(avatarBitmap);
					}
				}
			});
		}
		// The text currently shown is the starting point; unparseable text counts as 0.
		int shownCoins = readCount(changduCoinText);
		if (changduCoinText != null && info.money > shownCoins) {
			// No "+n" hint appears when the shown count is 0, e.g. on the first fill after the
			// logged-out reset.
			if (shownCoins > 0) {
				showAddNum(info.money - shownCoins);
			}
			coinTarget = info.money;
			// the count starts where whole steps end on the balance (the ticker stops before passing it)
			int step = computeStep(info.money);
			// E.g. shown 100 and balance 300: the step is 15, 200/15 gives 13 whole steps, so the
			// count starts at 300 - 195 = 105, and 13 steps of 15 from 105 land exactly on 300.
			setCountText(changduCoinText, info.money - (info.money - shownCoins) / step * step);
			cancelTimer(balanceTimer);
			balanceTimer = startTicker(countUpHandler);
		} else {
			// A balance that is equal or lower is shown at once, with no animation.
			setCountText(changduCoinText, info.money);
		}
		int shownGift = readCount(giftCoinText);
		// The gift count keeps its current text and counts toward giftMoney from there.
		if (giftCoinText != null && info.giftMoney > shownGift) {
			giftCoinTarget = info.giftMoney;
			cancelTimer(giftTimer);
			giftTimer = startTicker(coinCountHandler);
		} else {
			setCountText(giftCoinText, info.giftMoney);
		}
	}

	private void showAddNum(int added) {
		if (addNumText == null) {
			return;
		}
		// Any running fade is cancelled, so two timers never drive the same hint.
		cancelTimer(addNumTimer);
		addNumAlpha = 0;
		addNumAlphaMax = 255;
		addNumText.setText("+" + added);
		addNumText.setPadding(0, 0, 0, 0);
		addNumText.setVisibility(View.VISIBLE);
		addNumTimer = startTicker(coinFadeHandler);
	}

	/**
	 * 每次递增的步长：约20次到达目标，至少为1
	 */
	int computeStep(int target) {
		// E.g. 300 gives 15; any target under 20, including 0 or a negative one, gives 1.
		int step = target / 20;
		return step > 0 ? step : 1;
	}

	void updateMessageBadge() {
		View badge = findViewById(R.id.message_badge);
		if (badge != null) {
			// Shown only while the stored user info reports a positive ticket count.
			badge.setVisibility(userInfo != null && userInfo.ticket > 0 ? View.VISIBLE : View.GONE);
		}
	}

	void updateShelfBadges() {
		View badge = findViewById(R.id.vip_badge);
		if (badge != null) {
			badge.setVisibility(userInfo != null && userInfo.vipLevel > 0 ? View.VISIBLE : View.GONE);
		}
	}

	void applyTopics(ProtocolData.TopicQuickResponse response) {
		// A null response or a result other than RESULT_OK is ignored, and the earlier topics
		// stay.
		if (response == null || response.resultState != NdDataConst.RESULT_OK) {
			return;
		}
		topics = response;
		if (topics.advs != null && !topics.advs.isEmpty() && !overlayShown) {
			ViewGroup root = (ViewGroup) findViewById(R.id.shell_root);
			if (root != null) {
				PandaAdvView advView = new PandaAdvView(this);
				// Only the first ad is offered; the show result decides whether later calls and
				// the shelf guide are held back.
				overlayShown = advView.show(root, topics.advs.get(0), new AdvClickCallbackImpl(advView),
						new GuideCloseCallback(this));
			}
		}
	}

	/**
	 * 签到：成功（10000 或 10001）时显示奖励文字并刷新用户信息（币数增加时显示“+n”）
	 */
	void signIn() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The sign request runs on a worker thread and is skipped without a network; the
				// result is handled back on the UI thread.
				final ProtocolData.BaseResponse response = DownloadHelper.isNetworkAvailable()
						? NdDataHelper.getSignData() : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 10000 and 10001 both count as success; a null response, as when offline,
						// shows the network error toast.
						if (response != null && (response.resultState == 10000 || response.resultState == 10001)) {
							NdDataHelper.setLastSignTime(System.currentTimeMillis());
							if (!TextUtils.isEmpty(response.errMsg)) {
								ToastUtil.show(response.errMsg);
							}
							refreshUserInfo();
						} else {
							ToastUtil.show(R.string.comment_sign_network_error);
						}
					}
				});
			}
		}, "SignIn").start();
	}

	private class AdvClickCallbackImpl implements PandaAdvView.AdvClickCallback {
		private final PandaAdvView advView;

		AdvClickCallbackImpl(PandaAdvView view) {
			advView = view;
		}

		@Override
		public void onAdvClick(String href) {
			// The overlay closes before any navigation; an empty href only closes it.
			advView.close();
			if (!TextUtils.isEmpty(href)) {
				openUrl(href, true);
			}
		}
	}

	// ---------------------------------------------------------------- 计数动画

	private Timer startTicker(final Handler handler) {
		Timer timer = new Timer();
		// java.util.Timer runs on its own thread, so the task only posts message 1, and the
		// handler does the view work on its own thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}, ANIM_PERIOD_MS, ANIM_PERIOD_MS);
		return timer;
	}

	private static void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}

	private static int readCount(TextView view) {
		if (view == null) {
			return 0;
		}
		try {
			// Empty or non-numeric text throws and reads as 0.
			return Integer.valueOf(view.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void setCountText(TextView view, int value) {
		if (view != null) {
			view.setText(String.valueOf(value));
		}
	}
}
