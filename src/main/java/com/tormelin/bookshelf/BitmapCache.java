/*
 * Works out what cover a shelf book shows. A book's own cover image lives at the path
 * BookFileHelper.getCoverPath derives from the book's name. A per-book entry in the "shelf_cover"
 * preferences, stored as "mode|value", can switch the book to one of the bundled covers.
 * isOriginalCover chooses between the two, and when it is false getDefaultCover supplies a
 * drawable. Decoded bitmaps are kept in an LRU cache keyed by image path, and invalidate drops a
 * book's entry so that a changed cover file is decoded again.
 */
package com.tormelin.bookshelf;

import java.io.File;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.tormelin.ApplicationInit;
import com.fenlevel.swreader.R;

/**
 * 书籍封面：
 * 书籍自带的封面图片保存在 BookFileHelper.getCoverPath 给出的位置（原始封面）；
 * 用户也可以改用内置封面之一（序号由 ShelfFileHelper.setCover 记录）；
 * 都没有时用封面一（编辑面板也把未选的书标为封面一），书名另行绘制在上面。解码过的图片按路径缓存在内存中。
 */
public class BitmapCache {
	/** 内置封面，序号与 R.array.book_cover_name_list 对应 */
	static final int[] NAMED_COVERS = new int[] { R.drawable.shelf_default_cover1,
			R.drawable.shelf_default_cover2, R.drawable.shelf_default_cover3,
			R.drawable.shelf_default_cover4, R.drawable.shelf_default_cover5 };

	static final String PREFS_NAME = "shelf_cover";
	/** 封面设置：模式0 使用原始封面或默认封面，模式2 使用内置封面（值为序号） */
	static final int MODE_DEFAULT = 0;
	static final int MODE_NAMED = 2;

	private static BitmapCache instance;

	private final LruCache<String, Bitmap> bitmaps;

	private BitmapCache() {
		// The budget is one sixteenth of the heap, counted in kilobytes. For example, a 256 MB
		// heap gives 262144 / 16 = 16384 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
		bitmaps = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Sizes are in kilobytes to match maxKb. A 300x400 ARGB_8888 bitmap counts as 1200
				// * 400 / 1024 = 468 KB.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	private static SharedPreferences prefs() {
		return ApplicationInit.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 解码图片文件（有缓存）
	 */
	public Bitmap getBitmap(String imagePath) {
		if (imagePath == null) {
			return null;
		}
		Bitmap bitmap = bitmaps.get(imagePath);
		// Decoding happens only on a cache miss for an existing file. A null decode is not cached,
		// so the next call tries the file again.
		if (bitmap == null && new File(imagePath).isFile()) {
			bitmap = BitmapFactory.decodeFile(imagePath);
			if (bitmap != null) {
				bitmaps.put(imagePath, bitmap);
			}
		}
		return bitmap;
	}

	/**
	 * 书籍在书架上显示的封面图片：使用原始封面时返回它，否则为null
	 * @param thumbnail 是否可用缩略图（封面图片本身即为缩略图）
	 */
	public Bitmap getBitmap(String bookPath, boolean thumbnail) {
		// Gives null when a bundled cover is chosen or no image exists; the caller then uses
		// getDefaultCover.
		return isOriginalCover(bookPath) ? getOriginalCover(bookPath, thumbnail) : null;
	}

	/**
	 * 解码封面图片文件
	 */
	public Bitmap getCoverBitmap(String coverPath) {
		return getBitmap(coverPath);
	}

	/**
	 * 书籍的原始封面
	 */
	public Bitmap getOriginalCover(String bookPath, boolean thumbnail) {
		return getBitmap(BookFileHelper.getCoverPath(bookPath));
	}

	public boolean hasOriginalCover(String bookPath) {
		String coverPath = BookFileHelper.getCoverPath(bookPath);
		return coverPath != null && new File(coverPath).isFile();
	}

	public boolean hasThumbnail(String bookPath) {
		return hasOriginalCover(bookPath);
	}

	/**
	 * 书籍有原始封面，且没有改用内置封面
	 */
	public boolean isOriginalCover(String bookPath) {
		// A chosen bundled cover takes precedence over the book's own image.
		return hasOriginalCover(bookPath) && getCoverIndex(bookPath) < 0;
	}

	/**
	 * 书架上是否以图片封面显示
	 */
	public boolean hasCover(String bookPath) {
		return isOriginalCover(bookPath);
	}

	/**
	 * 所选内置封面的序号，未选时为-1
	 */
	public int getCoverIndex(String bookPath) {
		if (bookPath == null) {
			return -1;
		}
		String setting = prefs().getString(bookPath, null);
		if (setting == null) {
			return -1;
		}
		// A limit of 2 keeps any further "|" inside the value. For example, "2|3" gives mode 2 and
		// index 3. A non-numeric part or an index outside NAMED_COVERS gives -1.
		String[] parts = setting.split("\\|", 2);
		try {
			if (Integer.parseInt(parts[0]) == MODE_NAMED && parts.length > 1) {
				int index = Integer.parseInt(parts[1]);
				return index >= 0 && index < NAMED_COVERS.length ? index : -1;
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return -1;
	}

	/**
	 * 记录封面设置（ShelfFileHelper.setCover）
	 */
	void putCoverSetting(String bookPath, int mode, String value) {
		// Mode 0 deletes the key instead of storing it, so getCoverIndex then finds null and
		// answers -1.
		if (mode == MODE_DEFAULT) {
			prefs().edit().remove(bookPath).commit();
		} else {
			prefs().edit().putString(bookPath, mode + "|" + value).commit();
		}
	}

	/**
	 * 所选内置封面，未选时为封面一
	 */
	public Drawable getCoverDrawable(String bookPath) {
		return getDefaultCover(bookPath);
	}

	/**
	 * 没有图片封面时显示的封面：文件夹封面、所选内置封面或封面一
	 */
	@SuppressWarnings("deprecation")
	public Drawable getDefaultCover(String bookPath) {
		Context context = ApplicationInit.appContext;
		// Folders get the folder cover whatever their setting says.
		if (bookPath != null && new File(bookPath).isDirectory()) {
			return context.getResources().getDrawable(R.drawable.cover_background_min_folder);
		}
		// Math.max turns the -1 for "none chosen" into index 0, the first bundled cover.
		return context.getResources().getDrawable(NAMED_COVERS[Math.max(getCoverIndex(bookPath), 0)]);
	}

	/**
	 * 丢弃书籍封面的缓存
	 */
	public void invalidate(String bookPath) {
		String coverPath = BookFileHelper.getCoverPath(bookPath);
		// The cache is keyed by cover path, so the book path is mapped before removal.
		if (coverPath != null) {
			bitmaps.remove(coverPath);
		}
	}
}
