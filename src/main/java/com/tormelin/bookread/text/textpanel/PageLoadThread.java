/*
 * Builds the first three pages of text for a TextDraw on a background thread. Sentences come from
 * SentenceBounds.read on the draw's reader and are laid out into TextPage objects until a page
 * reaches contentBottom. Each full page then goes into pageCache: appended in page mode 0, or put
 * into a fixed slot in mode 1. A sentence that crosses a page bottom stays in a local list and
 * continues on the next page through its break line. Every path that took isBusy releases it, sets
 * pagesReady and increments the book's LoadCounter.
 */
package com.tormelin.bookread.text.textpanel;

import android.util.Log;

import com.tormelin.bookread.text.readfile.SentenceBounds;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.zone.novelzone.LoadCounter;

import java.util.LinkedList;

class PageLoadThread extends Thread {
	final TextDraw draw;

	PageLoadThread(TextDraw textDraw) {
		super();
		this.draw = textDraw;
	}

	@Override
	public void run() {
		// If a load is already running, only loadingHandler gets message 0 and no pages are built.
		if (!draw.isBusy) {
			draw.isBusy = true;
			draw.setBookNotes(draw.bookNotes, draw.bookNoteMarks);
			// Sentences read so far; one that spills over a page bottom is laid out again on the
			// next page unless its index has been advanced.
			LinkedList<SentenceBounds> sentences = new LinkedList<SentenceBounds>();
			int from_where;
			if (draw.setting.getPageMode() == 1)
				from_where = 0;
			else
				from_where = 0;

			draw.preparePages();
			// Counts finished pages; the outer loop stops after three.
			int pagesDone = 0;
			// index of the next cached sentence, kept across pages
			int sentence_index = 0;
			while (pagesDone < 3) {
				// Runs once, when the second page begins.
				if (pagesDone == 1) {
					draw.isPageReady = false;
					draw.postInvalidate();
					draw.loadingHandler.sendEmptyMessage(0);
				}
				draw.drawY = draw.topMargin;
				TextPage page;
				// Catching Throwable also covers errors such as OutOfMemoryError; the loader asks
				// for garbage collection, releases isBusy and stops.
				try {
					page = new TextPage(draw.viewWidth, draw.getDrawPaint(), draw.contentBottom());
				} catch (Throwable e) {
					System.gc();
					draw.loadingHandler.sendEmptyMessage(0);
					draw.pageHandler.sendEmptyMessage(0);
					draw.isBusy = false;
					draw.pagesReady = true;
					notifyZone();
					Logger.error(e);
					return;
				}
				try {
					// At the very start of the book (reader offset 0 and startOffset at most 1),
					// the book-start block is laid out first and the page starts at location 0;
					// otherwise the page starts at the reader's current location.
					if (draw.reader.getOffset() == 0 && draw.startOffset <= 1) {
						draw.drawY = draw.layoutBookStart(page, draw.reader, draw.bookStartInfo);
						page.setStartLocation(0L);
					} else {
						page.setStartLocation(draw.reader.getLocation());
					}
				} catch (Exception e) {
					Logger.error(e);
				}
				while (true) {
					if (sentence_index < sentences.size()) {
						SentenceBounds sb = sentences.get(sentence_index);
						// startOffset is applied only to the first sentence reached, then reset to
						// 0 so every later sentence starts at its beginning.
						if (draw.startOffset != 0) {
							sb.skip(draw.startOffset);
							draw.startOffset = 0;
						}
						draw.drawY = page.layoutParagraph(sb, draw.drawY, draw.contentPaint);
						// The page keeps a copy because sb may still be changed by setBreakLine
						// before the next page lays it out.
						page.addParagraph(new SentenceBounds(sb));

						// drawY at or past contentBottom means this sentence filled the page.
						if (draw.drawY >= draw.contentBottom()) {
							// With no break line yet, mode 1 with line adjust keeps an incomplete
							// sentence for the next page by setting its break line to one less
							// than its line count: 5 lines give 4, 1 line gives 0. Otherwise the
							// index moves on to the next sentence.
							if (sb.getBreakLine() == -1) {
								if (draw.setting.getPageMode() == 1 && draw.setting.isLineAdjust() && !sb.isComplete())
									sb.setBreakLine(sb.getLineCount() > 1 ? sb.getLineCount() - 1 : 0);
								else
									sentence_index++;
							} else {
								// Already split: the break line is kept, or moved back one line in
								// mode 1 with line adjust for an incomplete sentence.
								int pos = sb.getBreakLine();
								if (draw.setting.getPageMode() == 1 && draw.setting.isLineAdjust() && !sb.isComplete())
									pos--;
								sb.setBreakLine(pos);
							}
							// Without a cache the load ends here, releasing isBusy and leaving the
							// page unstored.
							if (draw.pageCache == null) {
								draw.loadingHandler.sendEmptyMessage(0);
								draw.isBusy = false;
								draw.pagesReady = true;
								notifyZone();
								return;
							}

							if (draw.setting.getPageMode() == 0) {
								draw.pageCache.add(page);
							} else {
								// Mode 1 keeps pages in fixed slots: pagesDone 0, 1 and 2 go to
								// slots 2, 3 and 4.
								draw.pageCache.put(page, pagesDone + PageCache.SLOT_CURRENT);
							}
							// pageHandler gets message 0 once the third page is stored: in mode 1
							// when pagesDone is 2, in mode 0 when the cache holds three pages.
							if (draw.setting.getPageMode() == 1 && pagesDone == 2
									|| draw.setting.getPageMode() == 0
									&& draw.pageCache.size() == 3) {
								draw.pageHandler.sendEmptyMessage(0);
							}
							draw.drawY = draw.drawY - draw.topMargin - draw.bottomMargin - draw.lineSpace;
							pagesDone++;
							break;
						}
						sentence_index++;
					} else {
						// The list is used up, so a new sentence is read from the reader's
						// position; from_where advances to the end offset of each non-empty
						// sentence.
						SentenceBounds sb;
						try {
							sb = SentenceBounds.read(draw.reader, draw.paragraphWidth, draw.setting,
									draw.reader.getPosition(), draw.charset, from_where, -1L);
							if (sb != null && sb.getLineCount() != 0) {
								from_where = sb.getEndOffset();
							}
						} catch (Exception e) {
							Logger.error(e);
							draw.loadingHandler.sendEmptyMessage(0);
							draw.pageHandler.sendEmptyMessage(0);
							draw.isBusy = false;
							draw.pagesReady = true;
							notifyZone();
							return;
						}
						// A null sentence means the reader reached the end of the book; the page
						// is marked last and the load finishes within this branch.
						if (sb == null) {
							draw.isLastPage = true;
							draw.isEndOfFile = true;
							page.setLastPage(true);
							if (draw.pageCache == null) {
								draw.loadingHandler.sendEmptyMessage(0);
								draw.pageHandler.sendEmptyMessage(0);
								draw.isBusy = false;
								draw.pagesReady = true;
								notifyZone();
								return;
							}
							// A partly filled last page is stored; mode 0 then calls retreatPage
							// once, and mode 1 renders the current and previous slots.
							if (page.getLines().size() > 0) {
								if (draw.setting.getPageMode() == 0)
									draw.pageCache.add(page);
								else
									draw.pageCache.put(page, pagesDone + PageCache.SLOT_CURRENT);
								if (draw.setting.getPageMode() == 0)
									draw.retreatPage();
								else {
									draw.renderPage(PageCache.SLOT_CURRENT);
									draw.renderPage(PageCache.SLOT_CURRENT - 1);
									draw.isLastPage = true;
									// A preload (message 11) is requested only when the slot after
									// the current one is empty.
									boolean need_next_thumbnail_load = true;
									if (draw.pageCache != null) {
										TextPage slot3Page = draw.pageCache.get(PageCache.SLOT_CURRENT + 1);
										if (slot3Page != null) {
											need_next_thumbnail_load = false;
										}
									}
									if (need_next_thumbnail_load) {
										Log.e("TextDraw", " initPageBitmaps end page , to pre load");
										draw.preloadHandler.sendEmptyMessage(11);
									}
								}

							} else if (draw.pageCache.size() == 0) {
								SentenceBounds temp_sb;
								try {
									temp_sb = SentenceBounds
											.read(draw.reader, draw.paragraphWidth, draw.setting, draw.lastPosition,
													draw.charset, from_where, -1L);
									if (temp_sb != null && temp_sb.getLineCount() != 0)
									{
										from_where = temp_sb.getEndOffset();
									}
									if (temp_sb == null) {
										draw.loadingHandler.sendEmptyMessage(0);
										draw.pageHandler.sendEmptyMessage(0);
										draw.isBusy = false;
										draw.pagesReady = true;
										notifyZone();
										return;

									}
									page.layoutParagraph(temp_sb, draw.drawY, draw.contentPaint);
									page.addParagraph(temp_sb);
									// In mode 0 the page is added and control falls through to the
									// common finish below; in mode 1 the load finishes right here.
									if (draw.setting.getPageMode() == 0)
										draw.pageCache.add(page);

									else {
										draw.pageCache.put(page, pagesDone + PageCache.SLOT_CURRENT);
										draw.loadingHandler.sendEmptyMessage(0);
										draw.pageHandler.sendEmptyMessage(0);
										draw.isBusy = false;
										draw.pagesReady = true;
										notifyZone();
										return;
									}
								} catch (Exception e) {
									Logger.error(e);
									draw.loadingHandler.sendEmptyMessage(0);
									draw.pageHandler.sendEmptyMessage(0);
									draw.isBusy = false;
									draw.pagesReady = true;
									notifyZone();
									return;
								}
							} else {
								// An empty page while other pages are cached is released instead
								// of stored.
								page.recycle();
							}

							draw.pageHandler.sendEmptyMessage(0);
							draw.loadingHandler.sendEmptyMessage(0);
							draw.isBusy = false;
							draw.pagesReady = true;
							notifyZone();
							return;
						}
						// Each newly read sentence gets the current highlight before it joins the
						// list.
						if (draw.highlight != null)
							sb.setHighlight(draw.highlight);
						sentences.add(sb);
					}
				}
			}

			if (draw.setting.getPageMode() == 0) {
				draw.retreatPage();
				draw.retreatPage();
			} else {
				draw.renderPage(PageCache.SLOT_CURRENT);
				draw.renderPage(PageCache.SLOT_CURRENT - 1);
			}
			draw.isBusy = false;
			draw.pagesReady = true;
			sentences.clear();
			notifyZone();
		} else {
			draw.loadingHandler.sendEmptyMessage(0);
		}

	}
	
	/**
	 * Adds one to the LoadCounter registered under this book's key, if one exists, and logs its
	 * id.
	 */
	private void notifyZone() {
		LoadCounter zone = LoadCounter.find(draw.bookKey);
		if (zone != null) {
			Logger.info(String.valueOf(zone.getId()));
			zone.setCount(zone.getCount() + 1, true);
		}
	}
}
