/*
 * Opens a magazine, comic or online book from the extras of a launching intent. openMagazine first
 * shows a waiting indicator when both open type and execute type are 0, then takes one of two
 * routes. If a serialized PageState is present under MAGAZINE, it starts an online index download.
 * Otherwise it resolves a path, and NdbKeyParser's key type picks a local reader activity, the
 * dispatcher or an online download. Online downloads report through the inner OpenHandler, whose
 * messages start a reader or show an error. Most activity starts and toasts happen only when
 * execute type is 0.
 */
package com.tormelin.bookread.ndb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.online.OnlineBookDownloader;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.ToastUtil;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndbzone.NdbOnlineLauncher;
import com.fenlevel.swreader.R;

import java.io.File;

public class MagazineOpener {
	/**
	 * 电子杂志显示的入口参数中的目录
	 */
	public final static String SHOW_DIR = "showdir";
	/** 文件绝对路径 */
	public final static String ABSOLUTE_PATH = "absolutePath";
	/**
	 * Read into primevalUrl and handed to each downloader as its action URL, which OpenHandler
	 * passes on to the reader.
	 */
	public final static String KEY_PRIMEVAL_URL = "key_primeval_url";
	/**
	 * Together with EXECUTE_TYPE it decides whether the waiting indicator is shown; it is also
	 * copied to the reader intent.
	 */
	public final static String OPEN_TYPE = "opentype";
	/**
	 * When non-zero, readers are prepared but the guarded activity starts and toasts are skipped.
	 */
	public static final String EXECUTE_TYPE = "executeType";

	/**
	 * String extra; when it is set, the file path is looked up in the book store by this id.
	 */
	public static final String BOOK_ID = "bookId";
	/**
	 * Extra holding a serialized PageState; when present the online route is taken and path
	 * resolution is skipped.
	 */
	public static final String MAGAZINE = "magazine";

	private Activity activity;
	private Bundle extras;
	private String primevalUrl;

	/**
	 * The downloader of the latest online open; each online open replaces it.
	 */
	private OnlineBookDownloader loader;

	/**
	 * extras is read without null checks throughout, so it must be non-null.
	 */
	public MagazineOpener(Activity activity, Bundle extras) {
		this.activity = activity;
		this.extras = extras;
	}

	/**
	 * Anything thrown inside the try is only logged.
	 */
	public void openMagazine() {
		if (null != activity && activity instanceof BaseActivity) {
			// Both types default to 0 when absent, which shows the indicator.
			if (extras.getInt(OPEN_TYPE, 0) == 0
					&& extras.getInt(EXECUTE_TYPE, 0) == 0)
				((BaseActivity) activity).showWaiting(false, 1, true);
		}

		try {
			primevalUrl = extras.getString(KEY_PRIMEVAL_URL);
			PageState magazinState = (PageState) extras
					.getSerializable(MAGAZINE);
			if (magazinState != null) {
				// When the id parsed from the state's name is 0 or less, the author field is tried
				// instead.
				int bookId = ClickGuard.parseInt(magazinState.getName(), 0);
				if (bookId <= 0) {
					bookId = ClickGuard.parseInt(magazinState.getAuthor(), 0);
				}
				int type = magazinState.getMode();
				// OpenHandler receives the download's result messages. The download key, series
				// key and a parser built from the state's mode are set on it before the request.
				loader = new OpenHandler(activity);
				loader.setActionUrl(primevalUrl);
				loader.setDownloadKey(magazinState.getLabel());
				loader.setDownloadKey(magazinState.getLabel());
				String id_enc = magazinState.buildKey();
				loader.setSeriesKey(id_enc);
				loader.setParser(new NdbKeyParser(
						NdbKeyParser.buildKey(type, true),
						bookId, id_enc));
				// Index download with a delay argument of 100; the return skips the local-path
				// route.
				loader.requestIndexDownloadDelayed(bookId, type, 100);
				return;
			}

			// Local route: a key type of 0 from the parser is treated as a parse error, which
			// hides the indicator and shows a toast.
			String path = resolveBookPath();
			NdbKeyParser parser = new NdbKeyParser(path);
			if (0 != parser.getKeyType()) {
				openByType(parser);
			} else {
				Logger.error(path);
				hideWaiting();
				ToastUtil.show(R.string.parse_error);
			}
		} catch (Throwable e) {
			Logger.error(e);
		}

	}

