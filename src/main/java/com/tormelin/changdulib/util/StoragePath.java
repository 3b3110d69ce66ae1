package com.tormelin.changdulib.util;

import java.io.File;

import android.os.Environment;

import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.storage.ChapterPath;

/**
 * The app's folders on storage. App paths are written relative to the app folder (for example
 * "/temp/home.htm" or "/download/a.zip") and resolved on the primary root (the built-in storage)
 * or the secondary root (a removable card, when the system names one). Paths that already start
 * with a storage root or the app's data folder are taken as absolute.
 */
public final class StoragePath {

	/** The app folder under each storage root. */
	public static final String APP_DIR = "/AndroidReader";

	/** The built-in storage root. */
	public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** The removable card root, or "" when there is none. */
	public static final String SECOND_ROOT = secondaryRootPath();
	public static final String rootDir = ROOT;

	private StoragePath() {
	}

	private static String secondaryRootPath() {
		String env = System.getenv("SECONDARY_STORAGE");
		if (env == null || env.length() == 0) {
			return "";
		}
		int colon = env.indexOf(':');
		return colon > 0 ? env.substring(0, colon) : env;
	}

	public static String getShelfDir() {
		return APP_DIR;
	}

	public static String getSecondShelfDir() {
		return APP_DIR;
	}

	/** The shelf folder: the app folder on the current root. */
	public static String getLibraryRoot() {
		return ChapterPathResolver.getCurrentRoot();
	}

	public static String getRootPath() {
		return ChapterPathResolver.getCurrentRoot();
	}

	public static String getStorageRoot() {
		return ChapterPathResolver.isMounted(SECOND_ROOT) && !ChapterPathResolver.isMounted(ROOT) ? SECOND_ROOT : ROOT;
	}

	public static String getSecondStorageRoot() {
		return SECOND_ROOT;
	}

	/** The existing file for an app path, or where it goes. */
	public static String getPath(String path) {
		return ChapterPathResolver.getPath(path);
	}

	public static String getAbsolutePath(String path) {
		return ChapterPathResolver.getPath(path);
	}

	public static String getFilePath(String path) {
		return ChapterPathResolver.getPath(path);
	}

	public static String getReadablePath(String path) {
		return ChapterPathResolver.getPath(path);
	}

	public static String getStoragePath(String path) {
		return ChapterPathResolver.getPath(path);
	}

	/** Where a new temporary file goes, on a root with at least minFreeBytes free. */
	public static String getTempFilePath(String path, long minFreeBytes) {
		return ChapterPathResolver.resolve(path, minFreeBytes).getDefaultPath();
	}

	public static ChapterPath getCachePaths(String path, long minFreeBytes) {
		return ChapterPathResolver.resolve(path, minFreeBytes);
	}

	/**
	 * Resolution of app paths on the two storage roots. Many callers name the same job
	 * differently; each name below says which job it is.
	 */
	public static final class ChapterPathResolver {

		public static final String primaryRoot = ROOT;
		public static final String secondaryRoot = SECOND_ROOT;
		public static final String internalRoot = ROOT;
		public static final String externalRoot = SECOND_ROOT;
		public static final String storageRootPath = ROOT;
		public static final String rootPath = ROOT;
		public static final String rootDirectory = ROOT;
		public static final String STORAGE_ROOT = ROOT;
		public static final String booksDirectory = ROOT + APP_DIR;
		public static final String ROOT_DIR = ROOT + APP_DIR;

		private ChapterPathResolver() {
		}

		static boolean isMounted(String root) {
			return root != null && root.length() > 0 && new File(root).isDirectory();
		}

		// ---------------------------------------------------------------- folder names

		public static String getPrimaryDir() {
			return APP_DIR;
		}

		public static String getSecondaryDir() {
			return APP_DIR;
		}

		public static String getStorageFolderName() {
			return APP_DIR;
		}

		public static String getAppDirectory() {
			return APP_DIR;
		}

		public static String getAppDirName() {
			return APP_DIR;
		}

		public static String getInternalBooksDir() {
			return APP_DIR;
		}

		public static String internalSubDir() {
			return APP_DIR;
		}

		public static String externalSubDir() {
			return APP_DIR;
		}

		// ---------------------------------------------------------------- app folders

		/** The app folder on the built-in root. */
		public static String getInternalRoot() {
			return ROOT + APP_DIR;
		}

		/** The app folder on the removable card ("" + APP_DIR when there is no card). */
		public static String getExternalRoot() {
			return SECOND_ROOT + APP_DIR;
		}

		/** The app folder on the root in use: the built-in one, or the card when only it is there. */
		public static String getCurrentRoot() {
			return getStorageRoot() + APP_DIR;
		}

		public static String getBooksPath() {
			return getCurrentRoot();
		}

