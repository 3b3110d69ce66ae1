/*
 * Turns a download link into a DownloadData whose file path lies directly in the library root,
 * then queues it through NdActionDispatcher.download. Web clicks and other callers take the same
 * path.
 */
package com.tormelin.zone.ndaction;

import android.text.TextUtils;
import android.webkit.WebView;

import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.download.DownloadData;

import java.io.File;

/**
 * ndaction:download(链接[,扩展名,文件名[,书籍id]])：书城的“加入书架”，把书下载到书库文件夹，下载完成后书架上就有这本书
 */
public class DownloadNdAction extends ActionUrlParser {

	@Override
	public String getActionName() {
		return "download";
	}

	@Override
	protected int handleAction(WebView holder, ActionParams params, NdActionHandler handler) {
		// A click inside a page is handled exactly like a call from outside one.
		return handleAsync(params, handler, true);
	}

	@Override
	protected int handleAsync(ActionParams params, NdActionHandler handler, boolean fromWebView) {
		// A missing activity, url or name returns -1 before anything is queued.
		String name = params.getParameter("save_as_file_name");
		if (getActivity() == null || TextUtils.isEmpty(params.getUrl()) || TextUtils.isEmpty(name)) {
			return -1;
		}
		// 只有链接时扩展名为"0"，文件名不加扩展名
		String ext = params.getParameter("file_extension");
		String fileName = TextUtils.isEmpty(ext) || "0".equals(ext) ? name : name + "." + ext;
		// File.getName keeps only the last path segment, so "a/b/c.txt" gives "c.txt" and the file
		// always lands directly under the library root. "." and ".." are rejected next.
		fileName = new File(fileName).getName();
		if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
			return -1;
		}
		DownloadData data = new DownloadData();
		data.setType(DownloadData.TYPE_BOOK);
		data.setUrl(params.getUrl());
		// The task name stays without the extension. The download service keys its tasks by this
		// name unless a file name is set.
		data.setName(name);
		data.setFilePath(new File(StoragePath.getLibraryRoot(), fileName).getAbsolutePath());
		NdActionDispatcher.download(getActivity(), data);
		return 0;
	}
}
