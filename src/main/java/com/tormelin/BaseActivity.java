/*
 * Base class for the app's screens. onCreate puts the activity on ActivityStack, plays the enter
 * animation for top-level activities, creates the fling detector and the screen keeper, and
 * registers a screen on/off receiver; onDestroy undoes each of these. isEnable follows onResume
 * and onPause, which are also reported to StatEvents. The waiting dialog follows the waiting flag:
 * any thread may set it, and the main thread checks it before showing or dismissing, so the last
 * show or hide request wins. Back key, finish and fling exit first offer the exit to
 * finishSpecify, and children of an AbstractActivityGroup leave it to their group.
 */
package com.tormelin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.widget.dialog.LoadingDialog;
import com.tormelin.home.Changdu;
import com.tormelin.sensor.SkinListener;
import com.tormelin.sensor.SkinManager;
import com.tormelin.sensor.ThemeCacheManager;
import com.tormelin.setting.SettingManager;
import com.tormelin.setting.power.ScreenKeepController;
import com.fenlevel.swreader.R;

/**
 * 所有页面的基类：登记到ActivityStack，统计页面的显示与离开，套用皮肤，提供等待框、
 * 右滑退出、返回键防连击以及进出场动画。
 */
public class BaseActivity extends Activity implements SkinListener {

	/**
	 * 页面类型，供ActivityStack.ActivityFilter按类型查找页面
	 */
	public enum ActivityType {
		text_view, wx_entry, typeface, ndz_chapter, magazine_online, bookshop, bookshelf, vip_image,
		ro_chapter, purchase_hint, plugin_detail, plugin_center, ndbtype1_online, magazine,
		info_browser, color_setting, none
	}

	/** 等待框样式：带“加载中”文字 */
	public static final int WAITING_STYLE_NORMAL = 0;
	/** 等待框样式：只有转圈 */
	public static final int WAITING_STYLE_SMALL = 1;

	/** 返回键两次有效点击之间的默认间隔（毫秒） */
	private static final long BACK_CLICK_INTERVAL = 500L;

	// 右滑退出的最小水平距离与速度（dp）
	private static final int FLING_MIN_DISTANCE_DP = 100;
	/**
	 * Both limits are multiplied by the display density in onFling; at density 2.0 a fling needs
	 * more than 200 px of rightward travel and more than 400 px/s of horizontal velocity.
	 */
	private static final int FLING_MIN_VELOCITY_DP = 200;

	public SettingManager settingContent;

	protected Context mContext;

	/** 从阅读器打开、沿用阅读器窗口属性（全屏、亮度）的页面置为true */
	protected boolean keepProperties = false;

	/** 页面处于前台（onResume 与 onPause 之间）时为true */
	public boolean isEnable = false;

	private LoadingDialog waitingDialog;
	/**
	 * The progress style the current waitingDialog was set up with; prepareWaiting compares it
	 * with the requested style to decide whether to build a new dialog.
	 */
	private int waitingStyle = LoadingDialog.STYLE_SPINNER;
	/**
	 * The requested dialog state. Callers on any thread write it, and the posted Runnables read it
	 * on the main thread, so a hide issued before a queued show makes that show do nothing.
	 */
	private boolean waiting = false;

	/**
	 * Cleared by disableFlingExit. Both dispatchTouchEvent and onFling check it.
	 */
	private boolean flingExitEnabled = true;
	private GestureDetector flingDetector;

	// 上一次有效点击返回的时间，-1表示还没有点击过
	private long lastBackClickTime = -1L;

	// 描述当前皮肤版本，皮肤变化后在onResume中刷新
	private String skinVersion;

	private ScreenKeepController screenKeeper;
	private BroadcastReceiver screenChangeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity itself, kept for code that needs a Context.
		mContext = this;
		settingContent = SettingManager.getInstance();
		ActivityStack.getInstance().push(this);
		// Activities embedded in a group have a parent and skip the enter transition; only
		// top-level activities play it.
		if (getParent() == null) {
			enterAnimation();
		}
		flingDetector = new GestureDetector(this, new FlingExitGestureListener());
		screenKeeper = new ScreenKeepController(this);
		// Registered once per activity and released in onDestroy.
		registScreenChangeReceiver();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The skin version is recorded when the skin is first applied, so onResume can tell
		// whether it changed while the screen was in the background.
		skinVersion = ThemeCacheManager.getSkinVersion();
		SkinManager.getInstance().applySkin(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isEnable = true;
		StatEvents.onResume(this);
		if (screenKeeper != null) {
			screenKeeper.refreshFromMode();
		}
		// Pages opened from the reader reapply fullscreen and brightness on every resume, so they
		// follow the current settings.
		if (keepProperties) {
			applyReaderProperties();
		}
		// The version is refreshed before onSkinChanged runs, so each skin change is applied once,
		// not on every later resume.
		if (SkinManager.isSkinChanged(skinVersion)) {
			skinVersion = ThemeCacheManager.getSkinVersion();
			onSkinChanged(false);
		}
	}

