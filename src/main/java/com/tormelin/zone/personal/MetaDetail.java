/*
 * Base of a personal-centre detail panel. MetaDetailActivity creates one through create and
 * forwards its lifecycle, menu, result and back calls to it. The default methods here do nothing,
 * except finish, which finishes the hosting Activity. Subclasses supply the kind and the view.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.tormelin.bookshelf.usergrade.SmsDetailActivity;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.download.DownloadClient;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ndaction.NdActionDispatcher;

/**
 * 个人中心的一个详情面板，由 MetaDetailActivity 承载，生命周期由它转交
 */
public abstract class MetaDetail {

	/**
	 * 面板的种类
	 */
	public enum Meta {
		message, payment, ticket, reward
	}

	protected Activity activity;
	protected ImageLoader mDrawablePullover;
	protected DownloadClient mMetaDetailPullover;

	/**
	 * 按种类新建面板；没有本地面板的种类返回null
	 */
	static MetaDetail create(Activity activity, Meta meta) {
		// Only the message kind has a panel. payment, ticket and reward give null, which makes the
		// host Activity finish.
		MetaDetail detail = null;
		if (meta == Meta.message) {
			detail = new MessageMetaDetail();
		}
		if (detail != null) {
			// The Activity is set before returning, so it is present when the host calls onCreate.
			detail.activity = activity;
		}
		return detail;
	}

	public abstract Meta getMeta();

	public abstract View getView();

	protected void onCreate(Bundle savedInstanceState) {
	}

	/**
	 * 回到前台
	 */
	public void remuse() {
	}

	public void skinChanged() {
	}

	public void saveInstanceState(Bundle outState) {
	}

	public void pause() {
	}

	public void destroy() {
	}

	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}

	public boolean createOptionsMenu(Menu menu) {
		return false;
	}

	public boolean prepareOptionsMenu(Menu menu) {
		return true;
	}

	public boolean optionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * 当前登录用户的id，没有登录时为0
	 */
	protected long getUid() {
		return SmsDetailActivity.getUid();
	}

	/**
	 * 详情内容中的链接：ndaction交给分发器，其它链接在书城浏览器或样式页中打开
	 */
	public static void metaAction(Activity activity, String url, boolean finish) {
		if (activity == null || TextUtils.isEmpty(url)) {
			return;
		}
		// Links the dispatcher does not handle open in the Activity class that ClickGuard picks
		// for the URL. With finish set, the caller closes either way.
		if (!NdActionDispatcher.getInstance(activity).dispatch(url, false)) {
			Intent intent = new Intent(activity, ClickGuard.getActivityClass(url));
			intent.putExtra("code_visit_url", url);
			activity.startActivity(intent);
		}
		if (finish) {
			activity.finish();
		}
	}
}
