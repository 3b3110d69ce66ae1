/*
 * Shows a paged list of typefaces that the user can apply or download. onCreate loads the first
 * page from TypefaceManager into a TypefaceAdapter, sets up the list views and posts MSG_START to
 * its handler; listeners created as fields handle item taps, scrolling, back and the wifi footer.
 * Tapping a font not yet in use calls applyTypeface, which starts a payment flow for that entity;
 * onPaymentResult then either saves the font name and may finish with RESULT_OK, or clears the
 * selection and refetches the list when the font file is missing. The download service is bound in
 * onResume and unbound in onPause, and onDestroy resets TypefaceManager's shared state.
 */
package com.tormelin.setting.color;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ServiceBinder;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadService;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.setting.SettingManager;
import com.tormelin.shakeshare.PullToRefreshBase;
import com.tormelin.shakeshare.PullToRefreshListView;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.zone.sessionmanage.SessionManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 更改字体列表页面控制类
 * 
 */
public class TypefaceActivity extends BaseActivity {

	long lastLoadTime;

	ArrayList<TypefaceEntity> typefaceList;// 所有字体列表

	public static final String LIST_TAG = "typeface_list_tag";

	private static final int STATE_IDLE = 0;// 空闲状态

	private static final int STATE_LOADING = 1;// 加载中的状态

	private static final int STATE_DONE = 2;// 加载完成

	/**
	 * initData asks for one page of this size at first, and the adapter's display limit starts at
	 * the same number.
	 */
	public static final int PAGE_SIZE = 10;// 每页显示的字体数目

	private boolean finishAtOnce;// 是否一旦确定字体就要退出 默认yes（字体样式）

	ArrayList<DownloadData> downloadList;

	/**
	 * 用户选择的字体序号
	 */
	private int selectedId = -1;
	/**
	 * 选定字体后是否立即退出的参数键
	 */
	public static final String FINISH_AT_ONCE_KEY = "need_finish_at_once";

	/**
	 * Intent extra that controls the adapter's wifi footer; it defaults to true.
	 */
	public static final String WIFI_BUTTON_KEY = "need_show_wifibtn";

	int scrollState;

	/**
	 * Count of entries asked for so far; initData sets it to PAGE_SIZE, and a refetch after a
	 * cancelled payment asks for this many again.
	 */
	int pageOffset;

	int currentPage;

	boolean hasMore;

	boolean loading = false;

	@Override
	public BaseActivity.ActivityType getActivityType() {
		return BaseActivity.ActivityType.typeface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.fenlevel.swreader.R.layout.layout_typeface_list);
		initData();
		initViews();
		// Posted after initData and initViews, so the adapter and list exist by the time the
		// message is handled.
		handler.sendEmptyMessage(MSG_START);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 7040:
			// When this request returns with the user logged in, TypefaceManager is reset, the
			// first page refetched and pendingRequest set before MSG_START is posted again;
			// otherwise only the waiting indicator is hidden.
			if (SessionManager.isLoggedIn()) {
				TypefaceManager.resetState();
				TypefaceManager
						.fetchTypefaceList(PAGE_SIZE, false);
				pendingRequest = 7040;
				handler.sendEmptyMessage(MSG_START);
			} else {
				hideWaiting();
			}
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	PullToRefreshListView refreshListView;

	TypefaceAdapter typefaceAdapter;

	private PullToRefreshBase.OnRefreshListener refreshListener = new PullRefreshListener(this);

	private AbsListView.OnScrollListener scrollListener = new LoadMoreScrollListener(this);

	ListView listView;

	private static final int MSG_START = 1000;

	private static final int MSG_SHOW_LIST = 1100;

	private static final int MSG_SHOW_PAYMENT = 1200;

	private static final int MSG_RETRY = 1300;

	private static final int MSG_REFRESH_DONE = 1400;

	private static final int MSG_UPDATE_ITEM = 1500;

	private static final int MSG_SHOW_WAITING = 1600;

	private static final int MSG_HIDE_WAITING = 1700;

