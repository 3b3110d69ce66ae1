package com.tormelin.changdulib.parser.ndb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.io.ReadableFile;
import com.tormelin.changdulib.parser.ndb.catalog.NdbChapterList;
import com.tormelin.changdulib.parser.ndb.data.NdbInfo;
import com.tormelin.changdulib.parser.ndb.index.ChapterEntry;
import com.tormelin.changdulib.parser.ndb.index.ChapterIndex;
import com.tormelin.changdulib.parser.ndb.layer.BookRecord;
import com.tormelin.changdulib.parser.ndb.layer.LayerRegion;
import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageSize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * An NDB book: a text book (type 1), a comic (2) or a magazine (3), plus the reading position
 * inside it (currentPage, and the hot-spot region last followed on that page).
 *
 * File layout, big-endian, strings as DataOutput.writeUTF:
 * <pre>
 * "NDB1"  byte type  UTF title  UTF bookName  UTF licenceId  UTF licenceCheck
 * short width  short height  int catalogPage (-1 none)
 * int chapters  { UTF name  int pageIndex  long textOffset  int size }
 * int pages     { long recordOffset  UTF pageTitle }
 * long textOffset  long textLength            (the book text of type 1, else 0 0)
 * page record:  UTF title  int argb  byte flags(1 full page)  blob picture
 *               int regions { byte linkType  byte type  short x y w h  int layerIndex  int pageIndex }
 *               int layers { layer }  int footers { layer }
 * layer: byte kind  1 image { bool hidden  int height  blob }
 *                   2 text  { byte flags  UTF fore  UTF back  int fontSize  blob(UTF-8) }
 *                   3 group { bool visible  int count  { layer } }
 * blob: int length + bytes
 * </pre>
 * A book with a licence id is licensed: its blobs and text are encrypted (Encypt) and it opens
 * only with the licence stored on the device (isAuthorized).
 */
public class NdbBook {
	public static final byte[] MAGIC = { 'N', 'D', 'B', '1' };
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_COMIC = 2;
	public static final int TYPE_MAGAZINE = 3;

	private static NdbBook instance;

	private final String filePath;
	private int type;
	private String title = "";
	private String bookName = "";
	private String licenceId = "";
	private String licenceCheck = "";
	private short width;
	private short height;
	private int catalogIndex = -1;
	private NdbInfo info;
	private PageLayer[] pages = new PageLayer[0];
	private String[] pageTitles = new String[0];
	private long textOffset;
	private long textLength;
	private boolean valid;

	private Context context;
	private String bookPath;

	/** The page shown now. */
	public int currentPage;
	/** The region of the current page last followed; -1 none. */
	private int markIndex = -1;
	private int pendingMark = -1;

	private NdbBook(String filePath) {
		this.filePath = filePath;
	}

	/** Opens and reads the header; null for a missing path, an invalid book otherwise. */
	public static synchronized NdbBook open(String path) {
		if (path == null) {
			return null;
		}
		if (instance != null && path.equals(instance.filePath) && instance.valid) {
			return instance;
		}
		NdbBook book = new NdbBook(path);
		try {
			book.readHeader();
			book.valid = true;
		} catch (Exception e) {
			book.valid = false;
		}
		instance = book;
		return book;
	}

	public static NdbBook parse(String path) {
		return open(path);
	}

	/** The book opened last, or null. */
	public static synchronized NdbBook getInstance() {
		return instance;
	}

	/** Forgets the book opened last. */
	public static synchronized void reset() {
		instance = null;
	}

	/** Drops the cached book, so the next open reads the file again. */
	public static synchronized void clearCache() {
		instance = null;
	}

	/** The type in the header: 1 text, 2 comic, 3 magazine; 0 not an NDB file. */
	public static int readType(ReadableFile file) throws IOException {
		try {
			byte[] head = new byte[5];
			file.seek(0);
			file.readFully(head);
			for (int i = 0; i < MAGIC.length; i++) {
				if (head[i] != MAGIC[i]) {
					return 0;
				}
			}
			return head[4];
		} finally {
			file.close();
		}
	}

	private void readHeader() throws IOException {
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		try {
			byte[] magic = new byte[4];
			in.readFully(magic);
			for (int i = 0; i < MAGIC.length; i++) {
				if (magic[i] != MAGIC[i]) {
					throw new IOException("not an ndb file");
				}
			}
			type = in.readUnsignedByte();
			title = in.readUTF();
			bookName = in.readUTF();
			licenceId = in.readUTF();
			licenceCheck = in.readUTF();
			width = in.readShort();
			height = in.readShort();
			catalogIndex = in.readInt();
			int count = in.readInt();
			NdbChapterList chapters = new NdbChapterList();
			for (int i = 0; i < count; i++) {
				String name = in.readUTF();
				int pageIndex = in.readInt();
				long offset = in.readLong();
				int size = in.readInt();
				chapters.add(new ChapterEntry(name, pageIndex, offset, size));
			}
			count = in.readInt();
			pages = new PageLayer[count];
			pageTitles = new String[count];
			boolean encrypted = isLicensed();
			for (int i = 0; i < count; i++) {
				long offset = in.readLong();
				pageTitles[i] = in.readUTF();
				pages[i] = new PageLayer(filePath, offset, i, width, height, encrypted);
			}
			textOffset = in.readLong();
			textLength = in.readLong();
			info = new NdbInfo(title, bookName, type, chapters, textLength, getTextFilePath());
		} finally {
			in.close();
		}
	}

