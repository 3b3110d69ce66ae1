/*
 * Static helpers for portal style pages built from a Response_8001. Forms are grouped by
 * groupIndex into FormGroup lists, skipping mixed forms that hold a full-width Style4 banner, and
 * getFormInGroup regroups on each call to look up one form. Other helpers read mock and hero-area
 * types, build paged URLs, turn HTML with strike-through spans into styled text, trim and
 * normalise line breaks, read an ActionID, route readajax actions, restore a form view from a
 * Bundle and build one-time guide overlays placed against an anchor view.
 */
package com.tormelin.zone.style;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.common.BitmapUtil;
import com.tormelin.common.StatusBarUtil;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.net.NetRequest;
import com.tormelin.common.guide.WizardGuide;
import com.tormelin.common.guide.WizardGuide.GuideType;
import com.tormelin.netprotocol.NdDataConst.FormStyle;
import com.tormelin.netprotocol.NdDataConst.HeroAreaType;
import com.tormelin.netprotocol.NdDataConst.MockType;
import com.tormelin.netprotocol.ProtocolData.PortalForm;
import com.tormelin.netprotocol.ProtocolData.PortalItem_BaseStyle;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style10;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style4;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style7;
import com.tormelin.netprotocol.ProtocolData.Response_8001;
import com.tormelin.util.ClickGuard;
import com.tormelin.util.StringUtils;
import com.tormelin.zone.ndaction.ActionUrlParser.ActionParams;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.view.FormView;
import com.tormelin.zone.style.view.StyleView;
import com.fenlevel.swreader.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StyleHelper {

	/**
	 * Returns a new list, empty when the response or its form list is null or empty. A form with
	 * groupIndex 0 always opens its own group, while a nonzero index joins the first group already
	 * holding it, so groups keep first-appearance order. Example: indexes 0,2,0,2 give [f1],
	 * [f2,f4], [f3]. Each group copies the response's focusFormName.
	 */
	public static ArrayList<FormGroup> groupPortalForms(Response_8001 portalData) {
		ArrayList<FormGroup> groupList = new ArrayList<StyleHelper.FormGroup>();
		
		if (portalData == null || portalData.formList == null || portalData.formList.isEmpty()) {
			return groupList;
		}
		
		for (PortalForm f : portalData.formList) {
			// Null forms and mixed forms carrying a full-width Style4 banner never reach any
			// group.
			if (f == null || hasFullBannerItem(f)) {
				continue;
			}
			
			FormGroup group = null;
			if (f.groupIndex != 0) {
				for (FormGroup g : groupList) {
					if (g != null && g.groupIndex == f.groupIndex) {
						group = g;
						break;
					}
				}
			}
			
			if (group == null) {
				group = new FormGroup();
				group.groupIndex = f.groupIndex;
				group.focusFormName = portalData.focusFormName;
				groupList.add(group);
			}
			
			group.addForm(f);
		}
		
		return groupList;
	}
	
	/**
	 * groupIndex is a position in the list from groupPortalForms, not the groupIndex field.
	 * Returns null for a null response, a negative or out-of-range group, or an out-of-range
	 * innerIndex.
	 */
	public static PortalForm getFormInGroup(Response_8001 portalData, int groupIndex, int innerIndex) {
		PortalForm f = null;
		if (portalData != null && groupIndex >= 0) {
			ArrayList<FormGroup> fGroups = groupPortalForms(portalData);
			if (fGroups != null && !fGroups.isEmpty() && groupIndex < fGroups.size()) {
				FormGroup g = fGroups.get(groupIndex);
				if (g != null) {
					f = g.getForm(innerIndex);
				}
			}
		}
		return f;
	}
	
	/**
	 * Either several forms sharing one nonzero groupIndex or a single form with index 0, plus the
	 * response-wide focusFormName used to pick the focused form.
	 */
	public static class FormGroup {
		
		public int groupIndex;
		public String focusFormName;

		public ArrayList<PortalForm> forms = new ArrayList<PortalForm>();

		public void addForm(PortalForm form) {
			if (form != null) {
				forms.add(form);
			}
		}
		
		public PortalForm getForm(int innerIndex) {
			if (forms != null && !forms.isEmpty() && innerIndex >= 0 && innerIndex < forms.size()) {
				return forms.get(innerIndex);
			}
			return null;
		}
		
		/**
		 * Matches by substring, and the first form whose formName occurs in focusFormName wins.
		 * Example: focusFormName "hot,new" with forms "new" then "hot" returns 0. Returns
		 * defaultIndex when the name or list is empty or nothing matches.
		 */
		public int indexOfFocusForm(int defaultIndex) {
			int findIndex = defaultIndex;
			if (forms != null && !forms.isEmpty() && !TextUtils.isEmpty(focusFormName)) {
				boolean found = false;
				int size = forms.size();
				for (int i=0; i < size; i++) {
					PortalForm f = forms.get(i);
					if (f != null && focusFormName.contains(f.formName)) {
						findIndex = i;
						found = true;
						break;
					}
				}
				if (!found) {
					findIndex = defaultIndex;
				}
			}
			return findIndex;
		}
		
		/**
		 * Uses the same substring rule as indexOfFocusForm; returns false when focusFormName is
		 * null or empty.
		 */
		public boolean matchesFocus(String formName) {
			return !TextUtils.isEmpty(focusFormName) ? focusFormName.contains(formName) : false;
		}

		/**
		 * Equal when the other object is the same instance, or is a FormGroup whose toString text
		 * is identical, covering index, focus name and each non-null form.
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null || o != this) {
				if (!(o instanceof FormGroup) || !this.toString().equals(((FormGroup) o).toString())) {
					return false;
				}
			}
			return true;
		}
		
		@Override
		public String toString() {
			StringBuilder buf = new StringBuilder();
			buf.append("groupIndex: ").append(groupIndex).append(", focusFormName: ").append(focusFormName).append("\n");
			
			if (forms != null && !forms.isEmpty()) {
				for (PortalForm f : forms) {
					if (f != null) {
						buf.append(f.toString()).append("\n------------");
					}
				}
			}

			return buf.toString();
		}
	}
	
	/**
	 * Restores only when "data_cache" holds a PortalForm. That form is set on the form view at
	 * "item_tabindex" (default 0), which is then refreshed with true.
	 */
	public static void restoreFormView(StyleView styleView, Bundle data){
		if(styleView == null || data == null){
			return;
		}
		data.getInt("item_position",-1);
		int tabIndex = data.getInt("item_tabindex",0);
		Serializable portalStyleItemObj = data.getSerializable("data_cache");
		
		if(portalStyleItemObj!=null && portalStyleItemObj instanceof PortalForm){
			PortalForm portalForm = (PortalForm) portalStyleItemObj;
			FormView formView = styleView.getFormView(tabIndex);
			if(formView != null){
				formView.set(portalForm);
				formView.refresh(true);
			}
		}
	}
	
	/**
	 * True only when actionStr parses to a readajax action, after it is dispatched with a
	 * ReadAjaxCallback carrying the request, view, extras and checkZoneType. Any other action
	 * gives false.
	 */
	public static boolean handleReadAjaxAction(String actionStr, View styleView, Bundle extras, NetRequest request, boolean checkZoneType) {
		boolean success = false;

		ActionParams params = ActionParams.parse(actionStr);
		if (params != null && "readajax".equals(params.getActionName())) {
			NdActionDispatcher.dispatch(params, new ReadAjaxCallback(request, checkZoneType, styleView, extras));
			success = true;
		}
		
		return success;
	}
	
	/**
	 * Accepts a PortalForm, MockType, PortalItem_Style7 or Response_8001; null or other input
	 * yields NONE. Inside a form, the first Style7 item decides. For a response, forms are scanned
	 * in order until one gives a value other than NONE.
	 */
	public static <E> MockType getMockType(E o){
		int mock = MockType.NONE.value;
		
		if(o!=null){
			if(o instanceof PortalForm){
				List<PortalItem_BaseStyle> list = ((PortalForm) o).dataItemList;
				if(list!=null && !list.isEmpty()){
					for(PortalItem_BaseStyle item : list){
						if(item!=null && item instanceof PortalItem_Style7){
							mock = ((PortalItem_Style7) item).mockType;
							break;
						}
					}
				}
			}else if(o instanceof MockType){
				mock = ((MockType) o).value;
			}else if(o instanceof PortalItem_Style7){
				mock = ((PortalItem_Style7) o).mockType;
			}else if(o instanceof Response_8001){
				List<PortalForm> list = ((Response_8001) o).formList;
				if(list!=null && !list.isEmpty()){
					for(PortalForm form : list){
						if(form!=null){
							List<PortalItem_BaseStyle> itemList = form.dataItemList;
							if(itemList!=null && !itemList.isEmpty()){
								for(PortalItem_BaseStyle item : itemList){
									if(item!=null && item instanceof PortalItem_Style7){
										mock = ((PortalItem_Style7) item).mockType;
										break;
									}
								}
							}
							
							if(mock != MockType.NONE.value){
								break;
							}
						}
						
					}
				}
			}
		}
		
		return MockType.toMockType(mock);
	}
	
	/**
	 * Mirrors getMockType, reading heroAreaType from the first PortalItem_Style10 and falling back
	 * to HeroAreaType.NONE.
	 */
	public static <E> HeroAreaType getHeroAreaType(E o){
		int hero = HeroAreaType.NONE.value;
		
		if(o!=null){
			if(o instanceof PortalForm){
				List<PortalItem_BaseStyle> list = ((PortalForm) o).dataItemList;
				if(list!=null && !list.isEmpty()){
					for(PortalItem_BaseStyle item : list){
						if(item!=null && item instanceof PortalItem_Style10){
							hero = ((PortalItem_Style10) item).heroAreaType;
							break;
						}
					}
				}
			}else if(o instanceof HeroAreaType){
				hero = ((HeroAreaType) o).value;
			}else if(o instanceof PortalItem_Style10){
				hero = ((PortalItem_Style10) o).heroAreaType;
			}else if(o instanceof Response_8001){
				List<PortalForm> list = ((Response_8001) o).formList;
				if(list!=null && !list.isEmpty()){
					for(PortalForm form : list){
						if(form!=null){
							List<PortalItem_BaseStyle> itemList = form.dataItemList;
							if(itemList!=null && !itemList.isEmpty()){
								for(PortalItem_BaseStyle item : itemList){
									if(item!=null && item instanceof PortalItem_Style10){
										hero = ((PortalItem_Style10) item).heroAreaType;
										break;
									}
								}
							}
							
							if(hero != HeroAreaType.NONE.value){
								break;
							}
						}
						
					}
				}
			}
		}
		
		return HeroAreaType.toHeroAreaType(hero);
	}
	
	
	public static ContentValues buildPageParams(int pageIndex,int pageSize){
		ContentValues value = new ContentValues();
		value.put("pi", pageIndex);//页索引
		value.put("ps", pageSize);//页大小
		
		return value;
	}
	
	/**
	 * Appends each entry as "&key=value" in ContentValues iteration order. Null entries and empty
	 * keys are skipped, and a null value is written as an empty string. Example: "list?x=1" with
	 * pi=2 becomes "list?x=1&pi=2" before UrlUtils.formatUrl. An empty url ignores the values.
	 */
	public static String appendParams(String url,ContentValues value){
		StringBuilder builder = new StringBuilder();
		
		
		if(!TextUtils.isEmpty(url)){
			builder.append(url);
			
			if(value != null && value.size() > 0){
				
				String key = "";
				String valueStr = "";
				for (Map.Entry<String, Object> entry : value.valueSet()) {
					if(entry == null){
						continue;
					}
					
					key = entry.getKey();
					if(TextUtils.isEmpty(key)){
						continue;
					}
					
					Object entryValue = entry.getValue();
					
					if (entryValue != null) {
						valueStr = entryValue.toString();
					}
					else {
						valueStr = "";
					}
					builder.append("&");
					builder.append(key).append("=").append(valueStr);
				}
			}
		}
		
		return UrlUtils.formatUrl(builder.toString());
		
	}
	
	/**
	 * Splits on the closing span tag, then splits each piece on the strike-through opening tag.
	 * Text before that tag is parsed as HTML with the default drawable, and text after it becomes
	 * plain struck text. Pieces without the tag, or input with no closing tag, go through fromHtml
	 * whole. Example: "a<span style='text-decoration:line-through'>b</span>c" yields HTML "a",
	 * struck "b", then HTML "c".
	 */
	public static SpannableStringBuilder parseStrikeHtml(String html,ImageLoader imageLoader, 
			int defDrawable,StyleDrawableObserver observer){
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
		if(!TextUtils.isEmpty(html)){
			String strike = "</span>";
			String[] split = html.split(strike);
			if(split != null && split.length > 1){
				
				for(int i=0; i<split.length; i++){
					String back = split[i];
					
					strike = "<span style='text-decoration:line-through'>";
					String[] str = back.split(strike);
					
					if(str!=null && str.length > 1){
						spanBuilder.append(toHtmlDefault(str[0],imageLoader, observer));
						// The struck part is added as a raw string, so tags inside it are not
						// parsed.
						SpannableString strikeSpan = new SpannableString(str[1]);
						strikeSpan.setSpan(new MyStrikethroughSpan(), 0, str[1].length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						spanBuilder.append(strikeSpan);
					}else{
						spanBuilder.append(fromHtml(back,imageLoader,defDrawable, observer));
					}
					
				}
			}else{
				spanBuilder.append(fromHtml(html,imageLoader,defDrawable, observer));
			}
			
		}
		
		return spanBuilder;
	}
	
	static class MyStrikethroughSpan extends StrikethroughSpan {
		 
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setStrikeThruText(true);
        }
    }
	
	public static CharSequence toHtmlDefault(String html,ImageLoader imageLoader, StyleDrawableObserver observer) {
		return fromHtml(html, imageLoader, ClickGuard.getDefaultDrawableId(), observer);
	}
	
	/**
	 * Parses with Html.fromHtml, handing img tags to a StyleImageGetter built from the observer
	 * and image loader, with no tag handler.
	 */
	public static CharSequence fromHtml(String html,ImageLoader imageLoader, int defDrawable,
			StyleDrawableObserver observer){
		return Html.fromHtml(html,new StyleImageGetter(observer, imageLoader), null);
	}
	
	/**
	 * Each pass removes one leading, or else one trailing, CR LF, CR or LF. The loop ends once
	 * neither end has one, so inner breaks stay. Example: "\r\nab\n" becomes "ab\n", then "ab".
	 * Null is returned as null.
	 */
	public static String trimNewlines(String content) {
		boolean isFind = true;
		if (content == null) {
			return content;
		}

		while (isFind) {
			if (content.startsWith("\r\n")) {
				content = content.replaceFirst("\r\n", "");
			}else if(content.startsWith("\r")){
				content = content.replaceFirst("\r", "");
			} else if (content.startsWith("\n")) {
				content = content.replaceFirst("\n", "");
			} else if (content.endsWith("\r\n")) {
				content = content.substring(0, content.lastIndexOf("\r\n"));
			}else if (content.endsWith("\r")) {
				content = content.substring(0, content.lastIndexOf("\r"));
			} else if (content.endsWith("\n")) {
				content = content.substring(0, content.lastIndexOf("\n"));
			} else {
				isFind = false;
			}
		}

		return content;
	}
	
	/**
	 * 将文本按“<br>”或“<br/>”换行标识分段后重新拼接，
	 * 并在以“</a>”结尾的段落后面补一个空格符
	 */
	public static String normalizeLineBreaks(String content) {
		// "<br>" wins whenever present; "<br/>" is used only when no "<br>" occurs, so in mixed
		// text any "<br/>" stays inside segments.
		if (!TextUtils.isEmpty(content)) {
			String splitBreak = "<br>";
			boolean isFind = content.contains(splitBreak);
			if (!isFind) {
				// 尝试用另外一种换行标识去分割
				splitBreak = "<br/>";
				isFind = content.contains(splitBreak);
			}

			if (isFind) {
				StringBuilder builder = new StringBuilder();

				boolean startSplit = content.startsWith(splitBreak);
				// Needed because String.split drops trailing empty strings, and the leading flag
				// skips the empty first element. Example: "<br>x</a><br>y<br>" splits to "",
				// "x</a>", "y" and is rebuilt as "<br>x</a>&nbsp;<br>y<br>".
				boolean endSplit = content.endsWith(splitBreak);

				String[] subStrs = content.split(splitBreak);
				if (subStrs != null) {
					// 如果最前面是换行标识，就先拼接一个换行标识
					builder.append(startSplit ? splitBreak : "");

					for (int i = startSplit ? 1 : 0; i < subStrs.length; i++) {
						String str = subStrs[i];
						builder.append(str);

						if (str.endsWith("</a>")) {
							// 以</a>结尾的段落后面加上一个空格符
							builder.append("&nbsp;");
						}

						if (i < subStrs.length - 1) {
							// 除最后一段外，每一段后面挂上一个换行标识
							builder.append(splitBreak);
						}
					}

					// 如果最后面是换行标识，就拼接一个换行标识
					builder.append(endSplit ? splitBreak : "");
				}

				// 重新赋值
				content = builder.toString();
			}
		}
		return content;
	}
	
	/**
	 * Reads the query after the first '?', splits it on '&' and '=', and matches the key ActionID
	 * ignoring case, with a later match overriding an earlier one. Example: "go?a=1&actionid=42"
	 * gives 42. Returns -1 with no query or no such key; otherwise it returns StringUtils.parseInt
	 * with a -1 fallback.
	 */
	public static int parseActionId(String actionUrl) {
		int actionId = -1;
		
		if (!TextUtils.isEmpty(actionUrl) && actionUrl.indexOf("?") >= 0 && actionUrl.indexOf("?") <= actionUrl.length() - 1) {
			String paramsStr = actionUrl.substring(actionUrl.indexOf("?") + 1);
			if (!TextUtils.isEmpty(paramsStr)) {
				String[] params = paramsStr.split("&");
				if (params != null && params.length > 0) {
					for (String param : params) {
						if (!TextUtils.isEmpty(param)) {
							String[] array = param.split("=");
							if (array != null && array.length >= 2) {
								String key = array[0];
								String value = array[1];
								
								if (!TextUtils.isEmpty(key) && "ActionID".equalsIgnoreCase(key)) {
									actionId = StringUtils.parseInt(value, -1);
								}
							}
						}
					}
				}
			}
		}
		
		return actionId;
	}

	/**
	 * The type is marked shown before the layout listener is added, so repeat calls for that type
	 * return early.
	 */
	public static void showGuide(Activity activity, View targetView, final GuideType guideType, final int showType) {
		if (!WizardGuide.isGuideShown(guideType) && targetView != null) {
			WizardGuide.markGuideShown(guideType);
			
			targetView.getViewTreeObserver().addOnGlobalLayoutListener(new GuideLayoutListener(targetView, activity, guideType, showType));
		}
	}
	
	/**
	 * Returns null for a null type or any type other than the two search-filter guides.
	 */
	static View createGuideView(Activity activity, View anchorView, final GuideType guideType, final int showType) {
		View guideFadeoutView = null;
		
		if (guideType != null) {
			switch (guideType) {
			case search_filter_entrance:
				guideFadeoutView = createEntranceGuideView(activity, anchorView, guideType, showType);
				break;
			case search_filter_result:
				guideFadeoutView = createResultGuideView(activity, anchorView, guideType, showType);
				break;
			}
		}

		return guideFadeoutView;
	}
	
	/**
	 * Places the image right-aligned over a translucent black backdrop, its top a tenth (showType
	 * 0) or a sixth of the anchor height below the anchor's window y. Returns null unless it ends
	 * above screen height minus status bar minus 50dp. Example: y 300, height 120, showType 0 and
	 * image height 200 give top 312 and end 512.
	 */
	private static View createEntranceGuideView(Activity activity, View anchorView, final GuideType guideType, final int showType) {
		View guideFadeoutView = null;

		if (activity != null && anchorView != null) {
			anchorView.getWidth();
			int height = anchorView.getHeight();
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			if (location != null) {
				
				int topMargin = location[1] + (showType == 0 ? height / 10 : height / 6);
				int guideHeight = BitmapUtil.getDrawableSize(R.drawable.wizard_search_filter_entrance).height;
				int end = topMargin + guideHeight;
				// 屏幕高度减去状态栏高度，再保留50的空间
				int maxHeight = activity.getResources().getDisplayMetrics().heightPixels 
						- StatusBarUtil.getStatusBarHeight(activity) 
						- ClickGuard.dipToPx(50.0F);
				
				if (end < maxHeight) {
					FrameLayout guideLayout = new FrameLayout(activity);
					guideLayout.setBackgroundColor(0xa5000000);
					
					ImageView imgView = new ImageView(activity);
					imgView.setImageResource(R.drawable.wizard_search_filter_entrance);
					
					FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					imgLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
					imgLayoutParams.topMargin = location[1] + (showType == 0 ? height / 10 : height / 6);
					guideLayout.addView(imgView, imgLayoutParams);
					
					guideFadeoutView = guideLayout;
				}
			}
		}
		
		return guideFadeoutView;
	}
	
	/**
	 * Like the entrance view but left-aligned, with the top raised above the anchor's y by a third
	 * (showType 0) or a fifth of its height. Example: y 300 and height 120 give top 260.
	 */
	private static View createResultGuideView(Activity activity, View anchorView, final GuideType guideType, final int showType) {
		View guideFadeoutView = null;

		if (activity != null && anchorView != null) {
			anchorView.getWidth();
			int height = anchorView.getHeight();
			int[] location = new int[2];
			anchorView.getLocationInWindow(location);
			if (location != null) {
				
				int topMargin = location[1] + (showType == 0 ? -height / 3 : -height / 5);
				int guideHeight = BitmapUtil.getDrawableSize(R.drawable.wizard_search_filter_result).height;
				int end = topMargin + guideHeight;
				// 屏幕高度减去状态栏高度，再保留50的空间
				int maxHeight = activity.getResources().getDisplayMetrics().heightPixels 
						- StatusBarUtil.getStatusBarHeight(activity) 
						- ClickGuard.dipToPx(50.0F);
				
				if (end < maxHeight) {
					FrameLayout guideLayout = new FrameLayout(activity);
					guideLayout.setBackgroundColor(0xa5000000);
					
					ImageView imgView = new ImageView(activity);
					imgView.setImageResource(R.drawable.wizard_search_filter_result);
					
					FrameLayout.LayoutParams imgLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					imgLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
					imgLayoutParams.topMargin = location[1] + (showType == 0 ? -height / 3 : -height / 5);
					guideLayout.addView(imgView, imgLayoutParams);
					
					guideFadeoutView = guideLayout;
				}
			}
		}
		
		return guideFadeoutView;
	}
	
	/**
	 * True only for a form whose style is FormStyle.WIN_MIX.value and which holds a
	 * PortalItem_Style4 with showType 1.
	 */
	private static boolean hasFullBannerItem(PortalForm f) {
		boolean found = false;
		
		if (f != null && f.style == FormStyle.WIN_MIX.value && f.dataItemList != null && !f.dataItemList.isEmpty()) {
			int size = f.dataItemList.size();
			for (int i=0; i<size; i++) {
				PortalItem_BaseStyle item = f.dataItemList.get(i);
				if (item != null && item instanceof PortalItem_Style4
						&& ((PortalItem_Style4) item).showType==1) {
					found = true;
					break;
				}
			}
		}

		return found;
	}
	
}
