/*
 * Hosts child activities inside a single container view through LocalActivityManager, and tracks
 * navigation in stacks of ActivityRecord (alias plus class) kept in a SparseArray under
 * getStackKey(). Every display goes through startGroupActivityNamed: it derives an alias, records
 * it, animates the leaving page when pendingBack is set, destroys the page named by
 * pendingActivityName, and swaps the container's child for the new page's root view. goBack and
 * clearToRoot pop records and re-show one through showRecord, which re-enters
 * startGroupActivityNamed. As a result, a popped page is destroyed only on that next start. The
 * static ActivityGroupHelper lets child activities reach their group via getParent(). Stacks exist
 * only after onCreate has run.
 */
package com.tormelin;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.sensor.SkinListener;
import com.tormelin.sensor.SkinManager;
import com.tormelin.sensor.ThemeCacheManager;
import com.tormelin.zone.style.StyleActivity;
import com.fenlevel.swreader.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

/**
 * <b>项目名：</b>swreader<br>
 * <b>包名：</b>com.tormelin<br>
 * <b>文件名：</b>AbstractActivityGroup.java<br> 
 * <b>类描述：</b>对ActivityGroup进行扩展，用于提供多个Activity页面的专区Widget展示过程中的Activity跳转功能
 */
public abstract class AbstractActivityGroup extends ActivityGroup implements
		SkinListener {
	public static final String EMPTY_TEXT = "";
	public static int MODE_FIRST = 0;
	public static int MODE_SECOND = 1;
	public static int MODE_THIRD = 2;
	private LocalActivityManager localActivityManager;

	// 描述当前是否处于返回Activity操作状态
	private boolean pendingBack = false;
	private ViewGroup container;
	// 描述当前是否有Activity进入
	private boolean animateIn = false;
	private Animation pushOutAnimation = null;
	private Animation inAnimation = null;
	
	// 描述当前独立皮肤化Activity相关的皮肤标识变量
	private String skinVersion;
	
	/**
	 * One stack per key. Subclasses that override getBaseKey get a stack separate from those of
	 * other groups.
	 */
	private SparseArray<Stack<ActivityRecord>> activityStacks;
	
	public static class ActivityRecord{
		
		public String name;
		
		public Class <? extends Activity> activityClass;
		
		public ActivityRecord(String name, Class <? extends Activity> activityClass){
			this.name = name;
			this.activityClass = activityClass;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityStacks = new SparseArray<Stack<ActivityRecord>>();
		ToastUtil.init();
		ThemeCacheManager.init();
		enterTransition();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void finish() {
		super.finish();
		exitTransition();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// The manager is fetched lazily here, in onResume and in the first start. Any
			// exception while dispatching is silently dropped.
			if (localActivityManager == null) {
				localActivityManager = this.getLocalActivityManager();
			}
			localActivityManager.dispatchPause(isFinishing());
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (localActivityManager == null) {
				localActivityManager = this.getLocalActivityManager();
			}
			localActivityManager.dispatchResume();
		} catch (Exception e) {

		}
		
		// After the skin is applied, onSkinChanged calls refreshSkin to store the current version,
		// so later resumes skip this block until the skin changes again.
		if (hasSkinChanged()) {
			// refresh presentation style
			SkinManager.getInstance().applySkin(this, false);
			// refresh Activity
			onSkinChanged(false);
		}
	}

	/**
	 * 皮肤改变通知
	 */
	@Override
	public void onSkinChanged(boolean isInitFactory) {
		refreshSkin();
	}

	/**
	 * 页面跳转提示
	 * @param forward 是否前进：true为前进（跳往下级页面），false为后退（返回上级页面）
	 * @param baseKey 在基类中的key值
	 */
	public void onPageSwitched(boolean forward, int baseKey){
		
	}
	
	/**
	 * 返回基类中约定的页面唯一标识
	 * @return
	 */
	public int getBaseKey(){
		return 0;
	}
	
	public int getStackKey(){
		// The stack key is the base key offset by 1000, e.g. the default base key 0 gives 1000.
		return getBaseKey() + 1000;
	}
	
	/**
	 * Creates and stores an empty stack the first time a key is asked for. It returns null only
	 * before onCreate has created activityStacks.
	 */
	public Stack<ActivityRecord> getActivityNameStack(int key){
		Stack<ActivityRecord> stack = null;
		if (activityStacks != null){
			stack = activityStacks.get(key);
			if (stack == null){
				stack = new Stack<ActivityRecord>();
				activityStacks.put(key, stack);
			}
		}
		return stack;
	}
	
	protected boolean hasSkinChanged(){
		return SkinManager.isSkinChanged(skinVersion);
	}
	
	protected void refreshSkin(){
		skinVersion = ThemeCacheManager.getSkinVersion();
	}
	
	/**
	 * 启动Activity
	 * @param clz Activity的Class对象
	 * @param options 启动参数（此处不传递）
	 * @param flags Intent标志
	 */
	public String startGroupActivity(Class<? extends Activity> clz, Bundle options, int flags){
		// The options argument is not forwarded; null is always passed, so the child gets no
		// extras.
		return startGroupActivityNamed(null, clz, null, flags);
	}
	
	/**
	 * 启动Activity
	 * 
	 * @param name Activity别名
	 * @param clz Activity的Class对象
	 * @param options 启动参数
	 * @param flags Intent标志
	 */
	public String startGroupActivityNamed(String name,
			Class<? extends Activity> clz, Bundle options, int flags) {
		if (clz == null) {
			return null;
		}
		String ret = null;
		// Without an alias the class name is used. With FLAG_ACTIVITY_NEW_TASK the current
		// millisecond count is appended, so each such launch gets a distinct id instead of reusing
		// the existing child. The derived name is also written into options under activity_name,
		// so the child can learn its own id.
		if (name == null || name.length() == 0) {
			name = clz.getName();
			if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
				name += System.currentTimeMillis();
			}
			
			if (options != null){
				options.putString("activity_name", name);
			}
		}
		ret = name;
		if (localActivityManager == null) {
			localActivityManager = this.getLocalActivityManager();
		}
		if (container == null) {
			container = createContainer();
		}
		// Either a missing manager or a null container from createContainer aborts the start with
		// null.
		if (localActivityManager == null || container == null) {
			return null;
		}

		// 记录已经打开的Activity 别名到栈（activityStack）中
		if (!containsActivityName(name)) {
			pushActivityName(name, clz);
		}

		// The view being left gets the push-out animation before it is replaced. The flag is
		// consumed here, so it affects only one transition.
		if (pendingBack) {
			View leaving = extractRootView(getCurrentActivity());
			if (leaving != null) {
				animateOut(leaving);
			}
			pendingBack = false;
		}
		
		// The pending page is removed only after the new alias is recorded, e.g. stack [A,B,C]
		// after goBack is [A,B] with C pending. C is destroyed here while B is shown.
		if (!TextUtils.isEmpty(pendingActivityName)) {
			removeActivityName(pendingActivityName);
			ActivityGroupHelper.destroyLocalActivity(localActivityManager, pendingActivityName, true);
			pendingActivityName = null;
		}

		// animateIn is set by pushActivityName whenever the stack already held a page.
		if (animateIn) {
			// 启动新Activity时，添加动画
			if (clz.getName().equals(StyleActivity.class.getName())){
				if (options != null){
					options.putBoolean("start_with_animation", true);
				}
			}
			
			if (container != null){
				// Keeps only the last child, the page being covered, so it stays visible
				// underneath while the new page slides in on top.
				container.removeViews(0, container.getChildCount() - 1);
			}
			View rootView = launchChildView(name, clz, options);
			animateIn(rootView);
			animateIn = false;
			container
					.addView(rootView, new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
		} else {
			container.removeAllViews();
			View rootView = launchChildView(name, clz, options);
			container
					.addView(rootView, new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));

		}

		this.container.setFocusable(true);
		this.container.requestFocus();

		return ret;
	}

	/**
	 * Starts or reuses the named child with a SINGLE_TOP intent. It then picks the view to attach:
	 * the child's own getRootView result when available, otherwise its window decor view.
	 */
	private View launchChildView(String name, Class<? extends Activity> clz, Bundle options){
		Intent intent = ActivityGroupHelper.buildIntent(this, clz, options);
		localActivityManager.startActivity(name, intent);
		Activity child = localActivityManager.getActivity(name);
		View root = hasRootView(child) ? extractRootView(child) : null;
		// a root view already shown in the child's own window (or none) gives way to its decor view
		if (root != null && root.getParent() == null){
			return root;
		} else {
			return child.getWindow().getDecorView();
		}
	}
	
	/**
	 * The animation is loaded once and reused for every later transition.
	 */
	private void animateOut(View view) {
		if (pushOutAnimation == null) {
			pushOutAnimation = AnimationUtils.loadAnimation(this
					.getApplicationContext(), R.anim.push_right_out);
		}
		view.startAnimation(pushOutAnimation);
	}

	private void animateIn(View view) {
		if (inAnimation == null) {
			inAnimation = AnimationUtils.loadAnimation(
					this.getApplicationContext(), R.anim.in_from_right);
		}
		view.startAnimation(inAnimation);
	}

	/**
	 * Linear scan comparing aliases by equals; an empty or null alias is never found.
	 */
	private boolean containsActivityName(String activityName) {
		if (!TextUtils.isEmpty(activityName)) {
			Stack<ActivityRecord> stack = getActivityNameStack(getStackKey());
			if (stack != null) {
				int length = stack.size();
                for (int i = 0; i < length; i++) {
                	ActivityRecord record = stack.get(i);
                    if (activityName.equals(record.name)) {
                        return true;
                    }
                }
			}
		}
		return false;
	}

	/**
	 * Compares only against the bottom (first) record, not the top, before pushing.
	 */
	private void pushActivityName(String activityName,
			Class<? extends Activity> activityClass) {
		if (!TextUtils.isEmpty(activityName)) {
			Stack<ActivityRecord> stack = getActivityNameStack(getStackKey());
			if (stack != null) {
				ActivityRecord currentActivityRecord = null;
				if (!stack.isEmpty()) {
					animateIn = true;
					currentActivityRecord = stack.firstElement();
				}
				if (currentActivityRecord == null
						|| !activityName.equals(currentActivityRecord.name)) {
					stack.push(new ActivityRecord(activityName, activityClass));
				}
			}
		}
	}

	/**
	 * Removes only the first record whose alias matches.
	 */
	private boolean removeActivityName(String activityName) {
		Stack<ActivityRecord> stack = getActivityNameStack(getStackKey());
		if (!TextUtils.isEmpty(activityName) && stack != null
				&& !stack.isEmpty()) {
			int length = stack.size();
			ActivityRecord tmpActivityRecord = null;
			
                for (int i = 0; i < length; i++) {
                	tmpActivityRecord = stack.get(i);
                    if (activityName.equals(tmpActivityRecord.name)) {
                        stack.remove(i);
                        return false;
                    }
                }
		}
		return false;
	}

	// 判断一个Activity对象是否具备获取RootView的方法
	private boolean hasRootView(Activity act) {
		if (act != null) {
			Class<?> actClass = act.getClass();
			try {
				Method method = actClass.getMethod("getRootView");
				if (method != null) {
					return true;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Any reflection or invocation failure, or a non-View result, yields null, so callers must
	 * treat null as "no custom root".
	 */
	private View extractRootView(Activity act) {
		if (act != null) {
			Class<?> actClass = act.getClass();
			try {
				Method method = actClass.getMethod("getRootView");
				if (method != null) {
					Object result = method.invoke(act);
					if (result != null && result instanceof View) {
						return (View) result;
					}
				}
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 显示当前页面栈中的栈顶页面
	 */
	protected void resumeTopActivity(){
		Stack<ActivityRecord> stack = getActivityNameStack(getStackKey());
		if (stack != null && !stack.isEmpty()){
			showRecord(stack.peek());
		}
	}
	
	// 当前被销毁的Activity的别名
	private String pendingActivityName;

	/**
	 * 返回上一页
	 */
	protected void goBack() {
		// The root record is never popped, since at least two entries are required. The popped
		// page stays alive until showRecord's start destroys it through pendingActivityName.
		Stack<ActivityRecord> stack = getActivityNameStack(getStackKey());
		if (hasMultipleEntries(stack)) {
			// 记录当前的同时，将栈中的该页面ID清除
			ActivityRecord record = stack.pop();
			if (record != null) {
				pendingActivityName = record.name;
			}
			
			if (!stack.isEmpty()) {
				showRecord(stack.peek());
			}
			
		}
	}
	
	/**
	 * 清除所有页面直到根页面
	 */
	public void clearToRoot(){
		Stack<ActivityRecord> stack = getActivityNameStack(getStackKey());
		if (stack != null){
			int size = stack.size();
			if (size > 0){
				ActivityRecord record;
				for (int i = size - 1;i > 0;i--){
					record = stack.pop();
					if (record != null){
						ActivityGroupHelper.destroyLocalActivity(localActivityManager, record.name, true);
					}
				}
				// 显示剩余的根页面
				showRecord(stack.firstElement());
			}
		}
	}
	
	/**
	 * Re-shows with no options and no flags, so the alias is reused and onPageSwitched reports a
	 * backward move.
	 */
	private void showRecord(ActivityRecord record){
		if (record != null) {
			startGroupActivityNamed(record.name, record.activityClass, null,
					0);
			onPageSwitched(false, getBaseKey());
		}
	}
	
	/**
	 * 判断当前是否可以返回上一页（只有一个实例无法返回）
	 * 
	 * @return 如果当前有多个实例则返回true，否则返回false
	 */
	public boolean canGoBack() {
		Stack<ActivityRecord> stack = getActivityNameStack(getStackKey());
		return hasMultipleEntries(stack);
	}

	protected boolean hasMultipleEntries(Stack<ActivityRecord> stack) {
		return (stack != null && stack.size() > 1);
	}

	/**
	 * Called lazily on the first start. Returning null makes every start return null.
	 */
	protected abstract ViewGroup createContainer();

	protected void enterTransition() {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	protected void exitTransition() {
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * Looks up the child by class name, so it finds only pages started without an explicit alias
	 * and without the NEW_TASK timestamp suffix.
	 */
	protected boolean isActivityRunning(Class<? extends Activity> clz){
		return (localActivityManager.getActivity(clz.getName()) != null); 
	}

	public static class ActivityGroupHelper {

		public static void launchActivity(final Activity context,
				Class<? extends Activity> clz, int flags) {
			launchGroupActivity(context, clz, null, flags);
		}
		
		/**
		 * Inside a group, the call delegates and returns the child's alias. Otherwise it falls
		 * back to a normal startActivity and returns null.
		 */
		public static String launchGroupActivity(final Activity context,
				Class<? extends Activity> clz, Bundle options, int flags){
			if (context != null) {
				Activity parentActivity = context.getParent();
				if (parentActivity != null
						&& parentActivity instanceof AbstractActivityGroup) {
					return ((AbstractActivityGroup) parentActivity)
							.startGroupActivityNamed(null, clz, options, flags);
				} else {
					context.startActivity(buildIntent(context, clz, options));
				}
			}
			return null;
		}

		public static int getTransitionDelay(Activity context) {
			// Always returns 120, whatever the context.
			return 120;
		}

		/**
		 * Marks the page by its class name. The later destroy therefore matches only pages whose
		 * alias was derived from the class name.
		 */
		public static void markForDestroy(Activity currentActivity) {
			if (currentActivity != null) {
				String activityName = currentActivity
						.getClass().getName();

				Activity parentActivity = currentActivity
						.getParent();
				if (parentActivity != null
						&& parentActivity instanceof AbstractActivityGroup) {
					((AbstractActivityGroup) parentActivity).pendingActivityName = activityName;
				}
			}
		}

		public static void setPendingActivityName(Activity context,
				String activityName) {
			if (!TextUtils.isEmpty(activityName) && context != null) {
				Activity parentActivity = context.getParent();
				if (parentActivity != null
						&& parentActivity instanceof AbstractActivityGroup) {
					((AbstractActivityGroup) parentActivity).pendingActivityName = activityName;
				}
			}
		}
		
		/**
		 * The flag set first makes the page being left play the push-out animation during the
		 * re-show that goBack triggers.
		 */
		public static void goBackFrom(Activity context, boolean fromBack){
			if (context != null){
				Activity parentActivity = context.getParent();
				if (parentActivity != null
						&& parentActivity instanceof AbstractActivityGroup) {
					((AbstractActivityGroup)parentActivity).setPendingBack(fromBack);
					((AbstractActivityGroup)parentActivity).goBack();
				}
			}
		}
		
		/**
		 * 返回上一页
		 * 
		 * @param context
		 *            Activity对象
		 */
		public static void goBack(Activity context) {
			goBackFrom(context, false);
		}

		/**
		 * Outside a group this reports true, leaving the decision to the caller's own back
		 * handling.
		 */
		public static boolean canGoBack(Activity context) {
			if (context != null) {
				Activity parentActivity = context.getParent();
				if (parentActivity != null
						&& parentActivity instanceof AbstractActivityGroup) {
					return ((AbstractActivityGroup) parentActivity)
							.canGoBack();
				}
			}
			return true;
		}
		
		/**
		 * 恢复至根页面
		 * @param context Activity上下文
		 */
		public static void clearToRoot(Activity context){
			if (context != null) {
				Activity parentActivity = context.getParent();
				if (parentActivity != null
						&& parentActivity instanceof AbstractActivityGroup) {
					((AbstractActivityGroup) parentActivity)
							.clearToRoot();
				}
			}
		}

		public static void resumeTopActivity(Activity context){
			if (context != null) {
				Activity parentActivity = context.getParent();
				if (parentActivity != null
						&& parentActivity instanceof AbstractActivityGroup) {
					((AbstractActivityGroup) parentActivity)
							.resumeTopActivity();
				}
			}
		}
		
		/**
		 * 销毁一个本地Activity
		 * 
		 * @param lam
		 *            LocalActivityManager对象
		 * @param name
		 *            Activity在{@link LocalActivityManager}中的唯一标识
		 * @param finish
		 *            是否调用finish
		 * @return
		 */
		public static boolean destroyLocalActivity(LocalActivityManager lam,
				String name, boolean finish) {
			if (lam != null && !TextUtils.isEmpty(name)) {
				lam.destroyActivity(name, finish);
			} else {
				return false;
			}

			try {
				Field mActivitiesFld = LocalActivityManager.class
						.getDeclaredField("mActivities");
				if (mActivitiesFld != null) {
					mActivitiesFld.setAccessible(true);
					Map<String, Activity> activities = (Map<String, Activity>) mActivitiesFld
							.get(lam);
					if (activities != null) {
						activities.remove(name);
					}
				}

				Field mActivityArrayFld = LocalActivityManager.class
						.getDeclaredField("mActivityArray");
				if (mActivityArrayFld != null) {
					mActivityArrayFld.setAccessible(true);
					ArrayList<?> activityArray = (ArrayList<?>) mActivityArrayFld
							.get(lam);
					if (activityArray != null) {
						for (Object item : activityArray) {
							Field idFld = item.getClass().getDeclaredField("");
							if (idFld != null) {
								idFld.setAccessible(true);
								String id = (String) idFld.get(item);
								if (name.equals(id)) {
									activityArray.remove(item);
									break;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.e(e);
			}
			return true;
		}
		
		/**
		 * Returns null when either argument is null. SINGLE_TOP makes a repeated start of a
		 * running alias reuse that instance.
		 */
		private static Intent buildIntent(Activity context,
				Class<? extends Activity> clz, Bundle options){
			if (context != null && clz != null) {
				Intent intent = new Intent(context, clz);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (options != null){
					intent.putExtras(options);
				}
				return intent;
			}
			return null;
		}
	}

	public boolean isAnimateIn() {
		return animateIn;
	}

	public void setAnimateIn(boolean animateIn) {
		this.animateIn = animateIn;
	}

	public boolean isPendingBack() {
		return pendingBack;
	}

	/**
	 * Read and cleared by the next startGroupActivityNamed.
	 */
	public void setPendingBack(boolean pendingBack) {
		this.pendingBack = pendingBack;
	}

}
