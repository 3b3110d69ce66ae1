package com.tormelin.bookread.vipimage;

import com.tormelin.changdulib.parser.ndb.ResultCallback;

/** Opens the chapter picked in the chapter select dialog. */
class ChapterSelectCallback extends ResultCallback<Integer> {
	final VipImage vipImage;
	/** 0 when asked from the top bar, 1 from the bottom one. */
	final int selectedFrom;

	ChapterSelectCallback(VipImage vipImage, int selectedFrom) {
		this.vipImage = vipImage;
		this.selectedFrom = selectedFrom;
	}

	@Override
	public void onResult(Integer index) {
		if (index != null && index >= 0) {
			vipImage.loadChapter(index);
		}
	}
}
