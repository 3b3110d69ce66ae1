package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.tormelin.bookread.chm.CHMIndex2Activity;
import com.tormelin.bookread.epub.EpubInfoActivity;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.format.BookInfo;
import com.tormelin.bookread.ndb.NdbType1Activity;
import com.tormelin.bookread.ndz.ChapterLoader;
import com.tormelin.bookread.ndz.NDZContents;
import com.tormelin.bookread.ndz.NdzFileHelper;
import com.tormelin.bookread.text.textpanel.StatePanelView;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.bookshelf.BookFileHelper;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.storage.ChapterPathResolver;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.performance.PerformanceRecorder;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.permission.PermissionChecker;
import com.tormelin.permission.PermissionLevel;
import com.tormelin.permission.PowerCheckBuilder;
import com.tormelin.util.ClickGuard;
import com.tormelin.payment.PurchaseHintActivity;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.speech.ListenModeController;
import com.tormelin.speech.PlayerControl;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.ndbzone.NdbType1OnlineActivity;
import com.fenlevel.swreader.R;

import java.io.File;

public class TextViewerActivity extends ViewerActivity {
    SettingManager readerSetting;
    StatePanelView statePanel;
    TextDraw textDraw = null;
    /**
     * volatile, so a change made on another thread is seen by the navigation methods that read it
     * to stop auto-scroll.
     */
    volatile boolean waitingFlag = false;
    ListenModeController gestureController = null;
    /**
     * Carries autoScroll, bookmarkJump and playbook values across a deferred page turn, and
     * goToNextChapter reads them back.
     */
    TextPanel pendingPanel = null;
    public static final int INVALID_OFFSET = -8;
    public static final int DIALOG_LISTEN_ERROR = 989;
    public static final int DIALOG_RESUME_PROMPT = 109;
    public static final int REQUEST_CODE_SETTINGS = 111;
    public static final int REQUEST_CODE_EXPORT = 106;
    public static final int REQUEST_CATALOG = 2;
    public static final int MAX_RETRY_COUNT = 6;
    private View.OnClickListener jumpClickListener = new JumpClickListener(this);
    boolean bookmarkPending = false;
    private View.OnClickListener rightClickListener2 = new DialogClickListener(this);
    private View.OnClickListener menuClickListener = new MenuItemClickListener(this);
    private Handler historyHandler = new ChapterCountHandler(this);
    Handler errorHandler = new ErrorHandler(this);
    PlayerControl listenCallback = new ListenPlayerControl(this);
    Handler finishHandler = new FinishHandler(this);

