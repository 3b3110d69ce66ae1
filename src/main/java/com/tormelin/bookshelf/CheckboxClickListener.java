/*
 * Click handler for the FileBrowserDialog checkbox. The flag and its drawable are changed in the
 * same branch, so the picture always matches deleteSource after a click.
 */
package com.tormelin.bookshelf;

import android.view.View;

import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

/**
 * Flips browser.deleteSource and swaps the checkbox background to match the new state.
 */
class CheckboxClickListener implements View.OnClickListener {
        final FileBrowserDialog browser;

        CheckboxClickListener(FileBrowserDialog browser) {
            this.browser = browser;
        }

        @Override
        public void onClick(View v) {
            if (browser.deleteSource) {
                browser.checkBox.setBackgroundResource(R.drawable.checkbox_2_unsel);
                browser.deleteSource = false;
            } else {
                browser.checkBox.setBackgroundResource(R.drawable.checkbox_2_sel);
                browser.deleteSource = true;
            }
            // Runs after every swap because setBackgroundResource installs a fresh drawable that
            // the skin has not been applied to yet.
            SkinManager.getInstance().applyToView(browser.checkBox, 8, false);
        }
    }
