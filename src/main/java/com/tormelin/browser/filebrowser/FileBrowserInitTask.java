/*
 * Download service connection that, once connected, stores the service in browser.downloader;
 * RenameConfirmListener checks that field for null before using it.
 */
package com.tormelin.browser.filebrowser;

import com.tormelin.download.DownloadServiceConnection;

/** 下载服务连接后保存服务实例 */
class FileBrowserInitTask extends DownloadServiceConnection {
	
	final FileBrowser browser;

	FileBrowserInitTask(FileBrowser browser) {
		this.browser = browser;
	}

    @Override
    public void onConnected() {
        super.onConnected();
        browser.downloader = getService();
    }

}
