/*
 * Moves a reader's saved state (favorites, bookmarks and reading history) from existing book files
 * onto a newly downloaded .ndb file, and finishes a download by moving its .temp file into place.
 * syncDownloadedBook finds same-named files under the book root through findBookFiles and keeps
 * the .ndl files whose info title matches, using filterFiles and NdlTitleFilter. If that title is
 * open in the reader, the work is handed to BookReadManager; otherwise syncBookFiles calls
 * syncReadRecords and then clears each old file's records. Each sync method reads old rows through
 * a Cursor, rebuilds them for the new path with a save method, and deletes an old row only after
 * its save succeeds. Positions are rebased with measureTextBytes from the chapter offset in a
 * ChapterIndex, and all storage goes through the DAOs from BookDataManager.
 */
package com.tormelin.bookread.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.format.BookInfo;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.bookshelf.BookFileHelper;
import com.tormelin.browser.filebrowser.ContentSearchFilter;
import com.tormelin.changdulib.io.FileUtil;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.index.ChapterEntry;
import com.tormelin.changdulib.parser.ndb.index.ChapterIndex;
import com.tormelin.changdulib.parser.ndb.index.ChapterList;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.BookLookup;
import com.tormelin.common.UrlUtils;
import com.tormelin.download.DownloadData;
import com.tormelin.favorite.data.BookmarkItem;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.favorite.data.FavoriteItem;
import com.tormelin.util.file.FileListing;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.shelfcache.DownloadDao;
import com.tormelin.shelfcache.FavoriteDao;
import com.tormelin.zone.ndaction.ActionUrlParser;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Holds only static helpers and two FileFilter classes, with no shared fields. Cursors are closed
 * in finally blocks, and most sync methods log exceptions instead of throwing them.
 */
public class BookFileUtils {
    /**
     * 任意目录搜索书籍文件
     */
    public static File[] listBookFiles(String key, boolean isCheckSearchPath) {
        File searchPath = isCheckSearchPath ? new File(StoragePath.ChapterPathResolver.getBookRootPath()) : new File(StoragePath.ChapterPathResolver.getBookRootPath());

        // The matching is done by ContentSearchFilter, built from key. The bookShelfFilter string
        // array from the app resources is passed to FileListing with it. The result may be null,
        // which findBookFiles handles.
        return FileListing.listFiles(searchPath, new ContentSearchFilter(key), true,
                ApplicationInit.appContext.getResources().getStringArray(R.array.bookShelfFilter));
    }

    /**
     * Never returns null. A listed entry is kept only if it still exists, is a regular file, and
     * BookFileHelper.getBaseName of its name equals key under String.equals, which is
     * case-sensitive. A null array from listBookFiles gives an empty list.
     */
    public static ArrayList<File> findBookFiles(String key, boolean isCheckSearchPath) {
        ArrayList<File> bookFiles = new ArrayList<File>();
        File[] allFileArray = listBookFiles(key, isCheckSearchPath);
        if (allFileArray != null) {
            for (int i = 0; i < allFileArray.length; i++) {
                File tmpFile = allFileArray[i];
                if (tmpFile != null && tmpFile.exists() && tmpFile.isFile()) {
                    if (BookFileHelper.getBaseName(tmpFile.getName()).equals(key))
                        bookFiles.add(tmpFile);
                }
            }
        }
        return bookFiles;
    }

    /**
     * Always returns a new list and never the input list. It is empty when filter or list is null
     * or list is empty. Order is kept. For example, with [a, b, c] where b and c pass, collectAll
     * true gives [b, c] and collectAll false gives [b], because the method returns at the first
     * accepted file.
     */
    public static ArrayList<File> filterFiles(ArrayList<File> list, FileFilter filter, boolean collectAll) {
        ArrayList<File> retList = new ArrayList<File>();
        if (filter == null || list == null || list.isEmpty()) return retList;
        int cnt = list.size();
        File f;
        for (int i = 0; i < cnt; ++i) {
            f = list.get(i);
            if (filter.accept(f)) {
                retList.add(f);
                if (!collectAll)
                    return retList;
            }
        }
        return retList;
    }

    /**
     * 对于已经下载的相同图书的同步阅读记录到最新存储的图书文件路径
     */
    public static void syncReadRecords(ActionUrlParser.ActionParams actionParams, String filePath,
                                       ChapterIndex oldChapterIndexs, boolean sync_favorites, boolean sync_bookmarks, boolean sync_history) {
        //同步收藏记录
        if (sync_favorites)
            syncFavoriteRecords(actionParams, filePath, oldChapterIndexs);
        // The three steps run in the order favorites, bookmarks, history, and each one is gated
        // only by its own flag. Each catches and logs its own exceptions, so a failure while
        // moving favorites does not stop bookmarks or history.
        if (sync_bookmarks)
            //同步书签记录
            syncBookmarkRecords(actionParams, filePath, oldChapterIndexs);
        if (sync_history)
            //同步历史记录
            syncHistoryRecords(actionParams, filePath, oldChapterIndexs);
    }

