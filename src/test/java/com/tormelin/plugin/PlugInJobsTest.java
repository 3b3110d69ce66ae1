/*
 * Drives the plug-in centre and plug-in detail screens under Robolectric against a BookServer that
 * each test starts itself, checking the list rows, the offline page and its retry, install and
 * uninstall, and the typeface row. setUp clears a cached static list in NdDataHelper by reflection
 * and deletes the installed library, so every test starts with nothing cached and the PDF plug-in
 * not installed. tearDown stops the server and removes every file an install leaves. The helpers
 * poll the main looper, collect the texts of a row, rebuild rows through the list's adapter, click
 * by position, find a row by plug-in type and count the server's requests by URL part.
 */
package com.tormelin.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.NdPlugInData;
import com.tormelin.setting.color.TypefaceActivity;
import com.tormelin.standin.BookServer;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The plug-in centre against the stand-in book server: the list with posters and install state,
 * the offline page and its retry, a plug-in's detail with install and uninstall, and the
 * typeface entry. Nothing in the app starts the centre, so the tests start it directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowSdkSandboxActivityAuthority.class, ShadowGroupChildActivity.class,
		ShadowRealActivityGroup.class })
public class PlugInJobsTest {

	// The Robolectric application, also written into ApplicationInit.appContext so that app code
	// reading that static sees the same context.
	private Context context;
	// Stays null until a test starts a server; tearDown stops it only when it is set.
	private BookServer server;

	@Before
	public void setUp() throws Exception {
		// Has to be set before anything below touches app code that reads
		// ApplicationInit.appContext.
		context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		// the list kept from an earlier test of this class loader would stand in for the server
		Field tmp = NdDataHelper.class.getDeclaredField("centerDataTmp");
		// getDeclaredField finds the field whatever its access, and setAccessible lets the write
		// go through; passing null as the target works only because the field is static.
		tmp.setAccessible(true);
		tmp.set(null, null);
		// delete returns false when no library is there, and that result is ignored, so a clean
		// start needs no check.
		new File(PlugInUtils.libDir + System.mapLibraryName("pdfparser")).delete();
		// the download service answers binds with its own binder, as on a device
		DownloadManagerService service = Robolectric.setupService(DownloadManagerService.class);
		// setupService has already run onCreate, so the binder handed out here belongs to a
		// created service.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, DownloadManagerService.class), service.onBind(new Intent()));
	}

	@After
	public void tearDown() {
		// A test can fail before it starts a server, and the offline test never keeps the one it
		// stops, so the field can be null here.
		if (server != null) {
			server.stop();
		}
		// what an install leaves: the library, its unpacked copy and the downloaded package
		new File(PlugInUtils.libDir + System.mapLibraryName("pdfparser")).delete();
		// The unpacked copy is deleted too; otherwise a later test would find the plug-in already
		// downloaded and no package would be fetched.
		new File(PlugInUtils.getPdfParserPath()).delete();
		// This path has to match the file name the download gives the package, which is the
		// plug-in label followed by "_PDF插件".
		new File(ChapterPathResolver.getPath("/download/" + context.getString(R.string.label_plugin) + "_PDF插件")).delete();
	}

	// A check polled by await; it may throw, so a check can read files or views without wrapping
	// them.
	interface Condition {
		boolean holds() throws Exception;
	}

