/*
 * Builds the shared page frame for the personal-centre screens: a title bar with a back view that
 * finishes the activity and a centred title, above a vertical content container with the id
 * R.id.content. Pages call create, add their own views to getContent(root), then set root as the
 * content view.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevel.swreader.R;

/**
 * 个人中心各页的外框：标题栏（返回按钮 common_back、标题 name_label）加内容区
 */
final class UserPageLayout {

	private UserPageLayout() {
	}

	/**
	 * @return 整页的根视图；内容加到 getContent(root) 返回的容器中
	 */
	static LinearLayout create(final Activity activity, int titleId) {
		// All spacing derives from 8 dp; at density 1.5 that is 12 px, giving a 60 px minimum
		// title bar and 24 px content padding.
		int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout titleBar = new RelativeLayout(activity);
		titleBar.setMinimumHeight(pad * 5);
		TextView back = new TextView(activity);
		back.setId(R.id.common_back);
		back.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleBar.addView(back, backParams);

		TextView title = new TextView(activity);
		title.setId(R.id.name_label);
		title.setText(titleId);
		title.setTextSize(18);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleBar.addView(title, titleParams);
		root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout content = new LinearLayout(activity);
		content.setId(R.id.content);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		content.setPadding(pad * 2, pad * 2, pad * 2, pad * 2);
		// Height 0 with weight 1 makes the content fill whatever height the title bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	static LinearLayout getContent(View root) {
		// Expects a root built by create, which carries the R.id.content container.
		return (LinearLayout) root.findViewById(R.id.content);
	}
}
