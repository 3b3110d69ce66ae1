package com.tormelin.bookread.ndb.helper;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The views of the magazine reader in one container, as a stack: a base view (the page
 * thumbs or the whole-page view) with layer views pushed over it. Only the views in the stack
 * are visible, the top one in front.
 */
public class ViewStack {
	private final ViewGroup container;
	private final List<View> stack = new ArrayList<View>();
	private final Base base = new Base();

	/** The base slot of the stack. */
	public class Base {
		private View view;

		/** Puts view at the bottom; the layers above the old base go with it. */
		public void setView(View view) {
			this.view = view;
			stack.clear();
			refresh();
		}

		public View getView() {
			return view;
		}
	}

	public ViewStack(ViewGroup container) {
		this.container = container;
	}

	/** Adds every view the stack may show to the container, hidden. */
	public void setViews(View... views) {
		for (View v : views) {
			if (v.getParent() == null) {
				container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			v.setVisibility(View.GONE);
		}
	}

	public Base getBase() {
		return base;
	}

	public void push(View view) {
		stack.remove(view);
		stack.add(view);
		refresh();
	}

	/** Removes the top layer; the base stays. */
	public View pop() {
		if (stack.isEmpty()) {
			return null;
		}
		View view = stack.remove(stack.size() - 1);
		refresh();
		return view;
	}

	/** The top view: the last layer pushed, else the base. */
	public View peek() {
		return stack.isEmpty() ? base.view : stack.get(stack.size() - 1);
	}

	/** The base and the layers: 1 with no layer. */
	public int size() {
		return stack.size() + (base.view == null ? 0 : 1);
	}

	/** Whether any of the views is in the stack. */
	public boolean contains(View... views) {
		for (View v : views) {
			if (v != null && (v == base.view || stack.contains(v))) {
				return true;
			}
		}
		return false;
	}

	/** Shows the views in the stack, in stack order, and hides the others. */
	public void refresh() {
		for (int i = 0, n = container.getChildCount(); i < n; i++) {
			View child = container.getChildAt(i);
			child.setVisibility(contains(child) ? View.VISIBLE : View.GONE);
		}
		for (View v : stack) {
			v.bringToFront();
		}
		container.requestLayout();
	}
}
