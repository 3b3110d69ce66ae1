/*
 * Checks the web-book API layer against the local book server. The site rule config is stored
 * encoded and decodes to a regex list for each site; chapter lists come back through requestPage,
 * and HtmlExtractor uses a site's rules to scrape chapter text. The helper rules decodes the
 * stored config and picks one site's list, and the helper chapters fetches a book's list and
 * checks it. Further tests cover downloading one chapter to its file, opening a web book at its
 * first chapter, listing a chapter's other sources and reading a local HTML file.
 */
package com.tormelin.webbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.standin.BookServer;
import com.tormelin.webbook.pojo.IdData;
import com.tormelin.webbook.pojo.SiteData;
import com.tormelin.webbook.pojo.WebChapter;
import com.tormelin.webbook.pojo.WebChapterList;
import com.tormelin.webbook.pojo.WebSourceList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.List;

/** The web-book API stand-in: site rules (kept encoded), chapter lists, sources and scraped chapter text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebBookTest {

	private BookServer server;

	@Before
	public void setUp() throws Exception {
		// Gives the app's static context this test's application, which is new for each test.
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Undoes the stored form: it DES-decrypts the stored string, then URL-decodes the result to
	 * JSON and returns the regex list of the site whose id matches. It returns null when no site
	 * matches, so refreshSiteConfig must run first.
	 */
	private List<String> rules(String siteId) throws Exception {
		String json = URLDecoder.decode(WebBookSettings.decryptDes(
				WebBookSettings.readString(WebBookSettings.siteConfigKey), "CHANGEME"), "utf-8");
		for (IdData site : new Gson().fromJson(json, SiteData.class).getSitedatas()) {
			if (siteId.equals(site.getSiteid())) {
				return site.getRegexList();
			}
		}
		return null;
	}

	private List<WebChapter> chapters(String bookId, String siteId) {
		WebChapterList list = new Gson().fromJson(WebBookApi.requestPage("getchapterlist", "0", "90000",
				"bookid=" + bookId + "&siteid=" + siteId), WebChapterList.class);
		// Code 0 must come back before the result list is used.
		assertEquals(0, list.getCode());
		return list.getResult();
	}

	@Test
	public void siteConfigIsKeptEncodedAndReadable() throws Exception {
		WebBookSettings.refreshSiteConfig();
		String kept = WebBookSettings.readString(WebBookSettings.siteConfigKey);
		assertFalse(TextUtils.isEmpty(kept));
		// The stored form must not show the JSON key sitedatas, yet still decode, with site 2
		// having exactly one rule.
		assertFalse(kept.contains("sitedatas"));
		assertNotNull(rules("1"));
		assertEquals(1, rules("2").size());
	}

	@Test
	public void chapterTextIsScrapedBySiteRules() throws Exception {
		WebBookSettings.refreshSiteConfig();
		for (String siteId : new String[] { "1", "2" }) {
			List<WebChapter> list = chapters("5001", siteId);
			assertEquals(3, list.size());
			WebChapter second = list.get(1);
			// Serial numbers start at 1, so the second entry carries 2.
			assertEquals(2, second.getSeri_number());
			// Each site is scraped with its own rules, yet both must give the same opening
			// sentence with no tags left in it.
			String text = HtmlExtractor.fetchContent(second.getUrl(), rules(siteId));
			assertTrue(text, text.startsWith("午后来了一位背着画箱的旅人。"));
			assertFalse(text, text.contains("<"));
		}
	}

	@Test
	public void chapterIsDownloadedIntoTheBookFolder() throws Exception {
		WebBookSettings.refreshSiteConfig();
		WebChapter first = chapters("5002", "1").get(0);
		// The file is checked right after this call with no wait, so the chapter must be written
		// by the time it returns.
		WebBookDownloadManager.INSTANCE.downloadChapter("1", "5002", first, 1);
		File file = new File(StoragePath.ChapterPathResolver.getAbsolutePath("/download/5002/1/" + first.getId() + ".txt"));
		assertTrue(file.getPath(), file.isFile());
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(bytes);
		in.close();
		assertTrue(new String(bytes), new String(bytes).startsWith("渡口的老船夫每天只摆渡三趟。"));
	}

	@Test
	public void openWebBookReadsTheFirstChapter() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With -1 as the chapter id, the reader starts on the first chapter, 第一章 雾起, and its file
		// is already saved.
		FileBrowserHelper.openWebBook(activity, "1", "5001", "云端小镇", -1L);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("第一章 雾起", intent.getStringExtra("chapterName"));
		File file = new File(intent.getStringExtra("absolutePath"));
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(bytes);
		in.close();
		assertTrue(new String(bytes), new String(bytes).startsWith("清晨的雾从山谷里漫上来"));
	}

	@Test
	public void otherSourcesOfAChapter() {
		WebSourceList sources = new Gson().fromJson(WebBookApi.requestInfo("changechaptersource",
				"bookid=5001&siteid=1&mainchapterid=5001002"), WebSourceList.class);
		// Site 2's copy of chapter 5001002 keeps that main chapter id but has its own id, 5001102,
		// in its page URL.
		assertEquals(2, sources.result.size());
		assertEquals("2", sources.result.get(1).siteid);
		assertEquals(5001002L, sources.result.get(1).mainchapterid);
		assertTrue(sources.result.get(1).source.endsWith("/site/2/5001/5001102.html"));
	}

	@Test
	public void scrapedChapterKeepsTheTextAfterASpace() {
		// With an empty rule list, the spaces around the digit are dropped, so 第二天 8 点 becomes
		// 第二天8点 and no text is lost after the space.
		String text = HtmlExtractor.extractByPatterns("<p>第二天 8 点出发。</p>", new java.util.ArrayList<String>());
		assertTrue(text, text.contains("第二天8点出发。"));
	}

	@Test
	public void localHtmlFileWithAQuotedCharsetIsReadWithoutItsScript() throws Exception {
		File html = File.createTempFile("page", ".html");
		java.io.FileOutputStream out = new java.io.FileOutputStream(html);
		// The script's text must be left out, and the charset given in quotes must still be used
		// to read the file.
		out.write("<html><head><meta charset=\"utf-8\"></head><body><script>var a = 1;</script><p>正文</p></body></html>".getBytes("UTF-8"));
		out.close();
		assertEquals("正文", HtmlExtractor.readHtmlFile(html.getPath()));
	}
}
