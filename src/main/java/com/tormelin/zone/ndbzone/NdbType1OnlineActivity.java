/*
 * Opens an online magazine in the NDB format. It works out which magazine and chapter to show from
 * the launching intent, the stored book record or the reading history. It then has an
 * OnlineBookDownloader fetch the chapter index and opens the chosen chapter in TextViewerActivity.
 * The order is fixed: onCreate runs loadIntentAction, which sets action, chapterIndex and
 * needsDownload, before initData calls resolveBookSource, which reads those fields and may create
 * a book record. Chapters are grouped twenty to a page, so chapterIndex, currentPage, pageCount
 * and the per-page chapterNames list together decide names, neighbours and list positions. The
 * static navigate methods take the calling activity and move to a given, next or previous chapter,
 * either by relaunching this activity with an action code or through NdbChapterLauncher.
 */
package com.tormelin.zone.ndbzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.online.OnlineBookDownloader;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.iconifiedText.IconifiedTextView_list;
import com.tormelin.browser.iconifiedText.ListItem;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.changdulib.parser.ndb.layer.BookRecord;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ThemeHelper;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.payment.PurchaseHintActivity;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.shelfcache.DownloadDao;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.StringUtils;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NdbType1OnlineActivity extends ContentActivity {

    private static final String finishAction = "NdbType1OnlineActivity_finish";
    /**
     * Built in a field initializer, so it exists before onCreate runs; it downloads the index and
     * chapter pages and supplies the paths, price, description and payment entity that openChapter
     * forwards.
     */
    OnlineBookDownloader controller = new NdbType1OnlineHandler(this, this);
    /**
     * Number of index pages; jumpToPage keeps page numbers within 0 to pageCount - 1 and wraps
     * around past either end.
     */
    int pageCount;
    /**
     * 当前页
     */
    int currentPage;
    /**
     * 当前打开的章节
     */
    int chapterIndex;
    /**
     * Compared with chapterIndex + 1 to mark the last chapter, e.g. lastChapterIndex 30 and
     * chapterIndex 29 give isLast true and allow the purchase hint.
     */
    int lastChapterIndex;
    /**
     * 当前打开的杂志名称
     */
    private String magazineName;
    /**
     * 当前打开的杂志ID
     */
    private long magazineId;

    /** 当前的动作 */
    private int action;
    /**
     * 书在数据库中的唯一ID
     */
    private String bookId;
    /**
     * 是否需要下载章节列表参考
     */
    boolean needsDownload;

    /**
     * 当前页的章节列表
     */
    List<String> chapterNames;

    /**当前章节在文件中的位置*/
    private long location;
    /**当前章节pageIndex属性*/
    private int sectOffset = -2;

    /**
     * A value of -1 means no offset was read from history, and sectOffset starts at -2 for the
     * same reason; openChapter forwards a position for action 0 only when one of the two is zero
     * or more.
     */
    private int actualOffset = -1;

    /**
     * Created only by setupChapterList, which initData calls when needsDownload is true.
     */
    ChapterListAdapter chapterAdapter;

    /**
     * Static, so it outlives the instance that set it; the navigate methods store a calling reader
     * here instead of finishing it, and openChapter checks it to schedule FinishActivityHandler.
     */
    static Activity textViewerActivity;
    /**
     * Set after the first click on a chapter that needs purchase, so later clicks request chapters
     * without the purchase flag; reset on every loadIntentAction.
     */
    private boolean pendingPurchase = false;

    @Override
    public BaseActivity.ActivityType getActivityType() {

        return BaseActivity.ActivityType.ndbtype1_online;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // loadIntentAction must run first because resolveBookSource reads action and chapterIndex,
        // and initData reads needsDownload.
        loadIntentAction();
        initData();
    }

    /**
     * Maps the "action" extra: 0 opens the book at a remembered position, 1 opens a given chapter
     * and forces an index download, and 2 and 3 (next and previous) take the chapter from the
     * extra with the saved screen mode. Any other value leaves chapterIndex 0 and needsDownload
     * false.
     */
    private void loadIntentAction() {
        pendingPurchase = false;
        // The waiting indicator is hidden later by openChapter, by the adapter's setChapters, or
        // by initData when no magazine is found.
        showWaiting(0);
        Intent intent = getIntent();
        action = intent.getIntExtra("action", 0);
        switch (action) {
            case 1:
                setScreen(0, false);

                chapterIndex = intent.getIntExtra("chapterIndex", 0);
                needsDownload = true;

                break;
            case 2:
            case 3:
                setScreen(SettingManager.getInstance().getScreenMode(), false);
                chapterIndex = intent.getIntExtra("chapterIndex", 0);
                needsDownload = false;

                setViewState(0);
                break;
            case 0:
                // -1 tells resolveBookSource to look up the book record or history for a chapter;
                // if it is still -1 afterwards, initData turns it into 0.
                chapterIndex = -1;

                setScreen(0, false);
                setViewState(0);
                
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Tries three sources in turn until magazineId is positive: the stored record for the "bookId"
     * extra, the "magazine" PageState extra, then the "absolutePath" extra. It returns true only
     * when one of them yields a positive id. It then makes sure a book record exists and may set
     * chapterIndex, actualOffset and needsDownload.
     */
    private boolean resolveBookSource() {
        Cursor cur = null;
        boolean result = false;
        bookId = getIntent().getStringExtra("bookId");
        if (bookId != null) {
            BookRecord bookRecord = BookDataManager.getBookStore().findById(bookId);
            if (bookRecord != null) {
                NdbKeyParser info = new NdbKeyParser(bookRecord.getAbsolutePath());
                // Records of any type other than 201 drop bookId, so a record is found or created
                // below from the built key.
                if (info.getType() == 201) {
                    magazineId = info.getMagazineId();
                    magazineName = info.getMagazineName();
                    if (action == 0) {
                        chapterIndex = bookRecord.getChapterIndex();
                    }
                } else {
                    bookId = null;
                }
            }
        }
        // magazineId is still 0 when the first source gave nothing.
        if (magazineId <= 0) {
            PageState page = (PageState) getIntent().getSerializableExtra("magazine");
            if (page != null) {
                // A non-numeric name parses to the default 0, which lets the absolutePath source
                // be tried next.
                magazineId = ClickGuard.parseNumber(page.getName(), 0);
                magazineName = page.buildKey();
            }
        }
        if (magazineId <= 0) {
            // Only this source also supplies location and sectOffset, which openChapter later
            // forwards to the reader.
            String filePath = getIntent().getStringExtra("absolutePath");
            NdbKeyParser info = new NdbKeyParser(filePath);
            if (info.getType() == 201) {
                magazineId = info.getMagazineId();
                magazineName = info.getMagazineName();
                chapterIndex = info.getChapterIndex();
                location = info.getLocation();
                sectOffset = info.getSectOffset();
            }
        }
        if (magazineId > 0) {
            result = true;
            if (bookId == null) {
                // The name is trimmed before the key is built, so the lookup and any new record
                // use the same key.
                if (magazineName != null)
                    magazineName = magazineName.trim();

                String key = NdbKeyParser.buildKey(201, magazineId,
                        magazineName);
                BookRecord bookRecord = BookDataManager.getBookStore().findByPath(key);
                if (bookRecord != null) {
                    bookId = bookRecord.getId();

                    // History is read only when no chapter was chosen yet and action is 0. Columns
                    // are read by position: 0 is the source path, 9 the chapter index and 15 the
                    // offset. A history row whose path is not type 201 falls back to the record's
                    // chapter.
                    if (chapterIndex < 0 && action == 0) {// 用该书的阅读记录查找阅读位置
                        BookHistoryStore db = BookDataManager.getHistoryStore();
                        try {
                            cur = db.queryHistory(String.valueOf(magazineId), 2);
                            if (cur != null && cur.getCount() > 0) {
                                cur.moveToFirst();
                                String source = cur.getString(0);
                                int tmpChapterIndex = cur.getInt(9);
                                NdbKeyParser info = new NdbKeyParser(source);
                                if (info.getType() == 201) {
                                    chapterIndex = tmpChapterIndex;
                                    // The saved offset is used only when "opentype" is absent or
                                    // 0.
                                    if (getIntent().getIntExtra("opentype", 0) == 0)
                                        actualOffset = cur.getInt(15);
                                } else {
                                    chapterIndex = bookRecord.getChapterIndex();
                                }
                            } else {
                                chapterIndex = bookRecord.getChapterIndex();
                            }
                        } catch (Exception e) {
                            // On failure the error is logged and chapterIndex keeps its value,
                            // possibly -1, which initData later turns into 0.
                            Logger.error(e);
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }
                    }
                } else {
                    // No stored record matches the key, so one is inserted with type 2, state 0
                    // and the current time formatted by the date_format string; insert returns the
                    // id kept as bookId.
                    BookRecord newRecord = new BookRecord();
                    newRecord.setName(magazineName);
                    newRecord.setAbsolutePath(key);
                    newRecord.setType(2);
                    Calendar ca = Calendar.getInstance();
                    ca.setTime(new Date());
                    String time = DateFormat.format(getString(R.string.date_format), ca)
                            .toString();
                    newRecord.setTime(time);
                    newRecord.setState(0);
                    bookId = BookDataManager.getBookStore().insert(newRecord);
                    if (action == 0) {
                        // 用阅读记录查找阅读位置
                        if (getIntent().getIntExtra("opentype", 0) == 1) {
                            DownloadDao db = BookDataManager.getDownloadDao();
                            try {
                                cur = db.query(String.valueOf(magazineId));
                                if (cur == null || cur.getCount() == 0) {
                                    needsDownload = true;
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            } finally {
                                if (cur != null) {
                                    cur.close();
                                }
                            }
                        } else {
                            BookHistoryStore db = BookDataManager.getHistoryStore();
                            try {
                                cur = db.queryHistory(String.valueOf(magazineId), 2);
                                if (cur != null && cur.getCount() > 0) {
                                    cur.moveToFirst();
                                    String source = cur.getString(0);
                                    int tmpChapterIndex = cur.getInt(9);
                                    NdbKeyParser info = new NdbKeyParser(source);
                                    if (info.getType() == 201) {
                                        chapterIndex = tmpChapterIndex;
                                    } else {
                                        chapterIndex = newRecord.getChapterIndex();
                                    }
                                } else {
                                    needsDownload = true;
                                }
                            } catch (Exception e) {
                                Logger.error(e);
                            } finally {
                                if (cur != null) {
                                    cur.close();
                                }
                            }
                        }
                    }
                }

                // A numeric "ndaction_chapter_index" overrides everything above, e.g. "5" gives
                // chapterIndex 5, sectOffset 5 and location 0. For action 0 this makes openChapter
                // forward a position because sectOffset is now at least 0.
                String index_chapter = getIntent().getStringExtra("ndaction_chapter_index");
                if (StringUtils.isNumeric(index_chapter)) {
                    chapterIndex = Integer.parseInt(index_chapter);
                    sectOffset = chapterIndex;
                    location = 0;
                }
            }
        }
        return result;
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onSkinChanged(boolean isNightTheme) {
        super.onSkinChanged(isNightTheme);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4101 is the request code the navigate methods use for PurchaseHintActivity. On RESULT_OK
        // the file at the controller's index path is deleted, and for any result this activity
        // finishes.
        if (requestCode == 4101) {
            if (Activity.RESULT_OK == resultCode) {
                File downloadedFile = new File(ChapterPathResolver.getFilePath(controller
                        .getIndexPath()));
                if (downloadedFile != null && downloadedFile.exists()) {
                    downloadedFile.delete();
                }
            }
            releaseResources();
            finish();
        }
    }

    /**
     * 打开对应章节阅读章节
     * 
     * @param chapterIndex
     */
    final void openChapter(int chapterIndex) {
        controller.getLocalPagePath(chapterIndex);
        // If the resolved ChapterPath is not valid, its fallback path is sent to the reader
        // instead.
        ChapterPath chapterPath = ChapterPathResolver.resolve(controller.getLocalPagePath(chapterIndex), 0);

        String absolutePath = chapterPath.isValid() ? chapterPath.getPath() : chapterPath.getFallbackPath();
        Intent intent = new Intent(getBaseContext(), TextViewerActivity.class);
        intent.putExtra("absolutePath", absolutePath);
        intent.putExtra("ndb1_online", true);
        intent.putExtra("bookId", bookId);
        intent.putExtra("magazineId", magazineId);
        intent.putExtra("magazineName", magazineName);

        // For action 0, location and sectOffset are sent, with actualOffset taken from history
        // when set and otherwise from the incoming extra, default 0. For action 1, location and
        // sectOffset are sent only when reopening the chapter chosen at launch; other actions send
        // no position.
        if (action == 0
                && (sectOffset >= 0 || actualOffset >= 0)) {// 已读书或购买/cache打开，传递pageIndex
            intent.putExtra("location", location);
            intent.putExtra("sectOffset", sectOffset);

            if (actualOffset < 0) {
                intent.putExtra(
                        "actualOffset",
                        getIntent().getIntExtra("actualOffset",
                                0));
            } else {
                intent.putExtra("actualOffset",
                        actualOffset);
            }
        } else if (action == 1
                && this.chapterIndex == chapterIndex) {
            intent.putExtra("location", location);
            intent.putExtra("sectOffset", sectOffset);
        }

        // Assigned only after the comparison above, so that comparison sees the chapter chosen at
        // launch; the name getters below read the new value.
        this.chapterIndex = chapterIndex;
        intent.putExtra("chapterIndex", chapterIndex);
        intent.putExtra("chapterName", getChapterName());
        // Either neighbour getter may start a background page download and return null when the
        // neighbour lies on another page.
        intent.putExtra("previous_chapter", getPrevousChapterName());
        intent.putExtra("next_chapter", getNextChapterName());
        intent.putExtra("isLast", lastChapterIndex == chapterIndex + 1);
        intent.putExtra("key_primeval_url", getIntent().getStringExtra("key_primeval_url"));
        intent.putExtra("code_des", controller.getDescription());
        intent.putExtra("code_payment_entity", controller.buildPaymentEntity());
        intent.putExtra("code_destine_relative_directory", controller.getBaseDirectory());
        intent.putExtra("code_magazine_index_path", controller.getIndexPath());
        intent.putExtra("key_auto_scroll",
                getIntent().getBooleanExtra("key_auto_scroll", false));
        intent.putExtra("key_auto_playbook",
                getIntent().getIntExtra("key_auto_playbook", 0));

        // The hint applies only when chapter names are loaded, this is the last chapter, and the
        // price is neither empty nor "0"; the next-chapter label is then replaced by the purchase
        // tip text.
        boolean purchaseHint = chapterNames != null && !chapterNames.isEmpty()
                && lastChapterIndex == chapterIndex + 1
                && !TextUtils.isEmpty(controller.getPrice()) && !"0".equals(controller
                .getPrice());
        if (purchaseHint) {
            intent.putExtra("next_chapter", getBaseContext().getString(R.string.purchase_tip));
        }
        // The navigate methods read this flag from the reader's intent to decide whether to show
        // PurchaseHintActivity at the end of the book.
        intent.putExtra("key_purchase_hint", purchaseHint);
        hideWaiting();
        releaseResources();
        startActivity(intent);
        finish();

        // The handler gets its empty message 1000 ms later, and only when a navigate call stored a
        // reader activity.
        if (textViewerActivity != null) {
            FinishActivityHandler handler = new FinishActivityHandler(this);
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * 跳转到指定的章节
     * 
     * @param activity
     * @param intent
     * @param action
     * @param transition
     */
    public static void navigateChapter(Activity activity, Intent intent, int action,
                                       int transition) {
        // A missing chapterIndex extra counts as chapter 0. Action 1 starts this activity directly
        // with the given transition. Actions 2 and 3 change the index and go through
        // NdbChapterLauncher instead. Any other action returns without doing anything.
        int chapterIndex = intent.getIntExtra("chapterIndex", 0);

        Intent target = new Intent(activity, NdbType1OnlineActivity.class);
        target.putExtra("action", action);
        target.putExtra("bookId", intent.getStringExtra("bookId"));
        target.putExtra("key_primeval_url", intent.getStringExtra("key_primeval_url"));
        switch (action) {
            case 1:// 指定章
                break;
            case 2:// 下一章
                // A missing "isLast" extra is treated as the last chapter. The caller's own intent
                // decides whether to show the purchase page or just the last-chapter toast.
                if (intent.getBooleanExtra("isLast", true)) {
                    boolean purchaseHint = activity.getIntent().getBooleanExtra("key_purchase_hint",
                            false);
                    if (purchaseHint) {
                        Intent hint = new Intent(activity, PurchaseHintActivity.class);
                        hint.putExtra("code_des", activity.getIntent().getStringExtra("code_des"));
                        hint.putExtra("code_payment_entity",
                                (Parcelable) activity.getIntent().getParcelableExtra("code_payment_entity"));
                        hint.putExtra("code_destine_relative_directory",
                                activity.getIntent()
                                        .getStringExtra("code_destine_relative_directory"));
                        activity.startActivityForResult(hint, 4101);
                    } else {
                        ToastUtil.show(R.string.last_chapter);
                    }
                    return;
                } else
                    chapterIndex++;
                break;
            case 3:// 上一章
                // Chapter 0 has no previous one; otherwise the index drops by one, e.g. 3 becomes
                // 2.
                if (chapterIndex <= 0) {
                    ToastUtil.show(R.string.first_chapter);
                    return;
                } else
                    chapterIndex--;
                break;
            default:
                return;
        }
        target.putExtra("chapterIndex", chapterIndex);
        switch (action) {
            case 2:
                target.putExtra("key_auto_scroll", intent.getBooleanExtra("key_auto_scroll",
                        false));
                target.putExtra("key_auto_playbook", intent.getIntExtra("key_auto_playbook", 0));
                break;
            case 3:
                break;
            default:
                activity.startActivity(target);
                // -2 slides the new screen in from the right and -1 from the left; other values
                // keep the default animation.
                if (transition == -2) {
                    activity.overridePendingTransition(R.anim.in_from_right,
                            R.anim.out_to_left);
                } else if (transition == -1) {
                    activity.overridePendingTransition(R.anim.in_from_left,
                            R.anim.out_to_right);
                }

                // A calling reader is kept for openChapter to deal with, and any other caller is
                // finished only when ClickGuard.shouldFinish allows it.
                if (activity instanceof TextViewerActivity) {// 退出当前阅读界面
                    textViewerActivity = activity;
                } else {
                    if (ClickGuard.shouldFinish(activity)) {
                        activity.finish();
                    }
                }
                return;

        }

        NdbChapterLauncher chapterLauncher = new NdbChapterLauncher(activity);
        chapterLauncher.setIntent(target);
        // The first_chapter toast is shown whenever the launcher cannot load the target, whatever
        // the direction.
        if (!chapterLauncher.loadFromIntent()) {
            ToastUtil.show(R.string.first_chapter);
        } else {
            chapterLauncher.loadChapter(transition);
        }
    }

    /**
     * 根据Bundle变量进行跳转
     * 
     * @param activity
     * @param value
     * @param action
     */
    public static void navigateChapterFromBundle(Activity activity, Bundle value, int action) {
        // Copies the whole bundle and adds the action, so every other value the caller held
        // reaches the new activity. The chapterIndex put below replaces the copied one. For action
        // 2 at the last chapter with no purchase hint, it returns without a toast.
        int chapterIndex = value.getInt("chapterIndex", 0);

        Intent target = new Intent(activity, NdbType1OnlineActivity.class);
        Bundle args = new Bundle(value);
        args.putInt("action", action);
        target.putExtras(args);

        switch (action) {
            case 1:// 指定章
                break;
            case 2:// 下一章
                if (value.getBoolean("isLast", true)) {
                    boolean purchaseHint = activity.getIntent().getBooleanExtra(
                            "key_purchase_hint", false);
                    if (purchaseHint) {
                        Intent hint = new Intent(activity, PurchaseHintActivity.class);
                        hint.putExtra("code_des", activity.getIntent().getStringExtra("code_des"));
                        hint.putExtra("code_payment_entity",
                                (Parcelable) activity.getIntent().getParcelableExtra("code_payment_entity"));
                        hint.putExtra("code_destine_relative_directory",
                                activity.getIntent()
                                        .getStringExtra("code_destine_relative_directory"));
                        activity.startActivityForResult(hint, 4101);
                    }
                    return;
                } else
                    chapterIndex++;
                break;
            case 3:// 上一章
                if (chapterIndex <= 0) {
                    ToastUtil.show(R.string.first_chapter);
                    return;
                } else
                    chapterIndex--;
                break;
            default:
                return;
        }
        target.putExtra("chapterIndex", chapterIndex);
        // Only action 1 waits for a result, using request code 9990; this variant always
        // relaunches this activity and uses no NdbChapterLauncher or transition.
        if (action == 1) {
            activity.startActivityForResult(target, 9990);
        } else
            activity.startActivity(target);
        // 退出当前阅读界面
        if (activity instanceof TextViewerActivity) {
            textViewerActivity = activity;
        } else {
            if (ClickGuard.shouldFinish(activity)) {
                activity.finish();
            }
        }
    }

    // 设置目录
    private void setupChapterList() {
        // The adapter starts empty; its setChapters fills it and hides the waiting indicator.
        chapterAdapter = new ChapterListAdapter();
        listView.setAdapter(chapterAdapter);
        setEmptyState(0);
    }

    /**
     * 跳到指定的页
     * 
     * @param page
     */
    public void jumpToPage(int page) {
        // Page numbers wrap around: before the first page goes to the last, and past the last goes
        // to the first. With pageCount 0 the guard below rejects the page, and asking for the
        // current page does nothing.
        if (page < 0) {
            page = pageCount - 1;
        } else if (page >= pageCount) {
            page = 0;
        }
        if (page >= 0 && page < pageCount && page != currentPage) {
            Logger.debug(page);
            // The controller gets the page before the download message is sent, so the handler
            // reads the new page number.
            controller.setPageNumber(page);
            controller.sendEmptyMessage(OnlineBookDownloader.MSG_DOWNLOAD_PAGE);
            showWaiting(true, 0);
        }
    }

    public String getChapterName() {
        String chapterName = null;
        // chapterNames holds only the current page, so the slot is the remainder, e.g.
        // chapterIndex 47 uses slot 7; the result is null when the list is missing or too short.
        int index = chapterIndex % 20;
        if (chapterNames != null && chapterNames.size() > index) {
            chapterName = chapterNames.get(index);
        }
        return chapterName;
    }

    public String getPrevousChapterName() {
        String previousChapterName = null;
        // Slot -1 means the chapter is the first on its page. If an earlier page exists, that page
        // is requested in the background after 100 ms, and null is still returned now.
        int index = chapterIndex % 20 - 1;
        // Example: chapterIndex 41 gives slot 0 from this page, while chapterIndex 40 gives -1 and
        // starts the earlier-page request.
        if (index != -1 && chapterNames != null && chapterNames.size() > index) {
            previousChapterName = chapterNames.get(index);
        } else if (index == -1 && currentPage > 0) {// 当前页的前一页
            ChapterPrefetchHandler handler = new ChapterPrefetchHandler(this, this);
            handler.setPageNumber(currentPage - 1);

            handler.setDownloadKey(magazineName);
            handler.setActionUrl(getIntent().getStringExtra("key_primeval_url"));
            handler.requestPageDownload(magazineId, 1);
            handler.sendEmptyMessageDelayed(OnlineBookDownloader.MSG_DOWNLOAD_PAGE, 100);
        }
        return previousChapterName;
    }

    public String getNextChapterName() {
        String nextName = null;
        // 当前页的下一页
        int index = chapterIndex % 20 + 1;
        if (chapterNames != null && chapterNames.size() > index) {
            nextName = chapterNames.get(index);
        } else if (currentPage >= 0 && currentPage + 1 < pageCount) {
            ChapterPreloadHandler handler = new ChapterPreloadHandler(this, this);
            handler.setPageNumber(currentPage + 1);
            handler.setDownloadKey(magazineName);
            handler.setActionUrl(getIntent().getStringExtra("key_primeval_url"));
            handler.requestPageDownload(magazineId, 1);
            handler.sendEmptyMessageDelayed(OnlineBookDownloader.MSG_DOWNLOAD_PAGE, 100);
        }
        return nextName;
    }

    private void releaseResources() {
    }

    /**
     * 保存阅读位置
     *
     * @param context
     * @param intent
     * @param location
     * @param offset
     */
    public static void saveReadingPosition(Context context, Intent intent, long location, int offset) {
        try {
            // The stored position is a fixed prefix, a colon, the location, a slash and the
            // offset, e.g. location 1024 and offset 3 end in ":1024/3". It is saved under the
            // intent's "bookId", and failures are only logged.
            StringBuilder position = new StringBuilder();
            position.append("``");
            position.append(":");
            position.append(location);
            position.append("/");
            position.append(offset);
            String bid = intent.getStringExtra("bookId");
            BookDataManager.getBookStore().updateReadPosition(bid, position.toString());
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initData() {
        super.initData();
        // With no magazine found, the activity finishes and the waiting indicator is hidden.
        boolean exists = resolveBookSource();
        if (!exists) {
            finish();
            hideWaiting();
        } else {
            titleView.setText(magazineName);
            if (chapterIndex == -1) {
                chapterIndex = 0;
            }
            // The controller gets the page from the chapter index, the magazine name as download
            // key, and the source URL before any download is requested.
            controller.setPageNumberFromIndex(chapterIndex);
            controller.setDownloadKey(magazineName);
            controller.setActionUrl(getIntent().getStringExtra("key_primeval_url"));

            // Both branches request the index after 100 ms; only a needed download also switches
            // the view state and creates the chapter list adapter.
            if (needsDownload) {
                controller.requestIndexDownloadDelayed(magazineId,
                        1,
                        100);
                setViewState(1);
                setupChapterList();
            } else {
                controller.requestIndexDownloadDelayed(magazineId,
                        1,
                        100);
            }
        }
    }

    @Override
    protected boolean onBackKey() {
        finish();
        return true;
    }

    @Override
    protected void onClose() {
        super.onClose();
        releaseResources();
        finish();
    }

    @Override
    protected void onPrevPage(View v) {
        super.onPrevPage(v);
        jumpToPage(currentPage - 1);
    }

    @Override
    protected void onNextPage(View v) {
        super.onNextPage(v);
        jumpToPage(currentPage + 1);
    }

    @Override
    protected void onJumpToPage(String val) {
        super.onJumpToPage(val);
        // The input is 1-based, so "3" means page 2. Non-numeric input goes to the last page. The
        // result is clamped, e.g. "99" with pageCount 5 gives 4. jumpToPage still ignores the
        // current page.
        if (!val.equals("")) {
            controller.clearQueue();
            int which = 0;
            try {
                which = Integer.parseInt(val) - 1;
            } catch (NumberFormatException e) {
                which = pageCount - 1;
                Logger.warn(e);
            }
            if (which <= 0) {
                which = 0;
            } else if (which >= pageCount) {
                which = pageCount - 1;
            }
            jumpToPage(which);
        }
    }

    @Override
    protected void onContentItemClick(AdapterView<?> adapter, View arg1, int position, long id) {
        super.onContentItemClick(adapter, arg1, position, id);
        chapterAdapter.setSelectedPosition(position);
        chapterAdapter.notifyDataSetChanged();
        // List rows map to chapters twenty per page, e.g. page 2, row 5 gives chapter 45.
        int index = currentPage * 20 + position;
        // Only the first click on a chapter that needs purchase asks with the purchase flag and
        // shows no waiting indicator; after that every click asks without it.
        if (!pendingPurchase && controller.needsPurchase(index)) {
            controller.requestChapter(index, true);
            pendingPurchase = true;
        } else {
            controller.requestChapter(index, false);
            showWaiting(true, 0);
        }
    }

    @Override
    protected void onContentItemLongClick(AdapterView<?> adapter, View arg1, int position, long id) {
        super.onContentItemLongClick(adapter, arg1, position, id);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
    }

    @Override
    protected void onModeChanged(int mode) {
        super.onModeChanged(mode);
    }

    @Override
    protected void onPositionChanged(int currPos) {
        super.onPositionChanged(currPos);
    }

    @Override
    protected Bundle createNoteBundle() {
        // Every value comes from the launching intent, and a missing chapter index becomes -1.
        Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putString("bookName", getIntent().getStringExtra("filepath"));// 书的名字
        args.putString("bookID", getIntent().getStringExtra("markBookId"));
        args.putString("url", getIntent().getStringExtra("key_primeval_url"));
        args.putInt("chapterIndex", getIntent().getIntExtra("chapterIndex", -1));
        args.putString("chapterName", getIntent().getStringExtra("chapterName"));
        return args;
    }

    @Override
    protected Bundle createNoteGatherBundle() {
        Bundle args = new Bundle();
        String bookName = getIntent().getStringExtra("filepath");
        String bookID = getIntent().getStringExtra("markBookId");
        String url = getIntent().getStringExtra("key_primeval_url");
        int chapterIndex = getIntent().getIntExtra("chapterIndex", -1);
        String chapterName = getIntent().getStringExtra("chapterName");
        // Without a book name or URL, type 0 is used and the "booknoteids" extra is sent as the
        // name.
        if (TextUtils.isEmpty(bookName) && TextUtils.isEmpty(url)) {
            args.putInt("type", 0);
            args.putString("bookName", getIntent().getStringExtra("booknoteids"));// 书的名字
        } else {
            args.putInt("type", 1);
            args.putString("bookName", bookName);// 书的名字
            args.putString("bookID", bookID);
            args.putString("url", url);
            args.putInt("chapterIndex", chapterIndex);
            args.putString("chapterName", chapterName);
        }
        return args;
    }

    /**
     * Shows one page of chapter names and marks the row set by setSelectedPosition in red.
     */
    class ChapterListAdapter extends BaseAdapter {

        private List<String> chapters;

        private Drawable iconDrawable = null;
        private int selectedPosition = -1;

        public ChapterListAdapter() {
            super();
        }

        public void setChapters(List<String> data) {
            chapters = data;
            notifyDataSetChanged();
            hideWaiting();
        }

        @Override
        public int getCount() {
            // A list that was never set counts as empty, so the list view shows no rows.
            return chapters == null ? 0 : chapters.size();
        }

        public void setSelectedPosition(int val) {
            selectedPosition = val;
        }

        public String getChapter(int position) {
            return chapters.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getChapter(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListItem item = new ListItem(chapters.get(position), iconDrawable);
            IconifiedTextView_list itemView = null;
            // A recycled view tagged "selected" is not reused; a new view is built, so the red
            // mark never moves to another row.
            if (null == convertView
                    || (convertView.getTag() != null && ((String) convertView.getTag()).equals("selected"))) {
                itemView = new IconifiedTextView_list(NdbType1OnlineActivity.this, item);
                itemView.setTextSize(17);
            } else {
                itemView = (IconifiedTextView_list) convertView;
                itemView.setText(chapters.get(position));
            }
            // Theme resources are chosen with the current night-mode flag, for both the selected
            // and the normal background.
            boolean night = SettingManager.getInstance().isNightMode();
            if (selectedPosition == position) {
                itemView.setTag(new String("selected"));
                itemView.setColor(ApplicationInit.appContext.getResources().getColor(
                        R.color.uniform_red));// 用红色标记当前所选项
                itemView.setBackgroundResource(ThemeHelper.getResourceId("drawable",
                        "list_height_selector", R.drawable.list_height_selector, night));
            } else {
                itemView.setTag(null);
                itemView.setColor(ApplicationInit.appContext.getResources().getColorStateList(
                        R.color.uniform_list_text_selector));
                itemView.setBackgroundResource(ThemeHelper.getResourceId("drawable", "list_selector",
                        R.drawable.list_selector, night));
            }

            itemView.setPadding(10, 0, 10, 0);
            return itemView;
        }
    }
}
