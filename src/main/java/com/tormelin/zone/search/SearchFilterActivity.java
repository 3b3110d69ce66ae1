/*
 * Lets the user pick a sort order and a serial state, each as a radio group filled from a string
 * array. On confirm, the two checked ids minus one become the sort and state values in
 * EXTRA_FILTER, and the activity finishes with RESULT_OK.
 */
package com.tormelin.zone.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * 搜索的筛选条件：排序与连载状态。确定后以附加参数（&amp;sort=n&amp;state=n）作为结果返回
 */
public class SearchFilterActivity extends BaseActivity {

	public static final String EXTRA_FILTER = "search_filter";

	private RadioGroup sortGroup;
	private RadioGroup stateGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = ClickGuard.dpToPx(12f);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView sortLabel = new TextView(this);
		sortLabel.setText(R.string.search_filter_sort);
		root.addView(sortLabel);
		sortGroup = createGroup(R.array.search_filter_sort_items);
		root.addView(sortGroup);

		TextView stateLabel = new TextView(this);
		stateLabel.setText(R.string.search_filter_state);
		root.addView(stateLabel);
		stateGroup = createGroup(R.array.search_filter_state_items);
		root.addView(stateGroup);

		Button confirm = new Button(this);
		confirm.setId(R.id.btn_confirm);
		confirm.setText(R.string.common_btn_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// Ids start at 1, so picking the third sort item and the first state item returns
				// "&sort=2&state=0".
				data.putExtra(EXTRA_FILTER, "&sort=" + (sortGroup.getCheckedRadioButtonId() - 1)
						+ "&state=" + (stateGroup.getCheckedRadioButtonId() - 1));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		root.addView(confirm);
		setContentView(root);
	}

	/**
	 * 选项的id为参数值加1
	 */
	private RadioGroup createGroup(int itemsRes) {
		RadioGroup group = new RadioGroup(this);
		String[] items = getResources().getStringArray(itemsRes);
		// Buttons are added in array order, so an item's position in the string array is the value
		// sent for it.
		for (int i = 0; i < items.length; i++) {
			RadioButton button = new RadioButton(this);
			button.setId(i + 1);
			button.setText(items[i]);
			group.addView(button);
		}
		// Checking the first button up front means confirm always sends a value for both groups, 0
		// by default.
		group.check(1);
		return group;
	}
}
