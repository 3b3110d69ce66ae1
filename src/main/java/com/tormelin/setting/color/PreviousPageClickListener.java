/*
 * Moves the scheme grid back one page and does nothing on page 1.
 */
package com.tormelin.setting.color;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlevel.swreader.R;

class PreviousPageClickListener implements View.OnClickListener{
	
	final ColorSchemeManager manager;
	
	PreviousPageClickListener( ColorSchemeManager manager){
	    this.manager = manager;
    }

	@Override
	public void onClick(View v) {
		if (manager.currentPage == 1)
		    return;
		manager.currentPage--;
		// Pages count from 1 but the adapter takes a zero-based index. For example, going from
		// page 3 to page 2 builds the adapter for index 1.
		ColorSchemeManager.SchemeAdapter adapter = manager.new SchemeAdapter(manager.context, manager.currentPage - 1);
		GridView grid = ((GridView) manager.findViewById(R.id.colorscheme_grid));
		grid.setAdapter(adapter);
		((TextView) manager.findViewById(R.id.current_page_view)).setText(manager.currentPage + "/" + manager.pageCount);
	}
}
