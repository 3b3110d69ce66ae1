/*
 * Runs an in-book keyword search from the search box. A tap is ignored while textDraw is busy, and
 * the keyword must pass isValidKeyword. A changed keyword or a pending restart resets the results
 * and rewinds searchFile to the current offset. A repeat tap with the same keyword resumes the
 * loading task from where it stopped.
 */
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
// Nothing happens while textDraw is busy, not even the reset below.
if(activity.textDraw.isBusy())
        return;
        // When searchEnded is set, earlier search marks and the stored keyword are cleared, so
        // the keyword below counts as new.
        if(activity.searchEnded)
        {
            activity.searchKeyword = null;
            activity.textDraw.clearSearchMarks();
            activity.textDraw.clearSelection();
            activity.textDraw.invalidate();
            activity.searchHitCount = 0;
        }
        // The soft keyboard is hidden before validation, so it closes even when the keyword is
        // rejected.
        ClickGuard.hideSoftInput(activity.searchEditText);
        String keyword = activity.searchEditText.getText().toString();
        if(!isValidKeyword(keyword))
            return;
            // A new search starts when restartSearch is set, no keyword is stored, or the keyword
            // differs; otherwise the same search simply continues.
            if(activity.restartSearch || activity.searchKeyword == null || !activity.searchKeyword.equals(keyword))
            {
                activity.restartSearch = false;
                activity.searchEnded = false;
                if(activity.searchHitCount != 0)
                {
                    activity.clearSearchResult();
                    activity.searchHitCount = 0;
                }
                // The stored keyword is trimmed, while the comparison above uses the raw text.
                activity.searchKeyword = keyword.trim();
                // The search starts at the current offset. searchFile is opened on first use and
                // only reset afterwards; IO failures are only logged.
                activity.searchStartOffset = activity.textDraw.getCurrentOffset();
                // The start page index is set only while it is 0, so later restarts keep the first
                // search's page.
                if(activity.searchStartPageIndex == 0)
                    activity.searchStartPageIndex = activity.textDraw.getPageIndex();
                if(activity.searchFile == null)
                {
                    activity.searchFile = new FileUtil(activity.realPath, activity.searchStartOffset);
                    try
                    {
                        activity.searchFile.open();
                    }
                    catch(IOException ioexception)
                    {
                        Logger.error(ioexception);
                    }
                } else
                {
                    try
                    {
                        activity.searchFile.reset(activity.searchStartOffset, true);
                    }
                    catch(IOException ioexception)
                    {
                        Logger.error(ioexception);
                    }
                }
                if(!activity.searchKeyword.equals(""))
                {
                    activity.isPaused = true;
                    activity.startLoadingTask();
                }
            } else
            {
                // Same keyword and no restart: the loading task continues without touching the
                // offset or the file.
                activity.isPaused = true;
                activity.startLoadingTask();
            }
            // Input focus is dropped after both the new and the resumed paths.
            activity.clearInputFocus();
    }

    private boolean isValidKeyword(String s)
    {
        // Empty input fails with no toast. Otherwise the keyword must be at most 10 characters,
        // each an ASCII digit or letter or any character from U+0080 up. For example, "abc"
        // passes, "a-b" gets the keywordError toast, and an 11-character keyword gets the
        // keywordLone toast.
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
