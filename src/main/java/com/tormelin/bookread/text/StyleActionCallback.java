/*
 * Routes a tapped style item's action URL on the sidebar screen, after
 * ZoneStyleManager.passThrough rewrites it. URLs starting with "ndaction:readbyte" open the
 * activity ClickGuard picks for them. Other "ndaction:" URLs go to NdActionDispatcher with waiting
 * set, and anything else opens in ShowInfoBrowserActivity through ActivityGroupHelper. A null or
 * empty URL does nothing.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.AbstractActivityGroup.ActivityGroupHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneStyleManager;
import com.tormelin.zone.style.view.SuperStyleView;

class StyleActionCallback implements SuperStyleView.OnStyleActionListener {
    final SidebarActivity activity;

    StyleActionCallback(SidebarActivity activity) {
        this.activity = activity;
    }

    public void onStyleAction(NdDataConst.FormStyle style, String url, View view, Bundle extras) {
        if (!TextUtils.isEmpty(url)) {
            url = ZoneStyleManager.passThrough(url);
            Intent intent;
            Bundle bundle;
            // indexOf == 0 is a starts-with test. The readbyte prefix is checked first because it
            // also matches the broader "ndaction:" prefix.
            if (url.indexOf("ndaction:readbyte") == 0) {
                bundle = new Bundle();
                // The URL goes in as "code_visit_url", and the extras are added after it, so an
                // extras key of that name would replace it.
                bundle.putString("code_visit_url", url);
                if (extras != null) {
                    bundle.putAll(extras);
                }

                intent = new Intent(this.activity, ClickGuard.getActivityClass(url));
                intent.putExtras(bundle);
                this.activity.startActivity(intent);
            } else if (url.indexOf("ndaction:") == 0) {
                // Each dispatch gets a fresh request id: lastRequestId is incremented and the new
                // value is stored back before use.
                this.activity.waiting = true;
                NdActionDispatcher dispatcher = NdActionDispatcher.getInstance(this.activity);
                SidebarActivity sidebar = this.activity;
                long requestId = sidebar.lastRequestId + 1L;
                sidebar.lastRequestId = requestId;
                dispatcher.dispatch(null, url, null, null, true, requestId);
            } else {
                Bundle browserBundle = new Bundle();
                // Only the browser branch runs the URL through UrlUtils.formatUrl.
                url = UrlUtils.formatUrl(url);
                browserBundle.putString("code_visit_url", url);
                if (extras != null) {
                    browserBundle.putAll(extras);
                }

                Class browserClass = ShowInfoBrowserActivity.class;
                ActivityGroupHelper.launchGroupActivity(this.activity, browserClass, browserBundle, 268435456);
            }
        }

    }
}
