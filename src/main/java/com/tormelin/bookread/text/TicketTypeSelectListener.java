/*
 * Click handler for one ticket type option: it stores typeIndex as the activity's selectedType,
 * refreshes the selection display and, when a field was given, clears its text and shows the
 * matching hint.
 */
package com.tormelin.bookread.text;

import android.view.View;
import android.widget.EditText;

class TicketTypeSelectListener implements View.OnClickListener 
	{
		final TicketActivity activity;
		
		private final int typeIndex;
		private final EditText hintEdit;
		
		TicketTypeSelectListener(TicketActivity activity, int index, EditText edittext)
		{
			this.activity = activity;
			this.typeIndex = index;
			this.hintEdit = edittext;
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
