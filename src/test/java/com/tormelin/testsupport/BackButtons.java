package com.tormelin.testsupport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.fenlevel.swreader.R;

import org.robolectric.shadows.ShadowLooper;

/** A screen's back button as the user sees it: one word, as its text or on its image (the word images are the bitmaps), and a tap closes the screen. */
public final class BackButtons {
	private BackButtons() {
	}

	public static void assertOneWordAndCloses(Activity screen) {
		ShadowLooper.idleMainLooper();
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		TextView back = (TextView) screen.findViewById(R.id.common_back);
		String name = screen.getClass().getSimpleName();
		assertTrue(name + ": the back button has room", back.isShown() && back.getWidth() > 0 && back.getHeight() > 0);
		Drawable image = back.getBackground() == null ? null : back.getBackground().getCurrent();
		boolean text = back.getText().length() > 0;
		assertTrue(name + ": one word, text " + text + ", image " + image, text != image instanceof BitmapDrawable);
		// past the one-tap-a-second guard
		ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		back.performClick();
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(name + " closes", screen.isFinishing());
	}
}
