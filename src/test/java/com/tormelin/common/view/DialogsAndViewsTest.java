/*
 * Exercises shared UI pieces on plain Robolectric activities. ChangduDialog is built by its
 * AlertDialogBuilder with single-choice items and with plain items; LoadingDialog, TabGroup's
 * change and click listeners, and WebGroup's loading and reload children are also covered.
 * MaxLengthWatcher is tested on an EditText, and SuperWebViewClient on an sms link. Each test
 * builds its own activity and views, so nothing is shared between tests. Dialog dismissals are
 * checked after idling the main looper, so any posted dismissal has run.
 */
package com.tormelin.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.common.widget.dialog.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The shared dialogs, the tab bar, the web container and the input length limit behave as their callers expect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogsAndViewsTest {

	@Test
	public void singleChoiceDialogKeepsOpenUntilAButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener write the chosen index back to the test.
		final int[] chosen = { -1 };
		ChangduDialog dialog = new ChangduDialog.AlertDialogBuilder(activity).setTitle("t")
				.setSingleChoiceItems(new CharSequence[] { "a", "b", "c" }, 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						chosen[0] = which;
					}
				}).setPositiveButton("ok", null).create();
		dialog.show();
		ListView list = dialog.getListView();
		assertNotNull(list);
		// Position 1 was passed to the builder as the initially checked item.
		assertEquals(1, list.getCheckedItemPosition());
		// This clicks position 2 with id 2: the listener must record 2, yet the dialog stays open,
		// because a single-choice click only selects.
		list.performItemClick(null, 2, 2);
		assertEquals(2, chosen[0]);
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void plainItemsCloseOnChoice() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ChangduDialog dialog = new ChangduDialog.AlertDialogBuilder(activity)
				.setItems(new CharSequence[] { "x", "y" }, null).show();
		// Plain items, unlike single-choice ones, close the dialog on a click, here even with a
		// null listener.
		dialog.getListView().performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());

		LoadingDialog loading = new LoadingDialog(activity);
		loading.setMessage("m");
		loading.show();
		assertTrue(loading.isShowing());
		loading.dismiss();
	}

	@Test
	public void tabGroupChangesOrReportsClicks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TabGroup group = new TabGroup(activity);
		final StringBuilder log = new StringBuilder();
		// Three text views become tabs 0, 1 and 2.
		for (int i = 0; i < 3; i++) {
			group.addView(new TextView(activity));
		}
		group.setOnTabChangeListener(new TabGroup.OnTabChangeListener() {
			@Override
			public void onPrepare(int index) {
				log.append("p").append(index);
			}

			@Override
			public void onTabChanged(TabGroup g, int index) {
				log.append("c").append(index);
			}
		});
		group.setOnTabClickListener(new TabGroup.OnTabClickListener() {
			@Override
			public void onTabClicked(TabGroup g, int index) {
				log.append("k").append(index);
			}
		});
		// The expected log "p0c0p1c1k1" traces as follows. setCurrentTab(0) gives p0c0. The first
		// click on tab 1 prepares and changes to it, giving p1c1. The second click lands on the
		// current tab and only reports k1.
		group.setCurrentTab(0);
		group.getChildAt(1).performClick();
		group.getChildAt(1).performClick();
		assertEquals("p0c0p1c1k1", log.toString());
		// Selection follows the current tab: tab 1 is selected and tab 0 is not.
		assertTrue(group.getChildAt(1).isSelected());
		assertFalse(group.getChildAt(0).isSelected());
	}

	@Test
	public void webGroupShowsReloadAfterAnError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WebGroup group = new WebGroup(activity);
		final StringBuilder log = new StringBuilder();
		WebGroup.InnerWebView web = group.getWebView();
		web.setOnLoadUrlListener(new WebGroup.OnLoadUrlListener() {
			@Override
			public boolean onLoadUrl(WebGroup.InnerWebView view, String url) {
				log.append("load:").append(url).append(';');
				return true;
			}
		});
		web.setOnReloadListener(new WebGroup.OnReloadListener() {
			@Override
			public boolean onReload(WebGroup.InnerWebView view, String url) {
				log.append("reload;");
				return true;
			}
		});
		// The load listener returns true after logging, and the log shows it received the URL
		// once.
		web.loadUrl("ndaction:x");
		web.onLoadStarted();
		// Child 1 is shown while loading. onLoadError hides it and shows child 2. Clicking child 2
		// hides it again and calls the reload listener, which gives the log
		// "load:ndaction:x;reload;".
		assertEquals(View.VISIBLE, group.getChildAt(1).getVisibility());
		web.onLoadError();
		assertEquals(View.GONE, group.getChildAt(1).getVisibility());
		assertEquals(View.VISIBLE, group.getChildAt(2).getVisibility());
		group.getChildAt(2).performClick();
		assertEquals(View.GONE, group.getChildAt(2).getVisibility());
		assertEquals("load:ndaction:x;reload;", log.toString());
	}

	@Test
	public void maxLengthWatcherCutsLongInput() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText edit = new EditText(activity);
		// With a limit of 5, setting the eight characters "abcdefgh" leaves only the first five,
		// "abcde".
		edit.addTextChangedListener(new MaxLengthWatcher(edit, 5));
		edit.setText("abcdefgh");
		assertEquals("abcde", edit.getText().toString());
	}

	/** An sms link whose query is no "body=" opens the composer with an empty text instead of crashing. */
	@Test
	public void smsLinkWithoutBodyOpensTheComposer() {
		ApplicationInit.appContext = RuntimeEnvironment.getApplication();
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// The empty braces make an anonymous subclass with no overrides.
		SuperWebViewClient client = new SuperWebViewClient(activity) {
		};
		// The view argument is null. For "sms:10086?hi" the query "hi" has no body= part. The call
		// must still return true, open the composer at smsto: with only the number, and pass an
		// empty sms_body.
		assertTrue(client.shouldOverrideUrlLoading(null, "sms:10086?hi"));
		Intent sms = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("smsto:10086", sms.getData().toString());
		assertEquals("", sms.getStringExtra("sms_body"));
	}
}
