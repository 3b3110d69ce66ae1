package com.tormelin.bookread.vipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.tormelin.ApplicationInit;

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

/** A tall picture is cut into rows and shown page by page with the reader's tool bar ready. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VipImageTest {

	@Test
	public void tallPictureIsCutAndShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		File dir = new File(context.getCacheDir(), "pics");
		dir.mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(600, 3000, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int y = 0; y < 3000; y += 100) {
			for (int x = 20; x < 580; x++) {
				for (int k = 0; k < 40; k++) {
					bitmap.setPixel(x, y + 30 + k, Color.BLACK);
				}
			}
		}
		File file = new File(dir, "long.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Intent intent = new Intent(context, VipImage.class);
		intent.putExtra("absolutePath", file.getAbsolutePath());
		intent.putExtra("from", "directory");
		VipImage reader = Robolectric.buildActivity(VipImage.class, intent).setup().get();
		for (int i = 0; i < 200 && reader.menuLayout == null; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertNotNull(reader.pageRects);
		assertEquals(30, reader.pageRects.size());
		assertNotNull(reader.menuLayout);
		assertEquals(View.INVISIBLE, reader.menuLayout.getVisibility());
		assertTrue(reader.directoryFiles.contains(file.getAbsolutePath()));
	}
}
