package com.tormelin.bookread.text;

import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.common.net.NetCallback;

/**
 * Loads the next chapter of an online book (loadChapter has already moved chapterIndex on): the
 * steps of ChapterLoadThread the other way round, and a chapter to pay for asks through
 * MulityWmlPullCallback, whose confirm loads this chapter again.
 */
class NextChapterThread extends ChapterLoadThread {
    private final boolean keepPage;
    private final int state;
    private final boolean isAuto;

    NextChapterThread(TextViewerActivity activity, boolean keepPage, int state, boolean isAuto,
            boolean checkAutoplaybook, boolean isNero) {
        super(activity, isAuto, checkAutoplaybook, isNero);
        this.keepPage = keepPage;
        this.state = state;
        this.isAuto = isAuto;
    }

    @Override
    boolean isPrevious() {
        return false;
    }

    @Override
    int playbook() {
        return state;
    }

    @Override
    NetCallback payCallback(LoadResult loadAt) {
        return new MulityWmlPullCallback(this, loadAt, keepPage, state, isAuto);
    }
}
