/*
 * Cleans up after a guide popup closes: WizardGuide.showPopup gives each popup one of these for
 * its guide type. On dismissal it drops that type from WizardGuide.activeGuides, releases through
 * BitmapUtil the drawables the matching layout builder loaded, and requests a garbage collection.
 */
package com.tormelin.common.guide;

import android.widget.PopupWindow;

import com.tormelin.AppConfig;
import com.tormelin.common.BitmapUtil;
import com.tormelin.common.guide.WizardGuide.GuideEntry;
import com.tormelin.common.guide.WizardGuide.GuideType;
import com.tormelin.setting.SettingManager;
import com.fenlevel.swreader.R;

class GuideDismissListener implements PopupWindow.OnDismissListener {
    private final GuideType type;

    GuideDismissListener(GuideType type) {
        this.type = type;
    }

    @Override
    public void onDismiss() {
        // The entry is dropped from activeGuides whatever ClickGuard.isAllowed() reports, so
        // isGuideShowing stops reporting the guide.
        if (type == null) {
            return;
        }
        // remove returns null when the type was never registered or was already removed, so a
        // second dismissal for the same type releases nothing.
        GuideEntry entry = WizardGuide.activeGuides.remove(type);
        // An entry with a null popup, activity or type is invalid; for such an entry nothing is
        // released and no collection is requested, though it has already left the map.
        if ((entry != null) && !entry.isInvalid()) {
            try {
                // The shelf and text_viewer branches repeat the tests their layout builders used
                // to pick drawables, reading the current settings at dismissal time. Types not
                // listed here release nothing.
                switch (type) {
                    case shelf:
                        if (AppConfig.getInstance().useWlanName()) {
                            BitmapUtil.releaseDrawable(R.drawable.wizard_wlan);
                        } else {
                            BitmapUtil.releaseDrawable(R.drawable.wizard_wifi);
                        }
                        BitmapUtil.releaseDrawable(R.drawable.wizard_menu);
                        BitmapUtil.releaseDrawable(R.drawable.wizard_last);
                        break;
                    case text_viewer:
                        if (SettingManager.getInstance().getTurnPageMode() == SettingManager.PAGE_MODE_PAGE) {
                            BitmapUtil.releaseDrawable(R.drawable.wizard_lr_text);
                        } else {
                            BitmapUtil.releaseDrawable(R.drawable.wizard_ud_pre);
                            BitmapUtil.releaseDrawable(R.drawable.wizard_ud_menu);
                            BitmapUtil.releaseDrawable(R.drawable.wizard_ud_next);
                        }
                        break;
                    case chapter_download:
                        BitmapUtil.releaseDrawable(R.drawable.wizard_chapter_download);
                        break;
                    case chapter_update:
                        BitmapUtil.releaseDrawable(R.drawable.wizard_chapter_update);
                        break;
                }
            } catch (Exception e) {
            }
            // Reached even when a release throws, because the exception is swallowed just above.
            System.gc();
        }
    }
}
