package com.tormelin.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Checks and asks for the permissions of one PermissionLevel. NECESSARY uses the runtime
 * permission dialog; POWER opens the system screen that lets the app change system settings.
 * The callback given to request runs once the request has been handed to the system, so the
 * screen it opens comes up when the user returns.
 */
public class PermissionChecker {
	public static final int REQUEST_CODE = 0x5100;

	private final Context context;
	private final PermissionLevel level;
	private ICallback callback;

	PermissionChecker(Context context, PermissionLevel level) {
		this.context = context;
		this.level = level;
	}

	public PermissionLevel getLevel() {
		return level;
	}

	public boolean isGranted() {
		if (Build.VERSION.SDK_INT < 23) {
			return true;
		}
		if (level == PermissionLevel.POWER) {
			return Settings.System.canWrite(context);
		}
		return missingPermissions().length == 0;
	}

	/** True when the user still has to grant something. */
	public boolean isRequired() {
		return !isGranted();
	}

	/** Same as isRequired. */
	public boolean needsRequest() {
		return isRequired();
	}

	/** Same as request. */
	public void setCallback(ICallback callback) {
		request(callback);
	}

	/** Asks for what is missing, then runs the callback. */
	public void request(ICallback callback) {
		this.callback = callback;
		if (!isGranted()) {
			if (level == PermissionLevel.POWER) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
						Uri.parse("package:" + context.getPackageName()));
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					// No such system screen: carry on without it.
				}
			} else if (context instanceof Activity) {
				((Activity) context).requestPermissions(missingPermissions(), REQUEST_CODE);
			}
		}
		if (this.callback != null) {
			this.callback.execute(level);
		}
	}

	private String[] missingPermissions() {
		ArrayList<String> missing = new ArrayList<String>();
		for (String p : level.permissions) {
			if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		return missing.toArray(new String[missing.size()]);
	}
}
