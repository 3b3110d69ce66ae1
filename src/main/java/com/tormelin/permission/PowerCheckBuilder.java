package com.tormelin.permission;

import android.content.Context;

/**
 * Builds a PermissionChecker for a level (NECESSARY when none is set).
 */
public class PowerCheckBuilder {
	private final Context context;
	private PermissionLevel level = PermissionLevel.NECESSARY;

	public PowerCheckBuilder(Context context) {
		this.context = context;
	}

	public PowerCheckBuilder setLevel(PermissionLevel level) {
		if (level != null) {
			this.level = level;
		}
		return this;
	}

	public PermissionChecker build() {
		return new PermissionChecker(context, level);
	}
}