	/** Where the book text of a type 1 book is extracted for the text reader: temp/<name>.txt. */
	public String getTextFilePath() {
		String name = new File(filePath).getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return com.tormelin.changdulib.util.StoragePath.getPath("temp/" + name + ".txt");
	}

	/** The book text of a type 1 book (decrypted); empty for other types. */
	public byte[] readText() throws IOException {
		byte[] bytes = new byte[(int) textLength];
		RandomAccessFile in = new RandomAccessFile(filePath, "r");
		try {
			in.seek(textOffset);
			in.readFully(bytes);
		} finally {
			in.close();
		}
		return isLicensed() ? Encypt.decrypt(bytes) : bytes;
	}

	public boolean isValid() {
		return valid;
	}

	private boolean isLicensed() {
		return licenceId != null && licenceId.length() > 0;
	}

	/**
	 * A free book is always authorized. A licensed one needs its licence stored on the device,
	 * and the licence must match the book's check value; then its key is used for decryption.
	 */
	public boolean isAuthorized(Context ctx) {
		if (!isLicensed()) {
			return true;
		}
		String licence = Encypt.findLicence(ctx, licenceId);
		if (licence == null || !Encypt.md5Hex(licence).equalsIgnoreCase(licenceCheck)) {
			return false;
		}
		Encypt.setKey(licence);
		return true;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** The shelf id of the book. */
	public void setBookPath(String bookPath) {
		this.bookPath = bookPath;
	}

	public String getBookPath() {
		return bookPath;
	}

	/** A shelf record for this book, dated now in the given date pattern. */
	public BookRecord getInfoRecord(String dateFormat) {
		BookRecord record = new BookRecord();
		record.setAbsolutePath(filePath);
		record.setName(getBookName());
		record.setType(type);
		record.setChapterIndex(currentPage);
		record.setTime(new SimpleDateFormat(dateFormat).format(new Date()));
		return record;
	}

	public NdbInfo getInfo() {
		return info;
	}

	public ChapterIndex getChapterIndex() {
		return info;
	}

	public NdbInfo getCatalog() {
		return info;
	}

	public int getFormatType() {
		return type;
	}

	public int getBookType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/** The book name, or the title when the header has none. */
	public String getBookName() {
		return bookName == null || bookName.length() == 0 ? title : bookName;
	}

	public String getBookKey() {
		return filePath;
	}

	public String getBookFile() {
		return filePath;
	}

	public String getCurrentFile() {
		return filePath;
	}

	public int getPageCount() {
		return pages.length;
	}

	public boolean isReady() {
		return valid && pages.length > 0 && currentPage >= 0 && currentPage < pages.length;
	}

	/** Moves to a page; an index outside the book throws and leaves the position. */
	public void setPage(int index) {
		if (index < 0 || index >= pages.length) {
			throw new IndexOutOfBoundsException("page " + index + " of " + pages.length);
		}
		currentPage = index;
		markIndex = -1;
		pendingMark = -1;
	}

	public PageLayer getCurrentPage() {
		return getPage(currentPage);
	}

	/** The page at index, null outside the book. */
	public PageLayer getPage(int index) {
		return index < 0 || index >= pages.length ? null : pages[index];
	}

	public boolean hasNext() {
		return currentPage < pages.length - 1;
	}

	public boolean hasPrev() {
		return currentPage > 0;
	}

	/** Moves to the next page if there is one. */
	public boolean hasBackwardPage() {
		if (!hasNext()) {
			return false;
		}
		setPage(currentPage + 1);
		return true;
	}

	/** Moves to the previous page if there is one. */
	public boolean hasForwardPage() {
		if (!hasPrev()) {
			return false;
		}
		setPage(currentPage - 1);
		return true;
	}

	public boolean canFlipBackward() {
		return hasNext();
	}

	public boolean canFlipForward() {
		return hasPrev();
	}

	public boolean isAtFirst() {
		return currentPage <= 0;
	}

	public boolean isAtLast() {
		return currentPage >= pages.length - 1;
	}

	/** The page's title, or "n/count" when it has none. */
	public String getPageTitle(int index) {
		if (index >= 0 && index < pageTitles.length && pageTitles[index] != null && pageTitles[index].length() > 0) {
			return pageTitles[index];
		}
		return formatProgress(index);
	}

	/** One-based: page 4 of 12 gives "5/12". */
	public String formatProgress(int index) {
		return (index + 1) + "/" + pages.length;
	}

	/** The catalog page, below 0 when the book has none. */
	public int getCatalogIndex() {
		return catalogIndex < pages.length ? catalogIndex : -1;
	}

	/** Only magazines have layers to show as one scrolling page. */
	public boolean supportsWholeMode() {
		return type == TYPE_MAGAZINE;
	}

	/** The page pictures scaled to width x height; pages that fail give null entries. */
	public Drawable[] loadThumbs(int w, int h) {
		Drawable[] thumbs = new Drawable[pages.length];
		for (int i = 0; i < pages.length; i++) {
			PageLayer page = pages[i];
			boolean loaded = page.getLayers() != null;
			try {
				page.load(filePath, 0, false);
				byte[] data = page.getData();
				if (data != null && data.length > 0) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					if (bitmap != null) {
						Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
						if (scaled != bitmap) {
							bitmap.recycle();
						}
						thumbs[i] = new BitmapDrawable(scaled);
					}
				}
			} catch (Throwable e) {
				thumbs[i] = null;
			}
			if (!loaded) {
				page.release();
			}
		}
		return thumbs;
	}

