/*
 * Shows the signed-in user's comments as a style page. onCreate sends a signed-out user to the
 * login screen and closes. Otherwise it builds a top bar with back button and title over a
 * StyleLayout, then loads the mycomment page. Item taps come back as a pass-through string that
 * open routes by its prefix. The image loader is created in onCreate and released in onDestroy.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.fenlevel.swreader.R;

/**
 * 我的评论：书城样式页 8001&amp;pageid=mycomment，需要登录
 */
public class MyCommentActivity extends BaseActivity {

	private StyleLayout styleLayout;
	private ImageLoader drawablePullover;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish plus return skips building the layout, so drawablePullover stays null; onDestroy
		// checks for that before releasing.
		if (!SessionManager.isLoggedIn()) {
			startActivity(new Intent(this, UserLoginActivity.class));
			finish();
			return;
		}
		int pad = ClickGuard.dpToPx(8f);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(pad, pad, pad, pad);
		TextView back = new TextView(this);
		back.setId(R.id.common_back);
		back.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(back);
		TextView title = new TextView(this);
		title.setId(R.id.name_label);
		title.setText(R.string.my_comment_title);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18);
		// Zero width with weight 1 lets the title take all the space to the right of the back
		// button.
		bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		drawablePullover = new ImageLoader();
		styleLayout = new StyleLayout(this);
		styleLayout.setDrawablePullover(drawablePullover);
		styleLayout.setOnStyleClickListener(new SuperStyleView.OnStyleClickListener() {
			@Override
			public void onStyleClick(NdDataConst.FormStyle formStyle, String passThrough, View clickView, Bundle bundle) {
				open(passThrough);
			}
		});
		// Zero height with weight 1 makes the style list fill whatever height the bar leaves.
		root.addView(styleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		NetWriter writer = new NetWriter();
		writer.append("pageid", "mycomment");
		styleLayout.loadUrl(writer.url(8001), false);
	}

	private void open(String href) {
		if (TextUtils.isEmpty(href)) {
			return;
		}
		String lower = href.trim().toLowerCase();
		// The prefix test runs on the lower-cased text, so NDACTION: matches too, while the
		// original href is what gets dispatched. A readbyte action is carved out and falls through
		// to StyleActivity with the raw href.
		if (lower.startsWith("ndaction:") && !lower.startsWith("ndaction:readbyte")) {
			NdActionDispatcher.getInstance(this).dispatch(href, false);
			return;
		}
		Class<? extends Activity> target = StyleActivity.class;
		String url = href;
		// Only a link that is neither an ndaction nor contains actionid= counts as a web page; it
		// is formatted with UrlUtils and goes to the info browser instead.
		if (!lower.startsWith("ndaction:") && !lower.contains("actionid=")) {
			target = ShowInfoBrowserActivity.class;
			url = UrlUtils.formatUrl(href);
		}
		Intent intent = new Intent(this, target);
		intent.putExtra("code_visit_url", url);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (drawablePullover != null) {
			drawablePullover.release();
		}
		super.onDestroy();
	}
}
