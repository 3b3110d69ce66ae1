/*
 * Describes which views each screen of the app shows and what kind each view is. It also maps each
 * screen's activity class, by simple name, to a config class that lists those views. Each config's
 * constructor passes rows of {view id, state, flags} to the base constructor, where flags is a
 * bitmask of ViewFlags kinds. buildViewInfos turns those rows into ViewInfo objects, putting three
 * shared header rows first when the config was built with a header. A few configs also attach an
 * ordered list of View classes to one view id through setViewClasses, and getViewClasses reads it
 * back. The activity-to-config map is built on the first call to getActivityConfigs and reused
 * after that.
 */
package com.tormelin.sensor;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.AboutActivity;
import com.tormelin.bookread.EyestrainActivity;
import com.tormelin.bookread.ndb.ComicActivity;
import com.tormelin.bookread.ndb.EffectActivity;
import com.tormelin.bookread.ndb.MagazineActivity;
import com.tormelin.bookread.text.CommentActivity;
import com.tormelin.bookread.text.HastenActivity;
import com.tormelin.bookread.text.ReWardActivity;
import com.tormelin.bookread.text.ReplyCommentActivity;
import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.TicketActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.synopsis.SynopsisActivity;
import com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity;
import com.tormelin.bookshelf.usergrade.MailBindingActivity;
import com.tormelin.bookshelf.usergrade.ResetPasswardActivity;
import com.tormelin.bookshelf.usergrade.SignDetailsActivity;
import com.tormelin.bookshelf.usergrade.SmsDetailActivity;
import com.tormelin.bookshelf.usergrade.UserEditActivity;
import com.tormelin.bookshelf.usergrade.UserEditNameActivity;
import com.tormelin.bookshelf.usergrade.UserMessageActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.content.ContentActivity;
import com.tormelin.download.DownloadPanel;
import com.tormelin.download.NewDownloadPanel;
import com.tormelin.favorite.BookMarkDetailActivity;
import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.home.Changdu;
import com.tormelin.miniserver.FileTransferActivity;
import com.tormelin.plugin.PlugInCenterActivity;
import com.tormelin.plugin.PlugInDetailActivity;
import com.tormelin.setting.ClearCacheActivity;
import com.tormelin.setting.Setting;
import com.tormelin.setting.SettingFontType;
import com.tormelin.setting.SettingOther;
import com.tormelin.setting.SettingReadUIActivity;
import com.tormelin.setting.SettingTypeSet;
import com.tormelin.setting.color.ColorSetting;
import com.tormelin.setting.color.TypefaceActivity;
import com.tormelin.setting.power.SavePowerActivity;
import com.tormelin.webbook.WebViewBookActivity;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MyCommentActivity;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.search.SearchFilterActivity;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserRegisterActivity;
import com.tormelin.zone.style.StyleActivity;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for the per-screen configs defined below. Instance state is fixed in the constructor,
 * apart from the optional view-class map. The static activity map is shared by all callers.
 */
public class ActivityViewConfig {
	
	/**
	 * Bit constants that say what kind a view is; one view can carry several kinds ORed together.
	 * Bit 0 is never used, because the first kind starts at 1 << 1.
	 */
	public static class ViewFlags{
		public static final int NONE        = 0;
		/**
		 * ~0 sets every bit, so ALL is -1 and holds every kind below, plus bits no kind uses.
		 */
		public static final int ALL         = ~NONE;
		/**
		 * Same value as NONE (0), so the two names are interchangeable in every check.
		 */
		public static final int EMPTY       = NONE;
		/**
		 * The kinds run from 2 (TEXT) to 8192 (OTHER), one bit each, so any mix of them fits in an
		 * int.
		 */
		public static final int TEXT        = 1 << 1;
		public static final int IMAGE       = 1 << 2;
		public static final int BUTTON      = 1 << 3;
		public static final int CHECKBOX    = 1 << 4;
		public static final int DIVIDER     = 1 << 5;
		public static final int ARROW       = 1 << 6;
		public static final int LIST        = 1 << 7;
		public static final int ITEM        = 1 << 8;
		public static final int GROUP       = 1 << 9;
		public static final int PAGE        = 1 << 10;
		public static final int PROGRESS    = 1 << 11;
		public static final int SCROLL      = 1 << 12;
		public static final int OTHER       = 1 << 13;
		
		/**
		 * True only when every bit of the mask is set in flags, not just one of them. For flags =
		 * SCROLL|ARROW|TEXT = 4096+64+2 = 4162: hasFlag(4162, TEXT) gives 4162 & 2 = 2, so it is
		 * true, while hasFlag(4162, BUTTON) gives 0, not 8, so it is false. A mask of NONE is true
		 * for any flags. A mask of ALL is true only when flags is -1.
		 */
		public static boolean hasFlag(int flags, int bit){
			return (flags & bit) == bit;
		}
	}
	
	/**
	 * One parsed row from a config: the view id, its state and its ViewFlags bitmask.
	 * buildViewInfos creates one of these for each row it does not skip.
	 */
	protected static class ViewInfo{
		public int viewId;
		/**
		 * Every row written in this file passes 0 here.
		 */
		public int state;
		public int flags;
		
		protected ViewInfo(int viewId, int state, int flags){
			this.viewId = viewId;
			this.state  = state;
			this.flags  = flags;
		}
	}
	
	// Lazily built cache: activity simple name -> config class
	private static HashMap<String, Class<? extends ActivityViewConfig>> activityConfigs;
	