    /**
     * Removes a book from the shelf and the cached data stores, and deletes its file when the path
     * is a regular file.
     */
    private void removeBookData(String bookPath) {
        BookshelfManager.deleteItem(bookPath);
        BookFileHelper.c(bookPath);
        BookDataManager.c().e(bookPath);
        // Endings are compared ignoring case. For non-.ndl books the four cleanup calls share one
        // try block, so an exception in one skips the rest and is only logged.
        if (!bookPath.toLowerCase().endsWith(".ndl")) {
            try {
                BookDataManager.f().f(bookPath);
                BookDataManager.a().a(bookPath);
                BookDataManager.d().c(bookPath);
                BookDataManager.a().e(bookPath);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        if (bookPath.toLowerCase().endsWith(".ndl")) {
            BookInfo bookInfo = BookFormatUtil.e(bookPath);
            if (bookInfo != null) {
                String bookId = bookInfo.c();
                int resType = -1;
                String primevalUrl = bookInfo.f();
                // The resource type comes from URL markers tested in this order. The first match
                // wins, and -1 stays when none matches. For example, "ndaction:readcomic" gives 1.
                if (primevalUrl.contains("ndaction:readonline")
                        || primevalUrl.contains("ndaction:listenonline")) {
                    resType = 0;
                } else if (primevalUrl.contains("ndaction:readcomic")) {
                    resType = 1;
                } else if (primevalUrl.contains("restype=8")
                        || primevalUrl.contains("ndaction:listenbook")) {
                    resType = 2;
                } else if (primevalUrl.contains("ndaction:readmag")) {
                    resType = 3;
                }
                try {
                    BookDataManager.a().a(resType, bookId);
                    BookDataManager.a().a(
                            null,
                            bookInfo.c(),
                            bookInfo.f(),
                            0,
                            null);
                } catch (Exception e) {
                    Logger.e(e);
                }
                // This is a separate try block, so a failure above does not skip this removal.
                try {
                    BookDataManager.f().a(null, bookInfo.c());
                } catch (Exception e) {
                    Logger.e(e);
                }
            }
        }

        File f = new File(bookPath);
        // BookFileHelper.b receives the file before it is deleted. Directories and missing paths
        // are left in place.
        if (f.isFile()) {
            BookFileHelper.b(this, f);
            f.delete();
        }
    }

    final void reopenViewer() {
        openBookViewer(0);
    }

    /**
     * Leaves the reader for the contents or file screen matching the book type and passes the
     * current reading position. playFlagMode reaches only the chm and epub screens, as
     * key_end_content_list.
     */
    private void openBookViewer(int playFlagMode) {
        if (this.isFileType(".txt")) {
            // When opened from the file browser or a chapter activity, only finish() is called and
            // no new screen starts.
            if (null != fromSource
                    && fromSource.equals("filebrowser")) {
                finish();
            } else if ((null != fromSource)
                    && (fromSource.endsWith("chapteractivity"))) {
                finish();
            } else {

                // The parent directory is everything before the last '/', e.g.
                // "/sdcard/books/a.txt" gives "/sdcard/books". A path with no '/' makes substring
                // throw.
                String parentPath = absolutePath.substring(0,
                        absolutePath.lastIndexOf('/'));
                Intent it = new Intent(this, FileBrowser.class);
                Bundle bundle = new Bundle();
                bundle.putString("Path", parentPath);
                it.putExtras(bundle);
                String markBookId = extractBookId(getIntent()
                        .getStringExtra("key_primeval_url"));
                it.putExtra("filepath", absolutePath);
                it.putExtra("markBookId", markBookId);
                it.putExtra("chapterIndex", chapterIndex);
                it.putExtra("key_primeval_url", getIntent().getStringExtra(
                        "key_primeval_url"));
                it.putExtra("chapterName", chapterName);
                // When readerSetting.aY() returns 0, the position comes from textDraw.B() and F();
                // any other value uses D() and H(). The same choice repeats for each book type
                // below.
                if (readerSetting.aY() == 0) {
                    it.putExtra("read_location", textDraw.B());
                } else {
                    it.putExtra("read_location", textDraw.D());
                }
                it.putExtra("percent", statePanel.a());
                if (readerSetting.aY() == 0) {
                    it.putExtra("_index", textDraw.F());
                } else {
                    it.putExtra("_index", textDraw.H());
                }
                startActivity(it);
                finish();
            }
        } else if (this.isFileType(".zip")) {
            finish();
        } else if (this.isFileType(".ndz")) {
            // Open NDZ contents are closed before ChapterLoader.openChapter is called with index
            // -1.
            NDZContents.closeIfOpen();
            Bundle bundle = new Bundle();
            String markBookId = extractBookId(getIntent().getStringExtra(
                    "key_primeval_url"));
            bundle.putString("filepath", absolutePath);
            bundle.putString("markBookId", markBookId);
            bundle.putInt("chapterIndex", chapterIndex);
            bundle.putString("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            bundle.putString("chapterName", chapterName);
            if (readerSetting.aY() == 0) {
                bundle.putLong("read_location", textDraw.B());
            } else {
                bundle.putLong("read_location", textDraw.D());
            }
            bundle.putFloat("percent", statePanel.a());
            if (readerSetting.aY() == 0) {
                bundle.putInt("_index", textDraw.F());
            } else {
                bundle.putInt("_index", textDraw.H());
            }
            ChapterLoader
                    .openChapter(this, absolutePath, -1, "content");
        } else if (this.isFileType(".ndb")) {
            Bundle bundle = new Bundle();
            if (readerSetting.aY() == 1) {
                bundle.putLong("totalOffset", textDraw.D());
                bundle.putInt("offset", textDraw.H());
            } else {
                bundle.putLong("totalOffset", textDraw.B());
                bundle.putInt("offset", textDraw.F());
            }
            Intent loadIntent = new Intent(this, NdbType1Activity.class);
            loadIntent.putExtra("ndbtype1filepath", absolutePath);
            loadIntent.putExtras(bundle);
            String markBookId = extractBookId(getIntent().getStringExtra(
                    "key_primeval_url"));
            loadIntent.putExtra("filepath", absolutePath);
            loadIntent.putExtra("markBookId", markBookId);
            loadIntent.putExtra("chapterIndex", chapterIndex);
            loadIntent.putExtra("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            loadIntent.putExtra("chapterName", chapterName);
            if (readerSetting.aY() == 0) {
                loadIntent.putExtra("read_location", textDraw.B());
            } else {
                loadIntent.putExtra("read_location", textDraw.D());
            }
            loadIntent.putExtra("percent", statePanel.a());
            if (readerSetting.aY() == 0) {
                loadIntent.putExtra("_index", textDraw.F());
            } else {
                loadIntent.putExtra("_index", textDraw.H());
            }
            startActivity(loadIntent);
        } else if (this.isFileType(".umd")) {
            Bundle bundle = new Bundle();
            if (readerSetting.aY() == 1) {
                bundle.putLong("totalOffset", textDraw.D());
                bundle.putInt("offset", textDraw.H());
            } else {
                bundle.putLong("totalOffset", textDraw.B());
                bundle.putInt("offset", textDraw.F());
            }
            Intent loadIntent = new Intent(this, UMDContents.class);
            loadIntent.putExtra("absolutePath", absolutePath);
            loadIntent.putExtras(bundle);
            String markBookId = extractBookId(getIntent().getStringExtra(
                    "key_primeval_url"));
            loadIntent.putExtra("filepath", absolutePath);
            loadIntent.putExtra("markBookId", markBookId);
            loadIntent.putExtra("chapterIndex", chapterIndex);
            loadIntent.putExtra("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            loadIntent.putExtra("chapterName", chapterName);
            if (readerSetting.aY() == 0) {
                loadIntent.putExtra("read_location", textDraw.B());
            } else {
                loadIntent.putExtra("read_location", textDraw.D());
            }
            loadIntent.putExtra("percent", statePanel.a());
            if (readerSetting.aY() == 0) {
                loadIntent.putExtra("_index", textDraw.F());
            } else {
                loadIntent.putExtra("_index", textDraw.H());
            }
            startActivity(loadIntent);
        } else if (isFileType(".chm")) {
            Intent it = new Intent(getBaseContext(),
                    CHMIndex2Activity.class);
            it.putExtra("absolutePath", absolutePath);
            it.putExtra("chapterIndex", currentChmIndex);
            it.putExtra("key_end_content_list", playFlagMode);

            String markBookId = extractBookId(getIntent().getStringExtra(
                    "key_primeval_url"));
            it.putExtra("filepath", absolutePath);
            it.putExtra("markBookId", markBookId);
            it.putExtra("chapterIndex", chapterIndex);
            it.putExtra("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            it.putExtra("chapterName", chapterName);
            if (readerSetting.aY() == 0) {
                it.putExtra("read_location", textDraw.B());
            } else {
                it.putExtra("read_location", textDraw.D());
            }
            it.putExtra("percent", statePanel.a());
            if (readerSetting.aY() == 0) {
                it.putExtra("_index", textDraw.F());
            } else {
                it.putExtra("_index", textDraw.H());
            }
            // The result returns with request code 10000; the epub screen uses 10010.
            startActivityForResult(it, 10000);
        } else if (isFileType(".epub")) {
            Intent it = new Intent(this, EpubInfoActivity.class);
            it.putExtra("absolutePath", absolutePath);
            it.putExtra("chapterIndex", currentChmIndex);
            it.putExtra("code_request_info_content", 1);
            it.putExtra("key_end_content_list", playFlagMode);

            String markBookId = extractBookId(getIntent().getStringExtra(
                    "key_primeval_url"));
            it.putExtra("filepath", absolutePath);
            it.putExtra("markBookId", markBookId);
            it.putExtra("chapterIndex", chapterIndex);
            it.putExtra("key_primeval_url", getIntent().getStringExtra(
                    "key_primeval_url"));
            it.putExtra("chapterName", chapterName);
            if (readerSetting.aY() == 0) {
                it.putExtra("read_location", textDraw.B());
            } else {
                it.putExtra("read_location", textDraw.D());
            }
            it.putExtra("percent", statePanel.a());
            if (readerSetting.aY() == 0) {
                it.putExtra("_index", textDraw.F());
            } else {
                it.putExtra("_index", textDraw.H());
            }
            startActivityForResult(it, 10010);
        }
    }

    /**
     * Copies the current position into position, choosing getters by readerSetting.aY() as
     * openBookViewer does. Values other than 0 and 1 use the case-0 getters, and textDraw.aj() is
     * then stored through b().
     */
    private void applyPosition(TextPosition position) {
        switch (readerSetting.aY()) {
            case 0:
                position.a(textDraw.B());
                position.a(textDraw.F());
                break;
            case 1:
                position.a(textDraw.D());
                position.a(textDraw.H());
                break;
            default:
                position.a(textDraw.B());
                position.a(textDraw.F());
                break;
        }
        position.b(textDraw.aj());
    }

    /**
     * 3 is returned when no gestureController exists.
     */
    private int getLayoutMode() {
        return gestureController != null ? gestureController.o() : 3;
    }

    // Set as a view's tag to mark that the power check was already requested for it.
    class BooleanHolder {

        public boolean value;

        BooleanHolder(boolean v) {
            value = v;
        }
    }

    /**
     * The view whose id equals requestCode carries a BooleanHolder tag once the check was
     * requested. The tag is cleared on every call, so the mark counts once. Returns true only when
     * a power check was started, with PowerCheckListener given requestCode.
     */
    final boolean checkPowerHint(int requestCode) {
        boolean bRet = false;
        View view = findViewById(requestCode);
        boolean bPowerRequested;
        if (view != null) {
            Object tag = view.getTag();
            bPowerRequested = tag != null
                    && tag instanceof TextViewerActivity.BooleanHolder
                    ? ((BooleanHolder) tag).value
                    : false;
            view.setTag(null);
        } else {
            bPowerRequested = false;
        }

        if (!bPowerRequested) {
            PowerCheckBuilder builder = new PowerCheckBuilder(this);
            builder.a(PermissionLevel.POWER);
            PermissionChecker powerCheck = builder.a();
            if (powerCheck.f()) {
                bRet = true;
                powerCheck.a(new PowerCheckListener(this, requestCode));
            }
        }

        return bRet;
    }

    final void showInstallDialog() {
        ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(this);
        builder.a(R.string.hite_humoral);
        builder.b(R.string.read_install_guid);
        builder.a(R.string.sndtt_name, new SndttInstallListener(this));
        builder.b(R.string.iflytek, new IflytekInstallListener(this));
        builder.b();
    }

    private void goToPreviousChapter(boolean autoScroll, boolean jumpZero,
                                     boolean turnPage, boolean playbook) {
        // Auto-scroll is switched off before waiting. Whether it was on is handed on, through
        // pendingPanel, only in the online-novel branch.
        boolean autoScrolling = false;
        if (waitingFlag) {
            autoScrolling = true;
            this.setAutoScrollEnabled(false);
        }
        this.waitWhileBusy();

        if (isNdb1Online) {
            Intent intent1 = new Intent(getIntent());
            intent1.putExtra("key_auto_scroll", false);
            intent1.putExtra("key_jump_state", -1);
            // Page turns pass -1 as the last argument and other moves pass 0. goToNextChapter uses
            // 2 and -2.
            NdbType1OnlineActivity.navigateChapter(this, intent1,
                    3,
                    turnPage ? -1 : 0);

        } else if (isOnlineNovel()
                && getIntent().getExtras().getString("key_primeval_url") != null
                && (getIntent().getExtras()
                .getString("key_primeval_url")
                .contains("ndaction:readonline") || getIntent()
                .getExtras().getString("key_primeval_url").contains(
                        "ndaction:listenonline"))) {
            pendingPanel = new TextPanel(null);
            pendingPanel.a(autoScrolling);
            goToPreviousChapterSimple(turnPage, playbook);
        } else if (fromSource != null && fromSource.equals("RARBrowser")) {
            // filePosition indexes filePathList, and compressEntryIds when present. At 0 nothing
            // earlier exists, so only a toast is shown.
            if (filePosition <= 0) {
                Toast
                        .makeText(getApplicationContext(),
                                this.getString(R.string.first_chapter),
                                Toast.LENGTH_SHORT).show();
                return;
            } else if ((textDraw != null) && (textDraw.ay()) && turnPage) {
                textDraw.g(1);
            } else {
                // Step back, keep chapterIndex in step with the entry ids, open that entry, then
                // close this activity.
                filePosition--;
                if (compressEntryIds != null)
                    chapterIndex = Integer.parseInt(compressEntryIds
                            .get(filePosition));
                rarEntryName = filePathList.get(filePosition);
                openRarEntry(false, turnPage ? -1 : 0, 0);
                finish();
            }
        } else if (isFileType(".umd") || isFileType(".ndb")) {
            int currentOffset;
            if (readerSetting.aY() == 1) {
                // The absolute position is the base offset plus the in-page index, truncated to
                // int. Example: base 1200 and index 35 give 1235. Direction 1 is passed here and 2
                // in goToNextChapter; -1 comes back when no chapter lies that way.
                currentOffset = (int) (textDraw.D() + textDraw.H());
            } else {
                currentOffset = (int) (textDraw.B() + textDraw.F());
            }
            int offset = 0;
            if (isFileType(".umd")) {
                offset = UMDContents.getAdjacentOffset(currentOffset, 1);
            } else {
                // absolutePath is loaded into NdbType1Activity first unless it is already the
                // current file, so the offset lookup runs against this book.
                if (!NdbType1Activity.isCurrentFile(absolutePath))
                    NdbType1Activity.loadFileData(absolutePath);
                offset = NdbType1Activity.getAdjacentChapterOffset(
                        currentOffset, 1);
            }
            if (offset == -1)
                Toast.makeText(getApplicationContext(), R.string.first_chapter,
                        0).show();
            else {
                this.showWaiting(false, 0);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                    textDraw.setOffset(offset, 0, true, false);
                }
                refreshPageView();
            }

        } else if (isWeb() && textDraw != null && textDraw.ay()
                && turnPage) {
            textDraw.g(1);
        } else {
            PerformanceRecorder.a(30, 0);

            // jumpZero selects -1, otherwise -3. On failure textDraw.a() runs and no transition
            // plays.
            if (!openPreviousChapter(jumpZero ? -1 : -3)) {
                textDraw.a();
                return;
            }
            this.applyTransition(R.anim.in_from_left,
                    R.anim.out_to_right);
        }
    }

    private void restoreChapter(boolean autoScroll, boolean turnPage,
                                int jumpState, boolean bookmarkJump, boolean resume) {
        // All arguments are ignored; the chapter at currentOnlineIndex is opened.
        openChapter(currentOnlineIndex);
    }

    private void goToNextChapter(boolean autoScroll, boolean bookmarkJump, int jumpZero,
                                 boolean turnPage, boolean resume) {
        if (waitingFlag) {
            this.setAutoScrollEnabled(false);
        }

        this.waitWhileBusy();

        // Once pendingPanel is set, its stored flags replace whatever the caller passed. It is not
        // cleared here, so every later call reuses them until another panel is stored.
        if (pendingPanel != null) {
            autoScroll = pendingPanel.g();
            bookmarkJump = pendingPanel.h();
            jumpZero = pendingPanel.i();
        }

        if (isNdb1Online) {
            // A chapter needing payment opens PurchaseHintActivity, whose result returns with
            // request code 4101.
            if (needPayment) {
                Intent intent = new Intent(this, PurchaseHintActivity.class);
                intent.putExtra("code_from", "TextViewerActivity");

                intent.putExtra("code_des", codeDestination);
                intent.putExtra("code_payment_entity", paymentEntity);
                intent.putExtra("code_destine_relative_directory",
                        destineRelativeDirectory);
                startActivityForResult(intent, 4101);
            } else if (getIntent().getBooleanExtra("isLast", true)) {
                showEndRecommend(-1);
            } else {

                Intent intent = new Intent(getIntent());
                intent.putExtra("key_auto_scroll", autoScroll);
                intent.putExtra("key_auto_playbook", jumpZero);
                intent.putExtra("key_jump_state", -2);
                NdbType1OnlineActivity.navigateChapter(this, intent, 2, -2);
            }
        } else if (isOnlineNovel()
                && getIntent().getExtras().getString("key_primeval_url") != null
                && (getIntent().getExtras()
                .getString("key_primeval_url")
                .contains("ndaction:readonline") || getIntent()
                .getExtras().getString("key_primeval_url").contains(
                        "ndaction:listenonline"))) {
            openNextOnlineChapter(autoScroll, jumpZero, turnPage, resume);
        } else if (fromSource != null && fromSource.equals("RARBrowser")) {
            // check if reach the end.
            if (filePosition == filePathList.size() - 1) {
                showEndRecommend(-1);
                return;
            } else if (!isNetworkBlocked(jumpZero) && (textDraw != null) && textDraw.ay() && turnPage) {
                pendingPanel = new TextPanel(null);
                pendingPanel.c(jumpZero);
                pendingPanel.a(autoScroll);
                pendingPanel.b(bookmarkJump);
                textDraw.g(2);
            } else {
                filePosition++;
                if (compressEntryIds != null)
                    chapterIndex = Integer.parseInt(compressEntryIds
                            .get(filePosition));
                rarEntryName = filePathList.get(filePosition);
                // finish() and the slide animation are skipped when isNetworkBlocked(jumpZero) is
                // true, so this activity stays open.
                openRarEntry((autoScroll ? true : false), turnPage ? -2 : 0, jumpZero);
                if (!isNetworkBlocked(jumpZero)) {
                    finish();
                    this.applyTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
            }
        } else if (isFileType(".ndb") || isFileType(".umd")) {
            int currentOffset;
            if (readerSetting.aY() == 1) {
                // Same sum as in goToPreviousChapter, e.g. 1200 + 35 = 1235, looked up with
                // direction 2.
                currentOffset = (int) (textDraw.D() + textDraw.H());
            } else {
                currentOffset = (int) (textDraw.B() + textDraw.F());
            }
            int offset = 0;
            if (isFileType(".umd")) {
                offset = UMDContents.getAdjacentOffset(currentOffset, 2);
            } else {
                // Same load-before-lookup step as in goToPreviousChapter.
                if (!NdbType1Activity.isCurrentFile(absolutePath))
                    NdbType1Activity.loadFileData(absolutePath);
                offset = NdbType1Activity.getAdjacentChapterOffset(
                        currentOffset, 2);
            }
            if (offset == -1)
                this.showEndRecommend(-1);
            else {
                this.showWaiting(false, 0);
                if (textDraw != null) {
                    textDraw.setWaiting(true);
                    textDraw.setOffset(offset, 0, true, false);
                }
                refreshPageView();
            }

        } else {
            PerformanceRecorder.a(31, 0);
            String url = getIntent().getStringExtra("key_primeval_url");
            // This test ignores case and needs the action at the start of the URL, while the
            // branch above uses a case-sensitive contains.
            if (url != null && (url.toLowerCase().startsWith("ndaction:readonline") || url.toLowerCase().startsWith("ndaction:listenonline")) ) {
                openNextOnlineChapter(autoScroll, jumpZero, turnPage, false);
            } else if (isNetworkBlocked(jumpZero) || (!hasNextChapter()) || (textDraw == null) || (!textDraw.ay())
                    || (!turnPage)) {
                if (!openNextChapter(autoScroll, jumpZero)) {
                    textDraw.a();
                } else {
                    this.applyTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                }
            } else {
                // textDraw.g(2) starts the page turn instead of opening the chapter now. The
                // arguments are kept in pendingPanel, and goToNextChapter reads them back on its
                // next call.
                pendingPanel = new TextPanel(null);
                pendingPanel.c(jumpZero);
                pendingPanel.a(autoScroll);
                pendingPanel.b(bookmarkJump);
                textDraw.g(2);
            }
        }
    }

    final void preloadChapter() {
        // Online novels are recognised by the read or listen action in the primeval URL. Any other
        // book with a non-empty webBookName preloads as a web book, and the rest preload nothing.
        if (isOnlineNovel()
                && getIntent().getExtras().getString("key_primeval_url") != null
                && (getIntent().getExtras()
                .getString("key_primeval_url")
                .contains("ndaction:readonline") || getIntent()
                .getExtras().getString("key_primeval_url").contains(
                        "ndaction:listenonline"))) {
            preloadOnlineChapter();
        } else if (!TextUtils.isEmpty(webBookName)) {
            preloadWebChapter();
        }

    }

    private void preloadOnlineChapter() { // 用于增加在线章节预读的处理

        // The preload target is the chapter after chapterIndex, e.g. 4 gives 5. It is stored
        // before start(), and restoreChapter opens the same field.
        this.currentOnlineIndex = this.chapterIndex;
        this.currentOnlineIndex++;
        new OnlineChapterPreloader(this).start();
    }

    private void preloadWebChapter() {
        // Same next-index rule as preloadOnlineChapter, for web books.
        this.currentOnlineIndex = this.chapterIndex;
        this.currentOnlineIndex++;
        new WebChapterPreloader(this).start();
    }

    /**
     * This is true when playbook is 1 or 2 and ActivityStack.h() is false, or whenever
     * ClickGuard.h(this) is true. Each chapter opener below branches on it: true launches a new
     * TextViewerActivity, false hands over to the superclass.
     */
    public boolean isNetworkBlocked(int playbook) {
        return (((playbook == 1 || playbook == 2)
                && !ActivityStack.h()) || ClickGuard
                .h(this));
    }

    @Override
    protected boolean openNextChapter(boolean autoScroll, int playbook) {
        boolean result = false;
        // Only when isNetworkBlocked is true is the next chapter opened here. Otherwise the
        // superclass decides and its result is returned.
        if (isNetworkBlocked(playbook)) {
            // With neither a next file nor a next entry name there is nothing to open, so
            // onChapterChanged runs and false is returned.
            if (nextFile == null && nextChapterName == null) {
                this.onChapterChanged();
            } else {
                BookshelfManager.removeFile(nextFile);
                // Progress is taken from textDraw.aj() and synced before any chapter opens. This
                // also happens in the zip case that then returns false.
                actualOffset = (int) textDraw.aj();
                syncReadingProgress();
                if (isFileType(".zip")) {
                    if (nextChapterName == null)
                        return false;
                    // A zip entry matching none of the text, HTML or image endings opens nothing,
                    // yet true is still returned.
                    if (matchesFileType(nextChapterName, R.array.fileEndingText)) {
                        openTextChapter(absolutePath, nextChapterName,
                                autoScroll, 0, playbook);
                    } else if (matchesFileType(nextChapterName,
                            R.array.fileEndingHTML)) {
                        openHtmlChapter(absolutePath, nextChapterName,
                                autoScroll, 0, playbook);
                    } else if (matchesFileType(nextChapterName,
                            R.array.fileEndingImage)) {
                        openImageChapter(absolutePath, nextChapterName);
                    }
                } else if (isFileType(".epub")) {
                    if (epubBook == null) {
                        epubBook = com.tormelin.bookread.epub.EpubBookLoader
                                .a(absolutePath);
                    }
                    // The epub book is loaded once and kept in epubBook. The chapter is chosen by
                    // chapterIndex, not by nextFile.
                    openEpubChapter(epubBook.c(chapterIndex), autoScroll, -2,
                            playbook);
                } else if (isFileType(".chm")) {
                    openChmChapter(nextChmIndex, autoScroll, -2,
                            playbook);
                } else if (isFileType(".ndz")) {
                    openNdzChapter(nextFile, autoScroll, -2, playbook);
                } else {

                    if (matchesFileType(nextFile.getAbsolutePath(),
                            R.array.fileEndingText)) {
                        openTextChapter(nextFile.getAbsolutePath(), null,
                                autoScroll, 0, playbook);
                    } else if (matchesFileType(nextFile.getAbsolutePath(),
                            R.array.fileEndingHTML)) {

                        openHtmlChapter(nextFile.getAbsolutePath(), null,
                                autoScroll, 0, playbook);
                    }
                }
                result = true;
            }
        } else {
            result = super.openNextChapter(autoScroll, playbook);
        }
        return result;
    }

    @Override
    protected void openNdzChapter(File file, boolean autoScroll,
                                  int playFlagMode, int playbook) {
        if (isNetworkBlocked(playbook)) {
            // The chapter name is the part after the last '/', e.g. "/a/b/c01.txt" gives
            // "c01.txt".
            chapterName = file.getAbsolutePath().substring(
                    file.getAbsolutePath().lastIndexOf("/") + 1);
            // A result of 1 opens the entry as text; any other value opens it in VipImage.
            int type = NdzFileHelper.a(absolutePath, chapterName);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (type == 1) {
                intent = new Intent(this, TextViewerActivity.class);
                bundle.putString("absolutePath", absolutePath);
                bundle.putBoolean("key_auto_scroll", autoScroll);
                bundle.putInt("key_auto_playbook", playbook);
                bundle.putInt("key_jump_state", playFlagMode);
            } else {
                intent = new Intent(this, VipImage.class);
                String tmpPath = ChapterPathResolver.d("/temp/" + chapterName);
                // String.replace changes every ".zip" in the path, so a path ending in
                // "/temp/c01.zip" ends in "/temp/c01.gif".
                bundle.putString("absolutePath", tmpPath.endsWith(".zip") ? tmpPath
                        .replace(".zip", ".gif")
                        : tmpPath);
                bundle.putString("ndzpath", absolutePath);
                bundle.putString("from", "NDZ");
            }
            bundle.putStringArrayList("chaptersList", extras
                    .getStringArrayList("chaptersList"));
            bundle.putString("chapterName", chapterName);
            // The new chapter always starts at location 0 and section offset 0.
            bundle.putLong("location", 0);
            bundle.putInt("sectOffset", 0);
            intent.putExtras(bundle);
            launchChapterIntent(null, intent);
        } else {
            super.openNdzChapter(file, autoScroll, playFlagMode, playbook);
            // The superclass opens the chapter first, then this activity closes.
            finish();
        }
    }

    @Override
    protected void openTextChapter(String absolutePath, String fileEntryName,
                                   boolean autoScroll, int playFlagMode, int playbook) {
        if (isNetworkBlocked(playbook)) {
            Intent intent = new Intent(this, TextViewerActivity.class);
            Bundle bundle = null;
            if (!TextUtils.isEmpty(webBookName)) {
                String newFileEntryName = fileEntryName;
                DbWebChapter chapterSpellingBean = BookDataManager.a().B(
                        absolutePath);
                // The name stored for the web chapter is used only when the caller passed no entry
                // name.
                if (chapterSpellingBean != null
                        && TextUtils.isEmpty(fileEntryName)) {
                    newFileEntryName = chapterSpellingBean.webChp.getName();
                }
                bundle = buildChapterBundle(absolutePath, newFileEntryName);
                // Post-increment: the bundle gets the current index and the field moves on. For
                // example, 7 goes into the extra and chapterIndex becomes 8.
                bundle.putInt("web_chapter_index", chapterIndex++);
            } else {
                bundle = buildChapterBundle(absolutePath, fileEntryName);
            }
            intent.putExtras(bundle);
            intent.putExtra("key_auto_scroll", autoScroll);
            intent.putExtra("key_auto_playbook", playbook);
            intent.putExtra("key_jump_state", playFlagMode);
            launchChapterIntent(null, intent);
        } else {
            super.openTextChapter(absolutePath, fileEntryName, autoScroll,
                    playFlagMode, playbook);
            finish();
        }
    }

    @Override
    protected void openChmChapter(int chmIndex, boolean autoScroll,
                                  int playFlagMode, int playbook) {
        if (isNetworkBlocked(playbook)) {
            Intent intent = new Intent(this, TextViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "filebrowser");
            bundle.putString("absolutePath", absolutePath);
            bundle.putInt("sectOffset", 0);
            bundle.putInt("chapterIndex", chmIndex);
            bundle.putBoolean("key_auto_scroll", autoScroll);
            bundle.putInt("key_auto_playbook", playbook);
            bundle.putInt("key_jump_state", playFlagMode);
            intent.putExtras(bundle);
            launchChapterIntent(null, intent);
        } else {
            super.openChmChapter(chmIndex, autoScroll, playFlagMode, playbook);
        }
    }
}
