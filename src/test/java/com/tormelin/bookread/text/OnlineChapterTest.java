package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.tormelin.bookread.text.ReaderTests.awaitStarted;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;
import com.tormelin.zone.sessionmanage.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.TimeUnit;

/** A book read online: its chapters come from the stand-in server, and a chapter not bought asks to buy. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class OnlineChapterTest {
	private BookServer server;

	@Before
	public void setUp() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
		ReaderTests.library("online");
		// the settings stay from one test to the next: each test starts at the default text size
		com.tormelin.setting.SettingManager.getInstance().setTextSizeLevel(com.tormelin.setting.SettingManager.DEFAULT_TEXT_SIZE_LEVEL, true);
		// the shelf's book links stay under the storage root from one test to the next: each test starts with none
		java.io.File[] links = new java.io.File(com.tormelin.changdulib.util.StoragePath.ChapterPathResolver.getBookRoot()).listFiles();
		for (int i = 0; links != null && i < links.length; i++) {
			if (links[i].getName().endsWith(com.tormelin.bookread.format.BookFormatUtil.NDL_EXT)) {
				links[i].delete();
			}
		}
		server = BookServer.start();
		SessionManager.logout(null);
		ShadowStatFs.registerStats(com.tormelin.util.ClickGuard.getSdcardRoot(), 100000, 50000, 50000);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens a read link of the stand-in server's book from the store's page; returns the reader once its page shows. */
	private static ActivityController<TextViewerActivity> openOnline(String readLink) throws Exception {
		followStoreLink(readLink);
		return openReader(awaitStarted(TextViewerActivity.class.getName()));
	}

	/** A link tapped on the store's web page */
	private static void followStoreLink(String href) {
		Intent link = new Intent(RuntimeEnvironment.getApplication(), com.tormelin.zone.ShowInfoBrowserActivity.class);
		link.putExtra("code_visit_url", BookServerData.HOST + "/webbook/index.html?from=store");
		com.tormelin.zone.ShowInfoBrowserActivity browser = Robolectric
				.buildActivity(com.tormelin.zone.ShowInfoBrowserActivity.class, link).setup().get();
		ShadowLooper.idleMainLooper();
		android.webkit.WebView web = ((com.tormelin.common.view.WebGroup) browser
				.findViewById(com.fenlevel.swreader.R.id.shop_webview)).getWebView();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, href);
	}

	private static ActivityController<TextViewerActivity> openReader(Intent intent) throws Exception {
		assertNotNull(intent);
		ActivityController<TextViewerActivity> shown = Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
		TextViewerActivity reader = shown.get();
		for (int i = 0; i < 300 && (reader.textDraw == null || !reader.textDraw.isContentReady() || reader.textDraw.isBusy() || reader.textDraw.isLoading()); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		return shown;
	}

	@Test
	public void chaptersOpenUnderTheirNamesAndTheBooksShowOnTheShelfAndInLastReadByName() throws Exception {
		// the launcher, left at its store tab
		ActivityController<com.tormelin.home.Changdu> launcher = Robolectric.buildActivity(com.tormelin.home.Changdu.class).setup();
		android.view.ViewGroup tabs = (android.view.ViewGroup) launcher.get().findViewById(com.fenlevel.swreader.R.id.tab_group);
		tabs.getChildAt(1).performClick();
		launcher.pause();
		BookServerData.Book book = BookServerData.BOOKS.get("1001");
		ActivityController<TextViewerActivity> first = openOnline(book.readHref());
		TextViewerActivity reader = first.get();
		assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().contains("山里的春天"));
		// each chapter is titled with its own name
		assertEquals(book.chapterNames.get(0), reader.statePanel.getTitle());
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		ActivityController<TextViewerActivity> shown = openReader(awaitStarted(TextViewerActivity.class.getName()));
		TextViewerActivity next = shown.get();
		// the reader of the first chapter closes as the next opens
		assertTrue(reader.isFinishing());
		first.pause().stop().destroy();
		assertTrue(next.textDraw.getPageText(), next.textDraw.getPageText().contains("夏天的雨"));
		assertEquals(book.chapterNames.get(1), next.statePanel.getTitle());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue("no auto-scroll", !next.textDraw.isAutoScroll() && !next.autoScrollRequested);
		shown.pause().stop().destroy();
		// a chapter named by 30 Chinese characters, as the chapter list opens it
		shown = openOnline("ndaction:readonline(" + book.indexUrl() + ",3)");
		assertTrue(shown.get().textDraw.getPageText(), shown.get().textDraw.getPageText().contains("雪下了三天"));
		assertEquals(book.chapterNames.get(3), shown.get().statePanel.getTitle());
		// in the menu's top bar the long title is shortened between Back and the right button
		shown.get().showMenu();
		ShadowLooper.idleMainLooper();
		android.widget.TextView title = (android.widget.TextView) shown.get().findViewById(com.fenlevel.swreader.R.id.name_label);
		assertTrue(title.isShown() && title.getLeft() >= shown.get().findViewById(com.fenlevel.swreader.R.id.top_back).getRight()
				&& title.getRight() <= shown.get().findViewById(com.fenlevel.swreader.R.id.btn_right).getLeft() && title.getLayout().getEllipsisCount(0) > 0);
		shown.pause().stop().destroy();
		// a second book read online, then listened to online, then left
		openOnline(BookServerData.BOOKS.get("1002").readHref()).pause().stop().destroy();
		// the listen link speaks the chapter by itself within a few seconds, then the reader takes taps again
		ReaderTests.speechEngine();
		ActivityController<TextViewerActivity> listening = openOnline("ndaction:listenonline(" + BookServerData.BOOKS.get("1002").indexUrl() + ")");
		String spoken = speak(200);
		assertTrue(spoken, spoken.contains("灯塔守在港口外的礁石上，祖父在那里守了三十年。"));
		assertTrue(!listening.get().isAutoPlaybook);
		listening.pause().stop().destroy();

		// back at the launcher, one tap on 书架: the shelf shows each book by its links (the one listened to
		// also by its id), and no chapter file
		com.tormelin.home.Changdu main = launcher.resume().get();
		tabs.getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		java.util.List<String> shelf = new java.util.ArrayList<String>();
		names(main.getWindow().getDecorView(), shelf);
		java.util.Collections.sort(shelf);
		assertEquals("[, 1002, 山间小记, 海港往事]", shelf.toString());
		// 上次 lists their names
		tabs.getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		android.widget.ListView recent = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView();
		StringBuilder rows = new StringBuilder("|");
		for (int i = 0; i < recent.getAdapter().getCount(); i++) {
			rows.append(recent.getAdapter().getItem(i)).append('|');
		}
		assertEquals("|海港往事|山间小记|", rows.toString());

		// the first book's cell opens its synopsis, whose 确定 reads on at the chapter left
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		android.view.View cover = com.tormelin.webbook.WebBookReaderTest.cell(main.getWindow().getDecorView(), "山间小记");
		android.app.Activity shelfScreen = (android.app.Activity) cover.getContext();
		cover.performClick();
		Intent synopsis = awaitStarted(com.tormelin.bookshelf.synopsis.SynopsisActivity.class.getName());
		com.tormelin.bookshelf.synopsis.SynopsisActivity about = Robolectric
				.buildActivity(com.tormelin.bookshelf.synopsis.SynopsisActivity.class, synopsis).setup().get();
		about.findViewById(com.fenlevel.swreader.R.id.btn_ok).performClick();
		shadowOf(shelfScreen).receiveResult(synopsis, shadowOf(about).getResultCode(), shadowOf(about).getResultIntent());
		shown = openReader(awaitStarted(TextViewerActivity.class.getName()));
		assertEquals(book.chapterNames.get(3), shown.get().statePanel.getTitle());
		// list mode tells the chapter each book was left at, by its name
		shelfScreen.findViewById(com.fenlevel.swreader.R.id.btn_bs_shelf_list).performClick();
		ShadowLooper.idleMainLooper();
		StringBuilder list = new StringBuilder();
		collect(shelfScreen.findViewById(com.fenlevel.swreader.R.id.rg_lv), list);
		assertTrue(list.toString(), list.toString().contains("已读到：第一章 灯塔"));
		// the end panel's guess list leaves out the books read
		assertEquals("|1003|1004|", guesses(shown.get()));
	}

	/** 推荐 in the menu opens the end panel; returns the ids of the books its guess list shows */
	private static String guesses(TextViewerActivity reader) throws Exception {
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_5).performClick();
		for (int i = 0; i < 150 && reader.recommendList == null; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		StringBuilder guessed = new StringBuilder("|");
		for (RecommendData guess : reader.recommendList) {
			guessed.append(guess.bookId).append('|');
		}
		return guessed.toString();
	}

	@Test
	public void theEndPanelOfABookReadFirstGuessesOnlyOtherBooks() throws Exception {
		assertEquals("|1001|1002|1004|", guesses(openOnline(BookServerData.BOOKS.get("1003").readHref()).get()));
	}

	/** 1001's end panel → the guessed 海港往事, then Back: 上次 lists it, and a later guess list leaves it out */
	@Test
	public void aGuessedBookOpenedFromTheEndPanelIsKeptInLastReadAndGuessedNoMore() throws Exception {
		ActivityController<com.tormelin.home.Changdu> launcher = pausedLauncher();
		ActivityController<TextViewerActivity> shown = openOnline(BookServerData.BOOKS.get("1001").readHref());
		assertEquals("|1002|1003|1004|", guesses(shown.get()));
		java.util.List<android.view.View> cells = new java.util.ArrayList<android.view.View>();
		for (int i = 0; i < 100 && cells.isEmpty(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			guessed(shown.get().recommendView, cells);
		}
		((android.widget.AdapterView<?>) cells.get(0).getParent()).performItemClick(cells.get(0), 0, 0);
		Intent started = awaitStarted(TextViewerActivity.class.getName());
		// as the system does: this reader pauses, the guessed book's shows, then this one closes
		shown.pause();
		ActivityController<TextViewerActivity> guessed = openReader(started);
		shown.stop().destroy();
		assertEquals("1002", guessed.get().onlineBookId);
		guessed.pause().stop().destroy();
		assertEquals("海港往事", String.valueOf(lastRead(launcher).getAdapter().getItem(0)));
		assertEquals("|1004|", guesses(openOnline(BookServerData.BOOKS.get("1003").readHref()).get()));
	}

	@Test
	public void eachGuessedBookShowsItsOwnCover() throws Exception {
		TextViewerActivity reader = openOnline(BookServerData.BOOKS.get("1003").readHref()).get();
		guesses(reader);
		java.util.List<android.view.View> cells = new java.util.ArrayList<android.view.View>();
		for (int i = 0; i < 100 && cells.size() < reader.recommendList.size(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			cells.clear();
			guessed(reader.recommendView, cells);
		}
		assertEquals(reader.recommendList.size(), cells.size());
		for (android.view.View cell : cells) {
			RecommendData book = (RecommendData) cell.getTag();
			java.io.InputStream in = new java.net.URL(BookServerData.BOOKS.get(book.bookId).cover().replace(BookServerData.HOST, "http://" + server.getAddress())).openStream();
			int served = android.graphics.BitmapFactory.decodeStream(in).getPixel(0, 0);
			in.close();
			android.widget.ImageView cover = (android.widget.ImageView) cell.findViewById(com.fenlevel.swreader.R.id.shelf_cover);
			for (int i = 0; i < 100 && cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
					&& ((android.graphics.drawable.BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) != served; i++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			assertEquals(book.bookName, served, ((android.graphics.drawable.BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
		}
	}

	/** The texts of the dialog shown, once one holds the text (or after three seconds) */
	private static String shownDialog(String text) throws Exception {
		String shown = "";
		for (int i = 0; i < 150 && !shown.contains(text); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				StringBuilder sb = new StringBuilder();
				collect(d.getWindow().getDecorView(), sb);
				shown = sb.toString();
			}
			Thread.sleep(20);
		}
		return shown;
	}

	/** Signs in to the stand-in's account, which then holds 26 coins */
	private void signInWithCoins() {
		com.tormelin.zone.sessionmanage.LoginHelper login = new com.tormelin.zone.sessionmanage.LoginHelper(RuntimeEnvironment.getApplication());
		com.tormelin.zone.sessionmanage.SessionCallback typed = login.prepareLogin(BookServerData.ACCOUNT[0], BookServerData.ACCOUNT[1]);
		SessionManager.setSession(new com.tormelin.zone.sessionmanage.SessionCallback().merge(typed,
				login.login(typed.getLoginType(), typed.getAccount(), typed.getPassword())));
		server.setBalance(BookServerData.ACCOUNT[0], 26, 0, 0);
	}

	@Test
	public void boughtBooksChargedChapterOpensAtOnceFromTheOpenReader() throws Exception {
		signInWithCoins();
		TextViewerActivity reader = openOnline(BookServerData.BOOKS.get("1002").readHref()).get();
		reader.goToNextChapter(false, false, 0, false, true);
		String tip = RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.purchase_tip);
		assertTrue(shownDialog(tip).contains(tip));

		// 购买全本 on the store's page, the price confirmed: 下一篇 in the same reader opens the chapter at once
		followStoreLink(BookServerData.BOOKS.get("1002").buyHref());
		String price = RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.pay_need, "20");
		assertTrue(shownDialog(price).contains(price));
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(shownDialog("购买成功").contains("购买成功"));
		reader.goToNextChapter(false, false, 0, false, true);
		Intent next = awaitStarted(TextViewerActivity.class.getName());
		assertNotNull(next);
		assertEquals(1, next.getIntExtra("chapterIndex", -1));
		// the fetched chapter's file would open it in a later test
		new java.io.File(next.getStringExtra("absolutePath")).delete();
	}

	@Test
	public void freeChapterIsFetchedAndTheNextAsksToBuy() throws Exception {
		TextViewerActivity reader = openOnline(BookServerData.BOOKS.get("1002").readHref()).get();
		assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().contains("灯塔守在港口外"));
		// the place kept is an online book's, which the account sync takes up
		reader.saveCurrentPosition();
		assertEquals("1002", com.tormelin.shelfcache.BookDataManager.getHistoryStore().getFavorites().get(0).bookID);

		// the second chapter is charged and the stand-in billing answers unpaid
		reader.goToNextChapter(false, false, 0, false, true);
		String tip = RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.purchase_tip);
		String shown = shownDialog(tip);
		assertTrue("purchase prompt: " + shown, shown.contains(tip));
		// nothing of the charged chapter is shown, and the reader stays at the chapter it shows
		assertEquals(0, reader.chapterIndex);
		assertTrue(reader.textDraw.getPageText().contains("灯塔守在港口外"));
		assertTrue(!reader.textDraw.getPageText().contains("顺风号"));

		// a free chapter before the one shown opens at its start, also when it has to be fetched again
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		new java.io.File(reader.absolutePath).delete();
		reader.chapterIndex = 1;
		reader.goToPreviousChapter(true, false, false);
		Intent previous = awaitStarted(TextViewerActivity.class.getName());
		assertNotNull(previous);
		assertEquals(0, previous.getIntExtra("chapterIndex", -1));
		assertEquals(-2, previous.getIntExtra("key_jump_state", 0));
	}

	/** 朗读 on the first chapter: each next chapter opens by itself and is spoken on, and at the book's end listening stops */
	@Test
	public void listeningGoesOnFromChapterToChapterAndStopsAtTheBooksEnd() throws Exception {
		ReaderTests.speechEngine();
		ActivityController<TextViewerActivity> shown = openOnline(BookServerData.BOOKS.get("1001").readHref());
		shown.get().findViewById(com.fenlevel.swreader.R.id.text_menu_item_9).performClick();
		for (int i = 1; i < 4; i++) {
			speak(40);
			ActivityController<TextViewerActivity> next = openReader(awaitStarted(TextViewerActivity.class.getName()));
			shown.pause().stop().destroy();
			shown = next;
		}
		String spoken = speak(200);
		assertTrue(spoken, spoken.matches("(?s).*春天来得晚.*夏天的雨.*秋天最忙.*雪下了三天，屋檐下挂满冰凌。\\]"));
		assertEquals(3, shown.get().listenController.getPlayerState());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** With the text raised (two pages a chapter), 朗读 on chapter 1 speaks each sentence once, in order, with no end panel before the book's end */
	@Test
	@Config(qualifiers = "w360dp-h520dp-xhdpi")
	public void withTheTextRaisedListeningSpeaksEachSentenceOnceWithNoEndPanelBeforeTheBooksEnd() throws Exception {
		com.tormelin.setting.SettingManager.getInstance().setTextSizeLevel(48, true);
		ReaderTests.speechEngine();
		BookServerData.Book book = BookServerData.BOOKS.get("1001");
		ActivityController<TextViewerActivity> shown = openOnline(book.readHref());
		shown.get().findViewById(com.fenlevel.swreader.R.id.text_menu_item_9).performClick();
		StringBuilder sentences = new StringBuilder(book.chapterNames.get(0) + book.chapterTexts.get(0));
		for (int i = 1; i < 4; i++) {
			speak(40);
			assertNull(shown.get().endRecommendPanel);
			ActivityController<TextViewerActivity> next = openReader(awaitStarted(TextViewerActivity.class.getName()));
			shown.pause().stop().destroy();
			shown = next;
			sentences.append(book.chapterNames.get(i)).append(book.chapterTexts.get(i));
		}
		String spoken = speak(200);
		// the words spoken, without the marks between the engine's pieces
		String words = "[^\\p{IsHan}，。、]";
		assertEquals(sentences.toString().replaceAll(words, ""), spoken.replaceAll(words, ""));
		assertEquals(3, shown.get().listenController.getPlayerState());
	}

	/** 朗读 on 第20天 of 1004, then 黑屏: listening goes on to 第23天, each next reader under the black layer (and no end panel) */
	@Test
	public void listeningInTheBlackScreenGoesOnToTheNextChaptersUnderTheBlackLayer() throws Exception {
		ReaderTests.speechEngine();
		BookServerData.Book book = BookServerData.BOOKS.get("1004");
		ActivityController<TextViewerActivity> shown = openOnline("ndaction:readonline(" + book.indexUrl() + ",19)");
		shown.get().findViewById(com.fenlevel.swreader.R.id.text_menu_item_9).performClick();
		shown.get().findViewById(com.fenlevel.swreader.R.id.newLinearLayoutReadBlackMode).performClick();
		for (int i = 20; i < 23; i++) {
			speak(40);
			ActivityController<TextViewerActivity> next = openReader(awaitStarted(TextViewerActivity.class.getName()));
			shown.pause().stop().destroy();
			shown = next;
			assertEquals(book.chapterNames.get(i), shown.get().statePanel.getTitle());
			assertEquals(android.view.View.VISIBLE, shown.get().findViewById(com.fenlevel.swreader.R.id.layout_black).getVisibility());
			assertNull(shown.get().endRecommendPanel);
		}
		String spoken = speak(200);
		assertTrue(spoken, spoken.endsWith("沿河走的第23天，水声一直没有停。]"));
		assertEquals(3, shown.get().listenController.getPlayerState());
	}

	private final java.util.List<android.speech.tts.TextToSpeech> engines = new java.util.ArrayList<android.speech.tts.TextToSpeech>();

	/** Runs the readers for the steps of 20 ms given, each reader's engine ready at once; returns what the engines spoke. */
	private String speak(int steps) throws Exception {
		for (int i = 0; i < steps; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
			android.speech.tts.TextToSpeech tts = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (tts != null && !engines.contains(tts)) {
				engines.add(tts);
				shadowOf(tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
			}
		}
		StringBuilder spoken = new StringBuilder();
		for (android.speech.tts.TextToSpeech tts : engines) {
			spoken.append(shadowOf(tts).getSpokenTextList());
		}
		return spoken.toString();
	}

	@Test
	public void previousChapterStepsBackOneAndEachChapterKeepsItsOwnIndex() throws Exception {
		BookServerData.Book book = BookServerData.BOOKS.get("1004");
		ActivityController<TextViewerActivity> shown = openOnline(book.readHref());
		// 第1天, 下一篇 three times, 上一篇 three times, each chapter read a while
		int next = com.fenlevel.swreader.R.id.text_menu_item_7, previous = com.fenlevel.swreader.R.id.text_menu_item_6;
		int[] taps = { next, next, next, previous, previous, previous };
		StringBuilder visited = new StringBuilder();
		for (int tap : taps) {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			shown.get().findViewById(tap).performClick();
			Intent started = awaitStarted(TextViewerActivity.class.getName());
			// as the system does: this reader pauses, the next one shows, then this one closes
			shown.pause();
			ActivityController<TextViewerActivity> opened = openReader(started);
			shown.stop().destroy();
			shown = opened;
			visited.append(shown.get().statePanel.getTitle()).append(' ');
		}
		assertEquals("第2天 第3天 第4天 第3天 第2天 第1天 ", visited.toString());
		// 滚屏 on 第1天, then Back
		com.tormelin.setting.SettingManager.getInstance().setScrollStyle(2);
		shown.get().findViewById(com.fenlevel.swreader.R.id.text_menu_item_2).performClick();
		shown.pause().stop().destroy();
		java.util.Map<String, Integer> index = new java.util.TreeMap<String, Integer>();
		android.database.Cursor rows = com.tormelin.shelfcache.BookDataManager.getHistoryStore().queryHistory(book.id, 2);
		while (rows.moveToNext()) {
			index.put(rows.getString(8), rows.getInt(9));
		}
		rows.close();
		assertEquals("{第1天.txt=0, 第2天.txt=1, 第3天.txt=2, 第4天.txt=3}", index.toString());
	}

	/** With the text raised: a page turn, then within half a second 下一篇 ×3 and 上一篇 ×3, each next reader shown late */
	@Test
	@Config(qualifiers = "w360dp-h520dp-xhdpi")
	public void aChapterChangedRightAfterAPageTurnKeepsEachChapterItsOwnIndex() throws Exception {
		com.tormelin.setting.SettingManager.getInstance().setTextSizeLevel(48, true);
		BookServerData.Book book = BookServerData.BOOKS.get("1001");
		ActivityController<TextViewerActivity> shown = openOnline(book.readHref());
		int next = com.fenlevel.swreader.R.id.text_menu_item_7, previous = com.fenlevel.swreader.R.id.text_menu_item_6;
		StringBuilder visited = new StringBuilder();
		for (int tap : new int[] { next, next, next, previous, previous, previous }) {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			assertTrue(shown.get().textDraw.nextPage());
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
			shown.get().findViewById(tap).performClick();
			Intent started = awaitStarted(TextViewerActivity.class.getName());
			// this reader pauses; the next one shows 1.2 s later, then this one closes
			shown.pause();
			ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
			ActivityController<TextViewerActivity> opened = openReader(started);
			shown.stop().destroy();
			shown = opened;
			visited.append(shown.get().statePanel.getTitle().substring(0, 3)).append(' ');
		}
		assertEquals("第二章 第三章 第四章 第三章 第二章 第一章 ", visited.toString());
		shown.pause().stop().destroy();
		java.util.Map<String, Integer> index = new java.util.TreeMap<String, Integer>();
		android.database.Cursor rows = com.tormelin.shelfcache.BookDataManager.getHistoryStore().queryHistory(book.id, 2);
		while (rows.moveToNext()) {
			index.put(rows.getString(8).substring(0, 3), rows.getInt(9));
		}
		rows.close();
		assertEquals("{第一章=0, 第三章=2, 第二章=1, 第四章=3}", index.toString());
	}

	@Test
	@Config(qualifiers = "w360dp-h520dp-xhdpi")
	public void withTheTextRaisedAChapterReopensOnItsSecondPageAndTheNextOpensOnItsFirst() throws Exception {
		com.tormelin.setting.SettingManager.getInstance().setTextSizeLevel(48, true);
		ActivityController<com.tormelin.home.Changdu> launcher = pausedLauncher();
		BookServerData.Book book = BookServerData.BOOKS.get("1001");
		ActivityController<TextViewerActivity> shown = openOnline(book.readHref());
		assertTrue(shown.get().textDraw.nextPage());
		String page = ReaderTests.waitReady(shown.get()).textDraw.getPageText();
		shown.pause().stop().destroy();
		// 上次 opens the chapter on the page left
		shown = reopenLastRead(launcher, 0);
		assertEquals(page, ReaderTests.waitReady(shown.get()).textDraw.getPageText());
		// 下一篇 opens 第二章 (two pages) on its first page
		shown.get().findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		TextViewerActivity next = openReader(awaitStarted(TextViewerActivity.class.getName())).get();
		assertEquals(book.chapterNames.get(1), next.statePanel.getTitle());
		assertEquals(0, next.textDraw.getPageStartLocation());
		assertTrue(next.textDraw.nextPage());
	}

	/** With the text raised: 目录 → 第三章, a page on, then Back: 上次 reopens 第三章 on the page left */
	@Test
	@Config(qualifiers = "w360dp-h520dp-xhdpi")
	public void aChapterPickedFromTheCatalogReopensFromLastReadOnThePageLeft() throws Exception {
		com.tormelin.setting.SettingManager.getInstance().setTextSizeLevel(48, true);
		ActivityController<com.tormelin.home.Changdu> launcher = pausedLauncher();
		ActivityController<TextViewerActivity> shown = openOnline(BookServerData.BOOKS.get("1001").readHref());
		shown.get().showMenu();
		shown.get().findViewById(com.fenlevel.swreader.R.id.txt_content).performClick();
		Intent catalog = awaitStarted(com.tormelin.zone.novelzone.ROChapterActivity.class.getName());
		shown.pause();
		com.tormelin.zone.novelzone.ROChapterActivity chapters = Robolectric.buildActivity(com.tormelin.zone.novelzone.ROChapterActivity.class, catalog).setup().get();
		shadowOf(chapters).setCallingActivity(shown.get().getComponentName());
		((android.widget.ListView) ((android.view.ViewGroup) chapters.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 2, 2);
		for (int i = 0; i < 150 && !chapters.isFinishing(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		shadowOf(shown.get()).receiveResult(catalog, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
		// the picked chapter's reader shows, then the reader of 第一章 closes
		ActivityController<TextViewerActivity> picked = openReader(awaitStarted(TextViewerActivity.class.getName()));
		shown.stop().destroy();
		assertTrue(picked.get().textDraw.nextPage());
		String page = ReaderTests.waitReady(picked.get()).textDraw.getPageText();
		picked.pause().stop().destroy();
		shown = reopenLastRead(launcher, 0);
		assertEquals(BookServerData.BOOKS.get("1001").chapterNames.get(2), shown.get().statePanel.getTitle());
		assertEquals(page, ReaderTests.waitReady(shown.get()).textDraw.getPageText());
	}

	/** With the text raised: a mark on 第三章's second page, 上一篇, then the marks listed from 第二章: the mark takes the reader back there */
	@Test
	@Config(qualifiers = "w360dp-h520dp-xhdpi")
	public void theMarksListedInAnotherChapterHoldTheMarkAndOpenItsChapterAtIt() throws Exception {
		com.tormelin.setting.SettingManager.getInstance().setTextSizeLevel(48, true);
		BookServerData.Book book = BookServerData.BOOKS.get("1001");
		ActivityController<TextViewerActivity> shown = openOnline("ndaction:readonline(" + book.indexUrl() + ",2)");
		assertTrue(shown.get().textDraw.nextPage());
		String page = ReaderTests.waitReady(shown.get()).textDraw.getPageText();
		shown.get().showMenu();
		shown.get().findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		shown.get().findViewById(com.fenlevel.swreader.R.id.text_menu_item_6).performClick();
		TextViewerActivity previous = openReader(awaitStarted(TextViewerActivity.class.getName())).get();
		shown.pause().stop().destroy();
		previous.showMenu();
		previous.findViewById(com.fenlevel.swreader.R.id.txt_bookmark).performLongClick();
		assertEquals(1, TextReaderTest.pick(previous, com.tormelin.favorite.BookMarkDetailActivity.class, 0));
		for (int i = 0; i < 150 && !book.chapterNames.get(2).equals(previous.statePanel.getTitle()); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		assertEquals(page, ReaderTests.waitReady(previous).textDraw.getPageText());
		assertEquals(2, previous.chapterIndex);
	}

	/** 云端小镇 and 江上书 read from the store's web-book page, then Back: 上次 lists them by name */
	@Test
	public void webBooksShowInLastReadByName() throws Exception {
		ActivityController<com.tormelin.home.Changdu> launcher = pausedLauncher();
		openOnline(server.getWebBookUrl() + "/cd_bookread(1,5001)").pause().stop().destroy();
		openOnline(server.getWebBookUrl() + "/cd_bookread(1,5002)").pause().stop().destroy();
		android.widget.ListView recent = lastRead(launcher);
		assertEquals("江上书|云端小镇", recent.getAdapter().getItem(0) + "|" + recent.getAdapter().getItem(1));
	}

	/** 云端小镇 read from the store's web-book page, 下一篇, then Back: 上次 reopens 第二章 */
	@Test
	public void lastReadReopensAWebBookAtTheChapterLastShown() throws Exception {
		ActivityController<com.tormelin.home.Changdu> launcher = pausedLauncher();
		ActivityController<TextViewerActivity> shown = openOnline(server.getWebBookUrl() + "/cd_bookread(1,5001)");
		shown.get().findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		ActivityController<TextViewerActivity> next = openReader(awaitStarted(TextViewerActivity.class.getName()));
		shown.pause().stop().destroy();
		next.pause().stop().destroy();
		String page = reopenLastRead(launcher, 0).get().textDraw.getPageText();
		assertTrue(page, page.contains("午后来了一位背着画箱的旅人"));
	}

	/** A txt read a while on its second page, then 1004 read online through five chapters with 下一篇, each a while: 上次 lists both, and the txt reopens at its page */
	@Test
	public void lastReadListsABookReadBeforeFiveChaptersOfAnother() throws Exception {
		ActivityController<com.tormelin.home.Changdu> launcher = pausedLauncher();
		java.io.File txt = ReaderTests.write(ReaderTests.library("online"), "recent.txt", TextReaderTest.longText(100).getBytes("UTF-8"));
		ActivityController<TextViewerActivity> shown = openReader(ReaderTests.openFromBrowser(txt));
		assertTrue(shown.get().textDraw.nextPage());
		String page = ReaderTests.waitReady(shown.get()).textDraw.getPageText();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		shown.pause().stop().destroy();
		shown = openOnline(BookServerData.BOOKS.get("1004").readHref());
		for (int chapter = 1; chapter < 5; chapter++) {
			ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
			shown.get().findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
			ActivityController<TextViewerActivity> next = openReader(awaitStarted(TextViewerActivity.class.getName()));
			shown.pause().stop().destroy();
			shown = next;
		}
		shown.pause().stop().destroy();
		android.widget.ListView recent = lastRead(launcher);
		assertEquals(2, recent.getAdapter().getCount());
		assertEquals("长河日记|recent.txt", recent.getAdapter().getItem(0) + "|" + recent.getAdapter().getItem(1));
		assertEquals(page, ReaderTests.waitReady(reopenLastRead(launcher, 1).get()).textDraw.getPageText());
	}

	/** 上次 in the launcher, then one of its rows: the reader that row opens */
	private ActivityController<TextViewerActivity> reopenLastRead(ActivityController<com.tormelin.home.Changdu> launcher, int row) throws Exception {
		lastRead(launcher).performItemClick(null, row, row);
		return openReader(awaitStarted(TextViewerActivity.class.getName()));
	}

	/** The launcher, started and then paused behind the readers that the test opens */
	private static ActivityController<com.tormelin.home.Changdu> pausedLauncher() {
		return Robolectric.buildActivity(com.tormelin.home.Changdu.class).setup().pause();
	}

	/** 上次 in the launcher, resumed: the list of the books read last */
	private static android.widget.ListView lastRead(ActivityController<com.tormelin.home.Changdu> launcher) {
		((android.view.ViewGroup) launcher.resume().get().findViewById(com.fenlevel.swreader.R.id.tab_group)).getChildAt(2).performClick();
		ShadowLooper.idleMainLooper();
		return (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void theMenuKeyOpensAndClosesTheMenuOfALocalAndAnOnlineReader() throws Exception {
		java.io.File txt = ReaderTests.write(ReaderTests.library("online"), "menu.txt", TextReaderTest.longText(100).getBytes("UTF-8"));
		TextViewerActivity[] readers = { openReader(ReaderTests.openFromBrowser(txt)).get(),
				openOnline(BookServerData.BOOKS.get("1001").readHref()).get() };
		for (TextViewerActivity reader : readers) {
			// the chapter read online fits one page: it shows its end panel, which the first MENU closes
			boolean online = reader == readers[1];
			assertEquals(online, reader.endRecommendPanel != null && reader.endRecommendPanel.isShown());
			for (int press = online ? -1 : 0; press < 2; press++) {
				reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
				reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
				ShadowLooper.idleMainLooper();
				assertEquals(reader.absolutePath + " " + press, press == 0, reader.findViewById(com.fenlevel.swreader.R.id.name_label).isShown());
			}
		}
	}

	@Test
	public void aTapInTheMiddleOpensAndHidesTheMenuAndAPinchStartHidesIt() throws Exception {
		java.io.File txt = ReaderTests.write(ReaderTests.library("online"), "tap.txt", TextReaderTest.longText(100).getBytes("UTF-8"));
		TextViewerActivity[] readers = { openReader(ReaderTests.openFromBrowser(txt)).get(),
				openOnline(BookServerData.BOOKS.get("1001").readHref()).get() };
		// the chapter read online shows its end panel, which MENU closes
		readers[1].dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
		for (TextViewerActivity reader : readers) {
			android.view.View menu = reader.findViewById(com.fenlevel.swreader.R.id.tool);
			// open, hide, open again; then a pinch starts
			for (int tap = 0; tap < 3; tap++) {
				TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_DOWN, 0);
				TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_UP, 0);
				assertEquals(reader.absolutePath + " " + tap, tap % 2 == 0, menu.isShown());
			}
			TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_DOWN, 50);
			TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_POINTER_DOWN | (1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50);
			assertEquals("a pinch start hides the menu", false, menu.isShown());
		}
	}

	@Test
	public void aTapWhileAutoScrollingBringsUpTheScrollPanel() throws Exception {
		TextViewerActivity reader = scrolling1001();
		TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_DOWN, 0);
		TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_UP, 0);
		assertTrue("the scroll panel shows", reader.autoScroller.isPanelVisible());
	}

	/** 1001 read online, 滚屏 (page by page) chosen from its menu */
	private static TextViewerActivity scrolling1001() throws Exception {
		TextViewerActivity reader = openOnline(BookServerData.BOOKS.get("1001").readHref()).get();
		// the chapter fits one page: MENU closes its end panel, a tap opens the menu
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
		com.tormelin.setting.SettingManager.getInstance().setScrollStyle(2);
		TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_DOWN, 0);
		TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_UP, 0);
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_2).performClick();
		return reader;
	}

	/** 滚屏 on 第一章 of 1001: at its end 第二章 opens and scrolls on */
	@Test
	public void autoScrollGoesOnIntoTheNextChapter() throws Exception {
		TextViewerActivity reader = scrolling1001();
		ShadowLooper.idleMainLooper(reader.autoScroller.getInterval(), TimeUnit.MILLISECONDS);
		TextViewerActivity next = openReader(awaitStarted(TextViewerActivity.class.getName())).get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(BookServerData.BOOKS.get("1001").chapterNames.get(1), next.statePanel.getTitle());
		assertTrue("第二章 scrolls on", next.autoScroller.isScrolling());
	}

	/** 滚屏 on 第一章 of 1001: the screen going off just after 第二章 opened scrolling stops it for good */
	@Test
	public void theScreenGoingOffJustAfterAChapterOpenedScrollingStopsItForGood() throws Exception {
		TextViewerActivity reader = scrolling1001();
		ShadowLooper.idleMainLooper(reader.autoScroller.getInterval(), TimeUnit.MILLISECONDS);
		TextViewerActivity next = openReader(awaitStarted(TextViewerActivity.class.getName())).get();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue("第二章 stays still", !next.autoScroller.isScrolling());
	}

	/** 滚屏 on 第一章 of 1001: the panel's ■ at its end, while 第二章 loads, and 第二章 opens still */
	@Test
	public void aStopWhileTheNextChapterLoadsHolds() throws Exception {
		TextViewerActivity reader = scrolling1001();
		TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_DOWN, 0);
		TextReaderTest.pinch(reader, android.view.MotionEvent.ACTION_UP, 0);
		ShadowLooper.idleMainLooper(reader.autoScroller.getInterval(), TimeUnit.MILLISECONDS);
		java.util.ArrayList<android.view.View> stop = new java.util.ArrayList<android.view.View>();
		reader.getWindow().getDecorView().findViewsWithText(stop, "\u25A0", android.view.View.FIND_VIEWS_WITH_TEXT);
		stop.get(0).performClick();
		TextViewerActivity next = openReader(awaitStarted(TextViewerActivity.class.getName())).get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertTrue("第二章 stays still", !next.autoScrollRequested && !next.autoScroller.isScrolling());
	}

	/** 1001 never scrolled: 下一篇, then volume-up on 第二章's first page opens 第一章 still */
	@Test
	public void aBackwardTurnAtAChaptersFirstPageOpensThePreviousChapterStill() throws Exception {
		TextViewerActivity reader = openOnline(BookServerData.BOOKS.get("1001").readHref()).get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		reader = openReader(awaitStarted(TextViewerActivity.class.getName())).get();
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
		TextViewerActivity previous = openReader(awaitStarted(TextViewerActivity.class.getName())).get();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(BookServerData.BOOKS.get("1001").chapterNames.get(0), previous.statePanel.getTitle());
		assertTrue("第一章 stays still", !previous.autoScrollRequested && !previous.autoScroller.isScrolling());
	}

	/** 在线阅读 of 山居图记: its first chapter, a picture, shows in the image reader, whose 下一章 opens the second, a text */
	@Test
	public void aPictureChapterReadOnlineShowsInTheImageReaderAndPagesOnToAText() throws Exception {
		followStoreLink(BookServerData.book("1005").readHref());
		Intent picture = awaitStarted(com.tormelin.bookread.vipimage.VipImage.class.getName());
		assertNotNull(picture);
		com.tormelin.bookread.vipimage.VipImage reader = Robolectric.buildActivity(com.tormelin.bookread.vipimage.VipImage.class, picture).setup().get();
		for (int i = 0; i < 200 && reader.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_3) == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		reader.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_3).performClick();
		String page = openReader(awaitStarted(TextViewerActivity.class.getName())).get().textDraw.getPageText();
		assertTrue(page, page.contains("溪边的石头被水磨得很圆。"));
	}

	/** 山居图记's third chapter, zipped, reads as a text chapter online: its 下一篇 opens the fourth, a picture */
	@Test
	public void aZippedChapterReadOnlineShowsItsTextAndPagesOnToTheNextChapter() throws Exception {
		TextViewerActivity reader = openOnline("ndaction:readonline(" + BookServerData.book("1005").indexUrl() + ",2)").get();
		assertTrue(reader.textDraw.getPageText(), reader.textDraw.getPageText().contains("风一吹，竹林沙沙响。"));
		reader.findViewById(com.fenlevel.swreader.R.id.text_menu_item_7).performClick();
		assertNotNull(awaitStarted(com.tormelin.bookread.vipimage.VipImage.class.getName()));
	}

	/** 1002 with its charged second chapter zipped: a batch bought in the reader lies unpacked, and 下一篇 opens it without a fetch */
	@Test
	public void aZippedChapterBoughtInABatchLiesUnpackedAndOpensWithoutAnotherFetch() throws Exception {
		BookServerData.Book book = BookServerData.BOOKS.get("1002");
		int[] types = book.types;
		book.types = new int[] { 0, 1 };
		try {
			signInWithCoins();
			TextViewerActivity reader = openOnline(book.readHref()).get();
			// the batch's choice in the charged chapter's purchase prompt
			reader.goToNextChapter(false, false, 0, false, true);
			String batch = RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.purchase_batch);
			assertTrue(shownDialog(batch).contains(batch));
			tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), batch);
			com.tormelin.zone.novelzone.ChapterItem chapter = reader.chapterLoader.getChapters()[1];
			for (int i = 0; i < 150 && com.tormelin.zone.novelzone.ChapterLoader.getLocalPath(chapter) == null; i++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			assertTrue(String.valueOf(com.tormelin.zone.novelzone.ChapterLoader.getLocalPath(chapter)).endsWith(".txt"));
			reader.goToNextChapter(false, false, 0, false, true);
			Intent next = awaitStarted(TextViewerActivity.class.getName());
			assertTrue(openReader(next).get().textDraw.getPageText().contains(book.chapterTexts.get(1)));
			int fetched = 0;
			for (String request : server.getRequests()) {
				fetched += request.contains("/files/books/1002/1.") ? 1 : 0;
			}
			assertEquals(1, fetched);
			new java.io.File(next.getStringExtra("absolutePath")).delete();
		} finally {
			book.types = types;
		}
	}

	/** 下一篇 into 1002's charged chapter asks with its price: 立即购买 with too few coins leaves it unopened, with enough opens it */
	@Test
	public void theChargedChaptersPromptBuysItWithEnoughCoinsAndLeavesItUnopenedWithTooFew() throws Exception {
		signInWithCoins();
		server.setBalance(BookServerData.ACCOUNT[0], 5, 0, 0);
		TextViewerActivity reader = openOnline(BookServerData.BOOKS.get("1002").readHref()).get();
		String price = RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.pay_need, "20");
		String buy = RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.btn_buy_now);
		reader.goToNextChapter(false, false, 0, false, true);
		assertTrue(shownDialog(price).contains(price));
		tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), buy);
		assertTrue(shownDialog("余额不足，请先充值").contains("余额不足，请先充值"));
		assertNull(awaitStarted(TextViewerActivity.class.getName()));
		assertEquals(0, reader.chapterIndex);

		server.setBalance(BookServerData.ACCOUNT[0], 26, 0, 0);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
		reader.goToNextChapter(false, false, 0, false, true);
		assertTrue(shownDialog(price).contains(price));
		tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), buy);
		Intent next = awaitStarted(TextViewerActivity.class.getName());
		assertEquals(1, next.getIntExtra("chapterIndex", -1));
		assertTrue(openReader(next).get().textDraw.getPageText().contains(BookServerData.BOOKS.get("1002").chapterTexts.get(1)));
		new java.io.File(next.getStringExtra("absolutePath")).delete();
	}

	/** A charged chapter opened from a link (as a catalogue pick or 上次 opens it) is refused and not bought, coins or not */
	@Test
	public void aChargedChapterOpenedWithoutThePromptIsNotBought() throws Exception {
		signInWithCoins();
		followStoreLink("ndaction:readonline(" + BookServerData.BOOKS.get("1002").indexUrl() + ",1)");
		assertNull(awaitStarted(TextViewerActivity.class.getName()));
		assertEquals(RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.purchase_tip),
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		for (String request : server.getRequests()) {
			assertTrue(request, !request.contains("ActionID=20002"));
		}
	}

	/** 1002 as pictures: the image reader's 下一章 into the charged chapter asks; Back stays, and 确定 buys and opens it */
	@Test
	public void aChargedPictureChaptersPromptBuysItOnConfirm() throws Exception {
		BookServerData.Book book = BookServerData.BOOKS.get("1002");
		int[] types = book.types;
		book.types = new int[] { 2, 2 };
		try {
			signInWithCoins();
			followStoreLink(book.readHref());
			Intent first = awaitStarted(com.tormelin.bookread.vipimage.VipImage.class.getName());
			com.tormelin.bookread.vipimage.VipImage reader = Robolectric.buildActivity(com.tormelin.bookread.vipimage.VipImage.class, first).setup().get();
			for (int i = 0; i < 200 && reader.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_3) == null; i++) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
			reader.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_3).performClick();
			String price = RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.pay_need, "20");
			assertTrue(shownDialog(price).contains(price));
			// Back closes the prompt as 取消 does, so the next 下一章 asks for the same chapter
			org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();
			ShadowLooper.idleMainLooper();
			reader.findViewById(com.fenlevel.swreader.R.id.vip_menu_item_3).performClick();
			assertTrue(shownDialog(price).contains(price));
			android.app.AlertDialog prompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertEquals(RuntimeEnvironment.getApplication().getString(com.fenlevel.swreader.R.string.cancel),
					prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
			prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			Intent next = awaitStarted(com.tormelin.bookread.vipimage.VipImage.class.getName());
			assertEquals(1, next.getIntExtra("chapterIndex", -1));
			// the fetched pictures would open 1002's chapters in a later test
			new java.io.File(first.getStringExtra("absolutePath")).delete();
			new java.io.File(next.getStringExtra("absolutePath")).delete();
		} finally {
			book.types = types;
		}
	}

	/** The end panel's cells of guessed books */
	private static void guessed(android.view.View v, java.util.List<android.view.View> cells) {
		if (v.getTag() instanceof RecommendData) {
			cells.add(v);
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			guessed(((android.view.ViewGroup) v).getChildAt(i), cells);
		}
	}

	/** The names under the shelf's cells (the add cell's is empty) */
	private static void names(android.view.View v, java.util.List<String> names) {
		if (v.getId() == com.fenlevel.swreader.R.id.book_name && v.isShown()) {
			names.add(((android.widget.TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			names(((android.view.ViewGroup) v).getChildAt(i), names);
		}
	}

	/** Taps the first view under v that shows this text */
	private static boolean tap(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
			return v.performClick();
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (tap(((android.view.ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static void collect(android.view.View v, StringBuilder sb) {
		if (v instanceof android.widget.TextView) {
			sb.append(" | ").append(((android.widget.TextView) v).getText());
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
