/*
 * A content provider that serves files read-only, using the file's absolute path as the URI path.
 * uriFor builds such an address under the package name plus ".apk", and openFile turns it back
 * into a file. The file is only opened when its canonical path lies inside the storage folder.
 */
package com.tormelin.common;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.tormelin.changdulib.util.StoragePath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 把下载好的安装包以 content:// 地址只读地交给安装程序；file:// 地址不能交给别的应用。
 * 只给出本应用存储目录（StoragePath.getPath("/")）以内的文件。
 */
public class ApkFileProvider extends ContentProvider {

	static final String APK_TYPE = "application/vnd.android.package-archive";

	public static Uri uriFor(Context context, File apk) {
		// The URI path is the file's absolute path, so openFile can rebuild the File directly from
		// uri.getPath().
		return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(context.getPackageName() + ".apk")
				.path(apk.getAbsolutePath()).build();
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File apk;
		String root;
		try {
			// Canonical forms resolve ".." segments and symbolic links before the prefix check, so
			// an address such as root/../x cannot slip through.
			apk = new File(uri.getPath()).getCanonicalFile();
			root = new File(StoragePath.getPath("/")).getCanonicalPath();
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
		// The trailing separator stops a sibling folder whose name merely begins with the root's
		// name from matching, and it rejects the root folder itself.
		if (!apk.getPath().startsWith(root + File.separator)) {
			throw new FileNotFoundException(uri.getPath());
		}
		// The requested mode is ignored; the descriptor is always opened read-only.
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return APK_TYPE;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only openFile and getType serve anything; the query, insert, delete and update calls
		// return null or 0.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
