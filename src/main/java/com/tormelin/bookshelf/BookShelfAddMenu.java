/*
 * Manages the add-book button, its bottom popup menu and one placeholder entry kept at the end of
 * the shelf's book list. appendAddCell, removeAddCell and isAddCellAt share a single placeholder
 * File and recognize it by identity. showMenu wraps a reused inflated view in a full-screen
 * PopupWindow and plays showAnim. The touch, key and click listeners it installs start hideAnim.
 * That animation's listener blocks further dismiss triggers through canDismiss and closes the
 * popup once it ends.
 */
package com.tormelin.bookshelf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;

public class BookShelfAddMenu {
	Activity activity;
	private View menuView;
	PopupWindow popupWindow;
	private RelativeLayout popLayout;
	private RelativeLayout bottomLayout;
	private Animation showAnim;
	/**
	 * Shared with the menu listeners; its listener clears canDismiss when it starts and closes the
	 * popup after it ends.
	 */
	Animation hideAnim;
	// Placeholder appended as the last shelf entry
	private File addCell = new File("");

	public BookShelfAddMenu(Activity activity) {
		this.activity = activity;
		initAnimations();
	}

	private void initAnimations() {
		showAnim = AnimationUtils.loadAnimation(activity, R.anim.show_anim);
		showAnim.setDuration(200);
		hideAnim = AnimationUtils.loadAnimation(activity, R.anim.hide_anim);
		hideAnim.setDuration(200);
		// Fill-after holds the hidden end state until the popup is dismissed shortly afterwards,
		// so the panel does not spring back into view.
		hideAnim.setFillAfter(true);
		hideAnim.setAnimationListener(animationListener);
	}

	/**
	 * The placeholder is appended only when atLibraryRoot is set, searchMode is clear and the
	 * list is non-empty. The identity check stops it being added twice.
	 */
	public void appendAddCell(ArrayList<File> books, boolean atLibraryRoot, boolean searchMode) {
		if (atLibraryRoot) {
			if (!searchMode) {
				if (books != null && books.size() > 0) {
					if (addCell != books.get( books.size() - 1)) {
						books.add(addCell);
						BookshelfManager.removeFile(addCell);
					}
				}				
			}
		}		
	}	
	
	/**
	 * Mirrors appendAddCell; only the exact placeholder instance in the last slot is removed.
	 */
	public void removeAddCell(ArrayList<File> books, boolean atLibraryRoot, boolean searchMode) {	
		if (atLibraryRoot) {
			if (!searchMode) {
				if (books != null && books.size() > 0) {
					if (addCell == books.get( books.size() - 1)) {						
						books.remove( books.size() - 1);
					}
				}				
			}
		}		
	}	
	
	/**
	 * True only when index is the last position and that slot holds the placeholder instance
	 * itself; a null list gives false. Example: with 5 books and the placeholder at index 4, index
	 * 4 gives true and index 3 gives false.
	 */
	public boolean isAddCellAt(ArrayList<File> books, int index) {	
		boolean hasAddCell = false;
		if (books != null) {
			if (index == (books.size() - 1)) {
				if (addCell == books.get(index)) {
					hasAddCell = true;
				}				
			}
		}	
		return hasAddCell;
	}
	
	private Animation.AnimationListener animationListener = new MenuAnimationListener(this);
	/**
	 * Cleared while the hide animation plays and set back by MenuDismissRunnable; the touch and
	 * back-key listeners check it before starting another hide.
	 */
	boolean canDismiss = true;

	public void setupAddButton(ImageView addButton) {
		addButton.setImageResource( R.drawable.shelf_add_book);
		addButton.requestLayout();
		addButton.setOnClickListener(new AddButtonClickListener(this));
		addButton.setOnLongClickListener(new AddButtonLongClickListener(this));
	}
	
	private View createMenuView(){
		return View.inflate(activity, R.layout.common_menu_bookshelf, null);
	}
	
	final void showMenu() {
		// The inflated view is kept across calls, but each show creates a new PopupWindow.
		if (menuView == null) {
			menuView = createMenuView();
		}
		
		popupWindow = new PopupWindow(menuView, 
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
        popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.BookShelfAnimBottom);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		final View view = menuView.findViewById(R.id.common_main);
		view.startAnimation(showAnim);
		// Example: a display 1920 pixels high gives the panel a minimum height of 384.
		view.setMinimumHeight(activity.getWindowManager().getDefaultDisplay().getHeight()/5);
		// Reset on every show so dismiss gestures work from the start.
		canDismiss = true;
		menuView.setOnTouchListener(new MenuTouchListener(this, view));
		menuView.setOnKeyListener(new MenuKeyListener(this, view));
		popLayout = (RelativeLayout)view.findViewById(R.id.pop_layout);
		popLayout.setOnClickListener(new MenuPopLayoutClickListener(this, view));
		bottomLayout = (RelativeLayout)view.findViewById(R.id.bottom_layout);
		bottomLayout.setOnClickListener(new MenuBottomClickListener(this, view));
	}
	
}
