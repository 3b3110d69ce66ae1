package com.tormelin.bookread.text;

/**
 * The guessed books ("guess you like") on the end-of-book page.
 */
class RecommendPagerAdapter extends EndPageGridAdapter<RecommendData> {

	RecommendPagerAdapter(TextViewerActivity activity) {
		super(activity);
	}

	@Override
	CharSequence getTitle(RecommendData item) {
		return item.bookName == null ? "" : item.bookName;
	}
}
