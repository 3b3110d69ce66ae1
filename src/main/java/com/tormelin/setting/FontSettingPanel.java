/*
 * Drives a reading-settings screen with two sliding pages: a day/night theme page with a grid of
 * color schemes, and a font page whose list comes from the network merged with locally installed
 * fonts. A click on a day or night label passes a power-permission check before applyThemeMode
 * stores the mode in SettingManager and slides the theme page in. The back buttons and the back
 * key slide the pages out again. refresh syncs labels and the demo preview with SettingManager,
 * then either starts SchemeLoadTask or signals the handler. reloadSchemes reads scheme files into
 * index-aligned arrays of schemes and thumbnails and splits them into day and night lists, which
 * SchemeAdapter renders with a trailing custom-color entry.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.basic.DateFormatter;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.storage.ChapterPath;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.Wait;
import com.tormelin.common.net.NetCallback;
import com.tormelin.common.net.NetRequest;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.permission.PermissionChecker;
import com.tormelin.permission.PermissionLevel;
import com.tormelin.permission.PowerCheckBuilder;
import com.tormelin.setting.color.TypefaceManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.file.FileListing;
import com.tormelin.sensor.ThemeCacheManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;

public class FontSettingPanel {

	/**
	 * Labels that show the current day and night theme names. refresh writes them, and either may
	 * be null if the layout lacks it.
	 */
	TextView dayModeValue;
	TextView nightModeValue;
	/**
	 * Mirrors SettingManager's day mode: refresh reloads it and applyThemeMode sets it. It selects
	 * which scheme list, thumbnails and text settings are used.
	 */
	private boolean isDayMode = true;

	Activity activity;

	// setting schemes
	ReadSettings[] schemes = null;
	/**
	 * Result of ColorSettingLoader.loadAll, kept so later calls to loadSchemes write the same set
	 * without loading it again.
	 */
	private ReadSettings[] cachedSchemes = null;

	private Button backButton = null;

	/**
	 * Which sliding page is open. onBackKey closes the theme page before the font page, and
	 * onResume checks the theme flag.
	 */
	private boolean themeSettingShown = false;
	private boolean fontSettingShown = false;
	/**
	 * Set when refresh starts SchemeLoadTask and cleared in onResume.
	 */
	private boolean loading = false;

	private TextDemoPanel demoPanel;

	private GridView fontGrid = null;
	private Button backFontButton = null;
	FontAdapter fontAdapter = null;
	/**
	 * Fixed font entries built once in initFonts; loadFontsFromServer puts the system entry first
	 * and the send entry last.
	 */
	ProtocolData.FontInfo systemFont,sendFont;
	

	/**
	 * Shared by requestFontList and loadFontsFromServer.
	 */
	private NetRequest requester;

	/**
	 * One instance serves both the day and the night labels; the clicked view id tells them apart.
	 */
	private View.OnClickListener dayNightListener = new DayNightClickListener(
			this);

	private View.OnClickListener fontStyleListener = new ThemeClickListener(
			this);

	/**
	 * Must be called on the main thread with a non-null activity and demo panel, otherwise it
	 * throws before touching any view.
	 */
	public FontSettingPanel(Activity activity,
			TextDemoPanel textDemoPanel) throws Exception{
		if (!ClickGuard.isMainThread()) {
			throw new RuntimeException(
					"it's not running in main thread!");
		}
		if (activity == null || textDemoPanel == null) {
			throw new NullPointerException(
					"activity or textDemoPanel is null!");
		}
		this.activity = activity;
		this.demoPanel = textDemoPanel;

		requester = new NetRequest();
		
		initFonts();
		initViews();
	}
	
	public FontAdapter getFontAdapter(){
		return fontAdapter;
	}

	/** Nothing runs in the background between pages, so pausing keeps everything as it is. */
	public void onPause() {
	}

	/** Frees the scheme thumbnails. */
	public void onDestroy() {
		if (schemeGrid != null) {
			clearAdapter();
		}
	}

	/**
	 * Builds the two fixed font entries from the activity's strings. Only the system entry gets an
	 * id, a bought flag and an empty download URL; the send entry carries just a name and a price.
	 */
	private void initFonts(){
		ProtocolData pd = new ProtocolData();
		systemFont = pd.new FontInfo();
		systemFont.fontId = "0";
		systemFont.fontImg = "first";
		systemFont.fontName = activity.getResources().getString(R.string.font_system_select);
		systemFont.hasBuy = true;
		systemFont.price = -3;
		systemFont.downloadUrl = "";
		
		sendFont = pd.new FontInfo();
		sendFont.price = -2;
		sendFont.fontName = activity.getResources().getString(R.string.font_wifi_send);
	}
	
	/**
	 * Looks up the scheme grid, the font grid and both back buttons. A missing back button is
	 * tolerated, but bindViews expects the three label views to exist.
	 */
	protected void initViews() {
		schemeGrid = (GridView) activity.findViewById(R.id.scheme);

		backButton = (Button) activity
				.findViewById(R.id.daynight_button_back);
		if (backButton != null) {
			backButton.setOnClickListener(new BackButtonClickListener(this));
		}

		bindViews();
 
		fontGrid = (GridView) activity.findViewById(R.id.scheme_font);
		backFontButton = (Button) activity
				.findViewById(R.id.button_back_font);
		if (backFontButton != null) {
			backFontButton.setOnClickListener(new BackFontClickListener(this));
		}
 
	}

	/**
	 * Writes the default schemes to storage and records that in SettingManager. A failure is only
	 * logged, so the flag stays unset and a later refresh without new themes tries again.
	 */
	void saveDefaultScheme() {
		try {
			FileListing.saveSchemes(ColorSettingLoader.loadDefault(
					10, 11));
			SettingManager.getInstance().setDefaultSaved(true);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Loads all schemes once, caches them, writes them to storage and marks them loaded. A write
	 * failure is logged and leaves the loaded flag unset.
	 */
	final void loadSchemes() {
		if (cachedSchemes == null) {
			cachedSchemes = ColorSettingLoader.loadAll();
		}
		try {
			FileListing.saveSchemes(cachedSchemes);
			SettingManager.getInstance().setSchemeLoaded(true);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	/**
	 * Syncs labels, the preview and the font color swatch with SettingManager, then decides
	 * whether schemes must be reloaded.
	 */
	public void refresh() {
		isDayMode = SettingManager.getInstance().isDayMode();
		if (dayModeValue != null) {
			dayModeValue.setText(ClickGuard.formatLabel(SettingManager
					.getInstance().getDayTheme()));
		}

		if (nightModeValue != null) {
			nightModeValue.setText(ClickGuard.formatLabel(SettingManager
					.getInstance().getNightTheme()));
		}

		updateDemoPanel();

		updateFontColor();

		boolean hasNewTheme = false;

		if (!SettingManager.getInstance().isSchemeLoaded()) {
			// Scheme data may sit under both the internal and the external root, so each existing
			// SettingScheme folder is cleared before a full reload.
			String[] dataRoots = new String[]{
					ChapterPathResolver.internalRoot
							+ ChapterPathResolver.internalSubDir() + "/",
					ChapterPathResolver.externalRoot
							+ ChapterPathResolver.externalSubDir() + "/" };
			for (int i = 0; i < dataRoots.length; i++) {
				File f = new File(dataRoots[i] + "SettingScheme/");
				if (f.exists()) {
					FileListing.clear(f);
				}
			}
			hasNewTheme = true;
		}

		// A missing scheme folder at the resolved path also forces a reload.
		File f = new File(ChapterPathResolver
				.resolvePath("SettingScheme/"));
		if (!f.exists()) {
			hasNewTheme = true;
		}

		// A non-zero scheme version is reset to 0 and forces a reload. Otherwise a pending reload
		// request drops the adapter, the scheme arrays and the thumbnails, so reloadSchemes
		// rebuilds them.
		if (SettingManager.getInstance().getSchemeVersion() != 0) {
			SettingManager.getInstance().setSchemeVersion(0);
			hasNewTheme = true;
		} else if (SettingManager.getInstance().isReloadScheme()
				&& SettingManager.getInstance().getSchemeVersion() == 0) {
			schemeGrid.setAdapter(null);
			schemes = null;
			allSchemes = null;
			// Thumbnails are recycled before their references are dropped. The day and night
			// arrays hold the same drawables, so they are cleared too.
			recycleDrawables(drawables);
			drawables = null;
			nightDrawables = null;
			dayDrawables = null;
			SettingManager.getInstance().setReloadScheme(false);
		}

		// New themes are loaded through Wait.run with SchemeLoadTask. Without new themes, the
		// default scheme is saved if it is still missing, and the handler receives message 0.
		if (hasNewTheme) {
			loading = true;

			Wait.run(activity, new SchemeLoadTask(this));
		} else {
			if (!SettingManager.getInstance().isDefaultSaved()) {
				saveDefaultScheme();
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Colors the scheme grid from the theme cache key list_background; the same color is used in
	 * both modes.
	 */
	public void setBackground(boolean nightMode) {
		if (schemeGrid != null) {
			schemeGrid.setBackgroundColor(ThemeCacheManager
					.getColor("list_background"));
		}
	}

	/**
	 * Shows the configured text color as a solid swatch, if the swatch view exists.
	 */
	final void updateFontColor() {
		ImageView fontColorView = (ImageView) activity
				.findViewById(R.id.font_color_value);

		if (fontColorView != null) {
			fontColorView
					.setImageDrawable(new ColorDrawable(SettingManager.getInstance()
							.getTextColor()));
		}
	}

	/**
	 * Copies the active mode's settings into the preview panel: the first mode color, the text
	 * size, the spacing, and whether a background image, border and shadow are shown.
	 */
	final void updateDemoPanel() {
		if (this.demoPanel != null) {
			this.demoPanel
					.setColor(isDayMode ? SettingManager.getDayColors()[0] : SettingManager.getNightColors()[0]);

			int size = 0;
			if (isDayMode) {
				size = SettingManager.getInstance().getDayTextSize();
			} else {
				size = SettingManager.getInstance().getNightTextSize();
			}

			// The preview size is 12 plus the stored value, so a stored 4 gives 16. A negative
			// value is clamped to 0, so the size never drops below 12.
			if (size < 0) {
				size = 0;
			}

			this.demoPanel
					.setTextsize(12 + size);

			int vspace = -1;
			if (isDayMode) {
				vspace = SettingManager.getInstance().getDayLineSpacing();
			} else {
				vspace = SettingManager.getInstance().getNightLineSpacing();
			}

			// -1 means unset and selects the default line spacing; any other value, including 0,
			// is passed through.
			if (vspace != -1) {
				this.demoPanel
						.setV_spacing(vspace);
			} else {
				this.demoPanel
						.setV_spacing(SettingManager.DEFAULT_LINE_SPACING);
			}

			int hspace = -1;
			if (isDayMode) {
				hspace = SettingManager.getInstance().getDayCharSpacing();
			} else {
				hspace = SettingManager.getInstance().getNightCharSpacing();
			}

			// Same -1 rule as the line spacing, with the default character spacing.
			if (hspace != -1) {
				this.demoPanel
						.setH_spacing(hspace);
			} else {
				this.demoPanel
						.setH_spacing(SettingManager.DEFAULT_CHAR_SPACING);
			}

			Drawable imageDrawable = isDayMode ? SettingManager.getInstance()
					.getDayBgImage() : SettingManager.getInstance()
					.getNightBgImage();
			// Only the presence of these drawables matters; the drawables themselves are not
			// handed to the panel.
			if (imageDrawable != null) {
				this.demoPanel.setBgImageVisible(true);
			} else {
				this.demoPanel.setBgImageVisible(false);
			}

			Drawable d = isDayMode ? SettingManager.getInstance()
					.getDayTextBorder() : SettingManager.getInstance()
					.getNightTextBorder();
			if (d != null) {
				this.demoPanel.setBorderVisible(true);
			} else {
				this.demoPanel.setBorderVisible(false);
			}

			d = isDayMode ? SettingManager.getInstance().getDayTextShadow()
					: SettingManager.getInstance().getNightTextShadow();
			if (d != null) {
				this.demoPanel.setShadowVisible(true);
			} else {
				this.demoPanel.setShadowVisible(false);
			}

			// The layout is refreshed before invalidate, so the redraw uses the new size and
			// spacing.
			this.demoPanel.refreshLayout();
			this.demoPanel.invalidate();
		}
	}

	/**
	 * The three label lookups are used without null checks, so the layout must contain them.
	 */
	private void bindViews() {
		dayModeValue = (TextView) activity
				.findViewById(R.id.theme_daymode_value);

		nightModeValue = (TextView) activity
				.findViewById(R.id.theme_nightmode_value);

		activity.findViewById(R.id.label_theme_daymode)
				.setOnClickListener(dayNightListener);

		activity.findViewById(R.id.label_theme_nightmode)
				.setOnClickListener(dayNightListener);

		activity.findViewById(R.id.label_font_style)
				.setOnClickListener(fontStyleListener);
	}

	/**
	 * Asks for the power-level permission first. When a request is needed, the click id goes to
	 * PowerCallback instead of being applied now; otherwise applyThemeMode runs at once.
	 */
	void showThemeChange(int id) {
		PowerCheckBuilder builder = new PowerCheckBuilder(
				activity);
		builder.setLevel(PermissionLevel.POWER);
		PermissionChecker checker = builder.build();

		if (checker.needsRequest()) {
			checker.request(new PowerCallback(this, id));
		} else {
			applyThemeMode(id);
		}
	}

	/**
	 * Sets the mode locally and in SettingManager, marks the theme dirty and opens the theme page.
	 * Ids other than the two labels are ignored, and a failure while opening the page is only
	 * logged.
	 */
	void applyThemeMode(int id) {
		switch (id) {
		case R.id.label_theme_daymode:
			isDayMode = true;
			SettingManager.getInstance().setDayMode(true);
			SettingManager.getInstance().setThemeDirty(true);

			try {
				showThemePage(true);
			} catch (Throwable ignored) {
				Logger.logError(ignored);
			}
			break;
		case R.id.label_theme_nightmode:
			isDayMode = false;
			SettingManager.getInstance().setDayMode(false);
			SettingManager.getInstance().setThemeDirty(true);

			try {
				showThemePage(true);
			} catch (Throwable ignored) {
				Logger.logError(ignored);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Slides the font page in or out. Showing it also starts the font list request.
	 */
	void showDayNightPage(boolean show) {
		if (activity != null) {
			if (show) {
				fontSettingShown = true;
				requestFontList();

				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.in_from_right);
				anim.setAnimationListener(new DayNightShowListener(this));
				
				activity.findViewById(R.id.font_setting_new_layout)
						.startAnimation(anim);

			} else {
				fontSettingShown = false;
				// The origin layout is made visible before the slide-out starts, so it is already
				// in place behind the leaving page.
				activity.findViewById(R.id.theme_setting_origin_layout)
						.setVisibility(View.VISIBLE);
								
				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.out_to_right);
				anim.setAnimationListener(new DayNightHideListener(this));
				activity.findViewById(R.id.font_setting_new_layout)
						.startAnimation(anim);
				
			}
		}
	}

	/**
	 * Same pattern as the font page. showThemeLayout fills in backgrounds, the title and the grid
	 * adapter before the theme page slides in.
	 */
	void showThemePage(boolean show) throws Throwable {
		if (activity != null) {
			if (show) {
				themeSettingShown = true;
				showThemeLayout();

				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.in_from_right);
				anim.setAnimationListener(new ThemeShowListener(this));
				activity.findViewById(R.id.theme_setting_new_layout)
						.startAnimation(anim);
			} else {
				themeSettingShown = false;
				activity.findViewById(R.id.theme_setting_origin_layout)
						.setVisibility(View.VISIBLE);

				Animation anim = AnimationUtils.loadAnimation(activity,
						R.anim.out_to_right);
				anim.setAnimationListener(new ThemeHideListener(this));
				activity.findViewById(R.id.theme_setting_new_layout)
						.startAnimation(anim);
			}
		}
	}

	/**
	 * Only the day label and the back button are toggled; the night and font labels keep their
	 * state.
	 */
	void setDayModeAndBackClickable(boolean clickable) {
		if (activity != null) {
			activity.findViewById(R.id.label_theme_daymode)
					.setClickable(clickable);
		}

		if (backButton != null) {
			backButton.setClickable(clickable);
		}
	}

	/**
	 * Lists scheme files from the external path when it is available, else from the internal path,
	 * and loads each file into a ReadSettings at the same index.
	 */
	final ReadSettings[] loadSchemeList() {
		ReadSettings[] ret = null;
		String root = null;

		ChapterPath cp = ChapterPathResolver.resolve(
				"/SettingScheme/", 0L);

		if (cp.isExternalAvailable()) {
			root = cp.getExternalPath();
		} else {
			root = cp.getInternalPath();
		}

		if (root != null) {
			File[] files = new File(root)
					.listFiles(new SchemeFileFilter(this));

			// schemeFiles stays index-aligned with the returned array; getSchemePath relies on
			// this to map a scheme back to its file.
			schemeFiles = files;

			// A folder that cannot be listed yields an empty array; only a null root returns null.
			final int length = files == null ? 0 : files.length;
			ret = new ReadSettings[length];

			for (int i = 0; i < length; i++) {
				ret[i] = ColorSettingLoader.loadScheme(files[i]);
			}
		}
		return ret;
	}

	/**
	 * Number of loaded schemes. The day and night lists each hold one fewer, and allSchemes and
	 * drawables share indexes with schemes.
	 */
	private int schemeCount = 0;
	private File[] schemeFiles = null;
	private ReadSettings[] allSchemes = null;
	private ReadSettings daySchemes[] = null;
	private ReadSettings nightSchemes[] = null;

	private Drawable[] drawables = null;
	private Drawable[] dayDrawables = null;
	private Drawable[] nightDrawables = null;

	/**
	 * Builds the scheme list and thumbnails from storage, writing the scheme files first when none
	 * are found, then splits them into day and night lists.
	 */
	final void reloadSchemes() {
		if (schemes == null) {
			schemes = loadSchemeList();
		}

		schemeCount = 0;
		if (schemes != null) {
			schemeCount += schemes.length;
		}

		// When no schemes are found, loadSchemes writes the full set and the folder is read again.
		if (schemeCount == 0) {
			loadSchemes();
			schemes = loadSchemeList();

			if (schemes != null) {
				schemeCount += schemes.length;
			}
		}

		// Thumbnails are built only once, and later calls keep the existing ones. Only
		// image-background schemes get a thumbnail; the other slots stay null.
		boolean isInitiated = false;
		if (drawables != null) {
			isInitiated = true;
		} else {
			if (schemeCount > 0) {
				drawables = new Drawable[schemeCount];
				// The day and night lists each leave out one scheme, so they are one entry
				// shorter.
				dayDrawables = new Drawable[schemeCount - 1];
				nightDrawables = new Drawable[schemeCount - 1];
			}
		}

		if (schemes != null) {
			for (int i = 0; i < schemeCount; i++) {
				if (!isInitiated) {
					if (schemes[i - 0].getBackgroundMode() == ReadSettings.BACKGROUND_IMAGE) {
						drawables[i] = loadSchemeDrawable(i - 0);
					}
				}
			}
		}

		// allSchemes is copied once and kept until refresh clears it.
		if (this.allSchemes == null) {
			this.allSchemes = new ReadSettings[schemeCount];
			if (schemes != null) {
				for (int i = 0; i < schemeCount; i++) {
					this.allSchemes[i] = schemes[i - 0];
				}
			}
		}

		schemeAdapter = null;

		schemeAdapter = new SchemeAdapter();
		// When the day and night themes differ, each list shows every scheme except the one the
		// other mode uses. Example: six schemes and a night theme named B give a day list of the
		// other five, in order.
		if (!SettingManager.getInstance().getDayTheme()
				.equals(SettingManager.getInstance().getNightTheme())) {
			assert (schemeCount > 1);

			daySchemes = null;
			dayDrawables = null;
			daySchemes = new ReadSettings[schemeCount - 1];
			dayDrawables = new Drawable[schemeCount - 1];

			// If the night theme is a default theme, the entry at index 5 is left out instead of
			// the one matched by name.
			boolean isDefaultNightMode = ClickGuard
					.isDefaultTheme(SettingManager.getInstance().getNightTheme());
			int m = 0;
			for (int i = 0; i < schemeCount; i++) {
				// Filling stops once schemeCount - 1 entries are placed, so when no name matches,
				// the last scheme is the one dropped.
				if (m >= schemeCount - 1) {
					break;
				}

				if (i < allSchemes.length) {
					if ((!isDefaultNightMode && (!allSchemes[i].getThemeName()
							.equals(SettingManager.getInstance()
									.getNightTheme())))
							|| (isDefaultNightMode && (i != 5))) {
						daySchemes[m] = allSchemes[i];
						// The thumbnail is copied from the same index, keeping each list aligned
						// with its drawables.
						dayDrawables[m] = drawables[i];
						m++;
					}
				}
			}

			nightSchemes = null;
			nightDrawables = null;
			nightSchemes = new ReadSettings[schemeCount - 1];
			nightDrawables = new Drawable[schemeCount - 1];

			// The night list mirrors the day list: it leaves out the day theme, or index 5 when
			// the day theme is a default theme.
			boolean isDefaultDayMode = ClickGuard.isDefaultTheme(SettingManager
					.getInstance().getDayTheme());
			int n = 0;
			for (int j = 0; j < schemeCount; j++) {
				if (n >= schemeCount - 1) {
					break;
				}

				if (j < allSchemes.length) {
					if ((!isDefaultDayMode && (!allSchemes[j].getThemeName()
							.equals(SettingManager.getInstance().getDayTheme())))
							|| (isDefaultDayMode && (j != 5))) {
						nightSchemes[n] = allSchemes[j];
						nightDrawables[n] = drawables[j];
						n++;
					}
				}
			}
		} else {
			// With the same theme in both modes, a single scheme goes into both lists; in all
			// other cases the lists keep their previous values.
			assert (schemeCount == 0 || schemeCount == 1);

			if (schemeCount == 1) {
				daySchemes = new ReadSettings[schemeCount];
				daySchemes[0] = allSchemes[0];

				nightSchemes = new ReadSettings[schemeCount];
				nightSchemes[0] = allSchemes[0];
			}
		}
	}

	/**
	 * Decodes the thumbnail image that the scheme at the given index refers to.
	 */
	private Drawable loadSchemeDrawable(int index) {
		return BitmapUtil.loadDrawable(schemes[index].getSchemeImage());
	}

	/**
	 * Applies themed backgrounds to the font page, attaches the font adapter and refreshes the
	 * scheme grid. With a default current theme, the last font entry is selected.
	 */
	final void refreshThemeList() {
		if (activity != null) {
			ThemeCacheManager.applyBackground(
					activity.findViewById(R.id.layout_middle_font),
					"daynight_bottom_background");

			ThemeCacheManager.applyBackground(
					activity.findViewById(R.id.layout_top_font),
					"daynight_top_background");

			ThemeCacheManager.applyBackground(
					activity.findViewById(R.id.layout_bottom),
					"default_top_bar");

			TextView tv = (TextView) activity
					.findViewById(R.id.daynight_title_textview_font);

			fontGrid.setAdapter(fontAdapter);

			schemeAdapter.notifyDataSetChanged();

			if (ClickGuard.isDefaultTheme(SettingManager.getInstance()
					.getCurrentTheme())) {
				fontGrid.setSelection(fontAdapter.getCount() - 1);
			}
		}
	}



	/**
	 * Prepares the theme page before it slides in: themed backgrounds, a title by mode, and the
	 * scheme adapter attached to the grid. schemeAdapter must already exist, and reloadSchemes is
	 * what creates it.
	 */
	final void showThemeLayout() throws Throwable {
		if (activity != null) {
			ThemeCacheManager.applyBackground(
					activity.findViewById(R.id.layout_middle),
					"daynight_bottom_background");

			ThemeCacheManager.applyBackground(
					activity.findViewById(R.id.layout_top),
					"daynight_top_background");

			ThemeCacheManager.applyBackground(
					activity.findViewById(R.id.layout_bottom),
					"default_top_bar");

			TextView tv = (TextView) activity
					.findViewById(R.id.daynight_title_textview);
			tv.setText(isDayMode ? activity.getString(R.string.day_mode)
					: activity.getString(R.string.night_mode));

			schemeGrid.setAdapter(schemeAdapter);

			schemeAdapter.notifyDataSetChanged();

			if (ClickGuard.isDefaultTheme(SettingManager.getInstance()
					.getCurrentTheme())) {
				// With a default current theme, the grid moves to its last entry, which is the
				// custom color item.
				schemeGrid.setSelection(schemeAdapter.getCount() - 1);
			}
		}
	}

	GridView schemeGrid = null;
	SchemeAdapter schemeAdapter = null;
	/** The save-or-use dialog of a scheme (SchemeItemClickListener). */
	AlertDialog schemeDialog = null;

	/**
	 * Receives the message 0 that refresh sends when no reload is needed.
	 */
	Handler handler = new FontHandler(this);

	/**
	 * Each call starts its own thread that runs SchemeSaveTask with the given path.
	 */
	void saveSchemeAsync(String path) {
		new Thread(new SchemeSaveTask(this, path)).start();
	}

	// the custom color entry is the last item of the grid
	boolean isLastItem(int position) {

		// With one scheme, the grid shows two items and the custom entry is position 1. With more,
		// the lists hold schemeCount - 1 schemes and the custom entry is position schemeCount - 1,
		// for example 4 with five schemes. With no schemes, no position qualifies.
		return ((schemeCount == 1 && position == schemeCount) || ((schemeCount > 1 && position == schemeCount - 1)));
	}

	/**
	 * The file of the scheme at position in the current mode list, or null for the custom entry
	 * and positions outside the list.
	 */
	final String getSchemePath(int position) {
		ReadSettings[] list = isDayMode ? daySchemes : nightSchemes;
		if (list == null || position < 0 || position >= list.length || schemes == null || schemeFiles == null) {
			return null;
		}
		for (int i = 0; i < schemes.length && i < schemeFiles.length; i++) {
			// Entries of the mode lists are the same objects as those in schemes, so an identity
			// comparison finds the matching index and file.
			if (schemes[i] == list[position]) {
				return schemeFiles[i].getPath();
			}
		}
		return null;
	}

	/**
	 * Applies the scheme at position in the current mode's list; the local array hides the schemes
	 * field. Positions outside the list, including the custom entry, do nothing.
	 */
	final void applyScheme(int position) {
		ReadSettings[] schemes = isDayMode ? daySchemes : nightSchemes;

		if (schemes != null && schemes.length > 0) {
			if (position < schemes.length && position >= 0) {
				ReadSettings.apply(schemes[position]);
			}
		}
	}

	/**
	 * Item click handlers for the font grid, created once with a reference to this panel.
	 */
	AdapterView.OnItemClickListener itemClickListener = new FontItemClickListener(
			this);

	AdapterView.OnItemLongClickListener itemLongClickListener = new FontItemLongClickListener(
			this);

	/**
	 * Attached to every scheme thumbnail in getView. One instance serves all thumbnails, and each
	 * thumbnail's tag holds its item position.
	 */
	private View.OnClickListener schemeClickListener = new SchemeClickListener(
			this);

	private View.OnLongClickListener schemeLongClickListener = new SchemeLongClickListener(
			this);

	/**
	 * Recycles each drawable and empties its slot even when recycling throws, then requests a
	 * garbage collection.
	 */
	private void recycleDrawables(Drawable[] drawables) {
		if (drawables != null) {
			for (int i = 0; i < drawables.length; i++) {
				try {
					BitmapUtil.recycle(drawables[i]);

					drawables[i] = null;
				} catch (Exception e) {
					drawables[i] = null;
				}
			}

			System.gc();
		}
	}

	/**
	 * Detaches the grid adapter before the thumbnails are recycled. The day and night arrays hold
	 * the same drawables, so their references are dropped too. schemeGrid must not be null.
	 */
	public void clearAdapter() {
		schemeGrid.setAdapter(null);
		recycleDrawables(drawables);
		drawables = null;
		nightDrawables = null;
		dayDrawables = null;
	}

	/**
	 * The back key closes the theme page before the font page and returns true when it closed one;
	 * otherwise it returns false so the caller handles the key.
	 */
	public boolean onBackKey(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (themeSettingShown) {
				try {
					showThemePage(false);
				} catch (Throwable ig) {
					Logger.logError(ig);
				}
				return true;
			} else if (fontSettingShown) {
				try {
					showDayNightPage(false);
				} catch (Throwable ig) {
					Logger.logError(ig);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * When the theme page is open and the scheme version is 0, the screen goes back to the origin
	 * layout without animation and the schemes are rebuilt.
	 */
	public void onResume() {
		if (loading) {
			loading = false;
		}
		if (this.themeSettingShown
				&& SettingManager.getInstance().getSchemeVersion() == 0) {
			this.themeSettingShown = false;
			setDayModeAndBackClickable(true);
			if (activity != null) {
				activity.findViewById(R.id.theme_setting_origin_layout)
						.setVisibility(View.VISIBLE);
				activity.findViewById(R.id.theme_setting_new_layout)
						.setVisibility(View.INVISIBLE);
			}
			reloadSchemes();
		}
	}


	private NetCallback<ProtocolData.GetFontInfoResponse> fontCallback = new FontCallback(this);
	
	/**
	 * Starts the font list request; its result goes to fontCallback.
	 */
	private void requestFontList() {
		if (this.requester != null) {
			String url = new NetWriter().url(20008);
			this.requester.pull(NetRequest.RequestType.ACT, 20008, url,
					ProtocolData.GetFontInfoResponse.class, null, null, fontCallback, true);
		}
	}

	/**
	 * Fetches the font list through pullSync and shows it merged with the local fonts. Nothing
	 * happens without a font adapter or a response.
	 */
	public void loadFontsFromServer() {
		if (fontAdapter != null) {
			
			NetWriter nw = new NetWriter();

			String url = nw.url(20008);

			ProtocolData.GetFontInfoResponse response = requester
					.pullSync(NetRequest.RequestType.ACT, 20008,
							url.toString(),
							ProtocolData.GetFontInfoResponse.class);

			if (response != null) {
				response.fonts = mergeFontList(response.fonts);
				// The system entry is prepended and the send entry appended, so a merged list [C,
				// A, B] becomes [system, C, A, B, send].
				if(systemFont != null){
					response.fonts.add(0, systemFont);
					response.fonts.add(response.fonts.size(), sendFont);
				}
				fontAdapter.setFonts(response.fonts);
				fontAdapter.notifyDataSetChanged();
				fontGrid.invalidate();
			}
		}
	}

	public void refreshFontAdapter() {
		if (fontAdapter != null) {
			fontAdapter.notifyDataSetChanged();
	     	fontGrid.invalidate();
		}
	}

	public void setFontList(ArrayList<ProtocolData.FontInfo> items) {
		if (fontAdapter != null) {
			fontAdapter.setFonts(items);
			fontAdapter.notifyDataSetChanged();
			fontGrid.invalidate();
		}
	}

	/**
	 * Combines server fonts with installed fonts by name. Matching server entries are marked
	 * bought with price -1, the remaining local fonts are marked local and bought, and local fonts
	 * come first. Example: local [A, C] and server [A, B] give [C, A, B]. The server entries are
	 * changed in place.
	 */
	ArrayList<ProtocolData.FontInfo> mergeFontList(ArrayList<ProtocolData.FontInfo> list) {
		ArrayList<ProtocolData.FontInfo> LocalFontList = getLocalFonts();

		ArrayList<ProtocolData.FontInfo> _repeatList = new ArrayList<ProtocolData.FontInfo>();
		ArrayList<ProtocolData.FontInfo> _mergeList = new ArrayList<ProtocolData.FontInfo>();
		
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < LocalFontList.size(); j++) {
				if (LocalFontList.get(j).fontName.equals(list.get(i).fontName)) {
					_repeatList.add(LocalFontList.get(j));
					list.get(i).hasBuy = true;
					list.get(i).price = -1;
				}
			}
		}

		// removeAll drops every local font that was matched, so no font appears twice in the
		// result.
		LocalFontList.removeAll(_repeatList);
		
		if (LocalFontList.size() > 0) {// mark the remaining local-only fonts
			for (int k = 0; k < LocalFontList.size(); k++) {
				LocalFontList.get(k).hasBuy = true;
				LocalFontList.get(k).fontImg = "local";
				LocalFontList.get(k).price = -1;
			}
		}

		_mergeList.addAll(LocalFontList);
		_mergeList.addAll(list);
		return _mergeList;
	}

	final ArrayList<ProtocolData.FontInfo> getLocalFonts() {

		return TypefaceManager.getFontInfos();

	}

	/**
	 * Grid adapter over the current mode's scheme list plus a trailing custom-color entry.
	 */
	class SchemeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One scheme gives two items. Otherwise the count is schemeCount, which is schemeCount
			// - 1 schemes plus the custom entry, or zero items when there are no schemes.
			return schemeCount == 1 ? schemeCount + 1 : schemeCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (activity != null) {
				view = convertView;
				if (view == null) {
					view = View.inflate(activity, R.layout.layout_scheme_item,
							null);
				}

				// The holder is built only once per inflated view; the listeners are attached and
				// the time label is hidden at that point.
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder == null) {
					holder = new ViewHolder(
							(ImageView) view
									.findViewById(R.id.magazinemanagerimage),
							(TextView) view.findViewById(R.id.magazine_name),
							(TextView) view.findViewById(R.id.subscribe_time),
							(ImageView) view.findViewById(R.id.scheme_selected));

					holder.thumb.setOnClickListener(schemeClickListener);
					holder.thumb.setOnLongClickListener(schemeLongClickListener);

					holder.time.setVisibility(View.GONE);
					view.setTag(holder);
				}

				String current = null;
				boolean hasExtra = false;
				String title = null;
				ReadSettings scheme = null;
				Drawable bg = null;

				if (isDayMode) {
					current = SettingManager.getInstance().getDayTheme();
				} else {
					current = SettingManager.getInstance().getNightTheme();
				}

				// The custom entry loads its own scheme file. Without one, it draws a gradient of
				// the first two colors of the mode that SettingManager reports.
				if (isLastItem(position)) {
					hasExtra = true;
					title = activity.getString(R.string.custom_color);

					scheme = ColorSettingLoader
							.loadScheme(ClickGuard
									.getCustomSchemePath());

					if (scheme != null) {
						bg = BitmapUtil.createDrawable(scheme);
					} else {
						if (!SettingManager.getInstance().isDayMode()) {
							int[] colors = SettingManager
									.getNightColors();
							bg = BitmapUtil.createGradientDrawable(colors[0],
									colors[1], null);
						} else {
							int[] colors = SettingManager.getDayColors();
							bg = BitmapUtil.createGradientDrawable(colors[0],
									colors[1], null);
						}
					}
				} else {
					// A regular entry with an image background takes the mode thumbnail at the
					// same position and falls back to the default cover; a color scheme gets a
					// solid color.
					ReadSettings[] settings = isDayMode ? daySchemes : nightSchemes;
					if (settings != null && settings.length > 0) {
						if (position < settings.length) {
							scheme = settings[position];
							if (scheme != null) {
								title = scheme.getThemeName();

								Drawable[] modeDrawables = isDayMode ? dayDrawables
										: nightDrawables;

								if (scheme.getBackgroundMode() == ReadSettings.BACKGROUND_IMAGE) {

									if (modeDrawables != null && modeDrawables.length > 0
											&& position < modeDrawables.length) {
										bg = modeDrawables[position];
									}

									if (bg == null && !BitmapUtil.isUsable(bg)) {
										bg = activity.getResources()
												.getDrawable(
														R.drawable.default_cover);
									}
								} else {
									bg = new ColorDrawable(
											scheme.getBackgroundColor());
								}
							}
						}
					}
				}

				if (scheme != null || hasExtra) {
					// Each tag holds the item position, because one listener instance serves every
					// thumbnail.
					holder.thumb.setTag(position);
					holder.thumb.setBackgroundDrawable(bg);
					holder.title.setText(title);
					// The custom entry without a scheme file shows the current date.
					long time = scheme == null ? System.currentTimeMillis()
							: scheme.getUpdateTime();
					String v = DateFormatter.format(time, "yyyy-MM-dd");
					holder.time.setText(activity
							.getString(R.string.label_create_time) + v);

					holder.selectedMark.setTag(position);

					// The mark shows when the mode's theme name equals the title; for the custom
					// entry, a theme name ending in an underscore plus the title also counts. When
					// either string is missing, the mark keeps its previous state.
					if ((current != null && title != null)) {
						if (current.equals(title)
								|| (hasExtra && current.endsWith("_" + title))) {
							holder.selectedMark.setVisibility(View.VISIBLE);
						} else {
							holder.selectedMark.setVisibility(View.GONE);
						}
					}
				}
			}
			return view;
		}
		
		/**
		 * Caches an item's four child views and is stored as the view's tag.
		 */
		private class ViewHolder {

			public ImageView thumb;

			public TextView title;

			public TextView time;

			public ImageView selectedMark;

			public ViewHolder(ImageView thumb, TextView title, TextView time,
					ImageView selectedMark) {
				this.thumb = thumb;
				this.title = title;
				this.time = time;
				this.selectedMark = selectedMark;
			}
		}
	}

}
