/*
 * Static helpers for the bookshelf's files. listBooks reads a folder through ShelfFileFilter2,
 * skips dot-names, orders files by the sort setting, then merges in the folders sorted by name.
 * Delete, clear, move and rename act on the file and then on everything keyed by its absolute
 * path: the stores passed in, BookshelfManager's entries, and BitmapCache's cover setting and
 * cached bitmap. Bundled books take two steps guarded by the "needDefaultBook" flag: init copies
 * them from assets into the book root, and update adds the copies to the shelf and clears the
 * flag. init has to run before update, because afterwards the flag is false.
 */
package com.tormelin.bookshelf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ToastUtil;
import com.tormelin.home.Changdu;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDao;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.shelfcache.CategoryDao;
import com.tormelin.shelfcache.DownloadDao;
import com.fenlevel.swreader.R;

/**
 * 书架书籍文件的操作：名称、封面位置、排序、删除、移动与重命名、快捷方式、内置书籍
 */
public class BookFileHelper {
	/** 操作成功 */
	public static final int RESULT_OK = 0;
	/** 操作失败 */
	public static final int RESULT_FAIL = -1;
	/** 目标已存在 */
	public static final int RESULT_SAME = 1;

	/** 快捷方式打开的书籍路径（Changdu 读取） */
	public static final String EXTRA_OPEN_BOOK_PATH = "open_book_path";

	private static final String COVER_DIR = "/covers/";
	private static final String COVER_EXT = ".jpg";

	// ---------------------------------------------------------------- 名称

