package com.tormelin.bookread.vipimage;

/** Loads the previous online chapter (VipImage has already stepped chapterIndex back). */
class PrevChapterThread extends ChapterMoveThread {
	PrevChapterThread(VipImage vipImage, boolean isAsync) {
		super(vipImage, isAsync);
	}
}
