/*
 * Confirms deletion of a browser entry. It first prepares a progress dialog. It refuses to delete
 * a folder named like one of the four download category labels while the downloader reports that
 * name in use. Otherwise it starts a background DeleteThread if the browser's selected index falls
 * inside the displayed list, and shows an error toast if not.
 */
package com.tormelin.browser.filebrowser;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.widget.dialog.LoadingDialog;
import com.fenlevel.swreader.R;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final FileBrowser browser;
	private final File target;

	DeleteConfirmListener(FileBrowser browser, File target)
	{
		this.browser = browser;
		this.target = target;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		final LoadingDialog progressDialog = new LoadingDialog(browser);
		progressDialog.setMessage(browser.getString(R.string.filedeleteprogresslabel));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);

		if (target.isDirectory())
		{
			String name = target.getName();
			// The in-use check applies only when the downloader is present. A missing downloader
			// lets category folders be deleted without asking.
			if ((name.equals(browser.getString(R.string.label_novel))
					|| name.equals(browser.getString(R.string.label_cartoon))
					|| name.equals(browser.getString(R.string.label_magazine)) || name
						.equals(browser.getString(R.string.label_book)))
					&& browser.downloader != null)
			{
				try
				{
					if (browser.downloader.isDirectoryInUse(name))
					{
						ToastUtil.showToastRes(R.string.hint_dirinused);
						return;
					}
				}
				catch (RemoteException e)
				{
					// A failed remote query is only logged, and deletion then goes ahead as if the
					// folder were free.
					Logger.e(e);
				}
			}
		}

		Thread deleteThread = new DeleteThread(DeleteConfirmListener.this);

		// DeleteThread reads displayItems at selectedIndex with no bounds check of its own, so the
		// range is checked here before starting it.
		if (browser.selectedIndex >= 0 && browser.selectedIndex < browser.displayItems.size())
		{
			deleteThread.start();
		}
		else
		{
			ToastUtil.showToastRes(R.string.operation_error);
		}
	}
}