	/**
	 * Chosen by the subclass constructor; decides whether the three shared header rows go in front
	 * of the subclass's own rows.
	 */
	protected final boolean hasHeader;
	/**
	 * Null unless hasHeader is true, so every read of it must be guarded by hasHeader, as
	 * buildViewInfos does.
	 */
	protected final Object[][] headerSpecs;
	/**
	 * Rows in the form {Integer view id, Integer state, Integer flags}, kept in the order the
	 * subclass wrote them.
	 */
	protected final Object[][] viewSpecs;
	/**
	 * Starts null and is created by the first setViewClasses call; maps a view id to an ordered
	 * array of View classes.
	 */
	protected HashMap<Integer, Class<? extends View>[]> viewClassMap;
	
	/**
	 * Stores the subclass's rows as they are, and builds a fresh header table for this instance
	 * when hasHeader is set.
	 */
	protected ActivityViewConfig(boolean hasHeader, Object[][] viewSpecs){
		this.hasHeader  = hasHeader;
		this.viewSpecs  = viewSpecs;
		// The header rows are a text label (name_label) and two buttons (common_back and
		// right_view), all with state 0.
		if (this.hasHeader){
			this.headerSpecs = new Object[][]{
					   {R.id.name_label,      0,  ViewFlags.TEXT                        },
					   {R.id.common_back,     0,  ViewFlags.BUTTON                      },
					   {R.id.right_view,      0,  ViewFlags.BUTTON                      },
			   };
		}else{
			this.headerSpecs = null;
		}
	}
	
	/**
	 * Returns null only when viewSpecs is null. An empty viewSpecs without a header gives an empty
	 * list, and with a header it gives just the three header entries. Header entries always come
	 * first, then the subclass rows in their written order. Rows with the same id are not merged,
	 * so the result can hold one id more than once.
	 */
	protected final ArrayList<ViewInfo> buildViewInfos(){
		if (this.viewSpecs == null) return null;
		ArrayList<ViewInfo> viewInfos = null;
		int size = this.viewSpecs.length;
		// Sizes the list for the largest possible result. For example, TextViewerConfig has 2 rows
		// plus 3 header rows, giving a capacity of 5. Skipped rows only leave that capacity
		// unused.
		if (this.hasHeader) size += this.headerSpecs.length;
		viewInfos = new ArrayList<ViewInfo>(size);
		if (this.hasHeader){
			for (Object[] o : this.headerSpecs){
				// A null row, or a row with no id or no state, is dropped and does not stop the
				// loop.
				if ((o == null) || (o[0] == null) || (o[1] == null)) continue;
				// The three casts unbox Integer values. So a kept row must have a third element,
				// and that element must be non-null, or this line throws.
				ViewInfo viewInfo = new ViewInfo((Integer)o[0], (Integer)o[1], (Integer)o[2]);
				viewInfos.add(viewInfo);
			}
		}
		// The subclass rows follow the same skip rule as the header rows, so the two loops always
		// treat rows the same way.
		for (Object[] o : this.viewSpecs){
			if ((o == null) || (o[0] == null) || (o[1] == null)) continue;
			ViewInfo viewInfo = new ViewInfo((Integer)o[0], (Integer)o[1], (Integer)o[2]);
			viewInfos.add(viewInfo);
		}
		return viewInfos;
	}
	
	/**
	 * Java cannot create a generic array for varargs without an unchecked warning. The warning is
	 * silenced here because the method only returns the array it is given.
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends View>[] classArray(Class<? extends View> ...classes){
		return classes;
	}
	
	/**
	 * Returns null both when no classes were ever set on this config and when none were set for
	 * this id, so callers cannot tell those two cases apart.
	 */
	protected final Class<? extends View>[] getViewClasses(int id){
		return (this.viewClassMap == null) ? null : this.viewClassMap.get(id);
	}
	
	/**
	 * Creates the map even when viewClasses is null. A null array is then ignored. Calling again
	 * with the same id replaces the earlier array, and the varargs array itself is stored.
	 */
	protected final void setViewClasses(int id, Class<? extends View> ...viewClasses){
		if (this.viewClassMap == null)
			this.viewClassMap = new HashMap<Integer, Class<? extends View>[]>();
		if (viewClasses != null)
			this.viewClassMap.put(id, viewClasses);
	}
	
