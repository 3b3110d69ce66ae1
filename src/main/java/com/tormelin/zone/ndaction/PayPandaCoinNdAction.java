/*
 * Handles the "paypandacoin" action by copying request parameters into a SimplePaymentEntity and
 * starting a PayPandaCoinCallback with it. Both the click path and the asynchronous path submit
 * the payment; the asynchronous one passes no WebView. refreshStyleActivities marks the visible
 * style screen and certain screens beneath it in ActivityStack for refresh, falling back to
 * reloading the WebView.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.webkit.WebView;

import com.tormelin.BaseActivity;
import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.common.ActivityStack;
import com.tormelin.payment.SimplePaymentEntity;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.StyleActivity;

/**
 * ndaction:paypandacoin
 */
public class PayPandaCoinNdAction extends ActionUrlParser {
    @Override
    protected int handleAction(WebView holder, ActionUrlParser.ActionParams params, NdActionHandler handler) {
        super.handleAction(holder, params, handler);
        submitPandaPayment(holder, params);
        return 0;
    }

    @Override
    protected int handleAsync(ActionUrlParser.ActionParams params, NdActionHandler handler, boolean autoPlay) {
        super.handleAsync(params, handler, autoPlay);
        submitPandaPayment(null, params);
        return 0;
    }

    @Override
    public String getActionName() {
        return "paypandacoin";
    }

	/**
	 * A StyleActivity on top is refreshed and stack position 1 is flagged when it is a
	 * BaseStyleActivity other than a SidebarActivity. A SidebarActivity on top is refreshed, and
	 * position 2 is flagged when it is a StyleActivity; only then is position 3 flagged when it is
	 * a BaseStyleActivity. The WebView is reloaded only when no screen was refreshed and holder is
	 * non-null.
	 */
	void refreshStyleActivities(WebView holder) {
		// 刷新样式
		Activity currentActivity = getActivity();
		boolean refresh = false;
		if (currentActivity != null && currentActivity instanceof BaseStyleActivity) {
			if (currentActivity instanceof StyleActivity) {
			    ((StyleActivity) currentActivity).onRefreshChanged(true, true);
			    refresh = true;
			
			    BaseActivity bgActivity = ActivityStack.getInstance().getActivityAt(1);
			    if (bgActivity != null && bgActivity instanceof BaseStyleActivity && !(bgActivity instanceof SidebarActivity)) {
			        ((BaseStyleActivity) bgActivity).setRefreshFlags(true, true);
			    }
			    
			} else if (currentActivity instanceof SidebarActivity) {
			    ((SidebarActivity) currentActivity).onRefreshChanged(true, true);
			    refresh = true;
			    
			    BaseActivity bgActivity1 = ActivityStack.getInstance().getActivityAt(2);
			    if (bgActivity1 != null && bgActivity1 instanceof StyleActivity) {
			    	((StyleActivity) bgActivity1).setRefreshFlags(true, true);
			    	
			    	BaseActivity bgActivity2 = ActivityStack.getInstance().getActivityAt(3);
			    	if (bgActivity2 != null && bgActivity2 instanceof BaseStyleActivity) {
			    		((BaseStyleActivity) bgActivity2).setRefreshFlags(true, true);
			    	}
			    }
			}
		}
		
		if (!refresh && holder != null) {
			holder.reload();
		}
	}
	

	/**
	 * Parameter mapping: book_itemid to description, book_price to cover, book_id to subtitle and
	 * resource id, book_pay_url to remark, book_name to name, and message_recharge_panda_coin to
	 * extra.
	 */
	private void submitPandaPayment(WebView holder, ActionParams params) {

        String message = params.getParameter("book_itemid");
        String bookId = params.getParameter("book_id");
	    String bookPrice = params.getParameter("book_price");
	    String bookPayUrl = params.getParameter("book_pay_url");
	    String bookCallback = params.getParameter("book_name");
	    String entryKey = params.getParameter("message_recharge_panda_coin");
	    
	    SimplePaymentEntity paymentEntity = new SimplePaymentEntity();
	    paymentEntity.setItemDescription(message);
	    paymentEntity.setItemCover(bookPrice);
	    paymentEntity.setItemSubtitle(bookId);
	    paymentEntity.setItemRemark(bookPayUrl);
	    // The item count is fixed at 8, whatever the request carries.
	    paymentEntity.setItemCount(8);
	    paymentEntity.setItemName(bookCallback);
	    paymentEntity.setExtra(entryKey);
	    // 书籍(5)：购买成功后PaymentHandler按类型与资源id刷新这本书已购买章节的缓存
	    paymentEntity.setPayType(5);
	    paymentEntity.setResourceId(bookId);
	    // holder is null on the asynchronous path, so the callback receives no WebView there.
	    PayPandaCoinCallback payTask = new PayPandaCoinCallback(this, getActivity(), paymentEntity, holder);
	    payTask.start();	    
	}
}
