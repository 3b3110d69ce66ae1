package com.tormelin.changdulib.parser.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** A tall picture is cut at its background lines into rows no wider than the limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageExtractorTest {

	@Test
	public void cutsAtBlankLinesAndWidth() {
		Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int x = 10; x < 90; x++) {
			for (int y = 5; y < 15; y++) {
				bitmap.setPixel(x, y, Color.BLACK);
			}
			for (int y = 30; y < 50; y++) {
				bitmap.setPixel(x, y, Color.BLACK);
			}
		}
		ArrayList<ArrayList<Rect>> rows = new PageExtractor(bitmap, 40, 15).extract();
		// lines 5-14, then 30-44 and 45-49 (screen height 15), each cut in three, a row a piece
		// (the reader lays a row's pieces side by side and a full piece fills the screen width)
		assertEquals(9, rows.size());
		assertEquals(new Rect(0, 5, 40, 15), rows.get(0).get(0));
		assertEquals(1, rows.get(0).size());
		assertEquals(new Rect(80, 5, 100, 15), rows.get(2).get(0));
		assertEquals(new Rect(0, 30, 40, 45), rows.get(3).get(0));
		assertEquals(new Rect(0, 45, 40, 50), rows.get(6).get(0));
		assertNull(new PageExtractor(null, 40, 15).extract());
	}
}
