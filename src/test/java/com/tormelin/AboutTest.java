package com.tormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenlevel.swreader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The About screen (opened from the settings' "other" page): version and update check. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsVersionAndChecksForUpdateOnTheSite() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		assertEquals(version, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		about.findViewById(R.id.check_update_button).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(AppConstants.siteUrl, next.getDataString());
	}
}
