/*
 * Opens a book by choosing the reader activity for it, showing a non-cancelable loading dialog
 * meanwhile. When the intent carries a serialized PageState, it derives a book id, builds a key
 * parser and starts a delayed index download through DispatchHandler, whose success message opens
 * NdbType1OnlineActivity for page type 1. Otherwise it resolves a file path from the extras,
 * parses it, and either starts a reader directly or, for the downloadable types, starts the same
 * download. The activity finishes at the end of onCreate when no download handler exists;
 * otherwise DispatchHandler finishes it when the download ends.
 */
package com.tormelin.bookread.ndb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.tormelin.bookread.ndb.online.OnlineBookDownloader;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.changdulib.io.ReadableFile;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.util.ClickGuard;
import com.tormelin.common.widget.dialog.LoadingDialog;
import com.tormelin.zone.ndbzone.NdbType1OnlineActivity;
import com.fenlevel.swreader.R;

import java.io.File;

public class MagazineDispatchActivity extends Activity
{
	/**
	 * Extra keys read by this activity; EXTRA_ABSOLUTE_PATH, EXTRA_PRIMEVAL_URL and
	 * EXTRA_OPEN_TYPE are also written into the intent passed on after a download.
	 */
	public static final String EXTRA_BOOK_ID = "bookId";
	public static final String EXTRA_MAGAZINE = "magazine";
	public static final String EXTRA_SHOW_DIR = "showdir";
	public static final String EXTRA_ABSOLUTE_PATH = "absolutePath";
	public static final String EXTRA_PRIMEVAL_URL = "key_primeval_url";
	public static final String EXTRA_OPEN_TYPE = "opentype";
	/** 是否一在线功能打开 **/
	public static final String EXTRA_IS_READ_ONLINE = "is_read_online";

