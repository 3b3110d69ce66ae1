/*
 * Click handler for one ticket type option: it records typeIndex as selectedType, refreshes the
 * selection display and, when an input field was given, clears it and shows that type's hint.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.widget.EditText;

class TicketTypeSelectAltListener implements View.OnClickListener 
	{
		final TicketActivity activity;
		
		private final int typeIndex;
		private final EditText hintEdit;
		
		TicketTypeSelectAltListener(TicketActivity activity, int index, EditText edittext)
		{
			this.activity = activity;
			this.hintEdit = edittext;
			this.typeIndex = index;
		}
		@Override
		public void onClick(View v) {
			activity.selectedType = typeIndex;
			activity.updateTypeSelection();
			if(hintEdit !=null)
			{
				hintEdit.setText("");
				// typeIndex must be a valid index into typeHints, or this throws.
				hintEdit.setHint(activity.typeHints[typeIndex]);
			}

		}
	}
