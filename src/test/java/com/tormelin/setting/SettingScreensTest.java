/*
 * Exercises the reader's settings screens under Robolectric on a fixed 360×640 dp xhdpi screen,
 * mostly opened from the menu of a real TextViewerActivity showing a generated book, and checks
 * that each choice reaches SettingManager or SavePower and is applied by the reader when it
 * resumes. The usual path is openReader, then openFromReader, then tab to get the shown child
 * screen, pick to choose a row of the latest ChangduDialog, and closeSettings to hand the result
 * back and resume the reader. newProcess drops the settings singletons by reflection in both setUp
 * and tearDown, so each test and each simulated restart reads the stored preferences again. The
 * field helper reads private state of views and activities by name. Tests that draw or measure
 * text switch to native graphics, and the font tests start a BookServer.
 */
package com.tormelin.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.util.TypedValue;

import com.tormelin.common.widget.dialog.ChangduDialog;

import com.fenlevel.swreader.R;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.setting.color.ColorPickerActivity;
import com.tormelin.setting.color.ColorSetting;
import com.tormelin.testsupport.ShadowManagedDialogActivity;
import com.tormelin.testsupport.ShadowRealActivityGroup;
import com.tormelin.testsupport.ShadowSdkSandboxActivityAuthority;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** The settings screens, each reached the way a user reaches it, and their effect where the code applies it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowSdkSandboxActivityAuthority.class,
		ShadowManagedDialogActivity.class, ShadowRealActivityGroup.class })
public class SettingScreensTest {
	// The Robolectric application, also written into ApplicationInit.appContext for app code that
	// reads the static.
	private Context context;

	@Before
	public void setUp() throws Exception {
		com.tormelin.testsupport.NativeRuntime.setUp();
		context = RuntimeEnvironment.getApplication();
		ApplicationInit.appContext = context;
		// Statics outlive one test within the same class loader, so the singletons are dropped
		// here too and the test starts from the stored preferences.
		newProcess();
		// The download service answers binds with its own binder, as on a device.
		DownloadManagerService service = Robolectric.setupService(DownloadManagerService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(context, DownloadManagerService.class), service.onBind(new Intent()));
	}

	/** Later test classes share these statics: they get settings over their own preferences. */
	@After
	public void tearDown() throws Exception {
		newProcess();
	}

	/** As after a restart of the app: the settings singletons are made anew over the stored preferences. */
	private static void newProcess() throws Exception {
		// Each class listed must declare a static field named instance; otherwise getDeclaredField
		// throws and setUp fails. A null target is accepted only because the field is static.
		for (Class<?> c : new Class<?>[] { SettingManager.class, com.tormelin.setting.power.SavePower.class,
				com.tormelin.sensor.AccelerometerController.class, com.tormelin.bookread.text.PageBackground.class }) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// The cached skin name is cleared as well, so the next screen looks up the skin again.
		Field skin = com.tormelin.sensor.ThemeCacheManager.class.getDeclaredField("skinName");
		skin.setAccessible(true);
		skin.set(null, null);
	}

