/*
 * Downloads one chapter synchronously with a GET DownloadHelper and checks the result. The result
 * code must be 0, and the message must name the saved file, which must exist and contain a known
 * phrase of the chapter text. BookServer runs around each test, and the static application context
 * is set before it starts.
 */
package com.tormelin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tormelin.ApplicationInit;
import com.tormelin.common.ResultMessage;
import com.tormelin.standin.BookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** A chapter named by the code's host lands on disk through DownloadHelper and HttpGetDownloadUtils. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadTest {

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

	@Test
	public void chapterLandsOnDisk() throws Exception {
		File target = new File(ApplicationInit.appContext.getFilesDir(), "download/1001_0.txt");
		// Passes the chapter URL, the target path, true and -1. The saved path is then read from
		// the result message rather than assumed to be the target.
		ResultMessage result = DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadFileSync(
				"http://api.bookapp.example/files/books/1001/0.txt", target.getPath(), true, -1);
		assertEquals(0, result.getResult());
		File saved = new File(result.getMessage());
		assertTrue(saved.isFile());
		assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("山里的春天"));
	}
}
