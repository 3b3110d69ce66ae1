/*
 * Loads the store's styled pages from a local BookServer into StyleActivity and BookStoreActivity,
 * then inspects what they draw. open builds the activity for a page URL and calls settle, which
 * runs the main looper until the list fills and then lays the tree out at a fixed 1080 by 1920, so
 * sizes and child views exist. rowTexts and texts flatten visible text into one '|'-separated
 * string for contains checks, and find locates the first view of a class so the test can click it.
 */
package com.tormelin.zone.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The store's styled pages (8001) load from the stand-in and show their forms; clicks open pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StylePageTest {

	private BookServer server;

	@Before
	public void setUp() throws Exception {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Runs up to 100 rounds of idle plus a 50 ms sleep; with untilLoaded it stops once the list
	 * has a row, and otherwise all rounds run. Layout comes after the loop, and the final idle
	 * runs whatever layout posted.
	 */
	private static void settle(View root, boolean untilLoaded, StyleListView list) throws Exception {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (untilLoaded && list != null && list.getAdapter().getCount() > 0) {
				break;
			}
			Thread.sleep(50);
		}
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of all rows of the page (each row built through the list's adapter) */
	private static String rowTexts(StyleListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row afresh, so rows that are off
			// screen are read too.
			View row = list.getAdapter().getView(i, null, list);
			texts(row, sb);
		}
		return sb.toString();
	}

	/**
	 * Preorder: a view's own text is appended before its children's text, and each entry is
	 * followed by '|'.
	 */
	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/**
	 * Returns the first match in preorder, v itself included, or null when there is none.
	 */
	private static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), cls);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	private ActivityController<StyleActivity> open(String url) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class);
		intent.putExtra("code_visit_url", url);
		ActivityController<StyleActivity> c = Robolectric.buildActivity(StyleActivity.class, intent).setup();
		// Waits until the page's list has rows before the test reads it.
		settle(c.get().getRootView(), true, c.get().getStyleLayout().getStyleListView());
		return c;
	}

	@Test
	public void bookPageShowsHeadButtonsAndIntro() throws Exception {
		ActivityController<StyleActivity> c = open(BookServerData.API + "?ActionID=8001&pageid=book&bookid=1001");
		StyleActivity a = c.get();
		String texts = rowTexts(a.getStyleLayout().getStyleListView());
		assertTrue(texts, texts.contains("山间小记"));
		assertTrue(texts, texts.contains("在线阅读"));
		assertTrue(texts, texts.contains("简介"));
		assertTrue(a.isBookPage);
		assertEquals("1001", a.bookId);
		com.tormelin.testsupport.BackButtons.assertOneWordAndCloses(a);
		c.pause().stop().destroy();
	}

	@Test
	public void everyFormTypeOfTheSamplerIsDrawn() throws Exception {
		ActivityController<StyleActivity> c = open(BookServerData.API + "?ActionID=8001&pageid=forms");
		StyleListView list = c.get().getStyleLayout().getStyleListView();
		// The forms page must have exactly 13 rows, and each listed word must appear somewhere in
		// their texts.
		assertEquals(13, list.getAdapter().getCount());
		String texts = rowTexts(list);
		for (String s : new String[] { "新书上架", "公告", "编辑推荐", "首页", "分类", "送花", "书评", "催更", "读者甲", "第1天",
				"意见反馈" }) {
			assertTrue(s + " in " + texts, texts.contains(s));
		}
		c.pause().stop().destroy();
	}

	@Test
	public void storeShowsTabsAndACoverOpensTheBookPage() throws Exception {
		ActivityController<BookStoreActivity> c = Robolectric.buildActivity(BookStoreActivity.class).setup();
		BookStoreActivity a = c.get();
		View decor = a.getWindow().getDecorView();
		// There is no list to wait for here, so each of the two passes runs its full 100 rounds
		// before layout.
		settle(decor, false, null);
		settle(decor, false, null);
		StringBuilder sb = new StringBuilder();
		texts(decor, sb);
		// Adjacent TextViews are joined by '|', so these two tab words must appear in this order
		// with nothing in between.
		assertTrue(sb.toString(), sb.toString().contains("精选|排行|"));
		// the search tab shows its word (on its image) and opens the search page
		ViewGroup tabs = (ViewGroup) a.findViewById(com.fenlevel.swreader.R.id.top_table_group);
		// Takes the last child of the tab group; it must be laid out and its background's current
		// drawable must be a bitmap.
		View search = tabs.getChildAt(tabs.getChildCount() - 1);
		assertTrue(search.getWidth() > 0 && search.getBackground().getCurrent() instanceof android.graphics.drawable.BitmapDrawable);
		search.performClick();
		// Clicking the last tab must select the pager page with the same index, which holds only
		// while tabs and pages line up one to one.
		assertEquals(tabs.getChildCount() - 1, ((com.tormelin.zone.style.view.StyleViewPager) find(decor, com.tormelin.zone.style.view.StyleViewPager.class)).getCurrentItem());
		View cover = find(decor, StyleBookCoverView.class);
		assertNotNull(cover);
		cover.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(StyleActivity.class.getName(), next.getComponent().getClassName());
		// The cover must start a StyleActivity whose URL asks for a book page.
		assertTrue(next.getStringExtra("code_visit_url").contains("pageid=book"));
		c.pause().stop().destroy();
	}
}
