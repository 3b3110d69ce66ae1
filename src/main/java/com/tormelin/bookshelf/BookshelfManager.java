/*
 * Keeps the bookshelf's in-memory view of book files in step with a database. Static tables map
 * each absolute path to its time, its NEW/NONE state and its display name, and most lookups fall
 * back to the database helper on a cache miss and store the answer. Scans walk the book roots
 * through the display filter, cache every path they keep as NONE and then insert those rows in one
 * transaction. Single inserts, imports, renames and removals write the database and the caches,
 * and changes are reported by path to the one registered listener. Several bulk writes lock the
 * helper object, the same monitor AddFileTask takes, so they do not interleave.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.format.BookInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.queue.Throttle;
import com.tormelin.shelfcache.BookDao;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookShelfDbHelper;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

public class BookshelfManager {
    public static final int MAX_PAGE_ITEMS = 5;
    public static final String INIT_KEY = "bookshelf_item_init";
    public static final String COUNT_KEY = "bookshelf_item_count";
    /**
     * 8 * 5 * 6 * 4 = 960 items.
     */
    public static final int ITEM_LIMIT = 8 * MAX_PAGE_ITEMS * 6 * 4;
    public static final int MODE_NONE = 0;
    public static final int MODE_FILES = 1;
    public static final int MODE_FOLDERS = MODE_FILES + 1;
    public static final int SCAN_NONE = 0;
    /**
     * scanRecursive keeps plain files only in this mode, so SCAN_ALL (2) records directories
     * alone.
     */
    public static final int SCAN_FILES = 1;
    public static final int SCAN_ALL = SCAN_FILES + 1;
    /**
     * Absolute path to the item's time in milliseconds; filled by loadAll, scans and inserts, and
     * lazily by the timestamp lookups.
     */
    private static Hashtable<String, Long> timestamps = new Hashtable<String, Long>();
    /**
     * Absolute path to shelf state; checked by scheduleCheck, removeFile and removePath before
     * they touch the database.
     */
    private static Hashtable<String, ItemState> states = new Hashtable<String, ItemState>();
    /**
     * Shared helper whose monitor serialises the bulk writes below and AddFileTask.
     */
    static BookShelfDbHelper dbHelper = BookDataManager.getHelper();
    /**
     * Path to display name; getDisplayName and fillDisplayName fill it on demand, and it is never
     * reloaded as a whole.
     */
    static HashMap<String, String> displayNames = new HashMap<String, String>();
    /**
     * -1 means the preference has not been read yet; getItemInit replaces it on first call.
     */
    private static int itemInitValue = -1;
    /**
     * Mirror of states restricted to paths BookFormatUtil reports as supported; setState keeps the
     * two in step.
     */
    private static Hashtable<String, ItemState> specialStates = new Hashtable<String, ItemState>();
    private static BookDao listener;
    private static FileFilter displayFilter;
    /**
     * Replaced by every scanFiles call, so only the last scan's queue is kept here.
     */
    private static Throttle.Batch batchQueue;

    public static HashMap<String, String> getDisplayNames() {
        return displayNames;
    }

    /**
     * Reads INIT_KEY from the SYSTEM_SETTING preferences once, defaulting to 0, then serves the
     * cached value; setItemInit updates both copies.
     */
    public static int getItemInit() {
        if (itemInitValue == -1) {
            itemInitValue = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE).getInt(INIT_KEY, 0);
        }
        return itemInitValue;
    }

    /**
     * Both filters are built when the class initialises and read resources through the application
     * context, so that context must be set before BookshelfManager is first used.
     */
    public static FileFilter directoryFilter = new DirectoryFilter();
    public static FileFilter extensionFilter = new ExtensionFilter();

    public static void setItemInit(int value) {
        itemInitValue = value;
        // commit() writes the preference synchronously on the calling thread.
        ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE).edit().putInt(INIT_KEY, value).commit();
    }

    /**
     * Rebuilds states and timestamps from every database row; displayNames is only added to here,
     * so names from earlier loads stay.
     */
    public static void loadAll() {
        if (states == null) {
            states = new Hashtable<String, ItemState>();
        } else {
            states.clear();
        }
        if (timestamps == null) {
            timestamps = new Hashtable<String, Long>();
        } else {
            timestamps.clear();
        }
        ArrayList<BookItem> items = dbHelper.getAllItems();
        // An empty database leaves both caches empty.
        if (null == items || items.isEmpty()) {
            return;
        }

        for (BookItem item : items) {
            setState(item.path, item.state);
            timestamps.put(item.path, item.time);
            if (null != item && !TextUtils.isEmpty(item.displayName)) {
                displayNames.put(item.path, item.displayName);
            }
        }
    }

    public static void setListener(BookDao bookDao) {
        listener = bookDao;
    }

    /**
     * Resolves a name in up to three steps: the cache; for an uncached path ending in "ndl" (any
     * case), the database row; and, if the name is still empty and the format is supported, the
     * book info read from the file. For example, a cached null left by refresh skips the database
     * step and is refilled from the file. The result can be null when no step finds a name.
     */
    public static String getDisplayName(final String path) {
        String displayName = "";
        if (null != displayNames) {
            if (!displayNames.containsKey(path)) {
                if (path.toLowerCase().endsWith("ndl")) {
                    BookItem item = dbHelper.getItemByPath(path);
                    if (null != item) {
                        // The stored name may be empty, in which case the check below still falls
                        // through to the file.
                        displayNames.put(path, item.displayName);
                    }
                }
            }

            if (TextUtils.isEmpty(displayNames.get(path))) {
                if (BookFormatUtil.isSupported(path)) {
                    BookInfo bookInfo = BookFormatUtil.getBookInfo(path);
                    if (null != bookInfo) {
                        displayNames.put(path, bookInfo.getName());
                    }
                }
            }

            displayName = displayNames.get(path);
        }

        return displayName;
    }

    /**
     * 用于将一个项从显示表中移除
     */
    public static final void removeDisplayName(String path) {
        displayNames.remove(path);
    }

    /**
     * Lowercases before building the key, so paths that differ only in case share one key; empty
     * input gives null.
     */
    public static String getKey(String filePath) {
        String key = null;
        if (!TextUtils.isEmpty(filePath)) {
            key = ClickGuard.makeKey(filePath.toLowerCase());
        }
        return key;
    }

    /**
     * Gives a key only for a non-null file that does not exist on disk; an existing file or null
     * gives null.
     */
    public static String keyOf(File file) {
        if (null != file && !file.exists()) {
            return getKey(file.getAbsolutePath());
        } else {
            return null;
        }
    }

    /**
     * Runs on the caller's thread without the helper lock; the row is saved before the caches are
     * updated.
     */
    public static void insertItem(String absolutePath) {
        long time = System.currentTimeMillis();
        Logger.e("insert begin " + System.currentTimeMillis());
        BookItem item = createItem(absolutePath, time, ItemState.NEW);
        dbHelper.saveItem(item);
        Logger.e("insert end  " + System.currentTimeMillis());

        setState(absolutePath, item.state);
        timestamps.put(absolutePath, time);
    }

    /**
     * Descends only into entries the filter marks NeedDisplay and whose time is not cached. A
     * matching file is inserted as NEW, while a matching directory is only walked and gets no row
     * of its own. A directory whose time is already cached is not walked at all, so its children
     * are skipped.
     */
    public static void scanFile(File currFile, ShelfFileFilter filter) {
        if (currFile.exists()) {
            ShelfFileFilter.FilterResult result = filter.check(currFile);
            if (result == ShelfFileFilter.FilterResult.NeedDisplay) {
                //尚未记录时间戳
                Long time = timestamps.get(currFile.getAbsolutePath());
                if (null == time) {
                    //添加文件
                    if (currFile.isFile()) {
                        insertItem(currFile.getAbsolutePath());
                    } else {
                        File files[] = currFile.listFiles();
                        // listFiles returns null for an unreadable directory, which ends the loop
                        // at once.
                        for (int i = 0; files != null && i < files.length; i++) {
                            scanFile(files[i], filter);
                        }
                    }
                }
            }
        }
    }

    /**
     * True when a state is cached or a database row exists; a row found here also caches its
     * state.
     */
    public static boolean isCached(final String path) {
        boolean cached = states.containsKey(path);
        if (!cached) {
            BookItem item = dbHelper.getItemByPath(path);
            if (null != item) {
                states.put(path, item.state);
                cached = true;
            }
        }
        return cached;
    }

    public static final boolean isDefaultItemInit() {
        // The default preference value 0 counts as default; rescan sets 1.
        return getItemInit() != 1 && getItemInit() != 2;
    }

    /**
     * Returns true only for an existing file whose cached state is NEW, or one just scheduled. For
     * an uncached file with create set, it starts an AddFileTask thread and caches NEW and the
     * time at once, so repeat calls answer true before the row is written. The cached NEW stays
     * even if the task saves NONE because the display filter rejected the file. An empty path or
     * missing file gives false.
     */
    public static boolean scheduleCheck(final String path, boolean create) {
        boolean scheduled = true;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists()) {
                if (states.containsKey(path)) {
                    ItemState itemState = states.get(path);
                    if (itemState == ItemState.NEW) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (create) {
                    long time = System.currentTimeMillis();
                    new Thread(new AddFileTask(path, time, file)).start();
                    setState(path, ItemState.NEW);
                    timestamps.put(path, time);
                } else {
                    return false;
                }
            } else {
                scheduled = false;
            }
        } else {
            scheduled = false;
        }
        return scheduled;
    }

    public static HashMap<String, Long> listTimestamps(File root) {
        // Only an existing directory gets stamps, and only for the children the display filter
        // accepts; anything else gives null.
        return null != root && root.exists() && root.isDirectory() ? dbHelper.getFileStamps(root.listFiles(getDisplayFilter())) : null;
    }

    /**
     * 获取文件列表的上次更新时间戳
     */
    public static HashMap<String, Long> getTimestamps(ArrayList<File> files) {
        return dbHelper.getFileStamps(files);
    }

    public static HashMap<String, Long> getTimestamps(File[] files) {
        return dbHelper.getFileStamps(files);
    }

    /**
     * Uses the cached or stored time. When that is 0, it inserts the file as NEW with the current
     * time and reads again, so a file never seen before gets the current time.
     */
    public static long getTimestampFor(HashMap<String, Long> stamps, File file) {
        long timestamp;
        String key = file.getAbsolutePath();
        timestamp = loadTimestamp(key);
        if (timestamp == 0) {
            insertItem(file.getAbsolutePath());
            timestamp = loadTimestamp(key);
        }
        return timestamp;
    }

    public static final long getTimestamp(String filePath) {
        return loadTimestamp(filePath);
    }

    /**
     * Same lookup as loadTimestamp, but it queries through the given database so it can run inside
     * the caller's open transaction, as importItems does.
     */
    public static long getTimestampFromDb(String path, SQLiteDatabase db) {
        if (!TextUtils.isEmpty(path)) {
            Long timestamp = timestamps.get(path);
            if (null != timestamp) {
                return timestamp;
            } else {
                BookItem item = dbHelper.queryItemByPath(path, db);
                if (item != null) {
                    long time = item.time;
                    timestamps.put(path, time);
                    return time;
                }
            }
        }
        return 0;
    }

    /**
     * Cache first, then the database row, whose time is then cached; an empty path or a missing
     * row gives 0.
     */
    public static long loadTimestamp(String path) {
        if (!TextUtils.isEmpty(path)) {
            Long timestamp = timestamps.get(path);
            if (null != timestamp) {
                return timestamp;
            } else {
                BookItem item = dbHelper.getItemByPath(path);
                if (item != null) {
                    long time = item.time;
                    timestamps.put(path, time);
                    return time;
                }
            }
        }
        return 0;
    }

    /**
     * Calls the listener on the current thread; with no listener it does nothing.
     */
    static void notifyListener(String path) {
        if (listener != null) {
            listener.onItemChanged(path);
        }
    }

    /**
     * 更新 state 为 none 并更新缓存
     */
    public static void refresh(File file, boolean clear) {
        // A null display name is stored in displayNames for the path, so getDisplayName later
        // refills it from the file when the format is supported.
        updateFile(file, null, clear, false);
    }

    /**
     * 更新视图
     *
     * @param clear 是否同时清除数据库中的 state
     * @param async 是否在新线程中通知
     */
    public static void updateFile(File file, String displayName, boolean clear, boolean async) {
        // The database flag, cached state and name all change before the notification, so the
        // listener reads updated caches. With async set, the notification runs on a new thread
        // that does not hold this lock.
        synchronized (dbHelper) {
            if (file != null) {
                String absolutePath = file.getAbsolutePath();
                if (clear) {
                    dbHelper.updateFlag(absolutePath, ItemState.NONE);
                }
                setState(absolutePath, ItemState.NONE);
                displayNames.put(absolutePath, displayName);
                if (async) {
                    new Thread(new RefreshPathTask(absolutePath)).start();
                } else {
                    notifyListener(absolutePath);
                }
            }
        }
    }

    /**
     * Upserts the whole list in one transaction and leaves the caches untouched. Any exception is
     * logged, and setTransactionSuccessful is then skipped, so every row of the batch rolls back.
     */
    public static void saveItems(ArrayList<BookItem> list) {
        synchronized (dbHelper) {
            if (list != null && !list.isEmpty()) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    for (BookItem item : list) {
                        dbHelper.updateBookIdOrInsert(db, item);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.e(ex);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        }
    }

    public static void removeFile(File file) {
        if (file != null) {
            String absolutePath = file.getAbsolutePath();
            // A path with no cached state gives null, which is not NONE, so it is still written
            // and notified.
            if (states.get(absolutePath) != ItemState.NONE) {
                dbHelper.updateFlag(file.getAbsolutePath(), ItemState.NONE);
                setState(absolutePath, ItemState.NONE);
                notifyListener(absolutePath);
            }
        }
    }

    public static void removePath(String path) {
        if (!TextUtils.isEmpty(path) && states.get(path) != ItemState.NONE) {
            dbHelper.updateFlag(path, ItemState.NONE);
            setState(path, ItemState.NONE);
            notifyListener(path);
        }
    }

    /**
     * Delegates to setStateForFolder with NONE, so it changes database flags and caches but does
     * not write displayNames.
     */
    public static void putDisplayName(String key, String displayName) {
        setStateForFolder(key, displayName, ItemState.NONE);
    }

    /**
     * For each entry, the stored path is resolved to an absolute path and the time becomes the
     * later of the stored time and the bookDao time for its bookId. For example, stored 1000 and
     * bookDao 1500 give 1500. Operation 1 deletes the row and leaves the caches alone; any other
     * operation upserts, caches the state and notifies. Caches and notifications change as each
     * row is handled, so a later exception rolls back rows whose cache changes remain.
     */
    public static void importItems(ArrayList<BookShelfItemInfo> list, BookDao bookDao) {
        synchronized (dbHelper) {
            if (list != null && !list.isEmpty()) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    for (BookShelfItemInfo info : list) {
                        if (null != info) {
                            String filePath = ChapterPathResolver.getAbsolutePath(info.path);
                            // Read through db so the lookup sees rows already written in this
                            // transaction.
                            long time = getTimestampFromDb(filePath, db);

                            if (null != bookDao) {
                                long last = bookDao.getTimestamp(info.bookId);
                                if (last > time) {
                                    time = last;
                                }
                            }

                            BookItem item = createItem(filePath, time, info.state);
                            if (info.operation == 1) {
                                // 删除
                                dbHelper.deleteByPath(db, filePath);
                            } else {
                                dbHelper.updateOrInsertItem(db, item);
                                setState(item.path, item.state);
                                notifyListener(filePath);
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.e(ex);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }

            }
        }
    }

    /**
     * Ignores an empty path or a null state; supported formats are also mirrored into
     * specialStates.
     */
    public static void setState(String path, ItemState state) {
        if (!TextUtils.isEmpty(path) && null != state) {
            states.put(path, state);
            if (BookFormatUtil.isSupported(path)) {
                specialStates.put(path, state);
            }
        }
    }

    /**
     * Does nothing for an empty name. Otherwise it updates the database flag for path and name,
     * then reloads every row with that display name into timestamps and states. Only rows whose
     * name matches ignoring case and whose format is supported go into specialStates. The listener
     * is told about path, not about each reloaded row.
     */
    public static void setStateForFolder(String path, String name, ItemState state) {
        if (!TextUtils.isEmpty(name)) {
            dbHelper.updateFlagByDisplayName(path, name, state);
            ArrayList<BookItem> inner = dbHelper.getItemsByDisplayName(name);
            if (inner != null && !inner.isEmpty()) {
                for (BookItem item : inner) {
                    if (item != null) {
                        timestamps.put(item.path, item.time);
                        states.put(item.path, item.state);
                        if (item.displayName.equalsIgnoreCase(name)) {
                            if (BookFormatUtil.isSupported(item.path)) {
                                specialStates.put(item.path, item.state);
                            }
                        }
                    }
                }
            }
            notifyListener(path);
        }
    }

    /**
     * Clears all three caches keyed by path before deleting the row; displayNames keeps its entry.
     */
    public static void deleteItem(String path) {
        if (!TextUtils.isEmpty(path)) {
            states.remove(path);
            specialStates.remove(path);
            timestamps.remove(path);
            dbHelper.deleteItem(path);
        }
    }

    /**
     * Returns true whenever the path's format is supported, whether or not an entry was present.
     */
    public static boolean removeSpecialState(String key) {
        boolean result = false;
        if (BookFormatUtil.isSupported(key) && specialStates != null) {
            specialStates.remove(key);
            result = true;
        }
        return result;
    }

    public static void clearSpecialStates() {
        specialStates.clear();
    }

    public interface UpdateListener {
        public void onUpdated();
    }

    public interface PathRenameListener {
        public void onPathChanged(String oldPath, String newPath);
    }

    /**
     * toCode is the ordinal, so NONE is "0", NEW "1" and SLOP "2". fromInt maps only 1 to NEW and
     * every other code, 2 included, to NONE. fromString throws NumberFormatException on
     * non-numeric text.
     */
    public enum ItemState {
        NONE, NEW, SLOP;

        public String toCode() {
            return Integer.toString(ordinal());
        }

        public static ItemState fromString(String st) {
            return fromInt(Integer.valueOf(st).intValue());
        }

        public static ItemState fromInt(int code) {
            return code == 1 ? NEW : NONE;
        }

        public static ItemState fromBoolean(boolean value) {
            return value ? NEW : NONE;
        }
    }

    public static class BookItem {
        public String path = "";//唯一值
        public String title = "";
        public long time = 0;
        public BookshelfManager.ItemState state = BookshelfManager.ItemState.NONE;
        public String displayName = "";//显示的名字

        public BookItem(String name) {
            path = name;
        }

        /** A path found by a scan, before it becomes a shelf item (BookShelfDbHelper.insertItems). */
        public static class ScanEntry {
            public String path = "";
        }

        @Override
        public String toString() {
            // Example output: "[title]-[NEW]-[1000]: /path".
            StringBuilder builder = new StringBuilder();
            builder.append("[").append(title).append("]-[").append(state).append("]-[");
            builder.append(time).append("]: ").append(path);
            return builder.toString();
        }
    }

    /**
     * 用于显示文件过滤
     */
    public static FileFilter getDisplayFilter() {
        if (null == displayFilter) {
            synchronized (FileBrowserDialog.class) {
                if (null == displayFilter) {
                    Resources res = ApplicationInit.appContext.getResources();
                    String filter[] = res.getStringArray(R.array.bookShelfFilter);
                    String include_folder[] = res.getStringArray(R.array.bookShelfIncludeFolder);
                    String list_file[] = res.getStringArray(R.array.list_file);
                    ShelfFileFilter shelfFilter = new ShelfFileFilter(filter, include_folder, list_file);
                    displayFilter = new DisplayFilter(shelfFilter);
                }
            }
        }

        return displayFilter;
    }

    /**
     * Reloads the caches first so the scan starts from the database's view. When the book root is
     * the internal root, the internal root is scanned and then the external root; otherwise only
     * the external root is scanned. The init flag is set to 1 only when the first root exists.
     */
    public static void rescan(final int mode) {
        if (mode != SCAN_NONE) {
            loadAll();
            String path = ChapterPathResolver.getBookRoot();
            if (!TextUtils.isEmpty(path)) {
                boolean hasExternal = false;
                if (path.equals(ChapterPathResolver.getInternalRoot())) {
                    path = ChapterPathResolver.getInternalRoot();
                    hasExternal = true;
                } else {
                    path = ChapterPathResolver.getExternalRoot();
                }

                File root = new File(path);
                if (root != null && root.exists()) {
                    File[] files = root.listFiles(getDisplayFilter());
                    scanFiles(files, mode);
                    setItemInit(1);
                }

                if (hasExternal) {
                    root = new File(ChapterPathResolver.getExternalRoot());
                    if (root.exists()) {
                        File[] files = root.listFiles(getDisplayFilter());
                        scanFiles(files, mode);
                    }
                }
            }
        }
    }

    /**
     * All paths from one call share a single time. The queue is created per call with 500 as its
     * argument and flushed only after saveScanned has ended its transaction.
     */
    public static void scanFiles(File[] files, int mode) {
        if (null == files || files.length <= 0) {
            return;
        }

        batchQueue = new Throttle.Batch(500);
        HashSet<String> scannedPaths = new HashSet<String>();
        long time = System.currentTimeMillis();
        for (File file : files) {
            scanRecursive(file, scannedPaths, mode, time);
        }
        saveScanned(scannedPaths, time, batchQueue);
        batchQueue.flush();
    }

    /**
     * Locks the class rather than dbHelper. Every path is inserted as NONE with the shared time,
     * and supported formats also queue a DisplayNameUpdater. An exception rolls back all inserts,
     * while the caches already set by scanRecursive stay.
     */
    private static synchronized void saveScanned(HashSet<String> scannedPaths, long time, Throttle.Batch checkQueue) {
        if (null != scannedPaths && !scannedPaths.isEmpty()) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (String path : scannedPaths) {
                    BookItem item = new BookItem(path);
                    item.time = time;
                    item.state = ItemState.NONE;
                    if (BookFormatUtil.isSupported(item.path)) {
                        Throttle.Batch.enqueue(checkQueue, new DisplayNameUpdater(item));
                    }
                    dbHelper.insertItem(db, item);
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.e(ex);
            } finally {
                if (null != db) {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Directories are always kept and plain files only in SCAN_FILES mode. State and time are
     * cached before any database write, and children are listed through the display filter, so the
     * walk only enters displayable entries.
     */
    private static void scanRecursive(File file, HashSet<String> scannedPaths, int mode, long time) {
        if (file != null && file.exists() && (file.isDirectory() || (file.isFile() && mode == SCAN_FILES))) {
            String path = file.getAbsolutePath();
            scannedPaths.add(path);
            setState(path, ItemState.NONE);
            timestamps.put(path, time);

            if (file.isDirectory()) {
                File[] files = file.listFiles(getDisplayFilter());
                if (null != files) {
                    for (File each : files) {
                        scanRecursive(each, scannedPaths, mode, time);
                    }
                }
            }

        }
    }

    /**
     * fillDisplayName also writes the name into displayNames, so creating an item updates that
     * cache even if the item is never saved.
     */
    public static BookItem createItem(String path, long time, ItemState state) {
        BookItem item = new BookItem(path);
        item.time = time;
        item.state = state;

        fillDisplayName(item);
        return item;
    }

    /**
     * 为新文档初始化个显示名称
     *
     * @return 是否填充成功
     */
    private static boolean fillDisplayName(BookItem item) {
        boolean bResult = false;
        if (item != null && BookFormatUtil.isSupported(item.path)) {
            BookInfo bookInfo = BookFormatUtil.getBookInfo(item.path);
            if (null != bookInfo) {
                item.displayName = bookInfo.getName();
                displayNames.put(item.path, item.displayName);
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * Only default books are reset to NONE; other items keep their state.
     */
    public static void clearStateIfDefault(BookItem item) {
        if (item != null && !TextUtils.isEmpty(item.path)) {
            File file = new File(item.path);
            if (isDefaultBook(file)) {
                item.state = ItemState.NONE;
            }
        }
    }

    /**
     * 通过文件路径判断是否是默认书籍
     */
    public static boolean isDefaultBook(File file) {
        boolean result = false;
        if (null != file && null != file.getParentFile() &&
                file.getParentFile().getAbsolutePath().toLowerCase().equals(ChapterPathResolver.getBookRoot().toLowerCase())) {
            Resources res = ApplicationInit.appContext.getResources();
            String[] defaultNames = res.getStringArray(R.array.default_books_name);

            for (int i = 0; i < defaultNames.length; i++) {
                String name = defaultNames[i];
                if (file.getName().toLowerCase().equals(name)) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * 判断指定文件在内置文件列表中的索引。非内置文件返回-1
     */
    public static int getDefaultBookIndex(File file) {
        int index = -1;

        if (null != file &&
                file.getParentFile().getAbsolutePath().toLowerCase().equals(ChapterPathResolver.getBookRoot().toLowerCase())) {
            Resources res = ApplicationInit.appContext.getResources();
            String[] defaultNames = res.getStringArray(R.array.default_books_name);

            for (int i = 0; i < defaultNames.length; i++) {
                String name = defaultNames[i];
                if (file.getName().toLowerCase().equals(name)) {
                    return i;
                }
            }
        }

        return index;
    }

    /**
     * Each path gets its own current time and NEW state in one transaction; null entries are
     * skipped. Caches and notifications change per row before the commit.
     */
    public static void insertNewPaths(ArrayList<String> paths) {
        synchronized (dbHelper) {
            if (paths != null && !paths.isEmpty()) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    for (String path : paths) {
                        if (null != path) {
                            BookItem item = createItem(path, System.currentTimeMillis(), ItemState.NEW);
                            dbHelper.updateOrInsertItem(db, item);
                            setState(item.path, item.state);
                            notifyListener(path);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.e(ex);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }

            }
        }
    }

    /**
     * Works in two phases under the helper lock. First, if oldPath ends with "/", the row for the
     * folder itself, without the slash, is moved, so "/s/a/" renamed to "/s/b/" turns row "/s/a"
     * into "/s/b". Then every row with the prefix oldPath is rewritten in one transaction, so
     * "/s/a/x.txt" becomes "/s/b/x.txt".
     */
    public static void renamePath(String oldPath, String newPath) {
        synchronized (dbHelper) {
            if (!TextUtils.isEmpty(oldPath) && oldPath.endsWith("/")) {
                String file = oldPath.substring(0, oldPath.length() - 1);
                String newFile = newPath;
                if (!TextUtils.isEmpty(newPath) && newPath.endsWith("/")) {
                    newFile = newPath.substring(0, newPath.length() - 1);
                }
                BookItem item = dbHelper.getItemByPath(file);
                if (null != item && !TextUtils.isEmpty(item.path)) {
                    item.path = item.path.replace(file, newFile);
                    dbHelper.updateItemByPath(file, item);

                    if (null != states) {
                        states.remove(file);
                        // The old key is dropped before the new one is cached, so a path that is
                        // unchanged keeps its entry.
                        setState(item.path, item.state);
                        timestamps.put(item.path, item.time);
                    }
                }
            }

            // All rows whose path starts with oldPath are rewritten in one transaction.
            // Only the leading oldPath of each path is replaced.
            HashMap<String, BookItem> itemsByPath = dbHelper.getItemMapByPathPrefix(oldPath);
            if (null != itemsByPath && !itemsByPath.isEmpty()) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    for (Map.Entry<String, BookItem> entry : itemsByPath.entrySet()) {
                        if (null != entry) {
                            String itemOldPath = entry.getKey();
                            BookItem item = entry.getValue();
                            if (null != item && !TextUtils.isEmpty(item.path)) {
                                // Rows without the prefix keep their path but are still rewritten
                                // and cached again.
                                if (item.path.startsWith(oldPath)) {
                                    item.path = newPath + item.path.substring(oldPath.length());
                                }
                                dbHelper.updateItem(db, itemOldPath, item);

                                if (null != states) {
                                    states.remove(itemOldPath);
                                    setState(item.path, item.state);
                                    timestamps.put(item.path, item.time);
                                }
                            }
                        }
                    }

                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    Logger.e(ex);
                } finally {
                    if (db != null) {
                        db.endTransaction();
                    }
                }
            }
        }
    }
}
