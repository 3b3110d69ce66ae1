package com.tormelin.webbook;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.sensor.SkinManager;
import com.tormelin.webbook.pojo.DbWebChapter;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.style.ProgressBackground;
import com.fenlevel.swreader.R;

import java.util.Iterator;

class ChapterUpdateHandler extends Handler
{
    final WebBookChapterActivity activity;

    ChapterUpdateHandler(WebBookChapterActivity webbookchapteractivity)
    {
        super();
        activity = webbookchapteractivity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if(msg.what == WebBookChapterActivity.MSG_LIST_READY)
        {
            activity.refreshUi();
        } else
        if(msg.what == WebBookChapterActivity.MSG_CHAPTER_READY)
        {
            try
            {
                if((msg.obj instanceof DbWebChapter))
                {
                    DbWebChapter backgroundChapter = (DbWebChapter)msg.obj;
                    if(backgroundChapter != null && backgroundChapter.webChp != null && backgroundChapter.bookId.equalsIgnoreCase(activity.bookId) && backgroundChapter.siteId.equalsIgnoreCase(activity.siteId))
                    {
                        int process = backgroundChapter.webChp.getPrice();
                        if(process > 0 && process < 100)
                        {
                            activity.rightView.setVisibility(View.VISIBLE);
                            activity.rightView.setText(formatProgress(process));
                            activity.rightView.setBackgroundResource(ProgressBackground.forProgress(process));
                            SkinManager.getInstance().applySkin(activity.rightView, false);
                        } else
                        {
                            activity.rightView.setVisibility(View.GONE);
                        }

                        int seri_number = backgroundChapter.webChp.getSeri_number();
                        if(activity.chapters != null && seri_number < activity.chapters.length)
                        {
                            ChapterItem row = activity.chapters[seri_number];
                            row.setFilePath(backgroundChapter.filePath);
                        }

                        if(activity.chapterPages != null && activity.chapterPages.size() > 0)
                        {
                            activity.ci_arr = activity.chapterPages.get(activity.currentPage - 1);
                            if(activity.ci_arr != null)
                            {
                                ChapterItem aitem[] = activity.ci_arr;
                                for(ChapterItem chapterItem : aitem)
                                {
                                    long catid = 0L;
                                    try
                                    {
                                        catid = Long.parseLong(chapterItem.getChapterId());
                                    }
                                    catch(Exception exception)
                                    {
                                        exception.printStackTrace();
                                    }
                                    if(catid == backgroundChapter.webChp.getId())
                                        chapterItem.setFilePath(backgroundChapter.filePath);
                                }

                            }
                            activity.chapterAdapter.setData(activity.ci_arr, activity.focusIndex);
                            activity.chapterAdapter.notifyDataSetChanged();
                            Iterator iterator = activity.chapterPages.iterator();
                            do
                            {
                                if(!iterator.hasNext())
                                    break;
                                ChapterItem aitem[] = (ChapterItem[])iterator.next();
                                for(ChapterItem chapterItem : aitem)
                                {
                                    long catid = 0L;
                                    try
                                    {
                                        catid = Long.parseLong(chapterItem.getChapterId());
                                    }
                                    catch(Exception exception)
                                    {
                                        exception.printStackTrace();
                                    }
                                    if(catid == backgroundChapter.webChp.getId())
                                        chapterItem.setFilePath(backgroundChapter.filePath);
                                }

                            } while(true);
                            return;
                        }
                    }
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            return;
        }
    }

    private String formatProgress(int process)
    {
        if(process < 0)
        {
            process = 0;
        } else
        if(process > 100)
        {
            process = 100;
        }
        return ApplicationInit.appContext.getString(R.string.batch_download_progress, new Object[] {
            Integer.valueOf(process)
        });
    }
}
