/*
 * Builds a hidden vertical menu of text items with left icons, adds it over the activity's
 * content, and shows or hides it with fade animations while rotating the view that triggered it.
 * The constructor takes three parallel arrays indexed by item position; buildItems creates one
 * TextView per entry with dividers between them and then marks the menu ready. setItem and
 * setItemPadding change an existing item in place and do nothing until ready is set.
 */
package com.tormelin.common;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

public class CommonMenu {
	/**是否初始化完成*/
	private boolean ready = false;
	
	/**菜单的个数*/
	private int itemCount = 0;
	
	/**菜单的view*/
	private View menuView;
	
	/***菜单*/
	private TextView[] items;
	
	/**
	 * itemCount comes from titleIds alone, and buildItems reads iconIds[i] and listeners[i] for
	 * each index, so shorter icon or listener arrays throw ArrayIndexOutOfBoundsException; a null
	 * titleIds throws at the length check.
	 */
	public CommonMenu(Activity activity, int[] titleIds, int[] iconIds, View.OnClickListener[] listeners) {
		if(activity == null || titleIds.length != iconIds.length || iconIds.length != listeners.length)
			ready = false;
		itemCount = titleIds.length;
		buildItems(activity,titleIds, iconIds, listeners);
	}
	
	public boolean isShowing(){
		// menuView is assigned in buildItems, which the constructor always calls.
		return menuView.getVisibility() == View.VISIBLE;
	}
	/**
	 * 修改菜单的某一项
	 * @param position 位置
	 * @param iconId 
	 * @param titleId
	 * @param listener
	 */
	public void setItem(int position, int iconId, int titleId, View.OnClickListener listener){
		if(!ready || menuView == null)
			return;
		
		// position must lie in 0 to itemCount - 1; the icon is placed on the left with the same 10
		// dp gap used when building.
		items[position].setText(titleId);
		items[position].setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		items[position].setCompoundDrawablePadding(ClickGuard.dipToPx(10));
		items[position].setOnClickListener(listener);
		SkinManager.getInstance().applyTextSkinAttribute(items[position], 66,false);
	}
	
	/**修改某一项的padding
	 * @param position
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 */
	public void setItemPadding(int position, int left, int top, int right, int bottom){
		if(!ready || menuView == null)
			return;
		items[position].setPadding(left, top, right, bottom);
	}
	
	/**
	 * Show commonmenu
	 * @param activity
	 * @param view the button to show the menu
	 */
	public void show(Activity activity, View view){
		if(!ready || menuView == null)
			return;
		
		// Visibility is set right after the fade starts, and the trigger view rotates in the same
		// call.
		menuView.startAnimation(AnimationUtils.loadAnimation(activity,  R.anim.fade_in_syn_bookshelf));
		menuView.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.rotate));
	}
	
	public void hide(Activity activity, View view, boolean reverse){
		if(!ready || menuView == null)
			return;
		
		// The menu is set GONE as soon as the fade-out starts, and the trigger view rotates back.
		menuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_out_syn_bookshelf));
		menuView.setVisibility(View.GONE);
		view.startAnimation(AnimationUtils.loadAnimation(
				activity, R.anim.rotate_back));
	}
	
	public int getItemCount(){
		return itemCount;
	}

	/**
	 * 创建菜单项
	 */
	private void buildItems(Activity activity, int[] titleIds, int[] iconIds, View.OnClickListener[] listeners){
		// Added through addContentView, so the menu sits on top of the activity's existing
		// content, full width and anchored top and right.
		menuView=View.inflate(activity, R.layout.common_menu, null);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP|Gravity.RIGHT;
		// The menu starts GONE, so it stays hidden until show is called.
		menuView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in_syn));
		menuView.setVisibility(View.GONE);
		activity.addContentView(menuView,params);
		
		items = new TextView[itemCount];
		LinearLayout menuLayout=(LinearLayout) menuView.findViewById(R.id.common_menu_contain);
		
		// 设置显示选项的容器参数
		LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemparams.weight = 1;
		
		// 设置分割线属性
		LinearLayout.LayoutParams diverparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ClickGuard.applyDimension(0, 1f));
		diverparams.leftMargin = (int) ClickGuard.applyDimension(0, 2f);
		// A divider goes before every item except the first, so 3 items give item, divider, item,
		// divider, item. Padding in dp is 11/2/11/7 for the first item, 10/7/10/0 for the last and
		// 10/7/10/7 between; with a single item only the first-item padding applies.
		for(int i = 0; i < itemCount; i++){
			// 若不是第0个，则添加分割线
			if(i != 0){
				LinearLayout diver = new LinearLayout(activity);
				diver.setBackgroundResource(R.color.common_menu_divider);
				menuLayout.addView(diver, diverparams);
			}
			
			TextView item=new TextView(activity);
			item.setGravity(Gravity.CENTER_VERTICAL);
			item.setOnClickListener(listeners[i]);
			item.setBackgroundResource(R.drawable.common_menu_selector);
			item.setTextColor(activity.getResources().getColorStateList(R.color.common_menu_text_selector));
			item.setText(titleIds[i]);
			item.setCompoundDrawablesWithIntrinsicBounds(iconIds[i], 0, 0, 0);
			item.setCompoundDrawablePadding(ClickGuard.dipToPx(10));
			
			if(i == 0)
				item.setPadding(ClickGuard.dipToPx(11), ClickGuard.dipToPx(2), ClickGuard.dipToPx(
						11), ClickGuard.dipToPx(7));
			else if (i == itemCount - 1)
				item.setPadding(ClickGuard.dipToPx(10), ClickGuard.dipToPx(7), ClickGuard.dipToPx(
						10), ClickGuard.dipToPx(0));
			else
				item.setPadding(ClickGuard.dipToPx(10), ClickGuard.dipToPx(7), ClickGuard.dipToPx(
						10), ClickGuard.dipToPx(7));
			SkinManager.getInstance().applyTextSkinAttribute(item, 66,false);
			menuLayout.addView(item, itemparams);
			
			items[i] = item;
		}//end for
		// ready becomes true only after every item exists, so setItem and show cannot run against
		// a partly built menu.
		ready = true;
	}
}
