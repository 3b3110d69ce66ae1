/*
 * Keeps the manager's selectedPosition equal to the selected grid position, and sets it to -1 when
 * nothing is selected.
 */
package com.tormelin.setting.color;

import android.view.View;
import android.widget.AdapterView;

class SchemeSelectListener implements AdapterView.OnItemSelectedListener {
	
	final ColorSchemeManager manager;
	
	SchemeSelectListener(ColorSchemeManager manager) {
	    this.manager = manager;
    }

    @Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		manager.selectedPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		manager.selectedPosition = -1;
	}
	
}
