package com.tormelin.bookread.text;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.tormelin.AppConfig;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.ImageOptions;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.download.DownloadHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.payment.PaymentCache;
import com.tormelin.payment.PaymentUtils;
import com.tormelin.reader.online.LoadResult;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.CategoryDao;
import com.tormelin.util.ClickGuard;
import com.tormelin.webbook.WebBookChapterActivity;
import com.tormelin.zone.ZoneUrlUtil;
import com.tormelin.zone.ndaction.ActionUrlParser;
import com.tormelin.zone.novelzone.ChapterListLoader;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.task.NovelDownloadTask;
import com.tormelin.zone.task.ZoneHelper;
import com.tormelin.zone.task.ZoneTask;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.IOException;

public class TextViewerActivity extends ViewerActivity {
	public static final int REQUEST_CODE_GALLERY = 112;
	public static final int REQUEST_CODE_BOOK_SETTING = 115;
	public static final int STATE_RETRY = 2;
	public static final int DIALOG_LISTEN_ERROR = 989;
	public static final int MAX_RETRY_COUNT = 6;
	public static Bundle	savedBundle = null;
	
	public boolean				autoScrollRequested;
	SettingManager				settings;
	Resources 					resources;
	StatePanelView 				statePanel;
	TextDraw 					textDraw = null;
	int 						savedIndex = 0;
	long 						chapterLocation = 0L;
	volatile boolean 			autoScrollStopped = false;
	private CategoryDao bookDatabase = BookDataManager.getCategoryDao();
	
	View bottomPanelView = null;
	private Button 				searchButton = null;
	
	boolean 					firstLoad = true;
	private Bundle 				pendingExtras = null;

	int 						pageOffsetY = 0;
	private int cachedIconHeight = -1;

	private LinearLayout.LayoutParams menuItemParams = null;
	
	boolean isListenScreen = false;
	
	// Handler
	Handler ttsHandler = new OverlayHandler(this);
	Handler chapterHandler = new RefreshHandler(this);
	private Handler bookmarkHandler = new InitFinishHandler(this);
	
	private ZoneTask.DownloadCallback downloadListener = new DownloadCallbackAdapter(this);
	
	class BooleanHolder {
		public boolean value;

		BooleanHolder(boolean initial) {
			value = initial;
		}
	}
	
	@Override
	protected void openEpubChapter(int index, boolean isAutoScroll, int state,
			int autoPaly) {
		if (isNetworkBlocked(autoPaly)) {
			
			Intent newIntent = new Intent(this, TextViewerActivity.class);
			Bundle extras = new Bundle();
			extras.putString("from", fromSource);
			extras.putString("absolutePath", absolutePath);
			extras.putInt("sectOffset", 0);
			extras.putInt("chapterIndex", index);
			extras.putBoolean("key_auto_scroll", isAutoScroll);
			extras.putInt("key_auto_playbook", autoPaly);
			extras.putInt("key_jump_state", state);
			newIntent.putExtras(extras);
			onNewIntentReceived(null,newIntent);
		} else {
			super.openEpubChapter(index, isAutoScroll, state, autoPaly);
		}
	}

	@Override
	protected void openHtmlChapter(String chapterPath, String volumePath,
			boolean auto, int state, int autoPlaybook) {
		if (isNetworkBlocked(autoPlaybook)) {
			Intent newIntent = new Intent(this, TextViewerActivity.class);
			Bundle extras = buildChapterBundle(chapterPath, volumePath);
			newIntent.putExtras(extras);
			newIntent.putExtra("key_auto_scroll", auto);
			newIntent.putExtra("key_auto_playbook", autoPlaybook);
			newIntent.putExtra("key_jump_state", state);
			onNewIntentReceived(null,newIntent);
			
			
		} else {
			super.openHtmlChapter(chapterPath, volumePath, auto, state, autoPlaybook);
		}
	}
	
