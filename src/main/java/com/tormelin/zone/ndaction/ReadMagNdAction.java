/*
 * Opens a magazine for the "readmag" action. The web view is prepared and the ReadMetaNdAction
 * flow runs. Then onPrepareRead builds a Bundle from the URL token's page state and the chapter
 * parameters, and hands it to MagazineOpener.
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

public class ReadMagNdAction extends ReadMetaNdAction {

	@Override
	public String getActionName() {
		return "readmag";
	}

	@Override
	public int handleAction(WebView view, ActionParams params, NdActionHandler handler) {
		if (null != view && view instanceof WebGroup.InnerWebView)
			((WebGroup.InnerWebView) view).prepareForRead();
		return super.handleAction(view, params, handler);
	}
	
	/**
	 * 准备打开杂志
	 */
	@Override
	protected void onPrepareRead(final ActionParams params, final NdActionHandler handler, boolean fromWebView) {
		super.onPrepareRead(params, handler, fromWebView);
		// Nothing below runs unless ClickGuard.checkAvailableSpace returns true for the 1024
		// figure.
		if (ClickGuard.checkAvailableSpace(1024L, R.string.availale_not_enough_shelf)) {
			
			String url = params.getUrl();
			String token = UrlUtils.extractToken(url);
			
			PageState state = BookLookup.getMagazineState(token);
			state.setMode(3);
			
			if (fromWebView) {
				if(state.getName() != null && !state.getName().equals("")) {
					// The open is recorded only for web-view requests whose state has a non-empty
					// name.
					BookFormatUtil.onOpenBook(false, state.getToken(), state.getName(), 6, params.toString());
				}
			}
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("magazine", state);
			
			String chapterIndex = params.getChapterIndex();
			// "dir" in any letter case asks the reader to show the directory instead of a chapter.
			if (chapterIndex != null && chapterIndex.toLowerCase().equals("dir")) {
				bundle.putBoolean("showdir", true);
			} else if (StringUtils.isNumeric(chapterIndex)){
				int chapterNum = Integer.parseInt(chapterIndex);
				// A numeric index is reparsed and clamped, so any value below zero is stored as
				// "0".
				if (chapterNum < 0) {
					chapterNum = 0;
				}
				chapterIndex = String.valueOf(chapterNum);
			}
			
			bundle.putString("key_primeval_url", params.toString());
			
			bundle.putString("ndaction_chapter_index", chapterIndex);
			
			if(params.getOpenType() == 1) {
				// Open type 1 replaces the chapter index with the one from the file mark.
				bundle.putString("ndaction_chapter_index",
						Integer.toString(params.getFileMark().getChapterIndex()));
				bundle.putInt("opentype", 1);
			}
			if (handler != null) {
				handler.sendEmptyMessage(NdActionHandler.MSG_ACTION_STARTED);
			}
			
			// The magazine opens only if this request still matches the activity's awaited click,
			// but the started message is sent either way.
			if (isCurrentClick()) {
				new MagazineOpener(getActivity(), bundle).openMagazine();
			}
		}
	}

}
