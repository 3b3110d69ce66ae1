/*
 * Builds the visible contents page on the handler's thread. restoreReadingPosition must run first,
 * because it sets currentPage, savedPage and selectedPosition, which the page fill and row
 * selection read. The page bar appears only when there are more chapters than fit on one 100-row
 * page.
 */
package com.tormelin.bookread.ndz;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ContentsHandler extends Handler
{
    final NDZContents contents;

    ContentsHandler(NDZContents contents)
    {
        super();
        this.contents = contents;
    }

    @Override
    public void handleMessage(Message msg)
    {
        contents.restoreReadingPosition();
        contents.populateChapterList();
        contents.setPageInfo(contents.currentPage);

        if (contents.currentPage == contents.savedPage)
        {
            contents.listView.setSelection(contents.selectedPosition);
            contents.listView.requestFocus();
        }

        contents.updateHeader(0);
        contents.updateFooter(0);

        if (contents.totalChapters > 100)
            contents.pageBar.setVisibility(View.VISIBLE);
        else
            contents.pageBar.setVisibility(View.GONE);
    }
}