	/** Runs the main looper until the condition holds (bounded) */
	private static boolean await(Condition c) throws Exception {
		// Up to 150 rounds: idle the main looper, test the condition, then sleep 20 ms so that
		// network and download threads can move on. That gives up after about 3 s of sleeping and
		// returns false instead of failing, so callers that need the condition wrap the call in
		// assertTrue.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.holds()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	// Collects the text of visible TextViews depth first, each followed by '|'. A row with a title
	// and a state label gives "PDF插件|<state>|", and a row with only its title visible gives
	// "字体包|".
	private static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Only the view's own visibility is checked, not its parents'. A visible TextView inside a
		// GONE group is still collected.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	// setup() runs create, start and resume, then the wait ends once the list has at least one row
	// or the error panel shows. The result of await is not checked, so each test asserts whichever
	// of the two it expects.
	private PlugInCenterActivity openCentre() throws Exception {
		final PlugInCenterActivity centre = Robolectric.buildActivity(PlugInCenterActivity.class).setup().get();
		await(new Condition() {
			public boolean holds() {
				ListView list = (ListView) centre.findViewById(R.id.lv_more);
				return list.getAdapter() != null && list.getAdapter().getCount() > 0
						|| centre.findViewById(R.id.panel_error).getVisibility() == View.VISIBLE;
			}
		});
		return centre;
	}

	/** The row of the list for the given position, as the list builds it */
	private static View row(PlugInCenterActivity centre, int position) {
		// Asks the adapter for a new view with no convertView. The view is not the one attached to
		// the list, but building it runs the adapter's binding again, and the poster test relies
		// on that to make the row look up its poster.
		ListView list = (ListView) centre.findViewById(R.id.lv_more);
		return list.getAdapter().getView(position, null, list);
	}

	private static void click(PlugInCenterActivity centre, int position) {
		// performItemClick fires the list's OnItemClickListener with a freshly built row and an id
		// equal to the position.
		ListView list = (ListView) centre.findViewById(R.id.lv_more);
		View row = row(centre, position);
		list.performItemClick(row, position, position);
	}

	// Matches each adapter item's PlugInData type. The tests use type 1 for the row titled "PDF插件"
	// and type 2 for "字体包". Returns -1 when no item matches, and row or click would then pass -1
	// on to the adapter.
	private static int positionOf(PlugInCenterActivity centre, int type) {
		ListView list = (ListView) centre.findViewById(R.id.lv_more);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((NdPlugInData.PlugInData) list.getAdapter().getItem(i)).getType() == type) {
				return i;
			}
		}
		return -1;
	}

	// Counts every request the server has recorded whose text contains the given part; the count
	// is cumulative over the server's whole life.
	private int requestsFor(String part) {
		int n = 0;
		for (String r : server.getRequests()) {
			if (r.contains(part)) {
				n++;
			}
		}
		return n;
	}

	// Three rows come from the server; the test checks the texts of the PDF and font rows, then
	// checks that a poster is fetched once, kept on disk, and fetched again once its file is older
	// than PlugInUtils.MAX_AGE_MS.
	@Test
	public void centreListsTheServerPluginsWithStateAndCachedPosters() throws Exception {
		server = BookServer.start();
		PlugInCenterActivity centre = openCentre();
		ListView list = (ListView) centre.findViewById(R.id.lv_more);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(3, list.getAdapter().getCount());
		String pdf = texts(row(centre, positionOf(centre, 1)));
		// The title and the state label must be adjacent visible texts, so the expected string
		// joins them with the '|' that texts adds.
		assertTrue(pdf, pdf.contains("PDF插件|" + context.getString(R.string.plugin_state_uninstall)));
		String fonts = texts(row(centre, positionOf(centre, 2)));
		// An exact match: any other visible text in the font row, such as a state label, would
		// make this fail.
		assertEquals("字体包|", fonts);

		// the posters are fetched once and kept on disk
		final File poster = new File(PlugInUtils.getPosterPath(1, "PDF插件"));
		assertTrue(await(new Condition() {
			public boolean holds() {
				return poster.isFile() && poster.length() > 0;
			}
		}));
		// The count after the first fetch is the baseline. Building the row again with a fresh
		// file on disk must not raise it, and the 100 ms sleep gives an asynchronous fetch time to
		// show up.
		int fetched = requestsFor("/img/plugin_p1.png");
		row(centre, positionOf(centre, 1));
		Thread.sleep(100);
		assertEquals(fetched, requestsFor("/img/plugin_p1.png"));

		// one older than three days is fetched again
		poster.setLastModified(System.currentTimeMillis() - PlugInUtils.MAX_AGE_MS - 60000L);
		row(centre, positionOf(centre, 1));
		final int before = fetched;
		assertTrue(await(new Condition() {
			public boolean holds() {
				// Both parts are needed: a new request for the image, and a file whose
				// modification time is back within the maximum age, which shows the fetched bytes
				// were written.
				return requestsFor("/img/plugin_p1.png") > before && poster.isFile()
						&& System.currentTimeMillis() - poster.lastModified() < PlugInUtils.MAX_AGE_MS;
			}
		}));
	}

	@Test
	public void serverDownShowsTheOfflinePageAndRetryLoadsTheList() throws Exception {
		// the host redirect points at a stopped server
		BookServer.start().stop();
		final PlugInCenterActivity centre = openCentre();
		View error = centre.findViewById(R.id.panel_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.lv_more).getVisibility());
		// The error page is searched for inside the error panel only when the activity holds one,
		// so a centre without errorPage fails the assertNotNull that follows.
		WebView page = centre.errorPage == null ? null : findWebView(error);
		assertNotNull(page);
		assertEquals("file:///android_asset/NetConnectError.htm", shadowOf(page).getLastLoadedUrl());

		// the page's retry link, with the server back
		server = BookServer.start();
		// Calls the page's WebViewClient as if the user had followed the retry link, with the new
		// server already listening.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ndaction:reload()");
		// The list must become visible again and hold the same three rows as in the first test.
		assertTrue(await(new Condition() {
			public boolean holds() {
				ListView list = (ListView) centre.findViewById(R.id.lv_more);
				return list.getVisibility() == View.VISIBLE && list.getAdapter() != null
						&& list.getAdapter().getCount() == 3;
			}
		}));
		assertEquals(View.GONE, error.getVisibility());
	}

	// Depth-first search that returns the first WebView found under v, or null.
	private static WebView findWebView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	@Test
	public void pluginInstallsFromItsDetailAndUninstalls() throws Exception {
		server = BookServer.start();
		ActivityController<PlugInCenterActivity> centreController = Robolectric
				.buildActivity(PlugInCenterActivity.class).setup();
		final PlugInCenterActivity centre = centreController.get();
		await(new Condition() {
			public boolean holds() {
				ListView list = (ListView) centre.findViewById(R.id.lv_more);
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		int pdf = positionOf(centre, 1);
		click(centre, pdf);
		org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(centre)
				.getNextStartedActivityForResult();
		Intent started = forResult.intent;
		assertEquals(PlugInDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(2000, forResult.requestCode);

		// The detail screen is built from the intent the centre started, so it gets the same
		// extras.
		final PlugInDetailActivity detail = Robolectric.buildActivity(PlugInDetailActivity.class, started).setup()
				.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.panel_right).getVisibility());
		String shown = texts(detail.findViewById(R.id.panel_right));
		// Name and size are adjacent visible texts in the right panel.
		assertTrue(shown, shown.contains("PDF插件|300K|"));
		assertTrue(shown, shown.contains("打开PDF文档"));
		assertEquals(context.getString(R.string.plugin_state_uninstall),
				((TextView) detail.findViewById(R.id.tv_state)).getText().toString());

		// install: the package is downloaded and unpacked into the plug-in folder
		detail.findViewById(R.id.btn_install).performClick();
		final File library = new File(PlugInUtils.libDir + System.mapLibraryName("pdfparser"));
		// The wait needs both the library file on disk and the uninstall button shown, because the
		// button follows the state update, which can come after the file is written.
		assertTrue(await(new Condition() {
			public boolean holds() {
				return library.isFile() && detail.findViewById(R.id.btn_uninstall).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals(context.getString(R.string.plugin_state_installed),
				((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_install).getVisibility());

		// back in the centre the row says installed
		centreController.pause().resume();
		String row = texts(row(centre, pdf));
		assertTrue(row, row.contains(context.getString(R.string.plugin_state_installed)));

		// uninstall removes the library
		detail.findViewById(R.id.btn_uninstall).performClick();
		// One idle is enough: the test expects the library to be gone and the buttons swapped
		// without any background wait.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(library.exists());
		assertEquals(context.getString(R.string.plugin_state_uninstall),
				((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_install).getVisibility());

		// the unpacked library stays in the download folder: installing again copies it, without a download
		assertEquals(PlugInUtils.PlugInState.STATE_DOWNLOADED, PlugInUtils.getPlugInState(1, "pdfparser"));
		detail.findViewById(R.id.btn_install).performClick();
		assertTrue(await(new Condition() {
			public boolean holds() {
				return library.isFile() && detail.findViewById(R.id.btn_uninstall).getVisibility() == View.VISIBLE;
			}
		}));
		// Exactly one package request over both installs shows that the second install copied the
		// unpacked library without downloading again.
		assertEquals(1, requestsFor("/files/plugins/pdfparser.zip"));
	}

	@Test
	public void typefaceEntryOpensTheTypefaceStore() throws Exception {
		server = BookServer.start();
		PlugInCenterActivity centre = openCentre();
		click(centre, positionOf(centre, 2));
		// The font row opens TypefaceActivity directly; the test only checks which component the
		// started intent names.
		Intent started = shadowOf(centre).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(TypefaceActivity.class.getName(), started.getComponent().getClassName());
	}
}
