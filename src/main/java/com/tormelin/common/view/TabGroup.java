/*
 * Turns each child view into a tab: bindTabs gives every child a click handler bound to its index,
 * and it runs after inflation and again whenever a child is added. A click on another tab goes
 * through setCurrentTab, which calls onPrepare, updates currentTab and the selected flags, then
 * calls onTabChanged; a click on the current tab only calls onTabClicked. A disabled group ignores
 * clicks.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 标签栏：每个子View是一个标签。点击其他标签时切换（onPrepare、onTabChanged），
 * 点击当前标签时通知onTabClicked。
 */
public class TabGroup extends LinearLayout {

	/**
	 * 标签切换监听
	 */
	public static abstract class OnTabChangeListener {
		/**
		 * 切换之前调用
		 */
		public void onPrepare(int index) {
		}

		public abstract void onTabChanged(TabGroup group, int index);
	}

	/**
	 * 点击当前标签
	 */
	public interface OnTabClickListener {
		void onTabClicked(TabGroup group, int index);
	}

	private OnTabChangeListener onTabChangeListener;
	private OnTabClickListener onTabClickListener;
	/**
	 * -1 until a tab is chosen, so the first click on any tab counts as a change.
	 */
	private int currentTab = -1;

	public TabGroup(Context context) {
		super(context);
	}

	public TabGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		this.onTabChangeListener = listener;
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.onTabClickListener = listener;
	}

	public int getCurrentTab() {
		return currentTab;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindTabs();
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Re-binds all children and replaces their click listeners, so any listener set on a child
		// before is lost.
		bindTabs();
	}

	private void bindTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isEnabled()) {
						return;
					}
					if (index == currentTab) {
						if (onTabClickListener != null) {
							onTabClickListener.onTabClicked(TabGroup.this, index);
						}
					} else {
						setCurrentTab(index);
					}
				}
			});
		}
	}

	/**
	 * 选中标签index并通知监听者（即使已是当前标签也会重新通知）
	 */
	public void setCurrentTab(int index) {
		// An out-of-range index changes nothing and notifies no one.
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		if (onTabChangeListener != null) {
			// Called before currentTab changes, so getCurrentTab still returns the old tab inside
			// onPrepare.
			onTabChangeListener.onPrepare(index);
		}
		currentTab = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
		if (onTabChangeListener != null) {
			onTabChangeListener.onTabChanged(this, index);
		}
	}
}
