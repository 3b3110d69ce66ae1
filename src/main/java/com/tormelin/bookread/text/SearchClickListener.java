package com.tormelin.bookread.text;

import android.view.View;
import android.widget.Toast;

import com.tormelin.changdulib.io.FileUtil;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.io.IOException;

class SearchClickListener
    implements android.view.View.OnClickListener
{

    SearchClickListener(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public void onClick(View view)
    {
// Clicks are ignored while the text view is busy.
if(activity.textDraw.isBusy())
        return;
        // When isBookmarked is set, earlier search marks and the stored keyword are cleared, so
        // the keyword below counts as new.
        if(activity.isBookmarked)
        {
            activity.chapterUrl = null;
            activity.textDraw.clearSearchMarks();
            activity.textDraw.clearSelection();
            activity.textDraw.invalidate();
            activity.currentPage = 0;
        }
        ClickGuard.hideSoftInput(activity.searchEditText);
        String keyword = activity.searchEditText.getText().toString();
        if(!isValidKeyword(keyword))
            return;
            // A new search starts when isNightMode is set, no keyword is stored, or the keyword
            // differs; otherwise the same search simply continues.
            if(activity.isNightMode || activity.chapterUrl == null || !activity.chapterUrl.equals(keyword))
            {
                activity.isNightMode = false;
                activity.isBookmarked = false;
                if(activity.currentPage != 0)
                {
                    activity.clearSearchResult();
                    activity.currentPage = 0;
                }
                activity.chapterUrl = keyword.trim();
                // The search starts at the current offset. bookInfo is opened on first use and
                // only reset afterwards; IO failures are only logged.
                activity.readStartTime = activity.textDraw.getCurrentOffset();
                if(activity.pageOffsetX == 0)
                    activity.pageOffsetX = activity.textDraw.getPageIndex();
                if(activity.bookInfo == null)
                {
                    activity.bookInfo = new FileUtil(activity.realPath, activity.readStartTime);
                    try
                    {
                        activity.bookInfo.open();
                    }
                    catch(IOException ioexception)
                    {
                        Logger.error(ioexception);
                    }
                } else
                {
                    try
                    {
                        activity.bookInfo.reset(activity.readStartTime, true);
                    }
                    catch(IOException ioexception)
                    {
                        Logger.error(ioexception);
                    }
                }
                if(!activity.chapterUrl.equals(""))
                {
                    activity.isPaused = true;
                    activity.startLoadingTask();
                }
            } else
            {
                activity.isPaused = true;
                activity.startLoadingTask();
            }
            activity.clearInputFocus();
    }

    /**
     * Accepts 1 to 10 characters, each an ASCII letter or digit or any character at or above
     * U+0080. "ab c" is rejected because of the space.
     */
    private boolean isValidKeyword(String s)
    {
        if(s == null || s.length() == 0)
            return false;
        if(s.length() <= 10)
        {
            for(int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if((c < '0' || c > '9') && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && c < '\u0080')
                {
                    Toast.makeText(activity.getApplicationContext(), activity.resources.getString(R.string.keywordError), 0).show();
                    return false;
                }
            }

        } else
        {
            Toast.makeText(activity.getApplicationContext(), activity.resources.getString(R.string.keywordLone), 0).show();
            return false;
        }
        return true;
    }

    final TextViewerActivity activity;
}
