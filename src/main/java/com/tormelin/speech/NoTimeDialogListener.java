/*
 * Button handler for the no-time dialog. It hides the soft keyboard of the given input and resets
 * the countdown views of a TextViewerActivity whose countdown is off. Whatever the host, the
 * dialog is then dismissed.
 */
package com.tormelin.speech;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class NoTimeDialogListener implements DialogInterface.OnClickListener
{
    private final EditText input;
    
    final ListenModeController panel;
    
    NoTimeDialogListener(final ListenModeController panel, final EditText configInput) {
        this.panel = panel;
        this.input = configInput;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The input may be null, in which case the keyboard step is skipped.
        if (this.input != null) {
            ClickGuard.hideSoftInput(this.input);
        }
        // Views change only when the host is a TextViewerActivity with countdown disabled; any
        // other host only has the dialog dismissed.
        if (this.panel.activity != null && this.panel.activity instanceof TextViewerActivity && !((TextViewerActivity)this.panel.activity).isCountdownEnabled()) {
            final TextView currentTime = (TextView)this.panel.activity.findViewById(R.id.currentTime);
            final TextView currentTimemh = (TextView)this.panel.activity.findViewById(R.id.currentTimemh);
            final TextView currentTime2 = (TextView)this.panel.activity.findViewById(R.id.currentTime2);
            currentTime.setText(("".subSequence(0, "".length())).toString());
            currentTime2.setText(("".subSequence(0, "".length())).toString());
            currentTimemh.setText(R.string.read_time_notime_show);
        }
        dialog.dismiss();
    }
}
