/*
 * Makes the view visible as its animation starts. When the animation ends, it focuses the
 * edit_view field inside the view, puts the caret after the last character and opens the soft
 * keyboard.
 */
package com.tormelin.bookshelf;

import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

class EditAnimationListener implements Animation.AnimationListener {
    private final View view;

    final ShelfEditPanel bookShelf;

    EditAnimationListener(ShelfEditPanel bookShelf, View view) {
        this.bookShelf = bookShelf;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Done in onAnimationEnd so that focus and the keyboard arrive only once the animation is
        // over.
        EditText edit = (EditText) view.findViewById(R.id.edit_view);
        edit.requestFocus();
        edit.setSelection(edit.getText().length());
        ClickGuard.showKeyboard(edit);
    }
}
