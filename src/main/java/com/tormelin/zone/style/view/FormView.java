/*
 * Base view for one style-page module. It holds the module's data, the shared loaders and
 * listeners, and a build state. refresh drives the build, while updateMode and insertOrder tell
 * subclasses whether to rebuild, append or remove rows; both return to their defaults after each
 * build. Helpers walk the view tree to find the enclosing StyleView, StyleLayout and Activity,
 * hit-test children, manage item rows and merge extra PortalForm items into the data. Item links
 * go through performAction to formListener together with the module's FormStyle.
 */
package com.tormelin.zone.style.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.HeroAreaType;
import com.tormelin.netprotocol.NdDataConst.MockType;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.style.StyleDrawableObserver;
import com.tormelin.zone.style.ZoneStyleManager;

/**
 * 样式页上一个模块（一个 PortalForm，或按钮条里的一个 Style7 条目）的视图基类。
 * StyleView 创建后先 set(数据) 再 refresh(true)：清空旧内容，依次调用 validate、bindData、onDataBound。
 * 子类在 bindData 里先调用 super.bindData，再用 addContentView 把自己的内容加进来。
 * 点击经 formListener 交给所在的 StyleView，再由 StyleLayout 交给页面的点击监听。
 */
public abstract class FormView extends FrameLayout {

	/** 重建方式：NONE 全部重建；APPEND 在已有内容后追加；REMOVE 去掉条目行 */
	public enum UpdateMode {
		NONE, APPEND, REMOVE
	}

	/** 追加条目的位置：LAST 加在末尾，FRIST 插在最前 */
	public enum InsertOrder {
		LAST, FRIST
	}

	/** 模块状态：NONE 尚未建立内容，BOUND 已建立 */
	public enum FormState {
		NONE, BOUND
	}

	/** 模块里的点击 */
	public interface FormListener {
		void onFormAction(FormStyle formStyle, String href, View view, Object formData);
	}

	/** 条目状态变化（点赞、送花等）后通知所在页面 */
	public interface OnItemStateChangedListener {
		void onItemStateChanged(FormView formView, String key, Bundle state);
	}

	/**
	 * The module's data; set, bindData and insertForm all write here, and the PortalForm-specific
	 * helpers act only when it is a PortalForm.
	 */
	protected Object formData;
	protected Bundle extras;
	protected ImageLoader drawablePullover;
	protected StyleDrawableObserver drawableObserver;
	protected ZoneStyleManager formViewBuilder;
	/**
	 * Built from drawablePullover in setDrawablePullover and released in destroy.
	 */
	protected CommandLoader imageLoader;
	protected FormListener formListener;
	protected SuperStyleView.OnStyleClickListener onStyleClickListener;
	protected OnItemStateChangedListener onItemStateChangedListener;
	/**
	 * Stays NONE until the first build; while it is NONE, refresh builds even when rebuild is
	 * false.
	 */
	protected FormState formState = FormState.NONE;
	/**
	 * This is one-shot: it is read by one build, then set back to NONE at the end of refresh.
	 */
	protected UpdateMode updateMode = UpdateMode.NONE;
	protected InsertOrder insertOrder = InsertOrder.LAST;
	protected int dataIndex;
	protected int lastDataIndex;
	protected boolean useFooterPager = true;
	protected FormPager headerPager;
	protected FormPager footerPager;

	/**
	 * Set by setStyleView, or cached by the first successful parent walk in getStyleView.
	 */
	private StyleView styleView;
	private boolean recycled;
	private boolean locked;
	/**
	 * Views registered by type key; reset and destroy clear them.
	 */
	private final SparseArray<View> childViews = new SparseArray<View>();

	public FormView(Context context) {
		super(context);
	}

	public FormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// ------------------------------------------------------------------ 类型

	/**
	 * 模块的样式键：FormStyle，或按钮条/英雄区视图的 MockType、HeroAreaType。
	 */
	public Enum<?> getFormStyle() {
		// A mock type takes priority over a hero-area type, and the base version never returns a
		// FormStyle other than NONE.
		if (getMockType() != MockType.NONE) {
			return getMockType();
		}
		if (getHeroAreaType() != HeroAreaType.NONE) {
			return getHeroAreaType();
		}
		return FormStyle.NONE;
	}

