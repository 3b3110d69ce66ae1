package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;
import android.view.View;

import com.tormelin.setting.SettingManager;

class SortSettingsSaveListener implements DialogInterface.OnClickListener {

	private final View checkView;

	private final View readTimeView;
	private final View libTimeView;
	private final View nameView;
	private final DialogInterface.OnClickListener confirmListener;

	SortSettingsSaveListener(View checkView, View readTimeView, View libTimeView, View nameView,
			DialogInterface.OnClickListener confirmListener) {
		this.checkView = checkView;
		this.readTimeView = readTimeView;
		this.libTimeView = libTimeView;
		this.nameView = nameView;
		this.confirmListener = confirmListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismisses first; the settings are written whichever button was pressed.
		dialog.dismiss();

		SettingManager sm = SettingManager.getInstance();

		int oldFolderSite = sm.getFolderSite();
		int oldSortType = sm.getSortType();

		int newFolderSite = 0;
		if (checkView != null) {
			// A selected checkView stores folder site 0 and an unselected one 1. Without checkView
			// newFolderSite stays 0, so a stored 1 still counts as a change below.
			newFolderSite = checkView.isSelected() ? 0 : 1;
			sm.setFolderSite(newFolderSite);
		}

		View sortBtn = null;
		if (readTimeView != null && readTimeView.isSelected()) {
			sortBtn = readTimeView;
		} else if (libTimeView != null && libTimeView.isSelected()) {
			sortBtn = libTimeView;
		} else {
			// nameView is the fallback when neither time view is selected or both are null.
			sortBtn = nameView;
		}
		int newSortType = FileBrowserHelper.getSortModeOfView(sortBtn);
		sm.setSortType(newSortType);

		if (newSortType != oldSortType || newFolderSite != oldFolderSite) { // 需要重新加载

			// Runs only when sort type or folder site changed; the same choices reload nothing.
			if (confirmListener != null) {
				confirmListener.onClick(dialog, which);
			}
		}

	}
}
