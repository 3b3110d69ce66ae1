/*
 * Drives a payment as a chain of numbered steps posted as Handler messages, where each message's
 * what is the step to run. start() begins at 5000, advance() moves on by 100, and goToStep jumps
 * to any step; each records the step in currentStep before posting it. Results from background
 * tasks reach handleResult, which stores the ResultMessage in resultBundle under
 * RESULT_MESSAGE_KEY and picks the next step from its code, and later steps read it back from
 * there. Subclasses supply canPay, onPayBegin, onPayResult and onPayFailed.
 */
package com.tormelin.payment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.download.DownloadData;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.StringUtils;
import com.tormelin.zone.DownloadInterceptor;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterListLoader;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.purchase.PurchaseDialogFactory;
import com.tormelin.zone.purchase.PurchaseManager;
import com.tormelin.zone.purchase.RechargeHelper;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.ZoneStyleManager;
import com.fenlevel.swreader.R;

public abstract class PaymentHandler extends Handler {
	public static final int STATUS_PAYING = 4;
	public static final int STATUS_PAY_FAILED = 5;
	public static final int CODE_SESSION_ESTIMATE_ERROR = 10003;
	public static final int CODE_ERROR_10001 = 10001;
	public static final int STATUS_CODE_9 = 9;
	public static final int CODE_RECHARGE_ERROR = 10011;
	public static final int CODE_530 = 530;
	public static final int CODE_540 = 540;
	public static final int REQUEST_CODE_LOGIN = 7040;
	/**
	 * Each limit allows one retry of its kind; both counters are reset at steps 4800, 4900 and
	 * 5000.
	 */
	private static final int DEFAULT_SESSION_RETRY_LIMIT = 1;
	private static final int DEFAULT_RECHARGE_RETRY_LIMIT = 1;
	private static final int STEP_INCREMENT = 100;
	public static final String RESULT_MESSAGE_KEY = "code_result_message";
	public static final String NEXT_STEP_KEY = "code_next_step";
	public static final int STEP_START = 5000;
	public static final int STEP_ERROR_RESULT = 4900;
	public static final int STEP_PAY = 4800;
	public static final int STEP_CHECK_SESSION = 5100;
	public static final int STEP_PURCHASE_CHECK = 5200;
	public static final int STEP_REQUEST_PAYMENT = 5300;
	public static final int STEP_RETRY_DIALOG = 5400;
	public static final int STEP_PAY_SUCCESS = 5500;
	public static final int STEP_5600 = 5600;
	public static final int STEP_5700 = 5700;
	public static final int STEP_5800 = 5800;
	public static final int STEP_5900 = 5900;
	public static final int STEP_6000 = 6000;
	public static final int STEP_DOWNLOAD_FAILED = 6100;
	public static final int STEP_6200 = 6200;
	public static final int STEP_SESSION_ERROR = 6300;
	public static final int STEP_RECHARGE = 6400;
	public static final int STEP_ERROR_DIALOG = 6500;
	public static final int STEP_RECHARGE_FAIL = 6600;
	public static final int STEP_PAY_FAIL = 6700;
	public static final int STEP_DOWNLOAD_DATA = 6800;
	public static final int PAYMENT_MODE_1 = 1;
	public static final int PAYMENT_MODE_2 = 2;
	public static final int PAYMENT_MODE_3 = 3;
	Activity activity;
	PaymentEntity entity;
	String extraInfo;
	/**
	 * Integer.MIN_VALUE until the first step is posted.
	 */
	public int currentStep;
	PurchaseManager purchaseManager;
	ChangduDialog hintDialog;
	/**
	 * Carries data between steps, chiefly the last ResultMessage under RESULT_MESSAGE_KEY;
	 * putResultData merges extra entries into it.
	 */
	Bundle resultBundle;
	private DialogInterface.OnClickListener payListener;
	private DialogInterface.OnClickListener cancelListener;
	public DialogInterface.OnKeyListener keyListener;
	private DialogInterface.OnClickListener dismissListener;
	/**
	 * Count the session-refresh and recharge retries made in step 6300 since the last reset.
	 */
	private int sessionRetryCount;
	private int rechargeRetryCount;
	ROChapterActivity.PayCallback chapterListener;
	private NdActionDispatcher ndActionHandler;
	/**
	 * Status captured from the entity in init; step 6700 checks it and retryRequest overwrites it.
	 */
	int payStatus;

