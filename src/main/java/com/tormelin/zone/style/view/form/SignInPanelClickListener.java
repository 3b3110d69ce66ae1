/*
 * Click listener that starts the sign-in view's login flow on any click, with no login check.
 */
package com.tormelin.zone.style.view.form;

import android.view.View;

class SignInPanelClickListener implements View.OnClickListener {

    final StyleSignInView signInView;

    SignInPanelClickListener(StyleSignInView signInView) {
        this.signInView = signInView;
    }

    @Override
    public void onClick(View v) {
        signInView.startLogin();
    }

}
