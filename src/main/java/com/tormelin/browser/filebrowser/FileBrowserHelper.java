/*
 * Routes a chosen file or a reading-history record to the matching reader screen, and gives the
 * file browser its listings, sorting, icons and rename or move checks. Opening mostly decides by
 * the name's ending. Archive, NDZ, text, CHM and epub files also read the history store, so
 * reading resumes at the saved chapter and offsets, which reach the viewer as Bundle extras. Web
 * books resume from stored chapter rows or, when none exist, fetch the chapter list and the
 * chapter text over the network. Sorting follows the mode saved in SettingManager, and the
 * comparator for a path is cached in static fields that every instance shares.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.bookread.epub.EpubBook;
import com.tormelin.bookread.epub.EpubChapter;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.ndb.MagazineDispatchActivity;
import com.tormelin.bookread.ndb.dialog.DialogUtil;
import com.tormelin.bookread.ndz.ChapterLoader;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.umd.UMDContents;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.bookshelf.BookFileHelper;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.compressfile.ArchiveOpener;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.browser.sort.FileComparator;
import com.tormelin.browser.sort.FileNameComparator;
import com.tormelin.browser.sort.ItemNameComparator;
import com.tormelin.browser.sort.LibraryTimeComparator;
import com.tormelin.browser.sort.ReadTimeComparator;
import com.tormelin.changdulib.parser.ndb.NdbBook;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.changdulib.util.XmlUtils;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.favorite.data.BookmarkRecord;
import com.tormelin.favorite.data.FavoriteItem;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.DialogHelper;
import com.tormelin.util.file.FileListing;
import com.tormelin.sensor.ActivityViewConfig;
import com.tormelin.sensor.SkinManager;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.webbook.WebBookDownloadManager;
import com.tormelin.webbook.HtmlExtractor;
import com.tormelin.webbook.WebBookApi;
import com.tormelin.webbook.WebBookSettings;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.webbook.pojo.IdData;
import com.tormelin.webbook.pojo.SiteData;
import com.tormelin.webbook.pojo.WebChapter;
import com.tormelin.webbook.pojo.WebChapterList;
import com.tormelin.zip.ZipJNIInterface;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.google.gson.Gson;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each instance is tied to the Activity that starts every reader screen it opens. The static
 * helpers need no instance and read resources through ApplicationInit.appContext instead.
 */
public class FileBrowserHelper {
    public static final int FONT_DIR_MAX = 12;
    public static final String IS_FROM_EXTERNAL = "isFromExternal";
    /**
     * These are the sort modes read by createSorterForPath, the sort dialog and SettingManager's
     * saved mode. Mode 1 orders by library time, mode 2 by read time, and any other value,
     * including 0, by file name.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SORT_BY_LIBRARY_TIME = 1;
    public static final int MODE_SORT_BY_READ_TIME = 2;
    /**
     * openFileWithDelete sets this once the space check passes and resets it to null where that
     * call finishes, including the early returns in its zip branch. When the space check fails it
     * is never touched.
     */
    public static File pendingFile = null;
    Activity activity;
    private BookHistoryStore database;
    /**
     * Entries are indexed by position in R.array.list_file. Slot 0 is never filled, so
     * getFileFilter gives null for type 0, meaning no filtering.
     */
    private FileFilter[] fileFilters;
    /**
     * Resolved once, when the class loads, so ApplicationInit.appContext must already be set by
     * then. isBrowsableFolder compares root-relative paths against it to hide the font folder.
     */
    private static final String FONT_PATH_SUFFIX = File.separator + ApplicationInit.appContext.getString(R.string.font);
    /**
     * Shared by every instance. createSorterForPath rebuilds it only when the requested mode
     * differs from cachedSortMode or nothing has been cached yet.
     */
    private static FileComparator<Object> cachedSorter = null;
    /**
     * Starts at 1, but the null cachedSorter still forces a build on the first call, whatever mode
     * is asked for.
     */
    private static int cachedSortMode = 1;
    private SettingManager setting = SettingManager.getInstance();

    public static FileBrowserHelper create(Activity activity) {
        return new FileBrowserHelper(activity);
    }

    public static FileBrowserHelper createWithFlag(Activity activity, boolean archivedFiles) {
        return new FileBrowserHelper(activity, archivedFiles);
    }

    /** Returns the cached sorter when the mode is unchanged; paths outside the root always sort by name. */
    public static FileComparator<Object> createSorterForPath(String path, int sortMode) {
        // For example, with root /sdcard/app, a call for /sdcard/Download with mode 2 switches to
        // mode 0 and gets a FileNameComparator.
        if (!path.startsWith(ChapterPathResolver.getRootPath())) {
            sortMode = 0;
        }
        if (cachedSortMode != sortMode || cachedSorter == null) {
            switch (sortMode) {
                case 1:
                    cachedSorter = new LibraryTimeComparator(new String(path));
                    break;
                case 2:
                    cachedSorter = new ReadTimeComparator();
                    break;
                default:
                    cachedSorter = new FileNameComparator();
                    break;
            }
            // The mode is recorded after the build, so the next call with the same mode returns
            // this same instance. listPaths and splitAndSortFiles both rely on this.
            cachedSortMode = sortMode;
        }
        return cachedSorter;
    }

    /**
     * Unlike createSorterForPath, this builds a fresh comparator on every call and does no root
     * check. For mode 1 the whole array goes to the library-time comparator.
     */
    public static FileComparator<Object> createSorterForFiles(File[] fileArray, int sortMode) {
        switch (sortMode) {
            case 1:
                return new LibraryTimeComparator(fileArray);
            case 2:
                return new ReadTimeComparator();
            default:
                return new FileNameComparator();
        }
    }

    /**
     * Same mapping as createSorterForFiles, but mode 1 hands the list itself to the library-time
     * comparator, and nothing is cached.
     */
    public static FileComparator<Object> createSorterForList(ArrayList<File> files, int sortMode) {
        switch (sortMode) {
            case 1:
                return new LibraryTimeComparator(files);
            case 2:
                return new ReadTimeComparator();
            default:
                return new FileNameComparator();
        }
    }

    private FileBrowserHelper(Activity activity, boolean archivedFiles) {
        this(activity);
    }

    /**
     * Gets the history store and builds a SuffixFileFilter for each entry of R.array.list_file
     * after the first. For example, with three entries [a, b, c], slots 1 and 2 get filters and
     * slot 0 stays null.
     */
    private FileBrowserHelper(Activity activity) {
        this.activity = activity;
        this.database = BookDataManager.getHistoryStore();
        String[] fileTypes = activity.getResources().getStringArray(R.array.list_file);
        int len = fileTypes.length;
        this.fileFilters = new FileFilter[len];
        for (int i = 1; i < len; i++) {
            this.fileFilters[i] = new SuffixFileFilter(fileTypes[i]);
        }
    }

    /**
     * Delegates to FileListing.search with one filter built from the type index, the size index
     * and the keyword. Progress goes to the given ScanProgress, and release() stops the search.
     */
    public File[] listFilesWithCallback(File dir, String keyword, int typeIndex, int sizeIndex, ScanProgress progress) {
        return FileListing.search(dir, new SearchFileFilter(typeIndex, sizeIndex, keyword), progress);
    }

    /**
     * Lists dir, keeping the entries that a ContentSearchFilter built from the filter text
     * accepts.
     */
    public File[] listFilesByName(File dir, String filter, boolean hideDefaultFile) {
        return FileListing.listFiles(dir, new ContentSearchFilter(filter), true);
    }

    /**
     * Uses the same name filter as listFilesByName and also limits results to names ending with
     * one of the given extensions.
     */
    public File[] listFilesByNameAndTypes(File root, String name, boolean ignoreCase, String[] extensions) {
        return FileListing.listFilesWithEndings(root, new ContentSearchFilter(name), true, extensions);
    }

    /**
     * A positive type indexes fileFilters and must be below the length of R.array.list_file, or
     * the array access throws. Zero or a negative type gives null, which listFilesByFilter passes
     * on to FileListing.
     */
    public FileFilter getFileFilter(int type) {
        if (type > 0) {
            return this.fileFilters[type];
        }
        return null;
    }

    public File[] listFilesByFilter(File dir, int type, boolean hideDefaultFile) {
        return FileListing.listFiles(dir, getFileFilter(type), hideDefaultFile);
    }

    /**
     * Stops a search started through listFilesWithCallback. Call it when the browser no longer
     * needs results.
     */
    public void release() {
        FileListing.stopSearch();
    }

    /**
     * Opens the file without refreshing the bookshelf afterwards.
     */
    public void openFile(File file) {
        openFileWithDelete(file, false);
    }

