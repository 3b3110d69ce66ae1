package com.tormelin.controller;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * A piece of screen with its own view and lifecycle, placed by an activity inside one of its
 * containers. The activity forwards its lifecycle, key and skin calls.
 */
public abstract class ViewController {
	protected final Activity activity;
	protected final Bundle arguments;
	private View view;

	protected ViewController(Activity activity, Bundle arguments) {
		this.activity = activity;
		this.arguments = arguments;
	}

	/** Builds the view; called once, the first time getView is asked. */
	protected abstract View onCreateView();

	public View getView() {
		if (view == null) {
			view = onCreateView();
		}
		return view;
	}

	public Activity getActivity() {
		return activity;
	}

	/** The view was added to its container. */
	public void onAttached() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSkinChanged(boolean changed) {
	}

	/** True when the key was consumed. */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
