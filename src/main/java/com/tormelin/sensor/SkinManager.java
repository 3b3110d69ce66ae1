package com.tormelin.sensor;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.sensor.ActivityViewConfig.ViewInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Applies the current skin (see ThemeCacheManager) to screens and views. A screen's views are
 * listed in its ActivityViewConfig table with ViewFlags saying what kind of view each is; every
 * kind reads its colours and drawables from the skin under fixed keys ("skin_text",
 * "skin_button", ...). Where the skin has no value for a key the view keeps its own look.
 * The last argument of the apply methods, force, is passed through for callers that restyle
 * outside a skin change; styling is the same either way.
 */
public class SkinManager {

	private static SkinManager instance;

	public static SkinManager getInstance() {
		if (instance == null) {
			synchronized (SkinManager.class) {
				if (instance == null) {
					instance = new SkinManager();
				}
			}
		}
		return instance;
	}

	/** True when the skin changed since the version the caller saw (null counts as changed). */
	public static boolean isSkinChanged(String skinVersion) {
		return skinVersion == null || !skinVersion.equals(ThemeCacheManager.getSkinVersion());
	}

	// Rows of each config, built once per config class.
	private final HashMap<Class<? extends ActivityViewConfig>, ActivityViewConfig> configs =
			new HashMap<Class<? extends ActivityViewConfig>, ActivityViewConfig>();
	private final HashMap<Class<? extends ActivityViewConfig>, ArrayList<ViewInfo>> rows =
			new HashMap<Class<? extends ActivityViewConfig>, ArrayList<ViewInfo>>();

	private SkinManager() {
		ThemeCacheManager.init();
	}

	/** Rereads the skin: cached lookups are dropped and a new skin version starts. */
	public void reload() {
		ThemeCacheManager.refresh();
	}

	// ------------------------------------------------------------------ screens

	/** Styles the activity by the table ActivityViewConfig names for its class. */
	public void applySkin(Activity activity, boolean force) {
		if (activity == null) {
			return;
		}
		Class<? extends ActivityViewConfig> cfg =
				ActivityViewConfig.getActivityConfigs().get(ActivityViewConfig.simpleNameOf(activity.getClass()));
		if (cfg != null) {
			applySkin(cfg, activity, force);
		}
	}

	public void applySkin(Class<? extends ActivityViewConfig> configClass, Activity activity, boolean force) {
		if (activity == null) {
			return;
		}
		applySkin(configClass, activity.getWindow().getDecorView(), force);
	}

	/** Styles the views of the table found under root. */
	public void applySkin(Class<? extends ActivityViewConfig> configClass, View root, boolean force) {
		if (configClass == null || root == null) {
			return;
		}
		ActivityViewConfig config = getConfig(configClass);
		ArrayList<ViewInfo> infos = rows.get(configClass);
		if (config == null || infos == null) {
			return;
		}
		for (ViewInfo info : infos) {
			View view = root.getId() == info.viewId ? root : root.findViewById(info.viewId);
			if (view == null) {
				continue;
			}
			Class<? extends View>[] path = config.getViewClasses(info.viewId);
			if (path != null && path.length > 0) {
				applyAlongPath(view, path, 0, info.flags);
			} else {
				applyFlags(view, info.flags);
			}
		}
	}

	public void applyActivitySkin(Class<? extends ActivityViewConfig> configClass, Activity activity, boolean force) {
		applySkin(configClass, activity, force);
	}

	public void applyConfig(Class<? extends ActivityViewConfig> configClass, Activity activity, boolean force) {
		applySkin(configClass, activity, force);
	}

	public void applyViewSkin(Class<? extends ActivityViewConfig> configClass, View root, boolean force) {
		applySkin(configClass, root, force);
	}

	private ActivityViewConfig getConfig(Class<? extends ActivityViewConfig> configClass) {
		synchronized (configs) {
			ActivityViewConfig config = configs.get(configClass);
			if (config == null) {
				try {
					Constructor<? extends ActivityViewConfig> c = configClass.getDeclaredConstructor();
					c.setAccessible(true);
					config = c.newInstance();
				} catch (Exception e) {
					return null;
				}
				configs.put(configClass, config);
				ArrayList<ViewInfo> list = config.buildViewInfos();
				rows.put(configClass, list != null ? list : new ArrayList<ViewInfo>());
			}
			return config;
		}
	}

