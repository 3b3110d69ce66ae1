/*
 * Routes clicks from the browser's toolbar, search filters and buttons to FileBrowser actions. A
 * click goes ahead only if ClickGuard.isClickAllowed accepts the view id with 1000; otherwise it
 * is dropped, and ids not listed below are ignored.
 */
package com.tormelin.browser.filebrowser;

import android.view.View;

import com.tormelin.browser.iconifiedText.ImportFileAdapter;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.util.ClickGuard;
import com.fenlevel.swreader.R;

import java.io.File;

class ToolbarClickListener implements View.OnClickListener
{
	final FileBrowser browser;

	ToolbarClickListener(FileBrowser browser)
	{
		this.browser = browser;
	}

	@Override
	public void onClick(View v)
	{
		if (!ClickGuard.isClickAllowed(v.getId(), 1000))
		{
			return;
		}
		switch (v.getId())
		{
		// 删除
		case R.id.btn_delete:
			browser.showDialog(FileBrowser.DIALOG_DELETE);
			break;
		// 显示搜索界面
		case R.id.right_view:
			// The same right view has two roles: it hides itself and opens the search panel, or
			// opens the sort dialog while isBackPending is set.
			if (!browser.isBackPending)
			{
				v.setVisibility(View.GONE);
				browser.showSearchPanel();
			}
			else
			{
				browser.showDialog(FileBrowser.DIALOG_SORT);
			}
			break;
		case R.id.right_text:
			browser.goBack();
			break;
		case R.id.btn_select_all:
			// Select-all toggles: when every item is already selected, the adapter is switched to
			// deselect-all instead.
			if (!browser.adapter.isAllSelected())
			{
				browser.adapter
						.setSelectMode(ImportFileAdapter.MODE_SELECT_ALL);
			}
			else
			{
				browser.adapter
						.setSelectMode(ImportFileAdapter.MODE_DESELECT_ALL);
			}
			break;
		// 全部导入
		case R.id.btn_import_all:
			browser.adapter.importSelected();
			break;
		case R.id.common_back:
			browser.handleBack(true);
			break;
		case R.id.file_type_tv:
			browser.showDialog(FileBrowser.DIALOG_SEARCH_TYPE);
			break;
		case R.id.file_size_tv:
			browser.showDialog(FileBrowser.DIALOG_SEARCH_SIZE);
			break;
		case R.id.smart_search_btn:
			// Search mode is set before navigating from the storage root. DeleteThread reads it
			// later to take full item paths instead of joining currentDir and title.
			browser.isSearchMode = true;

			browser.showSearching();
			browser.navigateTo(new File(StoragePath.rootDir));
			break;
		case R.id.cancel_btn:
			browser.fileHelper.release();
			break;
		default:
			break;
		}
	}
}
