/*
 * Switches the recommendation panel of TextViewerActivity between its loading, pager and empty
 * views as a recommendation load starts and ends, and stores any loaded list on the activity.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.fenlevel.swreader.R;

import java.util.ArrayList;

class ChapterLoadCallback implements RecommendListCallback
{
	
	final TextViewerActivity.EndRecommendPagerAdapter host;
	
	ChapterLoadCallback(TextViewerActivity.EndRecommendPagerAdapter host)
	{
		this.host = host;
	}
	
	@Override
	public void onLoadStart() 
	{
		// Only the spinner is shown; the pager is made INVISIBLE rather than GONE, so it keeps its
		// layout space while hidden.
		host.activity.recommendView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
		host.activity.recommendView.findViewById(R.id.pager_layout).setVisibility(View.INVISIBLE);
		host.activity.recommendView.findViewById(R.id.layout_none).setVisibility(View.GONE);
		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onLoadComplete(ArrayList<?> list) 
	{
		// A null list keeps the previous recommendList, so the earlier data still decides what is
		// shown.
		if(list!=null) host.activity.recommendList = (ArrayList<RecommendData>)list;
		
		host.activity.recommendView.findViewById(R.id.loading).setVisibility(View.GONE);
		
		if (host.activity.recommendList != null && host.activity.recommendList.size() > 0) 
		{
			host.activity.recommendView.findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
			// The pager is built only after it is made visible, and only when at least one item
			// exists.
			host.activity.setupRecommendPager();
		}
		else
			host.activity.recommendView.findViewById(R.id.layout_none).setVisibility(View.VISIBLE);
		
		// Cleared on both outcomes once loading has finished.
		host.activity.isMenuShown=false; 
		
	}
	
}
