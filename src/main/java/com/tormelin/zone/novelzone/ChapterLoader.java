/*
 * Keeps one book's reading state in a process-wide instance and turns chapter indices into loaded
 * content. create replaces that instance. loadChapter maps an index to a group of 100 chapters,
 * fetches the group's list through the fetcher when the group changes, and renumbers the cached
 * array around the index. It then either only starts background prefetching or loads the chapter
 * itself and saves the position with saveBook. One static prefetch thread, guarded by the lock
 * object, is cancelled at the start of each load and replaced by startPrefetch. The static helpers
 * open chapter files by extension, resolve download paths to existing files, unpack zipped
 * chapters and queue downloads for web chapters that have no file.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.ViewerActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.content.loader.ChapterContentLoader;
import com.tormelin.chapter.loader.LoadResult;
import com.tormelin.download.DownloadClient;
import com.tormelin.payment.PaymentUtils;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.webbook.WebBookDownloadManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.SiteHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

public class ChapterLoader {
    /**
     * Mode values; MODE_NORMAL is the one this class passes to IndexedArchive.createViewIntent
     * when opening a .zip chapter.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_DOWNLOAD = 1;
    public static final int MODE_CACHE = 2;

    /**
     * 章节预加载线程
     */
    private static CancellableThread prefetchThread;

    /**
     * Monitor for every read and write of prefetchThread; both are static, so cancelling and
     * replacing the prefetcher is serialised across all loader instances, not just the current
     * one.
     */
    private static byte[] lock = new byte[0];

    /**
     * The current loader: create replaces it, reset clears it, and getInstance hands it out as is.
     */
    private static ChapterLoader instance = null;

    /**
     * Package-private, like bookId, catalogId, chapters, loadedGroup and bookKey, so
     * ChapterPrefetcher can read them directly through its owner reference.
     */
    ChapterListLoader fetcher;

    String bookId;

    String catalogId;

    private String siteId;

    private boolean loading = false;

    /**
     * Index of the chapter being read; loadChapter sets it unless noChange is passed, and it is
     * the base from which prefetching counts.
     */
    private int currentChapter;

    private int chapterOffset;

    /**
     * Refreshed from the fetcher after every list load; saveBook stores it as the book's chapter
     * count.
     */
    private int totalChapters;

    /**
     * Filled once by loadPurchased and holds purchased chapter ids and names; it stays null after
     * a failed fetch, so the next call tries again.
     */
    private Set<String> purchasedKeys;

    /**
     * The current group of chapter entries, requested 100 at a time by loadChapterList;
     * loadChapter rewrites each entry's ids and indices in place.
     */
    ChapterItem[] chapters = null;

    /**
     * 1-based group number matching chapters: by loadChapter's arithmetic, group n covers indices
     * (n-1)*100 to n*100-1. It starts at 0, so the first load always fetches a list.
     */
    int loadedGroup;

    String bookKey;

    /**
     * Copied from the fetcher after each list load.
     */
    private boolean charged;

    /**
     * Charge URL from the last reset load whose charge status was 6 with order or download set;
     * every other reset load that reaches the content step sets it back to null.
     */
    private String pendingUrl;

    private DownloadClient downloader = null;

    /**
     * Thread with a cooperative cancel flag that the prefetch loop checks before each chapter. The
     * flag is volatile so that a cancel set on the loading thread is seen by the running thread.
     * As an inner class, any subclass needs an enclosing ChapterLoader.
     */
    class CancellableThread extends Thread {

        public volatile boolean cancelled = false;

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * siteId receives the bookSource argument passed to create; each instance gets its own
     * ChapterListLoader, so list state is never shared between books.
     */
    private ChapterLoader(String bookId, String siteId, String catalogid, String bookkey) {
        this.bookId = bookId;
        this.siteId = siteId;
        this.catalogId = catalogid;
        this.bookKey = bookkey;
        this.fetcher = new ChapterListLoader();
    }

    /**
     * Always builds a new loader and makes it the shared instance, dropping the previous one's
     * chapter list, purchase set and position.
     */
    public static ChapterLoader create(Activity activity, String bookId, String bookSource, String catalogId, String bookKey) {
        instance = new ChapterLoader(bookId, bookSource, catalogId, bookKey);
        return instance;
    }

    /**
     * Returns the shared instance, or null before create or after reset.
     */
    public static ChapterLoader getInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        return null;
    }

    /**
     * Fetches the purchased set on first use and caches it. On an exception it logs and returns
     * null, leaving the field unset so a later call fetches again.
     */
    private Set<String> loadPurchased() {
        if (purchasedKeys == null) {
            try {
                purchasedKeys = PaymentUtils.fetchBoughtChapters(null, bookId, SiteHelper.resolve(this.siteId), false);
            } catch (Exception e) {
                Logger.e(e);
            }
        }
        return purchasedKeys;
    }

    /**
     * A chapter counts as purchased when either its id or its name is in the set; a null chapter
     * or an unavailable set gives false.
     */
    public boolean isChapterPurchased(ChapterItem chapter) {
        Set<String> purCatas = loadPurchased();
        return (chapter != null && purCatas != null
                && (purCatas.contains(chapter.getChapterId()) || purCatas.contains(chapter.getChapterName())));
    }

    /**
     * Opens a .txt path in the text viewer at its saved position, or a .zip path through the
     * archive's own intent; any other extension starts nothing.
     */
    public static void openLocalFile(Activity activity, String filePath) {
        Intent intent = null;
        Bundle bundle = new Bundle();

        if (filePath.endsWith(".txt")) {
            intent = new Intent(activity, TextViewerActivity.class);
            bundle.putString("absolutePath", filePath);
            // The history row supplies the resume point: column 2 becomes location and column 3
            // sectOffset; with no row the viewer gets neither key.
            Cursor cursor = BookDataManager.getHistoryStore().queryHistory(filePath);

            // 填充位置信息
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bundle.putLong("location", cursor.getLong(2));
                bundle.putInt("sectOffset", cursor.getInt(3));
            }

            if (cursor != null) {
                cursor.close();
            }

            bundle.putString("from", "online");
            intent.putExtras(bundle);

            activity.startActivity(intent);

        } else if (filePath.endsWith(".zip")) {
            try {
                // The archive builds its own viewer intent from the path and bundle; a null intent
                // or an IOException means nothing is started.
                intent = IndexedArchive.createViewIntent(activity, filePath, bundle, MODE_NORMAL);
                if (intent == null)
                    return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Like openLocalFile, but tags the text intent with the chapter index, site and book ids, the
     * caller's from value and the read-only flag. It also opens .gif chapters in the image viewer.
     */
    public static void openChapter(Activity activity, String filePath, int index, String siteId, String bookId,
                                   String from, String title) {
        Intent intent = null;
        Bundle bundle = new Bundle();

        if (filePath.endsWith(".txt")) {
            intent = new Intent(activity, TextViewerActivity.class);
            bundle.putString("absolutePath", filePath);
            Cursor cursor = BookDataManager.getHistoryStore().queryHistory(filePath);

            // 填充位置信息
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                bundle.putLong("location", cursor.getLong(2));
                bundle.putInt("sectOffset", cursor.getInt(3));
            }

            if (cursor != null) {
                cursor.close();
            }

            bundle.putString("from", from);
            bundle.putInt("chapterIndex", index);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);

            intent.putExtras(bundle);

            activity.startActivity(intent);
        } else if (filePath.endsWith(".zip")) {
            try {
                intent = IndexedArchive.createViewIntent(activity, filePath, bundle, MODE_NORMAL);
                if (intent == null)
                    return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            activity.startActivityForResult(intent, 0);
        } else if (filePath.endsWith(".gif")) {
            // Gif chapters skip the history lookup; path, from and ro go in as direct extras, and
            // the chapter index and ids go in through the bundle.
            intent = new Intent(activity, com.tormelin.bookread.vipimage.VipImage.class);
            intent.putExtra("absolutePath", filePath);
            intent.putExtra("from", from);
            intent.putExtra("ro", true);

            bundle.putInt("chapterIndex", index);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);

            intent.putExtra("siteFlag", 1);
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
    }

    /**
     * Text variant without the history lookup that passes auto-scroll, auto-play, jump state,
     * origin URL and returnMsg. When the caller already is a TextViewerActivity, it is reused:
     * openChapter(index) when chapterChange is set, otherwise launchChapterIntent with the built
     * intent.
     */
    public static void openChapterWithOptions(Activity activity, String filePath, int index, String siteId,
                                              String bookId, String from, String primevalUrl, String returnMsg,
                                              boolean autoScroll, int autoPlaybook, int jumpState,
                                              boolean chapterChange) {
        Intent intent = null;
        Bundle bundle = new Bundle();

        if (filePath.endsWith(".txt")) {
            intent = new Intent(activity, TextViewerActivity.class);
            bundle.putString("absolutePath", filePath);

            bundle.putBoolean("key_auto_scroll", autoScroll);
            bundle.putInt("key_auto_playbook", autoPlaybook);

            bundle.putString("from", from);
            bundle.putInt("chapterIndex", index);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);

            bundle.putString("key_primeval_url", primevalUrl);
            bundle.putInt("key_jump_state", jumpState);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);
            intent.putExtra("returnMsg", returnMsg);

            intent.putExtras(bundle);

            // A null activity makes the .txt branch start nothing; the .zip and .gif branches
            // below have no such check.
            if (null != activity && activity instanceof TextViewerActivity) {
                if (chapterChange) {
                    TextViewerActivity mTvc = (TextViewerActivity) activity;
                    mTvc.openChapter(index);
                } else {
                    TextViewerActivity mTvc = (TextViewerActivity) activity;
                    mTvc.launchChapterIntent(null, intent);
                }
            } else if (null != activity) {
                activity.startActivity(intent);
            }

        } else if (filePath.endsWith(".zip")) {
            try {
                intent = IndexedArchive.createViewIntent(activity, filePath, bundle, MODE_NORMAL);
                if (intent == null)
                    return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            activity.startActivityForResult(intent, 0);
        } else if (filePath.endsWith(".gif")) {
            intent = new Intent(activity, com.tormelin.bookread.vipimage.VipImage.class);
            intent.putExtra("absolutePath", filePath);
            intent.putExtra("from", from);
            intent.putExtra("ro", true);

            bundle.putInt("chapterIndex", index);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);

            bundle.putString("key_primeval_url", primevalUrl);
            intent.putExtra("siteFlag", 1);
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
    }

    public static void openChapterFile(Activity activity, String filePath, int index, String siteId, String bookId,
                                       String from, String primevalUrl, boolean autoScroll, int jumpState,
                                       int autoPlaybook, boolean chapterChange) {
        Intent intent = null;
        Bundle bundle = new Bundle();

        // Also accepts .NDE as text. Whether the current viewer is reused is decided by
        // ClickGuard.isViewerActive; the cast below needs activity to be a TextViewerActivity
        // whenever that returns true, or a ClassCastException follows.
        if (filePath.endsWith(".txt") || filePath.endsWith(".NDE")) {
            intent = new Intent(activity, TextViewerActivity.class);
            bundle.putString("absolutePath", filePath);

            bundle.putBoolean("key_auto_scroll", autoScroll);
            bundle.putInt("key_auto_playbook", autoPlaybook);
            bundle.putInt("key_jump_state", jumpState);

            bundle.putString("from", from);
            bundle.putInt("chapterIndex", index);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);

            bundle.putString("key_primeval_url", primevalUrl);
            intent.putExtra("siteFlag", 1);
            intent.putExtra("ro", true);

            intent.putExtras(bundle);
            if (ClickGuard.isViewerActive(activity, autoPlaybook)) {
                TextViewerActivity mTv = (TextViewerActivity) activity;

                if (chapterChange) {
                    mTv.openChapter(index);
                } else {
                    mTv.launchChapterIntent(null, intent);
                }
            } else {
                activity.startActivity(intent);
            }

        } else if (filePath.endsWith(".zip")) {
            try {
                intent = IndexedArchive.createViewIntent(activity, filePath, bundle, MODE_NORMAL);
                if (intent == null)
                    return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            activity.startActivityForResult(intent, 0);
        } else if (filePath.endsWith(".gif")) {
            intent = new Intent(activity, com.tormelin.bookread.vipimage.VipImage.class);
            intent.putExtra("absolutePath", filePath);
            intent.putExtra("from", from);
            intent.putExtra("ro", true);

            bundle.putInt("chapterIndex", index);
            bundle.putString("siteID", siteId);
            bundle.putString("bookID", bookId);

            bundle.putString("key_primeval_url", primevalUrl);
            intent.putExtra("siteFlag", 1);
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
    }

    /**
     * Only moves an already open text viewer to location in filePath. It never starts an activity,
     * so with no active viewer, or with another extension, nothing happens.
     */
    public static void openChapterAt(Activity activity, String filePath, int location, int autoPlaybook) {
        if (filePath.endsWith(".txt") || filePath.endsWith(".NDE")) {
            if (ClickGuard.isViewerActive(activity, autoPlaybook)) {
                TextViewerActivity mTv = (TextViewerActivity) activity;
                mTv.onFileChanged(filePath, location);
            }

        }
    }

    /**
     * Reads column 4 of the first chapter-db row for the book and returns -1 when there is no row;
     * the cursor is closed on both paths.
     */
    public static int getSavedChapter(Context context, String bookId) {
        int save = -1;

        Cursor cursor = BookDataManager.getChapterDb().queryChapter(bookId, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            save = cursor.getInt(4);
            cursor.close();
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return save;
    }

    /**
     * Builds a fresh Book from the loader's fields, with index as its chapter index, and stores it
     * under bookKey. If setting the id throws, the trace is printed and the rest is still saved.
     */
    public void saveBook(int index) {
        Book tmpBook = new Book();
        tmpBook.setBookKey(bookKey);
        try {
            tmpBook.setBookId(String.valueOf(bookId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tmpBook.setChapterCount(totalChapters);
        tmpBook.setCatalogId(catalogId);
        tmpBook.setChapterIndex(index);
        tmpBook.setSiteId(siteId);
        Book.save(bookKey, tmpBook);
    }

    /**
     * Only clears the instance reference; prefetchThread and lock are static and keep their state.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * The loading flag drops a request while one is in progress. The load runs synchronously on
     * the caller's thread, so the flag is cleared again before this returns.
     */
    public void startLoad(int startGroup, int size) {
        if (!loading) {
            loading = true;
            loadChapterList(startGroup, size);
        }
    }

    /**
     * 返回章节的加载过程
     */
    public synchronized LoadResult loadChapter(Activity activity, int index, boolean noChange,
                                               int position, boolean reset, String redirectUrl, boolean error,
                                               boolean clearCache, boolean order, boolean isDownload,
                                               ImageLoader callback) {
        // Cancels the previous prefetcher first, so it stops before its next chapter; the field is
        // cleared inside the lock so startPrefetch below cannot race with it.
        synchronized (lock) {
            if (prefetchThread != null) {
                prefetchThread.setCancelled(true);

                prefetchThread = null;
            }
        }

        // With noChange the reading position stays as it was, so the prefetch base below still
        // follows the old chapter.
        if (!noChange) {
            currentChapter = index;
        }

        // Groups hold 100 chapters and are numbered from 1: index 250 gives group 3 and offset 50,
        // and index 99 gives group 1 and offset 99.
        int newGroupIndex = index / 100 + 1;
        int offset = index % 100;

        // 需要重新加载，更换了分组
        if (newGroupIndex != loadedGroup) {
            this.startLoad(newGroupIndex, 1);
        }

        // Without reset nothing is loaded here. The list is only renumbered, prefetching may
        // start, and the method returns null.
        if (!reset) {
            if (chapters == null) {
                return null;
            }

            // Renumbers so the entry at offset gets index and the others count outward from it.
            // With index 250 and offset 50, entry 0 becomes 200 and entry 51 becomes 251. Both
            // branches give index - offset + i.
            for (int i = 0; i <= chapters.length - 1; i++) {
                chapters[i].setBookId(bookId);
                chapters[i].setBookKey(bookKey);
                chapters[i].setPageIndex(newGroupIndex);

                if (i <= offset) {
                    chapters[i].setChapterIndex(index - (offset - i));
                } else {
                    chapters[i].setChapterIndex(i - offset + index);
                }
            }
            // offset can pass the end when a group has fewer than 100 entries, for example a last
            // group of 30 with offset 50; then no prefetch starts.
            if (offset < chapters.length) {
                ChapterContentLoader loader = new ChapterContentLoader(activity, SiteHelper.resolve(this.siteId));

                if (order || isDownload) {
                    // The prefetcher loads from base + 1. With clearCache it starts after
                    // currentChapter; otherwise the base is currentChapter - 1, so currentChapter
                    // itself is loaded first.
                    startPrefetch(loader, error, clearCache ? currentChapter : currentChapter - 1, callback);
                }
            }

            return null;
        } else {
            if (chapters == null) {
                return null;
            }

            for (int i = 0; i <= chapters.length - 1; i++) {
                chapters[i].setBookId(bookId);
                chapters[i].setBookKey(bookKey);
                chapters[i].setPageIndex(newGroupIndex);

                if (i <= offset) {
                    chapters[i].setChapterIndex(index - (offset - i));
                } else {
                    chapters[i].setChapterIndex(i - offset + index);
                }

            }

            // The index lies beyond the loaded group: pendingUrl is cleared and nothing is loaded.
            if (offset > chapters.length - 1) {
                pendingUrl = null;
                return null;
            }
            ChapterContentLoader loader = new ChapterContentLoader(activity, SiteHelper.resolve(this.siteId));
            // Synchronous content load of the requested chapter from the renumbered group. error
            // is forwarded in the same argument position where the prefetcher passes allowCharge.
            LoadResult lr = loader.load(this.fetcher, chapters, index, null, error, callback);
            // the book file beside its chapters: how a chapter push finds the book (BookLookup.findBook)
            saveBook(index);

            lr.setDownload(isDownload);

            // Charge status 6 with order or download set keeps the charge URL for getPendingUrl
            // and prefetches from currentChapter + 1. Any other status clears pendingUrl and
            // starts no prefetch.
            if (lr.getChargeStatus() == 6 && (order || isDownload)) {
                pendingUrl = lr.getChargeUrl();
                Log.e("downloadNextChapterInBackgound", "chapterIndex:" + index + "-" + currentChapter);

                startPrefetch(loader, error, currentChapter, callback);
            } else {
                Log.e("loadChapter", "chargeMsg:" + lr.getChargeStatus() + "," + index + "-" + currentChapter
                        + ", ChapterURL:" + lr.getChapterUrl());
                pendingUrl = null;
            }

            return lr;
        }
    }

    /**
     * Performs the same steps as loadChapter, in the same order. Both are synchronized on the
     * instance and share the static prefetch lock, so a change to one has to be made to the other
     * as well.
     */
    public synchronized LoadResult loadChapterSync(Activity activity, int index, boolean noChange,
                                               int position, boolean reset, String redirectUrl, boolean error,
                                               boolean clearCache, boolean order, boolean isDownload,
                                               ImageLoader callback) {
        synchronized (lock) {
            if (prefetchThread != null) {
                prefetchThread.setCancelled(true);

                prefetchThread = null;
            }
        }

        if (!noChange) {
            currentChapter = index;
        }

        // Same grouping as loadChapter: index 100 gives group 2 and offset 0.
        int newGroupIndex = index / 100 + 1;
        int offset = index % 100;

        // 需要重新加载，更换了分组
        if (newGroupIndex != loadedGroup) {
            this.startLoad(newGroupIndex, 1);
        }

        if (!reset) {
            if (chapters == null) {
                return null;
            }

            for (int i = 0; i <= chapters.length - 1; i++) {
                chapters[i].setBookId(bookId);
                chapters[i].setBookKey(bookKey);
                chapters[i].setPageIndex(newGroupIndex);

                if (i <= offset) {
                    chapters[i].setChapterIndex(index - (offset - i));
                } else {
                    chapters[i].setChapterIndex(i - offset + index);
                }
            }
            if (offset < chapters.length) {
                ChapterContentLoader loader = new ChapterContentLoader(activity, SiteHelper.resolve(this.siteId));

                if (order || isDownload) {
                    startPrefetch(loader, error, clearCache ? currentChapter : currentChapter - 1, callback);
                }
            }

            return null;
        } else {
            if (chapters == null) {
                return null;
            }

            for (int i = 0; i <= chapters.length - 1; i++) {
                chapters[i].setBookId(bookId);
                chapters[i].setBookKey(bookKey);
                chapters[i].setPageIndex(newGroupIndex);

                if (i <= offset) {
                    chapters[i].setChapterIndex(index - (offset - i));
                } else {
                    chapters[i].setChapterIndex(i - offset + index);
                }

            }

            if (offset > chapters.length - 1) {
                pendingUrl = null;
                return null;
            }
            ChapterContentLoader loader = new ChapterContentLoader(activity, SiteHelper.resolve(this.siteId));
            LoadResult lr = loader.load(this.fetcher, chapters, index, null, error, callback);
            // the book file beside its chapters: how a chapter push finds the book (BookLookup.findBook)
            saveBook(index);

            lr.setDownload(isDownload);

            // Same charge-status 6 rule as loadChapter, which decides between keeping the charge
            // URL and clearing it.
            if (lr.getChargeStatus() == 6 && (order || isDownload)) {
                pendingUrl = lr.getChargeUrl();
                Log.e("downloadNextChapterInBackgound", "chapterIndex:" + index + "-" + currentChapter);

                startPrefetch(loader, error, currentChapter, callback);
            } else {
                Log.e("loadChapter", "chargeMsg:" + lr.getChargeStatus() + "," + index + "-" + currentChapter
                        + ", ChapterURL:" + lr.getChapterUrl());
                pendingUrl = null;
            }

            return lr;
        }
    }

    /**
     * Called only after loadChapter or loadChapterSync has cancelled and cleared the previous
     * thread; the new thread is stored and started under the same lock. This loader is passed both
     * as the enclosing instance for the inner thread class and as its owner.
     */
    private void startPrefetch(ChapterContentLoader loader, boolean redirect, int baseIndex, ImageLoader callback) {
        synchronized (lock) {
            prefetchThread = new ChapterPrefetcher(this, this, baseIndex, loader, redirect, callback);
            prefetchThread.start();
        }
    }

    /**
     * Cancels and then releases the download client when one is set; with none set it does
     * nothing.
     */
    public void stopDownload() {
        if (downloader != null) {
            downloader.cancel();
            downloader.release();
        }
    }

    /**
     * Runs on the caller's thread. Totals and the charge flag are read from the fetcher even after
     * the load threw, and loading is cleared at the end in both cases.
     */
    private void loadChapterList(int startGroup, int size) {
        try {
            // A null result replaces chapters with null, so isComplete turns false; an exception
            // instead leaves the previous array in place.
            chapters = this.fetcher.loadChapters(bookId, bookKey, catalogId, startGroup, 100);
            // A null result or a failed load keeps loadedGroup, so the same group is requested again on the next load.
            if (chapters != null) {
                loadedGroup = startGroup;
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        totalChapters = this.fetcher.getTotalChapters();
        charged = this.fetcher.isCharged();
        loading = false;
    }

    public ChapterItem[] getChapters() {
        return chapters;
    }

    public int getLoadedGroup() {
        return loadedGroup;
    }

    public void setLoadedGroup(int loadedGroup) {
        this.loadedGroup = loadedGroup;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    public String getBookKey() {
        return bookKey;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getPendingUrl() {
        return this.pendingUrl;
    }

    /**
     * 目录已读取
     */
    public boolean isComplete() {
        // True once a group has loaded, and false again after a list load returns null.
        return chapters != null;
    }

    public String getBookName() {
        return fetcher.getBookName();
    }

    public int getTotalChapters() {
        return totalChapters;
    }

    public boolean isCharged() {
        return charged;
    }

    public void setTotalChapters(int value) {
        this.totalChapters = value;
    }

    public int getCurrentChapter() {
        return currentChapter;
    }

    public void setCurrentChapter(int value) {
        this.currentChapter = value;
    }

    public String getSiteId() {
        return siteId;
    }

    synchronized public static String getLocalPath(ChapterItem item) {
        if (item == null)
            return null;

        String key = item.getBookId();
        String md5Key = item.getPathKey();
        if(!TextUtils.isEmpty(md5Key)) {
            key = md5Key;
        }

        key = ClickGuard.hashKey(key);

        StringBuilder temp = new StringBuilder();

        temp.append("/download/");
        temp.append(key);

        // text file name
        key = item.getFileName();
        // A name ending in .gif is used as is; any other name gets the item's file suffix
        // appended.
        if (!key.endsWith(".gif")) {
            key = key + item.getFileSuffix();
        }
        temp.append(File.separator);
        temp.append(key);

        return findExistingFile(temp.toString());
    }

    /**
     * Paths are relative and are resolved through ChapterPathResolver only for the existence
     * check; the relative form is returned. A .zip path is answered by a .txt with the same name,
     * then a .gif, never by the zip itself. Any other path must exist exactly as given.
     */
    synchronized public static String findExistingFile(String absolutePath) {
        if (absolutePath.endsWith(".zip")) {
            String path = absolutePath.replace(".zip", ".txt");
            if (new File(ChapterPathResolver.resolveAbsolutePath(path)).exists()) {
                return path;
            } else {
                path = absolutePath.replace(".zip", ".gif");
                if (new File(ChapterPathResolver.resolveAbsolutePath(path)).exists()) {
                    return path;
                }
            }
        } else if (new File(ChapterPathResolver.resolveAbsolutePath(absolutePath)).exists()) {
            return absolutePath;
        }

        return null;
    }

    /**
     * Non-zip paths come back unchanged. For a zip, the first entry's extension is added to
     * fileName, and the output goes in the zip's directory: entry a.txt with fileName 12 gives
     * <dir>/12.txt. A gif entry instead uses the zip path with .gif. A failure reading the entries
     * returns an empty string.
     */
    public static String decompressChapter(String sourcePath, String fileName) {
        if (sourcePath.endsWith(".zip")) {
            ChapterPath chapterPath = ChapterPathResolver
                    .getChapterPath(sourcePath, 0L);

            String fullPath;
            // Uses an existing copy of the chapter file when there is one, otherwise the default
            // location.
            if (chapterPath.exists()) {
                fullPath = chapterPath.getExistingPath();
            } else {
                fullPath = chapterPath.getDefaultPath();
            }

            IndexedArchive zipfile = new IndexedArchive(fullPath);
            String tempPath;
            try {
                tempPath = zipfile.getAllFiles().get(0);
                // Keeps everything from the first dot of the entry name, so an entry named
                // x.tar.gz keeps .tar.gz.
                int start = tempPath.indexOf(".");
                tempPath = fileName + tempPath.substring(start);

                tempPath = fullPath.substring(0, fullPath.lastIndexOf("/")) + "/" + tempPath;
            } catch (Exception ex) {
                tempPath = "";
                Logger.e("deCompressZip error @@@@@@@@@");
                return tempPath;
            }
            if (tempPath.endsWith(".gif"))
            {
                tempPath = fullPath.replace(".zip", ".gif");
            }

            // The returned path is whatever extract gives for the chosen target.
            sourcePath = zipfile.extract(tempPath);

        }
        return sourcePath;
    }

    /**
     * Returns the first of up to five stored web chapters starting at startIndex, or null when
     * none is stored there. It also queues downloads for any of those without a usable file, and
     * for the one chapter before startIndex.
     */
    public static DbWebChapter loadWebChapters(ViewerActivity activity, String bookId,
                                               String siteId, int startIndex) {
        List<DbWebChapter> webChapters = BookDataManager.getHistoryStore().getWebChapters(bookId, siteId, startIndex, 5);
        DbWebChapter chapter = null;
        if (webChapters != null && webChapters.size() > 0) {
            chapter = webChapters.get(0);
            fetchMissingChapters(webChapters, siteId, bookId, startIndex);
        }

        if (startIndex > 1) {
            // 往前加载1个章节
            webChapters = BookDataManager.getHistoryStore().getWebChapters(bookId, siteId, startIndex - 1, 1);
            if (webChapters != null && webChapters.size() > 0) {
                fetchMissingChapters(webChapters, siteId, bookId, startIndex - 1);
            }
        }

        return chapter;
    }

    /**
     * Position i in the list is chapter startIndex + i. A download is queued when filePath is
     * empty, even if the chapter has no URL, or when filePath does not name an existing regular
     * file and a URL is present.
     */
    private static void fetchMissingChapters(List<DbWebChapter> webChapters, String siteId,
                                             String bookId, int startIndex) {
        for (int i = 0; i < webChapters.size(); i++) {
            DbWebChapter webchp = webChapters.get(i);
            if (TextUtils.isEmpty(webchp.filePath)) {
                WebBookDownloadManager.INSTANCE.downloadChapter(siteId, bookId, webchp.webChp, startIndex + i);
            } else {
                if (!new File(webchp.filePath).isFile()
                        && !TextUtils.isEmpty(webchp.webChp.getUrl())) {
                    WebBookDownloadManager.INSTANCE.downloadChapter(siteId, bookId, webchp.webChp, startIndex + i);
                }
            }
        }
    }
}
