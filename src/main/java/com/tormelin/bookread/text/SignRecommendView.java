/*
 * Page that shows a daily sign-in strip above a grid of recommended books. onCreate inflates the
 * layout, reads layout and cache settings, looks up the views and calls refresh. refresh requests
 * sign data through the shared request manager with dataCallback, and may draw the sign panel at
 * once. Book lists held in pushBookList are drawn by showContent or replaced by an error view in
 * showError. Signing runs SignRequest on the request manager, which posts a runnable back through
 * the activity's UI thread.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.BaseBrowserActivity;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageOptions;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.page.BasePage;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

public class SignRecommendView extends BasePage {
	// 签到项：已签到
	private static final int ITEM_STATE_SIGNED = 2;
	// 显示签到的动画
	static final int MSG_SHOW_SIGN_ANIM = 9111001;
	// 签到完成
	static final int MSG_SIGN_FINISH = 9111002;	
	// 登录
	static final int REQUEST_CODE_SIGN_LOGIN = 10086;
	/**
	 * Day item states for createSignDayView. Together with ITEM_STATE_SIGNED (2, days already
	 * signed) the three values must stay distinct.
	 */
	private static final int ITEM_STATE_NORMAL = 0x00; 
	private static final int ITEM_STATE_CURRENT = 0x01;

	private View rootView;

	private LinearLayout container;

	private View none;

	private TextView textView;

	private ScrollView scrollView;

	/**
	 * Built when the page is constructed, so it already exists when initDefaultViews attaches it
	 * to replaceButton.
	 */
	private View.OnClickListener replaceClickListener = new ReplaceClickListener(this);
	// 切换按钮
	Button replaceButton;
	// 推书列表
	ArrayList<RecommendData> pushBookList;
	
	/**
	 * Shared instance taken in initData; onDestroy sets it to null, which turns requestSign and
	 * loadSignState into no-ops.
	 */
	private RecommendRequestManager requestManager;
	
	/**
	 * Rows, columns, item width and row height for the book grid; also supplies the page size of
	 * the sign-state request.
	 */
	private RecommendHelper.LayoutInfo layoutInfo;
	private String signCacheKey;
	private ImageOptions coverOptions;

	View recommendTable;
	
	View signTable;
	View driver;

	/**
	 * Receives MSG_SHOW_SIGN_ANIM from showSignDays one second after an already-signed strip is
	 * drawn.
	 */
	Handler handler = new ReaderHandler(this);

	private LinearLayout layout_sign;
	private View loginLayout;
	TextView tv_sign;
	private View logoutLayout;
	Button btn_sign;
	View signedGet;

	/**
	 * createSignDayView sets this to the current day's item. Each rebuild of the strip resets it
	 * to null, so it stays null when no shown item is the current day, such as when logged out.
	 */
	View todaySignView;// 顯示簽到動效时用到的控件
	/**
	 * One-based number of today's day in the strip, computed as complete + 1; for example, 3
	 * completed days make day 4 current.
	 */
	int currentSignDay;
	/**
	 * loadSignState passes signDayIndex + 1 to buildRequest; nothing in this class changes it, so
	 * the value sent is 1.
	 */
	int signDayIndex = 0;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// rootView must exist before the init calls, which all look up views in it; getView
		// returns it.
		rootView = View.inflate(activity, R.layout.label_recommend, null);
		// initData must run before refresh, because loadSignState needs requestManager, layoutInfo
		// and signCacheKey.
		initData();
		// The views are found before refresh, because refresh may call showSignDays, which skips
		// any panel still null.
		initDefaultViews();
		initSignViews();
		refresh();
	}

	private void initData() {
		layoutInfo = RecommendHelper.getLayoutInfo(activity);
		signCacheKey = RecommendHelper.getCacheKey();		
		coverOptions = BitmapUtil.createImageOptions(R.drawable.shelf_default_cover);
		requestManager = RecommendRequestManager.getInstance();
	}

	private void initDefaultViews() {		
		none = rootView.findViewById(R.id.none);
		none.setVisibility(View.GONE);	
		textView = (TextView) rootView.findViewById(R.id.textView);
		
	      
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        //水平布局去滚动条
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFadingEdgeLength(0);//去除边框黑色阴影
        scrollView.setHorizontalFadingEdgeEnabled(false);
        // The content stretches to the scroll view's height when it is shorter than the viewport.
        scrollView.setFillViewport(true);
        scrollView.setVisibility(View.VISIBLE);
        
        container = (LinearLayout) rootView.findViewById(R.id.container);
        container.setOrientation(LinearLayout.VERTICAL);
        
        replaceButton = (Button) rootView.findViewById(R.id.replace);
		replaceButton.setOnClickListener(replaceClickListener);
		
	}

	private void initSignViews() {
		recommendTable = rootView.findViewById(R.id.tabel_recommend);
		signTable = rootView.findViewById(R.id.tabel_sign);
		driver = rootView.findViewById(R.id.driver);
		layout_sign = (LinearLayout) rootView.findViewById(R.id.layout_sign);
		loginLayout = rootView.findViewById(R.id.panel_login);
		tv_sign = (TextView) rootView.findViewById(R.id.tv_sign);
		logoutLayout = rootView.findViewById(R.id.panel_logout);
		btn_sign = (Button) rootView.findViewById(R.id.btn_sign);
		SkinManager.getInstance().applyButtonStyle(btn_sign, false);
		signedGet = rootView.findViewById(R.id.panel_signed);
	}

	/**
	 * Requests sign data again, then draws the sign panel with its button and no slide-in when
	 * NdDataHelper.needSignIn() reports true.
	 */
	@Override
	public void refresh() {
		super.refresh();
		loadSignState();
		if (NdDataHelper.needSignIn()) {
			setSignPanel(true, false);
		}
	}
	
	/**
	 * needSign true shows the sign button; false shows the signed panel and schedules the sign
	 * animation. focus is passed on as the slide-in flag. The strip gets 7 empty reward texts, so
	 * at most 5 days are drawn and each day's reward label is empty. For example, refresh passes
	 * (true, false) and onActivityResult passes (false, true).
	 */
	private void setSignPanel(boolean needSign, boolean focus) {
		// The day strip (a week; the rewards and the days signed are not sent) with the sign button.
		showSignDays(new ArrayList<String>(java.util.Collections.nCopies(7, "")), 0, focus, !needSign,
				SessionManager.isLoggedIn());
	}

	/**
	 * SignRequest uses this to hand its results to the UI thread; the runnable is dropped when the
	 * page has no activity.
	 */
	private void runOnUi(Runnable runnable) {
		if (activity != null && runnable != null) {
			activity.runOnUiThread(runnable);
		}
	}

	/**
	 * Rebuilds the day strip from coinData, which holds one reward text per day in order. complete
	 * is the number of days already signed. It then toggles the login, logout, button and signed
	 * panels. side slides both tables in, and hasSign schedules the sign animation.
	 */
	private void showSignDays(ArrayList<String> coinData, final int complete, final boolean side,
			boolean hasSign, final boolean hasLogin) {
		// 显示连续签到的天数
		currentSignDay = complete + 1;
		if (layout_sign != null && coinData != null && !coinData.isEmpty()) {
			todaySignView = null;
			layout_sign.removeAllViews();
			int size = coinData.size();
			int start = 1;
			// A logged-in strip shows a 5-day window around today. With 7 days: complete 0 gives
			// days 1 to 5; complete 3 gives 2 to 6 with day 4 in the middle; complete 5 hits the
			// end and gives 3 to 7. In each case the last day shown is at most the list size, so
			// coinData.get stays in range. A logged-out strip starts at day 1.
			if (size > 5 && hasLogin) {
				if (complete - 1 < start) {
					size = 5;
				} else if (complete + 3 > size) {
					start = size - 4;
					size = 5;
				} else {
					start = complete - 1;
					size = 5;
				}
			} else if (size > 5) {
				size = 5;
			}
			// One MATCH_PARENT params object with weight 1 is shared by every item, so the shown
			// days split the strip width equally.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
			params.weight = 1;
			for (int i = 0; i < size; i++) {
				// Logged out, every day is normal. Logged in, the current day is marked and
				// earlier days are signed; for the window 2 to 6 with day 4 current, days 2 and 3
				// are signed and 5 and 6 are normal.
				int state = ITEM_STATE_NORMAL;
				if (hasLogin) {
					if (start + i == currentSignDay) {
						state = ITEM_STATE_CURRENT;
					} else if (start + i < currentSignDay) {
						state = ITEM_STATE_SIGNED;
					}
				}
				View item = createSignDayView(start + i, coinData.get(start + i - 1), state);
				if (item != null) {
					layout_sign.addView(item, params);
				}
			}
		}

		if (loginLayout != null) {
			loginLayout.setVisibility(hasLogin ? View.VISIBLE : View.GONE);
		}

		if (tv_sign != null && activity != null) {
			// The counter shows complete, the number of signed days, not currentSignDay.
			tv_sign.setText(activity.getString(R.string.comment_sign_accumulate, complete));
		}

		if (logoutLayout != null) {
			logoutLayout.setVisibility(!hasLogin ? View.VISIBLE : View.GONE);
		}

		if (btn_sign != null) {
			// Once signed, the button is hidden and signedGet is shown. Logged in, the button
			// signs; logged out, it opens login.
			btn_sign.setVisibility(!hasSign ? View.VISIBLE : View.GONE);
			btn_sign.setText(hasLogin ? R.string.comment_sign : R.string.comment_login);
			btn_sign.setOnClickListener(hasLogin ? signClickListener : loginClickListener);
		}

		if (signedGet != null) {
			signedGet.setVisibility(hasSign ? View.VISIBLE : View.GONE);
		}

		if (side && signTable != null && recommendTable != null && driver != null) {
			// 需要移动屏幕的像素数
			signTable.measure(0, 0);
			int height = signTable.getMeasuredHeight();

			TranslateAnimation signSlide = new TranslateAnimation(0, 0, -height, 0);
			signSlide.setDuration(700);

			TranslateAnimation recommendSlide = new TranslateAnimation(0, 0, -height, 0);
			recommendSlide.setDuration(700);

			signTable.setVisibility(View.VISIBLE);
			driver.setVisibility(View.VISIBLE);
			signTable.clearAnimation();
			signTable.startAnimation(signSlide);
			recommendTable.clearAnimation();
			recommendTable.startAnimation(recommendSlide);
		}

		// The 1000 ms delay starts the sign animation after the 700 ms slide-in has had time to
		// end.
		if (hasSign && handler != null) {
			handler.sendEmptyMessageDelayed(MSG_SHOW_SIGN_ANIM, 1000);
		}

	}

	/**
	 * Builds one day item from style_sign_item, with a 1-based day label and its reward text. The
	 * current and signed states both set the sign image, and only signed also shows imgv_right.
	 * The current state records todaySignView, and any other state value leaves the item plain.
	 * Returns null when the page has no activity, and the caller then skips it.
	 */
	private View createSignDayView(int index, String coverCoin, int state) {
		View ret = null;
		if (activity != null) {
			ret = View.inflate(activity, R.layout.style_sign_item, null);

			TextView day = (TextView) ret.findViewById(R.id.day);
			if (day != null) {
				day.setText(activity.getString(R.string.comment_sign_day, index));
			}
			TextView get = (TextView) ret.findViewById(R.id.get);
			if (get != null) {
				get.setText(coverCoin);
			}

			switch (state) {
			case ITEM_STATE_NORMAL: {

			}
				break;
			case ITEM_STATE_CURRENT: {
				ImageView img = (ImageView) ret.findViewById(R.id.imgv);
				if (img != null) {
					img.setImageResource(R.drawable.comment_sign_font);
				}
				SkinManager.getInstance().applyImageStyle(img, false);
				todaySignView = ret;
			}
				break;
			case ITEM_STATE_SIGNED: {
				ImageView img = (ImageView) ret.findViewById(R.id.imgv);
				if (img != null) {
					img.setImageResource(R.drawable.comment_sign_font);
				}
				ImageView imgv_right = (ImageView) ret.findViewById(R.id.imgv_right);
				if (imgv_right != null) {
					imgv_right.setVisibility(View.VISIBLE);
				}
				SkinManager.getInstance().applyImageStyle(img, false);
			}
				break;
			default: {

			}
				break;
			}
		}
		return ret;
	}
	
	
	/**
	 * Reverses the slide-in: both tables move up by the sign table's measured height over 700 ms.
	 * The sign table is made visible first so the move can be seen, and HideSignAnimationListener
	 * receives the end of the sign table's animation.
	 */
	final void hideSignAnimation() {
		if (signTable != null && recommendTable != null) {

			// 需要移动屏幕的像素数
			signTable.measure(0, 0);
			int height = signTable.getMeasuredHeight();

			TranslateAnimation signSlide = new TranslateAnimation(0, 0, 0, -height);
			signSlide.setDuration(700);

			signSlide.setAnimationListener(new HideSignAnimationListener(this));

			TranslateAnimation recommendSlide = new TranslateAnimation(0, 0, 0, -height);
			recommendSlide.setDuration(700);

			signTable.setVisibility(View.VISIBLE);
			signTable.clearAnimation();
			signTable.startAnimation(signSlide);
			recommendTable.clearAnimation();
			recommendTable.startAnimation(recommendSlide);
		}
	}
	
	/**
	 * Both sign-button listeners are created with the page, before onCreate, so showSignDays can
	 * always choose one.
	 */
	private View.OnClickListener loginClickListener = new LoginClickListener(this);

	private View.OnClickListener signClickListener = new SignClickListener(this);

	/**
	 * Sign-in job run by the request manager. It fetches sign data, reports the result to the UI
	 * thread and records the sign time on success.
	 */
	class SignRequest implements Runnable {

		final SignRecommendView signView = SignRecommendView.this;

		private SignRequest() {
		}

		@Override
		public void run() {
			// Without a network no request is made, and the null state takes the failure branch.
			ProtocolData.BaseResponse signState = DownloadHelper.isNetworkAvailable() ? NdDataHelper.getSignData() : null;
			// Result states 10000 and 10001 both count as signed. The text for the reload comes
			// from the response's errMsg field.
			if (signState != null
					&& (signState.resultState == 10000 || signState.resultState == 10001)
					) {
				final String rewardText = signState.errMsg;
				runOnUi(new ReloadRunnable(this, rewardText));
				// The sign time is stored after the reload runnable has been posted, then other
				// pages are notified of the change.
				NdDataHelper.setLastSignTime(System.currentTimeMillis());
				BaseBrowserActivity.notifySignChanged();

			} else {
				runOnUi(new ResetSignRunnable(this));

				ToastUtil.show(R.string.comment_sign_network_error);
			}
		}

	}
	
	/**
	 * Does nothing once onDestroy has released the request manager.
	 */
	final void requestSign() {
		if (requestManager != null) {
			requestManager.execute(new SignRequest());
		}
	}

	/**
	 * Plays sign_anim only on the item's imgv child. The listener gets the reward text and the
	 * whole item, and a null view does nothing.
	 */
	void playSignAnimation(View view, String coverCoin) {
		if (view != null) {
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.sign_anim);
			animation.setAnimationListener(new SignAnimationListener(this, coverCoin, view));

			View imgv = view.findViewById(R.id.imgv);
			if (imgv != null) {
				imgv.clearAnimation();
				imgv.startAnimation(animation);
			}
		}
	}
	
	/**
	 * Sign and book data come back through dataCallback, a RandomBookCallback created with the
	 * page, so it exists before onCreate calls refresh.
	 */
	final void loadSignState() {
		if (requestManager != null) {
			// A null layoutInfo requests page size 0.
			requestManager.request(RecommendHelper.buildRequest(signDayIndex + 1, layoutInfo != null ? layoutInfo
					.getPageSize() : 0, signCacheKey),
					dataCallback);
		}
	}
	
	private RecommendRequestManager.Callback dataCallback = new RandomBookCallback(this);

	/**
	 * fillBookList returns early for a null or empty pushBookList and leaves the grid as it was.
	 */
	public void showContent() {
		if (none != null){
			none.setVisibility(View.GONE);
		}

		if (scrollView != null) {
			scrollView.setVisibility(View.VISIBLE);
		}
		
		fillBookList(activity, container, layoutInfo, pushBookList);
	}

	/**
	 * The error view replaces the grid only when no books are loaded, showing the message or the
	 * default network error text. With books already shown it keeps them and only shows a toast.
	 */
	public void showError(String message) {
		
		if (pushBookList == null || pushBookList.isEmpty()){
			if (scrollView != null) {
				scrollView.setVisibility(View.GONE);
			}
			
			if (none != null) {
				none.setVisibility(View.VISIBLE);
			}
	
			if (textView != null) {
				if (!TextUtils.isEmpty(message)) {
					textView.setText(message);
				} else {
					textView.setText(R.string.network_error);
				}
			}
		}else{
			ToastUtil.show(R.string.network_error);
		}
	}


	/**
	 * @param activity
	 *            Activity
	 * @param container
	 *            放置图片的Linearlayout
	 * @param sitInfo
	 *            行数、列数、列宽和行高等布局信息
	 * @param bookList
	 *            图书列表
	 */
	public void fillBookList(Activity activity, LinearLayout container, RecommendHelper.LayoutInfo sitInfo, ArrayList<RecommendData> bookList) {
		// Any missing argument or an empty list leaves the container as it is, with no views
		// removed.
		if (activity == null || container == null || sitInfo == null || bookList == null || bookList.isEmpty()) {
			return;
		}
		container.removeAllViews();				
		// Builds rows × columns cells. For example, with 2 rows, 3 columns and 4 books, row 0
		// holds books 0 to 2, and row 1 holds book 3 plus two empty placeholders so every cell
		// keeps the same width. Books past rows × columns are not shown.
		int lineNumber = sitInfo.getRows();
		int count = sitInfo.getColumns();
		// 外部边距
		int outerMargin = (int) ClickGuard.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 6);
		// The name width is the item width less a 6 dp margin.
		int itemWidth = sitInfo.getItemWidth() - outerMargin;
		int rowHeight = sitInfo.getRowHeight();
		int length = bookList.size();
		// One params object is shared by every row: full width, rowHeight tall, weight 1, with 10
		// dp left and right margins.
		LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, rowHeight, 1);
		
		int sideMargin= (int) ClickGuard.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10);
		containerLayoutParams.leftMargin=sideMargin;
		containerLayoutParams.rightMargin=sideMargin;
		LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		
		for (int i = 0; i < lineNumber; i++) {
			LinearLayout line = new LinearLayout(activity);
			line.setOrientation(LinearLayout.HORIZONTAL);
			line.setGravity(Gravity.CENTER_VERTICAL);
			container.addView(line, containerLayoutParams);
			View child = null;
			for (int j = 0; j < count; j++) {
				int index = (i * count + j);
				if (index < length) {
					final RecommendData book = bookList.get(index);
					child = View.inflate(activity, R.layout.shelf_book_layout, null);
					// The tag carries the book so the shared bookClickListener can tell which cell
					// was tapped.
					child.setTag(book);
					// 绑定图书点击事件
					child.setOnClickListener(bookClickListener);
					// 设置图书名
					TextView textView = (TextView) child.findViewById(R.id.book_name);
					textView.setSingleLine(true);
					textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					textView.setText(book.bookName);
					
					// 设置图书名长度
					ViewGroup.LayoutParams params = textView.getLayoutParams();
					params.width = itemWidth;
					textView.setLayoutParams(params);

					// 设置图书封面
                    final String coverUrl = book.imgUrl;
                    final String bookName = book.bookName;
					ImageView imageView = (ImageView) child.findViewById(R.id.shelf_cover);
					// The default cover is set before loadCover runs, so the cell shows it at
					// least until loadCover changes the image.
					imageView.setImageResource(R.drawable.default_cover_guess);
					RecommendHelper.loadCover(imageView, requestManager,
                            coverUrl, bookName, coverOptions);
				} else {
					child = new LinearLayout(activity);
				}
				line.addView(child, childLayoutParams);
			}
		}
	}
	
	/**
	 * Created with the page like the other listener fields, although it is declared after
	 * fillBookList, which uses it.
	 */
	private View.OnClickListener bookClickListener = new BookSynopsisClickListener(this);
	
	/**
	 * A RESULT_OK result for 100858687 is handled here and blocks repeats keyed by
	 * REQUEST_CODE_SIGN_LOGIN for 2000 ms. For 59768, a logged-in user gets the signed panel with
	 * slide-in, and the result still goes to super because result stays false. Any other code goes
	 * to super.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		switch (requestCode) {
		case 100858687:
			if (resultCode == Activity.RESULT_OK) {
				result = true;
				ClickGuard.blockRepeatClick(REQUEST_CODE_SIGN_LOGIN, 2000);// 防止弹出多个登录页面
			}
			break;
			
		case 59768:
			if (SessionManager.isLoggedIn()) {
				setSignPanel(false, true);
			}
			break;
		}
		
		//没有处理的，向上传递
		if (!result){
			result = super.onActivityResult(requestCode, resultCode, data);
		}
		
		return result;
	}

	@Override
	public void onVisibleChanged(boolean isVisibleToUser) {
		super.onVisibleChanged(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		afterResume();
	}

	@Override
	public void onDestroy() {
		// After cleanup the request manager is null, so later loadSignState or requestSign calls
		// do nothing.
		super.onDestroy();
		if (pushBookList != null){
			pushBookList.clear();
		}
		if (requestManager != null) {
			requestManager.destroy();
			requestManager = null;
		}
		
		if (container != null){
			container.removeAllViews();
		}
	}

	@Override
	public View getView() {
		return rootView;
	}
}
