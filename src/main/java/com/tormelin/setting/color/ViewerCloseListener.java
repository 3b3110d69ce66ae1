/*
 * Closes the scheme viewer activity when the view it is attached to is clicked.
 */
package com.tormelin.setting.color;

import android.view.View;

class ViewerCloseListener implements View.OnClickListener{
	
	final ColorSchemeViewer viewer;
	
	ViewerCloseListener( ColorSchemeViewer viewer){
	    this.viewer = viewer;
    }

	@Override
	public void onClick(View v) {
		viewer.finish();
	}
	
}