	private static final int MSG_UPDATE_LIST = 1800;

	private static final int MSG_FINISH = 1900;

	String fontDir;

	/**
	 * Created at field initialization, before onCreate posts to it.
	 */
	Handler handler = new TypefaceHandler(this);

	int pendingRequest;

	private boolean serviceBound;// 服务是否已绑定

	PaymentHandler paymentHandler;

	private DownloadServiceConnection serviceCallback;

	/**
	 * 字体下载服务
	 */
	IDownloadService downloadTask = null;

	DownloadListener downloadCallback = new DownloadProgressCallback(this);

	@Override
	protected void onResume() {
		super.onResume();
		// A new connection callback is made on every resume; serviceBound holds the bind result
		// that onPause checks before unbinding.
		serviceCallback = new TypefaceDownloadListener(this);
		serviceBound = ServiceBinder.getInstance().bindService(getApplicationContext(),
				DownloadManagerService.class, null, serviceCallback,
				Context.BIND_AUTO_CREATE, true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (this.serviceBound) {
			// The last argument is true only when the download store reports nothing downloading.
			ServiceBinder.getInstance().unbindService(getApplicationContext(),
					DownloadManagerService.class, serviceCallback,
					!BookDataManager.getDownloadDao().hasDownloading());
		}
	}

	@Override
	protected void onDestroy() {
		// TypefaceManager is reset before the list is emptied; removeAll with the list itself
		// removes every element.
		TypefaceManager.resetState();
		typefaceList.removeAll(typefaceList);
		super.onDestroy();
	}

	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	View.OnClickListener useClickListener = new PanelClickListener(this);

	private View.OnClickListener backClickListener = new CancelClickListener(this);

	private View.OnClickListener wifiClickListener = new FileTransferClickListener(this);

	@Override
	public void onSkinChanged(boolean isNight) {
		super.onSkinChanged(isNight);
	}

	private View.OnClickListener moreClickListener = new RetryClickListener(this);

	private void initData() {
		fontDir = this.getString(com.fenlevel.swreader.R.string.font)
				+ File.separator;
		pageOffset = 0;
		// pageOffset goes from 0 to PAGE_SIZE, so the first fetch passes 10 and the adapter's
		// display limit is 10.
		pageOffset += PAGE_SIZE;
		hasMore = false;
		typefaceList = TypefaceManager.fetchTypefaceList(
				pageOffset, false);
		// With no extra, the screen finishes as soon as a font is applied.
		finishAtOnce = getIntent().getBooleanExtra(FINISH_AT_ONCE_KEY, true);

		typefaceAdapter = new TypefaceAdapter(this);
		typefaceAdapter.setDisplayLimit(pageOffset);
		typefaceAdapter.setTypefaces(typefaceList);
		typefaceAdapter.setItemClickListener(useClickListener);
		typefaceAdapter.setWifiClickListener(wifiClickListener);
		typefaceAdapter.setShowWifiFooter(getIntent().getBooleanExtra(
				WIFI_BUTTON_KEY, true));
	}

	private void initViews() {
		((TextView) findViewById(com.fenlevel.swreader.R.id.name_label))
				.setText(com.fenlevel.swreader.R.string.font_style);
		findViewById(com.fenlevel.swreader.R.id.common_back)
				.setOnClickListener(backClickListener);
		findViewById(com.fenlevel.swreader.R.id.common_back)
				.setBackgroundResource(
						com.fenlevel.swreader.R.drawable.btn_topbar_back_selector);
		refreshListView = (PullToRefreshListView) findViewById(com.fenlevel.swreader.R.id.typeface_list);
		refreshListView
				.setBackgroundColor(getResources().getColor(
						com.fenlevel.swreader.R.color.transparent));
		refreshListView.onPullStarted();
		// Pull-to-refresh is disabled, though the refresh listener is still attached.
		refreshListView.setPullToRefreshEnabled(false);
		refreshListView.setOnRefreshListener(refreshListener);
		listView = (ListView) refreshListView.getContentView();
		listView.setCacheColorHint(getResources().getColor(
				com.fenlevel.swreader.R.color.transparent));
		listView.setSelector(getResources().getDrawable(
				com.fenlevel.swreader.R.color.transparent));
		listView.setDivider(getResources().getDrawable(
				com.fenlevel.swreader.R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setFooterDividersEnabled(true);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(scrollListener);
		listView.setAdapter(typefaceAdapter);

		if (typefaceList != null) {
			typefaceList.size();
		}
	}

	public void requestRefresh() {
		// Does nothing until both handler and adapter exist; outside show-more mode a single-item
		// update is posted, otherwise a whole-list update.
		if (handler != null && typefaceAdapter != null) {
			if (!typefaceAdapter.isShowMore()) {
				handler.sendEmptyMessage(MSG_UPDATE_ITEM);
			} else {
				handler.sendEmptyMessage(MSG_UPDATE_LIST);
			}
		}
	}
	
	final void reloadTypefaces() {
		//重新加载数据
		typefaceAdapter.setShowMore(false);
		handler.sendEmptyMessage(MSG_SHOW_LIST);
		
		handler.sendEmptyMessage(MSG_SHOW_WAITING);		
	}

	public void startDownload(DownloadData data) {
		// Download and install work runs on its own thread, off the caller's.
		Thread thread = new DownloadInstallThread(this, data);
		thread.start();
	}

	/***************** 字体使用和下载 **********************/

	void onTypefaceItemClicked(View view) {
		// The tapped view's tag must be a TypefaceEntity, and its parent must hold the radio
		// button; tapping the font already in use only checks the radio, and any other font starts
		// applyTypeface.
		TypefaceEntity tag = (TypefaceEntity) view.getTag();
		RadioButton radio = (RadioButton) ((View) view.getParent())
				.findViewById(com.fenlevel.swreader.R.id.btn_typeface_use_radio);
		radio.setVisibility(View.VISIBLE);
		view.setVisibility(View.VISIBLE);
		if (tag.getFileName().equals(SettingManager.getInstance().getFontName())) {
			radio.setChecked(true);
		} else {
			radio.setChecked(false);

			applyTypeface(tag, false);
		}
	}

	/**
	 * 记录所选字体序号并开始处理该字体
	 * 
	 * @param entity
	 */
	void applyTypeface(TypefaceEntity entity, boolean isDefault) {
		// selectedId keeps the entity's sort order until onPaymentResult either saves it with the
		// font name or resets it to -1; each call creates and starts a new payment handler that is
		// given the font directory.
		selectedId = entity.getSortOrder();
		paymentHandler = new TypefacePaymentCallback(TypefaceActivity.this,
				TypefaceActivity.this, entity);
		paymentHandler.setExtraInfo(fontDir);
		paymentHandler.start();
	}

	void onPaymentResult(PaymentEntity payResult, boolean cancelled) {
		// The waiting indicator is hidden before either outcome is handled.
		hideWaiting();
		if (cancelled) {
			selectedId = -1;
			// 字体文件不存在时重新获取列表
			if (!TypefaceManager.hasFontFile(payResult.getFileName())) {
				// MSG_RETRY is posted before the list is fetched again with the current
				// pageOffset, and the result goes to ActivityListCallback; any exception is
				// logged.
				try {
					handler.sendEmptyMessage(MSG_RETRY);
					TypefaceManager.refreshTypefaceList(null,
							pageOffset, new ActivityListCallback(
									TypefaceActivity.this));
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		} else {
			// Success stores the file name together with the sort order, redraws the list so the
			// radio buttons follow the new font, and finishes only when finishAtOnce is set.
			SettingManager.getInstance().setFontName(payResult.getFileName(),
					selectedId);
			typefaceAdapter.notifyDataSetChanged();
			if (finishAtOnce) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
	}

	public void setHasMore(boolean hasMore) {
		// The flag that other classes in this package set for whether more pages remain.
		this.hasMore = hasMore;
	}

}
