/*
 * Receives the outcomes of chapter loads for the text reader and acts on them by msg.what. It
 * hides the waiting indicator, then opens chapters through ChapterLoader, shows pay dialogs or
 * toasts, or moves to the neighbouring chapter. In page mode, a turn-page notifier for cases 1, 8
 * and 10 is handled in two steps. The first pass stores a copy of the message in pendingPanel,
 * shifts the chapter index and starts the page animation. A later handleMessage call then
 * dispatches that stored copy. When the intent carries key_primeval_url, chapters open by file
 * path with a direction option; otherwise openChapter is used.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.novelzone.ChapterLoader;
import com.fenlevel.swreader.R;

class ChapterLoadHandler extends Handler {

    final TextViewerActivity activity;

    ChapterLoadHandler(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.hideWaiting();
        if (activity.textDraw != null) {
            activity.textDraw.setWaiting(false);
        }
        // Whenever pendingPanel holds a message, that stored message is dispatched in place of
        // msg, whatever msg was.
        if (activity.pendingPanel != null && activity.pendingPanel.getMessage() != null) {
            msg = activity.pendingPanel.getMessage();
        }
        switch (msg.what) {
            case 1: {
                ChapterNotifier notifier = (ChapterNotifier) msg.obj;
                final int mode = notifier.getMode();
                // Deferral needs all four conditions: the notifier's mode is not network-blocked,
                // a textDraw exists, it is in page mode, and the notifier asks for a page turn.
                // Otherwise the chapter opens at once below.
                if (!activity.isNetworkBlocked(mode) && activity.textDraw != null && activity.textDraw.isPageMode() && notifier.isTurnPage()) {
                    activity.pendingPanel = new com.tormelin.bookread.text.textpanel.PanelItem(null);
                    // A fresh Message is built because the Looper recycles msg once handleMessage
                    // returns; only what and obj are copied into it.
                    Message pendingMsg = new Message();
                    pendingMsg.what = msg.what;
                    pendingMsg.obj = msg.obj;
                    activity.pendingPanel.setMessage(pendingMsg);
                    // For example, with chapterIndex 5, a previous-chapter notifier makes it 4 and
                    // turns with 2, while any other notifier makes it 6 and turns with 1.
                    if (notifier.isPrevious()) {
                        activity.chapterIndex--;
                        activity.textDraw.turnPage(2);
                    } else {
                        activity.chapterIndex++;
                        activity.textDraw.turnPage(1);
                    }
                    return;
                }

                // Syncs currentChapterIndex with chapterIndex, which a deferred page turn may
                // already have shifted, before the chapter is opened.
                activity.currentChapterIndex = activity.chapterIndex;
                String filePath = notifier.getFilePath();
                // a stop (■, the screen off) while the chapter loaded holds for the next reader
                final boolean tr = notifier.isAutoScroll() && activity.autoScrollRequested;


                // The presence of this intent extra decides between the file-path open with a
                // direction option and the plain openChapter call.
                String urshPath = activity.getIntent().getStringExtra("key_primeval_url");

                // The option passed is -2 for a previous-chapter notifier, -1 for a next-chapter
                // one, and 0 for neither. The same tr flag goes to all three calls.
                if (urshPath != null) {
                    if (notifier.isPrevious()) {
                        ChapterLoader.openChapterFile(activity, filePath, activity.chapterIndex, activity.onlineSiteId, activity.onlineBookId, activity.from, urshPath, tr, -2, mode, false);
                    } else if (notifier.isNext()) {
                        ChapterLoader.openChapterFile(activity, filePath, activity.chapterIndex, activity.onlineSiteId, activity.onlineBookId, activity.from, urshPath, tr, -1, mode, false);
                    } else {
                        ChapterLoader.openChapterFile(activity, filePath, activity.chapterIndex, activity.onlineSiteId, activity.onlineBookId, activity.from, urshPath, tr, 0, mode, false);
                    }
                } else {
                    ChapterLoader.openChapter(activity, filePath, activity.chapterIndex, activity.onlineSiteId, activity.onlineBookId, activity.from, activity.webBookName);
                }

                // isVip is true only when urshPath is set, the file ends in .txt or .NDE
                // (case-sensitive), and ClickGuard.isModeSupported accepts the mode. In every
                // other case this activity is finished after the open call above.
                boolean isVip = (urshPath != null && (filePath.endsWith(".txt") || filePath.endsWith(".NDE")) && ClickGuard.isModeSupported(activity, mode));
                if (!isVip) {
                    activity.finish();
                }
                break;
            }
            case 2:
                LoadResult result = (LoadResult) msg.obj;
                // The dialog shows only when the loader built one (a chapter to pay for), and the
                // pay prompt is put into it first.
                if ((result != null) && (result.getDialogBuilder() != null)) {
                    result.getDialogBuilder().setMessage(result.getDialogInfo());
                    result.getDialog().show();
                }
                break;
            case 3:
                // The toast uses the application context, so it does not depend on the activity
                // staying alive.
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.toast_msg_download_index_fail), Toast.LENGTH_SHORT).show();
                break;
            case 4: {
                // The parameter is parsed as an int chapter record, so a non-numeric parameter
                // throws NumberFormatException.
                ChapterNotifier notifier = (ChapterNotifier) msg.obj;
                String parameter = notifier.getParameter();
                // The option is -2 for previous and -1 for next. A notifier that is neither opens
                // nothing.
                if (notifier.isPrevious())
                    activity.openChapterFromRecord(Integer.parseInt(parameter), notifier.isAutoScroll(), -2, notifier.getMode());
                else if (notifier.isNext())
                    activity.openChapterFromRecord(Integer.parseInt(parameter), notifier.isAutoScroll(), -1, notifier.getMode());

                break;
            }
            case 5:
                activity.showEndRecommend(-1);
                break;
            case 6:
                // Chooses the toast text: the generic network error when a network is available,
                // otherwise the connection-failure message.
                if (DownloadHelper.isNetworkAvailable()) {
                    ToastUtil.show(R.string.network_error);
                } else {
                    ToastUtil.show(R.string.common_message_netConnectFail);
                }
                break;
            case 7:
                // For this case obj must be the error text itself; a different type fails the
                // cast.
                String errorMsg = (String) msg.obj;
                Toast.makeText(activity.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                activity.previousChapter(0);
                break;
            case -2: {
                // Going forward turns the page with 2 only while a next chapter exists in page
                // mode. Otherwise nextChapter runs, and its slide-in-from-right transition is
                // applied only when it returns true.
                if (activity.hasNextChapter() && activity.textDraw != null && activity.textDraw.isPageMode()) {
                    activity.textDraw.turnPage(2);
                } else {
                    if (activity.nextChapter(false, 0)) {
                        activity.overrideChapterTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
                break;
            }
            // Cases 8 and 10 share this block. Case 8 tracks chapterIndex and case 10 tracks
            // currentOnlineIndex.
            case 10:
            case 8: {
                Logger.error("\tcase MSG_ONLINEHANDLER_SUCCESS_PAY_SUCCESS:");
                ChapterNotifier notifier = (ChapterNotifier) msg.obj;
                LoadResult result0 = notifier.getLoadResult();
                final int mode = notifier.getMode();
                // This is the same deferral test as in case 1, written negated. For example, with
                // page mode on and a turn-page notifier that is not blocked, the message is stored
                // and the page turns.
                if (!(activity.isNetworkBlocked(notifier.getMode()) || activity.textDraw == null || !activity.textDraw.isPageMode() || !notifier.isTurnPage())) {

                    activity.pendingPanel = new com.tormelin.bookread.text.textpanel.PanelItem(null);
                    Message pendingMsg = new Message();
                    pendingMsg.what = msg.what;
                    pendingMsg.obj = msg.obj;

                    activity.pendingPanel.setMessage(pendingMsg);
                    if (notifier.isPrevious()) {
                        // Only the index owned by this case moves. With what 8 and chapterIndex 3,
                        // previous gives 2; with what 10 and currentOnlineIndex 3, it also gives
                        // 2.
                        if (msg.what == 8) {
                            activity.chapterIndex--;
                        } else {
                            activity.currentOnlineIndex--;
                        }
                        activity.textDraw.turnPage(2);
                    } else {
                        if (msg.what == 8)
                            activity.chapterIndex++;
                        else {
                            activity.currentOnlineIndex++;
                        }
                        activity.textDraw.turnPage(1);
                    }
                    return;
                }

                // Only case 8 syncs currentChapterIndex here and opens a chapter below. For case
                // 10 outside the deferral, the block ends without opening anything.
                if (msg.what == 8) {
                    activity.currentChapterIndex = activity.chapterIndex;
                    Log.e("ROChapterDownloadUtil", "pay success readChapter:" + activity.chapterIndex + "--" + result0.getFilePath());
                }
                final boolean fromFile2 = notifier.isAutoScroll();

                String urshPath = activity.getIntent().getStringExtra("key_primeval_url");

                if (urshPath != null) {
                    // The option is -1 only when the notifier is both next and turn-page;
                    // otherwise it is 0.
                    int opt = 0;
                    if (notifier.isNext() && notifier.isTurnPage()) {
                        opt = -1;
                    }
                    if (msg.what == 8) {
                        ChapterLoader.openChapterWithOptions(activity, result0.getFilePath(), activity.chapterIndex, activity.onlineSiteId, activity.onlineBookId, activity.from, urshPath, result0.getChapterName(), fromFile2, mode, opt, false);
                    }
                } else {
                    if (msg.what == 8) {
                        ChapterLoader.openChapter(activity, result0.getFilePath(), activity.chapterIndex, activity.onlineSiteId, activity.onlineBookId, activity.from, activity.webBookName);
                    }
                }
                break;
            }
            case 9:
                // The variables in this case are declared in the switch's own scope, not in a
                // block. Any case added after it cannot redeclare notifier, mode or urshPath.
                ChapterNotifier notifier = (ChapterNotifier) msg.obj;
                final int mode = notifier.getMode();
                String file1 = notifier.getFilePath();

                final boolean fromFile1 = notifier.isAutoScroll();


                String urshPath = activity.getIntent().getStringExtra("key_primeval_url");

                if (urshPath != null) {
                    // With urshPath set, a previous notifier opens by currentOnlineIndex only when
                    // webBookName is empty, and otherwise opens nothing. Non-previous notifiers
                    // open by file with chapterIndex.
                    if (notifier.isPrevious()) {
                        if (TextUtils.isEmpty(activity.webBookName))
                            ChapterLoader.openChapterAt(activity, file1, activity.currentOnlineIndex, mode);
                    } else {
                        int opt = 0;
                        if (notifier.isNext() && notifier.isTurnPage()) {
                            opt = -1;
                        }
                        ChapterLoader.openChapterFile(activity, file1, activity.chapterIndex, activity.onlineSiteId, activity.onlineBookId, activity.from, urshPath, fromFile1, opt, mode, false);
                    }
                } else {
                    // Without urshPath, openChapterAt is used only for previous with a non-empty
                    // webBookName. Every other case uses openChapter with currentOnlineIndex.
                    if (!TextUtils.isEmpty(activity.webBookName) && notifier.isPrevious())
                        ChapterLoader.openChapterAt(activity, file1, activity.currentOnlineIndex, mode);
                    else
                        ChapterLoader.openChapter(activity, file1, activity.currentOnlineIndex, activity.onlineSiteId, activity.onlineBookId, activity.from, activity.webBookName);
                }
                break;
            default:
                break;
        }
    }
}
