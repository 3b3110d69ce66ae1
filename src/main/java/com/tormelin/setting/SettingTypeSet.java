/*
 * Shows the paragraph-spacing choices from options_space_setting as a single-choice list. It
 * checks the row for the stored space mode and saves the tapped row's position as the new mode.
 */
package com.tormelin.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.fenlevel.swreader.R;

/**
 * Typesetting: how paragraphs are spaced (the options_space_setting choices). The choice is
 * saved when tapped and the reader relayouts on its next resume.
 */
public class SettingTypeSet extends BaseActivity {
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.typeset_layout);

		TextView title = (TextView) findViewById(R.id.name_label);
		// The title and back views are each null-checked, so a layout without them still opens.
		if (title != null) {
			title.setText(R.string.typeset_setting);
		}
		View back = findViewById(R.id.common_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		list = (ListView) findViewById(R.id.typeset_list);
		String[] options = getResources().getStringArray(R.array.options_space_setting);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, options));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int mode = SettingManager.getInstance().getSpaceMode();
		// The stored mode is used as a row position. A mode outside 0 to options.length-1 (for
		// example 3 with three options) leaves no row checked instead of throwing.
		if (mode >= 0 && mode < options.length) {
			list.setItemChecked(mode, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row index is saved as is, so stored modes follow the order of
				// options_space_setting.
				SettingManager.getInstance().setSpaceMode(position);
			}
		});
	}
}
