/*
 * Opens a book for the "listenonline" action, picking the source from the action's source type: a
 * file mark, a history mark, an explicit chapter index, or the reading-history table. Each branch
 * either builds an Intent for TextViewerActivity (.txt) or VipImage (.gif) when the resolved local
 * file exists, or falls back to loadChapterAsync, which shows a waiting indicator and starts a
 * ListenOnlineLoadThread. The two Handler fields and the load thread all receive this instance, so
 * the fields here are the state they share. startedFromWebView is recorded at the start of
 * onPrepareRead and read later when the text-reader Intent is built.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.BookLookup;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookRecordDao;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterListLoader;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.fenlevel.swreader.R;

import java.io.File;

public class ListenOnlineNdAction extends ReadMetaNdAction{
	ActionParams params;
	Book book;
	ChapterItem chapterInfo;
	int chapterIndex;
	boolean autoPlay;
	String bookUrl;
	String bookName;
	BookmarkRecord downloadTask;
	ChapterListLoader chapterLoader;
	/**
	 * Source-type codes compared with ActionParams.getSourceType(); the three package-visible ones
	 * are also read by ReadBookNdAction to pick which mark supplies the reading position.
	 */
	final static int SOURCE_DEFAULT = 0;
	final static int SOURCE_FILE = 1;
	final static int SOURCE_DATABASE = 2;
	private final static int SOURCE_CHAPTER = 3;
	private final int requestCode = 332;
	boolean startedFromWebView;
	String pendingUrl = null;
	boolean pending = false;
	/**
	 * Both handlers are built with this action; openLocalBook posts the text-reader Intent to
	 * uiHandler rather than starting it directly.
	 */
	Handler uiHandler = new ListenOnlineUiHandler(this);
	Handler loadHandler = new ListenOnlineLoadHandler(this);

	@Override
	public String getActionName() {
		return "listenonline";
	}

	@Override
	protected void onPrepareRead(ActionParams aParams, NdActionHandler handler, boolean fromWebView) {
		// Set before anything else so the later Intent-building branches see whether this launch
		// came from a WebView.
		this.startedFromWebView = fromWebView;
		super.onPrepareRead(aParams, handler, fromWebView);
		// When the space check fails, nothing below runs and no reader is opened.
		if (ClickGuard.checkAvailableSpace(1024L, R.string.availale_not_enough_shelf)) {
			Book book = BookLookup.getBook(aParams.getUrl());
			// The open is reported only for WebView launches where the superclass left matchedFile
			// null and the book id is non-empty.
			if(fromWebView &&matchedFile==null&&(book.getBookId()!=null && !book.getBookId().equals(""))){
				String bookID = book.getToken();
				int bookSize = book.getSize();
				BookFormatUtil.onOpenBook(false, bookID, book.getBookId(),bookSize, aParams.toString());
			}
			String chidx = aParams.getChapterIndex();

			// With no pending file, isshelfbook is false and the book's cached record is removed;
			// a failure there is only logged, so opening still goes on.
			String sPath = FileBrowserHelper.pendingFile != null ? FileBrowserHelper.pendingFile.getAbsolutePath() : null;
			boolean isshelfbook = sPath != null ? BookshelfManager.scheduleCheck(sPath, true) : false;
			if (!isshelfbook) {
				BookRecordDao dbMgr = BookDataManager.getBookRecordDao();
				try {
					dbMgr.removeBook(book.getBookId());
				} catch (Exception e) {
					Logger.warn(e);
				}
			}
			// The busy flag is set before dispatch, covering every branch below.
			ClickGuard.setBusy(true);
			// Type 1 opens from the file mark, type 2 loads the history mark's chapter, and any
			// other type uses the chapter index or the history table.
			if (aParams.getSourceType() == SOURCE_FILE) {// 本地书籍
				openLocalBook(handler, book, aParams);
			} else if (aParams.getSourceType() == SOURCE_DATABASE) {
				loadChapterAsync(handler, aParams, book, aParams.getHistoryMark().getChapterNo(),aParams.getHistoryMark());
			} else {
				Activity myAct = getActivity();
				// Launches from the bookshelf drop the chapter index, so they always resolve the
				// position through openBookFromDb.
				if ((myAct != null) && (myAct instanceof BookShelfActivity)) {
					chidx = "";
				}
				// An explicit index is used only when no bookmark is attached; for example "5"
				// loads chapter 5 with no mark. The string must be a decimal integer for parseInt.
				if (!TextUtils.isEmpty(chidx) && aParams.getBookmark() == null) {
					loadChapterAsync(handler, aParams, book, Integer.parseInt(chidx), null);
				} else {
					openBookFromDb(handler, book, aParams);
				}
			}
		}
	}

	/**
	 * Resolves the file mark's path to an absolute one. An existing .txt is sent through uiHandler
	 * to the text reader, and an existing .gif opens VipImage. Other existing extensions do
	 * nothing. A missing file loads the mark's chapter asynchronously.
	 */
	private void openLocalBook(final NdActionHandler handler, final Book book, final ActionParams params) {
		String localFile = StoragePath.ChapterPathResolver.toAbsolutePath(params.getFileMark().getFilePath());
		if (new File(localFile).exists()) {
			// Lower-casing makes the extension test case-insensitive, so "A.TXT" matches.
			String lowerFile = localFile.toLowerCase();
			if (lowerFile.endsWith(".txt")) {
				Intent i = new Intent(getActivity(), TextViewerActivity.class);
				Bundle b = new Bundle();
				b.putString("absolutePath", localFile);
				b.putLong("location", params.getFileMark().getLocation());
				b.putInt("sectOffset", params.getFileMark().getSectOffset());
				b.putString("key_primeval_url", params.getFileMark().getPrimevalUrl());
				b.putInt("actualOffset", params.getFileMark().getActualOffset());
				i.putExtra("bookID", params.getFileMark().getBookId());
				i.putExtra("chapterIndex", params.getFileMark().getChapterIndex());
				// basepath keeps the trailing slash: "/x/y/a.txt" gives "/x/y/", so the marker
				// checked is "/x/y/info", whose presence tags the reader as opened "online".
				String basepath = localFile.substring(0, (localFile.lastIndexOf("/") + 1));
				String infofile = basepath + "info";
				if (new File(infofile).exists()) {
					b.putString("from", "online");
				}
				// WebView launches turn auto-scroll off and pass auto-play flag 1 to the reader.
				if (startedFromWebView){
					b.putBoolean("key_auto_scroll", false);
					b.putInt("key_auto_playbook_from_bookshop", 1);
				}
				i.putExtras(b);
				// Message code 3 is used when the current screen is an ROChapterActivity, and 2
				// otherwise; uiHandler decides what each does.
				Message message = uiHandler.obtainMessage(getActivity() instanceof ROChapterActivity?3:2,i);
				uiHandler.sendMessage(message);
			}else if(lowerFile.endsWith(".gif")){
				Intent i = new Intent(getActivity(), VipImage.class);
				Bundle b = new Bundle();
				b.putString("absolutePath", localFile);		
				b.putString("key_primeval_url", params.getFileMark().getPrimevalUrl());
				String basepath = localFile.substring(0, (localFile.lastIndexOf("/") + 1));
				String infofile = basepath + "info";
				if (new File(infofile).exists()) {
					b.putString("from", "online");
				}
				i.putExtras(b);
				// Inside ROChapterActivity the Intent is handed back as an OK result and the
				// activity finishes instead of starting VipImage.
				if(getActivity() instanceof ROChapterActivity){
					getActivity().setResult(Activity.RESULT_OK, i);
					getActivity().finish();
				}else{
					if(isCurrentClick()){
						getActivity().startActivity(i);
					}
					// A current TextViewerActivity is finished even when isCurrentClick() blocked
					// the start.
					if(getActivity()instanceof TextViewerActivity){
						getActivity().finish();
					}
				}	
			}
		} else {
			loadChapterAsync(handler, params, book, params.getFileMark().getChapterIndex(), params.getFileMark());
		}
	}
	
	/**
	 * Reads the first history row for the book's id and url into a BookmarkRecord by fixed column
	 * positions (0 path, 1 name, 2 location, 3 sect offset, 4 progress, 5 time, 7 mark type, 8
	 * site, 9 chapter, 13 chapter url, 15 actual offset). Any change to the query's column order
	 * breaks this mapping.
	 */
	private void openBookFromDb(NdActionHandler handler, Book book, final ActionParams params) {
		Cursor cursor = null;
		try {
			cursor = BookDataManager.getHistoryDao().query(book.getBookId(), book.getBookUrl(), 0);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				BookmarkRecord record = new BookmarkRecord();
				String localFile = StoragePath.ChapterPathResolver.toAbsolutePath(cursor.getString(0));
				record.setFilePath(localFile);
				record.setMarkType(cursor.getInt(7));
				record.setMarkTime(cursor.getLong(5));
				record.setLocation((cursor.getLong(2)));
				record.setBookName(cursor.getString(1));
				record.setSectOffset(cursor.getInt(3));
				record.setActualOffset(cursor.getInt(15));
				record.setSiteId(cursor.getString(8));
				// 设置章节信息
				record.setChapterNo(cursor.getInt(9));
				// 章节原地址
				record.setChapterUrl(cursor.getString(13));
				record.setPrimevalUrl(params.toString());
				record.setProgress(cursor.getInt(4));
				// The bookmark is attached to params and the source type is reset to
				// SOURCE_DEFAULT; ReadBookNdAction reads that pairing to restore the offset and
				// chapter.
				params.setBookmark(record);
				
				params.setSourceType(SOURCE_DEFAULT);
				
				if (new File(localFile).exists()) {
					String lowerFile = localFile.toLowerCase();
					if (lowerFile.endsWith(".txt")) {
						Intent i = new Intent(getActivity(), TextViewerActivity.class);
						Bundle b = new Bundle();
						b.putString("absolutePath", localFile);
						b.putLong("location", cursor.getLong(2));
						b.putInt("sectOffset", cursor.getInt(3));
						b.putString("key_primeval_url", params.toString());
						b.putInt("actualOffset", cursor.getInt(15));
						i.putExtra("bookID", book.getBookId());
						i.putExtra("chapterIndex", params.getBookmark().getChapterNo());
						String basepath = localFile.substring(0, (lowerFile.lastIndexOf("/") + 1));
						String infofile = basepath + "info";
						if (new File(infofile).exists()) {
							b.putString("from", "online");
						}
						if (startedFromWebView){
							b.putBoolean("key_auto_scroll", false);
							b.putInt("key_auto_playbook_from_bookshop", 1);
						}
						i.putExtras(b);
						if (isCurrentClick())
							getActivity().startActivity(i);
						if(getActivity() instanceof TextViewerActivity){
							getActivity().finish();
						}
					} else if(lowerFile.endsWith(".gif")){
						Intent i = new Intent(getActivity(), VipImage.class);
						Bundle b = new Bundle();
						b.putString("absolutePath", localFile);		
						// For images the primeval url comes from column 14 of the row, not from
						// the action string as in the text branch.
						b.putString("key_primeval_url", cursor.getString(14));
						String basepath = localFile.substring(0, (localFile.lastIndexOf("/") + 1));
						String infofile = basepath + "info";
						if (new File(infofile).exists()) {
							b.putString("from", "online");
						}
						i.putExtras(b);
						if (isCurrentClick())
							getActivity().startActivity(i);
						if(getActivity() instanceof TextViewerActivity){
							getActivity().finish();
						}
					}
				} else {
					loadChapterAsync(handler, params, book, record.getChapterNo(), record);
				}

			} else {
				// With no history row, loading starts at chapter 0 with no mark.
				loadChapterAsync(handler, params, book, 0, null);
			}
		} catch (Exception e2) {
			Logger.error(e2);
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private void loadChapterAsync(final NdActionHandler handler, final ActionParams params, final Book book, final int chapterIndex, final BookmarkRecord mark) {

		Activity myAct = getActivity();
		// The started message and waiting dialog happen only when the current activity is a
		// BaseActivity; the load thread starts either way.
		if (null != myAct && myAct instanceof BaseActivity) {
			if (null != handler) {
				handler.sendEmptyMessage(NdActionHandler.MSG_ACTION_STARTED);
			}
			((BaseActivity) myAct).showWaiting(false, 1, true);
		}

		new ListenOnlineLoadThread(this, book, chapterIndex, params, mark).start();
	}
}
