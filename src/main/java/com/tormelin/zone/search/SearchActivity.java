/*
 * Searches the bookstore and shows the results in a StyleLayout. onCreate builds a bar with back,
 * keyword input, filter and search buttons above the results; when the launching intent carries a
 * keyword, it fills it in and searches at once. search builds the URL from the configured search
 * URL, appending the encoded keyword and the last filter parameters. Result taps go through
 * openResult, which sends plain ndaction links to the dispatcher and launches the rest in the
 * activity group.
 */
package com.tormelin.zone.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.BaseActivity;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.ZoneStyleManager;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;
import com.fenlevel.swreader.R;

import java.net.URLEncoder;

/**
 * 书城搜索：输入关键字，结果是搜索地址（10011中的searchUrl，没有时为5003）加 keyword 参数的样式页。
 * 筛选条件由 SearchFilterActivity 选择，作为附加参数。
 */
public class SearchActivity extends BaseActivity {

	private static final int REQUEST_FILTER = 1;

	private EditText input;
	private StyleLayout styleLayout;
	private ImageLoader drawablePullover;
	/**
	 * Starts empty, so a search adds nothing until SearchFilterActivity returns; each confirmed
	 * filter replaces it and is reused by every later search.
	 */
	private String filterParams = "";

	/** 书城的页面：其上购买成功后刷新书城 */
	@Override
	public ActivityType getActivityType() {
		return ActivityType.bookshop;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = ClickGuard.dpToPx(8f);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.color.common_background);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(pad, pad, pad, pad);
		bar.setBackgroundResource(R.drawable.topbar_bg);

		TextView back = new TextView(this);
		back.setId(R.id.common_back);
		back.setText(R.string.common_back);
		back.setPadding(pad, pad, pad, pad);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(back);

		input = new EditText(this);
		input.setId(R.id.search_input);
		input.setSingleLine(true);
		input.setHint(R.string.hite_search);
		input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter arrives as both a down and an up event. Only the down runs the
				// search, but both are consumed so the up does not trigger anything else.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						search();
					}
					return true;
				}
				// Soft keyboards report the search action through actionId instead.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		Button filter = new Button(this);
		filter.setId(R.id.btn_filter);
		filter.setText(R.string.search_filter);
		filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SearchActivity.this, SearchFilterActivity.class), REQUEST_FILTER);
			}
		});
		bar.addView(filter);

		Button go = new Button(this);
		go.setId(R.id.right);
		go.setText(R.string.search);
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		bar.addView(go);
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		drawablePullover = new ImageLoader();
		styleLayout = new StyleLayout(this);
		styleLayout.setId(R.id.style_content);
		styleLayout.setStyleViewBuilder(new ZoneStyleManager());
		styleLayout.setDrawablePullover(drawablePullover);
		styleLayout.setOnStyleClickListener(new SuperStyleView.OnStyleClickListener() {
			@Override
			public void onStyleClick(NdDataConst.FormStyle formStyle, String passThrough, View clickView, Bundle bundle) {
				openResult(passThrough, bundle);
			}
		});
		root.addView(styleLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		// The keyword is applied only after styleLayout exists, since search loads into it.
		String keyword = getIntent().getStringExtra("keyword");
		if (!TextUtils.isEmpty(keyword)) {
			input.setText(keyword);
			search();
		}
	}

	/**
	 * 按输入的关键字搜索
	 */
	void search() {
		String keyword = input.getText().toString().trim();
		// Blank or whitespace-only input does nothing and leaves the previous results on screen.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		ClickGuard.hideKeyboard(input);
		String base = ZoneStyleManager.getSearchUrl();
		if (TextUtils.isEmpty(base)) {
			base = new NetWriter().url(5003);
		}
		// The separator depends on whether base already has a query: a base with ? gets &, one
		// without gets ?. A keyword "a b" becomes keyword=a+b, followed by filterParams such as
		// &sort=0&state=0.
		String url = base + (base.indexOf('?') >= 0 ? "&" : "?") + "keyword=" + URLEncoder.encode(keyword) + filterParams;
		styleLayout.loadUrl(url, false);
	}

	/**
	 * 搜索结果的点击：ndaction交给分发器，样式页地址在样式页中打开，其它在书城浏览器中打开
	 */
	private void openResult(String href, Bundle extras) {
		if (TextUtils.isEmpty(href)) {
			return;
		}
		// The pass-through is resolved by ZoneStyleManager first; all routing below works on that
		// result, not on the raw href.
		String url = ZoneStyleManager.passThrough(href);
		String lower = url.trim().toLowerCase();
		if (lower.startsWith("ndaction:") && !lower.startsWith("ndaction:readbyte")) {
			NdActionDispatcher.getInstance(this).dispatch(url, false);
			return;
		}
		Class<? extends Activity> target = StyleActivity.class;
		if (!lower.startsWith("ndaction:") && !lower.contains("actionid=")) {
			target = ShowInfoBrowserActivity.class;
			url = UrlUtils.formatUrl(url);
		}
		// A fresh bundle copies the click extras, so adding code_visit_url leaves the caller's
		// bundle untouched; the URL is put last and overrides any same key in extras.
		Bundle b = new Bundle();
		if (extras != null) {
			b.putAll(extras);
		}
		b.putString("code_visit_url", url);
		AbstractActivityGroup.ActivityGroupHelper.launchGroupActivity(this, target, b, Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed filter (RESULT_OK with data) replaces filterParams and reruns the
		// search; backing out keeps the old filter.
		if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK && data != null) {
			String params = data.getStringExtra(SearchFilterActivity.EXTRA_FILTER);
			filterParams = params == null ? "" : params;
			search();
		}
	}

	@Override
	protected void onDestroy() {
		if (drawablePullover != null) {
			drawablePullover.release();
		}
		super.onDestroy();
	}
}
