/*
 * Opens ColorSchemeViewer for the tapped scheme and passes the ColorScheme under the extra
 * "scheme".
 */
package com.tormelin.setting.color;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class SchemeItemClickListener implements AdapterView.OnItemClickListener{
	
	final ColorSchemeManager manager;
	
	SchemeItemClickListener( ColorSchemeManager manager){
	    this.manager = manager;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Assumes four schemes per page. For example, page 2 and position 1 give index 5.
		int selItem = ( manager.currentPage - 1) * 4 + position;
		Intent it = new Intent(manager.context, ColorSchemeViewer.class);
		it.putExtra("scheme", manager.schemes[selItem]);
		manager.startActivity(it);
	}
	
}
