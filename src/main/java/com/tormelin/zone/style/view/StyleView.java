/*
 * One list row showing a FormGroup, with one FormView per form built through the StyleLayout's
 * ZoneStyleManager. When the group has more than one form, an equally split tab bar above chooses
 * which single FormView sits in the content frame. All forms share one footer pager, which is
 * cleared on every tab switch. setFormGroup returns the old FormViews to the builder's cacheViews
 * and builds new ones. Form actions arrive in onFormAction and go on to
 * StyleLayout.performStyleClick, carrying the row position, the current tab and any serializable
 * form data.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.ZoneStyleManager;
import com.fenlevel.swreader.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 样式页里的一行：一组模块（StyleHelper.FormGroup）。组里有多个模块时上方是一排标签，
 * 每次显示一个模块；下方是模块的“更多”分页。模块视图由 StyleLayout 的 ZoneStyleManager 创建。
 * 模块里的点击经这里带上位置信息（item_position、item_tabindex、data_cache）交给 StyleLayout。
 */
public class StyleView extends SuperStyleView implements FormView.FormListener {

	/**
	 * Must be set before setFormGroup; without it, or without its ZoneStyleManager, createFormView
	 * yields null for every form and the row shows nothing.
	 */
	private StyleLayout styleLayout;
	private StyleHelper.FormGroup group;
	private int position;
	private int tabIndex;
	private LinearLayout tabBar;
	private FrameLayout content;
	private FormPager footerPager;
	/**
	 * A 1px bottom divider, hidden until setDriverVisibility shows it.
	 */
	private View driver;
	/**
	 * Same order as group.forms; an entry is null where no FormView could be made for that form.
	 */
	private final ArrayList<FormView> formViews = new ArrayList<FormView>();
	/**
	 * Row-level values; "item_tabindex" holds the last shown tab and is read back when the group
	 * changes.
	 */
	private final Bundle values = new Bundle();

	public StyleView(Context context) {
		this(context, (AttributeSet) null);
	}

