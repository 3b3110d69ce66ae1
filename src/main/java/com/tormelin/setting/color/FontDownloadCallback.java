/*
 * Listens to download service events for ColorSetting and acts on only two of them, both for
 * download type 12. A font package key is the localized typeface label, "_" and the font name.
 * Progress events draw a bar on the font row whose key matches. Completion, and also cancellation,
 * unpacks the downloaded archive into the font folder and passes the resulting .ttf path to
 * setting.downloadFont. The other callbacks do nothing.
 */
package com.tormelin.setting.color;

import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.download.DownloadData;
import com.tormelin.download.DownloadListener;
import com.tormelin.setting.FontAdapter;
import com.fenlevel.swreader.R;

class FontDownloadCallback implements DownloadListener {

    final ColorSetting setting;

    FontDownloadCallback(ColorSetting setting) {
        this.setting = setting;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onStart(int type, String key) throws RemoteException {

    }

    @Override
    public void onPause(int type, String key) throws RemoteException {

    }

    @Override
    public void onComplete(int type, String key) throws RemoteException {
        // A finished font package (saved as /download/<key>) is unpacked into the font folder, then
        // its <font name>.ttf is applied.
        String prefix = setting.getString(R.string.label_typeface) + "_";
        // Other download types, null keys and keys built from another label stop here.
        if (type != 12 || key == null || !key.startsWith(prefix))
            return;
        // For example, if the label is "Font" and the key is "Font_Song", the name is "Song".
        String name = key.substring(prefix.length());
        DownloadData data = new DownloadData();
        data.setName(name);
        // The target path is the font folder plus the name plus the lowercase TTF suffix, so the
        // extracted file is expected under that name.
        data.setFilePath(StoragePath.getStoragePath(TypefaceManager.FONT_DIR_PATH) + name + TypefaceManager.TTF_SUFFIX_LOWER);
        // Only a result code of 0 counts as a successful extraction; any other code leaves the
        // font unapplied.
        if (IndexedArchive.extract(StoragePath.ChapterPathResolver.getPath("/download/" + key), TypefaceManager.FONT_DIR_PATH, name).getCode() == 0)
            setting.downloadFont(data);
    }

    @Override
    public void onError(int type, String key) throws RemoteException {

    }

    @Override
    public void onListChanged() throws RemoteException {

    }

    @Override
    public void onLengthReceived(int type, String key, long fileSize) throws RemoteException {

    }

    @Override
    public void onBytesReceived(int type, String key, long received, long total) throws RemoteException {

    }

    @Override
    public void onProgress(int type, String key, int progress) throws RemoteException {
        // Only progress of download type 12 is shown, and only while the font list adapter exists.
        if (type != 12 || setting.fontController == null || setting.fontController.getFontAdapter() == null)
            return;
        // The service counts in thousandths; the bar and the check below count in percent.
        progress = progress / 10;
        // Each row key is rebuilt as label + "_" + fontName and compared to the event key. Every
        // matching row is updated.
        int count = setting.fontController.getFontAdapter().getFonts().size();
        FontAdapter adapter = setting.fontController.getFontAdapter();

        for (int i = 0; i < count; i++) {
            if ((new StringBuilder(String.valueOf(setting.getString(R.string.label_typeface)))).append("_")
                    .append(adapter.getFonts().get(i).fontName).toString().equals(key)) {

                // The row is looked up in the activity by using the adapter item id as a view id.
                // A null result, meaning no view has that id, skips the row.
                View view = setting.findViewById((int) adapter.getItemId(i));
                if (view != null) {
                    ((ProgressBar) view.findViewById(R.id.download_bar)).setVisibility(View.VISIBLE);
                    ((ProgressBar) view.findViewById(R.id.download_bar)).setProgress(progress);
                    ((ImageView) view.findViewById(R.id.font_need_load)).setVisibility(View.GONE);
                    // For example, a service value of 1000 becomes 100 here and marks the download
                    // finished.
                    if (progress >= 100) {
                        ((ImageView) view.findViewById(R.id.font_need_load)).setVisibility(View.GONE);
                        // Marks the font with price -5 and shares the list through
                        // setting.fontList; FontPriceResetter later turns -5 into -1.
                        adapter.getFonts().get(i).price = -5;
                        setting.fontList = adapter.getFonts();
                    }
                    // Refreshes after each update, so the bar redraws on every progress event.
                    setting.fontController.refresh();
                }
            }
        }
    }

    @Override
    public void onCancel(int type, String key) throws RemoteException {
        // The cancel event gets the same handling as a completed download.
        onComplete(type, key);
    }

    @Override
    public void onWaiting(int type, String key) throws RemoteException {

    }

}
