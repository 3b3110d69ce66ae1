/*
 * Renders HTML text into a Spanned on a worker thread, using the Pyh form view's text color,
 * content width and font size. On the main thread it then sets the result on the target TextView,
 * makes the view visible and, if requested, reapplies the text skin.
 */
package com.tormelin.zone.style.view.form;

import android.os.AsyncTask;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.tormelin.common.view.HtmlRenderer;
import com.tormelin.sensor.SkinManager;

class TextRenderTask extends AsyncTask<Void, Void, Spanned> {

    private final TextView textView;

    final StylePyhFormView pyhView;
    private final String text;
    private final boolean applySkin;

    TextRenderTask(StylePyhFormView pyhView, String text, TextView textView, boolean applySkin) {
        super();
        this.pyhView = pyhView;
        this.text = text;
        this.textView = textView;
        this.applySkin = applySkin;
    }

    @Override
    protected Spanned doInBackground(Void... params) {
        return renderText(params);
    }

    @Override
    protected void onPostExecute(Spanned span) {
        showText(span);
    }

    protected Spanned renderText(Void... params) {
        // The width passed is five less than contentWidth; for example, 720 gives 715.
        return HtmlRenderer.render(text, pyhView.textColor, pyhView.contentWidth - 5, pyhView.fontSize);
    }

    protected void showText(Spanned span) {
        textView.setText(span);
        // Visibility is set only here, so the view appears once the rendered text is in place.
        textView.setVisibility(View.VISIBLE);
        // The text skin is reapplied only when the applySkin flag was passed in.
        if (applySkin) {
            SkinManager.getInstance().applyTextSkin(textView, false);
        }
    }

}