		public static String getBookRoot() {
			return getCurrentRoot();
		}

		public static String getBookRootPath() {
			return getCurrentRoot();
		}

		public static String getRootPath() {
			return getCurrentRoot();
		}

		public static String getBasePath() {
			return getCurrentRoot();
		}

		public static String getCachePath() {
			return getCurrentRoot();
		}

		public static String getDefaultShelfPath() {
			return getCurrentRoot();
		}

		/** The app folder on the other root, used when the current one goes away. */
		public static String getFallbackShelfPath() {
			return getCurrentRoot().equals(getInternalRoot()) && isMounted(SECOND_ROOT) ? getExternalRoot()
					: getInternalRoot();
		}

		/** The download folder. */
		public static String getDefaultDirectory() {
			return getCurrentRoot() + "/download";
		}

		// ---------------------------------------------------------------- resolution

		private static boolean startsWithDir(String path, String dir) {
			return dir != null && dir.length() > 0 && (path.equals(dir) || path.startsWith(dir + "/"));
		}

		private static boolean isAbsolute(String path) {
			if (startsWithDir(path, ROOT) || startsWithDir(path, SECOND_ROOT)) {
				return true;
			}
			if (ApplicationInit.appContext != null) {
				String data = ApplicationInit.appContext.getApplicationInfo().dataDir;
				if (startsWithDir(path, data)) {
					return true;
				}
			}
			return path.startsWith("/storage/") || path.startsWith("/mnt/") || path.startsWith("/sdcard")
					|| path.startsWith("/data/") || path.startsWith("/system/");
		}

		/** The app path without its app folder, or the path itself when it lies elsewhere. */
		public static String toRelativePath(String path) {
			if (path == null) {
				return null;
			}
			String[] bases = { ROOT + APP_DIR, SECOND_ROOT.length() > 0 ? SECOND_ROOT + APP_DIR : null };
			for (String base : bases) {
				if (base != null && startsWithDir(path, base)) {
					return path.substring(base.length());
				}
			}
			return path;
		}

		/** The path on both roots; minFreeBytes is the room a new file there needs. */
		public static ChapterPath resolve(String path, long minFreeBytes) {
			if (path == null) {
				return new ChapterPath(null, null, minFreeBytes);
			}
			String rel = toRelativePath(path);
			if (!rel.equals(path) || !isAbsolute(path)) {
				if (rel.length() > 0 && !rel.startsWith("/")) {
					rel = "/" + rel;
				}
				String second = SECOND_ROOT.length() > 0 ? SECOND_ROOT + APP_DIR + rel : null;
				return new ChapterPath(ROOT + APP_DIR + rel, second, minFreeBytes);
			}
			return new ChapterPath(path, null, minFreeBytes);
		}

		public static ChapterPath createPath(String path, long minFreeBytes) {
			return resolve(path, minFreeBytes);
		}

		public static ChapterPath getChapterPath(String path, long minFreeBytes) {
			return resolve(path, minFreeBytes);
		}

		/** Where the file exists, or null. */
		public static String findExistingPath(String path) {
			return resolve(path, 0L).getExistingPath();
		}

		public static String getExistingPath(String path) {
			return findExistingPath(path);
		}

		public static String extractPath(String path) {
			return findExistingPath(path);
		}

		public static boolean isValidPath(String path) {
			return path != null && findExistingPath(path) != null;
		}

		/** The existing file, or where a new one goes. */
		public static String getPath(String path) {
			return path == null ? null : resolve(path, 0L).getPath();
		}

		public static String toAbsolutePath(String path) {
			return getPath(path);
		}

		public static String resolvePath(String path) {
			return getPath(path);
		}

		public static String getAbsolutePath(String path) {
			return getPath(path);
		}

		public static String resolveAbsolutePath(String path) {
			return getPath(path);
		}

		public static String getFullPath(String path) {
			return getPath(path);
		}

		public static String getIndexPath(String path) {
			return getPath(path);
		}

		public static String getCachePath(String path) {
			return getPath(path);
		}

		public static String getFilePath(String path) {
			return getPath(path);
		}

		public static String resolveChapterPath(String path) {
			return getPath(path);
		}

		public static String resolveTempPath(String path) {
			return getPath(path);
		}

		public static String getNewFilePath(String path) {
			return getPath(path);
		}

		/** Where a new file goes, on a root with at least minFreeBytes free. */
		public static String getFilePath(String path, long minFreeBytes) {
			return path == null ? null : resolve(path, minFreeBytes).getDefaultPath();
		}

		public static String getAvailablePath(String path, long minFreeBytes) {
			return getFilePath(path, minFreeBytes);
		}

		public static String resolveWritable(String path, long minFreeBytes) {
			return getFilePath(path, minFreeBytes);
		}
	}
}