	public StyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		tabBar = new LinearLayout(context);
		tabBar.setOrientation(HORIZONTAL);
		tabBar.setVisibility(GONE);
		addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, ClickGuard.dipToPx(40f)));
		content = new FrameLayout(context);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footerPager = new FormPager(context);
		addView(footerPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		driver = new View(context);
		driver.setBackgroundColor(0xffdddddd);
		driver.setVisibility(GONE);
		addView(driver, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
	}

	public StyleView(Context context, StyleLayout styleLayout) {
		this(context, (AttributeSet) null);
		this.styleLayout = styleLayout;
	}

	public StyleLayout getStyleLayout() {
		return styleLayout;
	}

	public void setStyleLayout(StyleLayout styleLayout) {
		this.styleLayout = styleLayout;
	}

	public int getPosition() {
		return position;
	}

	public StyleHelper.FormGroup getFormGroup() {
		return group;
	}

	/** 换成另一组模块（或同一组的新数据）并重建 */
	public void setFormGroup(StyleHelper.FormGroup group, int position) {
		// Only the form counts are compared: moving to another group of the same size keeps the
		// current tab, while a change of size picks the tab through indexOfFocusForm from the
		// stored "item_tabindex".
		boolean same = this.group != null && group != null && this.group.forms.size() == group.forms.size();
		this.group = group;
		this.position = position;
		if (!same) {
			tabIndex = group != null ? group.indexOfFocusForm(values.getInt("item_tabindex", 0)) : 0;
		}
		build();
	}

	public int getFormCount() {
		return formViews.size();
	}

	public FormView getFormView(int index) {
		return index >= 0 && index < formViews.size() ? formViews.get(index) : null;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	/** 行下方的分隔线 */
	public void setDriverVisibility(int visibility) {
		driver.setVisibility(visibility);
	}

	// ------------------------------------------------------------------ 视图的状态值

	public int getInt(String key, int defValue) {
		return values.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		values.putInt(key, value);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return values.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		values.putBoolean(key, value);
	}

	// ------------------------------------------------------------------ 建立

	private void build() {
		// The old forms are recycled before anything else, so content, formViews and the builder's
		// cache are consistent before new views are created.
		recycleForms();
		tabBar.removeAllViews();
		if (group == null || group.forms.isEmpty()) {
			tabBar.setVisibility(GONE);
			return;
		}
		int count = group.forms.size();
		// The tab index is clamped to the group: a saved index of 4 with 3 forms becomes 0.
		if (tabIndex < 0 || tabIndex >= count) {
			tabIndex = 0;
		}
		for (int i = 0; i < count; i++) {
			// Every form's view is built up front, not just the tab that is shown.
			formViews.add(createFormView(group.forms.get(i), i, count));
		}
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				// Width 0 with weight 1 splits the bar equally among the tabs.
				tabBar.addView(createTab(group.forms.get(i), i),
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			}
			tabBar.setVisibility(VISIBLE);
		} else {
			tabBar.setVisibility(GONE);
		}
		showTab(tabIndex);
	}

	private FormView createFormView(ProtocolData.PortalForm form, int index, int count) {
		if (form == null || styleLayout == null || styleLayout.getStyleViewBuilder() == null) {
			return null;
		}
		ZoneStyleManager builder = styleLayout.getStyleViewBuilder();
		FormView formView = builder.findFormView(getContext(), form, FormStyle.toFormStyle(form.style));
		if (formView == null) {
			return null;
		}
		// These values go to FormView.set; "item_tabindex", "item_sub_tab_index" and "data_index"
		// all carry this form's index in the group.
		Bundle bundle = new Bundle();
		bundle.putInt("item_position", position);
		bundle.putInt("item_tabindex", index);
		bundle.putInt("item_sub_tab_index", index);
		bundle.putInt("data_index", index);
		bundle.putInt("data_size", count);
		bundle.putInt("data_rowCol", form.rowCol);
		bundle.putBoolean("is_styleview_frist", position == 0);
		bundle.putInt("FrameCommentType", styleLayout.getFrameCommentType());
		formView.setStyleView(this);
		formView.setFormViewBuilder(builder);
		formView.setDrawablePullover(styleLayout.getDrawablePullover());
		formView.setDrawableObserver(styleLayout.getStyleDrawableObserver());
		formView.setFormListener(this);
		formView.setOnStyleClickListener(styleLayout.getOnStyleClickListener());
		// All forms share this row's footer pager.
		formView.setPagers(null, footerPager);
		formView.setDataIndex(0, 0);
		formView.reset();
		formView.set(form, bundle);
		return formView;
	}

	private View createTab(ProtocolData.PortalForm form, final int index) {
		TextView tab = new TextView(getContext());
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setText(form.caption);
		tab.setTextColor(getResources().getColorStateList(R.color.uniform_black_red_selector));
		tab.setBackgroundResource(R.drawable.form_selector);
		tab.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTab(index);
			}
		});
		return tab;
	}

	/** 显示组里第 index 个模块 */
	public void showTab(int index) {
		// Out-of-range indexes are ignored, including every index when the row has no forms.
		if (index < 0 || index >= formViews.size()) {
			return;
		}
		tabIndex = index;
		// Stored so that setFormGroup can restore this tab later.
		values.putInt("item_tabindex", index);
		for (int i = 0; i < tabBar.getChildCount(); i++) {
			tabBar.getChildAt(i).setSelected(i == index);
		}
		content.removeAllViews();
		// The footer is cleared so the previous tab's paging does not stay visible under this
		// form.
		footerPager.setPagination(null);
		footerPager.setHasMore(false);
		FormView formView = formViews.get(index);
		// When the form has no view, the tab is still marked selected but the content stays empty.
		if (formView == null) {
			return;
		}
		// The view is detached from any earlier parent because addView throws for a view that
		// already has one.
		if (formView.getParent() instanceof ViewGroup) {
			((ViewGroup) formView.getParent()).removeView(formView);
		}
		content.addView(formView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		formView.refresh(true);
	}

	/** 不重建，只让各模块更新显示 */
	public void refreshForms() {
		for (FormView v : formViews) {
			// Forms still in the NONE state are skipped.
			if (v != null && v.formState != FormView.FormState.NONE) {
				v.refresh(false);
			}
		}
	}

	private void recycleForms() {
		// Views are removed from the content frame before they are reset and handed to the
		// builder.
		content.removeAllViews();
		ArrayList<FormView> old = new ArrayList<FormView>();
		for (FormView v : formViews) {
			if (v != null) {
				v.reset();
				old.add(v);
			}
		}
		formViews.clear();
		if (styleLayout != null && styleLayout.getStyleViewBuilder() != null && !old.isEmpty()) {
			// Old views go to the builder's cacheViews instead of being destroyed.
			styleLayout.getStyleViewBuilder().cacheViews(old.toArray(new FormView[old.size()]));
		}
	}

	public void destroy() {
		// Unlike recycleForms, this destroys the views instead of handing them back, and it also
		// releases the footer pager.
		for (FormView v : formViews) {
			if (v != null) {
				v.destroy();
			}
		}
		formViews.clear();
		content.removeAllViews();
		footerPager.release();
	}

	// ------------------------------------------------------------------ 点击

	@Override
	public void onFormAction(FormStyle formStyle, String href, View view, Object formData) {
		// Actions with an empty href are dropped.
		if (TextUtils.isEmpty(href) || styleLayout == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putInt("item_position", position);
		bundle.putInt("item_tabindex", tabIndex);
		// Only serializable form data is put in the bundle; any other kind is left out.
		if (formData instanceof Serializable) {
			bundle.putSerializable("data_cache", (Serializable) formData);
		}
		// A null style is passed on as FormStyle.NONE.
		styleLayout.performStyleClick(formStyle != null ? formStyle : NdDataConst.FormStyle.NONE, href, view, bundle);
	}
}
