package com.tormelin.bookread.vipimage;

/** Loads the next online chapter (VipImage has already stepped chapterIndex on). */
class NextChapterThread extends ChapterMoveThread {
	NextChapterThread(VipImage vipImage, boolean isAsync) {
		super(vipImage, isAsync);
	}
}
