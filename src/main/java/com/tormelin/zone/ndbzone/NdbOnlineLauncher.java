/*
 * Turns launch arguments into a magazine identity and start chapter, then opens that chapter in
 * TextViewerActivity. start() calls resolveBook(), which tries the shelf record, the "magazine"
 * PageState and the "absolutePath" key in that order. It then finds or inserts a shelf record and
 * restores the chapter from reading history. The chapter index is requested through
 * LauncherLoadHandler, whose MSG_PAGE_OK calls openChapter. openChapter packs the path, position,
 * neighbouring chapter names and payment data into the intent. chapterIndex, chapterNames and
 * lastIndex are shared with that handler.
 */
package com.tormelin.zone.ndbzone;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.ndb.online.OnlineBookDownloader;
import com.tormelin.bookread.ndb.state.PageState;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.changdulib.parser.ndb.layer.BookRecord;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.StringUtils;
import com.fenlevel.swreader.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NdbOnlineLauncher {
	private long magazineId;
	private String magazineName;
	int chapterIndex;
	private String bookId;
	private long location;
	/**
	 * -2 means no section offset. openChapter passes position extras in mode 0 only when this or
	 * actualOffset is 0 or more.
	 */
	private int sectOffset = -2;
	/**
	 * -1 means no offset from history. openChapter then falls back to the "actualOffset" argument.
	 */
	private int actualOffset = -1;
	private int pageCount;
	private int launchMode;
	private int sectionIndex;
	
	Bundle args;
	Activity activity;
	OnlineBookDownloader requester;
	List<String> chapterNames;

	/**
	 * Activity to finish after a chapter opens. When it is non-null, openChapter schedules
	 * LauncherFinishHandler to finish it one second later.
	 */
	static Activity finishActivity;
	/**
	 * Number of index records, set by LauncherLoadHandler on MSG_LOAD_OK.
	 */
	int lastIndex;

	public NdbOnlineLauncher(Activity activity, Bundle args)
	{
		this.activity = activity;
		this.args = args;
		// The requester's results come back through LauncherLoadHandler, which calls openChapter
		// on this launcher.
		requester = new LauncherLoadHandler(this, this.activity);
	}

	public void start()
	{
		// -1 tells resolveBook that no chapter has been found yet. It becomes 0 if none of the
		// sources supplies one.
		chapterIndex = -1;
		boolean resolved = resolveBook();

		if(!resolved)
		{
			if(activity != null && activity instanceof BaseActivity)
			{
				((BaseActivity)activity).hideWaiting();
			}
		}
		else
		{
			if (chapterIndex == -1)
				chapterIndex = 0;
			requester.setPageNumberFromIndex(chapterIndex);
			requester.setDownloadKey(magazineName);
			requester.setActionUrl(args.getString("key_primeval_url"));
			// The index result arrives later as MSG_LOAD_OK or MSG_LOAD_FAILED in
			// LauncherLoadHandler.
			requester.requestIndexDownloadDelayed(magazineId, 1, 100);
		}
	}

	/**
	 * Returns false only when no positive magazine id could be found. On success it may insert a
	 * shelf record as a side effect.
	 */
	private boolean resolveBook() {
		bookId = args.getString("bookId");
		Cursor cursor = null;
		if(bookId != null)
		{
			NdbKeyParser keyParser;
			BookRecord record = BookDataManager.getBookStore().findById(bookId);

			if (record != null)
			{
				keyParser = new NdbKeyParser(record.getAbsolutePath());
				// A record of any other book type clears bookId, so the book is looked up again by
				// its built path below.
				if (keyParser.getBookType() == 201)
				{
					magazineId = keyParser.getMagazineId();
					magazineName = keyParser.getMagazineName();

					if (launchMode == 0)
					{
						chapterIndex = record.getChapterIndex();
					}
				}
				else
				{
					bookId = null;
				}
			}
		}

		// magazineId starts at 0, so a value of 0 or less means the earlier sources failed.
		// parseLong's default of 0 keeps an unparseable name unresolved.
		if (magazineId <= 0)
		{ 
			PageState pageState = (PageState)args.getSerializable("magazine");
			if (pageState != null)
			{
				magazineId = ClickGuard.parseLong(pageState.getName(), 0);
				magazineName = pageState.buildKey();
			}
		}

		if (magazineId <= 0)
		{
			String key = args.getString("absolutePath");
			NdbKeyParser keyParser = new NdbKeyParser(key);
			if (keyParser.getBookType() == 201)
			{
				magazineId = keyParser.getMagazineId();
				magazineName = keyParser.getMagazineName();
				chapterIndex = keyParser.getChapterIndex();
				location = keyParser.getLocation();
				sectOffset = keyParser.getSectOffset();
			}
		}

		if (magazineId <= 0)
		{
			return false;
		}

		if (bookId == null)
		{
			// The name is trimmed before building the path, which is used both for the lookup and
			// for a newly inserted record.
			magazineName = magazineName == null ? null : magazineName.trim();
			String absolutePath = NdbKeyParser.buildAbsolutePath(201, magazineId, magazineName);
			
			BookRecord bookRecord = BookDataManager.getBookStore().findByPath(absolutePath);
			if (bookRecord != null)
			{
				bookId = bookRecord.getBookId();
				// History is consulted only when no chapter came from the arguments. Column 9
				// gives the chapter, and column 15 gives the offset, which is restored only when
				// opentype is 0.
				if (chapterIndex < 0 && launchMode == 0)
				{
					BookHistoryStore store = BookDataManager.getHistoryStore();
					
					try
					{
						cursor = store.queryHistory(String.valueOf(magazineId), 2);
						if (cursor != null && cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							String location = cursor.getString(0);
							int chapter = cursor.getInt(9);
							int bookType = new NdbKeyParser(location).getBookType();
							if (bookType == 201)
							{
								chapterIndex = chapter;
								int opentype = args.getInt("opentype",0);
								if(opentype == 0)
									actualOffset = cursor.getInt(15);
							}
							else
							{
								chapterIndex = bookRecord.getChapterIndex();
							}
						}
						else
						{
							// When there is no history row, the chapter falls back to the one
							// stored on the shelf record.
							chapterIndex = bookRecord.getChapterIndex();
						}
					}
					catch (Exception e)
					{
						Logger.e(e);
					}
					finally
					{
						if(cursor != null)
							cursor.close();
					}
				}
			}
			else
			{
				// The new record starts at chapter 0. insert returns the id that is later passed
				// to the reader as bookId.
				bookRecord = new BookRecord();
				bookRecord.setName(magazineName);
				bookRecord.setAbsolutePath(absolutePath);
				bookRecord.setType(2);
				Calendar c = Calendar.getInstance();
				c.setTime(new Date());
				String date = DateFormat.format(
						activity.getString(R.string.date_format),
						c).toString();
				bookRecord.setAddDate(date);
				bookRecord.setChapterIndex(0);
				bookId = BookDataManager.getBookStore().insert(bookRecord);
				if (launchMode == 0)
				{
					BookHistoryStore store = BookDataManager.getHistoryStore();
					
					try
					{
						cursor = store.queryHistory(String.valueOf(magazineId), 2);
						if (cursor != null && cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							String location = cursor.getString(0);
							int chapter = cursor.getInt(9);
							int bookType = new NdbKeyParser(location).getBookType();
							if (bookType == 201)
							{
								chapterIndex = chapter;
								int opentype = args.getInt("opentype",0);
								if(opentype == 0)
									actualOffset = cursor.getInt(15);
							}
							else
							{
								chapterIndex = bookRecord.getChapterIndex();
							}
						}
					}
					catch (Exception e)
					{
						Logger.e(e);
					}
					finally
					{
						store.closeCursor(cursor);
					}
				}

			}
			// A numeric "ndaction_chapter_index" overrides every earlier choice. For example, "12"
			// sets chapterIndex 12, sectOffset 12 and location 0. This applies only when bookId
			// was null on entry to this block.
			String chapterIndexText = args.getString("ndaction_chapter_index");
			if(StringUtils.isNumeric(chapterIndexText))
			{
				chapterIndex = Integer.parseInt(chapterIndexText);
				sectOffset = chapterIndex;
				location = 0;
			}

		}

		return true;
	}

	final void openChapter(int index)
	{
		requester.getLocalPagePath(index);
		ChapterPath pathData = ChapterPathResolver.resolve(requester.getLocalPagePath(index), 0L);
		String absolutePath;

		// If the chapter has an available local file, that file is used; otherwise the default
		// path is used.
		if (pathData.isAvailable())
		{
			absolutePath = pathData.getAvailablePath();
		}
		else
		{
			absolutePath = pathData.getDefaultPath();
		}
		Intent intent = new Intent(activity.getBaseContext(), TextViewerActivity.class);
		intent.putExtra("absolutePath", absolutePath);
		intent.putExtra("ndb1_online", true);
		intent.putExtra("bookId", bookId);
		intent.putExtra("magazineId", magazineId);
		intent.putExtra("magazineName", magazineName);
		// Example: with sectOffset -2 and actualOffset -1, no position extras are sent, so the
		// reader starts at its default position.
		if (launchMode == 0 && (sectOffset >= 0 || actualOffset >= 0))
		{
			intent.putExtra("location", location);
			intent.putExtra("sectOffset", sectOffset);
			if(actualOffset  < 0)
			{
				intent.putExtra("actualOffset", args.getInt("actualOffset", 0));
			}
			else
			{
				intent.putExtra("actualOffset", actualOffset);	
			}
		}
		else if (launchMode == 1 && chapterIndex == index)
		{
			intent.putExtra("location", location);
			intent.putExtra("sectOffset", sectOffset);
		}
		// Updated before the name lookups so that current, previous and next names are computed
		// around index.
		chapterIndex = index;
		intent.putExtra("chapterIndex", index);
		intent.putExtra("chapterName", getChapterName());
		intent.putExtra("previous_chapter", getPreviousChapterName());
		intent.putExtra("next_chapter", getNextChapterName());
		// Example: lastIndex 30 and index 29 give isLast = true.
		intent.putExtra("isLast", lastIndex == index + 1);
		intent.putExtra("key_primeval_url", args.getString("key_primeval_url"));
		intent.putExtra("code_des", requester.getDescription());
		intent.putExtra("code_payment_entity", requester.buildPaymentEntity());
		intent.putExtra("code_destine_relative_directory", requester.getBaseDirectory());
		intent.putExtra("code_magazine_index_path", requester.getIndexPath());
		
		intent.putExtra("key_auto_scroll", args.getBoolean("key_auto_scroll", false));
		intent.putExtra("key_auto_playbook", args.getInt("key_auto_playbook", 0));
		intent.putExtra("key_auto_playbook_from_bookshop", args.getInt("key_auto_playbook_from_bookshop", 0));
		
		boolean showPurchaseTips = false;
		// On the last chapter of a priced book (price not empty and not "0"), the next-chapter
		// name is replaced by the purchase tip.
		if(chapterNames != null && !chapterNames.isEmpty() && lastIndex == index + 1 && (!TextUtils.isEmpty(requester.getPrice()) && (!"0".equals(requester.getPrice()))))
		{
			showPurchaseTips = true;
			intent.putExtra("next_chapter", activity.getBaseContext().getString(R.string.purchase_tip));
		}
		intent.putExtra("key_purchase_hint", showPurchaseTips);
		activity.startActivity(intent);
		// Finishes the hosting list screen so that going back from the reader skips it.
		if(activity != null && activity instanceof NdbType1OnlineActivity)
		{
			activity.finish();
		}
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		if (finishActivity != null)
		{
			Handler handler = new LauncherFinishHandler(this);
			handler.sendEmptyMessageDelayed(0, 1000);
		}
		if(activity instanceof BaseActivity)
			((BaseActivity)activity).hideWaiting();	
	}


	public String getChapterName()
	{
		// chapterNames holds one page of 20 names. Example: chapter 45 maps to position 5.
		int chapter = chapterIndex % 20;
		String rt = null;
		if (chapterNames != null && chapterNames.size() > chapter)
		{
			rt = chapterNames.get(chapter);
		}
		return rt;
	}

	public String getPreviousChapterName()
	{
		String rt = null;
		// Example: chapter 40 gives position 0, so the result is null. Chapter 45 gives the name
		// at position 4.
		int chapter = chapterIndex % 20;
		if (chapter != 0)
		{
			// The pre-decrement happens before the size check, so the comparison is made against
			// the previous position.
			if (chapterNames != null && chapterNames.size() > --chapter)
			{
				rt = chapterNames.get(chapter);
			}
			else if (sectionIndex > 0)
			{
				// When the list is too short, the previous page's download is started in the
				// background and null is still returned.
				OnlineBookDownloader prevDownloader = new PrevChapterHandler(this, activity);
				prevDownloader.setPageNumber(sectionIndex - 1);
				prevDownloader.setDownloadKey(magazineName);
				prevDownloader.setActionUrl(args.getString("key_primeval_url"));
				prevDownloader.requestPageDownload(magazineId, 1);
				prevDownloader.sendEmptyMessageDelayed(OnlineBookDownloader.MSG_DOWNLOAD_PAGE, 100);
			}
		}
		return rt;
	}


	public String getNextChapterName()
	{
		String rt = null;
		// Example: chapter 59 gives 19 + 1 = 20, which lies past a 20-name page. The next page is
		// then fetched if sectionIndex + 1 < pageCount.
		int chapter = chapterIndex % 20 + 1;
		if (chapterNames != null && chapterNames.size() > chapter)
		{
			rt = chapterNames.get(chapter);
		}
		else if (sectionIndex >= 0 && sectionIndex + 1 < pageCount)
		{
			OnlineBookDownloader nextDownloader = new NextChapterHandler(this, activity);
			nextDownloader.setPageNumber(sectionIndex + 1);
			nextDownloader.setDownloadKey(magazineName);
			nextDownloader.setActionUrl(args.getString("key_primeval_url"));
			nextDownloader.requestPageDownload(magazineId, 1);
			nextDownloader.sendEmptyMessageDelayed(OnlineBookDownloader.MSG_DOWNLOAD_PAGE, 100);
		}
		return rt;
	}

}
