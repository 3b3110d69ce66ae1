/*
 * Closes the viewer on tap. Online magazines, online reads, chm and epub files and intents with
 * the "ro" extra set just finish. Ndz books close their NDZContents first, and any other book
 * records counter 39 or 41 before finishing.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.bookread.ndz.NDZContents;
import com.tormelin.common.stat.StatCounter;

class ExitClickListener
    implements android.view.View.OnClickListener
{

    ExitClickListener(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public void onClick(View view)
    {
        if(activity.onlineMagazine)
            activity.finish();
        else
        if(activity.isOnlineRead())
            activity.finish();
        else
        if(activity.isExtension(".chm"))
            activity.finish();
        else
        if(activity.isExtension(".epub"))
            activity.finish();
        else
        if(activity.isExtension(".ndz"))
        {
            // closeIfOpen runs before finish, while the activity is still alive.
            NDZContents.closeIfOpen();
            activity.finish();
        } else
        if(activity.getIntent().getBooleanExtra("ro", false))
        {
            // "ro" defaults to false when the extra is absent, so only an explicit true skips the
            // counters.
            activity.finish();
        } else
        {
            // Reference comparison: counter 39 when infoFile is the same object as previousFile, 41
            // otherwise.
            if(activity.infoFile == activity.previousFile)
                StatCounter.add(39, 0);
            else
                StatCounter.add(41, 0);
            activity.finish();
        }
    }

    final TextViewerActivity activity;
}
