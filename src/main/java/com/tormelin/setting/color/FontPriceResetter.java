/*
 * Runs on the UI thread after a font is applied. It changes every entry in the shared fontList
 * from price -5 to -1 and hands the list back to the font controller. It does nothing if either
 * one is null. The field named setting holds the thread, so the activity is reached through
 * setting.setting.
 */
package com.tormelin.setting.color;

class FontPriceResetter implements Runnable {

    final TypefaceApplyThread setting;

    FontPriceResetter(TypefaceApplyThread thread) {
        this.setting = thread;
    }

    @Override
    public void run() {
        if (setting.setting.fontController == null || setting.setting.fontList == null)
            return;
        for (int i = 0; i < setting.setting.fontList.size(); i++) {
            if (setting.setting.fontList.get(i).price == -5) {
                setting.setting.fontList.get(i).price = -1;
            }
        }
        setting.setting.fontController.setFontList(setting.setting.fontList);
    }
}
