/*
 * A background thread that opens the chapter at the viewer's chapterIndex, which the caller has
 * already stepped. It first looks for a stored chapter row with a valid path; if it finds one, it
 * copies the row's site fields onto the viewer and posts message 1 to animHandler. Otherwise it
 * calls loadOnlineChapter and maps the result type to animHandler messages. Every outcome except
 * type 6 reverts the index through undoStep. isPrevious, payCallback and playbook are
 * package-private, non-final hooks, so a subclass can change the direction, the pay callback and
 * the mode.
 */
package com.tormelin.bookread.text;

import android.database.Cursor;
import android.os.Message;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.common.net.NetCallback;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.zone.style.ZoneStyleManager;

class ChapterLoadThread extends Thread {
    final TextViewerActivity activity;
    /**
     * Copied into each notifier that opens a chapter and into the pay callback, so the opened
     * chapter keeps the caller's scrolling choice.
     */
    private final boolean autoScroll;
    /**
     * keepPage and showMenu are only forwarded to loadOnlineChapter.
     */
    private final boolean keepPage;
    private final boolean showMenu;

    ChapterLoadThread(TextViewerActivity activity, boolean autoScroll, boolean keepPage, boolean showMenu) {
        this.activity = activity;
        this.autoScroll = autoScroll;
        this.keepPage = keepPage;
        this.showMenu = showMenu;
    }

    /** This thread loads the previous chapter; NextChapterThread turns the direction. */
    boolean isPrevious() {
        return true;
    }

    /** A load that does not open the chapter takes back the step the caller made. */
    void undoStep() {
        // For a previous load, isPrevious is true, so an index the caller moved from 5 to 4 is put
        // back to 5.
        activity.chapterIndex += isPrevious() ? 1 : -1;
    }

    NetCallback payCallback(LoadResult loadAt) {
        // Used only for result type 1; the callback builds the chapter dialog when the zone-config
        // reply arrives.
        return new ChapterPullCallback(this, loadAt, autoScroll);
    }

    /** The play-book mode the chapter opens with; NextChapterThread keeps its caller's. */
    int playbook() {
        return 0;
    }

    /** A fresh notice of this load, marked with its direction and play-book mode. */
    private ChapterNotifier newNotifier() {
        ChapterNotifier notifier = new ChapterNotifier();
        notifier.init();
        notifier.setPrevious(isPrevious());
        notifier.setMode(playbook());
        return notifier;
    }

    @Override
    public void run() {
        // Looks up the stored chapter for the book at the index the caller already moved to.
        Cursor cursor = BookDataManager.getInstance().queryChapter(
                activity.onlineBookId, activity.chapterIndex);
        // Only the first row is read. A null or empty cursor falls through to the online load.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int index = 0;
            // Column 0 holds the path together with its type; an invalid value also falls through
            // to the online load.
            String chapterPathAndType = cursor.getString(index++);
            if (StoragePath.ChapterPathResolver.isValidPath(chapterPathAndType)) {
                // Columns 10, 12 and 14 fill the viewer's site id, read type and original url
                // before the chapter opens.
                activity.onlineSiteId = cursor.getString(10);
                activity.onlineReadType = cursor.getInt(12);
                activity.primevalUrl = cursor.getString(14);
                Message msg = new Message();
                ChapterNotifier msgObj = newNotifier();
                msgObj.setAutoScroll(autoScroll);
                msgObj.setChapterPath(StoragePath.ChapterPathResolver.extractPath(chapterPathAndType));
                // Pending panel data travels with this one message; pendingPanel is then cleared
                // so the next load cannot reuse it.
                if (activity.pendingPanel != null) {
                    msgObj.setPanelData(activity.pendingPanel
                            .getPanelData());
                }
                activity.pendingPanel = null;
                msg.obj = msgObj;
                msg.what = 1;
                // Message 1 carries a path to open. The cursor is closed here because the return
                // skips the close below.
                activity.animHandler.sendMessage(msg);
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        if (activity.textDraw != null) {
            // Unless textDraw is already in STATE_WAITING, message 4 with value 1 is posted to
            // mainHandler after 500 ms; a null textDraw posts nothing.
            if (activity.textDraw.getState() != TextDraw.STATE_WAITING) {
                activity.mainHandler.sendMessageDelayed(Message.obtain(
                        activity.mainHandler, 4, Integer.valueOf(1)), 500L);
            }
        }

        // Online fallback, called with 0 as the first argument and with the viewer's text-ready
        // state.
        LoadResult loadAt = activity.loadOnlineChapter(0, true, keepPage, false,
                activity.isTextReady(), showMenu);
        // Every outcome except 6 takes back the step made to chapterIndex. A null result is handled
        // like the default case and sends message 3.
        if (loadAt != null) {
            switch (loadAt.getResultType()) {
                // Type 13 sends a notifier with panel data "-1" as message 4.
                case 13: {
                    undoStep();
                    ChapterNotifier msgObj = newNotifier();
                    msgObj.setPanelData("-1");
                    activity.animHandler.sendMessage(activity.animHandler.obtainMessage(4, msgObj));

                    break;
                }
                // These four types hand the raw LoadResult to animHandler as message 2.
                case 2:
                case 3:
                case 4:
                case 15: {
                    undoStep();
                    activity.animHandler.sendMessage(activity.animHandler.obtainMessage(2, loadAt));

                    break;
                }
                // The zone-config fetch is asynchronous, so the index is reverted at once rather
                // than when the dialog appears.
                case 1: {
                    ZoneStyleManager.fetchZoneConfig(
                            activity.chapterUploader, false, payCallback(loadAt));
                    undoStep();
                    break;
                }
                // Type 6 is the only case that keeps the new index. With items, the whole result
                // goes out as message 8; without items, its file path goes out as message 1, as on
                // the stored-row path.
                case 6: {
                    if (loadAt.getItemCount() > 0) {
                        ChapterNotifier msgObj = newNotifier();
                        msgObj.setLoadResult(loadAt);
                        msgObj.setAutoScroll(autoScroll);
                        activity.animHandler.sendMessage(activity.animHandler.obtainMessage(8, msgObj));
                    } else {
                        ChapterNotifier msgObj = newNotifier();
                        msgObj.setChapterPath(loadAt.getFilePath());
                        msgObj.setAutoScroll(autoScroll);
                        activity.animHandler.sendMessage(activity.animHandler.obtainMessage(1, msgObj));
                    }

                    break;
                }
                // Message 6 is also what the pay callback posts on a network error.
                case 14: {
                    undoStep();
                    activity.animHandler.sendEmptyMessage(6);

                    break;
                }
                default: {
                    undoStep();
                    activity.animHandler.sendEmptyMessage(3);

                    break;
                }
            }
        } else {
            undoStep();
            activity.animHandler.sendEmptyMessage(3);
        }
    }
}
