/*
 * Downloads a typeface entry's cover image on its own thread and reports the result to a Handler.
 * The download runs synchronously inside run(). On success an empty message 0 goes to the handler,
 * normally a PreviewImageHandler, which then shows the image on the thread that created it. On
 * failure the file at the target path is removed.
 */
package com.tormelin.setting.color;

import android.os.Handler;
import android.text.TextUtils;

import com.tormelin.common.ResultMessage;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;

import java.io.File;

class PreviewDownloadThread extends Thread
{
	final TypefaceViewBinder owner;
	
	private final TypefaceEntity entity;
	private final Handler callback;
	private final String savePath;
	private final File imageFile;
	
	PreviewDownloadThread(TypefaceViewBinder owner, TypefaceEntity entity, String imgPath, Handler handler, File file)
	{
		this.owner = owner;
		
		this.entity = entity;
		this.savePath = imgPath;
		this.callback = handler;
		this.imageFile = file;
	}
	
	@Override
	public void run() 
	{
		super.run();
		
		// With no entity or no cover URL there is nothing to fetch, and the handler is never
		// notified, so the row keeps its text label.
		if (entity == null || TextUtils.isEmpty(entity.getCoverUrl()))
			return;
		
		ResultMessage result = DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadFileSync(entity
				.getCoverUrl(), savePath, -1);
		// A null result or any nonzero code counts as failure, and deleting the file keeps a
		// partial download from being reused as a cached preview.
		if (result == null || result.getCode() != 0)
		{
			if (imageFile != null && imageFile.exists() && imageFile.isFile())
			{
				imageFile.delete();
			}
		}
		else
		{
			if (callback != null)
				callback.sendEmptyMessage(0);
		}
	}
}
