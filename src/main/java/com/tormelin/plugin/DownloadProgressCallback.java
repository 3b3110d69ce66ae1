/*
 * Listens to the download service for the detail screen's plugin and ignores every other download.
 * A download matches when its type is 14 and its key is the plugin label string, an underscore and
 * the plugin name. Progress shows the bar in place of both buttons, and an error brings the
 * install button back. Completion builds a DownloadData for the saved file and hands it to
 * installDownloaded; the remaining events do nothing.
 */
package com.tormelin.plugin;

import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;

import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

class DownloadProgressCallback implements DownloadListener {
	final PlugInDetailActivity activity;
	
	DownloadProgressCallback(PlugInDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void onLengthReceived(int type, String key, long size) throws RemoteException {
	}
	
	@Override
	public void onPause(int type, String key) throws RemoteException {
	}

	@Override
	public void onProgress(int type, String key, int progress)
			throws RemoteException {
		// pluginData stays null until the plugin info has loaded, so events before that are
		// dropped.
		if (activity.pluginData != null && type == 14
				&& key.equals(activity.getString(R.string.label_plugin) + "_" +  activity.pluginData.getName())) {
			activity.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.btn_install).setVisibility(View.GONE);
			activity.findViewById(R.id.btn_uninstall).setVisibility(View.GONE);
			((ProgressBar) activity.findViewById(R.id.pgb_installing)).setProgress((int) (progress / 10f));
			
			// Re-skins the bar after each update.
			SkinManager.getInstance().applySkin(activity.findViewById(R.id.pgb_installing), false);
		}
	}

	@Override
	public void onCancel(int type, String key) throws RemoteException {
	}

	@Override
	public void onComplete(int type, String key) throws RemoteException {
		// The finished file of this plugin is installed; the service saved it under /download/.
		if (activity.pluginData != null && type == 14
				&& key.equals(activity.getString(R.string.label_plugin) + "_" +  activity.pluginData.getName())) {
			// The key doubles as the file name, so the path is /download/ followed by the same
			// label_name key matched above.
			String filePath = ChapterPathResolver.getPath("/download/" + key);
			DownloadData data = new DownloadData();
			data.setType(type);
			data.setFilePath(filePath);
			// The file name is set to the full path as well.
			data.setFileName(filePath);
			activity.installDownloaded(data);
		}
	}

	@Override
	public void onError(int type, String key) throws RemoteException {
		if (activity.pluginData != null && type == 14
				&& key.equals(activity.getString(R.string.label_plugin) + "_" +  activity.pluginData.getName())) {
			// Only the install button comes back; the uninstall button stays hidden.
			activity.findViewById(R.id.panel_pgb).setVisibility(View.GONE);
			activity.findViewById(R.id.btn_install).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onListChanged() throws RemoteException {
	}

	@Override
	public void onBytesReceived(int type, String key, long received, long total)
			throws RemoteException {
	}

	@Override
	public void onWaiting(int type, String key) throws RemoteException {
	}

	@Override
	public void onStart(int type, String key) throws RemoteException {
	}
}
