/*
 * Renders a detail page from a form. It takes the first PortalItem_Style17 entry, or a single item
 * passed directly, and inflates style_pyh_detail with a title, subtitle, extended title and an
 * HTML body in a WebView. Before inflating, it stores the item's up-vote flag and title on the
 * StyleLayout under fixed keys. buildHtml wraps the body in CSS chosen by screen size. Network
 * images stay blocked until DetailWebViewClient sees the page finish, and link clicks go to
 * MetaDetail.metaAction. release removes and destroys the WebView before the base release.
 */
package com.tormelin.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.common.ImageOptions;
import com.tormelin.common.view.SeekBarHelper;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style17;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.format.NumberFormatter;
import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleLayout;
import com.fenlevel.swreader.R;

public class StylePyhFormView extends FormView{
	/**
	 * Vertical root holding at most one detail view built by createFormView.
	 */
	private LinearLayout container;
	/**
	 * WebView from the most recently built detail layout; release destroys it.
	 */
	private WebView webView;
	int contentWidth;
	int textColor;
	float fontSize;

	public StylePyhFormView(Context context) {
		super(context);
	}
	public StylePyhFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Enum<?> getFormStyle()
	{
		return FormStyle.PYH_CONTENT;
	}
	/**
	 * The "over" view from the most recently inflated detail layout.
	 */
	View overlayView;
	@Override
	public <E> void bindData(E data, Bundle bundle) {
		super.bindData(data, bundle);
		// Screen width minus 30 dp; for example, 1080 px at density 3 gives 1080 - 90 = 990.
		contentWidth=ImageOptions.getInstance().screenWidth -ClickGuard.dipToPx(30);
		textColor = getResources().getColor(R.color.uniform_dark_gray);
		fontSize = 17;
		// The child fills the width and wraps its height, so the page grows with the WebView
		// content.
		addChildView(createView(data, bundle), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public <E> void refreshData(E data, Bundle bundle) {
		if (data != null) {
			if (data instanceof PortalForm) {
				
			} else if (data instanceof PortalItem_BaseStyle) {
				
			}
		}
	}

	private <E> View createView(E data, Bundle bundle) {
		View view = null;
		if (data != null) {
			if (data instanceof PortalForm) {
				view = createFormView((PortalForm) data, bundle);
			} else if (data instanceof PortalItem_BaseStyle) {
				view = createItemView((PortalItem_BaseStyle) data, bundle);
			}
		}
		return view;
	}

	private View createFormView(PortalForm form, Bundle bundle) {
		container = null;
		if (container == null) {
			container = new LinearLayout(getContext());
			container.setOrientation(LinearLayout.VERTICAL);
		}

		// A wrong style or empty item list returns an empty container rather than null.
		if (form == null || form.style != FormStyle.PYH_CONTENT.value || form.dataItemList == null || form.dataItemList.isEmpty()) {
			return container;
		}
		
		final int dataCount = form.dataItemList.size();
		for (int i = 0; i < dataCount; i++) {
			PortalItem_BaseStyle rawItem = form.dataItemList.get(i);
			if (rawItem == null || !(rawItem instanceof PortalItem_Style17)) {
				continue;
			}
			PortalItem_Style17 detail = (PortalItem_Style17) rawItem;
			View detailView = createDetailView(detail, isLastItem(i, dataCount));
			addToContainer(container, detailView);
			// Only the first null-free Style17 entry is rendered; later entries are ignored.
			break;
		}

		return container;
	}

	private View createItemView(PortalItem_BaseStyle data, Bundle bundle) {
		// bundle must not be null; missing keys read as 0.
		int index = bundle.getInt("data_index");
		int dataSize = bundle.getInt("data_size");
		if (data != null) {
			// data must be a PortalItem_Style17, otherwise the cast throws ClassCastException.
			PortalItem_Style17 detail = (PortalItem_Style17) data;
			return createDetailView(detail, isLastItem(index, dataSize));
		}
		return null;
	}

	/////////////////////////////////////////////////////////////////////////////
	// 线形排列
	/////////////////////////////////////////////////////////////////////////////
	private void addToContainer(LinearLayout container, View view) {
		if (container == null || view == null) {
			return;
		}
		container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public View findViewAt(int x, int y) {
		// Starts inside container and keeps descending through nested ViewGroups, turning x and y
		// into each child's own coordinates, until a leaf view or nothing is hit.
		View view = findChildAt(container, x, y);
		while (view != null && view instanceof ViewGroup) {
			x -= view.getLeft();
			y -= view.getTop();
			view = findChildAt(view, x, y);
		}
		return view;
	}

	private View createDetailView(PortalItem_Style17 detail, boolean last) {
		if (detail == null) {
			return null;
		}
		// Values are stored on the StyleLayout by key before inflation; if no StyleLayout is
		// attached, they are dropped.
		putBoolean("data_pyh_comment_has_up_vote", NumberFormatter.toBoolean(detail.hasUpVote));
		putString("data_pyh_title", detail.title);
		// 获取详情页视图
		View layout = View.inflate(getContext(), R.layout.style_pyh_detail, null);
		overlayView = layout.findViewById(R.id.over);
		// 填充标题
		setTextAsync(layout, R.id.title, detail.title, false);
		// 填充副标题
		setTextAsync(layout, R.id.subTitle, detail.subTitle, false);
		// 填充扩展内容
		setTextView(layout, R.id.extendTitle, detail.extendTitle);
		// 载入正文内容
		loadWebContent(layout, R.id.content, detail.content);

		return layout;
	}
	private void putBoolean(String key, boolean value) {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.setBooleanValue(key, value);
		}
	}
	private void putString(String key, String value) {
		StyleLayout styleLayout = getStyleLayout();
		if (styleLayout != null) {
			styleLayout.setStringValue(key, value);
		}
	}

	private void setTextAsync(View layout, int resId, String text, boolean applySkin) {
		// Null or empty text returns early, so the view keeps its state from the layout.
		if (layout == null || resId == 0 || TextUtils.isEmpty(text)) {
			return;
		}
		TextView textView = (TextView) layout.findViewById(resId);
		if (textView != null) {
			// Title and subtitle are handed to TextRenderTask with the given applySkin flag, here
			// always false.
			new TextRenderTask(this, text, textView, applySkin).execute();
		}
	}
	private void setTextView(View layout, int resId, String text) {
		if (layout == null || resId == 0 || TextUtils.isEmpty(text)) {
			return;
		}
		TextView textView = (TextView) layout.findViewById(resId);
		if (textView != null) {
			SeekBarHelper.setStyledText(getContext(), textView, text);
			// The view is shown only after text is set, so an empty extendTitle keeps the
			// visibility set in the layout.
			textView.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadWebContent(View layout, int resId, String text){
		if (layout == null || resId == 0 || TextUtils.isEmpty(text)) {
			return;
		}
		webView = (WebView) layout.findViewById(resId);
		if (webView != null) {
			text = buildHtml(text);
			webView.setVisibility(View.VISIBLE);
			// The body is loaded with a null base URL and UTF-8 encoding, and its markup is built
			// by buildHtml.
			webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
			webView.setBackgroundColor(getResources().getColor(R.color.common_background)); // 设置WebView视图背景色
			webView.setHorizontalScrollBarEnabled(false); // 设置无水平滚动条
			webView.setVerticalScrollBarEnabled(false);
			WebSettings webSetting = webView.getSettings(); // 设置WebView多种控制功能
			webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); //设置显示方法,调到适合的宽度与换行
			//设置WebView视图渲染优先级
			webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
			// Images wait until onPageFinished unblocks them, so the text can render first.
			webSetting.setBlockNetworkImage(true); // 暂不加载网络图片
			webView.setWebViewClient(new DetailWebViewClient()); // 设置WebView视图客户端
		}
	}
	
	private String buildHtml(String content) {
        // Content is appended unchanged, so it must already be HTML. A 1080 × 1920 screen meets
        // the 720 × 1280 threshold and gets 21 px text with 1.5 line height; a 480 × 854 screen
        // gets 18.7 px text with 1.45 line height.
        StringBuffer sb = new StringBuffer();
        sb.append("<head>");
        sb.append("<style type='text/css'>");
        sb.append("body {margin-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 10px; word-break:break-all; }");
        ImageOptions imo = ImageOptions.getInstance();
		if(imo.screenWidth >= 720 && imo.screenHeight >= 1280)
		{
			// This second body rule comes later than the one above, so its values win wherever the
			// two rules overlap.
			sb.append("body {text-indent:2em; font-size:21px; line-height: 1.5; margin-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 10px; word-break:break-all; }");
			sb.append("p {text-indent:2em; font-size:21px; line-height: 1.5; 0px; padding:7.52 0 7.52 0; margin:0 0 0 0 }");
			sb.append("img {max-width:100%; margin-top: 7px; margin-bottom: 7.5px; margin-left:auto; margin-right:auto; display:block; }");
		}
		else
		{
			sb.append("body {text-indent:2em; font-size:18.7px; line-height: 1.45; margin-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 10px; word-break:break-all; }");
			sb.append("p {text-indent:2em; font-size:18.7px; line-height: 1.45; padding:7.6 0 7.6 0; margin:0 0 0 0 }");
			sb.append("img {max-width:100%; margin-top: 3px; margin-bottom: 6px; margin-left:auto; margin-right:auto; display:block; }");
		}
        sb.append("</style>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append(content);
        sb.append("</body>");
        return sb.toString();
    }
	
	class DetailWebViewClient extends WebViewClient{
		final StylePyhFormView pyhView = StylePyhFormView.this;
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation inside the page goes to MetaDetail.metaAction with the host
			// activity. Returning true stops the WebView from loading the URL itself.
			MetaDetail.metaAction(getHostActivity(), url, false);
			
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			WebSettings webSetting = view.getSettings(); // 设置WebView多种控制功能
			// Unblocking images here starts loading the network images the page held back.
			webSetting.setBlockNetworkImage(false); // 页面加载完成后再加载网络图片
			// 延后刷新布局
			new LayoutRefreshHandler(this).sendEmptyMessageDelayed(0, 100);
		}
	}
	@Override
	public void release() {
		// The WebView is destroyed only when it is attached to a ViewGroup parent; setting the
		// field to null makes a second release skip this block.
		if (webView != null) {
			ViewParent webViewParent = webView.getParent();
			if (webViewParent != null && webViewParent instanceof ViewGroup) {
				((ViewGroup) webViewParent).removeView(webView);
				webView.removeAllViews();
				webView.destroy();
				webView = null;
			}
		}
		super.release();
	}
}
