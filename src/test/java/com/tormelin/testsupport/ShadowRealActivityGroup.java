package com.tormelin.testsupport;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Robolectric's ShadowActivityGroup answers getCurrentActivity() from a field that only tests set.
 * This answers the activity that the group's LocalActivityManager resumed last, as the platform does.
 */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowGroupChildActivity {
	@RealObject
	private ActivityGroup realGroup;

	@Implementation
	protected Activity getCurrentActivity() {
		return realGroup.getLocalActivityManager().getCurrentActivity();
	}
}
