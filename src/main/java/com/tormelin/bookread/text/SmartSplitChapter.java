package com.tormelin.bookread.text;

import android.app.Service;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.tormelin.bookread.text.readfile.SentenceBounds;
import com.tormelin.bookread.text.textpanel.TextPage;
import com.tormelin.changdulib.io.ChapterLoader;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.widget.PagedView.PagedView;
import com.tormelin.setting.SettingManager;
import com.tormelin.shelfcache.BookDataManager;

import java.io.IOException;

/**
 * Smart split: lays a big text file out into pages in the background with the reading settings
 * and the screen size, and stores the bounds of every page (DownloadDao.saveChapter), so that the
 * reader knows the page count and can jump by page. Bound with the extras absolutePath and
 * chapterName; the split runs on start() and reports its progress to the listener.
 */
public class SmartSplitChapter extends Service {

	private static volatile boolean cancelled = false;

	private String path;
	private String chapterName;
	private PagedView.OnPageListener listener;
	private Thread worker;

	/**
	 * Stops a split that is running.
	 */
	public static void cancelSplit() {
		cancelled = true;
	}

	private final ISplitService.Stub binder = new ISplitService.Stub() {
		@Override
		public void setListener(PagedView.OnPageListener pageListener) {
			listener = pageListener;
		}

		@Override
		public void start() {
			startSplit();
		}

		@Override
		public void stop() {
			cancelSplit();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Bundle extras = intent != null ? intent.getExtras() : null;
		if (extras != null) {
			path = extras.getString("absolutePath");
			chapterName = extras.getString("chapterName");
		}
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	private synchronized void startSplit() {
		if (path == null || (worker != null && worker.isAlive())) {
			return;
		}
		cancelled = false;
		worker = new Thread() {
			@Override
			public void run() {
				split();
			}
		};
		worker.start();
	}

	private void split() {
		SettingManager setting = SettingManager.getInstance();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 + setting.getTextSizeLevel(), metrics));
		int margin = (int) (16 * metrics.density + 0.5f);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels - margin;
		int textWidth = Math.max(1, width - 2 * margin);
		ChapterLoader reader = null;
		try {
			reader = new ChapterLoader(path);
			long length = reader.getLength();
			long location = 0;
			int line = 0;
			int pageNo = 0;
			while (!cancelled) {
				TextPage page = new TextPage(width, paint, height);
				page.setStartLocation(location);
				int y = margin;
				long pos = location;
				boolean first = true;
				boolean end = false;
				while (true) {
					SentenceBounds sb = SentenceBounds.read(reader, textWidth, setting, pos, null, 0, -1L);
					if (sb == null) {
						end = true;
						break;
					}
					if (first && line > 0) {
						sb.setBreakLine(Math.min(line, Math.max(0, sb.getLineCount() - 1)));
					}
					first = false;
					y = page.layoutParagraph(sb, y, paint);
					if (sb.getBreakLine() >= 0) {
						break;
					}
					pos = sb.getEndPosition();
					if (y >= height) {
						break;
					}
				}
				if (page.getLines().isEmpty()) {
					break;
				}
				BookDataManager.getDownloadDao().saveChapter(path, null, null, pageNo, chapterName,
						page.getStartLocation(), page.getStartLine(), page.getEndLocation(), page.getEndLine(), width, height);
				pageNo++;
				if (listener != null) {
					listener.onPage((int) (page.getEndLocation() * 100 / Math.max(1, length)), 100);
				}
				if (end || page.getEndLocation() >= length) {
					break;
				}
				location = page.getEndLocation();
				line = page.getEndLine();
			}
			if (!cancelled && listener != null) {
				listener.onPage(100, 100);
			}
		} catch (IOException e) {
			Logger.error(e);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

	@Override
	public void onDestroy() {
		cancelSplit();
		super.onDestroy();
	}
}
