/*
 * Moves the viewer to the next chapter or file, choosing a route by source. Online sites with site
 * flag 1 load asynchronously. Zip or rar archives extract the next entry to temp storage and open
 * it, either in a new VipImage or in the text viewer depending on its extension. NDZ files open
 * through callOpenNdzChapter. Plain bmp, jpg or png files are redrawn in place, and other files go
 * through TransferNextOrPrevImage. The archive, NDZ and non-image file routes finish this activity
 * after starting the next one.
 */
package com.tormelin.bookread.vipimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.compressfile.ArchiveOpener;
import com.tormelin.browser.compressfile.IndexedArchive;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.util.ClickGuard;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.IOException;

class NextChapterClickListener implements View.OnClickListener {
    final VipImage vipImage;

    NextChapterClickListener(VipImage vipImage) {
        this.vipImage = vipImage;
    }

    @Override
    public void onClick(View v) {
        // The menu is hidden first on every route, including those that only show a toast.
        vipImage.hideMenu();
        if (vipImage.isOnlineOrReadOnly() && vipImage.siteFlag == 1) {
            vipImage.goNextChapterAsync();
        } else if (vipImage.compressFilePath != null
                && (vipImage.compressFilePath.endsWith(".zip") || vipImage.compressFilePath.endsWith(".rar"))) {

            // filePosition indexes filePathList, which must be non-null on this route. At the last
            // index only the toast is shown and the position stays unchanged.
            if (vipImage.filePosition == vipImage.filePathList.size() - 1) {
                Toast.makeText(vipImage, vipImage.getString(R.string.last_chapter), Toast.LENGTH_SHORT).show();
            } else {
                // The position advances before extraction. If extraction fails, the position stays
                // advanced, but the activity finishes anyway.
                vipImage.filePosition = vipImage.filePosition + 1;
                String name = vipImage.filePathList.get(vipImage.filePosition);
                int chapterIndex = -1;

                String absolutePath;
                if (vipImage.compressFilePath.endsWith(".zip")) {
                    // For zip archives, compressEntryIds holds a decimal entry number at the same
                    // index as filePathList. A non-numeric value throws NumberFormatException
                    // here.
                    chapterIndex = Integer.parseInt(vipImage.compressEntryIds.get(vipImage.filePosition));
                    IndexedArchive zipFile = new IndexedArchive(vipImage.compressFilePath);
                    try {
                        // An IOException shows the unzip-failure toast and finishes without
                        // opening anything.
                        zipFile.extractEntry(name, name, chapterIndex);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(vipImage, vipImage.getString(R.string.unzip_fail), Toast.LENGTH_LONG).show();
                        vipImage.finish();
                        return;
                    }
                    // The zip path uses the list entry unchanged under /temp. The rar path below
                    // converts backslashes to the platform separator.
                    absolutePath = StoragePath.getPath("/temp/" + vipImage.filePathList.get(vipImage.filePosition));
                } else {
                    try {
                        ArchiveOpener.open(vipImage.compressFilePath).extractToTemp(name, false);
                    } catch (Exception e) {
                        Toast.makeText(vipImage, vipImage.getString(R.string.unzip_fail), Toast.LENGTH_LONG).show();
                        vipImage.finish();
                        return;
                    }
                    absolutePath = StoragePath.getFilePath("/temp/" + name.replace("\\", File.separator));
                }

                // The extension test on the extracted file decides between a new image viewer and
                // handing the archive to the text viewer.
                if (ClickGuard.isFileType(absolutePath, R.array.fileEndingImage)) {
                    Intent intent = new Intent(vipImage, VipImage.class);
                    intent.putStringArrayListExtra("fileList", vipImage.fileList);
                    intent.putExtra("absolutePath", absolutePath);
                    // scaleStep and rotateStep carry the current scale and rotation steps into the
                    // new viewer instance.
                    intent.putExtra("scaleStep", vipImage.scaleStep);
                    intent.putExtra("rotateSetp", vipImage.rotateStep);
                    Bundle extras = new Bundle();
                    // Both zip and rar are marked as RARBrowser. The bundle carries the full lists
                    // and the new position, which are the same fields this listener reads when
                    // stepping.
                    extras.putString("from", "RARBrowser");
                    extras.putBoolean("isFromHistory", true);
                    extras.putStringArrayList("filePathList", vipImage.filePathList);
                    extras.putStringArrayList("fileList", vipImage.fileList);
                    extras.putStringArrayList("compressEntryIdList", vipImage.compressEntryIds);
                    extras.putString("compressFileAbsolutePath", vipImage.compressFilePath);
                    extras.putInt("filePosition", vipImage.filePosition);
                    intent.putExtras(extras);
                    vipImage.startActivity(intent);
                    // The last chapter is saved with full progress
                    BookHistoryStore historyStore = BookDataManager.getHistoryStore();
                    // With 5 entries, moving to position 4 gives lastFlag 1 and saves progress
                    // 100; positions 0 to 3 save 0. For rar, chapterIndex is still -1 in the
                    // record.
                    int lastFlag = vipImage.filePosition < vipImage.filePathList.size() - 1 ? 0 : 1;
                    historyStore.saveHistory(vipImage.compressFilePath, name, chapterIndex, lastFlag != 0 ? 100 : 0);
                } else {
                    Intent intent = new Intent(vipImage, TextViewerActivity.class);
                    intent.putStringArrayListExtra("fileList", vipImage.fileList);
                    // Text entries receive the archive path rather than the extracted file, plus
                    // chapterIndex and chapterName to locate the entry.
                    intent.putExtra("absolutePath", vipImage.compressFilePath);
                    Bundle extras = new Bundle();
                    extras.putString("from", "RARBrowser");
                    extras.putBoolean("isFromHistory", true);
                    extras.putStringArrayList("filePathList", vipImage.filePathList);
                    extras.putStringArrayList("fileList", vipImage.fileList);
                    extras.putStringArrayList("compressEntryIdList", vipImage.compressEntryIds);
                    extras.putString("compressFileAbsolutePath", vipImage.compressFilePath);
                    extras.putInt("filePosition", vipImage.filePosition);
                    extras.putInt("chapterIndex", chapterIndex);
                    extras.putString("chapterName", name);
                    intent.putExtras(extras);
                    vipImage.startActivity(intent);
                }

                // Reached after either intent, so the newly started activity replaces this one.
                vipImage.finish();
            }
        } else if (vipImage.nextFile == null) {
            Toast.makeText(vipImage, vipImage.resources.getString(R.string.vipImage_label_lastVipPicAlready),
                    Toast.LENGTH_SHORT).show();
        } else if (vipImage.fromSource.equals("NDZ")) {
            VipImage.callOpenNdzChapter(vipImage, vipImage.nextFile);
            vipImage.finish();
            vipImage.finishRequested = true;
        } else {
            // filePath is switched to the next file and bookmarked with an empty second argument
            // before the display route is chosen.
            vipImage.filePath = vipImage.nextFile.getAbsolutePath();
            System.gc();
            vipImage.saveBookmark(vipImage.filePath, "");
            // Only names ending in bmp, jpg or png, in any letter case, are redrawn in place by
            // showImageHandler. All other files are handed to TransferNextOrPrevImage.
            if (vipImage.filePath.toLowerCase().endsWith("bmp")
                    || vipImage.filePath.toLowerCase().endsWith("jpg")
                    || vipImage.filePath.toLowerCase().endsWith("png")) {
                vipImage.showImageHandler.sendEmptyMessage(0);
                vipImage.finishRequested = true;
            } else {
                Intent intent = new Intent(vipImage, TransferNextOrPrevImage.class);
                Bundle extras = new Bundle();
                // The directory file list is forwarded only when the source is directory.
                if (vipImage.fromSource.equals("directory")) {
                    extras.putString("from", "directory");
                    extras.putStringArrayList("fileList", vipImage.directoryFiles);
                }
                extras.putString("absolutePath", vipImage.filePath);
                intent.putExtras(extras);
                vipImage.startActivity(intent);
                vipImage.finish();
                vipImage.finishRequested = true;
            }
        }
    }
}