	/**
	 * Key type 1 opens the file through the dispatcher. Types 101, 102 and 103 build an intent for
	 * NdbType1Activity, ComicActivity or MagazineActivity, and 201 to 203 start an online index
	 * download with this parser. Any other type does nothing, leaving intent null.
	 */
	private void openByType(NdbKeyParser parser) {
		Intent intent = null;
		switch (parser.getKeyType()) {
		case 1:
			openFile(new File(parser.getPath()));
			break;
		case 101:
			intent = new Intent();
			intent.setClass(activity.getBaseContext(), NdbType1Activity.class);
			intent.putExtra("ndbtype1filepath", parser.getPath());
			break;
		case 102:
			intent = new Intent();
			intent.setClass(activity.getBaseContext(), ComicActivity.class);
			Uri uri = Uri.fromFile(new File(parser.getPath()));
			intent.setData(uri);
			break;
		case 103:
			intent = new Intent();
			intent.setClass(activity.getBaseContext(), MagazineActivity.class);
			intent.setDataAndType(Uri.fromFile(new File(parser.getPath())),
					"nd.android.file/ndb");
			break;
		case 201:
		case 202:
		case 203:
			loader = new OpenHandler(activity);
			loader.setParser(parser);
			loader.setActionUrl(primevalUrl);
			// Book id and ndb type come from the parsed key.
			loader.requestIndexDownloadDelayed(parser.getBookId(), parser.getNdbType(), 100);
			break;
		}

		// Only the cases 101 to 103 leave a non-null intent here; openFile and the downloader do
		// their own work.
		if (null != intent && extras.getInt(EXECUTE_TYPE, 0) == 0) {
			activity.startActivity(intent);
		}
	}

	/**
	 * 获取需要解析的地址
	 */
	private String resolveBookPath() {
		// Fallback order: the stored book's file path when bookId is set, else the data URI's
		// path, then ndbtype1filepath, then ABSOLUTE_PATH. The result may be null or empty, and it
		// is passed to NdbKeyParser as is.
		String path = null;
		Intent intent = new Intent().putExtras(extras);
		String bookId = intent.getStringExtra(BOOK_ID);
		if (StringUtil2.isEmpty(bookId)) {
			if (intent.getData()==null) {
				path=null;
			}else {
				path = intent.getData().getPath();
			}
		} else {
			// 使用bookId 查询书籍信息
			path = BookDataManager.getBookStore().findById(bookId).getFilePath();
		}

		// An empty path from the step before also falls through to the next key.
		if (StringUtil2.isEmpty(path)) {
			path = intent.getStringExtra("ndbtype1filepath");
		}

		if (StringUtil2.isEmpty(path)) {
			path = intent.getStringExtra(ABSOLUTE_PATH);
		}
		return path;
	}

	/**
	 * Downloader subclass whose handleMessage turns load and page results into reader starts or
	 * error messages, then passes each message on to the base handler.
	 */
	private class OpenHandler extends OnlineBookDownloader {

