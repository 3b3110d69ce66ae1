/*
 * Search callback for the browser activity. A picked suggestion is copied into the search box. A
 * submitted keyword is turned into a URL through NetWriter and opened in ShowInfoBrowserActivity
 * with the from_book_shop flag set.
 */
package com.tormelin;

import android.os.Bundle;
import android.view.View;

import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.thirdpart.SearchHelper;

class KeywordSearchCallback implements SearchHelper.OnSearchListener {
    final BaseBrowserActivity activity;
    private int selectedIndex;

    KeywordSearchCallback(BaseBrowserActivity baseBrowserActivity) {
        this.activity = baseBrowserActivity;
        this.selectedIndex = -1;
    }

    @Override
    public void onStateChanged(boolean state) {
    }

    @Override
    public void onItemSelected(View view, int index, String text) {
        // The search box may not exist yet; then the pick is ignored.
        if (this.activity.searchInput != null) {
            this.activity.searchInput.setText(text);
        }
    }

    @Override
    public void onSearch(String text) {
        NetWriter writer = new NetWriter();
        writer.append("Keyword", text);
        // Saved on the activity before the launch, so the built URL stays available there after
        // the next screen opens.
        this.activity.searchUrl = writer.url(5001);
        Bundle bundle = new Bundle();
        bundle.putString("code_visit_url", this.activity.searchUrl);
        bundle.putBoolean("from_book_shop", true);
        AbstractActivityGroup.ActivityGroupHelper.launchGroupActivity(this.activity, ShowInfoBrowserActivity.class, bundle, 4194304);
    }
}
