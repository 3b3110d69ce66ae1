/*
 * Shows a horizontally paged strip of book covers for a TOP_IMG PortalForm, with a row of pageSize
 * covers on each page. bindData builds a PagerLayout whose TopImgPagerAdapter slices the form's
 * item list into pages and caches each built page by position. createPagerLayoutParams gives the
 * strip a fixed height pinned to the bottom of its parent. Touch and page-change callbacks go to
 * helper listeners that hold this view. On a screen whose shorter side is at least 1200 px, each
 * page shows one extra cover.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import changdu.android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;

import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.PagerLayout;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style2;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleView;
import com.fenlevel.swreader.R;

import java.util.ArrayList;

public class StyleTopImgFormView extends FormView {

	private PagerLayout pagerLayout;

	/**
	 * Created once per view and reused each time the pager is rebuilt.
	 */
	private PagerLayout.OnPagerChangedListener pageChangeListener = new PagerChangedListener(this);

	TopImgPagerAdapter pagerAdapter;

	View pressedView = null;

	public StyleTopImgFormView(Context context) {
		this(context, null);
	}

	public StyleTopImgFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle() {
		return FormStyle.TOP_IMG;
	}

	@Override
	public <E> void bindData(E data, Bundle bundle) {
		super.bindData(data, bundle);
		// The content gets the fixed-height params from createPagerLayoutParams rather than
		// wrapping its own height.
		addContentView(createTopImgView(data, bundle), createPagerLayoutParams());
	}

	@Override
	public <E> void refreshData(E data, Bundle bundle) {
		if (null != data && !(data instanceof PortalForm)
				&& data instanceof PortalItem_BaseStyle) {

		}

		// Unpresses the view kept in pressedView and forgets it, so a later refresh does nothing
		// until another view is stored there.
		if (null != pressedView) {
			pressedView.setPressed(false);
			pressedView = null;
		}
	}

	private <E> View createTopImgView(E data, Bundle bundle) {
		View itemView = null;
		// Data that is not a PortalForm yields null.
		if (null != data && (data instanceof PortalForm)) {
			PortalForm formData = (PortalForm) data;
			itemView = createPagerView(formData, bundle);
		}
		return itemView;
	}

	public View createPagerView(PortalForm data, Bundle bundle) {

		if (null == data || data.style != FormStyle.TOP_IMG.value
				|| null == data.dataItemList || data.dataItemList.isEmpty()) {
			return null;
		}

		// the pager is rebuilt on every bind
		pagerLayout = null;

		if (null == pagerLayout) {
			pagerLayout = new PagerLayout(getContext());
			// bundle must not be null here. Damping defaults to on when the key is absent.
			pagerLayout.setDampingSupport(bundle.getBoolean(
					"view_page_support_damping", true));
			pagerLayout.setOnPagerChangedListener(pageChangeListener);
			// The adapter starts with the raw rowCol, and updateData below replaces that value,
			// possibly with rowCol + 1.
			pagerAdapter = new TopImgPagerAdapter(data.recordCount,
					data.rowCol, data.dataItemList);
			pagerLayout.setAdapter(pagerAdapter);
			pagerLayout
					.setOnSingleTouchListener(new PagerTouchListener(this));
			registerChildView(pagerLayout, 128);
		}
		if (null != pagerAdapter) {
			// A wide screen shows one more cover per page, so a rowCol of 4 becomes 5. A rowCol of
			// 0 becomes 1 and is used as is, while a rowCol of -1 becomes 0 and then falls back to
			// 5.
			if (isWideScreen()) {
				pagerAdapter.updateData(data.recordCount,
						data.rowCol + 1, data.dataItemList);
			} else {
				pagerAdapter.updateData(data.recordCount,
						data.rowCol, data.dataItemList);
			}
		}

		StyleView shellStyleView = getShellStyleView();
		if (null != shellStyleView) {
			// Restores a page index stored on the shell under item_page; 0 counts as no saved page
			// and leaves the pager on its first page.
			int pageItem = shellStyleView.getInt("item_page", 0);
			if (pageItem != 0) {
				pagerLayout.setCurrentItem(pageItem);
			}
		}

		return pagerLayout;
	}

	public FrameLayout.LayoutParams createPagerLayoutParams() {

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		Drawable drawable = getResources().getDrawable(
				BookCoverLayout.CoverStyle.getDrawableId(BookCoverLayout.CoverStyle.DEFAULT));
		// Height = default cover drawable height + 30sp for the title + 56dp for the dots, each
		// rounded by adding 0.5 before truncation. For example, at density 2, font scale 1 and a
		// 150 px cover: 150 + 60 + 112 = 322 px.
		layoutParams.height = drawable.getIntrinsicHeight() // 封面高度
				+ (int) (TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_SP, 30, displayMetrics) + 0.5) // 标题高度
				+ (int) (TypedValue
						.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56,
								displayMetrics) + 0.5) // 小点的高度
		;
		layoutParams.gravity = Gravity.BOTTOM;
		// An 8dp bottom margin is 16 px at density 2.
		layoutParams.bottomMargin = (int) (TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics) + 0.5);

		return layoutParams;
	}

	public void startPaging() {
		// Does nothing until createPagerView has built a pager.
		if (null != pagerLayout) {
			pagerLayout.startPaging();
		}
	}

	public void stopPaging() {
		if (null != pagerLayout) {
			pagerLayout.stopPaging();
		}
	}

	public ViewPager getViewPager() {
		return null != pagerLayout ? pagerLayout.getViewPager() : null;
	}

	@Override
	public void release() {
		super.release();
	}

	public boolean isWideScreen() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Uses the shorter screen side in pixels, so orientation does not matter: 1080x1920 gives
		// 1080 and is not wide, while 1200x1920 is wide.
		int smallSize = Math.min(dm.heightPixels, dm.widthPixels);
		if (smallSize >= 1200) {
			return true;
		}
		return false;
	}

	// pagerAdapter
	class TopImgPagerAdapter extends PagerAdapter {

		/**
		 * Built pages are cached by position. Entries stay until the adapter is replaced, and
		 * updateData leaves them in place.
		 */
		private final SparseArray<View> pages = new SparseArray<View>();

		private long recordCount;

		private int pageSize;

		private ArrayList<PortalItem_BaseStyle> items;

		public TopImgPagerAdapter(long recordCount, int pageSize,
				ArrayList<PortalItem_BaseStyle> items) {
			// A non-positive record count falls back to the list size. A non-positive page size
			// falls back to 5 on wide screens and 4 otherwise, so pageSize is always above zero
			// and the division in getCount() is safe.
			this.recordCount = recordCount > 0 ? recordCount : (null != items ? items
					.size() : 0);
			if (isWideScreen()) {
				this.pageSize = pageSize > 0 ? pageSize : 5;
			} else {
				this.pageSize = pageSize > 0 ? pageSize : 4;
			}
			this.items = items;
		}

		public void updateData(int recordCount, int pageSize,
				ArrayList<PortalItem_BaseStyle> items) {

			// Uses the same fallbacks as the constructor: a non-positive count falls back to the
			// list size, and a non-positive page size falls back to 5 or 4.
			this.recordCount = recordCount > 0 ? recordCount
					: (null != items ? items.size() : 0);
			if (isWideScreen()) {
				this.pageSize = pageSize > 0 ? pageSize : 5;
			} else {
				this.pageSize = pageSize > 0 ? pageSize : 4;
			}
			this.items = items;
		}

		@Override
		public int getCount() {
			// Ceiling division: 10 records at 4 per page give 2 full pages plus a partial page, so
			// 3; 8 records give 2; 0 records give 0.
			return (int) (recordCount % pageSize == 0 ? recordCount / pageSize
					: recordCount / pageSize + 1);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, as instantiateItem returns the view itself.
			return view == object;
		}

		// pages are always rebuilt when the data changes
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Detaches the page but keeps it in the cache, so instantiateItem can add the same
			// instance back.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View v = pages.get(position);

			if (v == null) {
				v = createPageRow(position, pageSize, items);
				if (null != v) {
					pages.put(position, v);
				}
			}
			// the real ViewPager expects the page in the container
			if (null != v && null == v.getParent()) {
				// Only a view without a parent is added, so a cached page that is still attached
				// is not added twice.
				container.addView(v);
			}
			// Returns null when the position lies past the item list, and then nothing is cached
			// or added.
			return v;
		}

		private View createPageRow(int pagePosition, int pageSize,
				ArrayList<PortalItem_BaseStyle> items) {

			// Page 2 with a page size of 4 starts at item 8, so with only 8 items that page would
			// be empty and null is returned.
			if (null == items || items.isEmpty() || pagePosition * pageSize >= items.size()) {
				return null;
			}

			int itemCount = items.size();
            LinearLayout pageLayout = new LinearLayout(getContext());
            pageLayout.setOrientation(LinearLayout.HORIZONTAL);
            pageLayout.setGravity(Gravity.CENTER_VERTICAL);

            LinearLayout.LayoutParams itemsParams = new LinearLayout.LayoutParams(
            			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(
            			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            gapParams.weight = 1;
            // Each slot is preceded by a weight-1 gap and the last slot is followed by one, so
            // pageSize covers sit among pageSize + 1 equal gaps.
            for (int index = 0; index < pageSize; index++) {

                LinearLayout gapLayout = new LinearLayout(getContext());
                pageLayout.addView(gapLayout, gapParams);

                // 添加封面控件
                View view = null;
                int itemPosition = pagePosition * pageSize + index;
                if (itemPosition < itemCount) {
                	PortalItem_BaseStyle item = items.get(itemPosition);
                    if (item != null && item instanceof PortalItem_Style2 ) {
                    	PortalItem_Style2 bookCover = (PortalItem_Style2) item;
                    	view = createBookCover(bookCover);
                    	// Only real covers get an item action.
                    	StyleTopImgFormView.this.bindItemAction(view, FormStyle.TOP_IMG, bookCover);
                    }
                }
                // A slot past the end, a null item or an item that is not Style2 gets an invisible
                // placeholder built from an empty PortalItem_Style2. The placeholder keeps a short
                // last page spaced like a full one.
                if (null == view) {
                	view = createBookCover(ProtocolData.getInstance().new PortalItem_Style2());
                	view.setVisibility(View.INVISIBLE);
                }
                pageLayout.addView(view, itemsParams);

                if (index == pageSize - 1) {
                    LinearLayout trailingGap = new LinearLayout(getContext());
                    pageLayout.addView(trailingGap, gapParams);
                }
            }
            return pageLayout;
		}

		private View createBookCover(PortalItem_Style2 item) {
			View view = null;
			// A null item yields null; otherwise the cover loads its images through
			// drawablePullover.
			if (null != item) {
				StyleBookCoverView coverView = new StyleBookCoverView(getContext());
				coverView.setDrawablePullover(drawablePullover);
				coverView.setImageUrl(item.img);
				coverView.setMaskImageUrl(item.maskImg);
				coverView.setBookName(item.title);
				coverView.setBackgroundResource(R.color.common_background);
				view = coverView;
			}
			return view;
		}

		public int getPageCount() {
			// Reports the same count as getCount().
			return getCount();
		}
	};
}
