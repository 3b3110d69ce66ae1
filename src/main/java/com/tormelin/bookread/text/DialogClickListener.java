/*
 * Answers a tap by showing dialog 460 when ZoneState asks for a prompt, and otherwise calls the
 * activity's proceedWithoutPrompt directly.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.zone.state.ZoneState;

class DialogClickListener
    implements android.view.View.OnClickListener
{

    DialogClickListener(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public void onClick(View view)
    {
        if(ZoneState.shouldShowPrompt())
            activity.showDialog(460);
        else
            activity.proceedWithoutPrompt();
    }

    final TextViewerActivity activity;
}