	@Override
	protected void openImageChapter(String chapterPath, String volumePath) {

		super.openImageChapter(chapterPath, volumePath);
		finish();
	}
	
	
	@Override
	protected void openRarEntry(boolean isAuto, int state, int autoPlay) {
        if (compressFilePath != null) {
			if (!isNetworkBlocked(autoPlay)) {
				super.openRarEntry(isAuto, state, autoPlay);
			} else {
				if (rarEntryName != null) {
                    chapterName = rarEntryName;// 这个变量的值就不做区分了
                    if (matchesFileType(rarEntryName, R.array.fileEndingText)){
                        Intent newIntent = new Intent(this, TextViewerActivity.class);
                        Bundle extras = new Bundle();
                        extras.putString("from", "RARBrowser");
                        extras.putBoolean("key_auto_scroll", isAuto);
                        extras.putInt("key_auto_playbook", autoPlay);
                        extras.putInt("key_jump_state", state);
						extras.putString("absolutePath", compressFilePath);
						extras.putString("chapterName", chapterName);

						if (chapterName != null) {
							Cursor cursor = BookDataManager.getInstance().queryChapter(
									compressFilePath, chapterName);
							if (cursor != null && cursor.getCount() > 0) {
								cursor.moveToFirst();
								extras.putLong("location", cursor.getLong(2));
								extras.putInt("sectOffset", cursor.getInt(3));
								cursor.close();
							} else {
								if (cursor != null) {
									cursor.close();
								}
							}
						}

						extras.putStringArrayList("filePathList", filePathList);
						extras.putInt("filePosition", filePosition);
						extras.putString("compressFileAbsolutePath", compressFilePath);
						extras.putStringArrayList("fileList", fileList);

						extras.putInt("chapterIndex", chapterIndex);

						extras.putStringArrayList("compressEntryIdList", compressEntryIds);
                        newIntent.putExtras(extras);
                        onNewIntentReceived(null,newIntent);
                    } else if (matchesFileType(rarEntryName, R.array.fileEndingHTML)){
                        Intent newIntent = new Intent(this,
								TextViewerActivity.class);
						Bundle extras = new Bundle();
						extras.putString("from", "RARBrowser");
						extras.putBoolean("key_auto_scroll",
								isAuto);
						extras.putInt("key_auto_playbook", autoPlay);
						extras.putInt("key_jump_state", state);

						extras.putString("absolutePath", compressFilePath);
						extras.putString("chapterName", chapterName);

						if (chapterName != null) {
							try {
								BookDataManager.getInstance().saveReadRecord(
										compressFilePath, "", 0L, 0, 0L, 0, 0,
										chapterName);
							} catch (Exception ex) {
								Logger.e(ex);
							}
						}
						extras.putStringArrayList("filePathList", filePathList);
						extras.putInt("filePosition", filePosition);
						extras.putString("compressFileAbsolutePath", compressFilePath);
						extras.putStringArrayList("fileList", fileList);

						extras.putInt("chapterIndex", chapterIndex);

						extras.putStringArrayList("compressEntryIdList", compressEntryIds);
                        newIntent.putExtras(extras);
                        onNewIntentReceived(null,newIntent);
                    } else if (matchesFileType(rarEntryName, R.array.fileEndingImage)) {
                        String tempPath = filePathList.get(filePosition);
                        int length;
                        if (compressFilePath.endsWith(".zip")) {
                            length = Integer.parseInt(compressEntryIds.get(filePosition));
                            IndexedArchive zip = (IndexedArchive) fileCacheHolder.getArchive(compressFilePath);
                            try {
                                zip.extractEntry(tempPath, tempPath,length);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            tempPath = StoragePath.ChapterPathResolver.getFilePath(
									"/temp/" + filePathList.get(filePosition));
                        } else {
                            try {
                                fileCacheHolder.getArchive(compressFilePath).extract(tempPath, false);
                            } catch (Exception ex) {
                                Toast.makeText(
										TextViewerActivity.this,
										getString(
												R.string.unzip_fail),
										Toast.LENGTH_LONG).show();
								finish();
								return;
                            }
                            tempPath = StoragePath.ChapterPathResolver.getNewFilePath(
									"/temp/" + tempPath.replace("\\", File.separator));
                            length = -1;

                        }
                        Intent intent = new Intent(getBaseContext(), VipImage.class);
						Bundle extras = new Bundle();
                        extras.putString("absolutePath", tempPath);
						extras.putString("from", "RARBrowser");

						extras.putStringArrayList("filePathList", filePathList);
						extras.putInt("filePosition", filePosition);
						extras.putInt("chapterIndex", length);
						extras.putString("chapterName", rarEntryName);
						extras.putString("compressFileAbsolutePath", compressFilePath);
						extras.putStringArrayList("compressEntryIdList", compressEntryIds);
						extras.putStringArrayList("fileList", fileList);
                        intent.putExtras(extras);
                        startActivityForResult(intent, 1000);
                    }
                }
				hideWaiting();
            }
		}
	}
	
	final void showScrollStyleDialog() {
		final String[] list;
		if (settings.getPageMode() == 0) {
			pageOffsetY = settings.getScrollStyle();
			list = new String[] {
					resources.getString(R.string.otherSetting_label_scrollByPels),
					resources.getString(R.string.otherSetting_label_scrollByLine),
					resources.getString(R.string.otherSetting_label_scrollByPage) };
		} else {
			pageOffsetY = 0;
			list = new String[] { resources.getString(R.string.otherSetting_label_scrollByPage) };
		}

		ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(
				TextViewerActivity.this);

		builder.setTitle(R.string.otherSetting_label_scrollStyle)
				.setSingleChoiceItems(list, pageOffsetY, new ScrollStyleChoiceListener(this))
				.setPositiveButton(R.string.common_btn_confirm,
						new ScrollStyleConfirmListener(this))
				.setNegativeButton(R.string.cancel, new ScrollStyleCancelListener(this));
		ChangduDialog dlg = builder.create();
		dlg.show();
	}

	public void showScrollToast(boolean isStart) {
		int style = settings.getScrollStyle();
		int pageModel = settings.getPageMode();
		// Page mode 1 only scrolls by page
		switch (pageModel == 1 ? 2 : style) {
		case 0:
			if (isStart) {
				Toast.makeText(getApplicationContext(),
						R.string.start_scrollByPels, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.end_scrollByPels, Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			if (isStart) {
				Toast.makeText(getApplicationContext(),
						R.string.start_scrollByLine, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.end_scrollByLine, Toast.LENGTH_SHORT).show();
			}
			break;
		case 2:
		case 3:
			if (isStart) {
				Toast.makeText(getApplicationContext(),
						R.string.start_scrollByPage, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.end_scrollByPage, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	final void startLoadingTask() {
		if (AppConfig.getInstance().shouldHideBottomPanel()) {
			if (bottomPanelView != null) {
				bottomPanelView.setVisibility(View.GONE);
			}
		}
		
		searchButton.setEnabled(false);
		showWaiting(false, 0);
		if (textDraw != null)
			textDraw.setWaiting(true);
		new LoadingThread(TextViewerActivity.this).start();
	}
	
	private LinearLayout.LayoutParams getMenuItemParams() {
		if (menuItemParams == null) {
			menuItemParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			menuItemParams.weight = 1;
		}
		return menuItemParams;
	}

	private void bindMenuItemListeners(View.OnClickListener listener) {
		((TextView) findViewById(R.id.text_menu_item_1)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_2)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_3)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_4)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_5)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_6)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_7)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_8)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_9)).setLayoutParams(getMenuItemParams());
		((TextView) findViewById(R.id.text_menu_item_10)).setLayoutParams(getMenuItemParams());
		
