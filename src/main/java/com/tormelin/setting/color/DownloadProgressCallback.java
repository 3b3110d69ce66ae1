/*
 * Download listener registered with the download service for the typeface screen. Only three
 * callbacks do work: progress, completion and error, which forwards to completion. For type 12,
 * progress finds the matching list row and switches it into its progress-bar state, and completion
 * hands the finished file to the activity. The other callbacks are empty, and asBinder returns
 * null.
 */
package com.tormelin.setting.color;

import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;

import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

class DownloadProgressCallback implements DownloadListener {
    final TypefaceActivity activity;
    
    DownloadProgressCallback(TypefaceActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public IBinder asBinder() {
        return null;
    }
    
    @Override
    public void onListChanged() throws RemoteException {
    }
    
    @Override
    public void onStart(int fileType, String id) throws RemoteException {
    }
    
    @Override
    public void onLengthReceived(int fileType, String id, long total) throws RemoteException {
    }
    
    @Override
    public void onProgress(int fileType, String id, int perMille) throws RemoteException {
        // Ignores other download types and the time before the adapter has a list; the empty
        // branch is the skip path.
        if (fileType != 12 || activity.typefaceAdapter == null || activity.typefaceAdapter.getTypefaces() == null) {
        
        } else {
            // The service reports per-mille, and dividing by 10 gives a percent: 457 becomes 45.7,
            // cut to 45 by the int cast.
            int percent = (int) (perMille / 10.0f);
            int totalLength = activity.typefaceAdapter.getTypefaces().size();
            for (int i = 0; i < totalLength; i++) {
                TypefaceEntity entity = activity.typefaceAdapter.getEntity(i);
                // Rows are matched by the same key LoadTypefaceThread builds: the label_typeface
                // string, an underscore, then the entity version.
                String key = new StringBuilder(String.valueOf(activity.getString(R.string.label_typeface))).append("_").append(entity.getVersion()).toString();
                if (key.equals(id)) {
                    // The adapter's item id is used as the row's view id; when no such view exists
                    // the row is skipped and the entity is not updated.
                    View item = activity.findViewById((int) activity.typefaceAdapter.getItemId(i));
                    if (item != null) {
                        // Disables the row, hides its install and use controls and shows the
                        // progress panel, which still takes clicks through useClickListener with
                        // the entity as its tag.
                        item.setEnabled(false);
                        item.findViewById(R.id.btn_typeface_install).setVisibility(View.GONE);
                        item.findViewById(R.id.btn_typeface_use_radio).setVisibility(View.GONE);
                        item.findViewById(R.id.panel_pgb).setVisibility(View.VISIBLE);
                        item.findViewById(R.id.panel_pgb).setOnClickListener(activity.useClickListener);
                        item.findViewById(R.id.panel_pgb).setTag(entity);
                        ProgressBar pgb = (ProgressBar) item.findViewById(R.id.typeface_install_pgb);
                        pgb.setProgress(percent);
                        // The percent is recorded in TypefaceManager and on the entity, where it
                        // goes into the download status while progress is set to 0.
                        TypefaceManager.updateTypefaceStatus(i, 0, percent);
                        entity.setProgress(0);
                        entity.setDownloadStatus(percent);
                        SkinManager.getInstance().applySkin(item.findViewById(R.id.typeface_install_pgb), false);
                    }
                }
            }
        }
    }
    
    @Override
    public void onBytesReceived(int fileType, String id, long downloaded, long total) throws RemoteException {
    }
    
    @Override
    public void onComplete(int fileType, String id) throws RemoteException {
        // A finished font package (saved as /download/<id>) is unpacked into the font folder.
        if (fileType == 12) {
            DownloadData data = new DownloadData();
            data.setName(id);
            data.setFilePath(StoragePath.ChapterPathResolver.getPath("/download/" + id));
            // The DownloadData carries only the id as its name and the resolved path.
            activity.startDownload(data);
        }
    }
    
    @Override
    public void onPause(int fileType, String id) throws RemoteException {
    }
    
    @Override
    public void onCancel(int fileType, String id) throws RemoteException {
    
    }
    
    @Override
    public void onError(int fileType, String id) throws RemoteException {
        // An error is treated as a completion, and onComplete does nothing here.
        onComplete(fileType, id);
    }
    
    @Override
    public void onWaiting(int fileType, String id) throws RemoteException {
    }
}
