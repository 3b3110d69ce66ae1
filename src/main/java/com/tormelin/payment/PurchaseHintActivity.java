/*
 * Shows a purchase prompt dialog and relays the outcome to the activity matched by
 * ReadingActivityFilter. onCreate reads the payment entity, directory and description from the
 * intent, picks an orientation and opens the dialog, whose buttons go to DownloadConfirmListener
 * and CancelClickListener. onActivityResult either forwards a result or restarts the purchase
 * through controller. notifyResultAndFinish calls the target's onActivityResult by reflection with
 * request code 4101 and then finishes this activity.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.BaseBrowserActivity;
import com.tormelin.bookread.text.SidebarActivity;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.setting.SettingManager;
import com.tormelin.zone.style.BaseStyleActivity;
import com.tormelin.zone.style.StyleActivity;
import com.fenlevel.swreader.R;

import java.lang.reflect.Method;

public class PurchaseHintActivity extends BaseActivity {

	/**
	 * Same value, 4101, that notifyResultAndFinish passes to the reading activity's
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE = 4000 + 101;
	
	public static final String KEY_FROM = "code_from";
	public static final String KEY_PAYMENT_ENTITY = "code_payment_entity";
	public static final String KEY_RELATIVE_DIRECTORY = "code_destine_relative_directory";
	public static final String KEY_DES = "code_des";
	public static final String KEY_MAGAZINE_INDEX_PATH = "code_magazine_index_path";

	private static final int DIALOG_PURCHASE = 4000;
	
	String relativeDirectory;
	PaymentEntity paymentEntity;
	private String description;
	FileBrowserHelper fileBrowserHelper;
	PaymentHandler controller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.layout_purchase);

		relativeDirectory = getIntent().getStringExtra(KEY_RELATIVE_DIRECTORY);
		paymentEntity = getIntent().getParcelableExtra(KEY_PAYMENT_ENTITY);
		// Item status is reset to 0 on each creation, and the entity extra must be present for
		// this call to succeed.
		paymentEntity.setItemStatus(0);
		description = getIntent().getStringExtra(KEY_DES);
		
		String from = getIntent().getStringExtra(KEY_FROM);
		// Only a caller passing "TextViewerActivity" gets the reader's orientation setting: 0
		// portrait, 1 landscape, 2 unspecified, and each of these also sets keepProperties. Any
		// other setting value leaves orientation and keepProperties as they were. Every other
		// caller gets portrait.
		if (from != null && from.equals("TextViewerActivity")) {
			final int biz = SettingManager.getInstance().getScreenOrientation();
			switch (biz) {
				case 0:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					keepProperties = true;
					break;
				case 1:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					keepProperties = true;
					break;
				case 2:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					keepProperties = true;
					break;
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		fileBrowserHelper = FileBrowserHelper.create(this);
		
		// The dialog itself is built in onCreateDialog under DIALOG_PURCHASE.
		showDialog(DIALOG_PURCHASE);
	}

	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.fade_in_eye, R.anim.hold);
	}
	
	@Override
	public ActivityType getActivityType() {
		return ActivityType.purchase_hint;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// When ActivityStack holds no activity matching BookshelfActivityFilter, the whole stack
		// is cleared each time this activity pauses.
		BaseActivity browserActivity = ActivityStack.getInstance()
				.findActivity(new BookshelfActivityFilter(this));
		if (browserActivity == null) {
			ActivityStack.getInstance().clear();
		}
	}
	
	@Override
	public void onSkinChanged(boolean effectNow) {
		super.onSkinChanged(effectNow);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for ids other than DIALOG_PURCHASE, so those ids yield no dialog.
		ChangduDialog dialog = null;
		super.onCreateDialog(id);
		switch (id) {
		case DIALOG_PURCHASE: {
			TextView textView = (TextView) View.inflate(this, R.layout.layout_purchase_message, null);
			textView.setText(description);
			
			ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(this);
			builder.setTitle(R.string.purchase_tip).setView(textView)
					.setPositiveButton(R.string.btn_buy_now, buyListener)
					.setNegativeButton(R.string.btn_buy_later, laterListener);
			builder.setOnKeyListener(new BackKeyListener(this));
			
			dialog = builder.create();
		} break;
		}
		return dialog;
	}
	
	/**
	 * Field initializers run at construction, before onCreate, so both listeners exist by the time
	 * the dialog is built.
	 */
	private DialogInterface.OnClickListener buyListener = new DownloadConfirmListener(this);
	
	private DialogInterface.OnClickListener laterListener = new CancelClickListener(this);
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 6010: {
			notifyResultAndFinish(resultCode);
		} break;

		case 7040: {
			// For 7040, code 0 refreshes browser state and restarts the purchase through
			// controller, while -1 hides the waiting indicator and reports 0. Other codes do
			// nothing.
			if (resultCode == 0) { 
				BaseBrowserActivity.refreshState();
				controller.startPurchase();
			} else if (resultCode == -1) {
				hideWaiting();
				notifyResultAndFinish(0);
			}
		} break;
		}
	}
	
	/**
	 * Marks the style activities below this one in the stack for refresh.
	 */
	final void refreshStyleActivities() {
		BaseActivity superActivity = null;
		// Index 2 of ActivityStack is checked, and index 3 only when index 2 is a StyleActivity;
		// SidebarActivity instances are never flagged at either level.
		superActivity = ActivityStack.getInstance().getActivity(2);
		if (superActivity != null) {
			if (superActivity instanceof BaseStyleActivity
					&& !(superActivity instanceof SidebarActivity)) {
				BaseStyleActivity activity = (BaseStyleActivity) superActivity;
				activity.setRefreshFlags(true, true);

				if (superActivity instanceof StyleActivity) {
					superActivity = ActivityStack.getInstance().getActivity(3);
					if (superActivity != null) {
						if (superActivity instanceof BaseStyleActivity
								&& !(superActivity instanceof SidebarActivity)) {
							activity = (BaseStyleActivity) superActivity;
							activity.setRefreshFlags(true, true);
						}
					}
				}
			}
		}
	}

	private void notifyResultAndFinish(int resultCode) {
		BaseActivity superActivity = ActivityStack.getInstance().findActivity(
				new ReadingActivityFilter(this));
		if (superActivity != null) {
			Method method;
			try {
				// onActivityResult is protected on Activity, so it is looked up there and made
				// accessible before the call. Any reflection failure is logged, and the activity
				// still finishes.
				method = Activity.class.getDeclaredMethod("onActivityResult",
						int.class, int.class, Intent.class);
				if (method != null) {
					method.setAccessible(true);
					method.invoke(superActivity, 4000 + 101, resultCode,
							new Intent());
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		finishBySuper();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
