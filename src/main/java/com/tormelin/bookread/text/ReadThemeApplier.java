/*
 * Applies the current skin and day/night mode to the reading screen's top bar, search bar, bottom
 * menu, listen panel, slide buttons, recommendation panel and jump panel. The constructor finds
 * and caches the views of the main bars once; each apply method then compares a stored skin index
 * with SettingManager's and re-themes only when it differs or when forced. Resources are looked up
 * by name through ThemeHelper for the active mode, and most sections end by letting SkinManager
 * apply the matching ActivityViewConfig. Three separate index fields let the main bars, the jump
 * panel and the recommendation panel each catch up on their own.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.common.ThemeHelper;
import com.tormelin.setting.SettingManager;
import com.tormelin.sensor.SkinManager;
import com.tormelin.sensor.ThemeCacheManager;
import com.tormelin.sensor.ActivityViewConfig.BookmarkContentConfig;
import com.tormelin.sensor.ActivityViewConfig.ListenControlConfig;
import com.tormelin.sensor.ActivityViewConfig.PagedConfig;
import com.tormelin.sensor.ActivityViewConfig.ProgressConfig;
import com.fenlevel.swreader.R;

public class ReadThemeApplier 
{
    
    /**
     * Each starts at -1, so the first call counts as a change unless the current skin index is
     * also -1.
     */
    private int panelThemeIndex = -1;
    private int menuThemeIndex = -1;
    private int recommendThemeIndex = -1;
    /**
     * Last skin cache key seen by applyReadMenuTheme; it starts null and is replaced whenever
     * SkinManager reports a change against it.
     */
    private String cacheKey;
    
    private Activity activity;
    
    private View topBar;
    private ImageView topBackButton;
    private ImageView bookmarkButton;
    private ImageView contentButton;
    private TextView titleLabel;
    
    private View searchPanel;
    private EditText keywordEdit;
    private Button searchButton;
    
    private View mainMenu;
    private View menuDivider;
    
    private ImageView rightButton;
    private TextView webbookButton;
    
	/**
	 * Views are looked up here, once, so the activity's layout must already be set; otherwise the
	 * cached fields stay null and the later apply calls fail on them.
	 */
	public ReadThemeApplier(Activity activity) 
	{
		this.activity = activity;
		onInitEmpty();
		initViews();
	}
	
	/**
	 * Re-themes the five sections when the skin index moved since the last call or isForce is set,
	 * and returns whether it did. For example, with panelThemeIndex 2 and the setting now 3 it
	 * stores 3 and returns true; a second call with isForce false then returns false.
	 */
	public boolean applyThemeIfChanged(boolean isForce) 
	{
	    boolean themeChanged = false;
	    if (panelThemeIndex != SettingManager.getInstance().getSkinIndex()) 
	    {
           panelThemeIndex = SettingManager.getInstance().getSkinIndex();
           themeChanged = true;
        }
	    
	    // isForce re-applies without touching the stored index; a day/night switch that leaves the
	    // skin index unchanged is only picked up this way, because the mode is not part of the
	    // comparison.
	    if (themeChanged || isForce) 
	    {
	        // Mode is read once and passed down, so every section in this pass uses the same
	        // value.
	        boolean isDayMode = SettingManager.getInstance().isDayMode();
	        applyTopBarTheme(isDayMode);
	        applySearchBarTheme(isDayMode);
	        applyBottomMenuTheme(isDayMode);
	        applyListenPanelTheme(isDayMode);
	        applySlidePanelTheme(isDayMode);
	        return true;
        }
	    return false;
    }
	
	/**
	 * 推荐界面的皮肤修改
	 */
	public void applyRecommendTheme()
	{		
	    // Tracked by its own index, so this panel is re-themed only the first time it is shown
	    // under a new skin; a forced refresh of the main bars does not reset it.
	    if (activity!=null && recommendThemeIndex != SettingManager.getInstance().getSkinIndex()) 
        {
            recommendThemeIndex = SettingManager.getInstance().getSkinIndex();
            boolean isDayMode = SettingManager.getInstance().isDayMode();
            activity.findViewById(R.id.panel_recommend_content).setBackgroundResource(
                    isDayMode ? R.color.common_background:R.color.dn_night_common_background);
            activity.findViewById(R.id.panel_notify_me_by_new_chapter).setBackgroundResource(
                    isDayMode ? R.color.common_background:R.color.dn_night_common_background);
            // Resolved to a color value because setTextColor(int) takes a color, not a resource
            // id.
            int textColor = activity.getResources().getColor(
                    isDayMode ? R.color.uniform_black : R.color.uniform_light_gray);
            ((TextView)activity.findViewById(R.id.label_push_chapter)).setTextColor(textColor);
            activity.findViewById(R.id.push_driver).setBackgroundResource(
                    ThemeHelper.getResId("drawable", "menu_bottom_repeat_driver_horizontal", isDayMode));
            activity.findViewById(R.id.btn_push_chapter).setBackgroundDrawable(
                    ThemeHelper.getDrawable("checkbox_2_selector", R.drawable.checkbox_2_selector, isDayMode));
            activity.findViewById(R.id.tab_center_separator).setBackgroundResource(
                    isDayMode ? R.drawable.title_center_separator : R.drawable.dn_night_title_center_separator);
            
            Button buttonRecommend = (Button)activity.findViewById(R.id.btn_tab_recommend);
            Button buttonUnfinish = (Button)activity.findViewById(R.id.btn_tab_unfinish);
            int buttonBg = ThemeHelper.getResId("drawable", "title_selector", R.drawable.title_selector, isDayMode);
            buttonRecommend.setBackgroundResource(buttonBg);
            buttonUnfinish.setBackgroundResource(buttonBg);
            activity.findViewById(R.id.panel_tab_fill).setBackgroundResource(
                    ThemeHelper.getResId("drawable", "title_unsel", R.drawable.title_unsel, isDayMode));
            // Both tab buttons share one ColorStateList, so their state colors come from the same
            // selector.
            ColorStateList colorList = ApplicationInit.appContext.getResources().getColorStateList(
                    isDayMode ? (R.color.uniform_light_gray_black_selector) : (R.color.dn_night_recommend_tab_title_selector));
            buttonRecommend.setTextColor(colorList);
            buttonUnfinish.setTextColor(colorList);
            
            // Runs after the mode resources above, so any view it also styles ends up with its
            // setting.
            SkinManager.getInstance().applyActivitySkin(PagedConfig.class, activity, false);
        }
	}
	
	/**
	 * 跳转进度面板的皮肤修改，皮肤序号或皮肤缓存变化时才刷新
	 */
	public void applyReadMenuTheme()
	{
	    // Two triggers are checked separately: a new skin index, or SkinManager reporting the
	    // cached key as changed. Both checks always run, so each stored value is updated even when
	    // the other has already fired.
	    if (activity != null) 
	    {
	        boolean isSkinChanged = false;
	        if (menuThemeIndex != SettingManager.getInstance().getSkinIndex()) 
            {
                menuThemeIndex = SettingManager.getInstance().getSkinIndex();
                isSkinChanged = true;
            }
	        if (SkinManager.isSkinChanged(cacheKey)) 
	        {
                // Remembers the current key from ThemeCacheManager for the next isSkinChanged
                // check.
                this.cacheKey = ThemeCacheManager.getSkinKey();
                isSkinChanged = true;
            }
	        
	        if (isSkinChanged) 
	        {
	            boolean isDayMode = SettingManager.getInstance().isDayMode();
	            TextView backwardTv = (TextView)activity.findViewById(R.id.button_backwark);
	            backwardTv.setCompoundDrawablesWithIntrinsicBounds(
	                    ThemeHelper.getResId("drawable", "btn_sub_selector", R.drawable.btn_sub_selector, isDayMode), 0, 0, 0);
	            
	            // The cached top-bar content button is re-skinned here as well, each time this
	            // panel refreshes.
	            SkinManager.getInstance().applyViewSkin(contentButton, 64, false);
	            
	            TextView forwardTv = (TextView)activity.findViewById(R.id.button_forware);
	            forwardTv.setCompoundDrawablesWithIntrinsicBounds(
	                    0, 0, ThemeHelper.getResId("drawable", "btn_add_selector", R.drawable.btn_add_selector, isDayMode), 0);
	            
	            ThemeHelper.applySeekBarStyle((SeekBar)activity.findViewById(R.id.seek), isDayMode);
	            TextView percentTv = (TextView)activity.findViewById(R.id.tv_percent);
	            percentTv.setBackgroundResource(ThemeHelper.getResId("drawable", "tv_percent_bg", isDayMode));
	            percentTv.setTextColor(ThemeHelper.getColor("tv_percent_text", isDayMode));
	            
	            // The jump panel uses the same text_buttom_bg background name as the listen panel.
	            activity.findViewById(R.id.jump_panel).setBackgroundResource(
	                    ThemeHelper.getResId("drawable", "text_buttom_bg", isDayMode));
	            
	            SkinManager.getInstance().applyActivitySkin(ProgressConfig.class, activity, false);
            }
        }
	}
	
	/**
	 * Both slide buttons get their mode drawables first and are then handed to SkinManager;
	 * webbookButton, a TextView, receives only a background.
	 */
	private void applySlidePanelTheme(boolean isDayMode)
	{
	    rightButton.setBackgroundResource(ThemeHelper.getResId("drawable", "slid_img_bg", isDayMode));
	    rightButton.setImageResource(ThemeHelper.getResId("drawable", "slid_img_src_selector", isDayMode));
	    SkinManager.getInstance().applySlideButtonSkin(rightButton, false);
	    webbookButton.setBackgroundResource(ThemeHelper.getResId("drawable", "slid_img_bg_web", isDayMode));
	    SkinManager.getInstance().applySlideButtonSkin(webbookButton, false);
	}
	
	/**
	 * Returns at once when the layout has no listen panel, so applyThemeIfChanged can call it on
	 * layouts without one.
	 */
	public void applyListenPanelTheme(boolean isDayMode)
	{
		if(activity.findViewById(R.id.LinearLayoutListener) ==null )
			return;
		
		activity.findViewById(R.id.LinearLayoutListener).setBackgroundResource(
		        ThemeHelper.getResId("drawable", "text_buttom_bg", isDayMode));

        ThemeHelper.applySeekBarStyle((SeekBar)activity.findViewById(R.id.listen_progress_seekBar), isDayMode);
        ThemeHelper.applySeekBarStyle((SeekBar)activity.findViewById(R.id.listen_volume_seekBar), isDayMode);
        
        activity.findViewById(R.id.img_stop_watch).setBackgroundResource(
                ThemeHelper.getResId("drawable", "btn_stop_watch", isDayMode));
        activity.findViewById(R.id.bt_exit_read).setBackgroundResource(
                ThemeHelper.getResId("drawable", "btn_read_exit", isDayMode));
        
        activity.findViewById(R.id.ll_time_list).setBackgroundResource(
                ThemeHelper.getResId("drawable", "bottom_time_bg", isDayMode));
        
        // Up to ten line_N ids are looked up by name. A name missing from the resources yields 0
        // and a view missing from this layout yields null; both are skipped. For example, with
        // line_1 to line_4 defined, i from 5 to 10 does nothing.
        int lineBgId = ThemeHelper.getResId("drawable", "menu_bottom_repeat_driver_horizontal", isDayMode);
        for(int i=1; i<=10; i++)
        {
            int id = ApplicationInit.appContext.getResources().getIdentifier("line_"+i, "id", ApplicationInit.appContext.getPackageName());
            if (id!=0) 
            {
                View v = activity.findViewById(id);
                if(v!=null) v.setBackgroundResource(lineBgId);
            }        
        }
        
        ((TextView)activity.findViewById(R.id.TextViewPercent)).setTextColor(ThemeHelper.getColor("play_percent", isDayMode));
        ((TextView)activity.findViewById(R.id.TextViewPercent2)).setTextColor(ThemeHelper.getColor("play_percent", isDayMode));
        
        SkinManager.getInstance().applyActivitySkin(ListenControlConfig.class, activity, false);
    }

    /**
     * The back button gets the same selector in both modes. The drawable it replaces is read first
     * and released only after the swap, so the view never holds the released drawable.
     */
    private void applyTopBarTheme(boolean isDayMode)
    {
        topBar.setBackgroundResource(
                ThemeHelper.getResId("drawable", "menu_top_bg", R.drawable.topbar_bg, isDayMode));
        
        Drawable oldBackDrawable = topBackButton.getDrawable();
        int backBtnBg = R.drawable.btn_topbar_back_icon_selector;
        topBackButton.setImageResource(backBtnBg);
        if (oldBackDrawable != null) 
        {
            SkinManager.getInstance().releaseDrawable(oldBackDrawable, false);
        }
        
        bookmarkButton.setBackgroundResource(
                ThemeHelper.getResId("drawable", "menu_top_btn_bg_selector", isDayMode));
        bookmarkButton.setImageResource(
                ThemeHelper.getResId("drawable", "menu_top_bookmark_selector", isDayMode));
        
        contentButton.setBackgroundResource(
                ThemeHelper.getResId("drawable", "menu_top_btn_bg_selector", isDayMode));
        contentButton.setImageResource(
                ThemeHelper.getResId("drawable", "menu_top_content_selector", isDayMode));
        
        // Title color is looked up by name for the mode and loaded as a ColorStateList, so
        // state-dependent colors are kept.
        ColorStateList colorList = ApplicationInit.appContext.getResources().getColorStateList(
                ThemeHelper.getResId("color", "menu_top_title", isDayMode));
        titleLabel.setTextColor(colorList);

        SkinManager.getInstance().applyActivitySkin(BookmarkContentConfig.class, activity, false);
    }
    
    private void applySearchBarTheme(boolean isDayMode)
    {
    	// Uses the same menu_top_bg lookup as the top bar, so the two panels share one background.
    	searchPanel.setBackgroundResource(
    	        ThemeHelper.getResId("drawable", "menu_top_bg", R.drawable.topbar_bg, isDayMode));
    	keywordEdit.setBackgroundResource(ThemeHelper.getResId("drawable", "edit_bg", isDayMode));
    	keywordEdit.setTextColor(ThemeHelper.getColor("search_text", isDayMode));
    	
    	searchButton.setBackgroundResource(ThemeHelper.getResId("drawable", "btn_search_selector",
    	        R.drawable.btn_topbar_edge_selector, isDayMode));
    	searchButton.setTextColor(ThemeHelper.getColor("search_btn_text", isDayMode));
    	
    	SkinManager.getInstance().applyButtonSkin(searchButton, false);
    }
    
    private void applyBottomMenuTheme(boolean isDayMode)
    {
    	mainMenu.setBackgroundResource(ThemeHelper.getResId("drawable", "menu_bottom_bg", isDayMode));
    	menuDivider.setBackgroundResource(ThemeHelper.getResId("drawable", 
    	        "menu_bottom_repeat_driver_horizontal", isDayMode));
    	
    	// Menu items text_menu_item_1 to text_menu_item_10 are found by name. When an id exists in
    	// the resources, its view is cast and used without a null check, so every such id must be
    	// present in this layout.
    	int menuItemBgId = ThemeHelper.getResId("drawable", "menu_bottom_btn_bg_selector", isDayMode);
    	for(int i=1; i<=10; i++)
        {
            int id = ApplicationInit.appContext.getResources()
                    .getIdentifier("text_menu_item_"+i, "id", 
                            ApplicationInit.appContext.getPackageName());
            if (id!=0) 
            {
               TextView tv = (TextView)activity.findViewById(id);
               tv.setBackgroundResource(menuItemBgId);
               // Text color is list_text_selector in both modes; only the background depends on
               // the mode.
               tv.setTextColor(ApplicationInit.appContext.getResources().
                       getColorStateList(R.color.list_text_selector));
            }        
        }
    	
    	int dividerIconId = ThemeHelper.getResId("drawable", "menu_bottom_repeat_driver_vertical", isDayMode);
    	// Same lookup pattern for up to eight vertical dividers, again with no null check on a
    	// found id.
    	for(int i=1; i<=8; i++)
        {
            int id = ApplicationInit.appContext.getResources()
                    .getIdentifier("menu_divider_vertical_"+i, "id", ApplicationInit.appContext.getPackageName());
            if (id!=0) 
            {
               View v = activity.findViewById(id);
               v.setBackgroundResource(dividerIconId);
            }        
        }
    }
    
    /**
     * Caches only the views themed by applyThemeIfChanged's bar sections; the listen,
     * recommendation and jump panels are looked up again on each apply.
     */
    private void initViews()
    {
    	findTopBarViews();
    	findSearchViews();
    	findMenuViews();
    	findSlidePanelViews();
    }
	

	private void onInitEmpty() 
	{
	    
    }
	
	private void findSlidePanelViews()
	{
	    rightButton = (ImageView)activity.findViewById(R.id.btn_right);
	    webbookButton = (TextView)activity.findViewById(R.id.ib_webbook_toorg);
    }
	
	private void findTopBarViews()
	{
	    topBar = activity.findViewById(R.id.topBar);
	    topBackButton = (ImageView)activity.findViewById(R.id.top_back);
	    bookmarkButton = (ImageView)activity.findViewById(R.id.txt_bookmark);
	    contentButton = (ImageView)activity.findViewById(R.id.txt_content);
	    titleLabel = (TextView)activity.findViewById(R.id.name_label);
    }
	
	private void findSearchViews()
	{
	    searchPanel = activity.findViewById(R.id.search_panel);
	    keywordEdit = (EditText)activity.findViewById(R.id.keyword_text);
	    searchButton = (Button)activity.findViewById(R.id.search_start_button);
    }	
	
	private void findMenuViews()
	{
	    mainMenu = activity.findViewById(R.id.main_menu);
	    menuDivider = activity.findViewById(R.id.menu_divider_horizontal);
    }	
	
}
