/*
 * Base for read actions that load a book in the background. handleAction notes whether a web view
 * made the request, and handleAsync captures the clickId and starts a ReadMetaTask. Subclasses
 * hook in through onPrepareRead, and isCurrentClick lets them check that the request still matches
 * the click a StyleActivity or SidebarActivity is waiting for. resolveLocalFiles looks for an
 * existing local file by title or by guid and records it in matchedFile or guidFile.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.bookread.util.BookFileUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BookLookup;
import com.tormelin.common.UrlUtils;
import com.tormelin.zone.style.StyleActivity;

import java.io.File;
import java.util.ArrayList;

public abstract class ReadMetaNdAction extends ActionUrlParser {
	
	protected static final int MODE_NONE = 0;
	protected static final int MODE_FIRST = 1;
	protected static final int MODE_SECOND = 2;
	protected static final int MODE_THIRD = 3;
	
	private String clickId;
	/**
	 * handleAction sets this from whether a view was passed, and handleAsync then overwrites it
	 * with its own argument.
	 */
	protected boolean fromWebView = false;
	protected File matchedFile = null;
	protected File guidFile = null;
	
	/**
	 * Receives message 0 from startBackgroundLoad.
	 */
	protected Handler handler = new ReadMetaHandler(this);
	
	@Override
	protected int handleAction(WebView view, ActionParams params, NdActionHandler handler) {
		fromWebView = view != null;
		return handleAsync(params, handler, fromWebView);
	}
	
	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler,
			boolean fromWebView) {
		this.fromWebView = fromWebView;

		if (params != null) {
			clickId = params.getParameter("clickId");
		}

		startAsyncLoad(params, handler, fromWebView);
		return 0;
	}
	
	protected void showWaitingDialog() {
		Activity act = getActivity();
		if (act != null) {
			// The specific activity types are tested before the BaseActivity fallback, which takes
			// a different showWaiting signature.
			if (act instanceof StyleActivity) {
				((StyleActivity) act).showWaiting(false, true, 1);
			} else if (act instanceof SidebarActivity) {
				((SidebarActivity) act).showWaiting(false, true, 1);
			} else if (act instanceof BaseActivity){
				((BaseActivity) act).showWaiting(true, 1);
			}
		}
	}
	
	protected void hideWaitingDialog() {
		Activity act = getActivity();
		if (act != null && act instanceof BaseActivity) {
			((BaseActivity) act).hideWaiting();
		}
	}

	protected boolean isCurrentClick() {
		Activity act = getActivity();
		// Returns true whenever there is no activity, no clickId, or an activity of another type.
		// Otherwise clickId must parse as an int and match the activity's pending click while it
		// is waiting.
		if (act != null && !TextUtils.isEmpty(clickId)) {
			if (act instanceof StyleActivity) {
				StyleActivity style = (StyleActivity) act;
				return (style.isWaitingForClick() && style.getClickId() == Integer.parseInt(clickId));
			} else if (act instanceof SidebarActivity) {
				SidebarActivity bar = (SidebarActivity) act;
				return (bar.isWaitingForClick() && bar.getClickId() == Integer.parseInt(clickId));
			}
		}

		return true;
	}
	
	/**
	 * 开始异步读取书籍
	 */
	protected void startAsyncLoad(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		new ReadMetaTask(this, params, handler, fromWebView).execute();
	}
	
	/**
	 * 准备开始读取书籍
	 */
	protected void onPrepareRead(final ActionParams params, final NdActionHandler handler, boolean fromWebView) {
	}
	
	/**
	 * 开始后台读取书籍
	 */
	protected void startBackgroundLoad(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		try {
			// Message 0 goes to ReadMetaHandler before OpenBookThread starts, and any exception
			// from either is only logged.
			this.handler.sendEmptyMessage(0);
			new OpenBookThread(this, params).start();
		} catch (Exception e) {
			Logger.e(e);
		}
	}
	
	/**
	 * 根据guid查找本地已有的文件
	 */
	protected boolean resolveLocalFiles(ActionParams params) {
		String bytes = params.getParameter("guid_bytes");
		boolean result = false;
		boolean isGuid = !TextUtils.isEmpty(bytes) && !bytes.equals("0");
		// The lookup happens only for web-view requests with open type 0 and a guid_bytes value
		// other than empty or "0".
		if (fromWebView && isGuid && (params.getOpenType() == 0)) {
			String action = getActionName();
			if (!TextUtils.isEmpty(action)) {
				String dir = null;
				String name = null;
				String token = null;
				// Each action name decides where dir and name come from, and readmag and readcomic
				// also set their state's mode to 3 and 2. Any other action leaves both null, so
				// the method returns false.
				if (action.equals("readmag")) {
					token = UrlUtils.extractToken(params.getUrl());
					PageState state = BookLookup.getMagazineState(token);
					state.setMode(3);
					dir = state.getToken();
					name = state.getName();
				} else if (action.equals("readcomic")) {
					token = UrlUtils.extractToken(params.getUrl());
					PageState state = BookLookup.getComicState(token);
					state.setMode(2);
					dir = state.getPathSuffix();
					name = state.getName();
				} else if (action.equals("readbook") || action.equals("readonline") || action.equals("listenbook") || action.equals("listenonline")) {
					Book book = BookLookup.getBook(params.getUrl());
					dir = book.getDirectory();
					name = book.getName();
				}
				if (!TextUtils.isEmpty(dir) && !TextUtils.isEmpty(name)) {
					ArrayList<File> all = BookFileUtils.findBookFiles(dir, true);
					ArrayList<File> matchedFiles = BookFileUtils.filterFiles(all, new BookFileUtils.NdlTitleFilter(name), false);
					if (matchedFiles != null && !matchedFiles.isEmpty()) {
						// A title match sets matchedFile yet returns false. True means only the
						// guid-based filter found a file, which is stored in guidFile.
						matchedFile = matchedFiles.get(0);
						result = false;
					} else {
						ArrayList<File> guidFiles = BookFileUtils.filterFiles(all, new BookFileUtils.NdbTitleFilter(bytes), false);
						if (guidFiles != null && !guidFiles.isEmpty()) {
							guidFile = guidFiles.get(0);
							result = true;
						}
					}
				}
			}
		}
		// Neither file field is cleared here, so a value from an earlier call remains when nothing
		// matches.
		return result;
	}
}
