/*
 * Hosts one detail panel chosen by the meta extra and passes the Activity's callbacks on to it.
 * When the extra is missing, has the wrong type or names a kind with no panel, the Activity
 * finishes at once.
 */
package com.tormelin.zone.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tormelin.BaseActivity;

/**
 * 承载一个个人中心详情面板（MetaDetail），extra "meta" 为面板种类
 */
public class MetaDetailActivity extends BaseActivity {

	public static final String KEY_META = "meta";

	private MetaDetail detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Object meta = getIntent().getSerializableExtra(KEY_META);
		detail = meta instanceof MetaDetail.Meta ? MetaDetail.create(this, (MetaDetail.Meta) meta) : null;
		if (detail == null) {
			finish();
			return;
		}
		// The panel's onCreate runs before its view is requested. A null view leaves the content
		// unset.
		detail.onCreate(savedInstanceState);
		View view = detail.getView();
		if (view != null) {
			setContentView(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (detail != null) {
			detail.remuse();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (detail != null) {
			detail.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// The panel is destroyed before super.onDestroy, while the Activity is still whole.
		if (detail != null) {
			detail.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (detail != null) {
			detail.saveInstanceState(outState);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A panel that returns true consumes the result. Otherwise the result reaches the
		// Activity's default handling.
		if (detail == null || !detail.activityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (detail != null) {
			// Back goes to the panel's finish, which by default finishes this Activity.
			detail.finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return detail != null ? detail.createOptionsMenu(menu) : super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return detail != null ? detail.prepareOptionsMenu(menu) : super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The panel sees a menu item first. super runs only when the panel returns false.
		return (detail != null && detail.optionsItemSelected(item)) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onSkinChanged(boolean isNight) {
		super.onSkinChanged(isNight);
		if (detail != null) {
			detail.skinChanged();
		}
	}
}