		findViewById(R.id.text_menu_item_1).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_2).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_3).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_4).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_5).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_6).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_7).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_8).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_9).setOnClickListener(listener);
		findViewById(R.id.text_menu_item_10).setOnClickListener(listener);
	}
	
	final int getCachedIconHeight() {
		if (cachedIconHeight == -1) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.note_btn_leftup, options);
			float density = getResources().getDisplayMetrics().density;
			cachedIconHeight = new Float(options.outHeight * density).intValue();
		}
		
		return cachedIconHeight;
	}
	

	final void refreshPageView() {
		textDraw.setPercentInvalidate();
		textDraw.invalidate();
	}
	
	final void openChapterList() {
		try {
			Intent intent = new Intent(this, ROChapterActivity.class);
			if(onlineUtil == null){
				refreshOnlineSource();
			}
			long 	location = 0;
			int		sectOffset = 0;
			
			switch (settings.getPageMode()) {
			case 0:{
				location = textDraw.getScrollModeLocation();
				sectOffset = textDraw.getScrollModeOffset();
			}break;
			case 1:{
				location = textDraw.getPageModeLocation();
				sectOffset = textDraw.getPageModeOffset();
			}break;
			}
			
			resolveBookId();
			
			if (PaymentCache.getCachedSet(onlineTag) == null) {
				try {
					PaymentUtils.loadPaymentInfo(null, onlineTag, ZoneUrlUtil.parseUrl(getIntent().getStringExtra("key_primeval_url")), false);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			
			Bundle extras = new Bundle();
			extras.putInt("chapterIndex", chapterIndex);
			extras.putLong("location", location);
			extras.putInt("sectOffset", sectOffset);
			extras.putString("siteid", onlineSubTag);
			extras.putString("bookid", onlineTag);
			extras.putString("chaptersurl", onlineUtil.m());
			extras.putString("bookname", onlineUtil.f());
			extras.putInt("siteFlag", 1);
			extras.putString("from", "TextViewer");
			extras.putString("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtras(extras);
			
			String uri = getIntent().getStringExtra("key_primeval_url");
			String bookid = extractBookId(uri);
			intent.putExtra("filepath", absolutePath);
			intent.putExtra("markBookId",bookid);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("read_location", location);
			intent.putExtra("percent",statePanel.getPercent());
			intent.putExtra("_index", sectOffset);
			startActivityForResult(intent, 1236);
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	final void openWebBookChapter() {
		try {
			Intent intent = new Intent(this, WebBookChapterActivity.class);
			
			Bundle extras = new Bundle();
			extras.putInt("chapterIndex", chapterIndex);
			extras.putString("siteid", webBookSiteId);
			extras.putString("bookid", webBookId);
			extras.putString("bookname", webBookName);
			extras.putString("from", "TextViewer");
			intent.putExtras(extras);
			
			intent.putExtra("filepath", absolutePath);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("chapterName", chapterName);
			intent.putExtra("percent",statePanel.getPercent());
			intent.putExtra("_index", chapterLocation);
			startActivityForResult(intent, 1238);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	private void goToNextChapter(
			final boolean keepPage, int jumpState, boolean isAuto, boolean isNero) {
		loadChapter(true, keepPage, jumpState, isAuto, isNero);
	}
	
	final void loadChapter(final boolean checkAutoplaybook,
			final boolean keepPage, int state, boolean isAuto, boolean isNero) {
		if (isWaiting()) {
			return;
		}
		currentChmIndex = chapterIndex;
		chapterIndex++;
		if (textDraw != null)
			textDraw.setWaiting(true);
		new NextChapterThread(this, keepPage, state, isAuto, checkAutoplaybook, isNero).start();
	}

	private void startDownloadTask(ProtocolData.MulityWMLInfo wmlInfo, LoadResult lResult) {
		try {
		if (wmlInfo == null || TextUtils.isEmpty(wmlInfo.href) || lResult == null)
			return;
		String uri = getIntent().getStringExtra("key_primeval_url");
		if (TextUtils.isEmpty(uri))
			return;

		ActionUrlParser.ActionParams params = ActionUrlParser.ActionParams.parse(uri);
		if (params == null || TextUtils.isEmpty(params.getUrl())) {
			return;
		}

		if (DownloadHelper.isNetworkConnected()) {
			// 防止uri中又包含了uri
			uri = ClickGuard.unwrapUrl(uri);
			
			String bid = onlineTag;
			if (TextUtils.isEmpty(bid)) {
				bid = extractBookId(uri);
			}
			String retainUri = ClickGuard.getRetainUrl(uri);
			NovelDownloadTask task = new NovelDownloadTask(bid, retainUri);
			task.setActivity(this);
			task.setShowProgress(true);
			
			task.setHref(wmlInfo.href);
			String sid = ZoneHelper.getSid(params.getUrl());
			task.setSource(params.getUrl(), onlineSubTag, sid);
			
			ChapterListLoader chsLoader = lResult.getChapterLoader();
			int pageIndex = chsLoader.getPageIndex();
			// Chapter position within the current page of the chapter list
			task.setChapterRange(lResult.getChapter().getIndex() - chsLoader.getPageSize() * (pageIndex - 1),
					pageIndex, chsLoader.getPageCount(), chsLoader.getTotalCount());
			task.downloadType = 3;
			task.setCallback(downloadListener);
			task.setChapters(lResult.getChapterList(), chsLoader.getSource());
			startDownloadIfAllowed(task);
		}
		else {
			ToastUtil.showToast(R.string.common_message_netConnectFail);
		}
			} catch (Exception e) {
				Logger.e(e);
			}
	}

	public void startDownloadIfAllowed(final ZoneTask taskThred) {
		if (taskThred == null) {
			return;
		}
		try {
		boolean isDownloadAllowed = taskThred.prepare(ZoneHelper.getDownloadRoot());
		if (isDownloadAllowed)
			taskThred.start();
		else
			hideWaiting();
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	private void goToPreviousChapterSimple(boolean isAuto, boolean isNero) {
		goToPreviousChapter(true, isAuto, isNero);
	}

	private void goToPreviousChapter(final boolean checkAutoplaybook,
			final boolean isAuto, final boolean isNero) {
		currentChmIndex = chapterIndex;
		chapterIndex--;
		if (chapterIndex < 0) {
			chapterIndex++;
			textDraw.restorePage();
			Toast.makeText(getApplicationContext(),
					getString(R.string.first_chapter),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(null!=textDraw){
			textDraw.setWaiting(true);
		}
		new PreviousChapterThread(this, isAuto, checkAutoplaybook, isNero).start();
	}
	
	final boolean isTextReady() {
		return textDraw != null && !textDraw.isLoading();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putAll(extras); 
		outState.putBoolean("key_auto_scroll", autoScrollStopped || autoScrollRequested);
		outState.putBoolean("isListenScreen", isListenScreen);
		outState.putInt("key_jump_state", 0);
		String uri = getIntent().getStringExtra("key_primeval_url");
        outState.putString("key_primeval_url", uri);
		if (textDraw != null && !firstLoad  && textDraw.isTextLoaded()  && !textDraw.isPending()) {
			switch (settings.getPageMode()) {
			case 0:{
				chapterLocation = textDraw.getScrollModeLocation();
				savedIndex = textDraw.getScrollModeOffset();
			}break;
			case 1:{
				chapterLocation = textDraw.getPageModeLocation();
				savedIndex = textDraw.getPageModeOffset();
			}
			break;
			}
			actualOffset = (int) textDraw.getActualOffset();
		} else {
			if (pendingExtras != null) {
				chapterLocation = pendingExtras.getLong("offset");
				savedIndex = pendingExtras.getInt("index");
			} else {
				chapterLocation = getIntent().getExtras().getLong("location");
				savedIndex = getIntent().getExtras().getInt("sectOffset");
			}
		}
		outState.putLong("offset", chapterLocation);
		outState.putInt("index", savedIndex);
		outState.putInt("actualoffset", actualOffset);
		outState.putString("returnMsg", "");
		outState.putString("absolutePath", absolutePath);
		outState.putString("chapterName", chapterName);
		outState.putString("from", fromSource);

		outState.putInt("chapterIndex", chapterIndex);
		outState.putStringArrayList("fileList", extras.getStringArrayList("chaptersList"));

        if (savedBundle == null) {
			savedBundle = new Bundle();
			savedBundle.putAll(outState);
			
			String statePath = getIntent().getStringExtra("absolutePath");
			savedBundle.putString("statePath", statePath);
			savedBundle.putInt("stateChapterIndex", chapterIndex);
			savedBundle.putString("stateChapterName", chapterName);
			savedBundle.putBoolean("mNoJumpAdjust", retainedFlag);
		}
        if (ClickGuard.isAutoScrollDisabled(this)) {
        	savedBundle.putBoolean("key_auto_scroll", false);
        } else {
        	//自动滚屏
        	savedBundle.putBoolean("key_auto_scroll", autoScrollStopped || autoScrollRequested);
        }
		if(ImageOptions.getInstance().enabled) {
			outState.putBundle("bundle", extras);
		}
	}
	
	
	private String getPreviewText() {
		String bbbb = "";
		if (bookDatabase.getChapterType(absolutePath, chapterName) != 2){
			if (chapterName == null) {
				bbbb = absolutePath.substring(absolutePath.lastIndexOf('/') + 1,
						absolutePath.lastIndexOf('.'));
			} else if (chapterName.lastIndexOf('.') > 0) {
				bbbb = chapterName.substring(chapterName.lastIndexOf('/') + 1,
						chapterName.lastIndexOf('.'));
			} else {
				bbbb = chapterName ;
			}
		}else {
			Cursor category = bookDatabase.queryChapter(absolutePath, chapterName);
			if(category != null && category.getCount() > 0){
				if( category.getCount() >= 10){
					bbbb = "";
					category.move(1);
					for(int i = 0 ;i < 5;i++){
						bbbb +=category.getString(1)  + '\r'+ '\n';
						category.moveToNext();
						category.moveToNext();
					}
					category.close();
					return  bbbb;
				}else{
					bbbb = "";
					category.move(1);
					for(int i = 0 ;i < 5;i++){
						bbbb +=category.getString(1)  + '\r'+ '\n';
						if(!category.moveToNext()) {
							category.close();
							return bbbb;
						}
						
					}
					category.close();
					return  bbbb;
				}
			}else {
				if (category != null) {
					category.close();
				}
				if (chapterName == null) {
					bbbb = absolutePath.substring(absolutePath.lastIndexOf('/') + 1,
							absolutePath.lastIndexOf('.'));
				} else {
					bbbb = chapterName.substring(chapterName.lastIndexOf('/') + 1,
							chapterName.lastIndexOf('.'));
				}
				
			}
		}
		return bbbb ;
	}
	
	@Override
	protected void resolveSourceFile() {
		super.resolveSourceFile();
	}
	
	private Boolean isNetworkAvailable() {
                ConnectivityManager cm = (ConnectivityManager)getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.isAvailable()) {
                        return true;
                }
                return false;
        }
	
	private String getCachedFilePath(String tag, int chapterIndex) {

		String path = null;

		Cursor c = BookDataManager.getInstance().queryChapterFile(tag, chapterIndex);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			File file =new File(c.getString(0));
			if(file.exists())
				path = c.getString(8);
		}
		if (c != null)
			c.close();

		return path;
	}
}