	/**
	 * Returns the one shared map, keyed by activity simple name and holding config classes, not
	 * instances. The map is built on the first call. Later calls return the same mutable object,
	 * so any change a caller makes is seen by every later lookup.
	 */
	public static HashMap<String, Class<? extends ActivityViewConfig>> getActivityConfigs(){
		// The map is filled only once. After that this branch is skipped, and the entries stay as
		// they were on the first call.
		if (activityConfigs == null){
			activityConfigs = new HashMap<String, Class<? extends ActivityViewConfig>>();
			// Keys come from simpleNameOf, which drops the package. Two activities with the same
			// simple name would therefore share one key, and the later put would overwrite the
			// earlier one.
			activityConfigs.put(simpleNameOf(Changdu.class),                    HomeConfig.class);
			activityConfigs.put(simpleNameOf(BookShelfActivity.class),          BookShelfConfig.class);
			activityConfigs.put(simpleNameOf(FileBrowser.class),                FileBrowserConfig.class);
			activityConfigs.put(simpleNameOf(FavoritesActivity.class),          FavoritesConfig.class);
			activityConfigs.put(simpleNameOf(FileTransferActivity.class),       FileTransferConfig.class);
			activityConfigs.put(simpleNameOf(UserLoginActivity.class),          UserLoginConfig.class);
			activityConfigs.put(simpleNameOf(UserRegisterActivity.class),       UserRegisterConfig.class);
			activityConfigs.put(simpleNameOf(MetaDetailActivity.class),         MetaDetailConfig.class);
			activityConfigs.put(simpleNameOf(ContentActivity.class),            ContentConfig.class);
			activityConfigs.put(simpleNameOf(SynopsisActivity.class),           SynopsisConfig.class);
			activityConfigs.put(simpleNameOf(EyestrainActivity.class),          EyestrainConfig.class);
			activityConfigs.put(simpleNameOf(BookMarkDetailActivity.class),     BookMarkDetailConfig.class);
			activityConfigs.put(simpleNameOf(DownloadPanel.class),              DownloadPanelConfig.class);
			activityConfigs.put(simpleNameOf(NewDownloadPanel.class),           NewDownloadPanelConfig.class);
			activityConfigs.put(simpleNameOf(SmsDetailActivity.class),          SmsDetailConfig.class);
			activityConfigs.put(simpleNameOf(UserMessageActivity.class),        UserMessageConfig.class);
			activityConfigs.put(simpleNameOf(AboutActivity.class),              AboutConfig.class);
			activityConfigs.put(simpleNameOf(ShowInfoBrowserActivity.class),    ShowInfoBrowserConfig.class);
			activityConfigs.put(simpleNameOf(Setting.class),                    SettingConfig.class);
			activityConfigs.put(simpleNameOf(ColorSetting.class),               ColorSettingConfig.class);
			activityConfigs.put(simpleNameOf(SettingOther.class),               SettingOtherConfig.class);
			activityConfigs.put(simpleNameOf(TypefaceActivity.class),           TypefaceConfig.class);
			activityConfigs.put(simpleNameOf(SavePowerActivity.class),          SavePowerConfig.class);
			activityConfigs.put(simpleNameOf(SettingReadUIActivity.class),      SettingReadUIConfig.class);
			activityConfigs.put(simpleNameOf(ClearCacheActivity.class),         ClearCacheConfig.class);
			activityConfigs.put(simpleNameOf(SettingTypeSet.class),             SettingTypeSetConfig.class);
			activityConfigs.put(simpleNameOf(SettingFontType.class),            SettingFontTypeConfig.class);
			activityConfigs.put(simpleNameOf(PlugInCenterActivity.class),       PlugInCenterConfig.class);
			activityConfigs.put(simpleNameOf(PlugInDetailActivity.class),       PlugInDetailConfig.class);
			activityConfigs.put(simpleNameOf(CommentActivity.class),            CommentConfig.class);
			activityConfigs.put(simpleNameOf(ReplyCommentActivity.class),       ReplyCommentConfig.class);
			activityConfigs.put(simpleNameOf(TicketActivity.class),             TicketConfig.class);
			activityConfigs.put(simpleNameOf(ReWardActivity.class),             ReWardConfig.class);
			activityConfigs.put(simpleNameOf(TextViewerActivity.class),         TextViewerConfig.class);
			activityConfigs.put(simpleNameOf(ComicActivity.class),              ComicConfig.class);
			activityConfigs.put(simpleNameOf(MagazineActivity.class),           MagazineConfig.class);
			activityConfigs.put(simpleNameOf(EffectActivity.class),             EffectConfig.class);
			activityConfigs.put(simpleNameOf(BookStoreActivity.class),          BookStoreConfig.class);
			activityConfigs.put(simpleNameOf(StyleActivity.class),              StyleConfig.class);
			activityConfigs.put(simpleNameOf(SearchActivity.class),             SearchConfig.class);
			activityConfigs.put(simpleNameOf(SearchFilterActivity.class),       SearchFilterConfig.class);
			activityConfigs.put(simpleNameOf(HastenActivity.class),             HastenConfig.class);
			activityConfigs.put(simpleNameOf(SidebarActivity.class),            SidebarConfig.class);
			activityConfigs.put(simpleNameOf(UserEditActivity.class),           UserEditConfig.class);
			activityConfigs.put(simpleNameOf(UserEditNameActivity.class),       UserEditNameConfig.class);
			activityConfigs.put(simpleNameOf(GiftMoneyDetailsActivity.class),   GiftMoneyDetailsConfig.class);
			activityConfigs.put(simpleNameOf(MyCommentActivity.class),          MyCommentConfig.class);
			activityConfigs.put(simpleNameOf(WebViewBookActivity.class),        WebViewBookConfig.class);
			activityConfigs.put(simpleNameOf(SignDetailsActivity.class),		SignDetailsConfig.class);
			activityConfigs.put(simpleNameOf(MailBindingActivity.class),        MailBindingConfig.class);
			activityConfigs.put(simpleNameOf(ResetPasswardActivity.class),        ResetPasswardConfig.class);
		}
		return activityConfigs;
	}
	
	/**
	 * Returns names such as "Setting", without the package part. It returns null for a null class
	 * instead of throwing.
	 */
	public static String simpleNameOf(Class<?> cls){
		return (cls != null) ? cls.getSimpleName() : null;
	}
	
	//===============================================================================================
	// BEGIN: Children of ActivityViewConfig
	//===============================================================================================
	
	public static class HomeConfig extends ActivityViewConfig{
		/**
		 * No header, just one LIST row, so buildViewInfos gives exactly one entry.
		 */
		protected HomeConfig(){
			super(false, new Object[][]{
					{R.id.tab_group,            0,  ViewFlags.LIST       },
			});
		}
	}
	
	public static class BookShelfConfig extends ActivityViewConfig{
		protected BookShelfConfig(){
			// No header rows are added. The screen's own top label and buttons are listed here
			// instead.
			super(false, new Object[][]{
					{R.id.label_top,                 0,  ViewFlags.TEXT      },
					{R.id.btn_uplevel,               0,  ViewFlags.BUTTON    },
					{R.id.btn_create_book_shortcut,  0,  ViewFlags.BUTTON    },
					{R.id.shelf_viewflowindic,       0,  ViewFlags.LIST      },
			});	
		}
	}
	