	/**
	 * The listeners are created before init so dialogs in later steps can use them; the no-arg
	 * Handler constructor binds messages to the calling thread's Looper.
	 */
	public PaymentHandler(Activity act, PaymentEntity entity) {
		currentStep = Integer.MIN_VALUE;
		resultBundle = new Bundle();
		payListener = new RetryPaymentListener(this);
		cancelListener = new NegativeClickListener(this);
		keyListener = new BackKeyListener2(this);
		dismissListener = new ErrorDialogClickListener(this);
		init(act, entity);
	}

	public PaymentHandler(Activity act, PaymentEntity entity, Looper looper) {
		super(looper);
		currentStep = Integer.MIN_VALUE;
		resultBundle = new Bundle();
		payListener = new RetryPaymentListener(this);
		cancelListener = new NegativeClickListener(this);
		keyListener = new BackKeyListener2(this);
		dismissListener = new ErrorDialogClickListener(this);
		init(act, entity);
	}

	public void setPurchaseManager(PurchaseManager manager) {
		purchaseManager = manager;
	}

	public void setChapterListener(ROChapterActivity.PayCallback listener) {
		chapterListener = listener;
	}

	/** Runs one step of the payment flow; the step is the message's what. */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 4800:
			entity.setStatus(STATUS_PAYING);
			resetRetryCounts();
			onPayBegin(entity);
			break;
		case 4900: {
			// 4900: with no stored result a ResultMessage with code -90 is passed instead, so
			// onPayFailed always gets a non-null result.
			ResultMessage result = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			if (result == null) {
				result = new ResultMessage(-90);
			}
			resetRetryCounts();
			onPayFailed(result, entity);
			break;
		}
		case 5000:
			resetRetryCounts();
			// 5000: when the subclass allows paying, onPayBegin runs directly with currentStep set
			// to 4800, without posting 4800, so the entity status is not set to STATUS_PAYING
			// here; otherwise the flow continues at 5100.
			if (canPay(entity)) {
				currentStep = 4800;
				onPayBegin(entity);
			} else {
				advance();
			}
			break;
		case 5100:
			// 5100: status 1 or 4 skips the login check and goes to 5300; otherwise a logged-in
			// user continues to 5200 and others go to the login screen with request code 7040.
			if (entity.getStatus() != 1 && entity.getStatus() != 4) {
				if (SessionManager.isLoggedIn()) {
					advance();
				} else {
					Intent loginIntent = new Intent(activity, UserLoginActivity.class);
					// No next step is posted here, so the flow waits until a caller posts one.
					activity.startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
				}
			} else {
				goToStep(5300);
			}
			break;
		case 5200:
			// 5200: only order state 0 with status 8 shows a purchase prompt; every other case
			// goes straight to 5300.
			if (entity.getOrderState() == 0 && entity.getStatus() == 8) {
				if (entity.getBookType() == 6) {
					// With ClickGuard's hint setting off, book type 6 skips the prompt.
					if (!ClickGuard.isHintEnabled()) {
						goToStep(5300);
						break;
					}
					// A PurchaseManager given through setPurchaseManager is reused; one is built
					// from the entity only when none exists.
					if (purchaseManager == null) {
						purchaseManager = new PurchaseManager(
								activity, entity.getBookId(), entity.getBookType(), entity.getChapterId(),
								new ChapterListLoader(),
								new NetRequest());
					}
					String info = buildPayNeedText(activity,
							entity.getXjbUseFirst(), entity.getPrice(),
							entity.getErrMsgTemp(), entity.getErrMsg());
					NetRequest request = new NetRequest();
					// For book type 6 the prompt is asynchronous: the zone config is fetched and
					// PullResponseListener handles the response with the prepared text.
					ZoneStyleManager.fetchZoneConfig(request, false,
							new PullResponseListener(this,
									request, info));
				} else {
					String info = buildPayNeedText(activity,
							entity.getXjbUseFirst(), entity.getPrice(),
							entity.getErrMsgTemp(), entity.getErrMsg());
					// The entity's own tip is used in place of the generated text when it is not
					// empty.
					String tip = !TextUtils
							.isEmpty(entity.getTip()) ? entity
							.getTip() : info;
					ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(activity);
					builder.setTitle(R.string.hite_humoral).setMessage(tip)
							.setPositiveButton(R.string.button_pay, payListener)
							.setNegativeButton(R.string.cancel, cancelListener);
					builder.setOnKeyListener(keyListener);
					builder.show();
				}
			} else {
				goToStep(5300);
			}
			break;
		case 5300: {
			// 5300: a waiting indicator is shown unless the host is a PurchaseHintActivity, and
			// any other host must be a BaseActivity for the cast; the buy-URL task reports through
			// PurchaseResultCallback.
			if (!(activity instanceof PurchaseHintActivity)) {
				((BaseActivity) activity).showWaiting(0);
			}
			PurchaseResultCallback callback = new PurchaseResultCallback(
					this);
			PaymentUtils.newBuyUrlTask(callback).execute(
					new PaymentEntity[] { entity });
			break;
		}
		case 5400: {
			// 5400: shows a retry dialog built from the stored result.
			PaymentUtils.DialogBuilder dialogBuilder = new PaymentUtils.DialogBuilder(
					activity);
			ResultMessage errorMessage = (ResultMessage) resultBundle
					.getParcelable(RESULT_MESSAGE_KEY);
			dialogBuilder.setPositiveButton(
					R.string.try_again, new HintConfirmListener(
							this));
			dialogBuilder
					.setNegativeButton(
							R.string.common_button_cancel_2,
							cancelListener);
			ChangduDialog.AlertDialogBuilder dialog = dialogBuilder.buildDialog(
					R.string.hite_humoral, errorMessage,
					R.string.payment_again);
			dialog.show();
			break;
		}
		case 5500:
			// 5500: for status 8 and a book type other than 6, purchased ids are fetched, the
			// cached file is deleted and a success dialog is shown; otherwise retryRequest runs,
			// with true only for book type 6.
			if (entity.getStatus() == 8 && entity.getBookType() != 6) {
				PaymentUtils.getPurchasedIds(entity);
				PaymentUtils.deleteCachedFile(entity);
				PaymentUtils.DialogBuilder dialogBuilder = new PaymentUtils.DialogBuilder(
						activity);
				ResultMessage errorMessage = (ResultMessage) resultBundle
						.getParcelable(RESULT_MESSAGE_KEY);
				dialogBuilder
						.setPositiveButton(
								R.string.common_btn_confirm,
								new ShelfRedirectClickListener(
										this));
				dialogBuilder
						.setNegativeButton(
								R.string.common_button_cancel_2,
								dismissListener);
				ChangduDialog.AlertDialogBuilder dialog = dialogBuilder
						.buildDialog(R.string.hite_humoral,
								errorMessage,
								R.string.payment_seccuss);
				// An exception from show() is only logged, and the flow stops at this step.
				try {
					dialog.show();
				} catch (Exception e) {
					Logger.warn(e);
				}
			} else {
				boolean refresh = entity.getBookType() == 6;
				retryRequest(refresh);
			}
			break;
		case 6100: {
			// 6100: the stored message, or the generic download-failure text when it is empty, is
			// toasted before the flow ends at 4900.
			ResultMessage result = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			String errorMessage = result.getMessage();
			if (!TextUtils.isEmpty(errorMessage)) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, R.string.download_fail, Toast.LENGTH_SHORT).show();
			}
			goToStep(4900);
			break;
		}
		case 6300: {
			ResultMessage result = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			// 6300: only code -12 with a numeric error code gets retry handling; a non-numeric
			// code goes to 6500 and any other result to 4900.
			if (result != null && result.getCode() == -12) {
				String code = result.getErrorCode();
				if (StringUtils.isNumber(code)) {
					switch (Integer.parseInt(code)) {
					case CODE_SESSION_ESTIMATE_ERROR:
						// With a limit of 1, the first 10003 refreshes the session and restarts at
						// 5100, and a second 10003 in the same flow gives up at 6500.
						if (sessionRetryCount < DEFAULT_SESSION_RETRY_LIMIT) {
							SessionManager.refreshSession((SessionCallback) null);
							goToStep(5100);
							// goToStep only posts a message, so the count is already raised when
							// 6300 runs again.
							sessionRetryCount++;
						} else {
							Logger.error("-- sever sessionId estimate error! --");
							goToStep(6500);
						}
						break;
					case CODE_RECHARGE_ERROR:
						// A recharge error gets the same single retry, through step 6400.
						if (rechargeRetryCount < DEFAULT_RECHARGE_RETRY_LIMIT) {
							goToStep(6400);
							rechargeRetryCount++;
						} else {
							Logger.error("-- sever recharg error! --");
							goToStep(6500);
						}
						break;
					default:
						goToStep(6500);
						break;
					}
				} else {
					goToStep(6500);
				}
			} else {
				goToStep(4900);
			}
			break;
		}
		case 6400: {
			// 6400: runs a recharge for the stored result; on failure ErrorStepCallback sends the
			// flow to 4900.
			HintCancelListener cancelCallback = new HintCancelListener(this);
			ErrorStepCallback errorStepCallback = new ErrorStepCallback(this);
			ResultMessage result = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			RechargeHelper.getInstance().recharge(activity, new ImageLoader(), result,
					cancelCallback, errorStepCallback, true);
			break;
		}
		case 6500: {
			ResultMessage result = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			// 6500: shows the stored result to the user, then ends at 4900.
			PaymentUtils.showResultMessage(result);
			goToStep(4900);
			break;
		}
		case 6600: {
			PaymentUtils.DialogBuilder dialogBuilder = new PaymentUtils.DialogBuilder(activity);
			ResultMessage result = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			dialogBuilder.setPositiveButton(R.string.common_btn_confirm, new ErrorRetryListener(this));
			ChangduDialog.AlertDialogBuilder dialog = dialogBuilder.buildDialog(R.string.hite_humoral, result,
					R.string.recharge_session_fail);
			dialog.show();
			break;
		}
		case 6700:
			// 6700: with payStatus 8 the user may retry or cancel; otherwise payment is requested
			// again at 5300.
			if (payStatus == 8) {
				PaymentUtils.DialogBuilder dialogBuilder = new PaymentUtils.DialogBuilder(activity);
				ResultMessage result = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
				dialogBuilder.setPositiveButton(R.string.try_again, new ConfirmDialogClickListener(this));
				dialogBuilder.setNegativeButton(R.string.common_button_cancel_2, cancelListener);
				ChangduDialog.AlertDialogBuilder dialog = dialogBuilder.buildDialog(R.string.hite_humoral, result,
						R.string.pay_fail);
				dialog.show();
			} else {
				goToStep(5300);
			}
			break;
		case 6800:
			// 6800: a paying entity calls onPayBegin again, then any DownloadData in msg.obj is
			// downloaded.
			if (entity.getStatus() == 4) {
				onPayBegin(entity);
			}
			Object obj = msg.obj;
			if (obj != null && obj instanceof DownloadData) {
				// A pending DownloadInterceptor is cleared and then given the download; hosts that
				// are ShowInfoBrowserActivity always download directly.
				if (activity instanceof ShowInfoBrowserActivity) {
					NdActionDispatcher.download(activity, (DownloadData) obj);
				} else if (DownloadInterceptor.getInstance().isPending()) {
					DownloadInterceptor.getInstance().setPending(false);
					DownloadInterceptor.getInstance().dispatch((DownloadData) obj);
				} else {
					NdActionDispatcher.download(activity, (DownloadData) obj);
				}
			}
			break;
		}
	}
	
	/**
	 * Resets ClickGuard, then replaces any visible hint dialog with a new purchase dialog wired to
	 * this handler's callbacks; without a PurchaseManager no dialog is created.
	 */
	final void showPurchaseDialog(NetRequest request, String message, int modeCode) {
		ViewStateCallback viewStateCallback = new ViewStateCallback(this);
		ConfirmActionListener confirmActionListener = new ConfirmActionListener(this);
		CancelActionListener cancelActionListener = new CancelActionListener(this);
		ActionClickListener actionClickListener = new ActionClickListener(this);
		ClickGuard.setHintShown(false);
		ClickGuard.setEnabled(true);
		if (purchaseManager != null) {
			if (hintDialog != null && hintDialog.isShowing()) {
				hintDialog.dismiss();
			}
			hintDialog = PurchaseDialogFactory.create(activity, message,
					viewStateCallback,
					confirmActionListener, cancelActionListener,
					actionClickListener, request,
					purchaseManager.getBookId(),
					purchaseManager.getChapterId(), modeCode,
					purchaseManager.getChapterIndex());
			hintDialog.setOnDismissListener(new DismissActionListener(this));
		}
	}

	public void setExtraInfo(String exTraInfo) {
		extraInfo = exTraInfo;
	}

	public void start() {
		currentStep = 5000;
		sendEmptyMessage(currentStep);
	}

	public void advance() {
		// For example, advance() after step 5100 posts 5200.
		currentStep += 100;
		sendEmptyMessage(currentStep);
	}

	public void goToStep(int step) {
		currentStep = step;
		sendEmptyMessage(currentStep);
	}

	public void startPay() {
		currentStep = 4800;
		sendEmptyMessage(currentStep);
	}

	public void startPurchase() {
		goToStep(5200);
	}

	public void putResultData(Bundle bundle) {
		// Null or empty bundles are ignored; keys that already exist are overwritten.
		if (bundle != null && !bundle.isEmpty()) {
			resultBundle.putAll(bundle);
		}
	}

	void handleResult(ResultMessage result) {
		// The result is stored before routing so the target step can read it; a code not listed
		// falls to the generic error step 6500.
		resultBundle.putParcelable(RESULT_MESSAGE_KEY, result);
		switch (result.getCode()) {
		case 10000:
			goToStep(5500);
			break;
		case -12:
			goToStep(6300);
			break;
		case -14:
			goToStep(6600);
			break;
		case -90:
			goToStep(4900);
			break;
		case 0:
			startPay();
			break;
		default:
			goToStep(6500);
			break;
		}
	}

	private void init(Activity activity, PaymentEntity entity) {
		this.activity = activity;
		this.entity = entity;
		ndActionHandler = NdActionDispatcher.getInstance(activity);
		// payStatus keeps the entity's status at this moment; later changes to the entity's status
		// do not update it.
		payStatus = entity.getStatus();
	}

	/**
	 * When the flag is true, the entity is marked as paying and onPayResult gets the stored
	 * result, or a -90 result if none; either way the zip download then runs with the stored
	 * result, which may be null, and reports to DownloadResultCallback.
	 */
	void retryRequest(boolean isxjbUseFirst) {
		if (isxjbUseFirst) {
			payStatus = STATUS_PAYING;
			entity.setStatus(STATUS_PAYING);
			ResultMessage result = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
			if (result == null) {
				result = new ResultMessage(-90);
			}
			onPayResult(result, entity);
		}
		ResultMessage result = (ResultMessage) resultBundle.getParcelable(RESULT_MESSAGE_KEY);
		DownloadResultCallback callback = new DownloadResultCallback(this);
		PaymentUtils.newZipDownloadTask(activity, entity, extraInfo, callback).execute(
				new ResultMessage[] { result });
	}

	private void resetRetryCounts() {
		sessionRetryCount = 0;
		rechargeRetryCount = 0;
	}

	public abstract void onStart();

	public abstract void onPayResult(ResultMessage result, PaymentEntity entity);

	public abstract boolean canPay(PaymentEntity entity);

	public abstract void onPayFailed(ResultMessage result, PaymentEntity entity);

	public abstract void onPayBegin(PaymentEntity entity);

	public PaymentEntity getPaymentEntity() {
		return entity;
	}

	/**
	 * Returns the filled error template when isxjbUseFirst equals the string "true", otherwise the
	 * pay_need text with the price.
	 */
	public static String buildPayNeedText(Activity activity, String isxjbUseFirst,
			String price, String errMsgTemp, String errMsg) {
		String payNeed = activity.getString(R.string.pay_need, price);
		return "true".equals(isxjbUseFirst) ? fillPlaceholders(errMsgTemp,
				errMsg) : payNeed;
	}

	/** Replaces {0}, {1}, ... in the template with the '_'-separated values. */
	public static String fillPlaceholders(String template, String values) {
		// Either argument empty returns the template unchanged, so a null template comes back as
		// null.
		if (TextUtils.isEmpty(template) || TextUtils.isEmpty(values)) {
			return template;
		} else {
			String[] array = values.split("_");
			if (array != null && array.length > 0) {
				for (int i = 0; i < array.length; i++) {
					// For example, template "Need {0} of {1}" with values "5_10" gives "Need 5 of
					// 10". Extra placeholders stay, and each value is inserted literally.
					template = template.replace("{" + i + "}",
							array[i]);
				}
			}
		}

		return template;
	}
}
