/*
 * Robolectric test of AboutActivity with a local BookServer running. The version shown must equal
 * the package's versionName, and the check-update button must lead to a VIEW intent for the
 * server's release file.
 */
package com.tormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenlevel.swreader.R;

import com.tormelin.standin.BookServer;
import com.tormelin.standin.BookServerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The About screen (opened from the settings' "other" page): version and update check. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsVersionAndChecksForUpdateWithTheServer() throws Exception {
		BookServer server = BookServer.start();
		// The server is stopped in finally even when an assertion fails, so later tests can start
		// their own.
		try {
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
			String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
			assertEquals(version, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

			about.findViewById(R.id.check_update_button).performClick();
			Intent next = null;
			// Polls up to 100 times with 20 ms sleeps, about 2 seconds, idling the main looper so
			// the update reply can start an activity. getNextStartedActivity removes the intent it
			// returns.
			for (int i = 0; i < 100 && next == null; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			// the server's newer release comes back as request 1's "lastVersionUrl" and opens
			assertNotNull(next);
			assertEquals(Intent.ACTION_VIEW, next.getAction());
			// The expected URL is built from BookServerData.HOST, so it follows whatever host the
			// server data names.
			assertEquals(BookServerData.HOST + "/files/app/reader-41.apk", next.getDataString());
		} finally {
			server.stop();
		}
	}
}
