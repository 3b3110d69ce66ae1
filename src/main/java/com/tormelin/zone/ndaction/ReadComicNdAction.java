/*
 * Opens a comic for the "readcomic" action. It fetches the PageState keyed by the URL's token,
 * sets mode 2, and passes it with the chapter index or a directory flag to MagazineOpener. A
 * WebGroup inner WebView is notified before the parent handles the click.
 */
package com.tormelin.zone.ndaction;

import android.os.Bundle;
import android.webkit.WebView;

import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.ndb.MagazineOpener;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.common.BookLookup;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.view.WebGroup;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.StringUtils;
import com.fenlevel.swreader.R;

public class ReadComicNdAction extends ReadMetaNdAction {

	public ReadComicNdAction() {

	}

	@Override
	public int handleAction(WebView holder, ActionParams mysParams, NdActionHandler handler) {
		// The inner WebView is told the action started before the parent's handling, which may
		// lead to onPrepareRead.
		if (holder != null && holder instanceof WebGroup.InnerWebView) {
			((WebGroup.InnerWebView) holder).onActionStart();
		}
		return super.handleAction(holder, mysParams, handler);
	}

	@Override
	protected void onPrepareRead(ActionParams params, NdActionHandler aHandler,boolean fromWebView) {
		super.onPrepareRead(params, aHandler,fromWebView);
		if (ClickGuard.checkAvailableSpace(1024L, R.string.availale_not_enough_shelf)) {
			String sourceUrl = params.getUrl();
			String token = UrlUtils.extractToken(sourceUrl);
			PageState pageState = BookLookup.getComicState(token);
			pageState.setMode(2);
			// The open is reported for WebView launches with a non-empty name, with no matchedFile
			// test, using the path suffix as id and a fixed size of 11.
			if(fromWebView&&(pageState.getName()!=null && !pageState.getName().equals(""))){
				String bookID = pageState.getPathSuffix();
				int bookSize = 11;
				BookFormatUtil.onOpenBook(false, bookID, pageState.getName(),bookSize, params.toString());
			}			
			String chidx = params.getChapterIndex();
			Bundle b = new Bundle();
			// Numeric indexes are normalized (for example "03" becomes "3"), while "dir" adds a
			// flag to show the directory. The key below always gets chidx, even when it is "dir"
			// or null.
			if (StringUtils.isNumeric(chidx) && !chidx.toLowerCase().equals("dir")) {
				chidx = Integer.parseInt(chidx) + "";
			} else if (chidx != null && chidx.toLowerCase().equals("dir")) {
				b.putBoolean("ndaction_showdir", true);
			}
			b.putString("ndaction_chapter_index", chidx);
			b.putSerializable("magazine", pageState);
			b.putString("key_primeval_url", params.toString());
			if (null != aHandler) {
				aHandler.sendEmptyMessage(NdActionHandler.MSG_ACTION_STARTED);
			}
			if (isCurrentClick()) {
				new MagazineOpener(getActivity(), b).openMagazine();
			}
		}
	}

	@Override
	public String getActionName() {
		return "readcomic";
	}

}
