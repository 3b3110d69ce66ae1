/*
 * Turns the outcome of ChapterLoadTask into navigation, reading the fields the task left on its
 * ChapterLoader. A format-error message or a TYPE_NONE content type shows a toast. Otherwise,
 * location -1 opens the contents list and -2 opens the text viewer at the first chapter. Any other
 * location opens the text viewer or the VIP image page, by content type. After a viewer intent
 * starts, the shared ChapterLoader.pendingActivity is finished and cleared.
 */
package com.tormelin.bookread.ndz;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.vipimage.VipImage;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ToastUtil;
import com.fenlevel.swreader.R;

class ChapterLoadHandler extends Handler
{
    final ChapterLoader owner;

    ChapterLoadHandler(ChapterLoader loader)
    {
        super();
        this.owner = loader;
    }

    @Override
    public void handleMessage(Message msg)
    {
        // MSG_FORMAT_ERROR is sent when the book info is unreadable or has no chapters.
        if(msg.what==ChapterLoader.MSG_FORMAT_ERROR) {
            ToastUtil.show(R.string.fileFormatError);
            return;
        }
        Bundle bundle = new Bundle();
        if(owner.contentType == NdzHelper.TYPE_NONE){
            ToastUtil.show(R.string.fileFormatError);
            return;
        }
        Intent intent = null;
        if(owner.location == -1)
        {
            // No intent is built on this path, so pendingActivity is neither finished nor cleared.
            NDZContents.launch(ChapterLoader.pendingActivity,owner.bookPath,owner.bookInfo,owner.chapters,owner.readMode);
        }
        else if(owner.location == -2 && owner.contentType != NdzHelper.TYPE_IMAGE)
        {
            // A -2 request on an image book skips this branch and reaches the image branch below;
            // chapters must be non-empty for get(0).
            intent = new Intent(owner.getActivity(), TextViewerActivity.class);
            bundle.putString("absolutePath", owner.bookPath);
            bundle.putStringArrayList("chaptersList", owner.chapters);
            bundle.putString("chapterName", owner.chapters.get(0));
            bundle.putLong("location", 0);
            bundle.putInt("sectOffset", 0);
        }
        else if(owner.contentType == NdzHelper.TYPE_TEXT)
        {
            intent = new Intent(owner.getActivity(), TextViewerActivity.class);
            bundle.putString("absolutePath", owner.bookPath);
            bundle.putStringArrayList("chaptersList", owner.chapters);
            bundle.putString("chapterName", owner.chapterName);
            bundle.putLong("location", owner.location);
            bundle.putInt("sectOffset", owner.sectOffset);
            // Bundle.getInt returns 0 for an absent key, so a bundle without actualOffset also
            // starts at offset 0.
            bundle.putInt("actualOffset", owner.bundle != null ? owner.bundle.getInt("actualOffset") : 0);
        }
        else if (owner.contentType == NdzHelper.TYPE_IMAGE) {
            // Open VIP image page.
            intent = new Intent(owner.getActivity(), VipImage.class);
            String path = ChapterPathResolver.getAbsolutePath("/temp/" + owner.chapterName);
            // replace swaps every ".zip" occurrence, so a chapter "c1.zip" resolves to a path
            // ending in "c1.gif".
            if (path.endsWith(".zip")) {
                path = path.replace(".zip", ".gif");
            }
            Logger.debug("path:" + path);
            bundle.putString("absolutePath", path);
            bundle.putString("ndzpath", owner.bookPath);
            bundle.putString("chapterName", owner.chapterName);
            bundle.putString("from", "NDZ");
            bundle.putStringArrayList("chaptersList", owner.chapters);
        }

        if(intent != null)
        {
            intent.putExtras(bundle);
            owner.getActivity().startActivity(intent);

            if (ChapterLoader.pendingActivity != null)
            {
                ChapterLoader.pendingActivity.finish();
                ChapterLoader.pendingActivity = null;
            }
        }
    }
}