	public static class FileBrowserConfig extends ActivityViewConfig{
		protected FileBrowserConfig(){
			// right_text appears twice, once as ARROW and once as TEXT. The result therefore holds
			// two separate entries for that id rather than one entry with the combined mask 64|2.
			// Counting the header, the result has 5 entries.
			super(true, new Object[][]{
					{R.id.right_text,                0,  ViewFlags.ARROW  },
					{R.id.right_text,                0,  ViewFlags.TEXT   },
			});
		}
	}
	
	public static class FavoritesConfig extends ActivityViewConfig{
		protected FavoritesConfig(){
			// The header already adds common_back and right_view as BUTTON. These rows add them
			// again as CHECKBOX, so each of those ids ends up with two entries carrying different
			// flags.
			super(true, new Object[][]{
					{R.id.common_back,           0,  ViewFlags.CHECKBOX  },
					{R.id.right_view,            0,  ViewFlags.CHECKBOX  },
			});
		}
	}
	
	public static class FileTransferConfig extends ActivityViewConfig{
		protected FileTransferConfig(){
			// The empty array is non-null, so buildViewInfos returns the three header entries and
			// nothing else.
			super(true, new Object[][]{});
		}
	}
	
	public static class UserLoginConfig extends ActivityViewConfig{
		protected UserLoginConfig(){
			super(true, new Object[][]{
					{R.id.reset_passward,        0,  ViewFlags.TEXT      },
					{R.id.login,                 0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class UserRegisterConfig extends ActivityViewConfig{
		protected UserRegisterConfig(){
			super(true, new Object[][]{
					{R.id.register,              0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class MetaDetailConfig extends ActivityViewConfig{
		protected MetaDetailConfig(){
			super(true, new Object[][]{});
		}
	}
	
	public static class ContentConfig extends ActivityViewConfig{
		protected ContentConfig(){
			// common_back and right_view repeat the header rows with the same BUTTON flag. Both
			// ids therefore appear twice with identical data, after which comes the PROGRESS row
			// for bar.
			super(true, new Object[][]{
					{R.id.common_back,           0,  ViewFlags.BUTTON     },
					{R.id.right_view,            0,  ViewFlags.BUTTON     },
					{R.id.bar,                   0,  ViewFlags.PROGRESS   },
			});
		}
	}
	
	public static class SynopsisConfig extends ActivityViewConfig{
		protected SynopsisConfig(){
			super(false, new Object[][]{
					{R.id.panel_contain,         0,  ViewFlags.BUTTON    },
					{R.id.name,                  0,  ViewFlags.TEXT      },
					{R.id.btn_ok,                0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class BrightnessConfig extends ActivityViewConfig{
		/**
		 * No header; both seek bars are marked PROGRESS.
		 */
		protected BrightnessConfig(){
			super(false, new Object[][]{
					{R.id.setDaySeekBar,         0,  ViewFlags.PROGRESS  },
					{R.id.setNightSeekBar,       0,  ViewFlags.PROGRESS  },
			});
		}
	}
	
	public static class EyestrainConfig extends ActivityViewConfig{
		protected EyestrainConfig(){
			super(false, new Object[][]{
					{R.id.btn_listen_goto,       0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class BookMarkDetailConfig extends ActivityViewConfig{
		protected BookMarkDetailConfig(){
			super(true, new Object[][]{});
		}
	}
	
	public static class DownloadPanelConfig extends ActivityViewConfig{
		protected DownloadPanelConfig(){
			// Title, divider, progress bar and one button, with no header.
			super(false, new Object[][]{
					{R.id.alertTitle,            0,  ViewFlags.TEXT      },
					{R.id.line,                  0,  ViewFlags.DIVIDER   },
					{R.id.downloadprogress,      0,  ViewFlags.PROGRESS  },
					{R.id.download_button,       0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class NewDownloadPanelConfig extends ActivityViewConfig{
		protected NewDownloadPanelConfig(){
			// Same layout as DownloadPanelConfig except that the button row uses btn_right.
			super(false, new Object[][]{
					{R.id.alertTitle,            0,  ViewFlags.TEXT      },
					{R.id.line,                  0,  ViewFlags.DIVIDER   },
					{R.id.downloadprogress,      0,  ViewFlags.PROGRESS  },
					{R.id.btn_right,             0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class SmsDetailConfig extends ActivityViewConfig{
		protected SmsDetailConfig(){
			super(true, new Object[][]{
					{R.id.btn_send,              0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class UserMessageConfig extends ActivityViewConfig{
		protected UserMessageConfig(){
			// Both rows repeat header entries, so name_label and common_back each appear twice,
			// while right_view appears once.
			super(true, new Object[][]{
					{R.id.name_label,            0,  ViewFlags.TEXT      },
					{R.id.common_back,           0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class AboutConfig extends ActivityViewConfig{
		protected AboutConfig(){
			super(true, new Object[][]{
					{R.id.tv_version,            0,  ViewFlags.TEXT      },
			});
		}
	}
	
	public static class ShowInfoBrowserConfig extends ActivityViewConfig{
		protected ShowInfoBrowserConfig(){
			// No header. back and shop_toolbar_search are marked CHECKBOX, not BUTTON.
			super(false, new Object[][]{
					{R.id.back,                  0,  ViewFlags.CHECKBOX  },
					{R.id.name_label,            0,  ViewFlags.TEXT      },
					{R.id.shop_toolbar_search,   0,  ViewFlags.CHECKBOX  },
					{R.id.btn_close,             0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class SettingConfig extends ActivityViewConfig{
		protected SettingConfig(){
			super(true, new Object[][]{
					{R.id.setting_view_teb_font,  0,  ViewFlags.BUTTON   },
					{R.id.setting_view_teb_other, 0,  ViewFlags.BUTTON   },
			});
		}
	}
	
	public static class ColorSettingConfig extends ActivityViewConfig{
		protected ColorSettingConfig(){
			// Nine TEXT rows with no header, so buildViewInfos returns nine entries.
			super(false, new Object[][]{
					{R.id.theme_assist_value,      0,  ViewFlags.TEXT     },
					{R.id.theme_daymode_value,     0,  ViewFlags.TEXT     },
					{R.id.theme_nightmode_value,   0,  ViewFlags.TEXT     },
					{R.id.sound_type_value,        0,  ViewFlags.TEXT     },
					{R.id.font_size_value,         0,  ViewFlags.TEXT     },
					{R.id.font_style_value,        0,  ViewFlags.TEXT     },
					{R.id.font_spacing_value,      0,  ViewFlags.TEXT     },
					{R.id.line_spacing_value,      0,  ViewFlags.TEXT     },
					{R.id.font_type_value,         0,  ViewFlags.TEXT     },
			});
		}
	}
	
	public static class SettingOtherConfig extends ActivityViewConfig{
		protected SettingOtherConfig(){
			// Mixes TEXT, CHECKBOX and BUTTON rows, ten in total, with no header.
			super(false, new Object[][]{
					{R.id.page_setting,                0,  ViewFlags.TEXT      },
					{R.id.text_shelf_sort,             0,  ViewFlags.TEXT      },
					{R.id.text_orientation,            0,  ViewFlags.TEXT      },
					{R.id.text_eye_strain,             0,  ViewFlags.TEXT      },
					{R.id.text_keep_screen_on,         0,  ViewFlags.TEXT      },
					{R.id.save_power_set_show,         0,  ViewFlags.TEXT      },
					{R.id.checkbox_download_animation, 0,  ViewFlags.CHECKBOX  },
					{R.id.checkbox_download_sound,     0,  ViewFlags.CHECKBOX  },
					{R.id.back_default_setting,        0,  ViewFlags.BUTTON    },
					{R.id.text_about_num,              0,  ViewFlags.TEXT      },
			});
		}
	}
	
	public static class TypefaceConfig extends ActivityViewConfig{
		protected TypefaceConfig(){
			super(true, new Object[][]{
					{R.id.btn_typeface_use_radio,      0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class SavePowerConfig extends ActivityViewConfig{
		protected SavePowerConfig(){
			super(true, new Object[][]{
					{R.id.checkbox_save_power,         0,  ViewFlags.CHECKBOX  },
			});
		}
	}
	
	public static class SettingReadUIConfig extends ActivityViewConfig{
		protected SettingReadUIConfig(){
			super(true, new Object[][]{
					{R.id.screen_checkbox,         0,  ViewFlags.CHECKBOX },
					{R.id.chapter_name_checkbox,   0,  ViewFlags.CHECKBOX },
					{R.id.read_detail_checkbox,    0,  ViewFlags.CHECKBOX },
					{R.id.right_side_checkbox,     0,  ViewFlags.CHECKBOX },
			});
		}
	}
	
	public static class ClearCacheConfig extends ActivityViewConfig{
		protected ClearCacheConfig(){
			// Two BUTTON rows sit on either side of the PROGRESS row, in the order they are
			// written.
			super(false, new Object[][]{
					{R.id.alertTitle,              0,  ViewFlags.TEXT      },
					{R.id.line,                    0,  ViewFlags.DIVIDER   },
					{R.id.btn_clear_ok,            0,  ViewFlags.BUTTON    },
					{R.id.pgb_clear,               0,  ViewFlags.PROGRESS  },
					{R.id.btn_pg_cancel,           0,  ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class SettingTypeSetConfig extends ActivityViewConfig{
		protected SettingTypeSetConfig(){
			// 17 rows plus 3 header rows give 20 entries. The three scale_ rows are marked LIST.
			super(true, new Object[][]{
					{R.id.btn_turn_page_ud,          0, ViewFlags.TEXT      },
					{R.id.btn_turn_page_lr,          0, ViewFlags.TEXT      },
					{R.id.scale_indent,              0, ViewFlags.LIST      },
					{R.id.scale_empty,               0, ViewFlags.LIST      },
					{R.id.scale_paragrah_distance,   0, ViewFlags.LIST      },
					{R.id.btn_padding_top_sub,       0, ViewFlags.BUTTON    },
					{R.id.btn_padding_top_add,       0, ViewFlags.BUTTON    },
					{R.id.btn_padding_bottom_sub,    0, ViewFlags.BUTTON    },
					{R.id.btn_padding_bottom_add,    0, ViewFlags.BUTTON    },
					{R.id.btn_padding_left_sub,      0, ViewFlags.BUTTON    },
					{R.id.btn_padding_left_add,      0, ViewFlags.BUTTON    },
					{R.id.btn_padding_right_sub,     0, ViewFlags.BUTTON    },
					{R.id.btn_padding_right_add,     0, ViewFlags.BUTTON    },
					{R.id.seekbar_padding_top,       0, ViewFlags.PROGRESS  },
					{R.id.seekbar_padding_bottom,    0, ViewFlags.PROGRESS  },
					{R.id.seekbar_padding_left,      0, ViewFlags.PROGRESS  },
					{R.id.seekbar_padding_right,     0, ViewFlags.PROGRESS  },
			});
		}
	}
	
	public static class SettingFontTypeConfig extends ActivityViewConfig{
		protected SettingFontTypeConfig(){
			// No header. back_button is listed as an ordinary BUTTON row.
			super(false, new Object[][]{
					{R.id.back_button,               0, ViewFlags.BUTTON   },
					{R.id.colorgrid_title,           0, ViewFlags.TEXT     },
					{R.id.fond_bold_selected,        0, ViewFlags.BUTTON   },
					{R.id.font_italy_selected,       0, ViewFlags.BUTTON   },
					{R.id.font_underline_selected,   0, ViewFlags.BUTTON   },
			});
		}
	}
	
	public static class PlugInCenterConfig extends ActivityViewConfig{
		protected PlugInCenterConfig(){
			super(true, new Object[][]{});
		}
	}
	
	public static class PlugInDetailConfig extends ActivityViewConfig{
		protected PlugInDetailConfig(){
			// img_state is marked CHECKBOX, next to a BUTTON row and a PROGRESS row.
			super(true, new Object[][]{
					{R.id.img_state,                 0, ViewFlags.CHECKBOX  },
					{R.id.btn_uninstall,             0, ViewFlags.BUTTON    },
					{R.id.pgb_installing,            0, ViewFlags.PROGRESS  },
			});
		}
	}
	
	public static class CommentConfig extends ActivityViewConfig{
		protected CommentConfig(){
			// No header. This screen has its own back, send and title rows.
			super(false, new Object[][]{
					{R.id.tv_back,                   0, ViewFlags.BUTTON    },
					{R.id.tv_send,                   0, ViewFlags.BUTTON    },
					{R.id.tv_title,                  0, ViewFlags.TEXT      },
			});
		}
	}
	
	public static class ReplyCommentConfig extends ActivityViewConfig{
		protected ReplyCommentConfig(){
			super(false, new Object[][]{
					{R.id.tv_back,                    0, ViewFlags.BUTTON    },
					{R.id.tv_send,                    0, ViewFlags.BUTTON    },
					{R.id.tv_title,                   0, ViewFlags.TEXT      },
			});
		}
	}
	
	public static class TicketConfig extends ActivityViewConfig{
		protected TicketConfig(){
			// Same three rows as CommentConfig, plus two TEXT rows.
			super(false, new Object[][]{
					{R.id.tv_back,                   0, ViewFlags.BUTTON    },
					{R.id.tv_send,                   0, ViewFlags.BUTTON    },
					{R.id.tv_title,                  0, ViewFlags.TEXT      },
					{R.id.tv_balance,                0, ViewFlags.TEXT      },
					{R.id.reward_now,                0, ViewFlags.TEXT      },
			});
		}
	}
	
	public static class ReWardConfig extends ActivityViewConfig{
		protected ReWardConfig(){
			super(false, new Object[][]{
					{R.id.tv_back,                   0, ViewFlags.BUTTON    },
					{R.id.tv_send,                   0, ViewFlags.BUTTON    },
					{R.id.tv_title,                  0, ViewFlags.TEXT      },
					{R.id.tv_balance,                0, ViewFlags.TEXT      },
			});
		}
	}
	
	public static class TextViewerConfig extends ActivityViewConfig{
		protected TextViewerConfig(){
			// main_menu carries three kinds at once: SCROLL|ARROW|TEXT = 4096+64+2 = 4162. Any
			// hasFlag check on this row for one of those three is true.
			super(true, new Object[][]{
					{R.id.main_menu,                 0, ViewFlags.SCROLL | ViewFlags.ARROW | ViewFlags.TEXT },
					{R.id.ib_webbook_toorg,          0, ViewFlags.TEXT      },
			});
			// This runs after super, so the base constructor has already returned and the map is
			// created here. The three classes are stored in this order for main_menu and returned
			// in the same order by getViewClasses.
			this.setViewClasses(R.id.main_menu,
					LinearLayout.class,
					LinearLayout.class,
					TextView.class
			);
		}
	}
	
	public static class ComicConfig extends ActivityViewConfig{
		protected ComicConfig(){
			super(false, new Object[][]{
					{R.id.main_comic_topbar_back,    0, ViewFlags.BUTTON    },
					{R.id.main_comic_topbar_title,   0, ViewFlags.TEXT      },
					{R.id.main_comic_content,        0, ViewFlags.CHECKBOX  },
					{R.id.jump_previous,             0, ViewFlags.BUTTON    },
					{R.id.jump_seekbar,              0, ViewFlags.PROGRESS  },
					{R.id.jump_next,                 0, ViewFlags.BUTTON    },
					{R.id.left_rotate,               0, ViewFlags.ARROW     },
					{R.id.right_rotate,              0, ViewFlags.ARROW     },
			});
		}
	}
	
	public static class MagazineConfig extends ActivityViewConfig{
		protected MagazineConfig(){
			super(false, new Object[][]{
					{R.id.tool,                      0, ViewFlags.SCROLL | ViewFlags.ARROW | ViewFlags.TEXT },
					{R.id.jumpSeekBar,               0, ViewFlags.PROGRESS  },
			});
			this.setViewClasses(R.id.tool,
					LinearLayout.class,
					LinearLayout.class,
					TextView.class
			);
		}
	}
	
	public static class EffectConfig extends ActivityViewConfig{
		protected EffectConfig(){
			// With the header, the result is the three header entries followed by the two TEXT
			// labels.
			super(true, new Object[][]{
					{R.id.turn_choose_label,         0, ViewFlags.TEXT      },
					{R.id.speek_choose_label,        0, ViewFlags.TEXT      },
			});
		}
	}
	
	public static class BookStoreConfig extends ActivityViewConfig{
		protected BookStoreConfig(){
			super(false, new Object[][]{
					{R.id.top_table_group,           0, ViewFlags.LIST     },
			});
		}
	}
	
	public static class StyleConfig extends ActivityViewConfig{
		protected StyleConfig(){
			// back, search and share are CHECKBOX while right_view is BUTTON. With no header,
			// right_view appears only once.
			super(false, new Object[][]{
					{R.id.style_content,             0, ViewFlags.LIST       },
					{R.id.style_title,               0, ViewFlags.TEXT       },
					{R.id.back,                      0, ViewFlags.CHECKBOX   },
					{R.id.right_view,                0, ViewFlags.BUTTON     },
					{R.id.search,                    0, ViewFlags.CHECKBOX   },
					{R.id.share,                     0, ViewFlags.CHECKBOX   },
			});
		}
	}
	
	public static class SearchConfig extends ActivityViewConfig{
		protected SearchConfig(){
			// Shares the style_content id with StyleConfig; each config builds its own separate
			// ViewInfo for it.
			super(false, new Object[][]{
					{R.id.style_content,             0, ViewFlags.LIST      },
					{R.id.right,                     0, ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class SearchHomeConfig extends ActivityViewConfig{
		protected SearchHomeConfig(){
			super(false, new Object[][]{
					{R.id.btn_search,                0, ViewFlags.BUTTON    },
					{R.id.btn_search_service,        0, ViewFlags.TEXT      },
					{R.id.btn_search_history,        0, ViewFlags.TEXT      },
			});
		}
	}
	
	public static class SearchFilterConfig extends ActivityViewConfig{
		protected SearchFilterConfig(){
			// Header rows plus one confirm button give four entries.
			super(true, new Object[][]{
					{R.id.btn_confirm,               0, ViewFlags.BUTTON    },
			});
		}
	}
	
	public static class SortConfig extends ActivityViewConfig{
		protected SortConfig(){
			// All four rows are CHECKBOX, including the rdo_ rows.
			super(false, new Object[][]{
					{R.id.chk_folder_site,           0, ViewFlags.CHECKBOX  },
					{R.id.rdo_fname,                 0, ViewFlags.CHECKBOX  },
					{R.id.rdo_lib_time,              0, ViewFlags.CHECKBOX  },
					{R.id.rdo_read_time,             0, ViewFlags.CHECKBOX  },
			});
		}
	}
	
	public static class SimpleRightConfig extends ActivityViewConfig{
		protected SimpleRightConfig(){
			super(false, new Object[][]{
					{R.id.right,                     0, ViewFlags.BUTTON   },
			});
		}
	}
	
	public static class HastenConfig extends ActivityViewConfig{
		protected HastenConfig(){
			// tv_send has both BUTTON and TEXT, giving a mask of 8|2 = 10. hasFlag(10, BUTTON) and
			// hasFlag(10, TEXT) are both true.
			super(false, new Object[][]{
					{R.id.tv_back,                   0, ViewFlags.BUTTON    },
					{R.id.tv_title,                  0, ViewFlags.TEXT      },
					{R.id.tv_send,                   0, ViewFlags.BUTTON    | ViewFlags.TEXT},
					{R.id.tv_balance,                0, ViewFlags.TEXT      },
					{R.id.tv_userName,               0, ViewFlags.TEXT      },
			});
		}
	}
	
	public static class ProgressConfig extends ActivityViewConfig{
		protected ProgressConfig(){
			// Two ARROW rows on either side of a TEXT row, followed by one PROGRESS row.
			super(false, new Object[][]{
					{R.id.button_backwark,           0, ViewFlags.ARROW     },
					{R.id.tv_percent,                0, ViewFlags.TEXT      },
					{R.id.button_forware,            0, ViewFlags.ARROW     },
					{R.id.seek,                      0, ViewFlags.PROGRESS  },
			});
		}
	}
	
	public static class SidebarConfig extends ActivityViewConfig{
		protected SidebarConfig(){
			super(false, new Object[][]{
					{R.id.style_title,               0, ViewFlags.TEXT         },
					{R.id.back,                      0, ViewFlags.CHECKBOX     },
					{R.id.search,                    0, ViewFlags.CHECKBOX     },
					{R.id.share,                     0, ViewFlags.CHECKBOX     },
			});
		}
	}
	
	public static class PhotoChoiceConfig extends ActivityViewConfig{
		protected PhotoChoiceConfig(){
			super(false, new Object[][]{
					{R.id.ly_from_camera,            0, ViewFlags.BUTTON         },
					{R.id.ly_from_gallery,           0, ViewFlags.BUTTON         },
			});
		}
	}
	
	public static class AlertDialogConfig extends ActivityViewConfig{
		protected AlertDialogConfig(){
			// Title, divider and three buttons. These ids are not header rows, and hasHeader is
			// false.
			super(false, new Object[][]{
					{R.id.alertTitle,                0, ViewFlags.TEXT         },
					{R.id.titleDivider,              0, ViewFlags.DIVIDER      },
					{R.id.button1,                   0, ViewFlags.BUTTON       },
					{R.id.button2,                   0, ViewFlags.BUTTON       },
					{R.id.button3,                   0, ViewFlags.BUTTON       },
			});
		}
	}
	
	public static class UserEditConfig extends ActivityViewConfig{
		protected UserEditConfig(){
			// hasHeader is false, yet name_label and common_back are listed directly. The result
			// has those two entries but no right_view entry.
			super(false, new Object[][]{
					{R.id.name_label,                0, ViewFlags.TEXT         },
					{R.id.common_back,               0, ViewFlags.BUTTON       },
					{R.id.lchangeuser,               0, ViewFlags.BUTTON       },
			});
		}
	}
	
	public static class UserEditNameConfig extends ActivityViewConfig{
		protected UserEditNameConfig(){
			super(false, new Object[][]{
					{R.id.name_label,                0, ViewFlags.TEXT         },
					{R.id.common_back,               0, ViewFlags.BUTTON       },
			});
		}
	}
	
	public static class GiftMoneyDetailsConfig extends ActivityViewConfig{
		protected GiftMoneyDetailsConfig(){
			super(false, new Object[][]{
					{R.id.name_label,                0, ViewFlags.TEXT         },
					{R.id.common_back,               0, ViewFlags.BUTTON       },
			});
		}
	}
	
	public static class MyCommentConfig extends ActivityViewConfig{
		protected MyCommentConfig(){
			super(false, new Object[][]{
					{R.id.name_label,                0, ViewFlags.TEXT         },
					{R.id.common_back,               0, ViewFlags.BUTTON       },
			});
		}
	}
	
	public static class WebViewBookConfig extends ActivityViewConfig{
		protected WebViewBookConfig(){
			super(false, new Object[][]{
					{R.id.name_label,                0, ViewFlags.TEXT         },
					{R.id.common_back,               0, ViewFlags.BUTTON       },
			});	
		}
	}
	
	public static class SignDetailsConfig extends ActivityViewConfig{
		protected SignDetailsConfig(){
			super(false, new Object[][]{
					{R.id.name_label,                0, ViewFlags.TEXT         },
					{R.id.common_back,               0, ViewFlags.BUTTON       },
			});	
		}
	}
	
	public static class ListenControlConfig extends ActivityViewConfig{
		protected ListenControlConfig(){
			// Besides the two TEXT rows, one BUTTON row and two PROGRESS rows are listed, with no
			// header.
			super(false, new Object[][]{
					{R.id.LinearLayoutListener,      0, ViewFlags.BUTTON       },
					{R.id.listen_progress_seekBar,   0, ViewFlags.PROGRESS     },
					{R.id.listen_volume_seekBar,     0, ViewFlags.PROGRESS     },
					{R.id.TextViewPercent,           0, ViewFlags.TEXT         },
					{R.id.TextViewPercent2,          0, ViewFlags.TEXT         },
			});	
		}
	}
	
	public static class BookmarkContentConfig extends ActivityViewConfig{
		protected BookmarkContentConfig(){
			// txt_bookmark and txt_content carry BUTTON|CHECKBOX = 8|16 = 24, so both kinds test
			// true for those rows.
			super(false, new Object[][]{
					{R.id.top_back,                  0, ViewFlags.CHECKBOX     },
					{R.id.txt_bookmark,              0, ViewFlags.BUTTON | ViewFlags.CHECKBOX  },
					{R.id.txt_content,               0, ViewFlags.BUTTON | ViewFlags.CHECKBOX  },
					{R.id.name_label,                0, ViewFlags.TEXT         },
			});
		}
	}
	
	public static class PagedConfig extends ActivityViewConfig{
		protected PagedConfig(){
			super(false, new Object[][]{
					{R.id.btn_push_chapter,          0, ViewFlags.BUTTON       },
					{R.id.paged_view,                0, ViewFlags.LIST         },
			});
		}
	}
	
	public static class TabConfig extends ActivityViewConfig{
		protected TabConfig(){
			super(false, new Object[][]{
					{R.id.btn_tab_recommend,         0, ViewFlags.BUTTON       },
					{R.id.btn_tab_unfinish,          0, ViewFlags.BUTTON       },
			});
		}
	}
	
	public static class ResetPasswardConfig extends ActivityViewConfig{
		protected ResetPasswardConfig(){
			// Only forget_ps is added to the usual name_label and common_back rows, all without
			// the header table.
			super(false, new Object[][]{
					{R.id.name_label,           0, ViewFlags.TEXT     },
					{R.id.common_back,           0, ViewFlags.BUTTON       },
					{R.id.forget_ps,           0, ViewFlags.TEXT     },
			});
		}
	}
	
	public static class MailBindingConfig extends ActivityViewConfig{
		protected MailBindingConfig(){
			super(false, new Object[][]{
					{R.id.name_label,           0, ViewFlags.TEXT     },
					{R.id.common_back,           0, ViewFlags.BUTTON       },
			});	
		}
	}
	
	public static class MenuConfig extends ActivityViewConfig{
		protected MenuConfig(){
			// Six rows, each ARROW|TEXT = 64|2 = 66, giving six entries with no header.
			super(false, new Object[][]{
					{R.id.menu_item_1,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.menu_item_2,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.menu_item_3,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.menu_item_4,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.menu_item_5,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.menu_item_6,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
			});	
		}
	}
	
	public static class VipMenuConfig extends ActivityViewConfig{
		protected VipMenuConfig(){
			// Same 66 mask as MenuConfig, over eight vip_menu_item rows, giving eight entries.
			super(false, new Object[][]{
					{R.id.vip_menu_item_1,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.vip_menu_item_2,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.vip_menu_item_3,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.vip_menu_item_4,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.vip_menu_item_5,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.vip_menu_item_6,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.vip_menu_item_7,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
					{R.id.vip_menu_item_8,           0, ViewFlags.ARROW     | ViewFlags.TEXT       },
			});	
		}
	}
	
	//===============================================================================================
	// END: Children of ActivityViewConfig
	//===============================================================================================
}