	/**
	 * Set only when an index download starts; while it is set, onCreate leaves the activity open.
	 */
	private OnlineBookDownloader downloadHandler;
	private LoadingDialog downloadingDialog;
	private String primevalUrl; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			downloadingDialog = new LoadingDialog(this);
			// Non-cancelable, so the user waits for the dispatch; it is dismissed before each
			// finish in this class.
			downloadingDialog.setCancelable(false);
			downloadingDialog.show();
			primevalUrl = getIntent().getStringExtra(EXTRA_PRIMEVAL_URL);
			PageState page = (PageState) getIntent().getSerializableExtra(EXTRA_MAGAZINE);
			if (page != null)
			{
				// If the name does not parse to a positive id, the author is parsed instead.
				int bookId = ClickGuard.parseInt(page.getName(), 0);
				if (bookId <= 0)
				{
					bookId = ClickGuard.parseInt(page.getAuthor(), 0);
				}
				int pageType = page.getMode();
				downloadHandler = new DispatchHandler(this);
				downloadHandler.setActionUrl(primevalUrl);
				downloadHandler.setDownloadKey(page.getLabel());
				downloadHandler.setDownloadKey(page.getLabel());
				String key = page.buildKey();
				downloadHandler.setSeriesKey(key);
				NdbKeyParser parser = new NdbKeyParser(NdbKeyParser.resolveType(pageType, true), bookId, key);
				downloadHandler.setParser(parser);
				// Results of the download, started after the delay of 100 given here, arrive as
				// messages in DispatchHandler.
				downloadHandler.requestIndexDownloadDelayed(bookId, pageType, 100);
			}
			else
			{
				String filePath = resolveSourcePath();
				NdbKeyParser parser = new NdbKeyParser(filePath);
				// A type of 0 is treated as a parse error; with no handler created, the activity
				// then finishes below.
				if (parser.getType() != 0)
					dispatchParsed(parser);
				else
				{
					Logger.e(filePath);
					Toast.makeText(this, R.string.parse_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Throwable ex)
		{
			// Any throwable during setup closes the dialog and the activity.
			Logger.e(ex);
			downloadingDialog.dismiss();
			finish();
		}
		// Runs after the try as well: with no download pending, as after direct opens and failed
		// parses, nothing else would close the activity.
		if (downloadHandler == null)
		{
			downloadingDialog.dismiss();
			finish();
		}
	}

	private void dispatchParsed(NdbKeyParser parser)
	{
		Intent intent = null;
		// Types map to readers: 1 reads the file header in openLocalFile, 101 opens
		// NdbType1Activity, 102 ComicActivity and 103 MagazineActivity; 201 to 203 start an index
		// download; other types start nothing and the activity just finishes.
		switch (parser.getType())
		{
		case 1:
			File file = new File(parser.getPath());
			openLocalFile(file);
			break;
		case 101:
			intent = new Intent();
			intent.setClass(getBaseContext(), NdbType1Activity.class);
			intent.putExtra("ndbtype1filepath", parser.getPath());
			break;
		case 102:
			intent = new Intent();
			intent.setClass(getBaseContext(), ComicActivity.class);
			intent.setData(Uri.fromFile(new File(parser.getPath())));
			break;
		case 103:
			intent = new Intent();
			intent.setClass(getBaseContext(), MagazineActivity.class);
			intent.setDataAndType(Uri.fromFile(new File(parser.getPath())), "nd.android.file/ndb");
			break;
		case 201:
		case 202:
		case 203:
			// Creating the handler here is what keeps onCreate from finishing the activity.
			downloadHandler = new DispatchHandler(this);
			downloadHandler.setParser(parser);
			downloadHandler.setActionUrl(primevalUrl);
			downloadHandler.requestIndexDownloadDelayed(parser.getBookId(), parser.getPageType(), 100);
			break;
		default:
			break;
		}
		if (intent != null)
			startActivity(intent);
	}

	/** Resolves the book file path from the book id, intent data or path extras. */
	private String resolveSourcePath()
	{
		Intent intent = getIntent();
		String path = intent.getStringExtra(EXTRA_BOOK_ID);
		// Priority: a book id extra is looked up in the book store for its file path, and without
		// one the intent data path is used; then the ndbtype1filepath extra and then
		// EXTRA_ABSOLUTE_PATH are each tried only while the path is still empty.
		if (StringUtil2.isEmpty(path))
		{
			if (intent.getData() == null)
				path = null;
			else
				path = intent.getData().getPath();
		}
		else
		{
			path = BookDataManager.getBookStore().findById(path).getFilePath();
		}
		if (StringUtil2.isEmpty(path))
			path = intent.getStringExtra("ndbtype1filepath");
		if (StringUtil2.isEmpty(path))
			path = intent.getStringExtra(EXTRA_ABSOLUTE_PATH);
		return path;
	}

	private void openLocalFile(File sourceFile)
	{
		ReadableFile file = ReadableFile.open(sourceFile.getAbsolutePath());
		try
		{
			int type = NdbBook.readType(file);
			// Copies the incoming intent so its extras pass on to the reader; only the class, data
			// and listed extras change.
			Intent intent = new Intent(getIntent());
			switch (type)
			{
			case NdbBook.TYPE_TEXT:
				intent.setClass(getBaseContext(), NdbType1Activity.class);
				intent.putExtra("ndbtype1filepath", sourceFile.getAbsolutePath());
				intent.putExtra("from", "FileBrowser");
				break;
			case NdbBook.TYPE_COMIC:
				// Comic files resume from a stored bookmark's section offset when one exists;
				// lookup errors are logged and the book opens without it.
				BookHistoryStore bdm = BookDataManager.getHistoryStore();
				try
				{
					BookmarkRecord record = bdm.findBookmark(sourceFile.getAbsolutePath());
					if (record != null)
					{
						intent.putExtra("sectOffset", record.getSectOffset());
					}
				}
				catch (Exception ex)
				{
					Logger.e(ex);
				}
				intent.setClass(getBaseContext(), ComicActivity.class);
				intent.setData(Uri.fromFile(sourceFile));
				break;
			case NdbBook.TYPE_MAGAZINE:
				// A sectOffset extra other than -1 wins over the stored bookmark, e.g. 12 is
				// passed through, while -1 or no extra triggers the bookmark lookup.
				int sectOffset = getIntent().getIntExtra("sectOffset", -1);
				if (sectOffset == -1)
				{
					BookHistoryStore bdManager = BookDataManager.getHistoryStore();
					try
					{
						BookmarkRecord record = bdManager.findBookmark(sourceFile.getAbsolutePath());
						if (record != null)
						{
							intent.putExtra("sectOffset", record.getSectOffset());
						}
					}
					catch (Exception ex)
					{
						Logger.e(ex);
					}
				}
				else
				{
					intent.putExtra("sectOffset", sectOffset);
				}
				intent.setClass(getBaseContext(), MagazineActivity.class);
				intent.setDataAndType(Uri.fromFile(sourceFile), "nd.android.file/ndb");
				break;
			// Unknown types show a format error and start nothing; onCreate then finishes the
			// activity, since no handler exists.
			default:
				Toast.makeText(this, R.string.fileFormatError, Toast.LENGTH_LONG).show();
				return;
			}
			startActivity(intent);
		}
		catch (Exception ex)
		{
			// Exceptions while reading the type or building the intent show the same format error.
			Toast.makeText(this, R.string.fileFormatError, Toast.LENGTH_LONG).show();
		}
	}

	private class DispatchHandler extends OnlineBookDownloader
	{
		public DispatchHandler(Activity activity)
		{
			super(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			Activity context = MagazineDispatchActivity.this;
			switch (msg.what)
			{
			// On success the original intent is copied and given the download key, the parser
			// description, the action URL, and actualOffset and open type (both defaulting to 0).
			case MSG_LOAD_OK:
				int pageType = getPageType();
				Intent intent = new Intent(MagazineDispatchActivity.this.getIntent());
				intent.putExtra("magazineName", getDownloadKey());
				intent.putExtra(EXTRA_ABSOLUTE_PATH, describeParser());
				intent.putExtra(EXTRA_PRIMEVAL_URL, getActionUrl());
				intent.putExtra("actualOffset", MagazineDispatchActivity.this.getIntent().getIntExtra("actualOffset", 0));
				intent.putExtra(EXTRA_OPEN_TYPE, MagazineDispatchActivity.this.getIntent().getIntExtra(EXTRA_OPEN_TYPE, 0));

				// Only page type 1 opens a reader; for other types the downloader's error message
				// is shown if it has one, and the activity closes either way.
				if (pageType == 1)
				{
					intent.setClass(MagazineDispatchActivity.this.getBaseContext(), NdbType1OnlineActivity.class);
					MagazineDispatchActivity.this.startActivity(intent);
				}
				else
				{
					String msg_error = getErrorMessage();
					if (msg_error != null)
						Toast.makeText(context, msg_error, Toast.LENGTH_SHORT).show();
				}
				downloadingDialog.dismiss();
				MagazineDispatchActivity.this.finish();
				break;
			case MSG_LOAD_FAILED:
				Toast.makeText(context, R.string.toast_msg_download_index_fail, Toast.LENGTH_SHORT).show();
				downloadingDialog.dismiss();
				MagazineDispatchActivity.this.finish();
				break;
			default:
				break;
			}
			// The base handler still receives every message after this one has handled it.
			super.handleMessage(msg);
		}
	}
}
