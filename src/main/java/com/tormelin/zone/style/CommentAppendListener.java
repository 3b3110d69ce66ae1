/*
 * After a comment is posted, and only when refresh is set, raises the activity's comment count and
 * drops a blank placeholder from the last form. It then appends the returned comment item to that
 * form if the paging test allows, and redraws. The layout data is changed in place, so
 * notifyDataChanged must follow the add.
 */
package com.tormelin.zone.style;

import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style9;
import com.tormelin.netprotocol.ProtocolData.Response_7001;
import com.tormelin.zone.ndaction.ReaduserdoNdAction;

import java.util.ArrayList;

class CommentAppendListener implements ReaduserdoNdAction.NdActionResultListener {
    final StyleActivity activity;
    private final boolean refresh;

	CommentAppendListener(StyleActivity activity, boolean refresh) {
		this.activity = activity;
		this.refresh = refresh;
	}

	@Override
	public void onReadUserDoSuccess(Response_7001 response) {
		if(refresh){
			ArrayList<PortalForm> formLayout= activity.styleLayout.getLayoutData().formList;
			activity.commentCount++;
			activity.refreshCommentCount();
			PortalItem_BaseStyle dataItem = formLayout.get(formLayout.size()-1).dataItemList.get(0);
			if (dataItem instanceof PortalItem_Style9 ) {
				// A Style9 entry with empty commentID and empty content acts as the placeholder
				// row, and it is removed before the new item goes in.
				if("".equals(((PortalItem_Style9)dataItem).commentID) && "".equals(((PortalItem_Style9)dataItem).content)){
					formLayout.get(formLayout.size()-1).dataItemList.remove(0);
				}
			}	
			// Because && binds tighter than ||, the test reads: the count minus one is a multiple
			// of 20, or the last form's size is not a multiple of 20 and trails that value by
			// under 20. With count 5 and 3 items, 4 - 3 = 1 and the item is appended. With count
			// 25 and 4 items, the gap is 20 and it is not.
			if( (activity.commentCount-1)%20 == 0 ||  formLayout.get(formLayout.size()-1).dataItemList.size()%20 != 0 &&(activity.commentCount-1  - formLayout.get(formLayout.size()-1).dataItemList.size() < 20) ){
				formLayout.get(formLayout.size()-1).dataItemList.add(response.formList.get(0).dataItemList.get(0));
				activity.styleLayout.notifyDataChanged();
			}
		}
	}

	@Override
	public void onReadUserDoFail(Response_7001 response) {

	}

}
