/*
 * When the result is true, starts UserLoginActivity for a result with request "ro" and the
 * reader's auto-scroll, playbook and jump state as extras. The captured requestCode identifies the
 * reply in the activity's onActivityResult.
 */
package com.tormelin.bookread.text;

import android.content.Intent;

import com.tormelin.changdulib.parser.ndb.ResultCallback;
import com.tormelin.zone.sessionmanage.UserLoginActivity;

class LoginResultCallback extends ResultCallback<Boolean> {
    final TextViewerActivity activity;
    private final boolean autoScroll;
    private final int playbook;
    private final int jumpState;
    private final int requestCode;

    LoginResultCallback(TextViewerActivity activity, boolean autoScroll, int playbook, int jumpState, int requestCode) {
        this.activity = activity;
        this.autoScroll = autoScroll;
        this.playbook = playbook;
        this.jumpState = jumpState;
        this.requestCode = requestCode;
    }

    @Override
    public void onResult(Boolean s) {
        // A null or false result starts nothing.
        if (s != null && s.booleanValue()) {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            intent.putExtra("request", "ro");
            intent.putExtra("key_auto_scroll", autoScroll);
            intent.putExtra("key_auto_playbook", playbook);
            intent.putExtra("key_jump_state", jumpState);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