    /**
     * When delete is true, BookshelfManager.refresh(file, true) runs after the reader has been
     * started. This happens both at the end and on the zip branch's early returns, each of which
     * runs its own refresh before returning.
     */
    public void openFileWithDelete(File file2Open, boolean delete) {
        // When the available-space check fails (it is passed 1024 and its own message), nothing
        // opens and pendingFile keeps its old value.
        if (ClickGuard.checkAvailableSpace(1024L, R.string.availale_not_enough_shelf)) {
            pendingFile = file2Open;
            // A missing or null file only shows a toast. It still falls through to the refresh and
            // the pendingFile reset at the end.
            if (file2Open == null || !file2Open.exists()) {
                ToastUtil.show(R.string.file_not_exist);
            } else {
                // The name is lowercased once here, so the archive, epub and CHM tests below
                // ignore case.
                String fileName = file2Open.getName().toLowerCase();
                String absolutePath = file2Open.getAbsolutePath();
                // Archives use history. With no history row the archive browser opens. With a row,
                // the saved entry opens directly in the viewer for its type.
                if (isArchiveName(fileName)) {
                    try {
                        // The inner try handles failures while using the history row by dropping
                        // it and reopening the archive browser. The outer try only logs what
                        // escapes from that fallback.
                        Cursor c = this.database.queryHistory(absolutePath);
                        try {
                            if (c == null || c.getCount() <= 0) {
                                Intent intent = new Intent(this.activity, CompressFileActivity.class);
                                intent.putExtra("compressfilepath", absolutePath);
                                this.activity.startActivity(intent);
                            } else {
                                // Rebuilds the saved position from the cursor's first row: column
                                // 0 path, 1 name, 2 location, 3 section offset, 5 time, 7 type, 8
                                // entry name, 9 entry index and 15 actual offset.
                                FavoriteItem bookmark = new FavoriteItem();
                                c.moveToFirst();
                                // Uses the resolved, existing form of the stored path and falls
                                // back to the raw stored value when it cannot be resolved.
                                String existingPath = ChapterPathResolver.findExistingPath(c.getString(0));
                                if (existingPath == null) {
                                    existingPath = c.getString(0);
                                }
                                bookmark.setAbsolutePath(existingPath);
                                bookmark.setType(c.getInt(7));
                                bookmark.setTime(c.getLong(5));
                                bookmark.setLocation(c.getLong(2));
                                bookmark.setName(c.getString(1));
                                bookmark.setSectOffset(c.getInt(3));
                                bookmark.setChapterName(c.getString(8));
                                bookmark.setChapterIndex(c.getInt(9));
                                bookmark.setActualOffset(c.getInt(15));
                                // Zip archives are listed and opened here. RAR entries are
                                // extracted through a dialog in the branch further down.
                                if (fileName.endsWith(".zip")) {
                                    CompressFile compressFile = ArchiveOpener.open(absolutePath);
                                    ArrayList<FileItem> compressList = new ArrayList<>();
                                    ArrayList<String> compressFileNameList = new ArrayList<>();
                                    ArrayList<String> entryIds = new ArrayList<>();
                                    // compressFileNames is sorted by name and goes to the viewer
                                    // as fileList. list is left in the order that entry indexes
                                    // refer to.
                                    ArrayList<String> compressFileNames = compressFile.getAllFiles();
                                    ArrayList<String> list = compressFile.getAllFiles();
                                    // A null listing ends the open with nothing launched. It still
                                    // refreshes the shelf when asked and clears pendingFile. The
                                    // finally block below still closes the cursor.
                                    if (compressFileNames == null) {
                                        if (delete) {
                                            BookshelfManager.refresh(file2Open, true);
                                        }
                                        pendingFile = null;
                                        return;
                                    } else if (list == null) {
                                        if (delete) {
                                            BookshelfManager.refresh(file2Open, true);
                                        }
                                        pendingFile = null;
                                        return;
                                    } else {
                                        Resources res = ApplicationInit.appContext.getResources();
                                        Collections.sort(compressFileNames, new ItemNameComparator(ApplicationInit.appContext));
                                        // Only image, text and HTML entries are kept. Each keeps
                                        // its position in getAllFiles, so the viewer can still
                                        // find the entry after sorting by name. For example,
                                        // entries [b.txt, a.jpg, c.bin] keep a.jpg(1) and
                                        // b.txt(0), and c.bin is dropped.
                                        for (int i = 0; i < list.size(); i++) {
                                            String name = list.get(i);
                                            Drawable imageDrawable = null;
                                            if (ClickGuard.matchesFileEnding(name, R.array.fileEndingImage)) {
                                                imageDrawable = res.getDrawable(R.drawable.image);
                                            } else if (ClickGuard.matchesFileEnding(name, R.array.fileEndingText)) {
                                                imageDrawable = res.getDrawable(R.drawable.text);
                                            } else if (ClickGuard.matchesFileEnding(name, R.array.fileEndingHTML)) {
                                                imageDrawable = res.getDrawable(R.drawable.html);
                                            }
                                            if (imageDrawable != null) {
                                                FileItem fileItem = new FileItem(imageDrawable, name, name);
                                                fileItem.setIndex(i);
                                                compressList.add(fileItem);
                                            }
                                        }
                                        Collections.sort(compressList, new ItemNameComparator(ApplicationInit.appContext));
                                        // filePosition is the saved entry's place in the filtered,
                                        // sorted list, or -1 when its index is not there. In the
                                        // example above with saved index 0, sorting gives [a.jpg,
                                        // b.txt], so b.txt lands at position 1.
                                        int filePosition = -1;
                                        for (int i = 0; i < compressList.size(); i++) {
                                            compressFileNameList.add(compressList.get(i).getTitle());
                                            int index = compressList.get(i).getIndex();
                                            // entryIds holds each kept entry's archive index as
                                            // text, in the same order as compressFileNameList.
                                            // This lets the viewer map a sorted position back to
                                            // the archive.
                                            entryIds.add(Integer.toString(index));
                                            if (index == bookmark.getChapterIndex()) {
                                                filePosition = i;
                                            }
                                        }
                                        // An image entry reuses its copy under /temp when one
                                        // exists. Otherwise it is extracted there by name and
                                        // index. Extraction errors are only logged, so filepath
                                        // can still be null when the viewer starts.
                                        if (endsWithAnyOf(bookmark.getChapterName(), this.activity.getResources().getStringArray(R.array.fileEndingImage))) {
                                            String filepath = ChapterPathResolver.findExistingPath("/temp/" + bookmark.getChapterName());
                                            if (filepath == null) {
                                                IndexedArchive iArchive = new IndexedArchive(ChapterPathResolver.findExistingPath(bookmark.getAbsolutePath()));
                                                try {
                                                    iArchive.extractEntry(bookmark.getChapterName(), bookmark.getChapterName(), bookmark.getChapterIndex());
                                                } catch (Exception e) {
                                                    Logger.e(e);
                                                }
                                                filepath = ChapterPathResolver.findExistingPath("/temp/" + bookmark.getChapterName());
                                            }
                                            Intent intent = new Intent(this.activity, VipImage.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("absolutePath", filepath);
                                            bundle.putString("from", "RARBrowser");
                                            bundle.putBoolean("isFromHistory", true);
                                            bundle.putStringArrayList("filePathList", compressFileNameList);
                                            bundle.putStringArrayList("fileList", compressFileNames);
                                            bundle.putStringArrayList("compressEntryIdList", entryIds);
                                            bundle.putInt("filePosition", filePosition);
                                            bundle.putString("compressFileAbsolutePath", bookmark.getAbsolutePath());
                                            intent.putExtras(bundle);
                                            this.activity.startActivity(intent);
                                            // The opened entry name is written to history after
                                            // the viewer is launched, so the next open resumes at
                                            // this image.
                                            BookDataManager.getHistoryStore().updateHistory(bookmark.getAbsolutePath(), bookmark.getChapterName());
                                            // This branch returns, so it does its own refresh and
                                            // reset; the shared ones at the end of the method are
                                            // not reached.
                                            if (delete) {
                                                BookshelfManager.refresh(file2Open, true);
                                            }
                                            pendingFile = null;
                                            return;
                                        }
                                        // Text entries open in TextViewerActivity at the saved
                                        // location and offsets. The chapter file is the first
                                        // resolved path, else the second, else the archive path
                                        // itself.
                                        if (endsWithAnyOf(bookmark.getChapterName(), this.activity.getResources().getStringArray(R.array.fileEndingText))) {
                                            ChapterPath chapterPath = ChapterPathResolver.resolve(bookmark.getAbsolutePath(), 0L);
                                            String chapterFile = chapterPath.hasFirstPath() ? chapterPath.getFirstPath() : chapterPath.getSecondPath();
                                            if (chapterFile == null) {
                                                chapterFile = bookmark.getAbsolutePath();
                                            }
                                            Intent intent = new Intent(this.activity, TextViewerActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("chapterName", bookmark.getChapterName());
                                            bundle.putString("absolutePath", chapterFile);
                                            bundle.putLong("location", bookmark.getLocation());
                                            bundle.putInt("sectOffset", bookmark.getSectOffset());
                                            bundle.putInt("actualOffset", bookmark.getActualOffset());
                                            bundle.putInt("chapterIndex", bookmark.getChapterIndex());
                                            bundle.putString("from", "RARBrowser");
                                            bundle.putStringArrayList("filePathList", compressFileNameList);
                                            bundle.putStringArrayList("fileList", compressFileNames);
                                            bundle.putStringArrayList("compressEntryIdList", entryIds);
                                            bundle.putInt("filePosition", filePosition);
                                            bundle.putString("compressFileAbsolutePath", absolutePath);
                                            intent.putExtras(bundle);
                                            this.activity.startActivity(intent);
                                        } else if (endsWithAnyOf(bookmark.getChapterName(), ApplicationInit.appContext.getResources().getStringArray(R.array.fileEndingHTML))) {
                                            // Same launch as the text branch. An entry whose saved
                                            // name matches none of the image, text or HTML endings
                                            // opens nothing.
                                            ChapterPath chapterPath = ChapterPathResolver.resolve(bookmark.getAbsolutePath(), 0L);
                                            String chapterFile = chapterPath.hasFirstPath() ? chapterPath.getFirstPath() : chapterPath.getSecondPath();
                                            if (chapterFile == null) {
                                                chapterFile = bookmark.getAbsolutePath();
                                            }
                                            Intent intent = new Intent(this.activity, TextViewerActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("chapterName", bookmark.getChapterName());
                                            bundle.putString("absolutePath", chapterFile);
                                            bundle.putLong("location", bookmark.getLocation());
                                            bundle.putInt("sectOffset", bookmark.getSectOffset());
                                            bundle.putInt("actualOffset", bookmark.getActualOffset());
                                            bundle.putInt("chapterIndex", bookmark.getChapterIndex());
                                            bundle.putString("from", "RARBrowser");
                                            bundle.putStringArrayList("filePathList", compressFileNameList);
                                            bundle.putStringArrayList("fileList", compressFileNames);
                                            bundle.putStringArrayList("compressEntryIdList", entryIds);
                                            bundle.putInt("filePosition", filePosition);
                                            bundle.putString("compressFileAbsolutePath", absolutePath);
                                            intent.putExtras(bundle);
                                            this.activity.startActivity(intent);
                                        }
                                    }
                                } else if (fileName.endsWith(".rar")) {
                                    // RAR entries are extracted through a dialog from
                                    // DialogHelper. RarEntryCallback is given this helper and the
                                    // rebuilt bookmark.
                                    DialogHelper.extractRarEntry(this.activity, bookmark.getAbsolutePath(), bookmark.getChapterName(), new RarEntryCallback(this, bookmark));
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while reading or using the history row deletes that row
                            // and falls back to the archive browser, so a stale record does not
                            // block opening the archive.
                            Logger.e(e);
                            BookDataManager.getHistoryStore().deleteHistory(absolutePath);
                            Intent intent = new Intent(this.activity, CompressFileActivity.class);
                            intent.putExtra("compressfilepath", absolutePath);
                            this.activity.startActivity(intent);
                        } finally {
                            // Runs in every case, including the early returns in the zip branch,
                            // so the history cursor is always closed here.
                            if (c != null && !c.isClosed()) {
                                c.close();
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                } else if (isFileTypeOf(fileName, R.array.fileEndingText)) {
                    // Text and HTML files pass along their sibling files of the same type, sorted
                    // by the saved mode, so the viewer can step between them.
                    openTextViewer(absolutePath, null, listPaths(file2Open, R.array.fileEndingText), delete);
                } else if (isFileTypeOf(fileName, R.array.fileEndingHTML)) {
                    openTextViewer(absolutePath, null, listPaths(file2Open, R.array.fileEndingHTML), delete);
                } else if (isFileTypeOf(fileName, R.array.fileEndingImage)) {
                    // Images get the same sibling list and open through openImageViewer, which
                    // waits for a result.
                    openImageViewer(absolutePath, listPaths(file2Open, R.array.fileEndingImage));
                } else if (isFileTypeOf(fileName, R.array.fileEndingNDZ)) {
                    // NDZ opens resume only when the history row has a chapter name. With no row
                    // or an empty name, the file opens with location -2 and no chapter.
                    Bundle bundle = new Bundle();
                    Cursor c = null;
                    try {
                        c = this.database.queryHistory(absolutePath);
                        if (c == null || c.getCount() <= 0) {
                            bundle.putString("absolutePath", absolutePath);
                            bundle.putLong("location", -2L);
                        } else {
                            c.moveToFirst();
                            String chapterName = c.getString(8);
                            if (TextUtils.isEmpty(chapterName)) {
                                bundle.putString("absolutePath", absolutePath);
                                bundle.putLong("location", -2L);
                            } else {
                                // The resolved path can be null when the stored one no longer
                                // exists. The emptiness check below then only logs and opens
                                // nothing.
                                bundle.putString("absolutePath", ChapterPathResolver.findExistingPath(c.getString(0)));
                                bundle.putString("chapterName", chapterName);
                                bundle.putLong("location", c.getLong(2));
                                bundle.putInt("sectOffset", c.getInt(3));
                                bundle.putInt("actualOffset", c.getInt(15));
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    } finally {
                        this.database.closeCursor(c);
                    }
                    // ChapterLoader starts only with a non-empty path. This covers a lookup that
                    // threw before anything was put into the bundle.
                    if (TextUtils.isEmpty(bundle.getString("absolutePath"))) {
                        Log.e("FileBrowserHelper", "openFile absolutePath null");
                    } else {
                        ChapterLoader.start(this.activity, bundle);
                    }
                } else if (isFileTypeOf(fileName, R.array.fileEndingNDB)) {
                    openNdbFile(file2Open);
                } else if (isFileTypeOf(fileName, R.array.fileEndingUMD)) {
                    Intent intent = new Intent(this.activity, UMDContents.class);
                    intent.putExtra("absolutePath", absolutePath);
                    intent.putExtra("from", "FileBrowser");
                    this.activity.startActivity(intent);
                } else if (isFileTypeOf(fileName, R.array.fileEndingCBR) || isFileTypeOf(fileName, R.array.fileEndingCBZ)) {
                    // CBR and CBZ comics go to ComicActivity with a file URI as the Intent data
                    // and no history lookup.
                    Intent intent = new Intent(this.activity, ComicActivity.class);
                    intent.setData(Uri.fromFile(new File(absolutePath)));
                    this.activity.startActivity(intent);
                } else if (isChmName(fileName)) {
                    // CHM and epub files use the history-aware viewers. The epub path also checks
                    // that its chapter can be prepared before launching.
                    openChapterViewer(absolutePath, null, delete);
                } else if (isEpubName(fileName)) {
                    openWebChapterViewer(absolutePath, null, delete);
                } else if (BookFormatUtil.isNdl(fileName)) {
                    // Packages recognised by BookFormatUtil.isNdl are opened through the
                    // BookInfo.xml they contain. A name matching no branch opens nothing but still
                    // reaches the refresh below.
                    openZipBook(absolutePath, delete);
                }
            }
            // Reached after every branch that did not return early, including the missing-file
            // toast and a name that matched no branch.
            if (delete) {
                BookshelfManager.refresh(file2Open, true);
            }
            pendingFile = null;
        }
    }

    /**
     * The order of checks matters. An NDB key in the path is checked first, then a non-empty
     * NdAction, then whether the file exists, and only then the ending. So online records open
     * even when no local file exists.
     */
    public void openHistoryItem(BookmarkRecord bookmarkRecord) {
        String absolutePath = bookmarkRecord.getAbsolutePath();
        // NdbKeyParser reads the path itself. Online keys go to NdActionDispatcher; valid offline
        // keys go to the magazine dispatcher by path.
        NdbKeyParser ndbKeyParser = new NdbKeyParser(absolutePath);
        if (ndbKeyParser.isValid()) {
            if (ndbKeyParser.isOnline()) {
                NdActionDispatcher.getInstance(this.activity).openBookmark(bookmarkRecord);
                return;
            }
            Intent intent = new Intent(this.activity, MagazineDispatchActivity.class);
            intent.putExtra("absolutePath", absolutePath);
            this.activity.startActivity(intent);
        } else if (bookmarkRecord.getNdAction() != null && !bookmarkRecord.getNdAction().equals("")) {
            NdActionDispatcher.getInstance(this.activity).openBookmark(bookmarkRecord);
        } else if (!new File(absolutePath).exists()) {
            // Every branch below assumes the file is on disk.
            ToastUtil.show(R.string.common_message_fileNotExist);
        } else if (absolutePath.toLowerCase().endsWith(".txt")) {
            // .txt records resume at location, section offset and actual offset. No chapter name
            // or index is passed.
            Intent intent = new Intent(this.activity, TextViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("absolutePath", bookmarkRecord.getAbsolutePath());
            bundle.putLong("location", bookmarkRecord.getLocation());
            bundle.putInt("sectOffset", bookmarkRecord.getSectOffset());
            bundle.putInt("actualOffset", bookmarkRecord.getActualOffset());
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
        } else if (absolutePath.toLowerCase().endsWith(".zip")) {
            // Builds the same entry lists as openFileWithDelete does for zip files, with the
            // record's chapter index choosing filePosition. A null listing returns with nothing
            // opened.
            CompressFile compressFile = ArchiveOpener.open(bookmarkRecord.getAbsolutePath());
            ArrayList<FileItem> compressList = new ArrayList<>();
            ArrayList<String> compressFileNameList = new ArrayList<>();
            ArrayList<String> entryIds = new ArrayList<>();
            ArrayList<String> compressFileNames = compressFile.getAllFiles();
            ArrayList<String> list = compressFile.getAllFiles();
            if (compressFileNames == null || list == null) {
                return;
            }
            Resources res = ApplicationInit.appContext.getResources();
            Collections.sort(compressFileNames, new ItemNameComparator(ApplicationInit.appContext));
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i);
                Drawable imageDrawable = null;
                if (ClickGuard.matchesFileEnding(name, R.array.fileEndingImage)) {
                    imageDrawable = res.getDrawable(R.drawable.image);
                } else if (ClickGuard.matchesFileEnding(name, R.array.fileEndingText)) {
                    imageDrawable = res.getDrawable(R.drawable.text);
                } else if (ClickGuard.matchesFileEnding(name, R.array.fileEndingHTML)) {
                    imageDrawable = res.getDrawable(R.drawable.html);
                }
                if (imageDrawable != null) {
                    FileItem fileItem = new FileItem(imageDrawable, name, name);
                    fileItem.setIndex(i);
                    compressList.add(fileItem);
                }
            }
            Collections.sort(compressList, new ItemNameComparator(ApplicationInit.appContext));
            int filePosition = -1;
            for (int i = 0; i < compressList.size(); i++) {
                compressFileNameList.add(compressList.get(i).getTitle());
                int index = compressList.get(i).getIndex();
                entryIds.add(Integer.toString(index));
                if (index == bookmarkRecord.getChapterIndex()) {
                    filePosition = i;
                }
            }
            // Unlike openFileWithDelete, the image entry is always extracted again here; a failed
            // extraction shows a toast and opens nothing.
            if (StringUtil2.endsWithAny(bookmarkRecord.getChapterName(), ApplicationInit.appContext.getResources().getStringArray(R.array.fileEndingImage))) {
                IndexedArchive iArchive = new IndexedArchive(bookmarkRecord.getAbsolutePath());
                try {
                    iArchive.extractEntry(bookmarkRecord.getChapterName(), bookmarkRecord.getChapterName(), bookmarkRecord.getChapterIndex());
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtil.show(R.string.unzip_fail);
                    return;
                }
                // The path is /temp followed by the entry name, which is where extractEntry was
                // asked to write it just above.
                String filepath = ChapterPathResolver.toAbsolutePath("/temp/" + bookmarkRecord.getChapterName());
                Intent intent = new Intent(this.activity, VipImage.class);
                Bundle bundle = new Bundle();
                bundle.putString("absolutePath", filepath);
                bundle.putString("from", "RARBrowser");
                bundle.putBoolean("isFromHistory", true);
                bundle.putStringArrayList("filePathList", compressFileNameList);
                bundle.putStringArrayList("fileList", compressFileNames);
                bundle.putStringArrayList("compressEntryIdList", entryIds);
                bundle.putInt("filePosition", filePosition);
                bundle.putString("compressFileAbsolutePath", absolutePath);
                intent.putExtras(bundle);
                this.activity.startActivity(intent);
                BookDataManager.getHistoryStore().updateHistory(bookmarkRecord.getAbsolutePath(), bookmarkRecord.getChapterName());
            } else {
                // Any non-image entry, HTML or not, opens in the text viewer. It gets the archive
                // path itself as absolutePath and the entry name as chapterName.
                Intent intent = new Intent(this.activity, TextViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("chapterName", bookmarkRecord.getChapterName());
                bundle.putString("absolutePath", bookmarkRecord.getAbsolutePath());
                bundle.putLong("location", bookmarkRecord.getLocation());
                bundle.putInt("sectOffset", bookmarkRecord.getSectOffset());
                bundle.putInt("actualOffset", bookmarkRecord.getActualOffset());
                bundle.putInt("chapterIndex", bookmarkRecord.getChapterIndex());
                bundle.putString("from", "RARBrowser");
                bundle.putStringArrayList("filePathList", compressFileNameList);
                bundle.putStringArrayList("fileList", compressFileNames);
                bundle.putStringArrayList("compressEntryIdList", entryIds);
                bundle.putInt("filePosition", filePosition);
                bundle.putString("compressFileAbsolutePath", bookmarkRecord.getAbsolutePath());
                intent.putExtras(bundle);
                this.activity.startActivity(intent);
            }
        } else if (absolutePath.toLowerCase().endsWith(".rar")) {
            // The saved entry's name is both the entry to extract and the title handed to
            // RarHistoryEntryCallback, along with the archive path.
            String title = bookmarkRecord.getChapterName();
            DialogHelper.extractRarEntry(this.activity, bookmarkRecord.getAbsolutePath(), bookmarkRecord.getChapterName(), new RarHistoryEntryCallback(this, absolutePath, title));
        } else if (absolutePath.toLowerCase().endsWith(".ndz")) {
            // Resumes straight from the record's chapter and offsets without asking the history
            // store again.
            Bundle bundle = new Bundle();
            bundle.putString("absolutePath", bookmarkRecord.getAbsolutePath());
            bundle.putString("chapterName", bookmarkRecord.getChapterName());
            bundle.putLong("location", bookmarkRecord.getLocation());
            bundle.putInt("sectOffset", bookmarkRecord.getSectOffset());
            bundle.putInt("actualOffset", bookmarkRecord.getActualOffset());
            ChapterLoader.start(this.activity, bundle);
        } else if (absolutePath.toLowerCase().endsWith(".ndb") || absolutePath.toLowerCase().endsWith(".ndp")) {
            // Books that do not parse get a failure dialog. Type 1 opens as text, types 2 and 3
            // open in the magazine dispatcher, and other types open nothing. An online magazine's
            // history names its downloaded page file (.ndp), an NDB book too.
            NdbBook ndbBook = NdbBook.parse(bookmarkRecord.getAbsolutePath());
            if (ndbBook == null || !ndbBook.isValid()) {
                String msg = ApplicationInit.appContext.getString(R.string.can_not_open_ndb);
                DialogUtil.showOpenFailDialog(this.activity, msg, bookmarkRecord.getAbsolutePath());
                return;
            }
            int bookType = ndbBook.getBookType();
            if (bookType == 1) {
                Intent intent = new Intent(this.activity, TextViewerActivity.class);
                intent.putExtra("absolutePath", bookmarkRecord.getAbsolutePath());
                intent.putExtra("location", bookmarkRecord.getLocation());
                intent.putExtra("sectOffset", bookmarkRecord.getSectOffset());
                intent.putExtra("actualOffset", bookmarkRecord.getActualOffset());
                this.activity.startActivity(intent);
            } else if (bookType == 2 || bookType == 3) {
                Intent intent = new Intent(this.activity, MagazineDispatchActivity.class);
                intent.setDataAndType(Uri.fromFile(new File(bookmarkRecord.getAbsolutePath())), "nd.android.file/ndb");
                this.activity.startActivity(intent);
            }
        } else if (bookmarkRecord.getAbsolutePath().toLowerCase().endsWith(".umd")) {
            Intent intent = new Intent(this.activity, UMDContents.class);
            intent.putExtra("absolutePath", bookmarkRecord.getAbsolutePath());
            intent.putExtra("from", "FileBrowser");
            this.activity.startActivity(intent);
        } else if (bookmarkRecord.getAbsolutePath().toLowerCase().endsWith(".gif")) {
            Intent intent = new Intent(this.activity, VipImage.class);
            Bundle bundle = new Bundle();
            bundle.putString("absolutePath", bookmarkRecord.getAbsolutePath());
            intent.putExtra("from", "directory");
            File[] files = new File(bookmarkRecord.getAbsolutePath()).getParentFile().listFiles(new ResourceImageFileFilter(this));
            Arrays.sort(files, new FileNameComparator());
            ArrayList<String> list = new ArrayList<>();
            for (File file : files) {
                list.add(file.getAbsolutePath());
            }
            bundle.putStringArrayList("fileList", list);
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
        } else if (bookmarkRecord.getAbsolutePath().toLowerCase().endsWith(".bmp") || bookmarkRecord.getAbsolutePath().toLowerCase().endsWith(".jpg")) {
            Intent intent = new Intent(this.activity, VipImage.class);
            Bundle bundle = new Bundle();
            bundle.putString("absolutePath", bookmarkRecord.getAbsolutePath());
            bundle.putString("from", "directory");
            File[] files = new File(bookmarkRecord.getAbsolutePath()).getParentFile().listFiles(new AppImageFileFilter(this));
            Arrays.sort(files, new FileNameComparator());
            ArrayList<String> list = new ArrayList<>();
            for (File file : files) {
                list.add(file.getAbsolutePath());
            }
            bundle.putStringArrayList("fileList", list);
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
        } else if (bookmarkRecord.getAbsolutePath().endsWith(".html") || bookmarkRecord.getAbsolutePath().endsWith(".htm")) {
            Intent intent = new Intent(this.activity, TextViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("absolutePath", bookmarkRecord.getAbsolutePath());
            bundle.putLong("location", bookmarkRecord.getLocation());
            bundle.putInt("sectOffset", bookmarkRecord.getSectOffset());
            bundle.putInt("actualOffset", bookmarkRecord.getActualOffset());
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
        } else if (bookmarkRecord.getAbsolutePath().endsWith(".chm")) {
            Intent intent = new Intent(this.activity, TextViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("absolutePath", bookmarkRecord.getAbsolutePath());
            bundle.putLong("location", bookmarkRecord.getLocation());
            bundle.putInt("sectOffset", bookmarkRecord.getSectOffset());
            bundle.putInt("actualOffset", bookmarkRecord.getActualOffset());
            bundle.putInt("chapterIndex", bookmarkRecord.getChapterIndex());
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
        } else if (bookmarkRecord.getAbsolutePath().endsWith(".epub")) {
            Intent intent = new Intent(this.activity, TextViewerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("absolutePath", bookmarkRecord.getAbsolutePath());
            bundle.putLong("location", bookmarkRecord.getLocation());
            bundle.putInt("sectOffset", bookmarkRecord.getSectOffset());
            bundle.putInt("actualOffset", bookmarkRecord.getActualOffset());
            bundle.putInt("chapterIndex", bookmarkRecord.getChapterIndex());
            intent.putExtras(bundle);
            this.activity.startActivity(intent);
        } else if (bookmarkRecord.getAbsolutePath().toLowerCase().endsWith(".cbr") || bookmarkRecord.getAbsolutePath().toLowerCase().endsWith(".cbz")) {
            Intent intent = new Intent(this.activity, ComicActivity.class);
            intent.setData(Uri.fromFile(new File(bookmarkRecord.getAbsolutePath())));
            this.activity.startActivity(intent);
        }
    }

    /**
     * Builds the viewer bundle from history. With a chapter name it reads that chapter's row;
     * otherwise it reads the file's row. When there is no row the location keys are left out, so
     * the viewer starts from the beginning.
     */
    private void openTextViewer(String path, String chapterName, ArrayList<String> arrPath, boolean delete) {
        Intent intent = new Intent(this.activity, TextViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "filebrowser");
        bundle.putString("absolutePath", path);
        bundle.putStringArrayList("fileList", arrPath);
        Cursor c = null;
        try {
            if (chapterName != null) {
                bundle.putString("chapterName", chapterName);
                c = this.database.queryChapterHistory(path, chapterName);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    bundle.putLong("location", c.getLong(2));
                    bundle.putInt("sectOffset", c.getInt(3));
                    bundle.putInt("actualOffset", c.getInt(15));
                }
                c.close();
            } else {
                c = this.database.queryHistory(path);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    bundle.putLong("location", c.getLong(2));
                    bundle.putInt("sectOffset", c.getInt(3));
                    bundle.putInt("actualOffset", c.getInt(15));
                    c.close();
                }
            }
        } catch (Exception e) {
            // A failed lookup is only logged. The viewer still opens, without the saved offsets.
            Logger.e(e);
        } finally {
            // Closes the cursor when an exception skipped the close calls above.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        bundle.putString("from", "filebrowser");
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }

    /**
     * Started with request code 0, so the calling Activity receives the viewer's result. files is
     * the sorted sibling list used for paging.
     */
    private void openImageViewer(String path, ArrayList<String> files) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Intent intent = new Intent(this.activity, VipImage.class);
        Bundle bundle = new Bundle();
        bundle.putString("absolutePath", path);
        bundle.putString("from", "directory");
        bundle.putStringArrayList("fileList", files);
        intent.putExtras(bundle);
        this.activity.startActivityForResult(intent, 0);
    }

    /**
     * Works like openTextViewer but also restores chapterIndex from column 9 and passes no sibling
     * list. Lookup errors are logged and the viewer opens anyway.
     */
    private void openChapterViewer(String path, String chapterName, boolean delete) {
        Cursor cursor = null;
        Intent intent = new Intent(this.activity, TextViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "filebrowser");
        bundle.putString("absolutePath", path);
        try {
            if (chapterName != null) {
                bundle.putString("chapterName", chapterName);
                try {
                    cursor = this.database.queryChapterHistory(path, chapterName);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bundle.putLong("location", cursor.getLong(2));
                        bundle.putInt("sectOffset", cursor.getInt(3));
                        bundle.putInt("actualOffset", cursor.getInt(15));
                        bundle.putInt("chapterIndex", cursor.getInt(9));
                    }
                } catch (Exception e) {
                    Logger.e(e);
                } finally {
                    this.database.closeCursor(cursor);
                }
            } else {
                try {
                    cursor = this.database.queryHistory(path);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bundle.putLong("location", cursor.getLong(2));
                        bundle.putInt("sectOffset", cursor.getInt(3));
                        bundle.putInt("actualOffset", cursor.getInt(15));
                        bundle.putInt("chapterIndex", cursor.getInt(9));
                    }
                } catch (Exception e) {
                    Logger.e(e);
                } finally {
                    this.database.closeCursor(cursor);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }

    /**
     * Uses the same history lookup as openChapterViewer. It then refuses to launch, with a short
     * toast, when the epub's chapter cannot be prepared.
     */
    private void openWebChapterViewer(String path, String chapterName, boolean delete) {
        Intent intent = new Intent(this.activity, TextViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "filebrowser");
        bundle.putString("absolutePath", path);
        Cursor cursor = null;
        try {
            if (chapterName != null) {
                bundle.putString("chapterName", chapterName);
                try {
                    cursor = this.database.queryChapterHistory(path, chapterName);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bundle.putLong("location", cursor.getLong(2));
                        bundle.putInt("sectOffset", cursor.getInt(3));
                        bundle.putInt("actualOffset", cursor.getInt(15));
                        bundle.putInt("chapterIndex", cursor.getInt(9));
                    }
                } catch (Exception e) {
                    Logger.e(e);
                } finally {
                    this.database.closeCursor(cursor);
                }
            } else {
                try {
                    cursor = this.database.queryHistory(path);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        bundle.putLong("location", cursor.getLong(2));
                        bundle.putInt("sectOffset", cursor.getInt(3));
                        bundle.putInt("actualOffset", cursor.getInt(15));
                        bundle.putInt("chapterIndex", cursor.getInt(9));
                    }
                } catch (Exception e) {
                    Logger.e(e);
                } finally {
                    this.database.closeCursor(cursor);
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        }
        // chapterIndex defaults to 0 when history had no row, so a newly opened epub is checked at
        // chapter 0.
        if (!isEpubChapterReady(path, bundle.getInt("chapterIndex", 0))) {
            Toast.makeText(this.activity, R.string.epub_parser_fail, 0).show();
            return;
        }
        intent.putExtras(bundle);
        this.activity.startActivity(intent);
    }

    /** Parses the epub (showing a waiting cover if it is not cached yet) and checks that the chapter file exists. */
    private boolean isEpubChapterReady(String path, int chapterIndex) {
        boolean createWaitCover = false;
        try {
            String dirPath = EpubBook.getCacheDir(path);
            // The waiting cover is shown only when the epub has no cache directory yet and the
            // host is a BaseActivity, the only type that can show it.
            createWaitCover = (dirPath == null || !new File(dirPath).exists()) && (this.activity instanceof BaseActivity);
            if (createWaitCover) {
                ((BaseActivity) this.activity).showWaiting(false, 0);
            }
            // The book is opened while the cover is up. The cover is hidden on both the normal
            // path and the exception path.
            EpubBook book = EpubBook.open(path);
            EpubChapter chap = book.getChapter(chapterIndex);
            if (createWaitCover) {
                ((BaseActivity) this.activity).hideWaiting();
            }
            if (chap == null) {
                return false;
            }
            // The chapter counts as ready only if a file exists under temp/ followed by the book
            // name and the chapter's own path.
            String chapterPath = ChapterPathResolver.toAbsolutePath("temp/" + book.getName() + chap.getPath());
            return new File(chapterPath).exists();
        } catch (Exception e) {
            if (createWaitCover) {
                ((BaseActivity) this.activity).hideWaiting();
            }
            return false;
        }
    }

    /**
     * Lists the files beside file that TypeFileFilter accepts for the type, sorted by the saved
     * mode, and returns their absolute paths. An empty folder, or a listing that returns null,
     * gives an empty list. file must have a parent directory.
     */
    public ArrayList<String> listPaths(File file, int type) {
        ArrayList<String> arrPath;
        File parent = file.getParentFile();
        File[] files = parent.listFiles(new TypeFileFilter(this, type));
        if (files == null || files.length <= 0) {
            arrPath = new ArrayList<>(0);
        } else {
            int count = files.length;
            arrPath = new ArrayList<>(count);
            FileComparator sorter = null;
            try {
                // A sort failure is logged and the paths keep the listing's order. The comparator
                // is released either way once it was created.
                sorter = createSorterForPath(parent.getAbsolutePath(), this.setting.getSortMode());
                Arrays.sort(files, sorter);
            } catch (Exception e) {
                Logger.e(e);
            } finally {
                if (sorter != null) {
                    sorter.release();
                }
            }
            for (int i = 0; i < files.length; i++) {
                arrPath.add(files[i].getAbsolutePath());
            }
        }
        return arrPath;
    }

    /**
     * Hands the file to the magazine dispatcher as a VIEW Intent whose data is the file URI,
     * tagged with the nd.android.file/ndb type and from set to FileBrowser.
     */
    private void openNdbFile(File file) {
        Intent intent = new Intent(this.activity, MagazineDispatchActivity.class);
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.fromFile(file), "nd.android.file/ndb");
        intent.putExtra("from", "FileBrowser");
        this.activity.startActivity(intent);
    }

    /**
     * Only the name is lowercased, so the endings in the resource array must be lowercase to
     * match. For example, with ending .txt, Book.TXT matches. A null name gives false.
     */
    public static boolean isFileTypeOf(String fileName, int fileTypeID) {
        boolean isFoundFileEnding = false;
        if (fileName != null) {
            String[] fileEndings = ApplicationInit.appContext.getResources().getStringArray(fileTypeID);
            int count = fileEndings.length;
            int i = 0;
            while (true) {
                if (i >= count) {
                    break;
                } else if (fileName.toLowerCase().endsWith(fileEndings[i])) {
                    isFoundFileEnding = true;
                    break;
                } else {
                    i++;
                }
            }
        }
        return isFoundFileEnding;
    }

    /**
     * Case-sensitive, and checks every ending without stopping at the first match.
     * compressFileName must not be null.
     */
    public boolean endsWithAnyOf(String compressFileName, String[] extensions) {
        int count = extensions.length;
        boolean isFilter = false;
        for (int i = 0; i < count; i++) {
            if (compressFileName.endsWith(extensions[i])) {
                isFilter = true;
            }
        }
        return isFilter;
    }

    /** A file the reader opens as a book: text, html, umd, ndz, ndb, comic, epub, chm or archive. */
    public static boolean isBookFile(String fileName) {
        // A null name is not a book, which keeps the ending helpers below from being called on
        // null.
        if (fileName == null) {
            return false;
        }
        int[] types = { R.array.fileEndingText, R.array.fileEndingHTML, R.array.fileEndingUMD, R.array.fileEndingNDZ,
                R.array.fileEndingNDB, R.array.fileEndingCBR, R.array.fileEndingCBZ };
        for (int type : types) {
            if (isFileTypeOf(fileName, type)) {
                return true;
            }
        }
        // Image and NDL files are not counted as books here, though openFileWithDelete can open
        // them.
        return isEpubName(fileName) || isChmName(fileName) || isArchiveName(fileName);
    }

    /**
     * Ignores case. The name must not be null, as for the epub, CHM and GIF checks below.
     */
    public static boolean isArchiveName(String fileName) {
        return fileName.toLowerCase().endsWith(".zip") || fileName.toLowerCase().endsWith(".rar");
    }

    public static boolean isEpubName(String fileName) {
        return fileName.toLowerCase().endsWith(".epub");
    }

    public static boolean isChmName(String fileName) {
        return fileName.toLowerCase().endsWith(".chm");
    }

    public static boolean isGifName(String fileName) {
        return fileName.toLowerCase().endsWith(".gif");
    }

    /** Reads BookInfo.xml out of the package and opens the book it points to. */
    public void openZipBook(String absolutePath, boolean delete) {
        // The temp folder is created first so the extraction below has a destination directory.
        String path = ChapterPathResolver.toAbsolutePath("/temp/BookInfo.xml");
        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        // Extracts only the BookInfo.xml entry, passing the charset name GBK. When the extraction
        // fails, the method returns quietly with no toast.
        boolean ret = ZipJNIInterface.UnZip(absolutePath, file.getParent(), "BookInfo.xml", "GBK");
        try {
            if (ret) {
                Document doc = XmlUtils.parse(file);
                // A descriptor that does not parse shows ndl_error and deletes the extracted copy,
                // as does a missing or empty readUrl below.
                if (doc == null) {
                    ToastUtil.show(R.string.ndl_error);
                    file.delete();
                    return;
                }
                Element root = doc.getDocumentElement();
                String readUrl = XmlUtils.getChildText(root, "readUrl");
                if (TextUtils.isEmpty(readUrl)) {
                    ToastUtil.show(R.string.ndl_error);
                    file.delete();
                } else if (readUrl.startsWith("readwebbook")) {
                    // readwebbook(siteId,bookId)
                    int index = readUrl.indexOf(40);
                    String[] param = null;
                    // 40 and 41 are the character codes of '(' and ')'. For readwebbook(12,345)
                    // the text between them splits into siteId 12 and bookId 345. Anything other
                    // than exactly two parts opens nothing.
                    if (index > 0) {
                        int last = readUrl.lastIndexOf(41);
                        if (last > index) {
                            param = readUrl.substring(index + 1, last).split(",");
                        }
                    }
                    if (param != null && param.length == 2) {
                        String bookName = XmlUtils.getChildText(root, "bookname");
                        // A chapterId of -1 makes openWebBook select by the history's chapter
                        // index instead of by id.
                        openWebBook(this.activity, param[0], param[1], bookName, -1L);
                    }
                } else {
                    // Any other readUrl is converted into an action string and handed to
                    // NdActionDispatcher.
                    String bookFile = BookFormatUtil.toReadAction(readUrl);
                    NdActionDispatcher.getInstance(this.activity).dispatch(bookFile, false);
                }
            }
        } catch (Throwable ex) {
            // Throwable is caught, so XML, parsing and dispatch errors are only logged and the
            // caller goes on.
            Logger.e(ex);
        }
    }

    /**
     * Picks the chapter by id when chapterId is positive, else by the history's chapter index (1
     * when there is no history). It then starts the text viewer at the saved location and offsets,
     * which are 0 without history.
     */
    public static void openWebBook(Activity activity, String siteId, String bookId, String bookName, long chapterId) {
        Cursor c = null;
        int chapterIndex = 1;
        long location = 0L;
        int sectOffset = 0;
        int actualOffset = 0;
        try {
            // Reads chapter index (column 9), location (2), section offset (3) and actual offset
            // (15) from the book's history row for this site.
            c = BookDataManager.getHistoryStore().queryWebBookHistory(bookId, siteId);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                chapterIndex = c.getInt(9);
                location = c.getLong(2);
                sectOffset = c.getInt(3);
                actualOffset = c.getInt(15);
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        DbWebChapter curChapter;
        if (chapterId > 0L) {
            curChapter = BookDataManager.getHistoryStore().getWebChapterById(bookId, siteId, chapterId);
        } else {
            curChapter = BookDataManager.getHistoryStore().getWebChapter(bookId, siteId, chapterIndex);
        }
        // With no stored row, the chapter list is fetched. With a stored row whose file is gone,
        // the text is downloaded again. Either one failing shows the read-failure toast.
        if (curChapter == null) {
            curChapter = fetchWebChapter(activity, siteId, bookId, chapterId, chapterIndex);
        } else if (!new File(curChapter.filePath).exists() && !resolveChapterFile(curChapter)) {
            curChapter = null;
        }
        if (curChapter == null) {
            ToastUtil.show(R.string.read_identity_chapter_fail);
            return;
        }
        Intent intent = new Intent(activity, TextViewerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chapterName", curChapter.webChp.getName());
        bundle.putString("absolutePath", curChapter.filePath);
        bundle.putLong("location", location);
        bundle.putInt("sectOffset", sectOffset);
        bundle.putInt("actualOffset", actualOffset);
        // The chapter's serial number goes out as web_chapter_index. The book name falls back to
        // BookFormatUtil.requestBookName when the caller passed none.
        bundle.putInt("web_chapter_index", curChapter.webChp.getSeri_number());
        bundle.putString("web_book_name", TextUtils.isEmpty(bookName) ? BookFormatUtil.requestBookName(siteId, bookId) : bookName);
        bundle.putString("web_book_id", bookId);
        bundle.putString("web_book_siteid", siteId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Loads the chapter list of a web book that has none stored yet, saves it, and returns the requested
     * chapter (or the first one when chapterId is negative), downloading its text when it is not on disk.
     */
    private static DbWebChapter fetchWebChapter(Activity activity, String siteId, String bookId, long chapterId, int chapterIndex) {
        DbWebChapter chapter = null;
        // Only books with no stored chapter rows are fetched. Otherwise null is returned, which
        // openWebBook reports as a failure.
        int size = BookDataManager.getHistoryStore().getWebChapters(bookId, siteId).size();
        if (size == 0) {
            List<String> regexList = new ArrayList<>();
            // The site config is refreshed when empty, then decrypted with a fixed key,
            // URL-decoded as UTF-8 and parsed into SiteData. The first entry whose site id matches
            // supplies the regexes used to pull chapter text from pages.
            String siteJson = WebBookSettings.readString(WebBookSettings.siteConfigKey);
            try {
                if (TextUtils.isEmpty(siteJson)) {
                    WebBookSettings.refreshSiteConfig();
                }
                String decodedJson = URLDecoder.decode(WebBookSettings.decryptDes(WebBookSettings.readString(WebBookSettings.siteConfigKey),
                        "CHANGEME"), "utf-8");
                Iterator<IdData> it = new Gson().fromJson(decodedJson, SiteData.class).getSitedatas().iterator();
                while (it.hasNext()) {
                    IdData sitedata = it.next();
                    if (sitedata != null && siteId.equals(sitedata.getSiteid())) {
                        regexList = sitedata.getRegexList();
                        break;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Without regexes for this site, chapter text cannot be extracted, so nothing is
            // requested and null is returned.
            if (regexList != null && regexList.size() != 0) {
                // Requests the book's chapter list from WebBookApi and parses the JSON with Gson
                // into a WebChapterList.
                String json = WebBookApi.requestPage("getchapterlist", "0", "90000", "bookid=" + bookId + "&siteid=" + siteId);
                WebChapterList chapterList = new Gson().fromJson(json, WebChapterList.class);
                // A missing result list leaves size at 0, which leads to the load-failure toast
                // below.
                if (chapterList.getResult() != null) {
                    size = chapterList.getResult().size();
                }
                if (size != 0) {
                    // A negative chapterId means the first non-null chapter in list order is
                    // taken, whether or not it is already on disk.
                    boolean takeFirst = chapterId < 0L;
                    List<StringBuffer> sqlList = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        WebChapter webChapter = chapterList.getResult().get(i);
                        if (webChapter != null) {
                            String filePath = ChapterPathResolver.toAbsolutePath("/download/" + bookId + "/" + siteId + "/"
                                    + webChapter.getId() + ".txt");
                            // A chapter already on disk keeps its existing path, and its row
                            // stores that path. It is returned only when it is the wanted one.
                            if (new File(filePath).isFile()) {
                                if (chapterId == webChapter.getId() || takeFirst) {
                                    chapter = new DbWebChapter();
                                    chapter.webChp = webChapter;
                                    chapter.filePath = filePath;
                                    takeFirst = false;
                                }
                            } else if (chapterId != webChapter.getId() && !takeFirst) {
                                // Chapters that are neither wanted nor on disk are not downloaded;
                                // their rows store an empty path.
                                filePath = "";
                            } else {
                                chapter = new DbWebChapter();
                                chapter.webChp = webChapter;
                                // The wanted chapter is downloaded and saved through
                                // WebBookDownloadManager. An empty page leaves its path empty,
                                // though the chapter is still returned.
                                String textInfo = HtmlExtractor.fetchContent(webChapter.getUrl(), regexList);
                                if (TextUtils.isEmpty(textInfo)) {
                                    chapter.filePath = "";
                                } else {
                                    chapter.filePath = WebBookDownloadManager.INSTANCE.saveChapterFile(siteId, bookId, webChapter.getId(),
                                            webChapter.getMainchapterid(), webChapter.getSeri_number(), webChapter.getName(),
                                            textInfo);
                                }
                                // Its database row keeps the saved path (empty when nothing was saved).
                                filePath = chapter.filePath;
                                // Clearing takeFirst means at most one chapter is taken or
                                // downloaded per call. For example, with [c on disk, c, c
                                // missing] and chapterId -1, c is returned and c and c get rows
                                // with empty paths.
                                takeFirst = false;
                            }
                            // Each non-null chapter gets one record. All of them are written
                            // together after the loop, with saveChapters called with true.
                            sqlList.add(BookDataManager.getHistoryStore()
                                    .buildChapterRecord(siteId, bookId, webChapter.getId(), webChapter.getMainchapterid(),
                                    webChapter.getSeri_number(), webChapter.getName(), filePath, webChapter.getUrl(),
                                    webChapter.getSource()));
                        }
                    }
                    BookDataManager.getHistoryStore().saveChapters(sqlList, true);
                    // The chapter count stored is the size of the list, which includes any null
                    // entries skipped above.
                    BookDataManager.getWebBookDao().updateChapterCount(siteId, bookId, size);
                    // May still be null when chapterId matched no chapter in the list.
                    return chapter;
                }
                ToastUtil.show(R.string.webbook_load_chapter);
                chapter = null;
            } else {
                chapter = null;
            }
        }
        return chapter;
    }

    /**
     * Downloads the text again for a stored chapter whose file is missing, finding the site's
     * regexes the same way fetchWebChapter does. On success filePath points at the newly saved
     * file and true is returned. Otherwise it returns false and leaves filePath unchanged.
     */
    private static boolean resolveChapterFile(DbWebChapter chapter) {
        List<String> regexList = new ArrayList<>();
        String siteJson = WebBookSettings.readString(WebBookSettings.siteConfigKey);
        try {
            if (TextUtils.isEmpty(siteJson)) {
                WebBookSettings.refreshSiteConfig();
            }
            String decryptedJson = WebBookSettings.decryptDes(WebBookSettings.readString(WebBookSettings.siteConfigKey), "CHANGEME");
            String decodedJson = URLDecoder.decode(decryptedJson, "utf-8");
            SiteData siteData = new Gson().fromJson(decodedJson, SiteData.class);
            Iterator<IdData> it = siteData.getSitedatas().iterator();
            while (true) {
                if (it.hasNext()) {
                    IdData sitedata = it.next();
                    if (sitedata != null && chapter.siteId.equals(sitedata.getSiteid())) {
                        regexList = sitedata.getRegexList();
                        break;
                    }
                } else {
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (regexList == null || regexList.size() == 0) {
            return false;
        }
        String textInfo = HtmlExtractor.fetchContent(chapter.webChp.getUrl(), regexList);
        boolean ret = !TextUtils.isEmpty(textInfo);
        if (ret) {
            chapter.filePath = WebBookDownloadManager.INSTANCE.saveChapterFile(chapter.siteId, chapter.bookId, chapter.webChp.getId(), chapter.webChp.getMainchapterid(), chapter.webChp.getSeri_number(), chapter.webChp.getName(), textInfo);
            return true;
        }
        return ret;
    }

    /** Validates a rename (action 1) or move (action 0) of the file to destFileName. */
    public static int checkFileOperation(File file, String destFileName, int action) {
        // Returns RESULT_OK only when every check passes and RESULT_SAME for a rename to the
        // current path. In every other case it returns RESULT_FAIL, after showing the toast for
        // the first check that failed.
        int result = BookFileHelper.RESULT_FAIL;
        if (TextUtils.isEmpty(destFileName)) {
            ToastUtil.show(R.string.Filenameempty);
        } else if (file != null && file.exists()) {
            File destFile = new File(destFileName);
            String curPath = file.getAbsolutePath();
            String rootPath = ChapterPathResolver.getRootPath();
            // rootParentPath drops the root's last path part. For root /sdcard/app it is /sdcard,
            // so a file at /sdcard itself can be neither renamed nor moved.
            String rootParentPath = rootPath.substring(0, rootPath.lastIndexOf(File.separator));
            if (action == 1) {
                // Renames also refuse a target equal to the root path and any restricted folder,
                // such as the app folder.
                if (isRestrictedFolder(file) || rootParentPath.startsWith(curPath) || rootPath.equals(destFileName)) {
                    ToastUtil.show(R.string.operate_rename_fail);
                } else if (!file.canWrite()) {
                    ToastUtil.show(R.string.operate_rename_read_only);
                } else if (curPath.equals(destFileName)) {
                    // Renaming to the current path is RESULT_SAME with no toast, so the caller can
                    // treat it as nothing to do.
                    result = BookFileHelper.RESULT_SAME;
                } else if (destFile.exists()) {
                    ToastUtil.show(R.string.hite_file_exists);
                } else {
                    result = BookFileHelper.RESULT_OK;
                }
            } else if (action == 0) {
                // The destination must contain a separator. Its parent is the text before the last
                // separator.
                String destParentPath = destFileName.substring(0, destFileName.lastIndexOf(File.separator));
                if (isRestrictedFolder(file) || rootParentPath.startsWith(curPath) || rootParentPath.equals(curPath)) {
                    ToastUtil.show(R.string.operate_move_fail);
                } else if (!file.canWrite()) {
                    ToastUtil.show(R.string.operate_move_read_only);
                } else if (destFileName.equals(curPath)) {
                    ToastUtil.show(R.string.operate_move_fail);
                } else if (destParentPath.startsWith(curPath)) {
                    // Stops a folder from moving into itself or below it. Moving /sdcard/a to
                    // /sdcard/a/b/a gives parent /sdcard/a/b, which starts with /sdcard/a.
                    ToastUtil.show(R.string.operate_f_2_s);
                } else if (destFile.exists()) {
                    ToastUtil.show(R.string.hite_file_exists);
                } else {
                    result = BookFileHelper.RESULT_OK;
                }
            }
        }
        return result;
    }

    /**
     * Compares titles ignoring case and returns the first matching index. It returns -1 for a null
     * name or for a null or empty list.
     */
    public static int indexOfItemName(ArrayList<FileItem> fileItemList, String name) {
        int count;
        if (fileItemList != null && fileItemList.size() > 0 && (count = fileItemList.size()) > 0) {
            for (int i = 0; i < count; i++) {
                if (name != null && name.toLowerCase().equals(fileItemList.get(i).getTitle().toLowerCase())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Adds one item for each file with a known icon. Files with no icon are left out, but can
     * still be returned as the selected name. The selected file is matched by absolute path
     * ignoring case, and cleanup empties fileList afterwards.
     */
    public static String populateFiles(ArrayList<File> fileList, ArrayList<FileItem> fileItemList, File selectedFile, boolean cleanup) {
        String selectedName = null;
        String selectedFileName = null;
        if (fileList != null && !fileList.isEmpty() && fileItemList != null) {
            if (selectedFile != null && selectedFile.exists()) {
                selectedFileName = selectedFile.getAbsolutePath().toLowerCase();
            }
            for (File file : fileList) {
                Drawable fileIcon = getFileIcon(file);
                String itemName = file.getName();
                String itemPath = file.getAbsolutePath();
                if (fileIcon != null) {
                    fileItemList.add(new FileItem(fileIcon, itemName, itemPath));
                }
                if (!TextUtils.isEmpty(selectedFileName) && selectedFileName.equals(file.getAbsolutePath().toLowerCase())) {
                    selectedName = itemName;
                }
            }
        }
        if (cleanup && fileList != null) {
            fileList.clear();
        }
        return selectedName;
    }

    /**
     * Adds an item with the shared folder icon for each browsable folder. It returns the name of
     * the folder matching selectedFile by path, ignoring case. Hidden folders are skipped and
     * never selected.
     */
    public static String populateFolders(ArrayList<File> dirList, ArrayList<FileItem> fileItemList, File selectedFile, boolean cleanup) {
        String selectedName = null;
        String selectedFileName = null;
        if (dirList != null && !dirList.isEmpty() && fileItemList != null) {
            if (selectedFile != null && selectedFile.exists()) {
                selectedFileName = selectedFile.getAbsolutePath().toLowerCase();
            }
            Drawable folderIcon = ApplicationInit.appContext.getResources().getDrawable(R.drawable.folder);
            for (File file : dirList) {
                if (isBrowsableFolder(file)) {
                    String itemName = file.getName();
                    String itemPath = file.getAbsolutePath();
                    fileItemList.add(new FileItem(folderIcon, itemName, itemPath));
                    if (!TextUtils.isEmpty(selectedFileName) && selectedFileName.toLowerCase().equals(file.getAbsolutePath().toLowerCase())) {
                        selectedName = itemName;
                    }
                }
            }
        }
        if (cleanup && dirList != null) {
            dirList.clear();
        }
        return selectedName;
    }

    /**
     * Splits the entries into folders and regular files, dropping anything that is neither. Both
     * lists are then sorted with the cached comparator for folder's path under the saved mode.
     */
    public static void splitAndSortFiles(File folder, File[] fileList, ArrayList<File> outFiles, ArrayList<File> outDirs) {
        if (fileList != null && fileList.length > 0 && outFiles != null && outDirs != null) {
            for (File file : fileList) {
                if (file.isDirectory()) {
                    outDirs.add(file);
                } else if (file.isFile()) {
                    outFiles.add(file);
                }
            }
            FileComparator sorter = null;
            try {
                sorter = createSorterForPath(folder.getAbsolutePath(), SettingManager.getInstance().getSortMode());
                Collections.sort(outDirs, sorter);
                Collections.sort(outFiles, sorter);
            } catch (Exception e) {
                Logger.e(e);
            } finally {
                sorter.release();
            }
        }
    }

    /**
     * Makes the same split, but builds a fresh comparator from the whole fileList instead of using
     * the path cache.
     */
    public static void sortFileLists(ArrayList<File> fileList, ArrayList<File> outFiles, ArrayList<File> outDirs) {
        if (fileList != null && !fileList.isEmpty() && outFiles != null && outDirs != null) {
            Iterator<File> it = fileList.iterator();
            while (it.hasNext()) {
                File file = it.next();
                if (file.isDirectory()) {
                    outDirs.add(file);
                } else if (file.isFile()) {
                    outFiles.add(file);
                }
            }
            FileComparator sorter = null;
            try {
                sorter = createSorterForList(fileList, SettingManager.getInstance().getSortMode());
                Collections.sort(outDirs, sorter);
                Collections.sort(outFiles, sorter);
            } catch (Exception e) {
                Logger.e(e);
            } finally {
                if (sorter != null) {
                    sorter.release();
                }
            }
        }
    }

    /**
     * A folder-site setting of 1 puts files before folders. Any other value puts folders first.
     */
    public static void mergeItemLists(ArrayList<FileItem> fileItemList, ArrayList<FileItem> files, ArrayList<FileItem> dirs) {
        if (fileItemList != null) {
            if (SettingManager.getInstance().getFolderSite() == 1) {
                if (files != null && !files.isEmpty()) {
                    fileItemList.addAll(files);
                }
                if (dirs != null && !dirs.isEmpty()) {
                    fileItemList.addAll(dirs);
                    return;
                }
                return;
            }
            if (dirs != null && !dirs.isEmpty()) {
                fileItemList.addAll(dirs);
            }
            if (files != null && !files.isEmpty()) {
                fileItemList.addAll(files);
            }
        }
    }

    /**
     * The first matching ending wins, checked in order with image endings first. Null, missing or
     * non-file input and unknown endings give null, which populateFiles uses to leave the file
     * out.
     */
    public static Drawable getFileIcon(File file) {
        Drawable imageDrawable = null;
        if (file != null && file.exists() && file.isFile()) {
            String fileName = file.getName();
            Resources res = ApplicationInit.appContext.getResources();
            if (isFileTypeOf(fileName, R.array.fileEndingPNG)) {
                imageDrawable = res.getDrawable(R.drawable.png);
            } else if (isFileTypeOf(fileName, R.array.fileEndingGIF)) {
                imageDrawable = res.getDrawable(R.drawable.gif);
            } else if (isFileTypeOf(fileName, R.array.fileEndingJPG)) {
                imageDrawable = res.getDrawable(R.drawable.jpg);
            } else if (isFileTypeOf(fileName, R.array.fileEndingBMP)) {
                imageDrawable = res.getDrawable(R.drawable.bmp);
            } else if (fileName.toLowerCase().endsWith(".zip")) {
                imageDrawable = res.getDrawable(R.drawable.zip);
            } else if (fileName.toLowerCase().endsWith(".rar")) {
                imageDrawable = res.getDrawable(R.drawable.rar);
            } else if (isFileTypeOf(fileName, R.array.fileEndingText)) {
                imageDrawable = res.getDrawable(R.drawable.text);
            } else if (isFileTypeOf(fileName, R.array.fileEndingNDZ)) {
                imageDrawable = res.getDrawable(R.drawable.ndz);
            } else if (isFileTypeOf(fileName, R.array.fileEndingNDB)) {
                imageDrawable = res.getDrawable(R.drawable.ndb);
            } else if (isFileTypeOf(fileName, R.array.fileEndingCBR)) {
                imageDrawable = res.getDrawable(R.drawable.cbr);
            } else if (isFileTypeOf(fileName, R.array.fileEndingCBZ)) {
                imageDrawable = res.getDrawable(R.drawable.cbz);
            } else if (isFileTypeOf(fileName, R.array.fileEndingHTML)) {
                imageDrawable = res.getDrawable(R.drawable.html);
            } else if (isChmName(fileName)) {
                imageDrawable = res.getDrawable(R.drawable.chm);
            } else if (isEpubName(fileName)) {
                imageDrawable = res.getDrawable(R.drawable.epub);
            } else if (isFileTypeOf(fileName, R.array.fileEndingUMD)) {
                imageDrawable = res.getDrawable(R.drawable.umd);
            } else if (fileName.toLowerCase().endsWith(".ndl")) {
                imageDrawable = res.getDrawable(R.drawable.ndl);
            }
        }
        return imageDrawable;
    }

    /**
     * Hides root-relative paths that start with /temp, the font folder or /SettingScheme, and also
     * /tmp exactly and anything under /tmp/. Because these are prefix tests, /temp2 is hidden too,
     * while /tmp2 is shown.
     */
    public static boolean isBrowsableFolder(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return false;
        }
        String path = ChapterPathResolver.toRelativePath(file.getAbsolutePath());
        return (path.startsWith("/temp") || path.startsWith(FONT_PATH_SUFFIX) || path.equalsIgnoreCase("/tmp") || path.startsWith("/tmp/") || path.startsWith("/SettingScheme")) ? false : true;
    }

    /**
     * A directory is restricted when its path is a prefix of the separator, as / is, or when it
     * equals rootDirectory followed by getAppDirectory, ignoring case.
     */
    public static boolean isRestrictedFolder(File file) {
        if (file == null) {
            return false;
        }
        boolean rootPathDir = File.separator.startsWith(file.getAbsolutePath()) || new StringBuilder(String.valueOf(ChapterPathResolver.rootDirectory)).append(ChapterPathResolver.getAppDirectory()).toString().equalsIgnoreCase(file.getAbsolutePath());
        return file.isDirectory() && rootPathDir;
    }

    /**
     * Wires the three sort options and the folder-order toggle. Confirming goes to
     * SortSettingsSaveListener, which is given the toggle, the three radios and confirmCallback.
     * Cancel is chained to cancelCallback. A null context gives a null dialog.
     */
    public static Dialog createSortDialog(Activity context, DialogInterface.OnClickListener confirmCallback, DialogInterface.OnClickListener cancelCallback) {
        ChangduDialog sortDialog = null;
        View sortingLayout = null;
        if (context != null) {
            sortingLayout = View.inflate(context, R.layout.layout_shelf_sort, null);
            View fileNameItem = sortingLayout.findViewById(R.id.panel_sort_fname);
            View libraryTimeItem = sortingLayout.findViewById(R.id.panel_sort_lib_time);
            View readTimeItem = sortingLayout.findViewById(R.id.panel_sort_read_time);
            View folderSiteItem = sortingLayout.findViewById(R.id.panel_folder_site);
            View chkFolderSite = sortingLayout.findViewById(R.id.chk_folder_site);
            View fileNameRadio = sortingLayout.findViewById(R.id.rdo_fname);
            View libraryTimeRadio = sortingLayout.findViewById(R.id.rdo_lib_time);
            View readTimeRadio = sortingLayout.findViewById(R.id.rdo_read_time);
            SkinManager.getInstance().applySkin(ActivityViewConfig.SortConfig.class, sortingLayout, false);
            SortOptionClickListener sortOptionListener = new SortOptionClickListener(readTimeRadio, libraryTimeRadio, fileNameRadio);
            ToggleSelectListener folderSiteToggle = new ToggleSelectListener(chkFolderSite);
            folderSiteItem.setOnClickListener(folderSiteToggle);
            fileNameItem.setOnClickListener(sortOptionListener);
            libraryTimeItem.setOnClickListener(sortOptionListener);
            readTimeItem.setOnClickListener(sortOptionListener);
            chkFolderSite.setOnClickListener(folderSiteToggle);
            readTimeRadio.setOnClickListener(sortOptionListener);
            libraryTimeRadio.setOnClickListener(sortOptionListener);
            fileNameRadio.setOnClickListener(sortOptionListener);
            ChangduDialog.AlertDialogBuilder alertDialogBuilder = new ChangduDialog.AlertDialogBuilder(context).setTitle(R.string.hint_shelf_sort).setView(sortingLayout).setPositiveButton(R.string.common_btn_confirm, new SortSettingsSaveListener(chkFolderSite, readTimeRadio, libraryTimeRadio, fileNameRadio, confirmCallback)).setNegativeButton(R.string.cancel, new ChainedCancelListener(cancelCallback));
            sortDialog = alertDialogBuilder.setSkinListener(new SkinChangeListener(sortingLayout)).create();
        }
        if (sortingLayout != null) {
            // After create, the layout is set again with zero spacing on all four sides.
            sortDialog.setView(sortingLayout, 0, 0, 0, 0);
        }
        return sortDialog;
    }

    /**
     * The calls must come in this order. create builds the views so findViewById can find them.
     * The saved mode's radio is then clicked so its listener marks it. The folder toggle is
     * selected unless the folder-site setting is 1, so selected means folders first.
     */
    public static void initSortDialog(ChangduDialog dialog) {
        dialog.create();
        dialog.findViewById(getSavedSortViewId()).performClick();
        dialog.findViewById(R.id.chk_folder_site).setSelected(SettingManager.getInstance().getFolderSite() != 1);
    }

    /**
     * The inverse of getSavedSortViewId: the library-time radio gives 1, the read-time radio 2,
     * and any other view or null gives 0.
     */
    public static int getSortModeOfView(View view) {
        int newMode = 0;
        if (view != null) {
            if (view.getId() == R.id.rdo_lib_time) {
                newMode = 1;
            } else if (view.getId() == R.id.rdo_read_time) {
                newMode = 2;
            }
        }
        return newMode;
    }

    /**
     * Mode 2 maps to the read-time radio and mode 1 to library time. Every other value maps to the
     * file-name radio.
     */
    public static int getSavedSortViewId() {
        int sortingMode = SettingManager.getInstance().getSortMode();
        return sortingMode == 2 ? R.id.rdo_read_time : sortingMode == 1 ? R.id.rdo_lib_time : R.id.rdo_fname;
    }
}
