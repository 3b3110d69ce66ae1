/*
 * A process-wide singleton list of live BaseActivity instances kept in creation order and read
 * from the end, so index 0 is always the newest page. Every method that touches the list is
 * synchronized on the instance.
 */
package com.tormelin.common;

import java.util.ArrayList;

import com.tormelin.BaseActivity;

/**
 * 已创建且未销毁的页面栈。BaseActivity在onCreate中入栈、在onDestroy中出栈；
 * 下标0为栈顶（最后创建的页面），1为其下一层，依此类推。
 */
public class ActivityStack {

	/**
	 * 页面过滤条件
	 */
	public interface ActivityFilter {
		boolean accept(BaseActivity activity);
	}

	private static ActivityStack instance;

	// 按创建顺序保存，末尾为栈顶
	private final ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

	private ActivityStack() {
	}

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	/**
	 * 栈中是否还有页面
	 */
	public static boolean isActive() {
		// Reads the field without locking and without creating the instance, so it returns false
		// before the first getInstance call.
		ActivityStack stack = instance;
		return stack != null && stack.size() > 0;
	}

	public synchronized void push(BaseActivity activity) {
		if (activity != null) {
			// Removing first means an activity pushed twice moves to the top instead of being
			// listed twice.
			activities.remove(activity);
			activities.add(activity);
		}
	}

	public synchronized void remove(BaseActivity activity) {
		activities.remove(activity);
	}

	public synchronized int size() {
		return activities.size();
	}

	/**
	 * 取从栈顶往下数第index个页面（0为栈顶），越界时返回null
	 */
	public synchronized BaseActivity getActivity(int index) {
		// With three entries, index 0 maps to position 2, the last one; index 3 gives -1, so null
		// is returned.
		int position = activities.size() - 1 - index;
		if (index < 0 || position < 0) {
			return null;
		}
		return activities.get(position);
	}

	public BaseActivity getActivityAt(int index) {
		return getActivity(index);
	}

	public BaseActivity getTopActivity() {
		return getActivity(0);
	}

	/**
	 * 从栈顶往下找第一个满足条件的页面
	 */
	public synchronized BaseActivity findActivity(ActivityFilter filter) {
		if (filter == null) {
			return null;
		}
		// Walks from the end of the list, so the newest matching page wins over older ones.
		for (int i = activities.size() - 1; i >= 0; i--) {
			BaseActivity activity = activities.get(i);
			if (filter.accept(activity)) {
				return activity;
			}
		}
		return null;
	}

	public BaseActivity find(ActivityFilter filter) {
		return findActivity(filter);
	}

	/**
	 * 清空栈中的记录（页面本身不结束）
	 */
	public synchronized void clear() {
		activities.clear();
	}
}
