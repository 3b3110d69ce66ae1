/*
 * Opens the login screen when clicked, started for a result from the owning SignRecommendView's
 * activity; nothing happens if the owner has no activity.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.view.View;

import com.tormelin.zone.sessionmanage.UserLoginActivity;

class LoginClickListener implements View.OnClickListener {
    final SignRecommendView owner;

    LoginClickListener(SignRecommendView owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        if (this.owner.activity != null) {
            Intent intent = new Intent(this.owner.activity, UserLoginActivity.class);
            // The outcome comes back to that activity's onActivityResult under request code 59768.
            this.owner.activity.startActivityForResult(intent, 59768);
        }
    }
}
