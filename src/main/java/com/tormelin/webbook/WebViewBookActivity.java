/*
 * Shows one web-novel page in a WebView, with buttons to open the url in another app, read the
 * chapter in the app, cache the whole book, open the chapter list, change source and reload.
 * onCreate reads the book and chapter from the intent extras. startPrefetch then starts
 * BookReloadThread when the book's download progress is at most 1, and asks BookFormatUtil for the
 * title, which NameUpdateHandler may replace later. fetchAndSaveChapters fills the local chapter
 * table from WebBookApi when it is empty. Results from WebBookChapterActivity come back through
 * onActivityResult.
 */
package com.tormelin.webbook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.webbook.pojo.WebChapter;
import com.tormelin.webbook.pojo.WebChapterList;
import com.google.gson.Gson;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.List;

public class WebViewBookActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    String url;
    String siteId;
    String bookId;
    long chapterId;
    /**网络小说的章节序号**/
    private int chapterIndex;
    private boolean fromTextView;
    /**
     * chapterPath, mainChapterId and bookTitle are static, so the latest onCreate or title update
     * overwrites them for every instance.
     */
    private static String chapterPath;
    static long mainChapterId;
    
    TextView fromUrlView;
    private RelativeLayout changeFromLayout;
    private RelativeLayout urlFromLayout;
    private RelativeLayout betterReadLayout;
    private RelativeLayout saveAllLayout;
    private RelativeLayout toChapterLayout;
    private ImageView refreshView;
    private TextView titleView;
    private TextView backButton;

    private NameUpdateHandler nameHandler;
    /**小说的名字**/
    static String bookTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras every field keeps its default: url stays null, so no page is loaded, and
        // the ids are 0 or null.
        if (bundle != null) {
            url = bundle.getString("url");
            siteId = bundle.getString("siteId");
            bookId = bundle.getString("bookId");
            chapterId = bundle.getLong("chapterId");
            chapterIndex = bundle.getInt("chapterIndex");
            fromTextView = bundle.getBoolean("from_text_view");
            mainChapterId = bundle.getLong("mainchapterid");
            chapterPath = bundle.getString("chapterPath");
        }
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_webviewbook);
        initViews();
        
        startPrefetch();
    }

    private void initViews() {
    	View top = findViewById(R.id.layout_top);
    	titleView = (TextView) top.findViewById(R.id.name_label);
    	backButton = (TextView) top.findViewById(R.id.common_back);
    	backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
    	backButton.setOnClickListener(this);
    	
    	changeFromLayout = (RelativeLayout) findViewById(R.id.rl_change_from);
    	changeFromLayout.setOnClickListener(this);
    	refreshView = (ImageView) top.findViewById(R.id.view_fresh);
    	refreshView.setOnClickListener(this);
    	
    	fromUrlView = (TextView) findViewById(R.id.tv_urlFrom);
    	urlFromLayout = (RelativeLayout) findViewById(R.id.rl_urlFrom);
    	urlFromLayout.setOnClickListener(this);
    	
        betterReadLayout = (RelativeLayout) findViewById(R.id.rl_betterRead);
        betterReadLayout.setOnClickListener(this);
        saveAllLayout = (RelativeLayout) findViewById(R.id.rl_saveAll);
        saveAllLayout.setOnClickListener(this);
        toChapterLayout = (RelativeLayout) findViewById(R.id.rl_toChapter);
        toChapterLayout.setOnClickListener(this);
        
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
		// An empty or null url leaves the WebView blank and the source line unset.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
			fromUrlView.setText(url);
		}
        webView.setWebViewClient(new UrlLoadingClient());
    }
    
    private void startPrefetch() {
    	int progress = WebBookDownloadManager.INSTANCE.getProgress(siteId, bookId);
    	// The reload thread and waiting dialog start only while progress is 0 or 1; higher values
    	// skip both.
    	if (progress <=1) {
	        showWaiting(R.string.hint_loading, true);
	        
	        new BookReloadThread(WebViewBookActivity.this).start();
    	}
        
        // The handler is created here on the UI thread, so its title updates run there and can set
        // titleView.
        nameHandler = new NameUpdateHandler();
        bookTitle = BookFormatUtil.getBookTitle(siteId, bookId, nameHandler);
        titleView.setText(bookTitle);
    }
    
    /**
     * 获取并保存章节列表
     */
    final void fetchAndSaveChapters(String siteId, String bookId) {
    	WebBookSettings.refreshSiteConfig();
    	int count = BookDataManager.getInstance().countChapters(siteId, bookId);
		// Does nothing when chapters for this site and book are already stored; only an empty
		// table triggers the request.
		if (count <= 0) {
			// The request arguments are passed as written; Gson parses the response into
			// WebChapterList, and a code of 0 counts as success.
			String result = WebBookApi.requestPage("getchapterlist", "0", "90000", "bookid="+bookId +"&siteid="+siteId);
			Gson gson = new Gson();
			WebChapterList list = gson.fromJson(result, WebChapterList.class);
			if (list != null && list.getCode() == 0) {
				count = 0;
				if (list.getResult() != null) {
					count = list.getResult().size();
				}
				List<StringBuffer> inserts = new ArrayList<StringBuffer>();
				// count is the full result size, null entries included; only non-null entries get
				// an insert record.
				for (int i=0;i<count;i++) {
					WebChapter chp = list.getResult().get(i);
					if (chp!=null){
						StringBuffer insertSql = BookDataManager.getInstance().buildChapterRecord(siteId, bookId, chp.getId(), chp.getMainchapterid(), chp.getSeri_number(), chp.getName(), "", chp.getUrl(), chp.getSource());
						inserts.add(insertSql);
					}
				}
				
				WebChapter ready = null;
				if (count > 0 ) {
					ready = list.getResult().get(0);
				}
				// Recounts just before saving and tells saveChapters whether rows for the book
				// already exist.
				boolean hasChapters = BookDataManager.getInstance().countChapters(siteId, bookId) > 0;
				BookDataManager.getInstance().saveChapters(inserts, hasChapters);
				BookDataManager.getWebBookDao().updateChapterCount(siteId, bookId, count);
				
				// Only the first result entry is checked, and it is downloaded through
				// WebBookDownloadManager when its stored record has no file path.
				if (ready != null) {
					// 第一章未缓存时下载
					DbWebChapter existing = BookDataManager.getInstance().getWebChapter(bookId, siteId, ready.getSeri_number());
					if (TextUtils.isEmpty(existing.filePath)) {
						WebBookDownloadManager.INSTANCE.downloadChapter(siteId, bookId, ready, ready.getSeri_number());
					}
				}
			}
		}
    }
    
    /**小说名字关联更新**/
    private class NameUpdateHandler extends Handler {
    	@Override
		public void handleMessage(Message msg) {
    		// what 1 carries the new title as a String in obj; other codes are ignored.
    		if(msg.what == 1) {
    			bookTitle = (String) msg.obj;
                if(titleView != null) {
                	titleView.setText(bookTitle);
                }
    		}
    	}
    }
	
    private class UrlLoadingClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Every link loads in this same WebView, and returning true tells it the host has
    		// handled the navigation.
    		view.loadUrl(url);
    		return true;
    	}
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back:
			// Each case first calls ClickGuard.check with the view's hash and 1000, and ignores
			// the click when it returns false.
			if (!ClickGuard.check(v.hashCode(), 1000)) {
				return;
			}
			finish();
			break;
		case R.id.rl_urlFrom:
			if (!ClickGuard.check(v.hashCode(), 1000)) {
				return;
			}
			// Hands the url to any app that handles ACTION_VIEW; nothing happens for an empty url.
			if (!TextUtils.isEmpty(url)) {
				Intent intentOpen = new Intent();
				intentOpen.setAction("android.intent.action.VIEW");
				Uri contentUrl = Uri.parse(url);
				intentOpen.setData(contentUrl);
				startActivity(intentOpen);
			}
			break;
		case R.id.rl_betterRead:
			if (!ClickGuard.check(v.hashCode(), 1000)) {
				return;
			}
			// Coming from the text view just returns to it; otherwise ChapterOpenTask opens the
			// chapter.
			if (fromTextView) {
				finish();
			} else {
				openChapter(this, siteId, bookId, chapterId, chapterIndex);
			}
			break;
		case R.id.rl_saveAll:
			if (!ClickGuard.check(v.hashCode(), 1000)) {
				return;
			}
			// 缓存全书
			final int progress = WebBookDownloadManager.INSTANCE.getProgress(siteId, bookId);
			// Progress 0 starts a full download, 100 or more reports everything saved, and
			// anything between, e.g. 45, is shown in the saving hint.
			if (progress == 0) {
				WebBookDownloadManager.INSTANCE.startDownload(siteId, bookId, null);
			} else if (progress >= 100) {
				ToastUtil.show(R.string.webbook_all_saved);
			} else {
				String hint = getString(R.string.webbook_all_saving, progress);
				ToastUtil.show(hint);
			}

			break;
		case R.id.rl_toChapter:
			if (!ClickGuard.check(v.hashCode(), 1000)) {
				return;
			}
			openChapterList();
			break;
		case R.id.rl_change_from:
			if (!ClickGuard.check(v.hashCode(), 1000)) {
				return;
			}
			showSourceDialog();
			break;
		case R.id.view_fresh:
			if (!ClickGuard.check(v.hashCode(), 1000)) {
				return;
			}
			webView.reload();
		}
	}

	private void showSourceDialog() {
		new SourceChangeTask(this).execute();
	}

	/**
	 * Passes from=TextViewer so WebBookChapterActivity answers RESULT_CANCELED on back, and uses
	 * request 1238 so onActivityResult can react.
	 */
	private void openChapterList() {
		try {
			Intent intent = new Intent(this, WebBookChapterActivity.class);
			Bundle extras = new Bundle();
			extras.putInt("chapterIndex", chapterIndex);
			extras.putString("siteid", siteId);
			extras.putString("bookid", bookId);
			extras.putString("bookname", bookTitle);
			extras.putString("from", "TextViewer");
			intent.putExtras(extras);
			intent.putExtra("chapterIndex", chapterIndex);
			intent.putExtra("filepath", chapterPath);
			intent.putExtra("chapterIndex", chapterIndex);
			startActivityForResult(intent, 1238);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	public void openChapter(Activity activity, String siteId, String bookId, long chapterId, int chapterIndex) {
		new ChapterOpenTask(this, bookId, siteId, chapterId, activity).execute();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK starts the intent returned in data and closes this page; 100, set by
		// WebBookChapterActivity after it opens the text viewer, just closes it; RESULT_CANCELED
		// keeps this page open.
		if (requestCode == 1238) {
			if (resultCode == RESULT_OK) {
				startActivity(data);
				finish();
			} else if (resultCode == 100) {
				finish();
			}
		}
	}
}