	private List<LayerRegion> currentRegions() {
		PageLayer page = getCurrentPage();
		if (page == null) {
			return null;
		}
		try {
			page.load(filePath, 0, false);
		} catch (IOException e) {
			return null;
		}
		PageSize size = page.getPageSize();
		return size == null ? null : size.getRegions();
	}

	/** Reloads the current page record if it was released and drops a pending region. */
	public void refresh() {
		pendingMark = -1;
		currentRegions();
	}

	/**
	 * The region at index on the current page (Integer.MAX_VALUE: the last one), kept as
	 * pending until consumeRegion; null when there is none.
	 */
	public LayerRegion getRegionAt(int index) {
		List<LayerRegion> regions = currentRegions();
		if (regions == null || regions.isEmpty()) {
			return null;
		}
		if (index == Integer.MAX_VALUE) {
			index = regions.size() - 1;
		}
		if (index < 0 || index >= regions.size()) {
			return null;
		}
		pendingMark = index;
		return regions.get(index);
	}

	/** Makes the pending region the current one. */
	public void consumeRegion() {
		if (pendingMark >= 0) {
			markIndex = pendingMark;
			pendingMark = -1;
		}
	}

	/** The region with the given mark number (as ThumbImageView numbers them) becomes current. */
	public LayerRegion getLayer(int markNo) {
		List<LayerRegion> regions = currentRegions();
		if (regions == null || markNo < 0 || markNo >= regions.size()) {
			return null;
		}
		markIndex = markNo;
		return regions.get(markNo);
	}

	public int getMarkIndex() {
		return markIndex;
	}

	/** The layer a region opens: a page for a page link, else a layer of the current page. */
	public NdbLayer findLayer(LayerRegion region) {
		if (region == null) {
			return null;
		}
		if (region.linkType == LayerRegion.LINK_PAGE) {
			return getPage(region.pageIndex);
		}
		PageLayer page = getCurrentPage();
		if (page == null) {
			return null;
		}
		try {
			page.load(filePath, 0, false);
		} catch (IOException e) {
			return null;
		}
		List<NdbLayer> layers = page.getLayers();
		if (layers == null || region.layerIndex < 0 || region.layerIndex >= layers.size()) {
			return null;
		}
		return layers.get(region.layerIndex);
	}

	private boolean isSection(LayerRegion region) {
		return region.type == 1 && region.linkType == LayerRegion.LINK_LAYER;
	}

	/** Moves to the next section region of the page (reading onward inside layers). */
	public boolean hasPreviousSection() {
		List<LayerRegion> regions = currentRegions();
		if (regions == null) {
			return false;
		}
		for (int i = markIndex + 1; i < regions.size(); i++) {
			if (isSection(regions.get(i))) {
				markIndex = i;
				return true;
			}
		}
		return false;
	}

	/** Moves to the section region before the current one. */
	public boolean hasNextSection() {
		List<LayerRegion> regions = currentRegions();
		if (regions == null) {
			return false;
		}
		for (int i = Math.min(markIndex, regions.size()) - 1; i >= 0; i--) {
			if (isSection(regions.get(i))) {
				markIndex = i;
				return true;
			}
		}
		return false;
	}

	/** The layer of the current section region. */
	public NdbLayer getSectionLayer() {
		List<LayerRegion> regions = currentRegions();
		if (regions == null || markIndex < 0 || markIndex >= regions.size()) {
			return null;
		}
		return findLayer(regions.get(markIndex));
	}

	/** The current page's frame; before the page is read, the book size without regions. */
	public PageSize getPageSize() {
		PageLayer page = getCurrentPage();
		PageSize size = page == null ? null : page.getPageSize();
		return size != null ? size : new PageSize(width, height, null);
	}

	/** The page area in book units. */
	public Rect getLayerBounds() {
		return new Rect(0, 0, width, height);
	}

	public Context getContext() {
		return context;
	}
}
