/*
 * Holds the typeface list state for the typeface screen and loads fonts for rendering. Font files
 * sit in a font directory as name.ttf or name.TTF; getTypeface loads each one once and caches it
 * by name. The list is a static cache built from the default entry, local font files and pages
 * fetched from the server, and its paging state is shared by every caller. fetchTypefaceList must
 * first be called with useNetwork false, because that call creates the cache that network fetches,
 * refreshTypefaceList and updateTypefaceStatus read and change. resetState rewinds paging so the
 * next network fetch starts again at page 1.
 */
package com.tormelin.setting.color;

import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.text.typeface.TypefaceLoader;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastUtil;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.download.DownloadData;
import com.tormelin.util.file.FileListing;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypefaceManager
{
	public static final String TTF_SUFFIX_LOWER = ".ttf";
	
	public static final String TTF_SUFFIX_UPPER = ".TTF";

	// 默认字体文件存储目录
	public static final String FONT_DIR_NAME = ApplicationInit.appContext.getString(R.string.font);

	public static final String FONT_DIR_PATH = FONT_DIR_NAME + File.separator;

	public static final int REQUEST_CODE_TYPEFACE = 4000;

	public static final int REQUEST_CODE_TYPEFACE_EXTRA = 4001;

	private static final int START_PAGE = 0;

	private static final boolean LOAD_FLAG_DEFAULT = true;

	// 已经加载的字体
	private static Map<String, Typeface> loadedTypefaces = new HashMap<String, Typeface>();

	private static final String ZERO_PRICE = "0";
	/**
	 * Display name of the built-in font entry; a font setting equal to this name needs no file on
	 * disk.
	 */
	private static String DEFAULT_FONT_NAME = ApplicationInit.appContext.getString(R.string.string_defaule);

	private static int pageIndex = START_PAGE; // 默认从0开始请求

	private static boolean hasMorePages = LOAD_FLAG_DEFAULT; // 默认还可以继续读取更多

	/**
	 * Base URL from the last successful page, used as the download URL of paid entries.
	 */
	private static String vipBaseUrl;

	/**
	 * Shared list cache; it is null until fetchTypefaceList runs with useNetwork false, which
	 * replaces it with a new list.
	 */
	private static ArrayList<TypefaceEntity> typefaceCache;

	public static interface TypefaceListCallback
	{
		public void onTypefaceListLoaded(ArrayList<TypefaceEntity> entities);
	}

	public static Typeface getTypeface(String fontName)
	{
		// The font directory path is recomputed from the string resource on each call, shadowing
		// the static field of the same name.
		String FONT_DIR_PATH = ApplicationInit.appContext.getString(R.string.font)+File.separator;
		
		File fontFile = null;
		Typeface typeface = Typeface.DEFAULT;

		if (!TextUtils.isEmpty(fontName))
		{
			// The lowercase suffix is tried first. If neither file exists, fontFile stays null and
			// Typeface.DEFAULT is returned.
			String lowerCasePath = StoragePath.getReadablePath(FONT_DIR_PATH) + fontName + TTF_SUFFIX_LOWER;
			String upperCasePath = StoragePath.getReadablePath(FONT_DIR_PATH) + fontName + TTF_SUFFIX_UPPER;
			File lowerCaseFile = new File(lowerCasePath);
			File upperCaseFile = new File(upperCasePath);

			if (lowerCaseFile.exists())
			{
				fontFile = lowerCaseFile;
			}
			else if (upperCaseFile.exists())
			{
				fontFile = upperCaseFile;
			}

			if (fontFile != null && fontFile.exists())
			{
				// Results are cached per font name. When the file exists but nothing is cached,
				// the result is null on API level 3 or whenever the loader returns null. A null
				// result is not stored, so the next call tries to load again.
				typeface = loadedTypefaces.get(fontName);
				if (typeface == null)
				{
					if ("3".equals(Build.VERSION.SDK))
					{
						Logger.error("SDK API LEVEL : 3");
					}
					else
					{
						TypefaceLoader loader = new TypefaceLoader(
								ApplicationInit.appContext);
						loader.setErrorHint(R.string.hint_typeface_error);
						typeface = loader
								.load(fontFile);
						if (typeface != null)
							loadedTypefaces.put(fontName, typeface);
					}
				}
			}
		}

		return typeface;
	}
	
	public static void clearTypefaceCache()
	{
		// After clearing, the next getTypeface call for any name reloads from its file.
		if (loadedTypefaces != null && !loadedTypefaces.isEmpty())
			loadedTypefaces.clear();
	}
	
	public static void ensureDefaultFont()
	{
		// The current setting is kept when it names the built-in font or a font whose file exists;
		// an empty setting or a missing file falls back to the default name.
		String currFontName = SettingManager.getInstance().getFontName();
		if (!TextUtils.isEmpty(currFontName)
				&& (DEFAULT_FONT_NAME.equals(currFontName) || hasFontFile(currFontName)))
			return;
		
		SettingManager.getInstance().setFontName(DEFAULT_FONT_NAME, 0);
	}

	/**
	 * 判断字体文件是否存在
	 */
	public static boolean hasFontFile(String name)
	{
		// This uses the storage path, not the readable path that getTypeface uses, and accepts
		// either suffix.
		File lowerCaseFile = new File(StoragePath.getStoragePath(FONT_DIR_PATH)
				+ name + TTF_SUFFIX_LOWER);

		File upperCaseFile = new File(StoragePath.getStoragePath(FONT_DIR_PATH)
				+ name + TTF_SUFFIX_UPPER);

		if (lowerCaseFile.exists() || upperCaseFile.exists())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	// 重置状态
	public static void resetState()
	{
		// Paging restarts at page 0 with more pages assumed. The cache is cleared and dropped only
		// when it holds entries; an empty cache is left in place.
		pageIndex = START_PAGE;
		hasMorePages = LOAD_FLAG_DEFAULT;

		if (typefaceCache != null && !typefaceCache.isEmpty()
				&& typefaceCache.size() > 0)
		{
			typefaceCache.clear();
			typefaceCache = null;
		}
	}

	/** 合并本地以及第三方字体列表信息 */
	public static synchronized ArrayList<TypefaceEntity> fetchTypefaceList(
			int requestNum, boolean useNetwork)
	{
		// The method is synchronized on the class, so two fetches never interleave their paging or
		// their appends to the cache.
		ArrayList<TypefaceEntity> typefaces = new ArrayList<TypefaceEntity>();
		
		// 使用网络版
		if (useNetwork)
		{
			// Pages are fetched until the cache holds requestNum entries or the server reports the
			// last page. A page can add fewer than ten entries, even none, because fonts already
			// on disk are skipped; the loop then fetches the next page. Example: 4 cached entries
			// and a requestNum of 20 take at least two more pages.
			while (typefaceCache.size() < requestNum && hasMorePages)
			{
				List<TypefaceEntity> entities = fetchNetworkPage();

				// 网络错误
				if (entities == null)
				{
					// A null page means the request failed; the loop stops and whatever is already
					// cached is returned.
					break;
				}
				else
				{
					if (!entities.isEmpty())
						typefaceCache.addAll(entities);
				}
			}
		}
		else
		{
			// The non-network path rebuilds the cache from scratch: the default entry first, then
			// one entry per local font file.
			typefaceCache = new ArrayList<TypefaceEntity>();
			typefaceCache.addAll(getDefaultEntities());
			typefaceCache.addAll(getLocalEntities());
		}

		// The result is a new list of at most requestNum entries. The entity objects are the same
		// ones held in the cache, so later status updates show through.
		if (typefaceCache.size() > requestNum)
		{
			typefaces
					.addAll(typefaceCache.subList(0, requestNum));
		}
		else
		{
			typefaces.addAll(typefaceCache);
		}

		return typefaces;
	}

	/**
	 * 刷新字体列表状态
	 * 
	 * @param target
	 *            目标条目
	 * @param limit
	 *            显示条数
	 * @param listener
	 *            回调
	 */
	public static void refreshTypefaceList(TypefaceEntity target, int limit,
			TypefaceListCallback listener)
	{
		if (target != null)
		{
			// The target's weight is copied onto every cached entry that matches both its file
			// name and its item id; the target's file name and item id must be non-null.
			for (int i = 0; i < typefaceCache.size(); i++)
			{
				TypefaceEntity entity = typefaceCache.get(i);
				if (!target.getFileName().equals(entity.getFileName()))
					continue;

				if (!target.getItemId().equals(entity.getItemId()))
					continue;

				entity.setWeight(target.getWeight());
			}
		}

		// 已有下载处理逻辑
		ArrayList<DownloadData> downloadingList = BookDataManager
				.getDownloadDao().getDownloads();
		for (int i = 0; i < downloadingList.size(); i++)
		{
			// Only download records of type 12 are matched, the download type every entry added
			// here is given.
			if (downloadingList.get(i).getType() != 12)
				continue;

			for (int j = 0; j < typefaceCache.size(); j++)
			{
				// A record matches an entry when its name is the typeface label, an underscore and
				// the entry's file name. The progress is copied. The download status becomes the
				// larger of the entry's current status and the record's state, so it never moves
				// backwards here.
				String expectedName = ApplicationInit.appContext
						.getString(R.string.label_typeface)
						+ "_" + typefaceCache.get(j).getFileName();
				String downloadName = downloadingList.get(i).getName();

				if (downloadName.equals(expectedName))
				{
					typefaceCache.get(j).setProgress(
							downloadingList.get(i).getProgress());
					typefaceCache.get(j).setDownloadStatus(
							typefaceCache.get(j).getDownloadStatus() > downloadingList
									.get(i).getState() ? typefaceCache.get(j)
									.getDownloadStatus() : downloadingList
									.get(i).getState());
				}
			}
		}

		ArrayList<TypefaceEntity> typefaces = new ArrayList<TypefaceEntity>();
		if (typefaceCache.size() > limit)
		{
			typefaces
					.addAll(typefaceCache.subList(0, limit));
		}
		else
		{
			typefaces.addAll(typefaceCache);
		}

		// The callback runs synchronously on the calling thread with at most limit entries.
		listener.onTypefaceListLoaded(typefaces);
	}

	public static void updateTypefaceStatus(int index, int progress, int status)
	{
		// Out-of-range indexes and null slots are ignored. Otherwise progress and status are
		// overwritten directly, without the larger-value rule that refreshTypefaceList applies.
		if (index >= 0 && index < typefaceCache.size())
		{
			if (typefaceCache.get(index) == null)
				return;

			TypefaceEntity target = typefaceCache.get(index);
			target.setProgress(progress);
			target.setDownloadStatus(status);
		}
	}

	// 默认字体条目
	private static List<TypefaceEntity> getDefaultEntities()
	{
		// The built-in entry gets category 0 and weight 1, and the same Integer.MIN_VALUE sort
		// order that local fonts get.
		TypefaceEntity entity = new TypefaceEntity();
		entity.setFileName(DEFAULT_FONT_NAME);
		entity.setVersion(DEFAULT_FONT_NAME);
		entity.setWeight(1);
		entity.setCategory(0);
		entity.setSortOrder(Integer.MIN_VALUE);
		entity.setDownloadType(12);

		return Arrays.asList(entity);
	}

	// 获取本地字体文件
	private static List<TypefaceEntity> getLocalEntities()
	{
		List<TypefaceEntity> list = new ArrayList<TypefaceEntity>(0);

		File fontDir = new File(StoragePath.getStoragePath(FONT_DIR_PATH));
		if (fontDir.exists())
		{
			TypefaceFileFilter filter = new TypefaceFileFilter();
			File[] ttfFiles = FileListing.listFiles(fontDir, filter, true);

			if (null != ttfFiles && ttfFiles.length > 0)
			{
				list = new ArrayList<TypefaceEntity>(ttfFiles.length);

				TypefaceEntity entity;
				File ttfFile;
				String fileName;
				for (int i = 0; i < ttfFiles.length; i++)
				{
					ttfFile = ttfFiles[i];
					fileName = ttfFile.getName();
					entity = new TypefaceEntity();
					// The name is cut at the last '.ttf' found ignoring case, so 'Kai.TTF' becomes
					// 'Kai'. The stored path stays relative to the font directory.
					entity.setFileName(fileName.substring(0, fileName.toLowerCase().lastIndexOf(TTF_SUFFIX_LOWER)));
					entity.setVersion(entity.getFileName());
					entity.setWeight(1);
					entity.setCategory(1);
					entity.setSortOrder(Integer.MIN_VALUE);
					entity.setFilePath(FONT_DIR_PATH + fileName);
					entity.setDownloadType(12);

					list.add(entity);
				}
			}
		}

		return list;
	}

	// 从网络请求分页数据
	private static List<TypefaceEntity> fetchNetworkPage()
	{
		List<TypefaceEntity> entities = new ArrayList<TypefaceEntity>();

		int numPerPage = 10;

		// This requests page pageIndex + 1 with ten entries per page. pageIndex advances only on
		// success, so after a failure the same page is requested next time.
		int page = pageIndex + 1;

		NdPlugInData data = NdDataHelper.getTypefaceList(page, numPerPage);
		if (data != null)
		{
			pageIndex = pageIndex + 1;

			// The last page is reached when the server's page index reaches or passes its page count.
			if (data.getPageIndex() >= data.getPageNum())
			{
				hasMorePages = false;
			}

			vipBaseUrl = data.getVipBaseUrl();

			NdPlugInData.PlugInData temp;
			TypefaceEntity entity;
			ArrayList<NdPlugInData.PlugInData> list = data.getDataList();
			for (int i = 0; i < list.size(); i++)
			{
				temp = list.get(i);

				entity = new TypefaceEntity();
				entity.setCategory(2);
				entity.setId(temp.getId());
				entity.setItemId(temp.getItemId());
				entity.setFileName(temp.getName());
				entity.setVersion(temp.getName());
				entity.setSummary(temp.getSize());

				entity.setCoverUrl(temp.getPosterUrl());
				// The price is truncated to a whole number; for example 2.9 becomes "2".
				entity.setPrice(String.valueOf(Float.valueOf(temp.getPrice())
						.intValue()));

				// 本地已有的字体不加入列表
				if (!hasFontFile(temp.getName()))
				{
					// 免费字体
					if (temp.getPrice() == Float.parseFloat(ZERO_PRICE))
					{
						// Free entries get their direct download URL and weight 1. Purchased ones
						// get the VIP base URL and a weight with bit 4 set. All others get the VIP
						// base URL and weight 8. TypefaceViewBinder chooses the buttons and the
						// price display from these weights.
						entity.setDownloadUrl(temp.getDownloadUrl());// 使用该参数传递文件下载地址
						entity.setWeight(1);
					}
					// 已购买
					else if (temp.isPurchased())
					{
						int state = 4;

						if (hasFontFile(temp.getName()))
						{
							state = state | 2;
						}

						entity.setDownloadUrl(vipBaseUrl);// 使用该参数传递文件下载地址
						entity.setWeight(state);
					}
					// 未购买
					else
					{
						entity.setDownloadUrl(vipBaseUrl);// 使用该参数传递文件下载地址
						entity.setWeight(8);
					}

					entity.setDownloadType(12);
					entities.add(entity);
				}
			}
		}
		else
		{
			// On failure an open typeface screen is marked as having more and asked to refresh; if
			// none is open, a network-error toast is shown. The null return stops
			// fetchTypefaceList's loop.
			BaseActivity fontActivity = ActivityStack.getInstance().findActivity(
					new TypefaceActivityFilter());
			if (fontActivity != null
					&& fontActivity instanceof TypefaceActivity)
			{
				((TypefaceActivity) fontActivity).setHasMore(true);

				((TypefaceActivity) fontActivity).requestRefresh();
			}
			else
			{
				ToastUtil.show(R.string.network_error);
			}

			return null;
		}

		return entities;
	}

	public static ArrayList<ProtocolData.FontInfo> getFontInfos()
	{
		ArrayList<ProtocolData.FontInfo> fontInfos = new ArrayList<ProtocolData.FontInfo>();
		// One FontInfo is built per local font file and carries only its name; with no files the
		// list is empty.
		List<TypefaceEntity> localEntities = getLocalEntities();
		if (localEntities.size() > 0)
		{
			for (int i = 0; i < localEntities.size(); i++)
			{
				ProtocolData pd = new ProtocolData();
				ProtocolData.FontInfo fontinfo = pd.new FontInfo();
				fontinfo.fontName = localEntities.get(i).getFileName();
				fontInfos.add(fontinfo);
			}
			return fontInfos;
		}
		else
		{
			return fontInfos;
		}
	}
}
