/*
 * Runs as a background thread that, after a short pause, loads content for the chapters after
 * startIndex, one target per round. It reads the owner's chapter array and group number once, at
 * the start of the run. A target inside that snapshot is looked up there; a target past its end
 * comes from the next group, fetched through the owner's fetcher and renumbered to follow on from
 * the snapshot. Chargeable chapters that have not been bought are skipped unless
 * PrefetchSettings.shouldPrefetch allows that round.
 */
package com.tormelin.zone.novelzone;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.content.loader.ChapterContentLoader;
import com.tormelin.zone.PrefetchSettings;

/**
 * Loads up to PrefetchSettings.getPageCount() chapters after startIndex in the background, and
 * stops early once cancelled.
 */
class ChapterPrefetcher extends ChapterLoader.CancellableThread {
    private final int startIndex;
    private final ChapterContentLoader loader;
    private final boolean allowCharge;
    final ChapterLoader owner;
    private final ImageLoader listener;

    /**
     * chapterLoader.super() binds the inner superclass to its enclosing loader, and outer becomes
     * the owner whose fields are read; ChapterLoader passes itself for both.
     */
    ChapterPrefetcher(ChapterLoader chapterLoader, ChapterLoader outer, int chapterIndex,
                      ChapterContentLoader loader, boolean allowCharge, ImageLoader imgListener) {
        chapterLoader.super();
        this.owner = outer;
        this.startIndex = chapterIndex;
        this.loader = loader;
        this.allowCharge = allowCharge;
        this.listener = imgListener;
    }

    @Override
    public void run() {
        try
        {
            // An interrupt only ends the pause early. A cancel that arrives during the pause is
            // caught by the loop check, before any chapter loads.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.trace(e);
        }

        final int baseChapter = startIndex;
        // Read after the pause, so later group loads by ChapterLoader do not change this run. The
        // snapshot needs at least one entry, since its last index bounds every lookup.
        ChapterItem[] snapshot = owner.chapters;
        int pagedLength = snapshot.length;
        // The group after the one the owner held when this run started.
        int nextPage = owner.loadedGroup + 1;
        int preloadCount = PrefetchSettings.getPageCount();
        for (int idx = 0; idx < preloadCount && !isCancelled(); idx++) {
            ChapterItem target = null;
            int targetIndex = baseChapter + idx + 1;
            // With a snapshot of 200 to 299 and a base of 298, round 0 finds 299 in the snapshot,
            // and rounds 1 and later target 300 onward in the next group.
            if (targetIndex <= snapshot[snapshot.length - 1].getChapterIndex()) {
                for (ChapterItem ch : snapshot) {
                    if (ch.getChapterIndex() == targetIndex) {
                        target = ch;
                        break;
                    }
                }
                // A missing target, or a chargeable unpurchased one the settings exclude for this
                // round, is skipped; the round still counts toward preloadCount.
                if (target == null || (target.isChargeable()
                        && !owner.isChapterPurchased(target)
                        && !PrefetchSettings.shouldPrefetch(idx))) {
                    continue;
                }
                loader.load(owner.fetcher, snapshot, targetIndex, null, allowCharge, listener);
            } else {
                ChapterItem[] pagedData = null;
                try {
                    // The next group is fetched again on each round that passes the snapshot's
                    // end; a failure is logged and that round is skipped.
                    pagedData = owner.fetcher.loadChapters(owner.bookId, owner.bookKey, owner.catalogId, nextPage, 100);
                } catch (Exception e) {
                    Logger.e(e);
                }

                if (pagedData != null) {
                    for (int pi = 0; pi <= pagedData.length - 1; pi++) {
                        pagedData[pi].setBookId(owner.bookId);
                        pagedData[pi].setBookKey(owner.bookKey);
                        pagedData[pi].setPageIndex(nextPage);
                        // Numbered on from the snapshot's last chapter index, so the next page
                        // continues where the snapshot ends.
                        pagedData[pi].setChapterIndex(snapshot[snapshot.length - 1].getChapterIndex() + 1 + pi);
                    }
                }
                ChapterItem pagedTarget = null;
                if (pagedData != null) {
                    for (ChapterItem pageCh : pagedData) {
                        if (pageCh.getChapterIndex() == targetIndex) {
                            pagedTarget = pageCh;
                            break;
                        }
                    }
                }
                if (pagedTarget == null || (pagedTarget.isChargeable()
                        && !owner.isChapterPurchased(pagedTarget)
                        && !PrefetchSettings.shouldPrefetch(idx))) {
                    continue;
                }
                // Loads from the freshly fetched group rather than the snapshot, using the
                // target's index as renumbered above.
                loader.load(owner.fetcher, pagedData, targetIndex, null, allowCharge, listener);
            }
        }
    }
}
