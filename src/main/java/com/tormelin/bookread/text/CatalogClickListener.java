/*
 * Opens the table of contents that suits how the current book was opened, with a 2-second guard
 * against repeated taps. Online magazines go to the online chapter screen with a copy of the
 * intent extras plus the current position. From the chapter screen, the online catalog opens only
 * when key_primeval_url holds a readonline or listenonline action; online books or such URLs from
 * other sources open it too. Web books open their chapter list, and ndz, ndb, umd, chm and epub
 * files reopen the viewer. Rar and zip archives go to CompressFileActivity and close this viewer,
 * and anything else runs chapter identification.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.StatEvents;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.changdulib.parser.ndb.NdbKeyParser;
import com.tormelin.common.stat.StatCounter;
import com.tormelin.zone.ndbzone.NdbType1OnlineActivity;

class CatalogClickListener
    implements android.view.View.OnClickListener
{

    CatalogClickListener(TextViewerActivity textviewer)
    {
        super();
        activity = textviewer;
    }

    @Override
    public void onClick(View view)
    {
        // Taps within 2 seconds of the last one are ignored; lastCatalogClickTime is an activity field, so
        // other code writing it also affects this.
        if(System.currentTimeMillis() - activity.lastCatalogClickTime < 2000L)
            return;
        // The timestamp is taken before any branch runs, so a tap that later does nothing still
        // blocks the next 2 seconds.
        activity.lastCatalogClickTime = System.currentTimeMillis();
        StatEvents.onEventWithLabel(activity, "20002", "\u6587\u672c\u9605\u8BFB_\u76EE\u5F55");
        // With a cached chapter, autoPlayPending is set before navigating, whichever branch
        // follows.
        if(activity.hasCachedChapter())
            activity.autoPlayPending = true;
        if(activity.onlineMagazine)
        {
            // The new bundle starts from all extras of the current intent, so the online screen
            // gets them plus the fields below, which overwrite keys of the same name.
            Bundle bundle = new Bundle(activity.getIntent().getExtras());
            long location;
            if(activity.settings.getReadMode() == 0)
                location = activity.textDraw.getPageLocation();
            else
                location = activity.textDraw.getScrollLocation();
            String magazineName = activity.getIntent().getStringExtra("magazineName");
            long magazineId = activity.getIntent().getLongExtra("magazineId", -1L);
            int chapterIndex = activity.getIntent().getIntExtra("chapterIndex", 0);
            int pageIndex;
            long readLocation;
            String ndbFilePath;
            if(activity.settings.getReadMode() == 0)
                pageIndex = activity.textDraw.getPageIndex();
            else
                pageIndex = activity.textDraw.getScrollIndex();
            // The path is built from the constant 201, the magazine id (-1 when the extra is
            // absent), the chapter index (default 0), the location, the page index and the
            // magazine name.
            ndbFilePath = NdbKeyParser.buildFilePath(201, magazineId, chapterIndex, location, pageIndex, magazineName);
            
            bundle.putString("from", "TextViewer");
            bundle.putString("filepath", ndbFilePath);
            bundle.putString("markBookId", String.valueOf(magazineId));
            bundle.putInt("chapterIndex", chapterIndex);
            
            bundle.putString("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
            if(activity.settings.getReadMode() == 0)
                readLocation = activity.textDraw.getPageLocation();
            else
                readLocation = activity.textDraw.getScrollLocation();
            bundle.putLong("read_location", readLocation);
            // percent comes from statePanel, not textDraw, so it matches what the panel shows.
            bundle.putFloat("percent", activity.statePanel.getPercent());
            if(activity.settings.getReadMode() == 0)
                pageIndex = activity.textDraw.getPageIndex();
            else
                pageIndex = activity.textDraw.getScrollIndex();
            bundle.putInt("_index", pageIndex);
            // Auto-scroll and auto-play keys copied from the old extras are dropped so they do not
            // carry over to the chapter opened next.
            bundle.remove("key_auto_scroll");
            bundle.remove("key_auto_playbook");
            NdbType1OnlineActivity.navigateChapterFromBundle(activity, bundle, 1);
        } else
        if(activity.from != null && activity.from.equals("chapteractivity"))
        {
            String primevalUrl = activity.getIntent().getStringExtra("key_primeval_url");
            // From the chapter screen nothing happens unless the URL holds one of these actions;
            // the later branches are not tried.
            if(primevalUrl != null && (primevalUrl.contains("ndaction:readonline") || primevalUrl.contains("ndaction:listenonline")))
                activity.openOnlineCatalog();
        } else
        if(activity.from != null && activity.from.equals("online") || activity.getIntent().getExtras().getString("key_primeval_url") != null && (activity.getIntent().getExtras().getString("key_primeval_url").contains("ndaction:readonline") || activity.getIntent().getExtras().getString("key_primeval_url").contains("ndaction:listenonline")))
            activity.openOnlineCatalog();
        else
            if(!TextUtils.isEmpty(activity.webBookName))
                activity.openWebBookChapter();
            else
            if(activity.isExtension(".ndz"))
                activity.reopenViewer();
            else
            if(activity.isExtension(".ndb"))
                activity.reopenViewer();
            else
            if(activity.isExtension(".umd"))
                activity.reopenViewer();
            else
            if(activity.isExtension(".chm"))
                activity.reopenViewer();
            else
            if(activity.isExtension(".epub"))
                activity.reopenViewer();
            else
            if(activity.isExtension(".rar") || activity.isExtension(".zip"))
            {
                Intent intent = new Intent(activity, CompressFileActivity.class);
                intent.putExtra("compressfilepath", activity.absolutePath);
                String primevalUrl = activity.getIntent().getStringExtra("key_primeval_url");
                // markBookId is derived from key_primeval_url by getBookIdFromUrl; the URL is null
                // when the extra is absent.
                String markBookId = activity.getBookIdFromUrl(primevalUrl);
                // filepath and compressfilepath both carry absolutePath.
                intent.putExtra("filepath", activity.absolutePath);
                intent.putExtra("markBookId", markBookId);
                intent.putExtra("chapterIndex", activity.chapterIndex);
                intent.putExtra("key_primeval_url", activity.getIntent().getStringExtra("key_primeval_url"));
                intent.putExtra("chapterName", activity.chapterName);
                long readLocation;
                int index;
                if(activity.settings.getReadMode() == 0)
                    readLocation = activity.textDraw.getPageLocation();
                else
                    readLocation = activity.textDraw.getScrollLocation();
                intent.putExtra("read_location", readLocation);
                intent.putExtra("percent", activity.statePanel.getPercent());
                if(activity.settings.getReadMode() == 0)
                    index = activity.textDraw.getPageIndex();
                else
                    index = activity.textDraw.getScrollIndex();
                intent.putExtra("_index", index);
                activity.startActivity(intent);
                // The viewer finishes after launching, so the archive screen replaces it rather
                // than stacking on top.
                activity.finish();
            } else
            {
                // Other file types bump counter 36 and run chapter identification with true, where
                // the bookmark long press passes false.
                StatCounter.add(36, 0);
                activity.startChapterIdentify(true, 0);
            }
    }

    final TextViewerActivity activity;
}
