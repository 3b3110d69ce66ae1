/*
 * Click handler for the sign button. For a logged-in user it disables and relabels the button,
 * then starts the sign animation with an empty argument; otherwise it starts the login flow.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;
import android.widget.Button;

import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

class SignInClickListener implements View.OnClickListener {

    final StyleSignInView signInView;

    private final Button startButton;

    SignInClickListener(StyleSignInView signInView, Button startButton) {
        this.signInView = signInView;
        this.startButton = startButton;
    }

    @Override
    public void onClick(View v) {
        if (SessionManager.isLoggedIn()) {
            if (startButton != null) {
                // Disabling the button blocks repeat taps until the animation end or the
                // network-error path makes it clickable again.
                startButton.setClickable(false);
                startButton.setText(R.string.style_sign_time);
            }

            signInView.startSignAnimation("");
        } else {
            signInView.startLogin();
        }
    }

}
