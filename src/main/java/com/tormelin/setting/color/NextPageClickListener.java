package com.tormelin.setting.color;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlevel.swreader.R;

class NextPageClickListener implements View.OnClickListener{
	
	final ColorSchemeManager manager;
	
	NextPageClickListener( ColorSchemeManager manager){
	    this.manager = manager;
    }

	@Override
	public void onClick(View v) {
		// pageCount is the last page number here. It is set from the scheme count when
		// loading finishes.
		if( manager.currentPage == manager.pageCount)
			return ;
		manager.currentPage++;
		// Rebuilds the adapter for the new page. The adapter page is 0-based.
		ColorSchemeManager.SchemeAdapter adapter = manager.new SchemeAdapter( manager.context, manager.currentPage -1);
		GridView grid = ((GridView) manager.findViewById( R.id.colorscheme_grid));
		grid.setAdapter(adapter);
		((TextView) manager.findViewById( R.id.current_page_view)).setText( manager.currentPage + "/" + manager.pageCount);
	}
}