	public Enum<?> getMockType() {
		return MockType.NONE;
	}

	public Enum<?> getHeroAreaType() {
		return HeroAreaType.NONE;
	}

	public boolean isMockType(Enum<?> type) {
		// True when type matches either the mock type or the overall style key; a null type never
		// matches.
		return type != null && (type == getMockType() || type == getFormStyle());
	}

	public boolean isHeroAreaType(Enum<?> type) {
		return type != null && (type == getHeroAreaType() || type == getFormStyle());
	}

	// ------------------------------------------------------------------ 数据

	/** 记下数据，refresh 时再建立视图 */
	public <E> void set(E data) {
		formData = data;
	}

	public <E> void set(E data, Bundle bundle) {
		formData = data;
		extras = bundle;
	}

	/**
	 * rebuild 为 true 时清空内容重新建立；否则只调用 refreshData 更新已有内容。
	 */
	public void refresh(boolean rebuild) {
		// A view that was never built is built even when rebuild is false, so refreshData only
		// runs on a view that is already bound.
		if (rebuild || formState == FormState.NONE) {
			// Only a full rebuild clears the children; APPEND and REMOVE keep existing views so
			// subclasses can add or drop rows.
			if (updateMode == UpdateMode.NONE) {
				removeAllViews();
			}
			validate(formData, extras);
			bindData(formData, extras);
			// The state becomes BOUND before onDataBound runs, so that hook already sees the view
			// as built.
			formState = FormState.BOUND;
			onDataBound(formData, extras);
			// After this build, the next refresh defaults to a full rebuild with rows added at the
			// end.
			updateMode = UpdateMode.NONE;
			insertOrder = InsertOrder.LAST;
		} else {
			refreshData(formData, extras);
		}
	}

	/** 以 APPEND 或 REMOVE 方式重建：已建立的内容保留，子类只处理新增或删除的条目 */
	public void update(UpdateMode mode, InsertOrder order) {
		// Sets the one-shot mode and order, then forces a build; refresh resets both once that
		// build finishes.
		updateMode = mode;
		insertOrder = order;
		refresh(true);
	}

	/** 子类先调用它记下数据，再加入自己的内容 */
	public <E> void bindData(E data, Bundle bundle) {
		formData = data;
		extras = bundle;
	}

	/** bindData 之后调用 */
	public <E> void onDataBound(E data, Bundle bundle) {
	}

	/** 不重建视图，只更新显示（例如页面恢复时） */
	public <E> void refreshData(E data, Bundle bundle) {
	}

	/** 建立视图前检查数据 */
	public <E> void validate(E data, Bundle bundle) {
	}

	/** 只改标题 */
	public <E> void updateCaption(E data, Bundle bundle) {
	}

	public void refreshData() {
		refresh(false);
	}

	public Object getFormEntity() {
		return formData;
	}

	public Object getFormData() {
		return formData;
	}

	public Bundle getExtras() {
		return extras;
	}

	public void setDataIndex(int dataIndex, int lastDataIndex) {
		this.dataIndex = dataIndex;
		this.lastDataIndex = lastDataIndex;
	}

	// ------------------------------------------------------------------ 生命周期

	public boolean isRecycled() {
		return recycled;
	}

	public void setRecycledFlag() {
		// The flag is set before the hook, so onRecycle already sees isRecycled as true.
		recycled = true;
		onRecycle();
	}

	/** 视图被回收时调用 */
	public void onRecycle() {
	}

	/** 清空内容，回到未建立状态 */
	public void reset() {
		// The pager references are only dropped here; this method does not release their requests.
		removeAllViews();
		childViews.clear();
		formState = FormState.NONE;
		updateMode = UpdateMode.NONE;
		insertOrder = InsertOrder.LAST;
		headerPager = null;
		footerPager = null;
	}

	/** 释放图片等资源 */
	public void release() {
	}

