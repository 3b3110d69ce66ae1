/*
 * Finishes the sign-in animation on a StyleSignInView. It shows the signed panel state, dispatches
 * the reward action, then moves the rest of the flow onto the view's handler.
 */
package com.tormelin.zone.style.view.form;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.fenlevel.swreader.R;

class SignInAnimationListener implements Animation.AnimationListener {

    final StyleSignInView signInView;

    SignInAnimationListener(StyleSignInView signInView) {
        this.signInView = signInView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Panel updates run only when the sign-in layout exists. Each child lookup is
        // null-checked, so a missing child just skips its step.
        if (signInView.signInView != null) {
            if (signInView.rewardItemView != null) {
                ImageView arrowView = (ImageView) signInView.rewardItemView.findViewById(R.id.imgv_right);
                if (arrowView != null) {
                    arrowView.setVisibility(View.VISIBLE);
                }
            }

            Button startButton = (Button) signInView.signInView.findViewById(R.id.btn_sign);
            if (startButton != null) {
                // The start button is hidden but made clickable again.
                startButton.setVisibility(View.INVISIBLE);
                startButton.setClickable(true);
            }

            TextView contentView = (TextView) signInView.signInView.findViewById(R.id.tv_sign);
            if (contentView != null && signInView.styleItem != null) {
                // Parses the single character at index 7 of userRewardMessageInfo and formats that
                // value plus one into comment_sign_accumulate_day, so a 3 there shows 4. The
                // string needs at least 8 characters with a digit at that position.
                int i = Integer.parseInt(signInView.styleItem.userRewardMessageInfo.substring(7, 8));
                String msg = signInView.getContext().getString(R.string.comment_sign_accumulate_day, i + 1);
                contentView.setText(msg);
            }

            View resultView = signInView.signInView.findViewById(R.id.panel_signed);
            if (resultView != null) {
                resultView.setVisibility(View.VISIBLE);
            }
        }

        if (signInView.styleItem != null) {
            Activity master = (Activity) signInView.getContext();
            // The reward action is dispatched whenever styleItem exists, even without the sign-in
            // layout.
            NdActionDispatcher.dispatch(master, signInView.styleItem.userRewardActionUrl, null, null, new RewardActionReadCallback(this));
        }

        if (signInView.handler != null) {
            // 1100 makes the handler submit the local sign at once; 1400 slides the panel out
            // after 1000 ms.
            signInView.handler.sendEmptyMessage(1100);
            signInView.handler.sendEmptyMessageDelayed(1400, 1000L);
        }
    }

}
