/*
 * Shows a panel where a logged-in user picks or types a coin amount, adds an optional message, and
 * sends a reward for a book. onCreate loads at once when a session exists; otherwise it opens the
 * login screen, and onResume runs the deferred load through pendingLoad. readIntent picks one of
 * two modes: an action-URL mode, where the URL is rewritten to the 40006 and 40010 action ids, or
 * a bookId/resType mode. That mode decides how buildRewardUrl builds the request and whether
 * submitReward also posts a form body. bindRewardPanel reads rewardInfo, which must be set before
 * it runs, and builds the six-cell amount grid, whose selection is tracked by selectedIndex and
 * coinViews.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageOptions;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.net.NetRequest;
import com.tormelin.http.ParamEncoder;
import com.tormelin.util.ClickGuard;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.fenlevel.swreader.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ReWardActivity extends BaseActivity {
	public static final String EXTRA_ACTION_URL = "ndAction_url";
	public static final String EXTRA_REWARD = "reward";
	public static final String EXTRA_RES_TYPE = "resType";
	public static final String EXTRA_BOOK_ID = "bookId";
	
	public static final String EXTRA_REWARD_CALLBACK = "reward_callback";
	public static final String EXTRA_PYH_TITLE = "pyh_title";// 品阅会
	public static final String EXTRA_PYH_TAG = "pyh_tag";// 品阅会
	
	private static final int TYPE_NONE = 0;
	private static final int TYPE_COIN = 1;
	private static final int TYPE_TICKET = 2;
	/**
	 * Index into rewardAmounts, so 2 is the third cell; bindRewardPanel pre-selects the cell with
	 * i == 2 to match this default.
	 */
	private static final int DEFAULT_SELECTION = 2;
	private static final int MIN_SELECTION = 2;
	private static final long MIN_SEND_INTERVAL = 5000L;
	private ArrayList<View> coinViews = new ArrayList<View>();
	/**
	 * Six entries laid out as three rows of two cells. The array is static, so every instance of
	 * this activity shares it, and each bind overwrites it.
	 */
	private static int[] rewardAmounts = new int[6];
	
	int selectedIndex = DEFAULT_SELECTION;
	String rewardUrl;
	/**
	 * Reset to 0 each time buildRewardUrl rejects an amount.
	 */
	long lastAmount = 0;

	View rootView;
	private NetRequest netRequest;
	private String actionUrl;
	private int resType = -1;
	private String bookId;
	Boolean isReward;
	private String pyhTitle;
	private boolean pyhFlag = false;
	
	String commentHint;
	ProtocolData.Response_40010 rewardInfo;
	private boolean pendingLoad; // 等待登录后再读取数据
	private boolean loginJustOpened;
	private boolean loaded;

	NdActionDispatcher actionRouter;

	Handler loginHandler = new LoginHandler(this);

	Handler sendHandler = new RewardResultHandler(this);
	
	Handler finishHandler = new FinishHandler(this);

	/*
	 * ===========================================================
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward);
		initViews();
		if (SessionManager.isLoggedIn()) {
			pendingLoad = false;
			readIntent();
			loadData();
		} else {
			pendingLoad = true;
			// onResume runs right after onCreate, while the login screen is still starting and no
			// session exists yet; this flag absorbs that one resume so the screen does not close
			// at once.
			loginJustOpened = true;
			startActivity(new Intent(this, UserLoginActivity.class));
		}
	}

	/**
	 * pendingLoad makes the intent read and load happen once, after returning from login; later
	 * resumes do not reload. With no session at resume time, other than the resume right after
	 * opening the login screen, the screen closes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (SessionManager.isLoggedIn()) {
			if (pendingLoad) {
				readIntent();
				loadData();
				pendingLoad = false;
			}
		} else if (loginJustOpened) {
			loginJustOpened = false;
		} else {
			ToastUtil.show(R.string.please_login, Gravity.CENTER, 0);
			finish();
		}
	}

	/*
	 * ===========================================================
	 */
	/**
	 * 初始化界面
	 */
	private void initViews() {
		rootView = findViewById(R.id.reward_main);
		
		rootView.findViewById(R.id.tv_back).setOnClickListener(
				// 关闭
				 new CloseClickListener(this));
	}

	private void readIntent() {
		Intent intent = getIntent();
		actionUrl = intent.getStringExtra(EXTRA_ACTION_URL);
		isReward = intent.getBooleanExtra(EXTRA_REWARD, true);
		// Example: "...actionid=40012&x=1" becomes actionUrl "...actionid=40006&x=1", then
		// rewardUrl "...actionid=40010&x=1". rewardUrl stays null when 40006 is absent.
		if (actionUrl != null && actionUrl.indexOf("actionid=40012") != -1) {
			// actionid=40012转换为actionid=40006
			actionUrl = actionUrl.replaceFirst("actionid=40012", "actionid=40006");
		}
		if (actionUrl != null && actionUrl.indexOf("actionid=40006") != -1) {
			// 打赏信息的地址使用actionid=40010
			rewardUrl = actionUrl.replaceFirst("actionid=40006", "actionid=40010");
		}
		// 不带actionurl时的用法
		if(StringUtil2.isEmpty(actionUrl)){
			// bookId and resType are read only when no action URL is given; resType stays -1 if
			// the extra is missing.
			bookId = intent.getStringExtra(EXTRA_BOOK_ID);
			resType = intent.getIntExtra(EXTRA_RES_TYPE, -1);
		}
		pyhTitle = intent.getStringExtra(EXTRA_PYH_TITLE);
		pyhFlag = intent.getBooleanExtra(EXTRA_PYH_TAG, false);
		
		commentHint = getString(R.string.reward_message_comment);
		if (pyhFlag) {
			commentHint = getString(R.string.reward_message_comment_pyh);
		}
	}

	/*
	 * ===========================================================
	 */
	/**
	 * 读取数据
	 */
	private void loadData() {
		// Skipped when a wait indicator is already showing.
		if (!isWaiting()) {
			showWaiting(false, 1);
		}
 
		new RewardInfoLoader(this).start();
	}

	/**
	 * 绑定数据
	 */
	final void bindRewardPanel() {
		// 传递的信息
		String[] strArray = getResources().getStringArray(R.array.rewardComment);
		rootView.findViewById(R.id.tv_send).setOnClickListener(
				// 确定
				new RewardButtonClickListener(this));
		rootView.findViewById(R.id.btn_recharge).setOnClickListener(
				// 充值
				new LoginCheckClickListener(this));

		// 数字输入框
		final EditText etNum = (EditText) rootView.findViewById(R.id.editText_coin);
		etNum.setOnFocusChangeListener(new InputFocusListener(this, etNum, strArray));
		// 留言输入框
		final EditText etCommit = (EditText) rootView.findViewById(R.id.editText_content);
		// The reward variant uses the third entry of rewardComment, so that array needs at least
		// three items.
		if (!isReward) {
			etCommit.setHint(commentHint);
		} else {
			etCommit.setHint(strArray[2]);
		}
		etCommit.setOnFocusChangeListener(new HintFocusListener(this, etCommit));
		etCommit.setOnTouchListener(new ContentTouchListener(this));

		// 头像
		ImageView userImg = (ImageView) rootView.findViewById(R.id.img_user);
		ImageOptions imgOptions = BitmapUtil.getDefaultOptions(R.drawable.default_avatar);
		ClickGuard.loadImage(rewardInfo.uImg, userImg, imgOptions.width, imgOptions.height);

		// 用户名
		final TextView nameView = (TextView) rootView.findViewById(R.id.tv_userName);
		nameView.setText(rewardInfo.nickName);

		// 余额
		final TextView balanceView = (TextView) rootView.findViewById(R.id.tv_balance);
		balanceView.setText(Integer.toString(rewardInfo.coin));

		// 给谁打赏
		final TextView rewardToView = (TextView) rootView.findViewById(R.id.reward_to);
		rewardToView.setText(rewardInfo.bookName);

		rootView.findViewById(R.id.panel_content).setOnClickListener(
				new PanelClickListener(this, etCommit, userImg));

		// 屏幕密度 与界面调整有关
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Densities above 240 dpi count as a pad layout; each cell's panel_selector then loses its
		// right padding.
		boolean isPad = dm.densityDpi > 240;
		int pLeft = ClickGuard.dipToPx(-5.0F);
		// 数据
		for (int i = 0; i < rewardAmounts.length; i++) {
			// Slots past the server list become 0. For example, with 4 rewards, indices 4 and 5
			// hold 0.
			rewardAmounts[i] = i < rewardInfo.rewards.size() ? rewardInfo.rewards.get(i).reward : 0;
		}

		// 创建打赏数据项
		final int rows = rewardAmounts.length / 2;
		final int lastRowIndex = rows - 1;
		LinearLayout layoutOneLine = null;
		LinearLayout parent = (LinearLayout) rootView.findViewById(R.id.layout_coin_item);
		for (int i = 0; i < rewardAmounts.length; i++) {
			// j is the column and k is the row. For example, i=3 gives j=1, k=1, the right cell of
			// the second row; a new row layout starts whenever j is 0.
			int j = i % 2;
			int k = i / 2;
			if (j == 0) {
				layoutOneLine = new LinearLayout(this);
				parent.addView(layoutOneLine,
						new android.view.ViewGroup.LayoutParams(-1, -2));
			}
			LinearLayout oneCoinBox = (LinearLayout) View.inflate(this,
					R.layout.meta_hasten_exchange_item, null);
			// j is only 0 or 1 and k never exceeds lastRowIndex, so the right and bottom lines
			// show on every cell; left and top show only on the first column and first row.
			oneCoinBox.findViewById(R.id.line_right).setVisibility(j <= 1 ? View.VISIBLE : View.GONE);
			oneCoinBox.findViewById(R.id.line_bottom).setVisibility(k <= lastRowIndex ? View.VISIBLE : View.GONE);
			oneCoinBox.findViewById(R.id.line_left).setVisibility( j==0 ? View.VISIBLE : View.GONE);
			oneCoinBox.findViewById(R.id.line_top).setVisibility(k == 0 ? View.VISIBLE : View.GONE);

			if (isPad) {
				View panel = oneCoinBox.findViewById(R.id.panel_selector);
				panel.setPadding(panel.getPaddingLeft(), panel.getPaddingTop(),
						0, panel.getPaddingBottom());
			}

			if (i < rewardInfo.rewards.size() && rewardInfo.rewards.get(i).ticket > 0) {
				oneCoinBox.findViewById(R.id.give_ticket).setVisibility(View.VISIBLE);
			}

			View selector = oneCoinBox.findViewById(R.id.selector);
			// coinViews keeps cells in index order, which updateSelection compares with
			// selectedIndex.
			coinViews.add(selector);
			if (i == 2) {
				selector.setSelected(true);
			}
			SkinManager.getInstance().apply(selector,false);
			// The selector and its enclosing box get listeners with the same index, so a tap on
			// either picks the same amount.
			selector.setOnClickListener(new CoinItemClickListener(this, i, strArray));
			oneCoinBox.setOnClickListener(new CoinItemClickListener(this, i, strArray));

			TextView coin = (TextView) oneCoinBox.findViewById(R.id.scale);
			coin.setText(String.valueOf(rewardAmounts[i]));
			coin.getViewTreeObserver().addOnGlobalLayoutListener(
					new ScaleLayoutListener(this, coin, isPad, pLeft));
			// Full width with weight 1 splits each row equally between its two cells.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
			lp.weight = 1;
			layoutOneLine.addView(oneCoinBox, lp);
		}
		initActionRouter();
		clearWindowFlags();
		// The panel is made visible only after all views are bound.
		rootView.setVisibility(View.VISIBLE);
	}

	/*
	 * ===========================================================
	 */
	final void submitReward() {
		// 生成打赏的URL
		String url = buildRewardUrl();
		// 正常情况
		if (!StringUtil2.isEmpty(url)) {
			// A null URL means buildRewardUrl already rejected the input and showed a toast, so
			// nothing is sent.
			if (!isWaiting()) {
				showWaiting(false, 1, true);
			}
			
			if(StringUtil2.isEmpty(actionUrl)){// 不带actionurl时的用法
				postRewardUrl(url);
			}else{
				byte[] params=buildCommentBody();	
				postReward(url, params);
			}
		}
	}

	private void postReward(String url, byte[] params) {
		netRequest = new NetRequest();
		// Request code 7001, parsed as Response_40006, with the encoded message as the body; the
		// result is handled by RewardPullListener.
		netRequest.pull(NetRequest.RequestType.ACT,
				7001, url,
				ProtocolData.Response_40006.class, null, null,new RewardPullListener(this),
				params);
	}

	private void postRewardUrl(String url) {
		new RewardResultFetcher(this, url).start();
	}

	private String buildRewardUrl() {
		// 选择的金币数
		int amount = (selectedIndex >= 0 && selectedIndex < rewardAmounts.length) ? rewardAmounts[selectedIndex]
				: 0;
		final EditText etNum = (EditText) rootView.findViewById(R.id.editText_coin);
		String num = etNum.getText().toString();
		if (!TextUtils.isEmpty(num)) {
			try {
				// Throws for non-digits such as "12a" or for values beyond the int range; the
				// request is then aborted.
				amount = Integer.valueOf(num);
			} catch (Exception e) {
				Logger.logException(e);
				final Toast toast = Toast.makeText(this, R.string.reward_coin_not_enough,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				lastAmount = 0;
				return null;
			}
		}

		if (amount <= 0) {
			final Toast toast = Toast.makeText(this, R.string.reward_coin_hint,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			lastAmount = 0;
			return null;
		}

		// Amounts from 1 to 19 are rejected here; 20 is the smallest accepted value.
		if (amount < 20) {
			// 检查最少20个币
			final Toast toast = Toast.makeText(this, R.string.reward_min_hint,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			lastAmount = 0;
			return null;

		}
		// 留言内容
		// 留言输入框
		final EditText etContent = (EditText) rootView.findViewById(R.id.editText_content);
		String content = etContent.getText().toString();
		// An empty or all-blank message falls back to the current hint text.
		if ((TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim()))
				&& !TextUtils.isEmpty(etContent.getHint())) {
			content = etContent.getHint().toString();
		}
		String url;
		if(StringUtil2.isEmpty(actionUrl)){// 不带actionurl时的用法
			// In bookId mode only resType and the amount go into the action 30007 URL; the message
			// is not sent.
			NetWriter netWriter = new NetWriter();
			netWriter.append("resType", resType);
			netWriter.append("resCoin", amount);
			url = netWriter.url(30007);
		}else{
			StringBuffer buffer = new StringBuffer();
			buffer.append(actionUrl);
			buffer.append("&RewardNum=").append(amount);
			// The single-argument URLEncoder.encode uses the platform default charset.
			buffer.append("&Msg=").append(URLEncoder.encode(content));
			url = UrlUtils.processUrl(buffer.toString()); // 打赏ACTION
		}
		return url;
	}

	private byte[] buildCommentBody() {
		// 留言内容
		// 留言输入框
		final EditText etContent = (EditText) rootView.findViewById(R.id.editText_content);
		String content = etContent.getText().toString();
		// Uses the same hint fallback as buildRewardUrl, so the URL and the body carry the same
		// message.
		if ((TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim()))
				&& !TextUtils.isEmpty(etContent.getHint())) {
			content = etContent.getHint().toString();
		}
		
		byte[] requestBody = null;
		try {
			// The title parameter is added only when a pyh title was passed in the intent.
			if(!TextUtils.isEmpty(pyhTitle)){
				requestBody = ParamEncoder.encode(new ParamEncoder.Param("content", URLEncoder.encode(content)),new ParamEncoder.Param("title", URLEncoder.encode(pyhTitle)));
			}else{
				requestBody = ParamEncoder.encode(new ParamEncoder.Param("content", URLEncoder.encode(content)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	/*
	 * ===========================================================
	 */
	/**
	 * 更新选中效果
	 */
	final void updateSelection() {
		// Nothing to update before bindRewardPanel has built the cells.
		if (coinViews == null || coinViews.size() <= 0) {
			return;
		}
		final int s = coinViews.size();
		for (int i = 0; i < s; i++) {
			View v = coinViews.get(i);
			if (v != null) {
				// View.findViewById returns the view itself when its own id matches, and the
				// stored views are the selectors.
				View selector = v.findViewById(R.id.selector);
				selector.setSelected(i == selectedIndex);
			}
		}
	}

	/*
	 * ===========================================================
	 */
	private void initActionRouter() {
		actionRouter = NdActionDispatcher.getInstance(this);
	}
	
	private void clearWindowFlags() {
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		// Clears fullscreen and no-limits layout so the panel lays out inside the normal window
		// area.
		final boolean fullscreen = (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (fullscreen) {
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
		}
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	@Override
	protected boolean finishSpecify(){
		// Hides the keyboard first, then sends message 2 to finishHandler after 200 ms.
		ClickGuard.hideKeyboard(rootView);
		finishHandler.sendEmptyMessageDelayed(2, 200);
		return true;
	}
	
}
