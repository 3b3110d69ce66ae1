package com.tormelin.bookread.vipimage;

import android.view.View;

import com.fenlevel.swreader.R;

/**
 * The "other chapter" button of the previous/next article bars: hides both bars and asks for
 * the chapter to go to (0 from the top bar, 1 from the bottom one).
 */
class JumpOtherClickListener implements View.OnClickListener {
	final VipImage vipImage;

	JumpOtherClickListener(VipImage vipImage) {
		this.vipImage = vipImage;
	}

	@Override
	public void onClick(View v) {
		vipImage.hideNextArticleJump();
		vipImage.hidePreArticleJump();
		VipImage.callShowChapterSelect(vipImage, v.getId() == R.id.jumpother_end ? 1 : 0);
	}
}
