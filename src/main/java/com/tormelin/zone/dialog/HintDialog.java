/*
 * Builds a prompt in code as a vertical column under the title. The message comes first, then each
 * check box, link and button row in the order the add methods are called. Link and button clicks
 * clear the dismiss listener before they call the caller's listener.
 */
package com.tormelin.zone.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.common.widget.dialog.ChangduDialog;

/**
 * A prompt with a message, an optional check box, an optional link and confirm/cancel buttons.
 * Each control reports to its own listener with the view that was used. The dismiss listener
 * hears only a dismissal that no button or link made (back key, touch outside).
 */
public class HintDialog extends ChangduDialog {

	public interface ViewStateListener {
		/**
		 * For check boxes, released carries the new checked state.
		 */
		void onViewStateChanged(View view, boolean released);
	}

	public interface ViewConfirmListener {
		void onConfirm(View view);
	}

	public interface ViewCancelListener {
		void onCancel(View view);
	}

	private final LinearLayout content;

	public HintDialog(Context context, CharSequence title, CharSequence message) {
		super(context);
		setTitle(title);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// Converts 12 dp to pixels; for example, density 2.0 gives 24 px on each side.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		content.setPadding(pad, pad, pad, pad);
		TextView messageView = new TextView(context);
		// The message view uses android.R.id.message, so it can be found by that standard id.
		messageView.setId(android.R.id.message);
		messageView.setText(message);
		content.addView(messageView);
		setView(content);
	}

	/** Adds a check box; the listener hears its checked state as released. */
	public CheckBox addCheckBox(CharSequence text, boolean checked, final ViewStateListener listener) {
		CheckBox box = new CheckBox(getContext());
		box.setText(text);
		box.setChecked(checked);
		// The listener is attached after setChecked, so the initial state is not reported. It does
		// fire on later setChecked calls, not only on taps.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				if (listener != null) {
					listener.onViewStateChanged(view, isChecked);
				}
			}
		});
		content.addView(box);
		return box;
	}

	public TextView addLink(CharSequence text, final View.OnClickListener listener) {
		TextView link = new TextView(getContext());
		link.setText(text);
		link.setClickable(true);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss listener is cleared first, so a dismissal that follows this click is
				// not reported as a back-key or outside dismissal.
				setOnDismissListener(null);
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
		content.addView(link);
		return link;
	}

	public void addButtons(CharSequence confirmText, final ViewConfirmListener confirm,
			CharSequence cancelText, final ViewCancelListener cancel) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = new Button(getContext());
		// button1 and button2 give the confirm and cancel buttons the standard dialog ids.
		ok.setId(android.R.id.button1);
		ok.setText(confirmText);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnDismissListener(null);
				if (confirm != null) {
					confirm.onConfirm(v);
				}
			}
		});
		Button no = new Button(getContext());
		no.setId(android.R.id.button2);
		no.setText(cancelText);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnDismissListener(null);
				if (cancel != null) {
					cancel.onCancel(v);
				}
			}
		});
		// Width 0 with weight 1 splits the row evenly between the two buttons; the cancel button
		// gets its own copy of the params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		row.addView(ok, lp);
		row.addView(no, new LinearLayout.LayoutParams(lp));
		content.addView(row);
	}
}
