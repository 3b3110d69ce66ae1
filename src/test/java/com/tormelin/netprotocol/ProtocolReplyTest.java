/*
 * Starts a BookServer for each test and asks it for the client configuration (action 10011) and a
 * book's style page (action 8001) through NetRequest.pullSync, checking that the typed
 * ProtocolData replies have their nested lists filled. A third test parses the zone.cfg asset from
 * disk with the same Response_10011 class, with no request made.
 */
package com.tormelin.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tormelin.ApplicationInit;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.netreader.NetWriter;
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

/** Requests built by NetWriter come back from the stand-in parsed into ProtocolData classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolReplyTest {

	private BookServer server;

	@Before
	public void setUp() throws Exception {
		// ApplicationInit.appContext is pointed at the Robolectric application before the server
		// starts and before any request is made.
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		server = BookServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void clientConfigParses() {
		// The reply is read on the next line, so pullSync returns the reply already parsed into
		// the given class; url(10011) here carries no parameters.
		ProtocolData.Response_10011 config = new NetRequest().pullSync(NetRequest.RequestType.ACT, 10011,
				new NetWriter().url(10011), ProtocolData.Response_10011.class);
		assertEquals(10000, config.resultState);
		assertEquals("精选", config.clientFrame.get(0).frameTabList.get(0).title);
		assertTrue(config.searchUrl.contains("ActionID=5003"));
	}

	@Test
	public void stylePageParsesIntoForms() {
		NetWriter writer = new NetWriter();
		// Parameters are appended before url(8001) is built, so they end up in the request URL.
		writer.append("pageid", "book");
		writer.append("bookid", "1001");
		ProtocolData.Response_8001 page = new NetRequest().pullSync(NetRequest.RequestType.ACT, 8001,
				writer.url(8001), ProtocolData.Response_8001.class);
		assertEquals("山间小记", page.title);
		// The cast fails if the parser picked another item class for the first form's first item.
		ProtocolData.PortalItem_Style8 head = (ProtocolData.PortalItem_Style8) page.formList.get(0).dataItemList.get(0);
		assertEquals("1001", head.resID);
		assertEquals(NdDataConst.FormStyle.DETAIL_HERO, NdDataConst.FormStyle.toFormStyle(page.formList.get(0).style));
	}

	@Test
	public void shippedZoneCfgParses() throws Exception {
		// The path is relative to the working directory, so the test expects to run from the
		// module root.
		byte[] data = Files.readAllBytes(new File("src/main/assets/zone.cfg").toPath());
		// Response_10011 is an inner class and needs an enclosing ProtocolData; its byte-array
		// constructor parses the file directly.
		ProtocolData.Response_10011 config = new ProtocolData().new Response_10011(data);
		assertEquals(10000, config.resultState);
		assertEquals(2, config.clientFrame.get(0).frameTabList.size());
	}
}