    /**
     * 收藏图书新旧文件路径同步记录
     */
    public static void syncFavoriteRecords(ActionUrlParser.ActionParams params, String filePath, ChapterIndex indexs) {
        // The cursor is declared outside the try so the finally block can close it on both the
        // normal path and the exception path.
        Cursor cursor = null;
        try {
            FavoriteDao favoriteDao = BookDataManager.getFavoriteDao();

            String action = params.getActionName();

            FavoriteItem favoriteItem = null;
            if (!TextUtils.isEmpty(action)) {
                // Only magazine and book actions set a cursor. Magazines are looked up by the
                // PageState name decoded from the URL, and books by the book id that BookLookup
                // gives for the URL. For readcomic the cursor stays null and no favorites are
                // moved.
                if (action.equals("readmag")) {
                    //读杂志
                    PageState state = BookLookup.getMagazineState(UrlUtils.decode(params.getUrl()));
                    state.setMode(PageState.MODE_MAGAZINE);
                    cursor = favoriteDao.queryFavorites(state.getName());
                } else if (action.equals("readcomic")) {
                    //读漫画
                } else if (action.equals("readbook") || action.equals("readonline")
                        || action.equals("listenbook") || action.equals("listenonline")) {
                    //读图书
                    cursor = favoriteDao.queryFavorites(BookLookup.getBook(params.getUrl()).getBookId());
                }

                // Columns are read by fixed position: 0 path, 1 book name, 2 offset, 3 page index,
                // 4 time, 6 percent, 7 summary, 8 chapter index, 10 chapter name, 11 site name, 12
                // extra, 13 text length. Any change to the query's column order must be matched
                // here.
                if (cursor != null) {
                    int favoriteCount = cursor.getCount();
                    String faovrietBookPath = null;
                    // Rows are walked from the last one back to the first, and favoriteCount
                    // bounds the loop.
                    cursor.moveToLast();
                    for (int i = 0; i < favoriteCount; i++) {
                        favoriteItem = new FavoriteItem();
                        // The stored path is passed through resolvePath. When that gives an empty
                        // string, the raw column value is kept.
                        faovrietBookPath = StoragePath.ChapterPathResolver.resolvePath(cursor.getString(0));
                        if (TextUtils.isEmpty(faovrietBookPath))
                            faovrietBookPath = cursor.getString(0);
                        favoriteItem.setFilePath(faovrietBookPath);
                        favoriteItem.setChapterName(cursor.getString(10));
                        favoriteItem.setPercent(cursor.getInt(6));
                        favoriteItem.setTime(cursor.getLong(4));
                        favoriteItem.setOffset(cursor.getLong(2));
                        favoriteItem.setBookName(cursor.getString(1));
                        favoriteItem.setPageIndex(cursor.getInt(3));
                        favoriteItem.setSummary(cursor.getString(7));
                        favoriteItem.setChapterIndex(cursor.getInt(8));
                        favoriteItem.setExtra(cursor.getString(12));
                        favoriteItem.setSiteName(cursor.getString(11));
                        favoriteItem.setTextLength(cursor.getInt(13));

                        // The cursor steps back before the save, so the loop advances to the next
                        // row whether or not the save succeeds.
                        cursor.moveToPrevious();
                        // The old favorite is deleted by matching the values just read, and only
                        // when saveFavoriteRecord returns true. A failed save leaves the original
                        // row in place.
                        if (saveFavoriteRecord(action, filePath, indexs, favoriteItem, favoriteDao)) {
                            //保存成功后才能删除以前的收藏记录
                            favoriteDao.deleteFavorite(favoriteItem.getFilePath(), favoriteItem.getBookName(), favoriteItem.getChapterIndex(),
                                    favoriteItem.getChapterName(), favoriteItem.getOffset(), favoriteItem.getPageIndex(), favoriteItem.getTextLength());
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception stops the loop. Rows already moved stay moved, and the remaining rows
            // stay under their old path.
            Logger.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true only when a favorite for filePath now exists. syncFavoriteRecords reads that as
     * permission to delete the old row. Returns false on an empty action, empty path, null or
     * closed DAO, or null item.
     */
    public static boolean saveFavoriteRecord(String action, String filePath,
                                             ChapterIndex indexs, FavoriteItem favoriteItem, FavoriteDao favoriteDao) {
        if (TextUtils.isEmpty(action) || favoriteDao == null || !favoriteDao.isOpen() || favoriteItem == null || TextUtils.isEmpty(filePath))
            return false;

        if (action.equals("readbook") || action.equals("readonline") || action.equals("listenbook") || action.equals("listenonline")) {
            //读图书
            //保存到本地
            if (indexs == null) return false;
            // The chapter count used for clamping comes from the old index's chapter list. The
            // offsets array of that same index must therefore hold at least chapterCount + 1
            // entries.
            ChapterList chapterList = indexs.getChapterList();
            FavoriteItem newFavorite = new FavoriteItem();
            // The new favorite drops the old chapter name and extra and is stored with source type
            // 1 and line index -1. Book name and time are copied.
            newFavorite.setFilePath(filePath);
            newFavorite.setChapterName("");
            newFavorite.setExtra("");
            newFavorite.setSourceType(1);
            newFavorite.setLineIndex(-1);
            newFavorite.setBookName(favoriteItem.getBookName());
            newFavorite.setTime(favoriteItem.getTime());
            int chapterIndex = favoriteItem.getChapterIndex(), chapterCount = chapterList.size();
            // The index is clamped to 0..chapterCount inclusive, so a value equal to the chapter
            // count still indexes getOffsets(). For example, 12 with 10 chapters becomes 10.
            if (chapterIndex > chapterCount) {
                chapterIndex = chapterCount;
            }

            if (chapterIndex < 0) {
                chapterIndex = 0;
            }

            // The byte offset where the clamped chapter starts in the index's file. The old
            // favorite's text length and offset are measured from this point.
            long chapterOffset = indexs.getOffsets()[chapterIndex];
            String bookFilePath = indexs.getFilePath();

            long textLength = 0;
            int percent = 0;
            // Positions can only be rebased when the index's own file exists on disk. Otherwise
            // the method returns false below and the caller keeps the old favorite.
            if (!TextUtils.isEmpty(bookFilePath)) {
                File sourceFile = new File(bookFilePath);
                if (sourceFile != null && sourceFile.exists() && sourceFile.isFile()) {
                    // Both the text length and the offset go through getTextBytes from the same
                    // chapter start, so each becomes an absolute byte position in bookFilePath.
                    textLength = getTextBytes(bookFilePath, chapterOffset, favoriteItem.getTextLength());
                    chapterOffset = getTextBytes(bookFilePath, chapterOffset, favoriteItem.getOffset()); //offset
                    // Integer percent of the file. For example, a textLength of 50,000 in a
                    // 200,000-byte file gives 5,000,000 / 200,000 = 25. Fractions are dropped.
                    percent = (int) (textLength * 100 / (new File(bookFilePath)).length());

                    newFavorite.setPercent(percent);
                    newFavorite.setOffset(chapterOffset); //偏移
                    // The long position is narrowed to int for storage.
                    newFavorite.setTextLength((int) textLength);

                    newFavorite.setPageIndex(favoriteItem.getPageIndex());

                    // An existing favorite for filePath is updated first, using chapter index -1
                    // and an empty chapter name as set on newFavorite. Only if that update
                    // fails is a new favorite added.
                    boolean update_result = favoriteDao.updateFavorite(filePath, newFavorite.getBookName(),
                            -1, "", newFavorite.getOffset(), newFavorite.getPageIndex(), newFavorite.getTextLength());
                    // Succeeds when the update succeeded or, failing that, when the add succeeded.
                    if (update_result || (!update_result && favoriteDao.addFavorite(newFavorite)))
                        return true;
                    return false;
                }
            }
            // Reached when the index has no file path or its file is missing.
            return false;
        } else if (action.equals("readmag")) {
            //读杂志
            FavoriteItem newFavorite = new FavoriteItem();
            // For magazines no byte rebasing is done. Percent, time and page index are copied, the
            // offset is 0, and the text length field takes the page index.
            newFavorite.setFilePath(filePath);
            newFavorite.setBookName(favoriteItem.getBookName());
            newFavorite.setPercent(favoriteItem.getPercent());
            newFavorite.setTime(favoriteItem.getTime());
            newFavorite.setPageIndex(favoriteItem.getPageIndex());
            newFavorite.setTextLength(favoriteItem.getPageIndex());
            newFavorite.setOffset(0L);
            // An existing favorite for the same path and page counts as success without adding a
            // duplicate, so the caller still deletes the old row. The result is false only when no
            // favorite exists and addFavorite fails.
            boolean hasFavorite = favoriteDao.hasFavorite(filePath, newFavorite.getPageIndex());
            if (!hasFavorite && favoriteDao.addFavorite(newFavorite))
                return true;
            else if (hasFavorite)
                return true;
            else
                return false;
        } else if (action.equals("readcomic")) {
            //读漫画
        }
        // readcomic and any other action end here with false, so the caller deletes nothing.
        return false;
    }


    /**
     * 同步所有的与这个旧ndb文件路径相关的所有新获取到的书签记录
     */
    public static void syncBookmarkRecords(ActionUrlParser.ActionParams params, String filePath, ChapterIndex indexs) {
        // Same structure as syncFavoriteRecords: query, walk from the last row, save, and delete
        // only on success.
        Cursor cursor = null;
        try {
            BookHistoryStore historyDao = BookDataManager.getHistoryStore();
            String action = params.getActionName();
            // An empty action returns before any query. The finally block still runs with a null
            // cursor.
            if (TextUtils.isEmpty(action))
                return;
            // Only the book actions open a cursor. Magazine and comic actions leave it null, so no
            // bookmarks are moved for them.
            if (action.equals("readmag")) {
                //读杂志

            } else if (action.equals("readcomic")) {
                //读漫画
            } else if (action.equals("readbook") || action.equals("readonline")
                    || action.equals("listenbook") || action.equals("listenonline")) {
                //读图书
                Book onlineBook = BookLookup.getBook(params.getUrl());
                // Bookmarks are looked up by the book id and book name of the URL's book, with
                // null as the first argument.
                cursor = historyDao.queryBookmarks(null, onlineBook.getBookId(), onlineBook.getBookName());
            }

            // Columns are read by fixed position: 0 row id, 1 path, 2 book name, 3 offset, 4 page
            // index, 6 time, 8 percent, 9 summary, 10 chapter index, 12 chapter name, 14 extra, 15
            // site name, 17 start offset, 18 end offset, 19 chapter size, 20 note.
            if (cursor != null) {
                int bookmarkCount = cursor.getCount();
                String bookmarkBookPath = null;
                BookmarkItem bean = null;
                cursor.moveToLast();
                for (int i = 0; i < bookmarkCount; i++) {
                    bean = new BookmarkItem();
                    bookmarkBookPath = StoragePath.ChapterPathResolver.resolvePath(cursor.getString(1));
                    if (TextUtils.isEmpty(bookmarkBookPath))
                        bookmarkBookPath = cursor.getString(1);
                    bean.setId(cursor.getInt(0));
                    bean.setChapterName(cursor.getString(12));
                    bean.setFilePath(bookmarkBookPath);
                    bean.setPercent(cursor.getInt(8));
                    bean.setTime(cursor.getLong(6));
                    bean.setOffset(cursor.getLong(3));
                    bean.setBookName(cursor.getString(2));
                    bean.setPageIndex(cursor.getInt(4));
                    bean.setSummary(cursor.getString(9));
                    bean.setChapterIndex(cursor.getInt(10));
                    bean.setExtra(cursor.getString(14));
                    bean.setStartOffset(cursor.getLong(17));
                    bean.setEndOffset(cursor.getLong(18));
                    bean.setChapterSize(cursor.getInt(19));
                    bean.setNote(cursor.getString(20));
                    bean.setSiteName(cursor.getString(15));

                    // The cursor moves back before the save, so each row is visited once
                    // regardless of the save result.
                    cursor.moveToPrevious();
                    if (saveBookmark(action, filePath, indexs, bean, historyDao)) {
                        // The old bookmark is removed by its row id, and only after saveBookmark
                        // reports that the new one was added.
                        historyDao.deleteBookmark(bean.getId());
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * Returns true only when addBookmark succeeds for the rebased book bookmark. The magazine and
     * comic branches do nothing and fall through to false.
     */
    public static boolean saveBookmark(String action, String filePath,
                                       ChapterIndex oldChapterIndexs, BookmarkItem bookmark, BookHistoryStore dao) {

        // The same preconditions as saveFavoriteRecord apply, checked against the history store.
        if (TextUtils.isEmpty(action) || dao == null || !dao.isOpen() || bookmark == null || TextUtils.isEmpty(filePath))
            return false;

        if (action.equals("readmag")) {
            //读杂志

        } else if (action.equals("readcomic")) {
            //读漫画

        } else if (action.equals("readbook") || action.equals("readonline")
                || action.equals("listenbook") || action.equals("listenonline")) {
            //读图书
            //保存到本地
            if (oldChapterIndexs == null) return false;
            ChapterList chapterList = oldChapterIndexs.getChapterList();
            // The new bookmark clears chapter name, clone mark and site name, sets offline id 0
            // and line index -1, and copies book name, time, chapter size and note.
            BookmarkItem newBookmark = new BookmarkItem();
            newBookmark.setFilePath(filePath);
            newBookmark.setChapterName("");
            newBookmark.setCloneMark("");
            newBookmark.setOfflineId(0);
            newBookmark.setBookName(bookmark.getBookName());
            newBookmark.setTime(bookmark.getTime());
            newBookmark.setSiteName("");
            newBookmark.setLineIndex(-1);
            newBookmark.setChapterSize(bookmark.getChapterSize());
            newBookmark.setNote(bookmark.getNote());
            // The same clamp to 0..chapterCount as in saveFavoriteRecord, applied to the
            // bookmark's chapter index.
            int curChapterIndex = bookmark.getChapterIndex(), chapterCount = chapterList.size();
            if (curChapterIndex > chapterCount)
                curChapterIndex = chapterCount;

            if (curChapterIndex < 0)
                curChapterIndex = 0;

            // The start of the clamped chapter in the old index's file. The bookmark's stored
            // positions are measured from here.
            long chapterOffset = oldChapterIndexs.getOffsets()[curChapterIndex];
            String bookFilePath = oldChapterIndexs.getFilePath();

            long textLength = 0;
            if (!TextUtils.isEmpty(bookFilePath)) {
                File sourceFile = new File(bookFilePath);
                if (sourceFile != null && sourceFile.exists() && sourceFile.isFile()) {

                    // All four stored positions (text length, offset, start offset and end offset)
                    // are rebased from the same chapter start with getTextBytes.
                    textLength = getTextBytes(bookFilePath, chapterOffset, bookmark.getTextLength());

                    long offset = getTextBytes(bookFilePath, chapterOffset, bookmark.getOffset());//偏移

                    long startOffset = getTextBytes(bookFilePath, chapterOffset, bookmark.getStartOffset());//起始书签偏移
                    long endOffset = getTextBytes(bookFilePath, chapterOffset, bookmark.getEndOffset());

                    // Percent uses the rebased text length against the file size. For example,
                    // 30,000 of 120,000 bytes gives 25.
                    int percent = (int) (textLength * 100 / (new File(bookFilePath)).length());

                    newBookmark.setPercent(percent);
                    newBookmark.setOffset(offset);
                    newBookmark.setTextLength((int) textLength);
                    newBookmark.setPageIndex(bookmark.getPageIndex());
                    newBookmark.setStartOffset(startOffset);
                    newBookmark.setEndOffset(endOffset);

                    // The chapter size is replaced with the size of the ChapterEntry only for an
                    // index below the list size. For 10 chapters and a clamped index of 10, the
                    // size copied from the old bookmark is kept.
                    if (curChapterIndex < chapterList.size()) {
                        Object object = chapterList.get(curChapterIndex);
                        if (object instanceof ChapterEntry) {
                            ChapterEntry ndlPage = (ChapterEntry) object;
                            newBookmark.setChapterSize(ndlPage.getSize());
                        }
                    }

                    // No duplicate check is done here. The result decides whether
                    // syncBookmarkRecords deletes the old row.
                    return dao.addBookmark(newBookmark);
                }
            }
        }
        return false;
    }

    /**
     * 计算当前章节的字节数
     */
    public static long measureTextBytes(String bookFilePath, long chapterOffset, long textSize) {
        long sumBytes = 0;
        long sumOffset = 0;
        int bytes;
        if (!new File(bookFilePath).exists())
            sumBytes = 0;
        else if (textSize > 0) {
            RandomAccessFile fis = null;
            try {
                // The file is read in 5 × 1024 = 5120-byte blocks.
                byte[] datas = new byte[5 * 1024];
                fis = new RandomAccessFile(bookFilePath, "r");
                fis.seek(chapterOffset);
                long rawOffset = sumOffset;
                bytes = fis.read(datas);
                while (bytes != -1) {
                    // Each block is decoded with FileUtil.ENCODINGS[2] and re-encoded with
                    // ENCODINGS[3]. sumOffset counts re-encoded bytes and is compared against
                    // textSize.
                    String dataStr = new String(datas, 0, bytes, FileUtil.ENCODINGS[2]);
                    byte[] converted = dataStr.getBytes(FileUtil.ENCODINGS[3]);
                    rawOffset = sumOffset;
                    sumOffset += converted.length;
                    // rawOffset holds the re-encoded count before this block. The block that makes
                    // the count reach textSize is the last one read.
                    if (sumOffset >= textSize) {

                        // Decodes only the first textSize − rawOffset re-encoded bytes of this
                        // block. For example, with textSize 100 reached in the first block,
                        // rawOffset is 0 and the first 100 re-encoded bytes are decoded.
                        dataStr = new String(converted, 0, (int) (textSize - rawOffset), FileUtil.ENCODINGS[3]);
                        // The partial block adds 2 bytes for each decoded char. Each whole block
                        // before it adds its raw byte count instead.
                        sumBytes += (dataStr.length() * 2);
                        break;
                    } else {
                        // Whole blocks before the one that reaches textSize add their raw read
                        // length.
                        sumBytes += bytes;
                    }
                    // If the file ends before textSize is reached, the loop ends and every block
                    // read counts in full.
                    bytes = fis.read(datas);
                }
                fis.close();
            } catch (Exception e) {
                Logger.e(e);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }
            // Final position is chapter start + counted bytes + 2. For example, chapterOffset 1000
            // with a partial block that decodes to 40 chars gives 1000 + 80 + 2 = 1082. After an
            // exception, the partial sum is used in the same way.
            sumBytes = chapterOffset + sumBytes + 2;
        } else
            sumBytes = chapterOffset;
        return sumBytes;
    }

    /**
     * Every save method rebases positions through this wrapper.
     */
    public static long getTextBytes(String bookFilePath, long chapterOffset, long textSize) {
        return measureTextBytes(bookFilePath, chapterOffset, textSize);
    }


    /**
     * 同步下载图书文件路径改变的时候对应的临时记录
     */
    public static void repairNdbDownload(DownloadData downloadData, String suffix) {
        // isSync records whether a branch already moved the download into place. When it stays
        // false, the fallback at the end renames the .temp file to the recorded path.
        boolean isSync = false;
        File bookFile = null;
        if (downloadData == null) return;
        // Runs the repair only for a recorded path ending in .ndb, ignoring case, or for a suffix
        // equal to .ndb.
        if (!TextUtils.isEmpty(downloadData.getFilePath()) &&
                ((downloadData.getFilePath().toLowerCase().endsWith(".ndb")) ||
                        (!TextUtils.isEmpty(suffix) && suffix.toLowerCase().equals(".ndb")))) {
            int contentType = downloadData.getType();
            NdbBook ndbOld = null, ndbNew = null;
            String realPath = downloadData.getFilePath();

            // For a path without .ndb, the suffix is appended. For example, /d/book with .ndb
            // becomes /d/book.ndb, while the temp file is still /d/book.temp, taken from the
            // original path.
            if (!realPath.toLowerCase().endsWith(".ndb"))
                realPath += suffix;
            File newFile = new File(realPath);

            // The repair branches run only when a file already exists at realPath, meaning an
            // earlier copy is being replaced.
            if (newFile != null && newFile.exists() && newFile.isFile()) {
                // Types 5, 9 and 7 compare the book titles of the old and new files. Type 10,
                // handled below, compares file sizes.
                if (contentType == 5 ||
                        contentType == 9 ||
                        contentType == 7) {
                    bookFile = new File(realPath);
                    String existingTitle = "";

                    NdbBook.clearCache();
                    ndbOld = NdbBook.open(bookFile.getAbsolutePath());
                    if ((ndbOld != null) && ndbOld.isValid()) {
                        existingTitle = ndbOld.getTitle();
                    }

                    // An existing file without a readable title skips the title check. Its records
                    // are cleared in the else branch, and the fallback rename then runs.
                    if (!TextUtils.isEmpty(existingTitle)) {
                        File downloadTempFile = new File(downloadData.getFilePath() + ".temp");
                        String targetFilePath = downloadTempFile.getParentFile().getAbsoluteFile()
                                + "/" + BookFileHelper.getBaseName(bookFile.getName()) + "_temp.ndb";
                        File targetFile = new File(targetFilePath);
                        // The download is renamed to a _temp.ndb name beside it so it can be
                        // opened as an NdbBook next to the existing file.
                        downloadTempFile.renameTo(targetFile);

                        ndbNew = NdbBook.open(targetFile.getAbsolutePath());

                        String downloadedTitle = "";
                        if ((ndbNew != null) && ndbNew.isValid()) {
                            downloadedTitle = ndbNew.getTitle();
                        }
                        // An empty or different title in the downloaded file means it is another
                        // book, so the reading records tied to the existing file are cleared.
                        if (TextUtils.isEmpty(downloadedTitle) || !downloadedTitle.equals(existingTitle)) {
                            BookFileHelper.clearBookRecords(null, null, bookFile,
                                    BookDataManager.getBookDao(),
                                    BookDataManager.getFavoriteDao(),
                                    BookDataManager.getHistoryStore(),
                                    true);
                        }
                        isSync = true;
                        // The staged file replaces the existing book file. Then the download row
                        // and the in-memory DownloadData are pointed at realPath.
                        targetFile.renameTo(bookFile);
                        BookDataManager.getDownloadDao().updateFilePath(downloadData.getType(),
                                downloadData.getId(), realPath);
                        downloadData.setFilePath(realPath);
                    } else {
                        // Only records are cleared here. The .temp file is moved by the fallback
                        // rename at the end.
                        BookFileHelper.clearBookRecords(null, null, bookFile,
                                BookDataManager.getBookDao(),
                                BookDataManager.getFavoriteDao(),
                                BookDataManager.getHistoryStore(),
                                true);
                    }
                }

                //同步文件大小
                if (contentType == 10) {
                    bookFile = new File(realPath);

                    if (bookFile.length() > 0) {
                        File downloadTempFile = new File(downloadData.getFilePath() + ".temp");
                        String targetFilePath = downloadTempFile.getParentFile().getAbsoluteFile()
                                + "/" + BookFileHelper.getBaseName(bookFile.getName()) + "_temp.ndb";
                        File targetFile = new File(targetFilePath);
                        downloadTempFile.renameTo(targetFile);

                        // A staged file that is empty or differs in length from the existing one
                        // causes the existing path's records to be cleared. Equal sizes keep them.
                        if (targetFile.length() <= 0 || (targetFile.length() != bookFile.length())) {
                            BookFileHelper.clearBookRecords(null, null, newFile,
                                    BookDataManager.getBookDao(),
                                    BookDataManager.getFavoriteDao(),
                                    BookDataManager.getHistoryStore(),
                                    true);
                        }

                        isSync = true;
                        targetFile.renameTo(bookFile);
                        BookDataManager.getDownloadDao().updateFilePath(downloadData.getType(),
                                downloadData.getId(), realPath);
                        downloadData.setFilePath(realPath);
                    } else {
                        BookFileHelper.clearBookRecords(null, null, newFile,
                                BookDataManager.getBookDao(),
                                BookDataManager.getFavoriteDao(),
                                BookDataManager.getHistoryStore(),
                                true);
                    }
                }
            }
        }

        // Reached when no branch above moved the file, for example for a path not ending in .ndb
        // with a suffix other than .ndb. The .temp file is renamed to the unchanged recorded path.
        if (!isSync) {
            bookFile = new File(downloadData.getFilePath());
            File downloadTempFile = new File(downloadData.getFilePath() + ".temp");
            downloadTempFile.renameTo(bookFile);
        }
    }

    /**
     * 同步下载图书
     */
    public static void syncDownloadedBook(DownloadData downloadData) {
        // Only .ndb downloads are considered, matched without regard to case.
        if (downloadData == null || TextUtils.isEmpty(downloadData.getFilePath())
                || !downloadData.getFilePath().toLowerCase().endsWith(".ndb")) return;
        int contentType = downloadData.getType();
        // Only content types 5, 9, 10 and 7 are synced.
        if (contentType == 5 || contentType == 9 ||
                contentType == 10 || contentType == 7) {
            String bookName = downloadData.getBookName();
            if (!TextUtils.isEmpty(bookName)) {
                String title = downloadData.getTitle();
                if (!TextUtils.isEmpty(title)) {//文件夹是否同时有相同名字的图书和相同标题的章节资源
                    // The base name of bookName is searched under the book root for an exact
                    // base-name match. Those files are then narrowed to .ndl files whose info
                    // title equals the download title, ignoring case.
                    ArrayList<File> sameNameFiles = BookFileUtils.findBookFiles(BookFileHelper.getBaseName(bookName), true);
                    ArrayList<File> bookFiles = filterFiles(sameNameFiles, new NdlTitleFilter(title), true);
                    if (bookFiles != null && !bookFiles.isEmpty()) {
                        NdbBook.clearCache();
                        NdbBook downloadedBook = null;
                        downloadedBook = NdbBook.open(downloadData.getFilePath());
                        // The downloaded book must open as a valid NdbBook, because its chapter
                        // index supplies the offsets that the save methods use.
                        if ((downloadedBook != null) && downloadedBook.isValid()) {
                            // The action URL comes from the info of the first matching .ndl file
                            // only, and it decides which records are looked up.
                            ActionUrlParser.ActionParams actionParams = ActionUrlParser.ActionParams.parse(
                                    BookFormatUtil.getBookInfo(bookFiles.get(0).getAbsolutePath()).getActionUrl());
                            BookReadManager mgr = BookReadManager.getInstance();
                            // When the reader is open on this title, the params, path, chapter
                            // index and file list are stored on BookReadManager with syncPending
                            // set, instead of syncing now. Otherwise the sync runs now.
                            if (mgr.isReading() && title.equals(mgr.getReadingTitle())) {
                                //阅读界面
                                mgr.setSyncPending(true);
                                mgr.setActionParams(actionParams);
                                mgr.setFilePath(downloadData.getFilePath());
                                mgr.setChapterIndex(downloadedBook.getChapterIndex());
                                mgr.setFiles(bookFiles);
							}else{
								BookFileUtils.syncBookFiles(actionParams, downloadData.getFilePath(), downloadedBook.getChapterIndex(), bookFiles);
							}
						}
					}
				}
			}
		}
	}

	public static void syncBookFiles(ActionUrlParser.ActionParams params, String filePath, ChapterIndex indexs,
									 ArrayList<File> filesToConvert){
		// With no files, nothing is synced, including favorites, bookmarks and history.
		if (filesToConvert == null || filesToConvert.isEmpty())
			return;
		//同步所有属性记录
		syncReadRecords(params, filePath, indexs, true, true, true);

		// All three record types were moved once above, before the loop clears any file's records.
		int cnt = filesToConvert.size();
		File curFile = null;

		//更新所有文件的阅读记录
		for (int i = 0; i < cnt; ++i) {
            curFile = filesToConvert.get(i);
            // Each listed file that still exists has its book, favorite and history records
            // cleared.
            if (curFile != null && curFile.exists() && curFile.isFile()) {
                //同步阅读记录到新保存的书籍上
                BookFileHelper.clearBookRecords(null, null, curFile,
                        BookDataManager.getBookDao(),
                        BookDataManager.getFavoriteDao(),
                        BookDataManager.getHistoryStore(),
                        true);

                //同步当前阅读页【记录】
                String readTxtActionUrlHeadStr = params.getActionName();
                // For book actions, the first online-history row for the book id and site, and
                // then the first local history row of type 2, are deleted by their stored path.
                // The BookmarkRecord built from each row is used only for that path. These queries
                // depend only on params, so each loop pass runs the same queries.
                if (readTxtActionUrlHeadStr.equals("readonline")
                        || readTxtActionUrlHeadStr.equals("listenonline")
                        || readTxtActionUrlHeadStr.equals("readbook")
                        || readTxtActionUrlHeadStr.equals("listenbook")) {
                    Cursor cursor = null;
                    try {
                        BookHistoryStore historyDao = BookDataManager.getHistoryStore();
                        Book onlineBook = BookLookup.getBook(params.getUrl());
                        cursor = historyDao.queryOnlineHistory(onlineBook.getBookId(), onlineBook.getSiteId(), 0);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                BookmarkRecord record = new BookmarkRecord();
                                record.setFilePath(cursor.getString(0));
                                record.setPercent(cursor.getInt(7));
                                record.setTime(cursor.getLong(5));
                                record.setOffset(cursor.getLong(2));
                                record.setBookName(cursor.getString(1));
                                record.setPageIndex(cursor.getInt(3));
                                record.setTextLength(cursor.getInt(15));
                                record.setSummary(cursor.getString(8));
                                record.setChapterIndex(cursor.getInt(9));
                                record.setSiteName(cursor.getString(13));
                                record.setActionUrl(params.toString());
                                record.setMarkType(cursor.getInt(4));

                                historyDao.deleteHistory(record.getFilePath());
                            }
                        }
                        // The first cursor is closed and nulled before the second query, so the
                        // finally block closes only the cursor still open.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                            cursor = null;
                        }
                        cursor = historyDao.queryHistory(onlineBook.getBookId(), 2);
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                BookmarkRecord record = new BookmarkRecord();
                                record.setFilePath(cursor.getString(0));
                                record.setPercent(cursor.getInt(7));
                                record.setTime(cursor.getLong(5));
                                record.setOffset(cursor.getLong(2));
                                record.setBookName(cursor.getString(1));
                                record.setPageIndex(cursor.getInt(3));
                                record.setTextLength(cursor.getInt(15));
                                record.setSummary(cursor.getString(8));
                                record.setChapterIndex(cursor.getInt(9));
                                record.setSiteName(cursor.getString(13));
                                record.setActionUrl(params.toString());
                                record.setMarkType(cursor.getInt(4));

                                historyDao.deleteHistory(record.getFilePath());
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                            cursor = null;
                        }
                    }
                }
            }
        }
	}

    /**
     * Returns the result of saveHistory, or false when preconditions fail, when a book's index
     * file is missing, or for an unknown action.
     */
    public static boolean saveHistoryRecord(String action, String filePath,
                                            ChapterIndex oldChapterIndexs, BookmarkRecord record, BookHistoryStore historyDao) {
        BookmarkRecord historyRecord = null;
        boolean retValue = false;

        if (TextUtils.isEmpty(action) || historyDao == null || !historyDao.isOpen() || record == null || TextUtils.isEmpty(filePath))
            return false;

        // Book actions rebase positions against the old index. Magazine and comic actions copy
        // fields without it.
        if (action.equals("readbook") || action.equals("readonline") || action.equals("listenbook") || action.equals("listenonline")) {
            //读图书
            //保存到本地
            if (oldChapterIndexs == null) return false;
            ChapterList chapterList = oldChapterIndexs.getChapterList();
            historyRecord = new BookmarkRecord();
            // The new record starts with empty chapter name, extra and action URL, page number 0,
            // line index -1 and mark type 1.
            historyRecord.setFilePath(filePath);
            historyRecord.setChapterName("");
            historyRecord.setExtra("");
            historyRecord.setPageNumber(0);
            historyRecord.setLineIndex(-1);
            historyRecord.setMarkType(1);
            historyRecord.setActionUrl("");

            historyRecord.setBookName(record.getBookName());
            historyRecord.setTime(record.getTime());
            historyRecord.setChapterIndex(record.getChapterIndex());

            // The same clamp to 0..chapterCount as the other save methods.
            int chapterIndex = record.getChapterIndex(), chapterCount = chapterList.size();
            if (chapterIndex > chapterCount)
                chapterIndex = chapterCount;

            if (chapterIndex < 0)
                chapterIndex = 0;

            long chapterOffset = oldChapterIndexs.getOffsets()[chapterIndex];
            // The chapter index copied from the record is replaced here by the clamped value.
            historyRecord.setChapterIndex(chapterIndex);
            String bookFilePath = oldChapterIndexs.getFilePath();

            long textLength = 0;

            if (!TextUtils.isEmpty(bookFilePath)) {
                File sourceFile = new File(bookFilePath);
                if (sourceFile != null && sourceFile.exists() && sourceFile.isFile()) {
                    // Text length and offset are both rebased from the chapter start through
                    // getTextBytes.
                    textLength = getTextBytes(bookFilePath, chapterOffset, record.getTextLength());
                    chapterOffset = getTextBytes(bookFilePath, chapterOffset, record.getOffset()); //偏移

                    // For example, a rebased length of 10,000 in a 40,000-byte file gives 25.
                    int percent = (int) (textLength * 100 / (new File(bookFilePath)).length());

                    historyRecord.setPercent(percent);
                    historyRecord.setOffset(chapterOffset); //偏移
                    historyRecord.setTextLength((int) textLength);
                    historyRecord.setPageIndex(record.getPageIndex());

                    // For a ChapterEntry, the stored text length becomes the chapter size. The
                    // measured length then affects only the percent computed above.
                    if (chapterIndex < chapterList.size()) {
                        Object object = chapterList.get(chapterIndex);
                        if (object instanceof ChapterEntry) {
                            ChapterEntry ndlPage = (ChapterEntry) object;
                            historyRecord.setTextLength(ndlPage.getSize());
                        }
                    }

                    retValue = historyDao.saveHistory(historyRecord);
                }
            }

        } else if (action.equals("readmag")) {
            //读杂志
            //保存到本地
            historyRecord = new BookmarkRecord();
            // Magazines keep chapter index 0, copy percent, line index, time and page index, and
            // do not use oldChapterIndexs.
            historyRecord.setFilePath(filePath);
            historyRecord.setChapterName("");
            historyRecord.setExtra("");
            historyRecord.setPageNumber(0);
            historyRecord.setMarkType(1);
            historyRecord.setActionUrl("");

            historyRecord.setChapterIndex(0);
            historyRecord.setBookName(record.getBookName());
            historyRecord.setPercent(record.getPercent());
            historyRecord.setLineIndex(record.getLineIndex());
            historyRecord.setTime(record.getTime());
            historyRecord.setPageIndex(record.getPageIndex());
            retValue = historyDao.saveHistory(historyRecord);

        } else if (action.equals("readcomic")) {
            //读漫画
            //保存到本地
            historyRecord = new BookmarkRecord();
            // Comics store chapter name "0" and copy the page number in addition to the magazine
            // fields.
            historyRecord.setFilePath(filePath);
            historyRecord.setChapterName("0");
            historyRecord.setPageNumber(record.getPageNumber());
            historyRecord.setMarkType(1);
            historyRecord.setActionUrl("");

            historyRecord.setChapterIndex(0);
            historyRecord.setBookName(record.getBookName());
            historyRecord.setPercent(record.getPercent());
            historyRecord.setLineIndex(record.getLineIndex());
            historyRecord.setTime(record.getTime());
            historyRecord.setPageIndex(record.getPageIndex());
            retValue = historyDao.saveHistory(historyRecord);
        }

        return retValue;
    }

    /**
     * 同步所有阅读记录
     */
    public static void syncHistoryRecords(ActionUrlParser.ActionParams params, String filePath, ChapterIndex oldChapterIndexs) {
        // record is the first row found through the action's URL, and oldData is the row kept for
        // filePath. When both exist, the later time wins. On a tie, oldData stays and record's
        // path loses its history and download record.
        Cursor cursor = null;
        try {
            BookHistoryStore historyDao = BookDataManager.getHistoryStore();

            // An empty action returns before any query, and the finally block still runs.
            String action = params.getActionName();
            if (TextUtils.isEmpty(action))
                return;

            BookmarkRecord record = null;

            // Each action picks its query: magazine by state name with type 3, comic by state name
            // with type 1, online actions by book id and site with 0, and local book actions by
            // book id with type 2.
            if (action.equals("readmag")) {
                //读杂志
                PageState state = BookLookup.getMagazineState(UrlUtils.decode(params.getUrl()));
                state.setMode(PageState.MODE_MAGAZINE);
                cursor = historyDao.queryHistory(state.getName(), 3);
            } else if (action.equals("readcomic")) {
                //读漫画
                PageState state = BookLookup.getComicState(UrlUtils.decode(params.getUrl()));
                state.setMode(PageState.MODE_COMIC);
                cursor = historyDao.queryHistory(state.getName(), 1);
            } else if (action.equals("readonline") || action.equals("listenonline")) {
                //在线阅读
                Book onlineBook = BookLookup.getBook(params.getUrl());
                cursor = historyDao.queryOnlineHistory(onlineBook.getBookId(), onlineBook.getSiteId(), 0);
            } else if (action.equals("readbook") || action.equals("listenbook")) {
                //读取浏览记录
                cursor = historyDao.queryHistory(BookLookup.getBook(params.getUrl()).getBookId(), 2);
            }

            // Only the first row is used. Columns: 0 path, 1 book name, 2 offset, 3 page index, 4
            // mark type, 5 time, 7 percent, 8 summary, 9 chapter index, 13 site name, 15 text
            // length.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                record = new BookmarkRecord();
                record.setFilePath(cursor.getString(0));
                record.setPercent(cursor.getInt(7));
                record.setTime(cursor.getLong(5));
                record.setOffset(cursor.getLong(2));
                record.setBookName(cursor.getString(1));
                record.setPageIndex(cursor.getInt(3));
                record.setTextLength(cursor.getInt(15));
                record.setSummary(cursor.getString(8));
                record.setChapterIndex(cursor.getInt(9));
                record.setSiteName(cursor.getString(13));
                record.setActionUrl(params.toString());
                record.setMarkType(cursor.getInt(4));
            }

            // The history row already stored for the new path, if any.
            BookmarkRecord oldData = historyDao.findBookmark(filePath);
            // Without a row found through the URL, nothing is changed.
            if (record != null) {//旧文件阅读记录存在
                if (oldData != null) {//新文件阅读记录存在，比较时间，保留最新记录
                    // filePath's row is deleted before saveHistoryRecord writes a new one. If
                    // that save fails, oldData is saved again so the path keeps its earlier row.
                    if (record.getTime() > oldData.getTime()) {
                        //旧文件的阅读记录最新
                        historyDao.deleteHistory(filePath);
                        //将旧文件的阅读记录转存到新的文件上来
                        //如果转存成功的话，则删除旧文件的阅读记录
                        //如果转存失败的话，则恢复新文件原有的阅读记录
                        if (saveHistoryRecord(action, filePath, oldChapterIndexs, record, historyDao)) {
                            // After a successful move, both the history row and the download row
                            // for the old path are removed.
                            historyDao.deleteHistory(record.getFilePath());
                            BookDataManager.getDownloadDao().deleteByPath(record.getFilePath());
                        } else {
                            //保留新的阅读记录
                            historyDao.saveHistory(oldData);
                        }
                    } else {
                        //删掉旧文件的阅读记录
                        historyDao.deleteHistory(record.getFilePath());
                        // For example, record time 100 against oldData time 150 comes here: the
                        // new path keeps its row.
                        BookDataManager.getDownloadDao().deleteByPath(record.getFilePath());
                    }
                } else {
                    //新文件不存在阅读记录，直接转储
                    if (saveHistoryRecord(action, filePath, oldChapterIndexs, record, historyDao)) {
                        //将旧文件的阅读记录删除
                        historyDao.deleteHistory(record.getFilePath());
                        // With no row for the new path, the old path's history and download rows
                        // are removed only if the save succeeds. Otherwise both stay.
                        BookDataManager.getDownloadDao().deleteByPath(record.getFilePath());
                    }
                }
            }
        } catch (Exception e) {
            // An exception leaves whatever deletes and saves already ran, and the cursor is still
            // closed below.
            Logger.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * Accepts an existing file whose name ends in .ndb, ignoring case, when it opens as a valid
     * NdbBook whose title equals the given title exactly, with case counting. A null file, a
     * non-.ndb file or an empty title is rejected.
     */
    public static class NdbTitleFilter implements FileFilter {
        private String title;

        public NdbTitleFilter(String title) {
            this.title = title;
        }

        @Override
        public boolean accept(File src) {
            boolean bRet = false;
            if (src == null) return false;

            String bookTitle = "";
            NdbBook book = null;

            if (src.exists() && src.isFile()) {
                String lowerCaseName = src.getName().toLowerCase();
                if (lowerCaseName.endsWith(".ndb")) {
                    // Unlike syncDownloadedBook, this does not clear the NdbBook cache before
                    // opening.
                    book = NdbBook.open(src.getAbsolutePath());
                    if ((book != null) && book.isValid()) {
                        bookTitle = book.getTitle();
                        if (!TextUtils.isEmpty(bookTitle) && bookTitle.equals(title))
                            bRet = true;
                    }
                }
            }
            return bRet;
        }
    }

    /**
     * Accepts existing .ndl files whose info title and name, both lowercased, are equal. Any read
     * error is logged and the file is rejected.
     */
    public static class NdlTitleFilter implements FileFilter {
        private String name;

        /**
         * The name is lowercased on each accept call. A null name makes each call throw inside the
         * try, so every file is rejected.
         */
        public NdlTitleFilter(String name) {
            this.name = name;
        }

        @Override
        public boolean accept(File src) {
            boolean bRet = false;
            if (src == null) return false;

            BookInfo info = null;
            try {
                if (src.exists() && src.isFile()) {
                    String lowerCaseName = src.getName().toLowerCase();
                    if (lowerCaseName.endsWith(".ndl")) {
                        info = BookFormatUtil.getBookInfo(src.getAbsolutePath());
                        // A null title also throws here and is caught, so that file is rejected
                        // rather than ending the scan.
                        if (info != null && info.getTitle().toLowerCase().equals(name.toLowerCase()))
                            bRet = true;
                    }
                }
            } catch (Exception e) {
                Logger.e(e);
            }
            return bRet;
        }
    }
}