	@Override
	protected void onPause() {
		isEnable = false;
		StatEvents.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The receiver and the dialog are released before the activity leaves ActivityStack and
		// before super.onDestroy, so the dialog does not outlive the activity.
		unregistScreenChangeReceiver();
		dismissWaitingDialog();
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}

	/**
	 * 从阅读器打开的页面沿用阅读器的全屏与亮度设置
	 */
	private void applyReaderProperties() {
		// A null settingContent takes the else branch and clears fullscreen.
		if (settingContent != null && settingContent.isFullScreen()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		BrightnessRegulator.applyBrightness(this);
	}

	/**
	 * 页面类型，子类按需返回；默认none（不为null：购买成功的确定按钮比较栈中任一页面的类型）
	 */
	public ActivityType getActivityType() {
		return ActivityType.none;
	}

	/**
	 * 皮肤改变通知：默认按当前皮肤重新套用本页面
	 */
	@Override
	public void onSkinChanged(boolean isInitFactory) {
		SkinManager.getInstance().applySkin(this, isInitFactory);
	}

	public boolean isEnable() {
		return isEnable;
	}

	// ---------------------------------------------------------------- 等待框

	public void showWaiting(int style) {
		showWaiting(false, style, true);
	}

	public void showWaiting(boolean cancelable, int style) {
		showWaiting(cancelable, style, true);
	}

	/**
	 * 显示等待框
	 * 
	 * @param cancelable 返回键能否取消
	 * @param style WAITING_STYLE_NORMAL 或 WAITING_STYLE_SMALL
	 * @param dimBehind 是否压暗背后的页面
	 */
	public void showWaiting(final boolean cancelable, final int style, final boolean dimBehind) {
		waiting = true;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				LoadingDialog dialog = prepareWaiting(LoadingDialog.STYLE_SPINNER);
				dialog.setIndeterminate(true);
				// Only WAITING_STYLE_SMALL drops the text; every other style value, not just
				// WAITING_STYLE_NORMAL, shows the loading message. The dialog itself is always the
				// spinner style here.
				dialog.setMessage(style == WAITING_STYLE_SMALL ? null : getText(R.string.common_message_isLoading));
				showWaitingDialog(dialog, cancelable, dimBehind);
			}
		});
	}

	/**
	 * Same as showWaiting(boolean, int, boolean) with the last two arguments swapped.
	 */
	public void showWaiting(boolean cancelable, boolean dimBehind, int style) {
		showWaiting(cancelable, style, dimBehind);
	}

	/**
	 * 显示带文字的等待框
	 * 
	 * @param messageResId 文字资源
	 * @param showProgress 是否显示进度条（进度由getWaiting().setProgress(int)更新）
	 */
	public void showWaiting(final int messageResId, final boolean showProgress) {
		waiting = true;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Horizontal style with a fixed progress bar when showProgress is true, spinner
				// otherwise; prepareWaiting replaces a hidden dialog that was built with the other
				// style.
				LoadingDialog dialog = prepareWaiting(showProgress ? LoadingDialog.STYLE_HORIZONTAL
						: LoadingDialog.STYLE_SPINNER);
				dialog.setMessage(getText(messageResId));
				dialog.setIndeterminate(!showProgress);
				showWaitingDialog(dialog, false, true);
			}
		});
	}

	/**
	 * 显示等待框并在后台线程执行task，执行完后关闭等待框
	 */
	public void showWaiting(final Runnable task) {
		// The dialog is requested first. With a null task it is hidden at once; otherwise the
		// worker's finally block hides it even when the task throws.
		showWaiting(false, WAITING_STYLE_NORMAL, true);
		if (task == null) {
			hideWaiting();
			return;
		}
		// The task runs on a new plain thread, not the main thread, so it must not touch views
		// directly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (Throwable e) {
					Logger.e(e);
				} finally {
					hideWaiting();
				}
			}
		}).start();
	}

	public void hideWaiting() {
		// The flag is set before posting, so a show Runnable that is already queued sees false and
		// returns without showing.
		waiting = false;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 后台线程在等待框显示之前就已结束时，以最后的状态为准
				if (!waiting) {
					dismissWaitingDialog();
				}
			}
		});
	}

	public boolean isWaiting() {
		return waiting;
	}

	/**
	 * 等待框对象（尚未显示时也会创建），可查询isShowing()或设置进度
	 */
	public LoadingDialog getWaiting() {
		if (waitingDialog == null) {
			// Inside an activity group, the dialog is created with the parent activity as its
			// owner instead of the child.
			Activity owner = getParent() != null ? getParent() : this;
			waitingDialog = new LoadingDialog(owner);
			waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling is only possible when the dialog was shown as cancelable; it
					// resets the flag, so isWaiting and the fling check see no dialog.
					waiting = false;
				}
			});
		}
		return waitingDialog;
	}

	/**
	 * 进度样式只在对话框第一次显示前生效，样式不同且未在显示时换一个新的对话框
	 */
	private LoadingDialog prepareWaiting(int progressStyle) {
		// Example: a hidden dialog built as a spinner, then showWaiting(resId, true) asks for the
		// horizontal style, so the old dialog is dropped and a new one is created. While a dialog
		// is showing it is reused unchanged, and waitingStyle keeps its old value.
		if (waitingDialog != null && !waitingDialog.isShowing() && waitingStyle != progressStyle) {
			waitingDialog = null;
		}
		LoadingDialog dialog = getWaiting();
		if (!dialog.isShowing()) {
			dialog.setProgressStyle(progressStyle);
			waitingStyle = progressStyle;
		}
		return dialog;
	}

	private void showWaitingDialog(LoadingDialog dialog, boolean cancelable, boolean dimBehind) {
		// hideWaiting可能在投递到主线程之前已被调用
		if (!waiting || isFinishing()) {
			return;
		}
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		// getWindow can return null, so the dim flag is only changed when a window exists.
		if (dialog.getWindow() != null) {
			if (dimBehind) {
				dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			} else {
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		}
		if (!dialog.isShowing()) {
			try {
				// Any exception from show is logged and not passed on to the caller.
				dialog.show();
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}

	private void dismissWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			try {
				waitingDialog.dismiss();
			} catch (Exception e) {
				Logger.e(e);
			}
		}
	}

	private void runOnMainThread(Runnable r) {
		// On the main looper the Runnable runs inline, so shows and hides keep their call order;
		// from other threads it is posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			runOnUiThread(r);
		}
	}

	// ---------------------------------------------------------------- 右滑退出

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only watches. The event is always passed on to super, so views still
		// receive it, and a detector exception is logged instead of breaking touch dispatch.
		if (flingExitEnabled && flingDetector != null) {
			try {
				flingDetector.onTouchEvent(ev);
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 右滑手势触发的退出。返回是否已处理
	 */
	public boolean onFlingExitExcute() {
		Activity parent = getParent();
		// A child at the root of its group cannot fling out; returning false leaves the gesture
		// unhandled.
		if (parent instanceof AbstractActivityGroup && !((AbstractActivityGroup) parent).canGoBack()) {
			return false;
		}
		// finishSpecify gets the first chance to handle the exit; finish is called only if it
		// declines.
		if (!finishSpecify()) {
			finish();
		}
		return true;
	}

	/**
	 * 当前状态下右滑是否执行退出，子类可按界面状态决定
	 */
	public boolean isNeedExcuteFlingExit() {
		return true;
	}

	/**
	 * 关闭本页面的右滑退出
	 */
	public void disableFlingExit() {
		flingExitEnabled = false;
	}

	private class FlingExitGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// If either event is null, the gesture is ignored.
			if (e1 == null || e2 == null || !flingExitEnabled) {
				return false;
			}
			float density = getResources().getDisplayMetrics().density;
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			// The fling must move right by more than 100 dp, travel more than twice as far
			// horizontally as vertically, and reach more than 200 dp/s to the right. At density 2
			// with dx 300 px, dy 100 passes the shape test (300 > 200); dy 160 fails it (300 <
			// 320).
			if (dx > FLING_MIN_DISTANCE_DP * density && Math.abs(dx) > 2 * Math.abs(dy)
					&& velocityX > FLING_MIN_VELOCITY_DP * density) {
				// No exit while a waiting dialog is requested, or when the subclass declines for
				// its current state.
				if (!isWaiting() && isNeedExcuteFlingExit()) {
					return onFlingExitExcute();
				}
			}
			return false;
		}
	}

	// ---------------------------------------------------------------- 结束与动画

	/**
	 * 页面自定义的结束方式（返回键、右滑）。返回true表示已由页面自己处理
	 */
	protected boolean finishSpecify() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the first press (repeat count 0) is offered to finishSpecify; auto-repeats skip
			// it and continue below.
			if (event.getRepeatCount() == 0 && finishSpecify()) {
				return true;
			}
			// 页面组中的子页面把返回键交给页面组处理
			if (getParent() instanceof AbstractActivityGroup) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 页面组中的子页面结束时退回上一页（标签的根页面不单独结束），其他页面正常结束并播放退出动画
	 */
	@Override
	public void finish() {
		Activity parent = getParent();
		// Inside a group, finish never ends the child directly: it steps back when the group can
		// go back and otherwise does nothing, with no exit animation.
		if (parent instanceof AbstractActivityGroup) {
			if (((AbstractActivityGroup) parent).canGoBack()) {
				AbstractActivityGroup.ActivityGroupHelper.goBack(this);
			}
			return;
		}
		// The exit transition is set right after super.finish, which is when
		// overridePendingTransition takes effect.
		super.finish();
		exitAnimation();
	}

	/**
	 * 直接结束页面，不走子类及页面组的finish处理，也不播放退出动画
	 */
	public void finishBySuper() {
		super.finish();
	}

	protected void enterAnimation() {
		overridePendingTransition(R.anim.in_from_right, R.anim.hold);
	}

	protected void exitAnimation() {
		overridePendingTransition(R.anim.hold, R.anim.out_to_right);
	}

	/**
	 * 返回键防连击：距上一次有效点击超过默认间隔才返回true
	 */
	public boolean canClickBack() {
		return canClickBack(BACK_CLICK_INTERVAL);
	}

	public boolean canClickBack(long interval) {
		long now = SystemClock.elapsedRealtime();
		// -1 lets the first click through. With a 500 ms interval, clicks at 1000 and 1400 ms give
		// true then false (gap 400 ms), and a click at 1501 ms gives true. A refused click does
		// not move lastBackClickTime. elapsedRealtime is not affected by changes to the wall
		// clock.
		if (lastBackClickTime < 0 || now - lastBackClickTime > interval) {
			lastBackClickTime = now;
			return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- 所在的页面组

	/**
	 * 本页面是否作为子页面运行在主界面Changdu中
	 */
	public boolean isInChangduActivityGroup() {
		return isInChangduActivityGroup(getParent());
	}

	public boolean isInChangduActivityGroup(Activity activity) {
		return activity != null && activity instanceof Changdu;
	}

	// ---------------------------------------------------------------- 屏幕常亮

	/**
	 * 离开时不再让窗口保持屏幕常亮
	 */
	protected void resetPreferences() {
		if (screenKeeper != null) {
			screenKeeper.setKeepOn(false);
		}
		if (getWindow() != null) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private void registScreenChangeReceiver() {
		// A second call keeps the existing receiver instead of registering another.
		if (screenChangeReceiver != null) {
			return;
		}
		screenChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 亮屏后重新按“屏幕常亮”设置调整窗口
				if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()) && screenKeeper != null) {
					screenKeeper.refreshFromMode();
				}
			}
		};
		try {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			// RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the overload
			// without flags.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(screenChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(screenChangeReceiver, filter);
			}
		} catch (Exception e) {
			Logger.e(e);
			// If registration fails the field is reset, so unregistScreenChangeReceiver does not
			// try to unregister a receiver that was never registered.
			screenChangeReceiver = null;
		}
	}

	protected void unregistScreenChangeReceiver() {
		if (screenChangeReceiver != null) {
			try {
				unregisterReceiver(screenChangeReceiver);
			} catch (Exception e) {
				Logger.e(e);
			}
			// Cleared so that a second call, for example from a subclass and then from onDestroy,
			// does nothing.
			screenChangeReceiver = null;
		}
	}
}
