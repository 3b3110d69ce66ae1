/*
 * Receives the index and page results for NdbOnlineLauncher's requester and drives the launcher. A
 * loaded index stores the chapter names and requests the launch chapter. A loaded page opens that
 * chapter. A failure shows a network-dependent toast and hides the waiting indicator. All other
 * messages fall through to OnlineBookDownloader.
 */
package com.tormelin.zone.ndbzone;

import android.app.Activity;
import android.os.Message;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastUtil;
import com.tormelin.download.DownloadHelper;
import com.fenlevel.swreader.R;

import java.util.List;

/**
 * 
 * NDB第一类型效果启动助手<br/>
 */
class LauncherLoadHandler extends com.tormelin.bookread.ndb.online.OnlineBookDownloader {
	final NdbOnlineLauncher launcher;
	
	LauncherLoadHandler(NdbOnlineLauncher launcher,Activity activity) {
		super(activity);
		this.launcher = launcher;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case MSG_LOAD_OK:
			{
				// openChapter compares this count with index + 1 to set the isLast extra.
				launcher.lastIndex = getRecordCount();
				List<String> chapters = getChapterNames();
				launcher.chapterNames = chapters;
				// requestPage returns whether the page was already local, and enqueueNextPages
				// uses that flag to queue the following pages.
				boolean pageIsLocal = launcher.requester.requestPage(launcher.chapterIndex);
				enqueueNextPages(launcher.chapterIndex, pageIsLocal);
			}
			break;
		case MSG_LOAD_FAILED:
			{
				int msgId;
				// When executeType is 1 the launcher runs silently: no toast is shown and no
				// chapter is opened. The waiting indicator is still hidden.
				if(launcher.args == null || launcher.args.getInt("executeType", 0) != 1)
				{
					if(DownloadHelper.isNetworkAvailable())
						msgId = R.string.network_error;
					else
						msgId = R.string.common_message_netConnectFail;
					ToastUtil.show(msgId);
				}
				if(launcher.activity != null && launcher.activity instanceof BaseActivity)
				{
					((BaseActivity)launcher.activity).hideWaiting();
				}
			}
			break;
		case MSG_PAGE_OK:
			{		
				if(launcher.args == null || launcher.args.getInt("executeType", 0) != 1)
				{
					// msg.obj must be an Integer chapter index; any other type throws
					// ClassCastException.
					int index = (Integer)msg.obj; 
					launcher.openChapter(index);
				}
			}
			break;
		case MSG_PAGE_FAILED:
			{
				int msgId;
				if(launcher.args == null || launcher.args.getInt("executeType", 0) != 1)
				{
					if(DownloadHelper.isNetworkAvailable())
						msgId = R.string.network_slow;
					else
						msgId = R.string.common_message_netConnectFail;
					ToastUtil.show(msgId);
				}
				if(launcher.activity != null && launcher.activity instanceof BaseActivity)
				{
					((BaseActivity)launcher.activity).hideWaiting();
				}
			}
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
