/*
 * Main-thread handler for the sign-in flow: 1100 submits the local sign, 1300 handles the sign
 * data result posted by SignDataLoadTask, and 1400 slides the panel out.
 */
package com.tormelin.zone.style.view.form;

import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.tormelin.BaseBrowserActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.fenlevel.swreader.R;

class SignInMessageHandler extends Handler {

    final StyleSignInView signInView;

    SignInMessageHandler(StyleSignInView signInView) {
        this.signInView = signInView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1100:
                signInView.submitLocalSign();
                break;
            case 1300:
                // Accepts a null or BaseResponse payload. Any other payload is ignored, and so is
                // every 1300 message once the sign-in layout is gone.
                if (signInView.signInView != null && (msg.obj == null || msg.obj instanceof ProtocolData.BaseResponse)) {
                    ProtocolData.BaseResponse response = (ProtocolData.BaseResponse) msg.obj;
                    Button signButton = (Button) signInView.signInView.findViewById(R.id.btn_sign);
                    if (response != null) {
                        // Only result states 10000 and 10001 notify BaseBrowserActivity; any other
                        // state changes nothing here.
                        if (response.resultState == 10000 || response.resultState == 10001) {
                            BaseBrowserActivity.onSignInSucceeded();
                        }
                    } else {
                        // A null response means the fetch returned nothing, so the button is
                        // re-enabled and relabeled and a network-error toast is shown.
                        if (signButton != null) {
                            signButton.setClickable(true);
                            signButton.setText(R.string.comment_sign);
                        }

                        ToastUtil.show(R.string.comment_sign_network_error);
                    }
                }
                break;
            case 1400:
                signInView.slideOutPanel();
                break;
        }

    }

}
