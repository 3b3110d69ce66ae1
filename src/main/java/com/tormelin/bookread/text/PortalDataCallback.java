/*
 * Fills in a SidebarActivity from a pulled portal response. On success it sets the title and
 * schedules the back_right guide. When the first form's first item is a Style8, it also reads
 * share data, a share summary and the bottom tab; otherwise it turns tabs off. Either way it
 * clears the bottom padding. On failure it shows the error title, hides the bottom tab and still
 * schedules the guide.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;

import com.tormelin.common.guide.WizardGuide;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.view.StyleLayout;
import com.fenlevel.swreader.R;

class PortalDataCallback implements StyleLayout.OnDataListener {
    final SidebarActivity activity;

    PortalDataCallback(SidebarActivity activity) {
        this.activity = activity;
    }

    public void onDataPulled(ProtocolData.Response_8001 response) {
        if (response != null) {
            this.activity.setTitleText(response.title);
            WizardGuide.scheduleGuide(this.activity, this.activity.rootView, WizardGuide.GuideType.back_right);
            // The layout is read by fixed position, always taking each form's first data item.
            // Form 0 holds the book item, and forms 2 and then 3 supply a Style5 introduce for the
            // share summary. The last form holds the Style19 tab list.
            ProtocolData.PortalItem_BaseStyle firstItem = response.formList.get(0).dataItemList.get(0);
            if (firstItem instanceof ProtocolData.PortalItem_Style8) {
                this.activity.tabEnabled = true;
                this.activity.shareTitle = ((ProtocolData.PortalItem_Style8)firstItem).title;
                this.activity.shareImagePath = ((ProtocolData.PortalItem_Style8)firstItem).img;
                this.activity.bookId = ((ProtocolData.PortalItem_Style8)firstItem).resID;
                this.activity.itemMiddle = response.formList.get(2).dataItemList.get(0);
                if (activity.itemMiddle instanceof ProtocolData.PortalItem_Style5) {
                    this.activity.shareSummary = ((ProtocolData.PortalItem_Style5)this.activity.itemMiddle).introduce;
                }

                // Form 3 is consulted only when shareSummary is still empty after form 2.
                if (TextUtils.isEmpty(this.activity.shareSummary)) {
                    this.activity.itemBottom = response.formList.get(3).dataItemList.get(0);
                    if (activity.itemBottom instanceof ProtocolData.PortalItem_Style5) {
                        this.activity.shareSummary = ((ProtocolData.PortalItem_Style5)this.activity.itemBottom).introduce;
                    }
                }

                // prepareShareContent runs only after the title, image path, book id and summary
                // are set.
                this.activity.prepareShareContent();
                ProtocolData.PortalItem_BaseStyle lastItem = response.formList.get(response.formList.size() - 1).dataItemList.get(0);
                if (lastItem instanceof ProtocolData.PortalItem_Style19) {
                    this.activity.styleItem = (ProtocolData.PortalItem_Style19)lastItem;
                    // A Style19 with items shows the tab with true; an empty item list is still
                    // passed, but with false. When the last item is not a Style19, styleItem keeps
                    // its earlier value.
                    if (this.activity.styleItem.items.size() > 0) {
                        this.activity.showBottomTab(this.activity.styleItem, true);
                    } else {
                        this.activity.showBottomTab(this.activity.styleItem, false);
                    }
                }
            } else {
                this.activity.tabEnabled = false;
            }

            this.activity.clearBottomPadding();
        }

    }

    public void onPullFailed(ProtocolData.Response_8001 response) {
        this.activity.setTitleText(this.activity.getResources().getString(R.string.error_title));
        this.activity.hideBottomTab();
        WizardGuide.scheduleGuide(this.activity, this.activity.rootView, WizardGuide.GuideType.back_right);
    }
}
