/*
 * Checks the first screens that the launcher Changdu brings up. With a folder and a .txt book in
 * the library, the current activity must be BookShelfActivity. Its visible texts must include 书城,
 * the book's name without extension and the folder's name. A second test checks that the shelf
 * guide popup appears after start-up and not on a later start.
 */
package com.tormelin.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.standin.BookServer;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The launcher opens the main tab screen with the bookshelf listing the library folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class StartTest {

	@Test
	public void launcherShowsShelfWithLibraryBooks() throws Exception {
		File library = new File(StoragePath.getLibraryRoot());
		new File(library, "Poems").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(library, "Start book.txt"));
		out.write("Chapter 1\nText.\n".getBytes("UTF-8"));
		out.close();

		BookServer server = BookServer.start();
		Changdu launcher;
		try {
			// The server is stopped right after creation and the first looper idle, so the
			// assertions only read what was already built.
			launcher = Robolectric.buildActivity(Changdu.class).setup().get();
			ShadowLooper.idleMainLooper();
		} finally {
			server.stop();
		}

		Activity current = launcher.getCurrentActivity();
		assertTrue(current instanceof BookShelfActivity);
		String texts = texts(launcher.getWindow().getDecorView(), new StringBuilder()).toString();
		assertTrue(texts, texts.contains("书城"));
		assertTrue(texts, texts.contains("Start book"));
		assertTrue(texts, texts.contains("Poems"));
	}

	@Test
	public void firstRunGuideShowsOnceTheWindowIsUpAndOnlyOnce() {
		Robolectric.buildActivity(Changdu.class).setup();
		// Advancing the looper by one second lets delayed posts such as the guide's run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotNull("no guide", guide);
		assertTrue(guide.isShowing());
		assertTrue(WizardGuide.isGuideShowing(WizardGuide.GuideType.shelf));
		guide.dismiss();

		// a new start: the guide was seen, it does not come again
		Robolectric.buildActivity(Changdu.class).setup();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The latest popup is still the dismissed one, so the second start created no new popup.
		assertSame(guide, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	// Appends each visible TextView's text after a '|' and walks only visible groups.
	static StringBuilder texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return sb;
		}
		if (view instanceof TextView) {
			sb.append('|').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
		return sb;
	}
}