	// Writes a UTF-8 book of 60 paragraphs, each "Paragraph i" followed by 60 copies of a
	// 26-character phrase and ".\n", about 11 + 1560 + 2 = 1573 characters. It overwrites the file
	// on every call and returns a reader intent carrying the file's path as "absolutePath".
	private Intent readerIntent() throws Exception {
		File dir = new File(context.getExternalFilesDir(null), "books");
		dir.mkdirs();
		File f = new File(dir, "book.txt");
		StringBuilder sb = new StringBuilder();
		// paragraphs of about 1,600 characters: the second page starts inside the first
		for (int i = 0; i < 60; i++) {
			sb.append("Paragraph ").append(i);
			for (int j = 0; j < 60; j++) {
				sb.append(" of the settings test book");
			}
			sb.append(".\n");
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(sb.toString().getBytes("UTF-8"));
		out.close();
		Intent intent = new Intent(context, TextViewerActivity.class);
		intent.putExtra("absolutePath", f.getAbsolutePath());
		return intent;
	}

	static void idle() {
		// Runs the main-looper tasks due within the next 50 ms of simulated time, which also moves
		// the clock forward by that much.
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** Opens the settings from the text reader's menu; returns the started settings screen. */
	private Setting openFromReader(TextViewerActivity reader) {
		// Menu item 10 must start Setting, and the screen is built from that very intent so it
		// gets the reader's extras. The controller is kept in a field because closeSettings and
		// some tests pause and resume it.
		reader.findViewById(R.id.text_menu_item_10).performClick();
		Intent started = shadowOf(reader).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(Setting.class.getName(), started.getComponent().getClassName());
		settingController = Robolectric.buildActivity(Setting.class, started).setup();
		Setting setting = settingController.get();
		idle();
		return setting;
	}

	// Set by openReader; tests that never open the reader leave it null and must not call
	// closeSettings or readerPaint.
	private TextViewerActivity reader;
	private ActivityController<Setting> settingController;
	private ActivityController<TextViewerActivity> readerController;

	private void openReader() throws Exception {
		// setup() runs create, start and resume; the idle then lets the reader's posted layout
		// work run.
		readerController = Robolectric.buildActivity(TextViewerActivity.class, readerIntent()).setup();
		reader = readerController.get();
		idle();
	}

	/** Leaves the settings with the close button and hands the result back to the reader, which resumes. */
	private void closeSettings(Setting setting) {
		// The back button must finish the settings screen. The reader is then paused and stopped,
		// given RESULT_OK, and restarted, which is the order of returning from a started screen;
		// the effects checked afterwards rely on the reader's result and resume handling.
		setting.findViewById(R.id.common_back).performClick();
		assertTrue(setting.isFinishing());
		readerController.pause().stop();
		// receiveResult looks up the request code the reader used when it started an intent like
		// this one, then delivers onActivityResult with that code.
		shadowOf(reader).receiveResult(new Intent(context, Setting.class), Activity.RESULT_OK, null);
		readerController.restart().start().resume();
		idle();
	}

	// Setting hosts its tabs as child activities, and the current one from its
	// LocalActivityManager is the tab on screen.
	private static Activity tab(Setting setting) {
		return setting.getLocalActivityManager().getCurrentActivity();
	}

	/** Picks a row of the list dialog shown last. */
	private static void pick(int row) {
		// Idles first so that a dialog opened by the preceding click is showing. A null view and
		// an id equal to the row still fire the list's item listener. It throws ClassCastException
		// when the latest dialog is not a ChangduDialog.
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		ListView list = ((ChangduDialog) d).getListView();
		list.performItemClick(null, row, row);
		idle();
	}

	// Reads a field declared on the object's own runtime class; a field declared on a superclass
	// is not found and NoSuchFieldException is thrown.
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void fontSizeFromReaderMenuResizesReaderText() throws Exception {
		openReader();
		Setting setting = openFromReader(reader);
		ColorSetting font = (ColorSetting) tab(setting);
		// The margin sliders sit below the preview text, not on it.
		View preview = font.findViewById(R.id.textDemoPanel);
		// Screen positions depend on the measured layout, which the fixed qualifiers make
		// deterministic: the first slider's top must be at or below the preview's bottom.
		int[] at = new int[2];
		int[] sliders = new int[2];
		preview.getLocationOnScreen(at);
		((ViewGroup) font.findViewById(R.id.container)).getChildAt(0).getLocationOnScreen(sliders);
		assertTrue(preview.getHeight() > 0 && sliders[1] >= at[1] + preview.getHeight());
		font.findViewById(R.id.label_font_size).performClick();
		// Row 10 of the size list shows as 22; in the restart test, row 3 is level 3 and shows as
		// 15.
		pick(10);
		assertEquals("22", ((TextView) font.findViewById(R.id.font_size_value)).getText().toString());
		// assertEquals compares boxed values here, so the preview's field must be an int holding
		// 22.
		assertEquals(22, field(font.findViewById(R.id.textDemoPanel), "textSize"));
		closeSettings(setting);
		// At xhdpi the density is 2 and the font scale 1, so 22 sp is 44 px; the reader's paint
		// must hold that size after the settings close.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, reader.getResources().getDisplayMetrics());
		assertEquals(px, readerPaint().getTextSize(), 0.01f);
	}

	// The reader's page renderer, read from the reader's private field textDraw.
	private com.tormelin.bookread.text.textpanel.TextDraw readerPage() throws Exception {
		return (com.tormelin.bookread.text.textpanel.TextDraw) field(reader, "textDraw");
	}

	private android.graphics.Paint readerPaint() throws Exception {
		return readerPage().getDrawPaint();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the reader's bold and underline are read from its native paint
	public void spacingAndStylesShowInPreviewAndReader() throws Exception {
		openReader();
		Setting setting = openFromReader(reader);
		ColorSetting font = (ColorSetting) tab(setting);
		font.findViewById(R.id.label_font_spacing).performClick();
		// Row 2 of the character-spacing list stores 2, while row 5 of the line-spacing list below
		// stores 6.
		pick(2);
		assertEquals(2, SettingManager.getInstance().getCharSpacing());
		assertEquals("2", ((TextView) font.findViewById(R.id.font_spacing_value)).getText().toString());
		font.findViewById(R.id.label_line_spacing).performClick();
		pick(5);
		assertEquals(6, SettingManager.getInstance().getLineSpacing());

		font.findViewById(R.id.label_font_type).performClick();
		Intent styles = shadowOf(font).getNextStartedActivity();
		assertEquals(SettingFontType.class.getName(), styles.getComponent().getClassName());
		ActivityController<SettingFontType> sc = Robolectric.buildActivity(SettingFontType.class, styles).setup();
		// Bold, underline and italic are each toggled once; only the bold check mark is asserted
		// on this screen.
		sc.get().findViewById(R.id.panel_bold).performClick();
		sc.get().findViewById(R.id.panel_underline).performClick();
		sc.get().findViewById(R.id.panel_italic).performClick();
		assertTrue(sc.get().findViewById(R.id.check_bold).isSelected());
		// The style screen is finished and driven through its lifecycle, then the settings host is
		// resumed as after coming back from it, so the tab's preview picks up the new styles.
		sc.get().finish();
		sc.pause().stop().destroy();
		settingController.pause().resume();
		assertEquals(true, field(font.findViewById(R.id.textDemoPanel), "bold"));
		assertEquals(true, field(font.findViewById(R.id.textDemoPanel), "underline"));
		// the preview writes in the text colour
		assertEquals(SettingManager.getInstance().getTextColor(),
				((android.graphics.Paint) field(font.findViewById(R.id.textDemoPanel), "paint")).getColor());
		closeSettings(setting);
		// Italic shows as a negative skew on the reader's paint, the way Android slants text when
		// a font has no italic face.
		assertTrue(readerPaint().isFakeBoldText());
		assertTrue(readerPaint().isUnderlineText());
		assertTrue(readerPaint().getTextSkewX() < 0);
	}

	/** Opens the settings from the reader and switches to the other-settings tab. */
	private SettingOther openOtherTab() throws Exception {
		// Opens the reader and its settings, then clicks the tab button for the other settings and
		// returns that child activity.
		openReader();
		Setting setting = openFromReader(reader);
		setting.findViewById(R.id.setting_view_teb_other).performClick();
		idle();
		return (SettingOther) tab(setting);
	}

	@Test
	public void textColourPickedOnPickerColoursReaderText() throws Exception {
		openReader();
		Setting setting = openFromReader(reader);
		ColorSetting font = (ColorSetting) tab(setting);
		font.findViewById(R.id.label_font_color).performClick();
		Intent picker = shadowOf(font).getNextStartedActivity();
		assertEquals(ColorPickerActivity.class.getName(), picker.getComponent().getClassName());
		ActivityController<ColorPickerActivity> pc = Robolectric.buildActivity(ColorPickerActivity.class, picker).setup().visible();
		View view = pc.get().findViewById(R.id.color_picker);
		int before = SettingManager.getInstance().getTextColor();
		float x = view.getWidth() / 4f;
		float y = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		int picked = ((int[]) field(view, "colors"))[0];
		assertTrue(picked != before);
		pc.pause();
		assertEquals(picked, SettingManager.getInstance().getTextColor());
		pc.stop().destroy();
		closeSettings(setting);
		assertEquals(picked, readerPaint().getColor());
	}

	@Test
	public void otherTabOptionsAreKeptAndShown() throws Exception {
		// Sort type 0 shows as "按书名", which checks that the label is read from the stored value.
		SettingManager.getInstance().setSortType(0);
		SettingOther other = openOtherTab();
		assertEquals("按书名", ((TextView) other.findViewById(R.id.text_shelf_sort)).getText().toString());
		other.findViewById(R.id.panel_screen_orientation).performClick();
		// Row 2 stores orientation 1 while its label is entry 2 of the option array, so row index
		// and stored value are not the same number.
		pick(2);
		assertEquals(1, SettingManager.getInstance().getOrientation());
		assertEquals(context.getResources().getStringArray(R.array.orientation_option)[2],
				((TextView) other.findViewById(R.id.text_orientation)).getText().toString());
		// The reader applies the orientation when it resumes, and picks landscape for the stored
		// value 1.
		readerController.pause().resume();
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
		other.findViewById(R.id.panel_eye_strain).performClick();
		pick(1);
		assertEquals(1, SettingManager.getInstance().getEyeStrainMode());
		// Each toggle is checked against its starting value, whatever that is, so the test does
		// not depend on defaults.
		boolean animation = SettingManager.getInstance().isDownloadAnimation();
		boolean sound = SettingManager.getInstance().isDownloadSound();
		other.findViewById(R.id.panel_download_animation).performClick();
		other.findViewById(R.id.panel_download_sound).performClick();
		assertEquals(!animation, SettingManager.getInstance().isDownloadAnimation());
		assertEquals(!animation, other.findViewById(R.id.checkbox_download_animation).isSelected());
		assertEquals(!sound, SettingManager.getInstance().isDownloadSound());
		assertEquals(!sound, other.findViewById(R.id.checkbox_download_sound).isSelected());

		// Page turning: up and down, with the volume keys.
		other.findViewById(R.id.panel_page_setting).performClick();
		idle();
		ChangduDialog page = (ChangduDialog) ShadowDialog.getLatestDialog();
		// The page-turn dialog commits its choices only on the positive button, so SettingManager
		// is checked after that click.
		page.findViewById(R.id.panel_up_down).performClick();
		page.findViewById(R.id.panel_turn_by_soundkey).performClick();
		// The check state is read after the click, so the assertion holds whichever way the toggle
		// went.
		boolean soundKey = page.findViewById(R.id.checkBox_turn_by_soundkey).isSelected();
		page.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, SettingManager.getInstance().getTurnPageMode());
		assertEquals(soundKey, SettingManager.getInstance().isTurnBySoundKey());
		assertEquals(context.getString(R.string.turn_page_ud), ((TextView) other.findViewById(R.id.page_setting)).getText().toString());
	}

	@Test
	public void keepScreenOnIsAppliedByTheReader() throws Exception {
		SettingOther other = openOtherTab();
		other.findViewById(R.id.panel_keep_screen_on).performClick();
		// Row 3 stores mode 3 and shows entry 3 of the keep-screen-on options.
		pick(3);
		assertEquals(3, com.tormelin.setting.power.PowerSettings.getMode());
		assertEquals(context.getResources().getStringArray(R.array.options_keep_screen_on)[3],
				((TextView) other.findViewById(R.id.text_keep_screen_on)).getText().toString());
		// The reader reads the mode when it resumes and sets FLAG_KEEP_SCREEN_ON on its window for
		// it.
		readerController.pause().resume();
		assertTrue((reader.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void restoreDefaultsPutsReadingSettingsBack() throws Exception {
		// Non-default values and a cache file are set up first, so the reset has something to undo
		// in each place.
		SettingManager.getInstance().setTextSizeLevel(10, true);
		SettingManager.getInstance().setBold(true);
		com.tormelin.setting.power.PowerSettings.saveMode(3);
		File cached = new File(context.getCacheDir(), "page.tmp");
		new FileOutputStream(cached).close();
		SettingOther other = openOtherTab();
		other.findViewById(R.id.back_default_setting).performClick();
		idle();
		ChangduDialog confirm = (ChangduDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The size and bold settings come back as soon as the reset is confirmed; getBold returns
		// null for a bold that was never set.
		assertEquals(SettingManager.DEFAULT_TEXT_SIZE_LEVEL, SettingManager.getInstance().getTextSizeLevel());
		assertEquals(null, SettingManager.getInstance().getBold());
		// The full reset goes on behind a waiting dialog: power settings and the cache too.
		for (int i = 0; i < 200 && (cached.exists() || other.isWaiting()); i++) {
			Thread.sleep(5);
			idle();
		}
		assertTrue(!cached.exists());
		assertTrue(!other.isWaiting());
		assertTrue(com.tormelin.setting.power.PowerSettings.getMode() != 3);
	}

	@Test
	public void shakeSwitchesReaderToNightWhereSensorIsOn() throws Exception {
		// Both preferences are committed before newProcess, so the singletons built afterwards
		// read the sensor as on and skin level 2.
		context.getSharedPreferences("read_setting", Context.MODE_PRIVATE).edit().putBoolean("sensor_enabled", true).commit();
		context.getSharedPreferences("skin", Context.MODE_PRIVATE).edit().putInt("skin_level", 2).commit();
		newProcess();
		android.hardware.SensorManager sensors = (android.hardware.SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the reader opens, so the reader can find it and
		// register its listener.
		android.hardware.Sensor accelerometer = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		openReader();
		// The first resume applies the reader's theme and stops the sensor; a resume with the theme unchanged starts it.
		readerController.pause().resume();
		assertTrue(SettingManager.getInstance().isDayMode());
		for (int i = 0; i < 4; i++) {
			// Four readings of 30 on the x axis, sent one after another to every registered
			// listener.
			shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
					.newBuilder(accelerometer, new float[] { 30f, 0f, 0f }).build());
		}
		idle();
		assertTrue(!SettingManager.getInstance().isDayMode());
	}

	@Test
	public void readingUiTogglesAreKept() throws Exception {
		SettingOther other = openOtherTab();
		// The reading-UI row starts its own screen, which is built from the started intent.
		other.findViewById(R.id.read_setting_layout).performClick();
		Intent ui = shadowOf(other).getNextStartedActivity();
		assertEquals(SettingReadUIActivity.class.getName(), ui.getComponent().getClassName());
		SettingReadUIActivity a = Robolectric.buildActivity(SettingReadUIActivity.class, ui).setup().get();
		boolean name = SettingManager.getInstance().isChapterNameShown();
		a.findViewById(R.id.chapter_name_control).performClick();
		assertEquals(!name, SettingManager.getInstance().isChapterNameShown());
		assertEquals(!name, a.findViewById(R.id.chapter_name_checkbox).isSelected());
		// The chapter-name preview follows the toggle: visible when names are shown, gone
		// otherwise.
		assertEquals(!name ? View.VISIBLE : View.GONE, a.findViewById(R.id.chapter_name).getVisibility());
		// the screen row is the reader's full screen switch
		boolean full = SettingManager.getInstance().isFullScreen();
		a.findViewById(R.id.screen_control).performClick();
		assertEquals(!full, SettingManager.getInstance().isFullScreen());
	}

	@Test
	public void settingKeptAcrossRestart() throws Exception {
		openReader();
		Setting setting = openFromReader(reader);
		ColorSetting font = (ColorSetting) tab(setting);
		font.findViewById(R.id.label_font_size).performClick();
		pick(3);
		// Only the back button is clicked; the reader never gets the result, so what is checked is
		// what was stored.
		setting.findViewById(R.id.common_back).performClick();
		// A new process: a new settings object over the same preferences file.
		newProcess();
		assertEquals(3, SettingManager.getInstance().getTextSizeLevel());
		Setting again = Robolectric.buildActivity(Setting.class, new Intent(context, Setting.class)).setup().get();
		idle();
		// A fresh settings screen over the reloaded preferences shows level 3 as "15".
		assertEquals("15", ((TextView) tab(again).findViewById(R.id.font_size_value)).getText().toString());
	}

	@Test
	public void shelfSortFromShelfMenuReordersShelf() throws Exception {
		// Two books and a folder holding one book are written into the library root; the finally
		// block deletes them again.
		File library = new File(com.tormelin.changdulib.util.StoragePath.getLibraryRoot());
		File folder = new File(library, "Poems");
		folder.mkdirs();
		File[] made = { new File(library, "Alpha.txt"), new File(library, "Beta.txt"), new File(folder, "Inner.txt") };
		try {
			for (File f : made) {
				FileOutputStream out = new FileOutputStream(f);
				out.write("Chapter 1\nSome text.\n".getBytes("UTF-8"));
				out.close();
			}
			// The launcher hosts the shelf as its current child activity, and idling lets the
			// shelf load its files.
			com.tormelin.home.Changdu launcher = Robolectric.buildActivity(com.tormelin.home.Changdu.class).setup().get();
			ShadowLooper.idleMainLooper();
			com.tormelin.bookshelf.BookShelfActivity shelf = (com.tormelin.bookshelf.BookShelfActivity) launcher.getCurrentActivity();
			// Folders come first.
			assertTrue(shelfNames(shelf).indexOf("Poems") < shelfNames(shelf).indexOf("Alpha.txt"));
			((View) field(shelf, "mAddButton")).performClick();
			TextView item = findText(launcher.getWindow().getDecorView(), context.getString(R.string.menu_lib_shelf_sort));
			assertNotNull(item);
			item.performClick();
			idle();
			ChangduDialog sort = (ChangduDialog) ShadowDialog.getLatestDialog();
			// The folder-position check starts selected, which goes with folders listed first;
			// clicking its panel and confirming changes the stored value to 1.
			assertTrue(sort.findViewById(R.id.chk_folder_site).isSelected());
			sort.findViewById(R.id.panel_folder_site).performClick();
			sort.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			// Re-sorting runs off the main thread, so the loop polls up to 100 rounds of a 20 ms
			// idle and a 5 ms sleep until Poems comes after Beta.txt.
			for (int i = 0; i < 100 && shelfNames(shelf).indexOf("Poems") < shelfNames(shelf).indexOf("Beta.txt"); i++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(5);
			}
			assertEquals(1, SettingManager.getInstance().getFolderSite());
			// Folders now come after the books.
			assertTrue(shelfNames(shelf).indexOf("Poems") > shelfNames(shelf).indexOf("Beta.txt"));
		} finally {
			// Inner.txt is among the files deleted first, so the folder is empty by the time its
			// delete runs, and delete removes only empty folders.
			for (File f : made) {
				f.delete();
			}
			folder.delete();
		}
	}

	@SuppressWarnings("unchecked")
	private static java.util.List<String> shelfNames(Object shelf) throws Exception {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (File f : (java.util.List<File>) field(shelf, "mBooks")) {
			names.add(f.getName());
		}
		return names;
	}

	// Depth-first search for the first TextView whose text equals the given string exactly;
	// returns null when none matches.
	private static TextView findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the page shown is drawn to read its colours
	public void nightThemeSchemeAppliedToReader() throws Exception {
		openReader();
		// eight returns on page 1, then eight on page 2, which starts inside the first paragraph; by night and by day
		// in turn: each shows the page in the text colour and on the background of the scheme just picked
		for (int round = 0; round < 16; round++) {
			// At round 8 the reader turns one page. The page offset inside its section must be
			// above 0, which shows that page 2 begins inside the first paragraph.
			if (round == 8) {
				assertTrue(readerPage().nextPage());
				assertTrue(com.tormelin.bookread.text.ReaderTests.waitReady(reader) != null && readerPage().getPageSectOffset() > 0);
			}
			Thread.sleep(1000); // the menu takes one tap a second
			Setting setting = openFromReader(reader);
			ColorSetting font = (ColorSetting) tab(setting);
			waitForSchemes(font);
			// Even rounds pick night mode and odd rounds day mode, so the stored mode alternates
			// and is checked each time.
			font.findViewById(round % 2 == 0 ? R.id.label_theme_nightmode : R.id.label_theme_daymode).performClick();
			idle();
			assertEquals(round % 2 == 1, SettingManager.getInstance().isDayMode());
			android.widget.GridView grid = (android.widget.GridView) font.findViewById(R.id.scheme);
			assertTrue(grid.getAdapter().getCount() > 2);
			// The scheme index is 1 + round / 2 % 2: rounds 0 and 1 use 1, rounds 2 and 3 use 2,
			// rounds 4 and 5 use 1 again. Each day or night pick therefore changes the scheme from
			// the last one of that mode.
			View item = grid.getAdapter().getView(1 + round / 2 % 2, null, grid);
			String name = ((TextView) item.findViewById(R.id.magazine_name)).getText().toString();
			item.findViewById(R.id.magazinemanagerimage).performClick();
			idle();
			assertEquals(name, round % 2 == 1 ? SettingManager.getInstance().getDayTheme() : SettingManager.getInstance().getNightTheme());
			int text = SettingManager.getInstance().getTextColor();
			closeSettings(setting);
			assertEquals(text, readerPaint().getColor());
			android.graphics.Bitmap shot = com.tormelin.bookread.text.ReaderTests.pageShot(com.tormelin.bookread.text.ReaderTests.waitReady(reader));
			// The pixel 3 px in from the left at mid-height is taken as background, and its red
			// and blue must each lie within 8 of the scheme's background colour.
			int shown = shot.getPixel(3, shot.getHeight() / 2), ground = SettingManager.getInstance().getBackgroundColor();
			assertTrue(round + ": " + Integer.toHexString(shown) + " on " + Integer.toHexString(ground), Math.abs(android.graphics.Color.red(shown) - android.graphics.Color.red(ground)) < 9
					&& Math.abs(android.graphics.Color.blue(shown) - android.graphics.Color.blue(ground)) < 9);
			// Samples every second row and column, and counts pixels whose summed RGB distance to
			// the text colour is under 24; for example, differences of 10, 5 and 8 give 23 and
			// count. More than 200 such pixels show text drawn in that colour.
			int ink = 0;
			for (int y = 0; y < shot.getHeight(); y += 2) {
				for (int x = 0; x < shot.getWidth(); x += 2) {
					int c = shot.getPixel(x, y);
					ink += Math.abs(android.graphics.Color.red(c) - android.graphics.Color.red(text)) + Math.abs(android.graphics.Color.green(c)
							- android.graphics.Color.green(text)) + Math.abs(android.graphics.Color.blue(c) - android.graphics.Color.blue(text)) < 24 ? 1 : 0;
				}
			}
			assertTrue(round + ": text in " + Integer.toHexString(text) + " on " + Integer.toHexString(ground) + ": " + ink, ink > 200);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the lines are measured with the glyphs' own widths
	public void fontSizeChangedLaysTheFirstPageOutAtTheNewSizeAndVolumeKeyTurnsOn() throws Exception {
		// Rows 10 and 2 alternate, so every round changes the size, once larger and once smaller.
		openReader();
		// ten changes, larger and smaller in turn: the page shown after each is laid out wholly at the new size
		// (each line fits, lines a line height apart), and the volume key turns to the page after it
		for (int round = 0; round < 10; round++) {
			Thread.sleep(1000); // the menu takes one tap a second
			Setting setting = openFromReader(reader);
			((ColorSetting) tab(setting)).findViewById(R.id.label_font_size).performClick();
			pick(round % 2 == 0 ? 10 : 2);
			closeSettings(setting);
			com.tormelin.bookread.text.textpanel.TextDraw page = readerPage();
			com.tormelin.bookread.text.ReaderTests.waitReady(reader);
			android.graphics.Paint paint = page.getDrawPaint();
			int baseline = -1;
			for (com.tormelin.bookread.text.textpanel.TextPage.Line line : page.getCurrentPage().getLines()) {
				// Each line's measured width must fit between the left and right margins of the
				// page.
				assertTrue(round + ": " + line.text, paint.measureText(line.text) <= page.getWidth() - page.leftMargin - page.rightMargin);
				// Baselines of consecutive lines must differ by exactly one line height for the
				// current paint; the check skips the first line, which has no line above it.
				assertTrue(round + ": " + line.text, baseline < 0 || line.baseline - baseline == com.tormelin.bookread.text.textpanel.TextPage.getLineHeight(paint));
				baseline = line.baseline;
			}
			// The end of the current page, as location and line index, must become the start of
			// the page the volume key turns to. Both are joined into one string so that a failure
			// shows the two together.
			long end = page.getPageEndLocation();
			int endLine = page.getPageEndLineIndex();
			reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
			reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
			com.tormelin.bookread.text.ReaderTests.waitReady(reader);
			assertEquals(round + ": turned to", end + "/" + endLine, page.getPageStartLocation() + "/" + page.getPageStartLineIndex());
		}
	}

	/** A page starting inside a long paragraph shows its first text again at the size picked in the settings */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the lines are measured with the glyphs' own widths
	public void fontSizeChangedKeepsTheFirstTextOfAPageStartingInsideAParagraph() throws Exception {
		// One volume-key turn moves to page 2. Its start line index above 0 shows the page begins
		// inside a paragraph, which the book's long paragraphs make possible.
		openReader();
		com.tormelin.bookread.text.textpanel.TextDraw page = readerPage();
		com.tormelin.bookread.text.ReaderTests.waitReady(reader);
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
		reader.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_VOLUME_DOWN));
		com.tormelin.bookread.text.ReaderTests.waitReady(reader);
		long at = page.getPageStartLocation();
		int first = page.getStartOffset();
		assertTrue(page.getPageStartLineIndex() > 0);
		Setting setting = openFromReader(reader);
		((ColorSetting) tab(setting)).findViewById(R.id.label_font_size).performClick();
		pick(10);
		closeSettings(setting);
		com.tormelin.bookread.text.ReaderTests.waitReady(reader);
		// the first line shown holds the character shown first before
		java.util.List<com.tormelin.bookread.text.textpanel.TextPage.Line> lines = page.getCurrentPage().getLines();
		assertEquals(at, page.getPageStartLocation());
		// The old first character's offset must fall between the first line's charStart and the
		// second line's charStart, so the page must keep at least two lines.
		assertTrue(first + " -> " + lines.get(0).charStart, lines.get(0).charStart <= first && first < lines.get(1).charStart);
	}

	@Test
	public void customSchemeBackgroundPickedOnPicker() throws Exception {
		openReader();
		Setting setting = openFromReader(reader);
		ColorSetting font = (ColorSetting) tab(setting);
		waitForSchemes(font);
		font.findViewById(R.id.label_theme_daymode).performClick();
		idle();
		android.widget.GridView grid = (android.widget.GridView) font.findViewById(R.id.scheme);
		// The last entry is the custom scheme: the picker with the background palette too.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.magazinemanagerimage).performClick();
		Intent picker = shadowOf(font).getNextStartedActivity();
		assertEquals(1, picker.getIntExtra("mode_setting", 0));
		ActivityController<ColorPickerActivity> pc = Robolectric.buildActivity(ColorPickerActivity.class, picker).setup().visible();
		View view = pc.get().findViewById(R.id.color_picker);
		// The second palette rectangle is the background palette. The touch lands 10 px inside its
		// left edge at its vertical centre, and the colour that comes out is read from the view's
		// colors[1].
		android.graphics.RectF ground = ((android.graphics.RectF[]) field(view, "paletteRects"))[1];
		int before = SettingManager.getInstance().getBackgroundColor();
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ground.left + 10, ground.centerY(), 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, ground.left + 10, ground.centerY(), 0));
		int picked = ((int[]) field(view, "colors"))[1];
		assertTrue(picked != before);
		// The colour is checked after pause, where the picker is expected to store it.
		pc.pause();
		assertEquals(picked, SettingManager.getInstance().getBackgroundColor());
	}

	@Test
	public void typesettingChoiceIsKept() throws Exception {
		SettingOther other = openOtherTab();
		other.findViewById(R.id.typeset_setting_layout).performClick();
		Intent typeset = shadowOf(other).getNextStartedActivity();
		assertEquals(SettingTypeSet.class.getName(), typeset.getComponent().getClassName());
		SettingTypeSet a = Robolectric.buildActivity(SettingTypeSet.class, typeset).setup().get();
		ListView list = (ListView) a.findViewById(R.id.typeset_list);
		list.performItemClick(null, 1, 1);
		assertEquals(1, SettingManager.getInstance().getSpaceMode());
	}

	@Test
	public void schemeSavedAndUsedFromLongPress() throws Exception {
		openReader();
		Setting setting = openFromReader(reader);
		ColorSetting font = (ColorSetting) tab(setting);
		waitForSchemes(font);
		// A distinctive text colour makes the saved scheme file easy to find among the others.
		SettingManager.getInstance().setTextColor(0xFF123456, -1);
		font.findViewById(R.id.label_theme_daymode).performClick();
		idle();
		android.widget.GridView grid = (android.widget.GridView) font.findViewById(R.id.scheme);
		View item = grid.getAdapter().getView(2, null, grid);
		String savedName = ((TextView) item.findViewById(R.id.magazine_name)).getText().toString();
		// Long press: save the current settings into this scheme.
		assertTrue(item.findViewById(R.id.magazinemanagerimage).performLongClick());
		android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		File[] before = schemeFiles();
		// Menu item 0 saves into the scheme that was long-pressed. The loop polls up to 200 × 10
		// ms for a file whose loaded text colour matches, and an unchanged file count shows that
		// the scheme was overwritten rather than added.
		dialog.getListView().performItemClick(null, 0, 0);
		File saved = null;
		for (int i = 0; i < 200 && saved == null; i++) {
			Thread.sleep(10);
			for (File f : schemeFiles()) {
				if (ColorSettingLoader.loadScheme(f).getTextColor() == 0xFF123456) {
					saved = f;
				}
			}
		}
		assertNotNull(saved);
		assertEquals(savedName, ColorSettingLoader.loadScheme(saved).getThemeName());
		assertEquals(before.length, schemeFiles().length);
		idle();
		// Long press again: use the saved scheme (the lists are read again when the screen resumes); its text colour comes back.
		FontSettingPanel panel = (FontSettingPanel) field(font, "fontController");
		// refresh makes the panel read its lists again; the loop waits until day scheme 2 carries
		// the saved colour.
		panel.refresh();
		for (int i = 0; i < 200 && ((ReadSettings[]) field(panel, "daySchemes"))[2].getSchemeTextColor() != 0xFF123456; i++) {
			Thread.sleep(10);
			idle();
		}
		SettingManager.getInstance().setTextColor(0xFF000000, 0);
		// Menu item 1 applies the scheme, which must bring back both its name as the day theme and
		// its text colour over the black set just before.
		item.findViewById(R.id.magazinemanagerimage).performLongClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		idle();
		assertEquals(savedName, SettingManager.getInstance().getDayTheme());
		assertEquals(0xFF123456, SettingManager.getInstance().getTextColor());
	}

	/** The bundled schemes are written to the scheme folder in the background, then listed. */
	private static void waitForSchemes(ColorSetting font) throws Exception {
		// Polls up to 200 rounds of a 10 ms sleep and an idle until the tab's panel has a scheme
		// adapter, then fails if it still has none.
		Object panel = field(font, "fontController");
		for (int i = 0; i < 200 && field(panel, "schemeAdapter") == null; i++) {
			Thread.sleep(10);
			idle();
		}
		assertNotNull(field(panel, "schemeAdapter"));
	}

	private static File[] schemeFiles() {
		// listFiles returns null when the folder does not exist; an empty array is returned
		// instead so that callers can loop and count.
		File[] files = new File(com.tormelin.changdulib.util.StoragePath.ChapterPathResolver.getFilePath("/SettingScheme/", 0L)).listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void fontShopListsServerFontsAndAsksLoginForPaidFont() throws Exception {
		com.tormelin.standin.BookServer server = com.tormelin.standin.BookServer.start();
		try {
			openReader();
			Setting setting = openFromReader(reader);
			ColorSetting font = (ColorSetting) tab(setting);
			// The font-style label shows the font grid; the loop waits for at least four tiles, up
			// to 200 rounds of a 20 ms idle and a 5 ms sleep.
			font.findViewById(R.id.label_font_style).performClick();
			android.widget.GridView grid = (android.widget.GridView) font.findViewById(R.id.scheme_font);
			for (int i = 0; i < 200 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 4); i++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(5);
			}
			// The system font, the server's two fonts and the Wi-Fi entry.
			assertEquals(4, grid.getAdapter().getCount());
			View paid = null;
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View row = grid.getAdapter().getView(i, null, grid);
				if ("隶书".equals(((TextView) row.findViewById(R.id.font_name)).getText().toString())) {
					paid = row;
				}
			}
			assertNotNull(paid);
			paid.performClick();
			// The login screen may be recorded as started by the tab or by its host activity, so
			// both are checked.
			Intent login = shadowOf(font).getNextStartedActivity();
			if (login == null) {
				login = shadowOf(setting).getNextStartedActivity();
			}
			assertNotNull(login);
			assertEquals(com.tormelin.zone.sessionmanage.UserLoginActivity.class.getName(), login.getComponent().getClassName());
		} finally {
			server.stop();
		}
	}

	@Test
	public void freeFontFromFontShopDownloadsUnpacksAndIsApplied() throws Exception {
		com.tormelin.standin.BookServer server = com.tormelin.standin.BookServer.start();
		try {
			openReader();
			Setting setting = openFromReader(reader);
			ColorSetting font = (ColorSetting) tab(setting);
			font.findViewById(R.id.label_font_style).performClick();
			android.widget.GridView grid = (android.widget.GridView) font.findViewById(R.id.scheme_font);
			// The free font's tile, once the server's list is shown.
			View free = null;
			// Searches the grid's attached children rather than building views from the adapter,
			// so the click below reaches a tile that is laid out in the grid.
			for (int n = 0; n < 200 && free == null; n++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(5);
				for (int i = 0; i < grid.getChildCount(); i++) {
					if ("楷体".equals(((TextView) grid.getChildAt(i).findViewById(R.id.font_name)).getText().toString())) {
						free = grid.getChildAt(i);
					}
				}
			}
			assertNotNull(free);
			free.performClick();
			// Download and unpacking run in the background; the loop polls up to 300 rounds until
			// the font name is stored.
			for (int i = 0; i < 300 && !"楷体".equals(SettingManager.getInstance().getFontName()); i++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(5);
			}
			assertTrue(com.tormelin.setting.color.TypefaceManager.hasFontFile("楷体"));
			assertEquals("楷体", SettingManager.getInstance().getFontName());
			// The font page's "more fonts" opens the typeface store.
			font.findViewById(R.id.button_more_font).performClick();
			Intent store = shadowOf(font).getNextStartedActivity();
			assertEquals(com.tormelin.setting.color.TypefaceActivity.class.getName(), store.getComponent().getClassName());
			// The store lists the unpacked font among the local ones.
			ActivityController<com.tormelin.setting.color.TypefaceActivity> tc = Robolectric.buildActivity(com.tormelin.setting.color.TypefaceActivity.class, store).setup();
			// The typeface store's private list must now name the downloaded font among the local
			// ones.
			Object typefaces = field(tc.get(), "typefaceList");
			assertTrue(typefaces.toString(), names(typefaces).contains("楷体"));
			tc.pause().stop().destroy();
			// Back in the reader, its text is drawn with the downloaded font.
			closeSettings(setting);
			android.graphics.Typeface kai = com.tormelin.setting.color.TypefaceManager.getTypeface("楷体");
			assertTrue(kai != null && kai != android.graphics.Typeface.DEFAULT);
			// Compared by identity: the reader's paint must hold the very Typeface object that
			// TypefaceManager returns for "楷体".
			assertTrue(readerPaint().getTypeface() == kai);
		} finally {
			server.stop();
		}
	}

	@Test
	public void typefaceStoreListsServerFontsDownloadsFreeOneAndAsksLoginForPaid() throws Exception {
		com.tormelin.standin.BookServer server = com.tormelin.standin.BookServer.start();
		try {
			// Deleting the font file first makes sure the font has to be downloaded within this
			// test.
			new File(com.tormelin.changdulib.util.StoragePath.getStoragePath(com.tormelin.setting.color.TypefaceManager.FONT_DIR_PATH) + "楷体.ttf").delete();
			openReader();
			Setting setting = openFromReader(reader);
			ColorSetting font = (ColorSetting) tab(setting);
			font.findViewById(R.id.button_more_font).performClick();
			com.tormelin.setting.color.TypefaceActivity store = Robolectric.buildActivity(
					com.tormelin.setting.color.TypefaceActivity.class, shadowOf(font).getNextStartedActivity()).setup().get();
			// The server's two fonts join the list once the store has asked for them.
			for (int i = 0; i < 400 && storeRow(store, "隶书") == null; i++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
			assertNotNull(storeRow(store, "隶书"));
			// A paid font asks for login first; nothing is downloaded.
			storeRow(store, "隶书").findViewById(R.id.btn_typeface_install).performClick();
			idle();
			Intent login = shadowOf(store).getNextStartedActivity();
			assertEquals(com.tormelin.zone.sessionmanage.UserLoginActivity.class.getName(), login.getComponent().getClassName());
			// A free font downloads, unpacks into the font folder and shows among the local fonts.
			storeRow(store, "楷体").findViewById(R.id.btn_typeface_install).performClick();
			// The use button becomes visible only once the download has been unpacked, so the loop
			// waits on it.
			for (int i = 0; i < 300 && storeRow(store, "楷体").findViewById(R.id.btn_typeface_use_radio).getVisibility() != View.VISIBLE; i++) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(5);
			}
			assertTrue(com.tormelin.setting.color.TypefaceManager.hasFontFile("楷体"));
			assertEquals(View.VISIBLE, storeRow(store, "楷体").findViewById(R.id.btn_typeface_use_radio).getVisibility());
			// The paid font's file must still be absent after the login prompt.
			assertTrue(!com.tormelin.setting.color.TypefaceManager.hasFontFile("隶书"));
			// "use" applies the downloaded font (no second download); the reader draws with it.
			storeRow(store, "楷体").findViewById(R.id.btn_typeface_use_radio).performClick();
			idle();
			assertEquals("楷体", SettingManager.getInstance().getFontName());
			assertTrue(store.isFinishing());
			closeSettings(setting);
			assertTrue(readerPaint().getTypeface() == com.tormelin.setting.color.TypefaceManager.getTypeface("楷体"));
		} finally {
			server.stop();
		}
	}

	/** The store's row for the font of that name, or null */
	private static View storeRow(com.tormelin.setting.color.TypefaceActivity store, String name) throws Exception {
		// Matches rows by TypefaceEntity file name and returns a new view built by the adapter, so
		// a click reaches that row's listeners. It returns null when no entry has the name.
		ListView list = (ListView) field(store, "listView");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object entity = list.getAdapter().getItem(i);
			if (entity != null && name.equals(((com.tormelin.setting.color.TypefaceEntity) entity).getFileName())) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	private static java.util.List<String> names(Object typefaces) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Object t : (java.util.List<?>) typefaces) {
			names.add(((com.tormelin.setting.color.TypefaceEntity) t).getFileName());
		}
		return names;
	}

	@Test
	public void clearCacheKeepsOpenBook() throws Exception {
		// A file in the app's temp folder must be cleared, while an .apk beside it and the
		// reader's open book must both survive.
		String app = com.tormelin.changdulib.util.StoragePath.ROOT + com.tormelin.changdulib.util.StoragePath.APP_DIR;
		File temp = new File(app + "/temp");
		temp.mkdirs();
		File junk = new File(temp, "junk.png");
		FileOutputStream out = new FileOutputStream(junk);
		out.write(new byte[200]);
		out.close();
		File plugin = new File(temp, "keep.apk");
		new FileOutputStream(plugin).close();
		SettingOther other = openOtherTab();
		other.findViewById(R.id.layout_clear_cache).performClick();
		Intent clear = shadowOf(other).getNextStartedActivity();
		assertEquals(ClearCacheActivity.class.getName(), clear.getComponent().getClassName());
		// The clear-cache screen is started with the open book's path, which the final check uses
		// to find the book.
		assertNotNull(clear.getStringExtra("absolutePath"));
		ClearCacheActivity a = Robolectric.buildActivity(ClearCacheActivity.class, clear).setup().get();
		a.findViewById(R.id.btn_clear_ok).performClick();
		// Clearing finishes the screen when it is done; the loop polls up to 100 rounds of a 20 ms
		// idle and a 5 ms sleep.
		for (int i = 0; i < 100 && !a.isFinishing(); i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		assertTrue(a.isFinishing());
		assertTrue(!junk.exists());
		assertTrue(plugin.exists());
		assertTrue(new File(clear.getStringExtra("absolutePath")).exists());
	}

	@Test
	public void powerSavingHoursAndBrightnessAreKept() throws Exception {
		SettingOther other = openOtherTab();
		other.findViewById(R.id.layout_savepower).performClick();
		Intent power = shadowOf(other).getNextStartedActivity();
		assertEquals(com.tormelin.setting.power.SavePowerActivity.class.getName(), power.getComponent().getClassName());
		ActivityController<com.tormelin.setting.power.SavePowerActivity> pc =
				Robolectric.buildActivity(com.tormelin.setting.power.SavePowerActivity.class, power).setup();
		com.tormelin.setting.power.SavePowerActivity a = pc.get();
		// Turning power saving on stores SETTING_ON and enables the day and night row.
		a.findViewById(R.id.checkbox_save_power).performClick();
		assertEquals(com.tormelin.setting.power.SavePower.SETTING_ON, SettingManager.getInstance().getSavePowerMode());
		assertTrue(a.findViewById(R.id.setDayNight).isEnabled());
		a.findViewById(R.id.setDayNight).performClick();
		idle();
		ChangduDialog hours = (ChangduDialog) ShadowDialog.getLatestDialog();
		((android.widget.Spinner) hours.findViewById(R.id.dayStartHour)).setSelection(7);
		((android.widget.Spinner) hours.findViewById(R.id.dayEndHour)).setSelection(19);
		((android.widget.Spinner) hours.findViewById(R.id.nightStartHour)).setSelection(19);
		((android.widget.Spinner) hours.findViewById(R.id.nightEndHour)).setSelection(7);
		((android.widget.SeekBar) hours.findViewById(R.id.setNightSeekBar)).setProgress(30);
		hours.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(7, com.tormelin.setting.power.SavePower.getInstance().getDayStartHour());
		assertEquals(19, com.tormelin.setting.power.SavePower.getInstance().getNightStartHour());
		assertEquals(30, com.tormelin.setting.power.SavePower.getInstance().getNightLight());
		a.findViewById(R.id.setLowBattery).performClick();
		idle();
		ChangduDialog low = (ChangduDialog) ShadowDialog.getLatestDialog();
		((android.widget.SeekBar) low.findViewById(R.id.seekBar)).setProgress(15);
		low.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(15, com.tormelin.setting.power.SavePower.getInstance().getLowBatteryLight());
		a.findViewById(R.id.setWirelessConnect).performClick();
		idle();
		ChangduDialog wireless = (ChangduDialog) ShadowDialog.getLatestDialog();
		boolean wifi = com.tormelin.setting.power.SavePower.getInstance().isWifiEnabled();
		// Row 0 toggles the Wi-Fi choice and the positive button stores it, so the stored value
		// flips from its starting one.
		wireless.getListView().performItemClick(null, 0, 0);
		wireless.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(!wifi, com.tormelin.setting.power.SavePower.getInstance().isWifiEnabled());
		// Kept for the next start of the app.
		newProcess();
		assertEquals(7, com.tormelin.setting.power.SavePower.getInstance().getDayStartHour());
		assertEquals(15, com.tormelin.setting.power.SavePower.getInstance().getLowBatteryLight());
	}

	@Test
	public void fullPowerSavingSliderGivesFullBrightness() throws Exception {
		SettingOther other = openOtherTab();
		other.findViewById(R.id.layout_savepower).performClick();
		com.tormelin.setting.power.SavePowerActivity a = Robolectric.buildActivity(
				com.tormelin.setting.power.SavePowerActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.checkbox_save_power).performClick();
		a.findViewById(R.id.setDayNight).performClick();
		idle();
		ChangduDialog hours = (ChangduDialog) ShadowDialog.getLatestDialog();
		android.widget.SeekBar day = (android.widget.SeekBar) hours.findViewById(R.id.setDaySeekBar);
		// At the bar's maximum the label reads "255/255", and the preview sets window brightness
		// to 1.0.
		day.setProgress(day.getMax());
		assertEquals("255/255", ((TextView) hours.findViewById(R.id.setDayLightTextView)).getText().toString());
		assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
		// The day and night dialog is cancelled so that the low-battery dialog can be opened next.
		hours.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		a.findViewById(R.id.setLowBattery).performClick();
		idle();
		ChangduDialog low = (ChangduDialog) ShadowDialog.getLatestDialog();
		android.widget.SeekBar bar = (android.widget.SeekBar) low.findViewById(R.id.seekBar);
		bar.setProgress(bar.getMax());
		assertEquals("255/255", ((TextView) low.findViewById(R.id.progressValue)).getText().toString());
		assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0f);
	}

	/** Screens with their own title bar show no window bar above it. */
	@Test
	@SuppressWarnings("unchecked")
	public void backButtonsShowOneWordAndClose() throws Exception {
		// Each screen is built with a default intent and handed to BackButtons for its check.
		for (Class<? extends Activity> screen : new Class[] { com.tormelin.AboutActivity.class,
				com.tormelin.bookread.ndb.EffectActivity.class, com.tormelin.plugin.PlugInCenterActivity.class,
				SettingReadUIActivity.class, com.tormelin.setting.power.SavePowerActivity.class }) {
			com.tormelin.testsupport.BackButtons.assertOneWordAndCloses(Robolectric.buildActivity(screen).setup().get());
		}
	}

	@Test
	public void ownTitleBarsHaveNoWindowBarAbove() throws Exception {
		// The shelf's done button runs first; after that the name and coin views in the launcher
		// start the login and gift screens.
		com.tormelin.home.Changdu launcher = Robolectric.buildActivity(com.tormelin.home.Changdu.class).setup().get();
		idle();
		launcher.getCurrentActivity().findViewById(R.id.shelf_complete_button).performClick();
		idle();
		launcher.findViewById(R.id.name).performClick();
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(com.tormelin.zone.sessionmanage.UserLoginActivity.class.getName(), login.getComponent().getClassName());
		launcher.findViewById(R.id.gift_coin).performClick();
		Intent gift = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity.class.getName(), gift.getComponent().getClassName());
		for (Intent screen : new Intent[] { login, gift }) {
			// Each screen is built from its recorded intent by class name; it must have no action
			// bar, and its content's first child must sit at y 0 in the window.
			Activity a = Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(
					screen.getComponent().getClassName()).asSubclass(Activity.class), screen).setup().get();
			idle();
			assertEquals(null, a.getActionBar());
			int[] at = new int[2];
			((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0).getLocationInWindow(at);
			assertEquals(0, at[1]);
		}
		// the colour scheme list keeps its own custom title
		Activity schemes = Robolectric.buildActivity(com.tormelin.setting.color.ColorSchemeManager.class).setup().get();
		assertTrue(schemes.findViewById(R.id.custom_title).isShown());
	}

	@Test
	public void powerSavingWifiOffAndLowBatteryPreviewUndoneOnCancel() throws Exception {
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts enabled, so choosing Wi-Fi off and confirming must switch it off and store
		// p10 as false.
		wifi.setWifiEnabled(true);
		SettingOther other = openOtherTab();
		other.findViewById(R.id.layout_savepower).performClick();
		com.tormelin.setting.power.SavePowerActivity a = Robolectric.buildActivity(
				com.tormelin.setting.power.SavePowerActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
		a.findViewById(R.id.checkbox_save_power).performClick();
		a.findViewById(R.id.setWirelessConnect).performClick();
		idle();
		ChangduDialog wireless = (ChangduDialog) ShadowDialog.getLatestDialog();
		wireless.getListView().performItemClick(null, 0, 0);
		wireless.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(!wifi.isWifiEnabled());
		assertTrue(!context.getSharedPreferences("myPowerSetParams", Context.MODE_PRIVATE).getBoolean("p10", true));
		// The low-battery bar previews its brightness on the window; cancel puts the mode's brightness back.
		float modeLight = a.getWindow().getAttributes().screenBrightness;
		a.findViewById(R.id.setLowBattery).performClick();
		idle();
		ChangduDialog low = (ChangduDialog) ShadowDialog.getLatestDialog();
		((android.widget.SeekBar) low.findViewById(R.id.seekBar)).setProgress(5);
		assertTrue(modeLight != a.getWindow().getAttributes().screenBrightness);
		low.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(modeLight, a.getWindow().getAttributes().screenBrightness, 0f);
		// Cancelling leaves the stored low-battery brightness at 56, the value SavePower holds
		// here without this test setting it.
		assertEquals(56, com.tormelin.setting.power.SavePower.getInstance().getLowBatteryLight());
	}

	/** Power saving turned on outside its day and night hours gives the window the system brightness, each time. */
	@Test
	public void powerSavingOutsideItsHoursGivesTheSystemBrightness() throws Exception {
		// The mode set's system brightness is saved first and put back in finally, because the
		// test changes it.
		int systemLight = com.tormelin.setting.power.SavePower.getModeSet().getSystemLight();
		try {
			android.provider.Settings.System.putInt(context.getContentResolver(), "screen_brightness", 200);
			com.tormelin.setting.power.SavePower power = com.tormelin.setting.power.SavePower.getInstance();
			int hour = new java.util.Date(System.currentTimeMillis()).getHours();
			// Day runs from hour+1 to hour+2 and night from hour+2 to hour+3, so the current hour
			// is in neither. For example, at 14 the day is 15–16 and the night 16–17; at 23 both
			// wrap to 0–1 and 1–2.
			power.setDayStartHour((hour + 1) % 24);
			power.setDayEndHour((hour + 2) % 24);
			power.setNightStartHour((hour + 2) % 24);
			power.setNightEndHour((hour + 3) % 24);
			SettingOther other = openOtherTab();
			other.findViewById(R.id.layout_savepower).performClick();
			com.tormelin.setting.power.SavePowerActivity a = Robolectric.buildActivity(
					com.tormelin.setting.power.SavePowerActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
			float system = com.tormelin.common.BrightnessRegulator.toWindowBrightness(200, true);
			View box = a.findViewById(R.id.checkbox_save_power);
			// Three clicks turn power saving on, off and on. The window gets the system brightness
			// of 200 each time it is turned on, and a different value when it is off.
			box.performClick();
			assertEquals(system, a.getWindow().getAttributes().screenBrightness, 0f);
			box.performClick();
			assertTrue(system != a.getWindow().getAttributes().screenBrightness);
			box.performClick();
			assertEquals(system, a.getWindow().getAttributes().screenBrightness, 0f);
		} finally {
			com.tormelin.setting.power.SavePower.getModeSet().setSystemLight(systemLight);
		}
	}

	/** A snapshot of the reading settings puts the same text and background colours back. */
	@Test
	public void settingsSnapshotPutsTheSameColoursBack() throws Exception {
		// Both colours are saved first and restored in finally, so later tests keep the original
		// colours.
		SettingManager settings = SettingManager.getInstance();
		int text = settings.getTextColor();
		int back = settings.getBackgroundColor();
		try {
			settings.setTextColor(0xFF123456);
			settings.setBackgroundColor(0xFFFEDCBA);
			ReadSettings snapshot = ReadSettings.captureCurrent();
			settings.setTextColor(text);
			settings.setBackgroundColor(back);
			// The colours are put back to the originals before apply, so any match afterwards must
			// come from the snapshot.
			ReadSettings.apply(snapshot);
			assertEquals(0xFF123456, settings.getTextColor());
			assertEquals(0xFFFEDCBA, settings.getBackgroundColor());
		} finally {
			settings.setTextColor(text);
			settings.setBackgroundColor(back);
		}
	}

	@Test
	public void readerBrightnessBarInNightHoursHoldsTheNightBrightness() throws Exception {
		// Night runs from the current hour to hour+1 and day begins at hour+1, so now is night
		// time. The night brightness is 40, and the low-battery brightness is set to 200 so that
		// it would show if it were applied instead.
		com.tormelin.setting.power.SavePower power = com.tormelin.setting.power.SavePower.getInstance();
		int hour = new java.util.Date(System.currentTimeMillis()).getHours();
		power.setDayStartHour((hour + 1) % 24);
		power.setDayEndHour((hour + 2) % 24);
		power.setNightStartHour(hour);
		power.setNightEndHour((hour + 1) % 24);
		power.setNightLight(40);
		power.setLowBatteryLight(200);
		SettingManager.getInstance().setSavePowerMode(com.tormelin.setting.power.SavePower.SETTING_ON);
		openReader();
		// The reader's window takes the night brightness, over the system brightness (on by default).
		assertEquals(com.tormelin.common.BrightnessRegulator.toWindowBrightness(40, true),
				reader.getWindow().getAttributes().screenBrightness, 0f);
		// Menu item 1 shows the brightness bar, which must start at the night brightness of 40.
		reader.findViewById(R.id.text_menu_item_1).performClick();
		idle();
		assertEquals(40, ((android.widget.SeekBar) reader.findViewById(R.id.bar_brightness)).getProgress());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void settingsTabsDarkenInNightMode() throws Exception {
		openReader();
		// Menu item 4 switches the reader to night mode before the settings open.
		reader.findViewById(R.id.text_menu_item_4).performClick();
		idle();
		assertTrue(SettingManager.getInstance().isNightMode());
		View tab = openFromReader(reader).findViewById(R.id.setting_view_teb_font);
		// The day drawable is given the tab's drawable state, so both backgrounds are compared in
		// the same state, such as selected.
		android.graphics.drawable.Drawable day = context.getResources().getDrawable(R.drawable.title_selector);
		day.setState(tab.getDrawableState());
		int dayColour = centre(day);
		int nightColour = centre(tab.getBackground());
		assertTrue(android.graphics.Color.red(nightColour) < android.graphics.Color.red(dayColour));
	}

	// Draws the drawable into a 20×20 ARGB bitmap and returns its centre pixel at (10, 10).
	private static int centre(android.graphics.drawable.Drawable d) {
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
		d.setBounds(0, 0, 20, 20);
		d.draw(new android.graphics.Canvas(b));
		return b.getPixel(10, 10);
	}

	@Test
	public void eyeStrainReminderShowsAfterTheChosenReadingTime() throws Exception {
		SettingManager.getInstance().setEyeStrainMode(1);
		openReader();
		// Earlier starts are cleared, so the only start checked is the reminder's.
		shadowOf(reader).clearNextStartedActivities();
		// Simulated time is advanced: nothing has started after 29 minutes, and the reminder
		// screen has started after 31.
		ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
		assertEquals(null, shadowOf(reader).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		assertEquals(com.tormelin.bookread.EyestrainActivity.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}
}
