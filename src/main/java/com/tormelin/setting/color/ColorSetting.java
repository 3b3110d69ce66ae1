/*
 * Runs the reader's text-appearance settings screen: a live preview panel, rows showing the
 * current size, spacing, color, font style, decoration and speech engine, a font panel, and a
 * text-setting controller embedded in a container. onCreate wires every row to one shared click
 * listener and builds the preview, the font panel and the controller, in that order. onResume
 * reloads the displayed values from SettingManager and binds the download service, which onPause
 * unbinds. Choices come back through onActivityResult (a color index or a font style) and through
 * numbered dialogs built in onCreateDialog. A downloaded typeface is applied through setTypeface,
 * which may be called off the UI thread.
 */
package com.tormelin.setting.color;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.textpanel.TextDemoPanel;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ServiceBinder;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.controller.ViewController;
import com.tormelin.controller.ViewControllerFactory;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadService;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.FontSettingPanel;
import com.tormelin.setting.SettingManager;
import com.tormelin.setting.controller.TextSettingController;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.speech.PlaySettings;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class ColorSetting extends BaseActivity {
	// we can help set font,font size
	FontSettingPanel fontController;

	/**
	 * Preview that every setting change is drawn into; FontSettingPanel receives it at
	 * construction, and onDestroy releases it and sets it to null.
	 */
	TextDemoPanel demoPanel;

	/** 当前应用颜色列表 */
	private static final int COLOR_PALETTE[] = {
			Color.rgb(0, 0, 0),
			Color.rgb(17, 37, 186),
			Color.rgb(20, 71, 100),
			Color.rgb(22, 143, 219),
			Color.rgb(51, 0, 0),
			Color.rgb(82, 116, 32),
			Color.rgb(112, 186, 6),
			Color.rgb(127, 26, 242),
			Color.rgb(153, 153, 153),
			Color.rgb(205, 1, 1),
			Color.rgb(209, 26, 203),
			Color.rgb(255, 255, 255) };

	ArrayList<ProtocolData.FontInfo> fontList;

	/**
	 * Value labels beside each setting row, looked up in bindViews and refilled by
	 * refreshSettingsView on every resume.
	 */
	TextView lineSpacingValue;
	TextView fontSpacingValue;
	TextView fontSizeValue;
	private ImageView fontColorValue;
	private TextView fontStyleValue;
	private TextView fontTypeValue;
	TextView soundTypeValue;

	private FrameLayout container;

	private ViewController fragmentController;

	/**
	 * Request code that onActivityResult matches to re-check the saved font name once the style
	 * picker returns.
	 */
	public static final int FONT_STYLE_REQUEST = 4001;

	/**
	 * Dialog ids shared by onCreateDialog and onPrepareDialog; any other id gets a null dialog
	 * from onCreateDialog and default preparation from onPrepareDialog.
	 */
	static final int DIALOG_FONT_SIZE = 1; // 字号

	static final int DIALOG_FONT_SPACING = 3; // 字距

	static final int DIALOG_LINE_SPACING = 4; // 行距

	static final int DIALOG_SOUND_TYPE = 5; // 朗读类型

	/**
	 * Loaded once in onCreate, before onResume joins them in updateFontTypeText.
	 */
	private String boldLabel;
	private String italicLabel;
	private String underlineLabel;
	private final static String SPACE_SEPARATOR = " ";
	/**
	 * Set only by refreshSettingsView: true when SettingManager returns a non-null bold, italic or
	 * underline value.
	 */
	private boolean boldEnabled;
	private boolean italicEnabled;
	private boolean underlineEnabled;

	/** 加载字体样式名称字符串 */
	private void loadStrings() {
		boldLabel = getString(R.string.bold_type);
		italicLabel = getString(R.string.italic_type);
		underlineLabel = getString(R.string.underline);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindViews must run before setupDemoPanel and the panel constructors, and setupDemoPanel
		// before them, because FontSettingPanel is handed the demoPanel that setupDemoPanel
		// assigns.
		setContentView(R.layout.color_layout);
		loadStrings();
		bindViews();
		setupDemoPanel();
		// Each of these calls builds a FontSettingPanel and logs any failure; when both succeed,
		// the panel from the second call is the one kept.
		createFontControllerRetry();
		createFontController();
		setupFragment();
	}

	@Override
	public BaseActivity.ActivityType getActivityType() {
		return BaseActivity.ActivityType.color_setting;
	}

	private void bindViews() {
		// 朗读设置
		if (getPackageName().compareToIgnoreCase("com.fenlevel.swreader") == 0) {
			findViewById(R.id.label_sound_setting).setOnClickListener(
					clickListener);
		} else {
			findViewById(R.id.label_sound_setting).setVisibility(View.GONE);
			findViewById(R.id.view_sound_setting_div).setVisibility(View.GONE);
		}
		findViewById(R.id.label_font_size).setOnClickListener(clickListener);
		findViewById(R.id.label_font_style).setOnClickListener(clickListener);
		findViewById(R.id.label_font_color).setOnClickListener(clickListener);
		findViewById(R.id.label_font_spacing).setOnClickListener(
				clickListener);
		findViewById(R.id.label_line_spacing)
				.setOnClickListener(clickListener);
		findViewById(R.id.label_font_type).setOnClickListener(clickListener);
		findViewById(R.id.button_more_font).setOnClickListener(clickListener);
		soundTypeValue = (TextView) findViewById(R.id.sound_type_value);
		fontSizeValue = (TextView) findViewById(R.id.font_size_value);
		fontStyleValue = (TextView) findViewById(R.id.font_style_value);
		fontSpacingValue = (TextView) findViewById(R.id.font_spacing_value);
		lineSpacingValue = (TextView) findViewById(R.id.line_spacing_value);
		fontTypeValue = (TextView) findViewById(R.id.font_type_value);
		fontColorValue = (ImageView) findViewById(R.id.font_color_value);
		container = (FrameLayout) findViewById(R.id.container);
	}

	private void createFontController() {
		try {
			fontController = new FontSettingPanel(this, demoPanel);
		} catch (Exception e) {
			// On failure fontController keeps its earlier value, possibly null, so most later uses
			// check it for null first.
			Logger.error(e);
		}
	}

	private void createFontControllerRetry() {
		try {
			fontController = new FontSettingPanel(this, demoPanel);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	private void setupDemoPanel() {
		// Looks the preview up again on each call, so saveFontStyle can reuse this method to
		// redraw the preview; refresh runs before invalidate schedules the drawing.
		demoPanel = (TextDemoPanel) findViewById(R.id.textDemoPanel);
		demoPanel.setPadding(5, 20, 5, 0);
		demoPanel.refresh();
		demoPanel.invalidate();
	}

	private void setupFragment() {
		// Builds the controller at most once, passing the launch intent's extras; if the factory
		// returns null or the controller has no view, nothing is added and onAttached is not
		// called.
		if (fragmentController == null) {
			fragmentController = ViewControllerFactory.create(
					TextSettingController.class, this,
					getIntent().getExtras());

			if (fragmentController != null
					&& fragmentController.getView() != null
					&& container != null) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				container.addView(fragmentController.getView(), lp);
				// onAttached is called only after the view is in the container.
				fragmentController.onAttached();
			}
		}
	}

	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes first to the font panel, then to the embedded controller; the first one
			// that consumes it ends handling here.
			if ((fontController != null && fontController.onBackKey(keyCode,
					event))
					|| (fragmentController != null && fragmentController
							.onKeyDown(keyCode, event))) {
				return true;
			}

			// A night mode changed on this screen but not saved is put back to the saved mode and
			// reapplied before the default back handling runs.
			if (SettingManager.getInstance().getNightMode() != SettingManager
					.getInstance().getSavedNightMode()) {
				SettingManager.getInstance().setNightMode(
						SettingManager.getInstance().getSavedNightMode());
				// needs set night
				SettingManager.getInstance().applyNightMode(this);
			}
		}
		// Passing the key to super lets the default back handling run.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 1 the result code is a palette index: resultCode 3 selects COLOR_PALETTE[3],
		// and the index is stored together with the color; codes outside 0 to 11 fall to the
		// branches below.
		if (requestCode == 1
				&& (resultCode >= 0 && resultCode < COLOR_PALETTE.length)) {
			demoPanel.setColor(COLOR_PALETTE[resultCode]);
			SettingManager.getInstance().setTextColor(
					COLOR_PALETTE[resultCode],
					resultCode);
			if (resultCode != 4) {
				SettingManager.getInstance().setCustomColor(false);
			}
		} else {
			if (requestCode == FONT_STYLE_REQUEST) {
				if (resultCode == Activity.RESULT_OK) {
					// A saved font name missing from TypefaceManager's font list is replaced by
					// the default style before it is shown.
					if (hasFontNamed(SettingManager.getInstance().getFontName())) {
						fontStyleValue.setText(SettingManager
								.getInstance().getFontName());
					} else {
						saveFontStyle(
								getString(R.string.string_defaule),
								true);
						fontStyleValue.setText(SettingManager
								.getInstance().getFontName());
					}
				}
			} else if (requestCode == 1110) {
				resetFontController();
			}
		}
		// Runs for every request code, including ones no branch matches.
		demoPanel.invalidate();
	}

	// Check if inputString ends with any of the specified endings in
	// fileEndings
	private boolean endsWithAny(String inputString, String[] fileEndings) {
		boolean bEndWith = false;

		// Check each ending, as given and in upper case
		for (String ending : fileEndings) {
			// Compares each ending as given and upper-cased only, so with ending ".jpg" the name
			// "a.Jpg" does not match but "a.JPG" does.
			if (inputString.endsWith(ending)
					|| inputString.endsWith(ending.toUpperCase())) {
				bEndWith = true;
				break;
			}
		}

		return bEndWith;
	}

	/**
	 * Accepts a file only when its name ends with one of the image endings from resources and its
	 * length is at most 200 * 1024 = 204800 bytes; a 300 KB image is rejected, and for a non-image
	 * the size is never read.
	 */
	public class ImageFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			boolean result = false;
			String path = file.getName();
			// First check if the file is an image
			result = endsWithAny(path, getResources().getStringArray(
					R.array.fileEndingImage));
			// If it is an image, check the file length is <=200KB
			if (result) {
				if (file.length() <= 200 * 1024)
					result = true;
				else
					result = false;
			}
			return result;
		}
	}

	@Override
	protected void onResume() {
		// ensureDefaultFont runs before refreshSettingsView checks the saved font name against
		// TypefaceManager's list.
		super.onResume();
		// 初始化数据
		TypefaceManager.ensureDefaultFont();
		// 恢复原来设定值
		refreshSettingsView();
		if (fontController != null) {
			fontController.refresh();
		}

		if (fragmentController != null) {
			fragmentController.onResume();
		}

		// Binding on every resume pairs with the unbind in onPause, so the service is held only
		// while the screen is in the foreground.
		bindDownloadService();
	}

	@Override
	public void onSkinChanged(boolean isNight) {
		// Child panels restyle before the superclass handles the skin change.
		if (fontController != null) {
			fontController.setBackground(isNight);
		}

		if (fragmentController != null) {
			fragmentController.onSkinChanged(isNight);
		}
		super.onSkinChanged(isNight);
	}

	/** 面板设定一次样式的读取 **/
	private void refreshSettingsView() {
		// 字色
		demoPanel.setColor(settingContent.getTextColor());
		// 字号
		int sizeLevel = SettingManager.getInstance().getTextSizeLevel(); // 0表示最小
		// A negative level is clamped to 0 for the preview, giving 12 plus the level: level 4
		// gives size 16; the size label further down adds 12 to the unclamped level.
		sizeLevel = sizeLevel < 0 ? 0 : sizeLevel;
		demoPanel.setTextsize(12+sizeLevel);
		// 行间距
		int spacing = SettingManager.getInstance().getLineSpacing();
		// -1 means no saved value, so the default constant is used; character spacing below
		// follows the same rule, while the two labels show the raw stored values.
		if (spacing != -1) {
			demoPanel.setV_spacing(spacing);

		} else
			demoPanel.setV_spacing(SettingManager.DEFAULT_LINE_SPACING);
		// 字间距
		spacing = SettingManager.getInstance().getCharSpacing();
		if (spacing != -1) {
			demoPanel.setH_spacing(spacing);
		} else
			demoPanel.setH_spacing(SettingManager.DEFAULT_CHAR_SPACING);
		// 字体
		// 初始化字体加粗
		if (SettingManager.getInstance().getBold() != null) {
			// 加粗
			boldEnabled = true;
			// Styles that are on are pushed to the preview; a style that is off is never set to
			// false here, so the preview keeps whatever it already held for it.
			demoPanel.setBold(true);
		} else {
			boldEnabled = false;
		}
		// 变斜
		if (SettingManager.getInstance().getItalic() != null) {
			// 倾斜
			italicEnabled = true;
			demoPanel.setItalic(true);
		} else {
			italicEnabled = false;
		}
		// 下划线
		if (SettingManager.getInstance().getUnderline() != null) {
			// 加下划线
			underlineEnabled = true;
			demoPanel.setUnderline(true);
		} else {
			underlineEnabled = false;
		}
		demoPanel.refresh();
		demoPanel.invalidate();

		// The swatch takes its color from SettingManager, while the preview color at the top of
		// this method comes from settingContent.
		fontColorValue.setImageDrawable(new ColorDrawable(SettingManager
				.getInstance().getTextColor()));

		// The system engine shows one label; any other selection type shows the other.
		if (PlaySettings.getSelectType() == PlaySettings.SELECT_SYSTEM) {
			soundTypeValue.setText(R.string.sndtt_name);
		} else {
			soundTypeValue.setText(R.string.iflytek);
		}
		fontSizeValue.setText(""
				+ (SettingManager.getInstance().getTextSizeLevel() + 12));
		// Same font-name check as after the style picker: an unknown name is replaced by the
		// default style first.
		if (hasFontNamed(SettingManager.getInstance().getFontName())) {
			fontStyleValue.setText(SettingManager.getInstance().getFontName());
		} else {
			saveFontStyle(getString(R.string.string_defaule), true);
			fontStyleValue.setText(SettingManager.getInstance().getFontName());
		}
		fontSpacingValue.setText(""
				+ SettingManager.getInstance().getCharSpacing());
		lineSpacingValue.setText(""
				+ SettingManager.getInstance().getLineSpacing());
		updateFontTypeText(boldEnabled, italicEnabled, underlineEnabled);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (fontController != null) {
			fontController.onPause();
		}

		if (fragmentController != null) {
			fragmentController.onPause();
		}

		// Unbinds only when the bind succeeded; the last argument is true only when the download
		// store reports nothing downloading.
		if (this.serviceBound) {
			ServiceBinder.getInstance().unbindService(getApplicationContext(),
					DownloadManagerService.class, serviceCallback,
					!BookDataManager.getDownloadDao().hasDownloading());
		}
	}

	@Override
	public void onDestroy() {

		// The preview is released and nulled first; the font panel is destroyed before the
		// superclass, the embedded controller after it.
		demoPanel.release();
		demoPanel = null;
		System.gc();

		if (fontController != null) {
			fontController.onDestroy();
		}

		super.onDestroy();

		if (fragmentController != null) {
			fragmentController.onDestroy();
		}
	}

	/**
	 * A field initializer, so the listener exists before onCreate calls bindViews.
	 */
	private View.OnClickListener clickListener = new ColorSettingClickListener(this);

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// For the four dialog ids, new dismiss and cancel listeners, each built with this activity
		// and the id, are attached every time the dialog is prepared.
		switch (id) {
		case DIALOG_FONT_SIZE:
		case DIALOG_FONT_SPACING:
		case DIALOG_LINE_SPACING:
		case DIALOG_SOUND_TYPE:
			DialogInterface.OnDismissListener dismissListener = new RemoveDialogOnDismissListener(
					this, id);
			dialog.setOnDismissListener(dismissListener);
			dialog.setOnCancelListener(new RemoveDialogOnCancelListener(this, id));
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ChangduDialog.AlertDialogBuilder builder;
		// Each dialog is a single-choice list preselected from the current setting and closed by a
		// cancel button.
		switch (id) {

		case DIALOG_FONT_SIZE:
			builder = new ChangduDialog.AlertDialogBuilder(this);
			builder.setTitle(R.string.font_size);
			builder.setSingleChoiceItems(R.array.font_size,
					SettingManager.getInstance().getTextSizeLevel(),
					new FontSizeSelectListener(this));
			builder.setNegativeButton(R.string.cancel, new LineSpacingDialogDismissListener(
					this));
			dialog = builder.create();
			break;
		case DIALOG_FONT_SPACING:
			builder = new ChangduDialog.AlertDialogBuilder(this);
			builder.setTitle(R.string.font_spacing);
			builder.setSingleChoiceItems(R.array.h_spacing,
					SettingManager.getInstance().getCharSpacing(),
					new FontSpacingSelectListener(this));
			builder.setNegativeButton(R.string.cancel, new SoundDialogDismissListener(this));
			dialog = builder.create();
			break;
		case DIALOG_LINE_SPACING:
			builder = new ChangduDialog.AlertDialogBuilder(this);
			builder.setTitle(R.string.line_spacing);
			// The line-spacing list is offset by one from the stored value: a saved spacing of 2
			// preselects item 1.
			int spacingCheckedItem = SettingManager.getInstance().getLineSpacing()
					-1;
			builder.setSingleChoiceItems(R.array.v_spacing, spacingCheckedItem,
					new SpacingClickListener(this));
			builder.setNegativeButton(R.string.cancel, new FontSizeDialogDismissListener(
					this));
			dialog = builder.create();
			break;
		case DIALOG_SOUND_TYPE:
			builder = new ChangduDialog.AlertDialogBuilder(this);
			builder.setTitle(R.string.label_menu_read);
			int textSpeechChecked;
			// The system speech engine is item 1 in the list, and any other engine is item 0.
			if (PlaySettings.getSelectType() == PlaySettings.SELECT_SYSTEM) {
				textSpeechChecked = 1;
			} else {
				textSpeechChecked = 0;
			}
			builder.setSingleChoiceItems(R.array.sound_type, textSpeechChecked,
					new SoundEngineDialogListener(this));
			builder.setNegativeButton(R.string.cancel, new FontSpacingDialogDismissListener(
					this));
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	private void updateFontTypeText(boolean bold,
			boolean italic, boolean underline) {
		// Joins the labels that are on with single spaces, in bold, italic, underline order: bold
		// plus underline gives boldLabel + " " + underlineLabel, and with none on the text is
		// cleared.
		if (bold && italic && underline) {
			fontTypeValue.setText(boldLabel + SPACE_SEPARATOR + italicLabel
					+ SPACE_SEPARATOR + underlineLabel);
		} else if (bold && italic && !underline) {
			fontTypeValue.setText(boldLabel + SPACE_SEPARATOR + italicLabel);
		} else if (bold && !italic && underline) {
			fontTypeValue.setText(boldLabel + SPACE_SEPARATOR + underlineLabel);
		} else if (!bold && italic && underline) {
			fontTypeValue.setText(italicLabel + SPACE_SEPARATOR + underlineLabel);
		} else if (bold && !italic && !underline) {
			fontTypeValue.setText(boldLabel);
		} else if (!bold && !italic && underline) {
			fontTypeValue.setText(underlineLabel);
		} else if (!bold && italic && !underline) {
			fontTypeValue.setText(italicLabel);
		} else if (!bold && !italic && !underline) {
			fontTypeValue.setText("");
		}
	}

	/**
	 * 根据当前的字色在COLOR_PALETTE中索引，以达到在ColorSetting中回显选择字体颜色的目的
	 */
	public static int indexOfColor(int color) {
		// Linear search; an unknown color returns 0, the same as a match on the first entry, so a
		// miss looks like the first palette color.
		int i = 0;
		for (; i < COLOR_PALETTE.length; i++) {
			if (color == COLOR_PALETTE[i]) {
				return i;
			}
		}
		return 0;
	}

	public void resetFontController() {
		// Also reached from onActivityResult for one request code; the font panel does the reload.
		fontController.loadFontsFromServer();
	}

	public void setFontList(ArrayList<ProtocolData.FontInfo> fontList) {
		fontController.setFontList(fontList);
	}

	/** 选择字体样式后，保存该样式的名称，一般都是取字体名 */
	public void saveFontStyle(String fontStyleName, boolean hasFont) {
		((TextView) this.findViewById(R.id.font_style_value))
				.setText(fontStyleName);
		// The style row text is set first, then the preview is rebuilt.
		setupDemoPanel();// 预览效果

		// The same name is written under both the day and night keys of the "font" preferences
		// file; commit writes before returning.
		SharedPreferences.Editor editor = this.getSharedPreferences("font",
				Context.MODE_PRIVATE).edit();

		editor.putString("fontStyleDayMode", fontStyleName);
		editor.putString("fontStyleNightMode", fontStyleName);
		editor.commit();

		settingContent.setHasFont(hasFont);
	}

	// ////////////////////下载字体使用的变量

	IDownloadService downloadTask = null;

	private DownloadServiceConnection serviceCallback;

	private boolean serviceBound;// 服务是否已绑定

	private void bindDownloadService() {
		// A new connection callback is made on each resume; serviceBound keeps the bind result and
		// gates the unbind in onPause.
		serviceCallback = new FontDownloadStarter(this);
		serviceBound = ServiceBinder.getInstance().bindService(
				getApplicationContext(), DownloadManagerService.class, null,
				serviceCallback, Context.BIND_AUTO_CREATE, true);
	}

	/** 启动处理下载数据的后台线程 */
	public void downloadFont(final DownloadData downloadData) {

		final String fontDir = this.getString(R.string.font) + File.separator;

		// The work runs on its own thread, so the caller is not blocked.
		Thread bgThread = new TypefaceApplyThread(this, downloadData);
		bgThread.start();
	}

	/** 字体下载回调 */
	DownloadListener downloadCallback = new FontDownloadCallback(this);

	/**
	 * Makes the downloaded font named name the current one; may be called off the UI thread.
	 * Returns false for an empty name.
	 */
	boolean setTypeface(final String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		// The name is stored on the calling thread; the view updates go through runOnUiThread
		// because views may only be changed on the UI thread, and each view is checked for null. A
		// null name is rejected like an empty one.
		SettingManager.getInstance().setFontName(name);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (fontStyleValue != null) {
					fontStyleValue.setText(name);
				}
				if (fontController != null) {
					fontController.refreshFontAdapter();
				}
			}
		});
		return true;
	}

	private boolean hasFontNamed(String fontname) {
		boolean already = false;
		ArrayList<ProtocolData.FontInfo> fontlist = getFontList();
		if (fontlist.size() > 0) {
			for (int i = 0; i < fontlist.size(); i++) {
				// Exact, case-sensitive match on each entry's fontName; an empty list gives false,
				// and a null name throws NullPointerException once the list has entries.
				if (fontname.equals(fontlist.get(i).fontName)) {
					already = true;
					break;
				}
			}
		}
		return already;
	}

	private ArrayList<ProtocolData.FontInfo> getFontList() {
		return TypefaceManager.getFontInfos();
	}
}
