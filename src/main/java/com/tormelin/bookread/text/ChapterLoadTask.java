/*
 * Loads chapter list items through BaseLoadTask and drives the bottom bar's loading, pager and
 * no-data views while it runs. onPreExecute caches the three views and prepares the unfinished
 * pager, each batch of items is appended to the activity as it arrives, and onPostExecute chooses
 * between the pager and the no-data view from the activity's chapterList.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.bookread.text.chapter.ChapterListItem;
import com.fenlevel.swreader.R;

class ChapterLoadTask extends BaseLoadTask 
{
	final TextViewerActivity.EndRecommendPagerAdapter host;
	
	ChapterLoadTask(TextViewerActivity.EndRecommendPagerAdapter host, String from, String bookId, int bookType ) 
	{
		super(from, bookId, bookType);
		this.host = host;
	}
	
	/**
	 * Set in onPreExecute; the helpers below check them for null, so calls made before that step
	 * change nothing.
	 */
	private View loadingView;
	private View pagerView;
	private View noDataView;
	
	@Override
	public void onPreExecute() 
	{
		super.onPreExecute();
		this.loadingView = host.activity.bottomBar.findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		this.pagerView = host.activity.bottomBar.findViewById(R.id.pager_layout);
		pagerView.setVisibility(View.INVISIBLE);
		this.noDataView = host.activity.bottomBar.findViewById(R.id.layout_none);
		noDataView.setVisibility(View.GONE);
		host.activity.setupUnfinishPager();
	}
	
	@Override
	protected void doInBackground(ChapterListItem... items) 
	{
		if(items!=null)
		{
			// The first non-null batch already swaps the spinner for the pager, before the task
			// completes.
			hideLoading();
			showPager();
			host.activity.appendChapters(items);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean isCancel) 
	{
		hideLoading();
		// The choice rests on the activity's accumulated chapterList, not on whether any batch
		// arrived here.
		if (host.activity.chapterList != null && host.activity.chapterList.size() > 0) 
		{
			showPager();
			host.activity.refreshUnfinished();
		} else 
		{
			showNoData();
			if(host.activity.isMenuShown)
			{
				// Only when the list is empty and the menu flag is set does this fall through to
				// showEndRecommend(0).
				host.activity.showEndRecommend(0);
			}
		}
		// Cleared on both outcomes, so a later empty load skips showEndRecommend unless the flag
		// is set again.
		host.activity.isMenuShown=false;
	}
	
	/**
	 * Each helper writes the visibility only when it differs, so repeated calls are no-ops.
	 */
	private void showPager()
	{
		if(pagerView!=null)
		{
			if(pagerView.getVisibility()!=View.VISIBLE)
				pagerView.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideLoading()
	{
		if(loadingView!=null)
		{
			if(loadingView.getVisibility()!=View.GONE)
				loadingView.setVisibility(View.GONE);
		}
	}
	
	private void showNoData()
	{
		if(noDataView!=null)
		{
			if(noDataView.getVisibility()!=View.VISIBLE)
				noDataView.setVisibility(View.VISIBLE);
		}
	}
	
}
