/*
 * Builds the scheme grid once a message arrives. It shows the "current/total" page label, hides
 * the progress spinner, and shows a two-column grid with the adapter for the current page and the
 * manager's item click listener.
 */
package com.tormelin.setting.color;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlevel.swreader.R;

class SchemeGridHandler extends Handler {
	
	final ColorSchemeManager manager;
	
	SchemeGridHandler(ColorSchemeManager manager) {
        this.manager = manager;
    }

    @Override
	public void handleMessage(Message msg) {

		// The message's fields are never read. Any message does the full setup, but only once
		// schemes has been set.
		if (manager.schemes == null)
		    return;
		((TextView) manager.findViewById(R.id.current_page_view)).setText(manager.currentPage + "/" + manager.pageCount);
		manager.findViewById(R.id.progress_large).setVisibility(View.GONE);
		ColorSchemeManager.SchemeAdapter adapter = manager.new SchemeAdapter(manager.context, manager.currentPage - 1);
		GridView grid = ((GridView) manager.findViewById(R.id.colorscheme_grid));
		grid.setVisibility(View.VISIBLE);
		grid.setNumColumns(2);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(manager.itemClickListener);
	}
}
