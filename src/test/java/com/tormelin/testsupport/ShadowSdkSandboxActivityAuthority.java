package com.tormelin.testsupport;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets LocalActivityManager (ActivityGroup children: home.Changdu, setting.Setting) start activities
 * under Robolectric on SDK 35. ActivityThread.performLaunchActivity asks this class whether the
 * intent is an SDK sandbox activity, with a null system context and a package manager call that
 * Robolectric does not implement. Here no intent is a sandbox activity.
 * Use with {@code @Config(shadows = {ShadowSdkSandboxActivityAuthority.class, ShadowGroupChildActivity.class,
 * ShadowRealActivityGroup.class})}.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
