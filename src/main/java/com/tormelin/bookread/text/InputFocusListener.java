/*
 * Focus listener for the reward input field. On gain it sets the activity's selectedIndex to -1
 * and refreshes the selection, then clears the input hint if the field is empty. It also gives an
 * empty content field a hint: the comment hint when isReward is false, or the first default hint
 * otherwise. On loss it restores the reward input hint and hides the keyboard.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

/**
 * 输入框焦点变化事件处理
 */
class InputFocusListener implements View.OnFocusChangeListener {	
	
	InputFocusListener(ReWardActivity activity, EditText hintView, String[] defaultHints){
		this.activity = activity;
		this.editText = hintView;
		this.hints = defaultHints;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			activity.selectedIndex = -1;
			activity.updateSelection();
			
			EditText edit = (EditText)v;		
			if(TextUtils.isEmpty(edit.getText().toString())){
				editText.setHint(null);//干掉hint
			}

			EditText contentEdit = (EditText) activity.rootView.findViewById(R.id.editText_content);
			if(TextUtils.isEmpty(contentEdit.getText().toString())){
				contentEdit.setText("");
				if (!activity.isReward) {
					contentEdit.setHint(activity.commentHint);
				}else {
					// defaultHints must hold at least one element for the reward case.
					contentEdit.setHint(hints[0]);
				}
			}
			
		}else{
			editText.setHint(R.string.reward_input_hint);
			ClickGuard.hideKeyboard(v);
		}
	}
	
	final ReWardActivity activity;
	
	private final EditText editText;
	private final String[] hints;
}
