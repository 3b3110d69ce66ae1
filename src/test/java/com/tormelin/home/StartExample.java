/*
 * Starts the app as a user would and records the result instead of asserting. It writes a small
 * book into the library folder and launches Changdu while BookServer runs. It then prints the
 * texts of every visible, non-empty text view and saves a PNG of the decor view. Native graphics
 * mode lets drawing the view into a bitmap produce real pixels.
 */
package com.tormelin.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.standin.BookServer;
import com.tormelin.testsupport.ShadowGroupChildActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start, as the host does it: the stand-in book server runs, the library folder holds a book,
 * and Android starts the launcher activity. Prints the texts on the screen and saves a screenshot
 * to target/start-screen.png. Run: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowGroupChildActivity.class, ShadowRealActivityGroup.class })
public class StartExample {

	@Test
	public void start() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
		BookServer server = BookServer.start();
		try {
			File shelf = new File(StoragePath.getLibraryRoot());
			shelf.mkdirs();
			OutputStream out = new FileOutputStream(new File(shelf, "Example book.txt"));
			out.write("Chapter 1\nThe first page of the example book.\n".getBytes("UTF-8"));
			out.close();

			Activity launcher = Robolectric.buildActivity(Changdu.class).setup().get();
			// Idling the main looper runs work the launcher posted during setup before the screen
			// is read.
			ShadowLooper.idleMainLooper();
			View root = launcher.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("Texts on the screen:" + texts);

			// The bitmap takes the decor view's laid-out size. PNG ignores the quality value of
			// 100.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			File png = new File("target/start-screen.png");
			OutputStream pngOut = new FileOutputStream(png);
			shot.compress(Bitmap.CompressFormat.PNG, 100, pngOut);
			pngOut.close();
			System.out.println("Screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	// Walks depth first, skips invisible subtrees and empty texts, and writes each text on its own
	// indented line.
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
