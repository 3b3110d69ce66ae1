/*
 * Handles taps on the reader's menu items. Each tap is debounced per view, logged as a stat event,
 * then dispatched by view id. Cases that return leave the tool view as it is. Cases that break
 * fall through to a shared tail that hides the tool view if it is visible and not restoring, then
 * clears isRestoring.
 */
package com.tormelin.bookread.text;

import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import com.tormelin.StatEvents;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.PaddingRect;
import com.tormelin.common.guidance.NewerGuide;
import com.tormelin.setting.SettingManager;
import com.tormelin.speech.BasePlayer;
import com.tormelin.speech.ListenModeController;
import com.tormelin.speech.PlaySettings;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

class MenuItemClickListener implements View.OnClickListener {

    final TextViewerActivity activity;

    MenuItemClickListener(TextViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A second tap on the same view within 1000 ms is dropped. The view is keyed by its
        // hashCode.
        if (!ClickGuard.isClickAllowed(v.hashCode(), 1000)) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.text_menu_item_1:
                // When checkPowerHint returns true, the tap is used up and brightness is not
                // shown.
                if (activity.checkPowerHint(id))
                    return;
                StatEvents.onEventWithLabel(activity, "20003", "文本阅读_亮度");
                // The brightness panel is shown only if it exists and is not already visible, so
                // repeated taps do not reopen it.
                if (activity.brightnessRegulator != null && !activity.brightnessRegulator.isPanelVisible()) {
                    activity.brightnessRegulator.show();
                }
                return;
            case R.id.text_menu_item_5:
                StatEvents.onEventWithLabel(activity, "20022", "文本阅读_菜单_推荐（仅入口）");
                activity.isMenuShown = true;
                activity.showEndRecommend(0);
                break;
            case R.id.text_menu_item_2:
                StatEvents.onEventWithLabel(activity, "20004", "文本阅读_滚屏");

                // autoScrollStopped is set by this case when it starts scrolling. When it is
                // already set, the tap stops auto-scroll instead.
                if (activity.autoScrollStopped) {
                    activity.stopAutoScroll(true);
                    break;
                }
                NewerGuide.record(29, 0);

                // Stops any page animation before auto-scroll takes over the page.
                activity.textDraw.getPageAnimator().stop();

                // Scroll style 0 starts nothing; the user is asked to pick a style first.
                if (activity.settings.getScrollStyle() == 0) {
                    activity.showScrollStyleDialog();
                    break;
                }

                // The flag is set before scrolling starts; OverlayHandler checks the same flag
                // before starting scrolling itself.
                activity.autoScrollStopped = true;
                activity.preloadChapter();
                activity.startAutoScroll(activity.settings.getScrollStyle());
                if (activity.autoScroller != null) {
                    activity.autoScroller.setPanelVisible(false);
                }

                break;
            case R.id.text_menu_item_6:
                StatEvents.onEventWithLabel(activity, "20008", "文本阅读_上一篇");

                // Previous and next chapter hide the panel themselves and return, so they skip the
                // shared tail but still clear isRestoring.
                if (activity.toolView.getVisibility() == View.VISIBLE && !activity.isRestoring)
                    activity.hideMenuPanel(false);
                activity.goToPreviousChapter(false, false, false, true);
                activity.isRestoring = false;
                return;
            case R.id.text_menu_item_3:
                StatEvents.onEventWithLabel(activity, "20005", "文本阅读_跳转");

                // The progress panel opens only while it is hidden. Otherwise the
                // shared tail runs.
                if (activity.progressPanel.getVisibility() != View.VISIBLE) {
                    NewerGuide.record(33, 0);

                    activity.showProgressPanel();
                    return;
                }
                break;
            case R.id.text_menu_item_7:
                StatEvents.onEventWithLabel(activity, "20009", "文本阅读_下一篇");
                if (activity.toolView.getVisibility() == View.VISIBLE && !activity.isRestoring)
                    activity.hideMenuPanel(false);
                activity.goToNextChapter(false, false, 0, false, true);
                activity.isRestoring = false;
                return;
            case R.id.text_menu_item_4:
                ((TextView) activity.findViewById(R.id.text_menu_item_4)).clearFocus();
                // The theme is not switched while a page animation runs.
                if (activity.textDraw != null && activity.textDraw.isAnimating()) {
                    return;
                }
                if (activity.checkPowerHint(id)) {
                    return;
                }
                StatEvents.onEventWithLabel(activity, "20006", "文本阅读_白天夜间模式");
                // Both branches mirror each other. Each flips the night flag, swaps the button
                // icon and label, re-lays the main menu, then reapplies colours and night mode
                // with the new value.
                if (activity.settings.isNightMode()) {
                    activity.settings.setNightMode(false);
                    ((TextView) activity.findViewById(R.id.text_menu_item_4)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_daymode_selector, 0, 0);
                    ((TextView) activity.findViewById(R.id.text_menu_item_4)).setText(R.string.label_menu_daymode);
                    (activity.findViewById(R.id.main_menu)).requestLayout();
                    activity.applyColorSettings();
                    activity.applyNightMode(false);
                } else {
                    activity.settings.setNightMode(true);
                    ((TextView) activity.findViewById(R.id.text_menu_item_4)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_nightmode_selector, 0, 0);
                    ((TextView) activity.findViewById(R.id.text_menu_item_4)).setText(R.string.label_menu_nightmode);
                    (activity.findViewById(R.id.main_menu)).requestLayout();
                    activity.applyColorSettings();
                    activity.applyNightMode(true);
                }
                // After either branch, the button is re-skinned, brightness is reapplied, the
                // skin-change callback runs and the padding is marked changed.
                SkinManager.getInstance().applySkin((activity.findViewById(R.id.text_menu_item_4)), false);
                BrightnessRegulator.applyBrightness(activity);
                activity.onSkinChanged(false);
                PaddingRect.setChanged(true);
                break;
            case R.id.text_menu_item_8:
                StatEvents.onEventWithLabel(activity, "20010", "文本阅读_搜索");

                NewerGuide.record(32, 0);
                activity.hideMenu();
                activity.showSearchPanel();
                break;
            case R.id.text_menu_item_9:
                // While speech is playing and the waiting indicator is up, the tap is ignored.
                if (activity.listenController != null && activity.listenController.getPlayerState() == BasePlayer.STATE_PLAYING) { //朗读中禁止
                    if(activity.isWaiting()) {
                        break;
                    }
                }
                StatEvents.onEventWithLabel(activity, "20011", "文本阅读_朗读");

                if (activity.isPanelVisible()) { // 工具面板
                    activity.bottomPanelView.setVisibility(View.GONE);
                }
                if (activity.endRecommendPanel != null && activity.endRecommendPanel.getVisibility() == View.VISIBLE) {
                    activity.endRecommendPanel.setVisibility(View.GONE);
                }

                // The listen controller is created only once, on the first tap. Its panel theme
                // gets the day flag, which is the inverse of night mode.
                if (activity.listenController == null) {
                    activity.listenController = new ListenModeController(activity, activity.textDraw, activity.listenCallback);
                    activity.listenController.showListenSettings();
                    if (activity.themeApplier != null) {
                        activity.themeApplier.applyListenPanelTheme(!SettingManager.getInstance().isNightMode());
                    }
                }
                String pkgName = activity.getPackageName();
                // The install dialog shows only when no first setting has been selected and the
                // package name matches that fixed string, ignoring case; listening does not start
                // then.
                if (!PlaySettings.hasFirstSetSelected()
                        && (pkgName.compareToIgnoreCase("com.fenlevel.swreader") == 0)) {
                    activity.showInstallDialog();
                    break;
                }
                activity.listenController.refreshPlayer();
                // A non-zero orientation setting in landscape sets isListenScreen and switches to
                // portrait, then returns. InitFinishHandler later sees the flag and calls
                // prepareContent(false). Already in portrait, the setting is saved as 0 and
                // listening starts here.
                if (activity.settings.getScreenOrientation() != 0) {
                    Configuration config = activity.getResources().getConfiguration();
                    if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
                        activity.isListenScreen = true;
                        activity.setScreen(0);
                        return;
                    } else {
                        activity.settings.setScreenOrientation(0);
                        activity.setScreen(0);
                    }
                }
                if (activity.listenController != null) {
                    activity.listenController.refreshExitButton();
                }
                activity.prepareContent(true);
                break;
            case R.id.text_menu_item_10:
                StatEvents.onEventWithLabel(activity, "20012", "文本阅读_设置");

                NewerGuide.record(34, 0);
                activity.openSetting();
                return;
            default:
                break;
        }
        // This tail runs only for cases that break, including night mode, search, scroll,
        // recommend and listen. It also runs for progress when the panel is already visible.
        if (activity.toolView.getVisibility() == View.VISIBLE && !activity.isRestoring) {
            activity.hideMenu();
        }
        activity.isRestoring = false;
    }
}
