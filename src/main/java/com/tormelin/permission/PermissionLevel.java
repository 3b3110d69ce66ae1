package com.tormelin.permission;

import android.Manifest;

/**
 * What a checker asks for. NECESSARY: the storage permissions the app needs to run. POWER:
 * changing system settings (brightness and screen timeout), which save-power and the themes need.
 */
public enum PermissionLevel {
	NECESSARY(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE }),
	POWER(new String[0]);

	final String[] permissions;

	PermissionLevel(String[] permissions) {
		this.permissions = permissions;
	}
}
