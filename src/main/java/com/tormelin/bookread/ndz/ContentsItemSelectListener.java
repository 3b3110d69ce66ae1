/*
 * Keeps contents.selectedView on the row under selection. The previous row is reset before recycle
 * is called on the new one, and clearing the selection resets the old row and forgets it. Both
 * casts require each row view to be an IconifiedTextView_list.
 */
package com.tormelin.bookread.ndz;

import android.view.View;
import android.widget.AdapterView;

import com.tormelin.browser.iconifiedText.IconifiedTextView_list;

class ContentsItemSelectListener implements AdapterView.OnItemSelectedListener
{
    final NDZContents contents;

    ContentsItemSelectListener(NDZContents contents)
    {
        this.contents = contents;
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        if(contents.selectedView != null)
            ((IconifiedTextView_list)contents.selectedView).reset();
        ((IconifiedTextView_list)arg1).recycle();
        contents.selectedView = arg1;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0)
    {
        if(contents.selectedView != null)
            ((IconifiedTextView_list)contents.selectedView).reset();
        contents.selectedView = null;
    }
}