	/** Walks down the children whose classes follow path and styles those at its end. */
	private void applyAlongPath(View view, Class<? extends View>[] path, int depth, int flags) {
		if (!(view instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (!path[depth].isInstance(child)) {
				continue;
			}
			if (depth == path.length - 1) {
				applyFlags(child, flags);
			} else {
				applyAlongPath(child, path, depth + 1, flags);
			}
		}
	}

	// ------------------------------------------------------------------ single views

	/** Styles a view by its kind (text, button, check box, progress, image, list). */
	public void applySkin(View view, boolean force) {
		applyFlags(view, flagsOf(view));
	}

	/** Styles a view as the ViewFlags say. */
	public void applySkin(View view, int flags, boolean force) {
		applyFlags(view, flags);
	}

	public void apply(View view, boolean force) {
		applySkin(view, force);
	}

	public void applyTo(View view, boolean force) {
		applySkin(view, force);
	}

	public void applyToView(View view, int flags, boolean force) {
		applyFlags(view, flags);
	}

	public void applyViewSkin(View view, boolean force) {
		applySkin(view, force);
	}

	public void applyViewSkin(View view, int flags, boolean force) {
		applyFlags(view, flags);
	}

	public void applyTextSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.TEXT);
	}

	public void applyTextSkin(View view, int flags, boolean force) {
		applyFlags(view, flags);
	}

	public void applyTextSkinAttribute(View view, int flags, boolean force) {
		applyFlags(view, flags);
	}

	public void applyButtonSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.BUTTON);
	}

	public void applyButtonStyle(View view, boolean force) {
		applyFlags(view, ViewFlags.BUTTON | ViewFlags.TEXT);
	}

	public void applySlideButtonSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.BUTTON);
	}

	public void applyCompoundDrawableSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.TEXT | ViewFlags.ARROW);
	}

	public void applyEditTextSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.TEXT | ViewFlags.OTHER);
	}

	public void applyInputSkin(View view, boolean force) {
		applyEditTextSkin(view, force);
	}

	/** Styles a file icon; folders and files take different skin images. */
	public void applyIconSkin(View view, boolean isDir) {
		if (view instanceof ImageView) {
			Drawable d = ThemeCacheManager.getDrawable(isDir ? "skin_icon_folder" : "skin_icon_file");
			if (d != null) {
				((ImageView) view).setImageDrawable(d);
			}
		}
	}

	public void applyImageStyle(View view, boolean force) {
		applyFlags(view, ViewFlags.IMAGE);
	}

	public void applyPagerStyle(View view, boolean force) {
		applyFlags(view, ViewFlags.PAGE);
	}

	public void applyProgressSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.PROGRESS);
	}

	public void applySeekBarSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.PROGRESS);
	}

	public void setBackButtonSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.BUTTON);
	}

	public void setButtonSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.BUTTON | ViewFlags.TEXT);
	}

	public void setTitleSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.TEXT);
		ThemeCacheManager.applyBackground(view == null ? null : (View) view.getParent(), "default_top_bar");
	}

	public void setContentSkin(View view, boolean force) {
		applyFlags(view, ViewFlags.PAGE);
	}

	/** Restyles a view after its enabled state changed (a finished progress bar, for example). */
	public void setViewSkinEnabled(View view, boolean force) {
		applySkin(view, force);
	}

	/** Detaches a drawable that a skinned view no longer shows. */
	public void releaseDrawable(Drawable drawable, boolean force) {
		if (drawable != null) {
			drawable.setCallback(null);
		}
	}

	// ------------------------------------------------------------------ styling

	private static int flagsOf(View view) {
		if (view instanceof SeekBar || view instanceof ProgressBar) {
			return ViewFlags.PROGRESS;
		}
		if (view instanceof CheckBox) {
			return ViewFlags.CHECKBOX;
		}
		if (view instanceof Button) {
			return ViewFlags.BUTTON | ViewFlags.TEXT;
		}
		if (view instanceof EditText) {
			return ViewFlags.TEXT | ViewFlags.OTHER;
		}
		if (view instanceof TextView) {
			return ViewFlags.TEXT;
		}
		if (view instanceof ImageView) {
			return ViewFlags.IMAGE;
		}
		if (view instanceof AbsListView) {
			return ViewFlags.LIST;
		}
		return ViewFlags.OTHER;
	}

	/** Applies what the skin gives for each flag set on the view. */
	private void applyFlags(View view, int flags) {
		if (view == null || flags == ViewFlags.NONE) {
			return;
		}
		if (ViewFlags.hasFlag(flags, ViewFlags.TEXT) && view instanceof TextView) {
			ColorStateList colors = colorList("skin_text");
			if (colors != null) {
				((TextView) view).setTextColor(colors);
			}
		}
		if (ViewFlags.hasFlag(flags, ViewFlags.ARROW) && view instanceof TextView) {
			Drawable arrow = ThemeCacheManager.getDrawable("skin_arrow");
			if (arrow != null) {
				Drawable[] ds = ((TextView) view).getCompoundDrawables();
				arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
				((TextView) view).setCompoundDrawables(ds[0], ds[1], arrow, ds[3]);
			}
		}
		if (ViewFlags.hasFlag(flags, ViewFlags.PROGRESS) && view instanceof ProgressBar) {
			Drawable progress = ThemeCacheManager.getDrawable("skin_progress");
			if (progress != null) {
				((ProgressBar) view).setProgressDrawable(progress);
			}
			if (view instanceof SeekBar) {
				Drawable thumb = ThemeCacheManager.getDrawable("skin_progress_thumb");
				if (thumb != null) {
					((SeekBar) view).setThumb(thumb);
				}
			}
		}
		if (ViewFlags.hasFlag(flags, ViewFlags.LIST) && view instanceof AbsListView) {
			Drawable selector = ThemeCacheManager.getDrawable("skin_list_selector");
			if (selector != null) {
				((AbsListView) view).setSelector(selector);
			}
		}
		applyBackground(view, flags, ViewFlags.BUTTON, "skin_button");
		applyBackground(view, flags, ViewFlags.CHECKBOX, "skin_checkbox");
		applyBackground(view, flags, ViewFlags.IMAGE, "skin_image");
		applyBackground(view, flags, ViewFlags.DIVIDER, "skin_divider");
		applyBackground(view, flags, ViewFlags.ITEM, "skin_item");
		applyBackground(view, flags, ViewFlags.GROUP, "skin_group");
		applyBackground(view, flags, ViewFlags.PAGE, "skin_page");
		applyBackground(view, flags, ViewFlags.SCROLL, "skin_scroll");
		applyBackground(view, flags, ViewFlags.OTHER, "skin_other");
	}

	private static void applyBackground(View view, int flags, int flag, String key) {
		if (ViewFlags.hasFlag(flags, flag)) {
			ThemeCacheManager.applyBackground(view, key);
		}
	}

	/** The skin's colour list (a color selector resource) or plain colour for the key, or null. */
	private static ColorStateList colorList(String key) {
		int id = ThemeCacheManager.getResourceId(key, "color");
		if (id == 0) {
			return null;
		}
		return ApplicationInit.appContext.getResources().getColorStateList(id);
	}
}
