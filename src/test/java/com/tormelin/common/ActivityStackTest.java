/*
 * Checks that ActivityStack follows BaseActivity screens through their lifecycle. Two screen
 * subclasses are created under Robolectric. The stack reports the later one as top and finds the
 * earlier one through a filter. After the earlier one is destroyed, the filter finds nothing and
 * the later one stays on top.
 */
package com.tormelin.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tormelin.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

	/**
	 * Empty subclasses give the filter two distinct kinds to tell apart.
	 */
	public static class ShelfScreen extends BaseActivity {
	}

	public static class ReaderScreen extends BaseActivity {
	}

	/** Screens join the stack when created and leave it when destroyed; lookups find them by kind. */
	@Test
	public void screensAreFoundWhileTheyLive() {
		ActivityController<ShelfScreen> shelf = Robolectric.buildActivity(ShelfScreen.class).setup();
		ActivityController<ReaderScreen> reader = Robolectric.buildActivity(ReaderScreen.class).setup();
		ActivityStack stack = ActivityStack.getInstance();
		assertSame(reader.get(), stack.getTopActivity());
		ActivityStack.ActivityFilter isShelf = new ActivityStack.ActivityFilter() {
			public boolean accept(BaseActivity activity) {
				return activity instanceof ShelfScreen;
			}
		};
		assertSame(shelf.get(), stack.findActivity(isShelf));

		// The full pause, stop and destroy sequence takes the shelf screen out, so the same filter
		// now returns null.
		shelf.pause().stop().destroy();
		assertNull(stack.findActivity(isShelf));
		// The reader was created second, so it is the top both before and after the shelf screen
		// goes.
		assertSame(reader.get(), stack.getTopActivity());
		reader.pause().stop().destroy();
	}
}
