/*
 * Builds both popups in code and uses this object as the click and dismiss handler for both.
 * show() puts up the two-button bar. The note button opens a focusable form and closes the bar,
 * and the form's confirm button saves the trimmed text. Each popup marks the page view as covered
 * when it is built. onDismiss clears that mark and, once no note form is showing, drops the note
 * state and the selection.
 */
package com.tormelin.bookread.text;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.common.ToastUtil;
import com.tormelin.util.ClickGuard;

/**
 * The menu over a long-press selection of the reader (selectionMenuPopup): "underline" marks the selected
 * sentence, "note" first asks for the note (notePopup). Either is saved with the book's bookmarks
 * and drawn on the page from then on; closing the menu drops the selection.
 */
class NoteMenu implements View.OnClickListener, PopupWindow.OnDismissListener {

	final TextViewerActivity activity;
	/**
	 * The note field of the current form; it is set only when the note button builds the form and
	 * is read by the form's confirm button.
	 */
	private EditText input;

	NoteMenu(TextViewerActivity activity) {
		this.activity = activity;
	}

	final void show() {
		LinearLayout bar = new LinearLayout(activity);
		bar.addView(button(R.id.underline, R.string.underline));
		bar.addView(button(R.id.btn_note, R.string.caption_note));
		activity.selectionMenuPopup = popup(bar, false);
		activity.selectionMenuPopup.showAtLocation(activity.textDraw, Gravity.CENTER, 0, 0);
	}

	/**
	 * focusable is true only for the note form, so its EditText can take the keyboard, while the
	 * bar stays unfocusable.
	 */
	private PopupWindow popup(View content, boolean focusable) {
		content.setBackgroundColor(Color.DKGRAY);
		PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
		// Marked here, before the popup is shown; onDismiss clears the mark.
		activity.textDraw.setPopWndShowing(true);
		return popup;
	}

	private TextView button(int id, int text) {
		TextView button = new TextView(activity);
		button.setId(id);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		int pad = ClickGuard.dipToPx(12f);
		button.setPadding(pad, pad, pad, pad);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.underline:
			// An underline is saved as a note with empty text.
			save("");
			break;
		case R.id.btn_note:
			activity.textDraw.setNoting(true);
			LinearLayout form = new LinearLayout(activity);
			form.setOrientation(LinearLayout.VERTICAL);
			TextView quote = new TextView(activity);
			quote.setText(activity.textDraw.getSelectedText());
			quote.setTextColor(Color.LTGRAY);
			form.addView(quote);
			input = new EditText(activity);
			input.setId(R.id.editText_content);
			input.setMinWidth(ClickGuard.dipToPx(240f));
			form.addView(input);
			form.addView(button(R.id.btn_ok, R.string.common_btn_confirm));
			activity.notePopup = popup(form, true);
			activity.textDraw.setShowNote(true);
			activity.notePopup.showAtLocation(activity.textDraw, Gravity.CENTER, 0, 0);
			// The note form is already showing when the bar is dismissed, so onDismiss finds it
			// and keeps the selection for the note.
			activity.selectionMenuPopup.dismiss();
			break;
		case R.id.btn_ok:
			save(input.getText().toString().trim());
			break;
		default:
			break;
		}
	}

	private void save(String note) {
		if (activity.textDraw.addNote(note, activity.getBookName())) {
			ToastUtil.show(R.string.textBrowser_label_addSuccess);
		}
		// Each dismissal here runs onDismiss, and the call that finds no note form showing clears
		// the selection and the note state.
		if (activity.notePopup != null && activity.notePopup.isShowing()) {
			activity.notePopup.dismiss();
		}
		if (activity.selectionMenuPopup != null && activity.selectionMenuPopup.isShowing()) {
			activity.selectionMenuPopup.dismiss();
		}
	}

	@Override
	public void onDismiss() {
		activity.textDraw.setPopWndShowing(false);
		if (activity.notePopup == null || !activity.notePopup.isShowing()) {
			activity.textDraw.setShowNote(false);
			activity.textDraw.setNoting(false);
			activity.textDraw.clearNoteSelection();
			activity.textDraw.hideSelectionCursor();
		}
	}
}
