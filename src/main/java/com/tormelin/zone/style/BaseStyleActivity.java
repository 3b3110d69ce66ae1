/*
 * Activity base that refreshes its content when the channel value from ClickGuard.getChannel()
 * changes or a refresh is flagged, and that reacts when NdDataHelper.needSignIn() flips. onCreate
 * snapshots both values, and each onResume compares them and calls the overridable hooks
 * onRefreshChanged and onSignInChanged. A result for request code 59768 while logged in sets both
 * flags, so the next resume refreshes with a reload.
 */
package com.tormelin.zone.style;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tormelin.BaseActivity;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.search.SearchHost;
import com.tormelin.zone.sessionmanage.SessionManager;

public class BaseStyleActivity extends BaseActivity implements SearchHost {

	/**
	 * Forces a refresh on the next resume even when the channel is unchanged; reloadOnResume is
	 * handed to onRefreshChanged as doReload.
	 */
	private boolean refreshPending = false;
	private boolean reloadOnResume = false;
	private String cachedChannel = null;
	private boolean signInNeeded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadState();
		initViews();
	}
	
	private void loadState() {
		cachedChannel = ClickGuard.getChannel();
		signInNeeded = NdDataHelper.needSignIn();
	}
	
	private void initViews() {
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	public View getRootView() {
		return null;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	private final boolean isRefreshPending() {
		return refreshPending;
	}
	
	public final void setRefreshFlags(boolean changed, boolean doReload) {
		this.refreshPending = changed;
		this.reloadOnResume = doReload;
	}
	
	public void onRefreshChanged(boolean changed, boolean doReload) {
		// needs override
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 59768:
				if (SessionManager.isLoggedIn()) {
					setRefreshFlags(true, true);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	protected final boolean hasChannelChanged() {
		String channel = ClickGuard.getChannel();
		// Null-safe comparison: null against "a" counts as changed, and two nulls do not. A change
		// also updates the snapshot.
		boolean changed = channel != null ? !channel.equals(cachedChannel) : cachedChannel != null;
		if (changed) {
			cachedChannel = channel;
		}
		return changed || isRefreshPending();
	}
	
	public void onSignInChanged() {
		// needs override
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (hasChannelChanged()) {
			applyPendingRefresh();
		}
		
		// XOR is true only when the current value differs from the snapshot.
		if (signInNeeded ^ NdDataHelper.needSignIn()) {
			signInNeeded = NdDataHelper.needSignIn();
			onSignInChanged();
		}
	}
	
	protected final void applyPendingRefresh() {
		onRefreshChanged(true, reloadOnResume);
		// The hook reads reloadOnResume before it is cleared, and clearing keeps the next resume
		// from refreshing again.
		setRefreshFlags(false, false);
		cachedChannel = ClickGuard.getChannel();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

}
