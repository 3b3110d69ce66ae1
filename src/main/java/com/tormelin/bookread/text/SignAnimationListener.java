/*
 * Switches the sign view to its signed state when the sign animation ends. It shows tempPath as a
 * toast when it is non-empty, reveals the anchor's imgv_right image, hides the sign button, writes
 * the sign-day total and shows signedGet. Each view is touched only when it is not null, and
 * MSG_SIGN_FINISH is scheduled last.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

class SignAnimationListener implements Animation.AnimationListener {
    final SignRecommendView owner;
    private final String tempPath;
    private final View anchor;

    SignAnimationListener(SignRecommendView owner, String tempPath, View anchor) {
        this.owner = owner;
        this.tempPath = tempPath;
        this.anchor = anchor;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // tempPath is only shown as toast text here.
        if (!TextUtils.isEmpty(this.tempPath)) {
            ToastUtil.showMessage(this.tempPath);
        }

        ImageView rightImage;
        if (this.anchor != null) {
            rightImage = (ImageView) this.anchor.findViewById(R.id.imgv_right);
            if (rightImage != null) {
                rightImage.setVisibility(View.VISIBLE);
            }
        }

        if (this.owner.btn_sign != null) {
            this.owner.btn_sign.setVisibility(View.GONE);
        }

        if (this.owner.tv_sign != null && this.owner.activity != null) {
            // currentSignDay fills the comment_sign_accumulate format string, and resolving it
            // needs the owner's activity.
            this.owner.tv_sign.setText(this.owner.activity.getString(R.string.comment_sign_accumulate, new Object[]{this.owner.currentSignDay}));
        }

        if (this.owner.signedGet != null) {
            this.owner.signedGet.setVisibility(View.VISIBLE);
        }

        if (this.owner.handler != null) {
            // ReaderHandler maps MSG_SIGN_FINISH to hideSignAnimation, so the result stays visible for
            // 1000 ms.
            this.owner.handler.sendEmptyMessageDelayed(SignRecommendView.MSG_SIGN_FINISH, 1000L);
        }

    }
}
