/*
 * Routes clicks on the sidebar screen by view id. Back dismisses the bottom tab and finishes the
 * activity. The three tab layouts pass the action URL of styleItem items 0, 1 and 2 with tab
 * numbers 1 to 3. Share opens the share board, and search starts SearchActivity.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.view.View;

import com.tormelin.zone.search.SearchActivity;
import com.fenlevel.swreader.R;

class SidebarClickListener implements View.OnClickListener {
    final SidebarActivity activity;

    SidebarClickListener(SidebarActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.activity.dismissBottomTab();
                this.activity.finish();
                break;
            case R.id.tab_layout1:
                // The tab cases read styleItem, which PortalDataCallback sets from the portal's
                // last Style19 form.
                this.activity.handleTabAction(this.activity.styleItem.items.get(0).actionUrl, 1);
                break;
            case R.id.tab_layout2:
                this.activity.handleTabAction(this.activity.styleItem.items.get(1).actionUrl, 2);
                break;
            case R.id.tab_layout3:
                this.activity.handleTabAction(this.activity.styleItem.items.get(2).actionUrl, 3);
                break;
            case R.id.share:
                this.activity.openShareBoard();
                break;
            case R.id.search:
                this.activity.startActivity(new Intent(this.activity, SearchActivity.class));
        }

    }
}
