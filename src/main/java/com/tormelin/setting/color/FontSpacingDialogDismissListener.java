/*
 * Closes the character spacing dialog from its button, without changing any spacing.
 */
package com.tormelin.setting.color;

import android.content.DialogInterface;

class FontSpacingDialogDismissListener implements
		DialogInterface.OnClickListener {
	
	final ColorSetting setting;
	
	FontSpacingDialogDismissListener( ColorSetting setting){
	    this.setting = setting;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	}
}