	/**
	 * 去掉扩展名的文件名
	 */
	public static String getBaseName(String fileName) {
		if (fileName == null) {
			return null;
		}
		int dot = fileName.lastIndexOf('.');
		// Requiring dot > 0 keeps names that start with a dot whole. For example, "a.b.txt" gives
		// "a.b" and ".cfg" stays ".cfg".
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * 书架上显示的书名：解析出的书名，否则为去掉扩展名的文件名（文件夹为文件夹名），按宽度截断
	 */
	public static void setBookName(String path, TextView view, int width) {
		if (view == null || path == null) {
			return;
		}
		File file = new File(path);
		String name = "";
		if (file.isFile()) {
			// The parsed name comes first; an empty one falls back to the file name without its
			// extension.
			name = BookshelfManager.getDisplayName(path);
			if (TextUtils.isEmpty(name)) {
				name = getBaseName(file.getName());
			}
		} else if (!file.equals(new File("").getAbsoluteFile())) {
			// 书架末尾的“添加”格（new File("")，即工作目录）没有名称
			name = file.getName();
		}
		// Text is cut to a pixel width measured with the view's own paint. A width of zero or less
		// shows the full name.
		if (width > 0) {
			view.setText(TextUtils.ellipsize(name, view.getPaint(), width, TextUtils.TruncateAt.END));
		} else {
			view.setText(name);
		}
	}

	// ---------------------------------------------------------------- 封面

	/**
	 * 书籍原始封面图片的保存位置（存储根目录下 covers 文件夹，以书名命名）
	 */
	public static String getCoverPath(String bookPath) {
		if (TextUtils.isEmpty(bookPath)) {
			return null;
		}
		// Only the base name is used. "x.txt" and "x.umd", or two "x" books in different folders,
		// map to the same cover file.
		return StoragePath.getPath(COVER_DIR) + getBaseName(new File(bookPath).getName()) + COVER_EXT;
	}

	// ---------------------------------------------------------------- 列表与排序

	/**
	 * 文件夹中书架显示的内容（文件夹与书籍），按当前排序设置排序，文件夹在前
	 */
	public static ArrayList<File> listBooks(File dir) {
		ArrayList<File> files = new ArrayList<File>();
		ArrayList<File> dirs = new ArrayList<File>();
		if (dir != null && dir.isDirectory()) {
			File[] arr = dir.listFiles(new ShelfFileFilter2(ApplicationInit.appContext));
			if (arr != null) {
				for (File f : arr) {
					// Entries whose names start with a dot are dropped even if the filter accepts
					// them.
					if (f.getName().startsWith(".")) {
						continue;
					}
					if (f.isDirectory()) {
						dirs.add(f);
					} else {
						files.add(f);
					}
				}
			}
			// Files are sorted before the folders are merged into the same list, so the file sort
			// never mixes folders in. The returned list holds both.
			sortFiles(dir.getAbsolutePath(), files, dirs);
			sortFolders(dirs, files);
		}
		return files;
	}

	/**
	 * 按排序设置排列文件
	 */
	public static void sortFiles(String dirPath, List<File> files, List<File> dirs) {
		if (files == null || files.size() < 2) {
			return;
		}
		int sortType = SettingManager.getInstance().getSortType();
		try {
			// The sorter gets its own copy of the list. A sort failure is only logged and the
			// listing is still returned.
			Collections.sort(files, FileBrowserHelper.createSorterForList(new ArrayList<File>(files), sortType));
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * 文件夹按名称排序后放在文件之前（设置为文件夹在后时放在文件之后）
	 */
	public static void sortFolders(List<File> dirs, List<File> files) {
		if (dirs == null || dirs.isEmpty() || files == null) {
			return;
		}
		File[] sorted = dirs.toArray(new File[dirs.size()]);
		Arrays.sort(sorted, new java.util.Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// A folder-site value of 1 appends the folders after the files; any other value puts them
		// first. Names are compared ignoring case.
		if (SettingManager.getInstance().getFolderSite() == 1) {
			files.addAll(Arrays.asList(sorted));
		} else {
			files.addAll(0, Arrays.asList(sorted));
		}
	}

	/**
	 * 宽屏（长短边之比小于 1.5）
	 */
	public static boolean isWideLayout(int shortSide, int longSide, int shelfMode) {
		// This is the ratio test long/short < 1.5 done in integers. For example, 800x1280 gives
		// 2560 < 2400, false; 800x1100 gives 2200 < 2400, wide. A short side of 0 gives false.
		return shortSide > 0 && longSide * 2 < shortSide * 3;
	}

	// ---------------------------------------------------------------- 删除

	/**
	 * 删除确认的提示文字
	 */
	public static String getDeleteHint(File file, Context context) {
		// A folder keeps its whole name and a book loses its extension. A null file gives an empty
		// name.
		String name = file == null ? "" : (file.isDirectory() ? file.getName() : getBaseName(file.getName()));
		return context.getString(R.string.hint_deletebook, name);
	}

	/**
	 * 删除书籍：从书架与传入的数据表中删除它的记录；deleteSource 为 true 时同时删除文件（文件夹连同其中内容）
	 */
	public static boolean deleteBook(Object owner, Object handler, File file, Object store1, Object store2,
			Object store3, boolean deleteSource) {
		if (file == null) {
			return false;
		}
		boolean result = true;
		// Children are handled first, so a folder is already emptied when its own delete runs.
		// result is ANDed, so one failure gives false while the remaining entries are still
		// processed.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					result &= deleteBook(owner, handler, child, store1, store2, store3, deleteSource);
				}
			}
		}
		String path = file.getAbsolutePath();
		// Records, the shelf entry, the cover setting and the cached cover go whether or not the
		// file itself is deleted.
		clearRecords(path, store1, store2, store3);
		BookshelfManager.deleteItem(path);
		BitmapCache.getInstance().putCoverSetting(path, BitmapCache.MODE_DEFAULT, "");
		BitmapCache.getInstance().invalidate(path);
		if (deleteSource && file.exists()) {
			result &= file.delete();
		}
		return result;
	}

	/**
	 * 清除书籍在传入的数据表中的记录与书架上的状态、封面设置，文件保留
	 * @param clearState 是否同时清除数据库中的书架状态
	 */
	public static void clearBookRecords(Object owner, Object handler, File file, Object store1, Object store2,
			Object store3, boolean clearState) {
		if (file == null) {
			return;
		}
		String path = file.getAbsolutePath();
		clearRecords(path, store1, store2, store3);
		BitmapCache.getInstance().putCoverSetting(path, BitmapCache.MODE_DEFAULT, "");
		BitmapCache.getInstance().invalidate(path);
		BookshelfManager.refresh(file, clearState);
	}

	/**
	 * 按路径删除各数据表中的记录（阅读历史、书籍、书签、收藏、下载）
	 */
	private static void clearRecords(String path, Object... stores) {
		// Each store is matched by its runtime type; null or unknown stores are skipped. An
		// exception from one store is logged and the others still run.
		for (Object store : stores) {
			try {
				if (store instanceof BookHistoryStore) {
					((BookHistoryStore) store).deleteHistory(path);
				} else if (store instanceof DownloadDao) {
					((DownloadDao) store).deleteByPath(path);
				} else if (store instanceof CategoryDao) {
					((CategoryDao) store).deleteByPath(path);
				} else if (store instanceof BookDao) {
					((BookDao) store).deleteByPath(path);
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}

	/**
	 * 删除列表中 index 处的书籍并从列表移除
	 */
	public static boolean deleteBook(Object owner, Object handler, List<File> books, int index, Object store1,
			Object store2, Object store3, boolean deleteSource) {
		if (books == null || index < 0 || index >= books.size()) {
			return false;
		}
		// The entry leaves the list before deletion, so it is gone even when deleteBook returns
		// false.
		File file = books.remove(index);
		return deleteBook(owner, handler, file, store1, store2, store3, deleteSource);
	}

	/**
	 * 从列表中移除 index 处的条目（文件已移入别处）
	 */
	public static void removeEntry(List<File> books, int index, Object bookDao) {
		if (books != null && index >= 0 && index < books.size()) {
			books.remove(index);
		}
	}

	// ---------------------------------------------------------------- 移动与重命名

	/**
	 * 移动或重命名书籍，并更新书架缓存、封面和各数据表中的路径
	 * @param dataSources 数据表（List，或单个数据表）
	 * @param mode 0 移动，1 重命名
	 * @return RESULT_OK，目标已存在时 RESULT_SAME，失败时 RESULT_FAIL
	 */
	public static int moveFile(File file, String newPath, Object dataSources, Context context, int mode) {
		if (file == null || TextUtils.isEmpty(newPath) || !file.exists()) {
			return RESULT_FAIL;
		}
		File target = new File(newPath);
		// An identical path is reported as RESULT_SAME.
		if (target.getAbsolutePath().equals(file.getAbsolutePath())) {
			return RESULT_SAME;
		}
		// An existing target counts as a clash unless it differs from the source only in letter
		// case. A rename such as "Book.txt" to "book.txt" therefore goes through, since there
		// exists() may just see the source.
		if (target.exists() && !target.getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath())) {
			return RESULT_SAME;
		}
		// Parent folders are created for moves into new folders. If creation fails, renameTo fails
		// next and the result is RESULT_FAIL.
		if (target.getParentFile() != null && !target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		// File.renameTo can fail, for example across file systems; nothing is copied then and the
		// method returns RESULT_FAIL.
		if (!file.renameTo(target)) {
			return RESULT_FAIL;
		}
		List<?> listeners;
		// A single store is wrapped in a one-item list; a null one becomes a list holding null.
		if (dataSources instanceof List) {
			listeners = (List<?>) dataSources;
		} else {
			listeners = Collections.singletonList(dataSources);
		}
		try {
			// The file has already moved at this point, so a failure in the record update is only
			// logged and RESULT_OK is still returned.
			new ShelfMoveTask(target.getAbsolutePath(), file, file.getAbsolutePath(), target.getAbsolutePath(),
					listeners, false).moveInBackground();
		} catch (Exception e) {
			Logger.e(e);
		}
		return RESULT_OK;
	}

	/**
	 * 移动列表中 index 处的书籍（列表条目不变）
	 */
	public static int moveFile(List<File> books, int index, String newPath, Object dataSources, Context context,
			int mode) {
		if (books == null || index < 0 || index >= books.size()) {
			return RESULT_FAIL;
		}
		// The list keeps the old File object after the move.
		return moveFile(books.get(index), newPath, dataSources, context, mode);
	}

	/**
	 * 书籍移动后，原始封面图片和封面设置随之移动
	 */
	public static void moveBookFile(File dest, File src) {
		if (dest == null || src == null) {
			return;
		}
		String oldCover = getCoverPath(src.getAbsolutePath());
		String newCover = getCoverPath(dest.getAbsolutePath());
		// The cover moves only when its path changes; moving "x.txt" between folders keeps the
		// same cover path. An existing file at the new cover path is left in place.
		if (oldCover != null && newCover != null && !oldCover.equals(newCover)) {
			File cover = new File(oldCover);
			if (cover.isFile() && !new File(newCover).exists()) {
				cover.renameTo(new File(newCover));
			}
		}
		// A bundled-cover choice is written under the new path and removed from the old one.
		int index = BitmapCache.getInstance().getCoverIndex(src.getAbsolutePath());
		if (index >= 0) {
			BitmapCache.getInstance().putCoverSetting(dest.getAbsolutePath(), BitmapCache.MODE_NAMED,
					String.valueOf(index));
			BitmapCache.getInstance().putCoverSetting(src.getAbsolutePath(), BitmapCache.MODE_DEFAULT, "");
		}
	}

	/**
	 * 书籍移动后刷新书架缓存
	 */
	public static void refreshBookEntry(File dest, File src) {
		if (src != null) {
			// This drops the bitmap cached under the old cover path.
			BitmapCache.getInstance().invalidate(src.getAbsolutePath());
		}
		if (dest != null) {
			BookshelfManager.refresh(dest, false);
		}
	}

	// ---------------------------------------------------------------- 打开方式与快捷方式

	/**
	 * 用其他应用打开
	 */
	public static void openWith(Context context, File file) {
		if (context == null || file == null) {
			return;
		}
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String mime = ext == null ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.getDefault()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), TextUtils.isEmpty(mime) ? "*/*" : mime);
		try {
			// A failure to start the chooser is logged and shown as an operation error.
			context.startActivity(Intent.createChooser(intent, file.getName()));
		} catch (Exception e) {
			Logger.e(e);
			ToastUtil.show(R.string.operation_error);
		}
	}

	/**
	 * 在桌面创建打开该书的快捷方式
	 */
	@SuppressWarnings("deprecation")
	public static void createShortcut(Activity activity, File file) {
		if (activity == null || file == null) {
			return;
		}
		// The shortcut starts Changdu with the book path in EXTRA_OPEN_BOOK_PATH.
		Intent open = new Intent(activity, Changdu.class);
		open.setAction(Intent.ACTION_MAIN);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		open.putExtra(EXTRA_OPEN_BOOK_PATH, file.getAbsolutePath());

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getBaseName(file.getName()));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
		// "duplicate" set to false asks the launcher not to add a second shortcut of the same
		// name.
		shortcut.putExtra("duplicate", false);
		activity.sendBroadcast(shortcut);
	}

	// ---------------------------------------------------------------- 内置书籍

	/**
	 * 首次运行（版本更新后 needDefaultBook 为 true）时，把 assets 中的内置书籍（R.array.default_books_name）复制到书库
	 */
	public static void init(Activity activity) {
		if (activity == null) {
			return;
		}
		SharedPreferences setting = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// A missing flag reads as false, so nothing is copied.
		if (!setting.getBoolean("needDefaultBook", false)) {
			return;
		}
		File root = new File(ChapterPathResolver.getBookRoot());
		if (!root.exists()) {
			root.mkdirs();
		}
		String[] names = activity.getResources().getStringArray(R.array.default_books_name);
		for (String name : names) {
			File target = new File(root, name);
			// Existing books are never overwritten.
			if (target.exists()) {
				continue;
			}
			InputStream in = null;
			OutputStream out = null;
			try {
				in = activity.getAssets().open(name);
				// The output file exists from here on. If the copy fails, the catch deletes the
				// partial file so that update's isFile check skips it.
				out = new FileOutputStream(target);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} catch (IOException e) {
				// 没有这本内置书籍
				target.delete();
			} finally {
				close(in);
				close(out);
			}
		}
	}

	/**
	 * 内置书籍复制后加入书架，并清除 needDefaultBook
	 */
	public static void update(Activity activity) {
		if (activity == null) {
			return;
		}
		SharedPreferences setting = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
		if (!setting.getBoolean("needDefaultBook", false)) {
			return;
		}
		ArrayList<String> paths = new ArrayList<String>();
		File root = new File(ChapterPathResolver.getBookRoot());
		for (String name : activity.getResources().getStringArray(R.array.default_books_name)) {
			File f = new File(root, name);
			// Only the books that are now present as files are added to the shelf.
			if (f.isFile()) {
				paths.add(f.getAbsolutePath());
			}
		}
		if (!paths.isEmpty()) {
			BookshelfManager.insertNewPaths(paths);
		}
		// The flag is cleared even when no book was added, so later calls do nothing.
		setting.edit().putBoolean("needDefaultBook", false).commit();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				// Close errors are ignored; a failure here leaves the copy result unchanged.
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