	public void destroy() {
		// Subclass resources are released first, then the command loader, so action replies that
		// arrive later are discarded; listeners, views and registered children follow.
		release();
		if (imageLoader != null) {
			imageLoader.release();
		}
		unregisterListener();
		removeAllViews();
		childViews.clear();
	}

	/** 取消在 CommentPopupHelper 等处登记的监听 */
	public void unregisterListener() {
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	// ------------------------------------------------------------------ 设置

	public void setStyleView(StyleView styleView) {
		this.styleView = styleView;
	}

	public void setFormViewBuilder(ZoneStyleManager builder) {
		this.formViewBuilder = builder;
	}

	public void setDrawablePullover(ImageLoader pullover) {
		this.drawablePullover = pullover;
		// A null pullover leaves both the pullover and the command loader null.
		this.imageLoader = pullover != null ? new CommandLoader(pullover) : null;
	}

	public ImageLoader getDrawablePullover() {
		return drawablePullover;
	}

	public StyleDrawableObserver getDrawableObserver() {
		return drawableObserver;
	}

	public void setDrawableObserver(StyleDrawableObserver observer) {
		this.drawableObserver = observer;
	}

	public void setFormListener(FormListener listener) {
		this.formListener = listener;
	}

	public void setOnStyleClickListener(SuperStyleView.OnStyleClickListener listener) {
		this.onStyleClickListener = listener;
	}

	public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
		this.onItemStateChangedListener = listener;
	}

	public void setPagers(FormPager header, FormPager footer) {
		this.headerPager = header;
		this.footerPager = footer;
	}

	// ------------------------------------------------------------------ 所在页面

	public StyleView getStyleView() {
		// Walks up the parents and caches the first StyleView it finds; if none is attached yet,
		// the next call searches again.
		if (styleView == null) {
			ViewParent p = getParent();
			while (p != null) {
				if (p instanceof StyleView) {
					styleView = (StyleView) p;
					break;
				}
				p = p.getParent();
			}
		}
		return styleView;
	}

	/** 外层的 StyleView（按钮条里的子视图也返回整条所在的 StyleView） */
	public StyleView getShellStyleView() {
		return getStyleView();
	}

	public StyleLayout getStyleLayout() {
		StyleView view = getStyleView();
		// The StyleView's layout is preferred; otherwise the nearest StyleLayout ancestor is used,
		// or null when the view is detached.
		if (view != null && view.getStyleLayout() != null) {
			return view.getStyleLayout();
		}
		ViewParent p = getParent();
		while (p != null) {
			if (p instanceof StyleLayout) {
				return (StyleLayout) p;
			}
			p = p.getParent();
		}
		return null;
	}

	public Activity getActivity() {
		Context context = getContext();
		// Unwraps ContextWrapper layers until an Activity is found; a context that is not a
		// wrapper ends the loop with null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	/** 模块所在的页面（在 ActivityGroup 里时为组里的这一页，不是外层的宿主） */
	public Activity getHostActivity() {
		return getActivity();
	}

	// ------------------------------------------------------------------ 视图工具

	public void addContentView(View view, ViewGroup.LayoutParams params) {
		if (view == null) {
			return;
		}
		// A view still attached elsewhere is detached first, because addView throws for a view
		// that already has a parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		if (params != null) {
			addView(view, params);
		} else {
			addView(view);
		}
	}

	public void addFormContent(View view, ViewGroup.LayoutParams params) {
		addContentView(view, params);
	}

	public void addChildView(View view, ViewGroup.LayoutParams params) {
		addContentView(view, params);
	}

