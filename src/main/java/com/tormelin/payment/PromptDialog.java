/*
 * Alert dialog that asks for one line of text. show copies the title, message, default text,
 * callback and validator into a new dialog, builds its content view from the prompt layout, shows
 * it and moves focus to the OK button. OK runs the validator and keeps the dialog open when it
 * answers false. Otherwise OK, like Cancel, dismisses the dialog and reports to the callback: the
 * typed text for OK, null for Cancel.
 */
package com.tormelin.payment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.fenlevel.swreader.R;

public class PromptDialog extends AlertDialog implements View.OnClickListener {

    public interface InputValidator {
        /**
         * Validate input before closing dialog
         *
         * @return true if input is valid and the dialog may be closed, false to keep it open
         */
        boolean validate(String input);
    }

    private String message;
    private TextView messageView;
    private String defaultInput;
    private EditText inputView;
    private ResultCallback<String> callback;
    private InputValidator validator;

    public PromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private View buildView() {
        // With attachToRoot true, inflate returns the new FrameLayout wrapper, and the ids below
        // are found inside it.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.prompt_dialog, new FrameLayout(getContext()), true);
        messageView = (TextView) contentView.findViewById(R.id.message);
        inputView = (EditText) contentView.findViewById(R.id.input);
        contentView.findViewById(R.id.ok).setOnClickListener(this);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);
        // The fields must be set before buildView runs, because their values are copied into the
        // views here; show assigns them first.
        messageView.setText(message);
        inputView.setText(defaultInput);
        return contentView;
    }

    /**
     * Show a prompt dialog
     *
     * @param context
     * @param title
     * @param message
     * @param defaultInput
     * @param callback
     * @param validator
     */
    public static void show(Context context, String title, String message, String defaultInput, ResultCallback<String> callback, InputValidator validator) {
        PromptDialog dialog = new PromptDialog(context);
        dialog.setTitle(title);
        dialog.message = message;
        dialog.defaultInput = defaultInput;
        dialog.callback = callback;
        dialog.validator = validator;
        View contentView = dialog.buildView();
        dialog.setView(contentView);
        dialog.show();

        // requestFocusFromTouch lets the OK button take focus even when the device is in touch
        // mode.
        Button b = (Button) contentView.findViewById(R.id.ok);
        if (b != null) {
            b.requestFocus();
            b.requestFocusFromTouch();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // An empty field yields an empty string, never null, so null in the callback means
                // only Cancel.
                String input = inputView.getText().toString();
                if (validator != null && !validator.validate(input)) {
                    return;
                }

                dismiss();
                if (callback != null)
                    callback.onResult(input);
                break;
            case R.id.cancel:
                dismiss();
                if (callback != null)
                    callback.onResult(null);
                break;
            default:
                break;
        }
    }

}