		public OpenHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The opener's activity is used for intents and toasts.
			final Activity activity = MagazineOpener.this.activity;
			switch (msg.what) {
			case MSG_LOAD_OK:
				int type = getPageType();
				String errorMsg = null;
				Intent intent = new Intent();
				// The reader intent carries all original extras plus the download key as
				// magazineName, the parser description as ABSOLUTE_PATH, the action URL,
				// actualOffset and open type.
				intent.putExtras(extras);
				intent.putExtra("magazineName", getDownloadKey());
				intent.putExtra(ABSOLUTE_PATH, describeParser());
				intent.putExtra(KEY_PRIMEVAL_URL, getActionUrl());
				// actualOffset and open type are put again as ints, with 0 when they are absent.
				intent.putExtra("actualOffset", extras.getInt("actualOffset", 0));
				intent.putExtra(OPEN_TYPE, extras.getInt(OPEN_TYPE, 0));
				// Page type 1 launches the online reader, types 2 and 3 the comic's or magazine's
				// page; any other type hides the waiting indicator and toasts the error message, when one exists and execute
				// type is 0.
				if (type == 1) {
					// 启动电子杂志
					(new NdbOnlineLauncher(MagazineOpener.this.activity, intent
							.getExtras())).start();
					break;
				}
				// 在线杂志/漫画: the chosen page or chapter file is fetched (10002 opens it); an unbought one
				// asks for purchase
				if (type == 2 || type == 3) {
					// Chapter index from the extra, clamped to at least 0; for example "-3" gives
					// 0 and "4" gives 4.
					int chapter = Math.max(0, ClickGuard.parseInt(extras.getString("ndaction_chapter_index"), 0));
					boolean purchase = needsPurchase(chapter);
					requestChapter(chapter, purchase);
					// When a purchase is needed the indicator is hidden now; otherwise it stays
					// until MSG_PAGE_OK or MSG_PAGE_FAILED hides it.
					if (purchase) {
						hideWaiting();
					}
					break;
				}
				hideWaiting();
				errorMsg = getErrorMessage();
				if (errorMsg != null && extras.getInt(EXECUTE_TYPE, 0) == 0) {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(activity, errorMsg, 0).show();
				}
				break;
			case MSG_PAGE_OK:
				Intent reader = new Intent(activity, MagazineActivity.class);
				// The local file of the page numbered by the message's Integer obj is looked up,
				// then mapped by ChapterPathResolver with argument 0.
				String page = ChapterPathResolver.resolve(getLocalPagePath((Integer) msg.obj), 0).getPath();
				if (getPageType() == 2) {
					// a comic chapter is one long picture
					reader.setClass(activity, VipImage.class).putExtra(ABSOLUTE_PATH, page);
				} else {
					// Magazine pages open in MagazineActivity with the ndb MIME type on the file
					// URI.
					reader.setDataAndType(Uri.fromFile(new File(page)), "nd.android.file/ndb");
				}
				hideWaiting();
				// The indicator is hidden even when execute type prevents the start.
				if (extras.getInt(EXECUTE_TYPE, 0) == 0) {
					activity.startActivity(reader);
				}
				break;
			case MSG_PAGE_FAILED:
				hideWaiting();
				if (extras.getInt(EXECUTE_TYPE, 0) == 0) {
					ToastUtil.show(R.string.network_slow);
				}
				break;
			// On an index failure the toast depends on execute type, but the indicator is hidden
			// in any case.
			case MSG_LOAD_FAILED:
				if (extras.getInt(EXECUTE_TYPE, 0) == 0) {
					Toast.makeText(activity, R.string.toast_msg_download_index_fail,
							0).show();
				}
				if (null != MagazineOpener.this.activity
						&& MagazineOpener.this.activity instanceof BaseActivity) {
					((BaseActivity) MagazineOpener.this.activity)
							.hideWaiting();
				}
				break;
			}
			// The base downloader also sees every message, after the cases above.
			super.handleMessage(msg);
		}

	}

	/**
	 * instanceof is false for null, so no separate null check is needed.
	 */
	private void hideWaiting() {
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).hideWaiting();
		}
	}

	/** A plain file goes to the dispatcher, which reads its type and opens the reader. */
	private void openFile(File file) {
		// The full extras travel with the intent, so the dispatcher sees the same open and execute
		// types.
		Intent intent = new Intent(activity, MagazineDispatchActivity.class);
		intent.putExtras(extras);
		intent.putExtra(ABSOLUTE_PATH, file.getAbsolutePath());
		if (extras.getInt(EXECUTE_TYPE, 0) == 0) {
			activity.startActivity(intent);
		}
	}

}
