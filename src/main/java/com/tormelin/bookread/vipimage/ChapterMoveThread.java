package com.tormelin.bookread.vipimage;

import android.content.DialogInterface;
import android.os.Message;

import com.tormelin.chapter.loader.LoadResult;
import com.fenlevel.swreader.R;

/**
 * Loads the online chapter VipImage has moved to (chapterIndex) and reports to its
 * messageHandler: 1 with the chapter file when it is ready, 2 with the result when the loader
 * has a question (payment), 5 past the last chapter, 6 on a network error and 3 otherwise. The
 * chapter index stays when the chapter opens, and while a chapter that can be bought waits on its
 * prompt (until 取消); on every other outcome it goes back to where it was.
 */
abstract class ChapterMoveThread extends Thread {
	final VipImage vipImage;
	private final boolean isAsync;

	ChapterMoveThread(VipImage vipImage, boolean isAsync) {
		this.vipImage = vipImage;
		this.isAsync = isAsync;
	}

	@Override
	public void run() {
		LoadResult result = VipImage.callLoadChapterContent(vipImage, 0, true, isAsync);
		// past the last chapter the loader has no chapter to load and answers null
		int type = result != null ? result.getResultType() : vipImage.chapterIndex >= vipImage.chapterManager.getTotalChapters()
				? LoadResult.TYPE_NO_MORE : LoadResult.TYPE_FAILED;
		switch (type) {
		case LoadResult.TYPE_READY:
			vipImage.messageHandler.sendMessage(Message.obtain(vipImage.messageHandler, 1, result.getFilePath()));
			return;
		case LoadResult.TYPE_ASK_PAY:
			// 确定 loads the chapter again without asking, which buys it; 取消 and Back go back to the chapter shown
			result.getDialogBuilder().setPositiveButton(R.string.common_btn_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					vipImage.showWaiting(0);
					new NextChapterThread(vipImage, false).start();
				}
			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					vipImage.chapterIndex = vipImage.lastChapterIndex;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					vipImage.chapterIndex = vipImage.lastChapterIndex;
				}
			});
			vipImage.messageHandler.sendMessage(Message.obtain(vipImage.messageHandler, 2, result));
			return;
		case LoadResult.TYPE_NEED_PAY:
			vipImage.chapterIndex = vipImage.lastChapterIndex;
			// fall through
		case 3:
		case 4:
			vipImage.messageHandler.sendMessage(Message.obtain(vipImage.messageHandler, 2, result));
			return;
		case LoadResult.TYPE_NO_MORE:
			vipImage.chapterIndex = vipImage.lastChapterIndex;
			vipImage.messageHandler.sendEmptyMessage(5);
			return;
		case LoadResult.TYPE_NETWORK_ERROR:
			vipImage.chapterIndex = vipImage.lastChapterIndex;
			vipImage.messageHandler.sendEmptyMessage(6);
			return;
		default:
			vipImage.chapterIndex = vipImage.lastChapterIndex;
			vipImage.messageHandler.sendEmptyMessage(3);
		}
	}
}
