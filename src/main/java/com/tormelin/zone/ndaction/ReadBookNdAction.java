/*
 * Opens a magazine-style book for the "readbook" action. It fetches the PageState keyed by the
 * URL's token and fills a Bundle with it, the chapter index, and a position from whichever mark
 * the source type selects. MagazineOpener then opens it when the click is current.
 */
package com.tormelin.zone.ndaction;

import android.os.Bundle;

import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.ndb.MagazineOpener;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.common.BookLookup;
import com.tormelin.common.UrlUtils;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.StringUtils;
import com.fenlevel.swreader.R;

/**
 * <p>
 * ndaction:readbook
 * </p>
 * 
 */
public class ReadBookNdAction extends ReadMetaNdAction {

	@Override
	protected void onPrepareRead(ActionParams params, NdActionHandler aHandler,boolean fromWebView) {
		super.onPrepareRead(params, aHandler,fromWebView);
		if (ClickGuard.checkAvailableSpace(1024L, R.string.availale_not_enough_shelf)) {
			String sourceUrl = params.getUrl();			
			String token =  UrlUtils.extractToken(sourceUrl);
			PageState pageState = BookLookup.getMagazineState(token);			
			// The label is the same token used for the lookup.
			pageState.setLabel(UrlUtils.extractToken(sourceUrl));
			pageState.setMode(1);
			// The open is reported only for WebView launches with no matchedFile and a non-empty
			// name.
			if(fromWebView &&matchedFile==null&&(pageState.getName()!=null && !pageState.getName().equals(""))){
				String bookID = pageState.getToken();
				int bookSize = pageState.getSize();
				BookFormatUtil.onOpenBook(false, bookID, pageState.getName(),bookSize, params.toString());
			}			
			Bundle b = new Bundle();
			b.putSerializable("magazine", pageState);

			String cs = params.getChapterIndex();
			String chidx = cs; // 1,2,3,dir
			// A numeric index is normalized through parseInt, so "007" becomes "7"; other values
			// such as "dir" are not stored under this key here.
			if (StringUtils.isNumeric(cs) && !cs.toLowerCase().equals("dir")) {
				chidx = Integer.parseInt(cs) + "";
				b.putString("ndaction_chapter_index", chidx);
			}
			b.putString("key_primeval_url", params.toString());
			// These branches run in order and overwrite the chapter key set above; opentype is 0
			// for a bookmark, 2 for a history mark and 1 for a file mark.
			if (params.getSourceType() == ListenOnlineNdAction.SOURCE_DEFAULT && params.getBookmark() != null) {
				b.putInt("actualOffset", params.getBookmark().getActualOffset());
				b.putString("ndaction_chapter_index", params.getBookmark().getChapterNo() + "");
				b.putInt("opentype", 0);
			}
			if (params.getSourceType() == ListenOnlineNdAction.SOURCE_DATABASE) {
				// The history offset is cast down to int for the Bundle.
				b.putInt("actualOffset", (int) params.getHistoryMark().getOffset());
				b.putString("ndaction_chapter_index", params.getHistoryMark().getChapterNo() + "");
				b.putInt("opentype", 2);
			}
			if (params.getSourceType() == ListenOnlineNdAction.SOURCE_FILE) {
				b.putInt("actualOffset", params.getFileMark().getActualOffset());
				b.putString("ndaction_chapter_index", params.getFileMark().getChapterIndex() + "");
				b.putInt("opentype", 1);
			}
			b.putInt("executeType", params.getExecuteType());
			if (null != aHandler) {
				// Listeners are told the action started even when isCurrentClick() then skips
				// opening.
				aHandler.sendEmptyMessage(NdActionHandler.MSG_ACTION_STARTED);
			}
			if (isCurrentClick()) {
				new MagazineOpener(getActivity(), b).openMagazine();
			}
		}
	}

	public ReadBookNdAction() {

	}

	@Override
	public String getActionName() {
		return "readbook";
	}

}