	public View getContentView() {
		// Returns the first child added, or null when the module is empty.
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	/** 按皮肤的 flags 给视图上色 */
	public void applyStyle(View view, int flags) {
		if (view != null) {
			SkinManager.getInstance().applySkin(view, flags, false);
		}
	}

	public void applyViewStyle(View view, int flags) {
		applyStyle(view, flags);
	}

	/** parent 的直接子视图里包含 (x, y) 的那个（坐标相对 parent） */
	public View findChildAt(View parent, int x, int y) {
		if (!(parent instanceof ViewGroup)) {
			return null;
		}
		ViewGroup group = (ViewGroup) parent;
		// The scan runs from the last child, which is drawn on top, so overlapping children
		// resolve to the topmost visible one.
		for (int i = group.getChildCount() - 1; i >= 0; i--) {
			View child = group.getChildAt(i);
			if (isPointInView(child, x, y)) {
				return child;
			}
		}
		return null;
	}

	public boolean isPointInView(View view, int x, int y) {
		// Left and top edges count as inside, right and bottom as outside, and views that are not
		// VISIBLE never match; a child spanning 0 to 100 contains x 99 but not x 100.
		return view != null && view.getVisibility() == View.VISIBLE && x >= view.getLeft() && x < view.getRight()
				&& y >= view.getTop() && y < view.getBottom();
	}

	/** 点中位置的子视图，默认为包含该点的直接子视图 */
	public View findViewAt(int x, int y) {
		return findChildAt(this, x, y);
	}

	public boolean isLastItem(int index, int size) {
		// With size 5 only index 4 is last; size 0 gives -1, which no valid index equals.
		return index == size - 1;
	}

	/** 已经显示的条目数，追加时从这里开始 */
	public int getItemStartIndex(ViewGroup container) {
		// The number of children already present is the index the next appended item takes; a null
		// container starts at 0.
		return container != null ? container.getChildCount() : 0;
	}

	/** 去掉条目行（带标记的子视图），标题等不带标记的保留 */
	public void removeItemViews(ViewGroup container) {
		if (container == null) {
			return;
		}
		for (int i = container.getChildCount() - 1; i >= 0; i--) {
			// Any non-null tag marks a row as an item, so header views must stay untagged or they
			// are removed as well.
			if (container.getChildAt(i).getTag() != null) {
				container.removeViewAt(i);
			}
		}
	}

	public void setChildViewDriver(ViewGroup container, int index, int driverId, int visibility) {
		// A missing container, an index out of range, or a row without a view for driverId is
		// ignored.
		if (container == null || index < 0 || index >= container.getChildCount()) {
			return;
		}
		View driver = container.getChildAt(index).findViewById(driverId);
		if (driver != null) {
			driver.setVisibility(visibility);
		}
	}

	/** 长按时执行 listener */
	public void setLongPressAction(View view, FormStyle style, Object data, Bundle bundle,
			final View.OnClickListener listener) {
		if (view == null || listener == null) {
			return;
		}
		// Only listener is passed on; style, data and bundle play no part here.
		view.setOnLongClickListener(new LongPressListener(listener));
	}

	/** 点击 view 时打开条目的链接 */
	public void bindItemAction(View view, FormStyle style, ProtocolData.PortalItem_BaseStyle item) {
		if (view == null || item == null) {
			return;
		}
		final String href = hrefOf(item);
		// Items without a link get no click handler.
		if (href == null || href.length() == 0) {
			return;
		}
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				performAction(href, v);
			}
		});
	}

	/** 条目的链接 */
	private static String hrefOf(ProtocolData.PortalItem_BaseStyle item) {
		// Each item class keeps its link in its own field, with Style12 using giftDetailHref and
		// Style13 using rightHref; any other class has no link.
		if (item instanceof ProtocolData.PortalItem_Style2) {
			return ((ProtocolData.PortalItem_Style2) item).href;
		} else if (item instanceof ProtocolData.PortalItem_Style4) {
			return ((ProtocolData.PortalItem_Style4) item).href;
		} else if (item instanceof ProtocolData.PortalItem_Style7) {
			return ((ProtocolData.PortalItem_Style7) item).href;
		} else if (item instanceof ProtocolData.PortalItem_Style9) {
			return ((ProtocolData.PortalItem_Style9) item).href;
		} else if (item instanceof ProtocolData.PortalItem_Style12) {
			return ((ProtocolData.PortalItem_Style12) item).giftDetailHref;
		} else if (item instanceof ProtocolData.PortalItem_Style13) {
			return ((ProtocolData.PortalItem_Style13) item).rightHref;
		} else if (item instanceof ProtocolData.PortalItem_Style14) {
			return ((ProtocolData.PortalItem_Style14) item).href;
		}
		return null;
	}

	/** 插入位置：FRIST 最前，END 末尾 */
	public enum Position {
		FRIST, END
	}

	/**
	 * 把 newForm 的条目并入本模块的数据（FRIST 放在最前，END 接在末尾），记录数随之增加；
	 * refresh 为 true 时以追加方式更新显示。
	 */
	public void insertForm(ProtocolData.PortalForm newForm, Position position, boolean refresh) {
		// Does nothing unless this module's data is a PortalForm and newForm carries an item list.
		if (newForm == null || newForm.dataItemList == null || !(formData instanceof ProtocolData.PortalForm)) {
			return;
		}
		ProtocolData.PortalForm form = (ProtocolData.PortalForm) formData;
		if (form.dataItemList == null) {
			// A missing list is created so the first merge has a place to go.
			form.dataItemList = new java.util.ArrayList<ProtocolData.PortalItem_BaseStyle>();
		}
		if (position == Position.FRIST) {
			form.dataItemList.addAll(0, newForm.dataItemList);
		} else {
			form.dataItemList.addAll(newForm.dataItemList);
		}
		// recordCount grows by the number of merged items, for example 20 plus a new form of 5
		// gives 25; duplicates are not checked.
		form.recordCount += newForm.dataItemList.size();
		if (refresh) {
			// Position is mapped onto InsertOrder so subclasses know where the new rows belong.
			update(UpdateMode.APPEND, position == Position.FRIST ? InsertOrder.FRIST : InsertOrder.LAST);
		}
	}

	public void removeChildAt(ViewGroup container, int index) {
		if (container != null && index >= 0 && index < container.getChildCount()) {
			container.removeViewAt(index);
		}
	}

	/** 模块内容是否已按最新数据建立（false 时下次显示重建） */
	public void setLoading(boolean loaded) {
		// Passing false makes the next refresh rebuild even when it is called with rebuild false.
		formState = loaded ? FormState.BOUND : FormState.NONE;
	}

	/** 按类型登记子视图，供 findChildView 查找 */
	public void registerChildView(View view, int type) {
		// Holds one view per type; registering again under the same type replaces the earlier
		// view.
		childViews.put(type, view);
	}

	/** root 之下登记为 type 的子视图；没有时按 key（视图 id）查找 */
	public View searchChildView(View root, int key, int type) {
		if (root == null) {
			return null;
		}
		View view = childViews.get(type);
		if (view != null) {
			// The registered view is returned only if root is that view or one of its ancestors,
			// so a view outside root is skipped.
			View p = view;
			while (p != null) {
				if (p == root) {
					return view;
				}
				p = p.getParent() instanceof View ? (View) p.getParent() : null;
			}
		}
		// Falls back to a lookup by id, except for 0 and NO_ID.
		return key != 0 && key != View.NO_ID ? root.findViewById(key) : null;
	}

	public View findChildView(int key, int type) {
		return searchChildView(this, key, type);
	}

	// ------------------------------------------------------------------ 页面数据

	public int getIntExtra(String key, int defValue) {
		// Without extras, the default is returned.
		return extras != null ? extras.getInt(key, defValue) : defValue;
	}

	/** 页面里记下的布尔值（如是否已点赞） */
	public boolean findData(String key, boolean defValue) {
		StyleLayout layout = getStyleLayout();
		if (layout != null) {
			// Values in the page's StyleLayout take priority; extras are read only when no layout
			// is found.
			return layout.getBoolean(key, defValue);
		}
		return extras != null ? extras.getBoolean(key, defValue) : defValue;
	}

	/** 交给页面处理一个链接 */
	public void performAction(String href, View view) {
		if (formListener != null) {
			// The form's numeric style is converted to a FormStyle, and data that is not a
			// PortalForm reports FormStyle.NONE; without a formListener the link is dropped.
			FormStyle style = formData instanceof ProtocolData.PortalForm
					? NdDataConst.FormStyle.toFormStyle(((ProtocolData.PortalForm) formData).style)
					: FormStyle.NONE;
			formListener.onFormAction(style, href, view, formData);
		}
	}
}
