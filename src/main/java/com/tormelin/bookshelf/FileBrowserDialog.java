/*
 * Drives a file browser inside a ListView: it lists a directory, or a set of search results, as
 * FileItem rows, opens files or enters folders on click, and offers rename, create-folder, delete
 * and open-with through an operations menu. Directory loading is handed to FileListLoader through
 * activity.showWaiting, and showFiles or populate fills items and a fresh ImportFileAdapter from a
 * File array. currentDir, items, selectedIndex and deleteSource are shared with the listener and
 * task classes, which read them to find the target of an operation, so items must match the rows
 * the ListView shows.
 */
package com.tormelin.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.browser.iconifiedText.ImportFileAdapter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.changdulib.util.StringUtil2;
import com.tormelin.common.stat.StatCounter;
import com.tormelin.common.view.MaxLengthWatcher;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.download.IDownloadService;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 文件浏览helper类
 */
public class FileBrowserDialog {
	/** 当前目录改变的通知 */
	public interface OnPathChangeListener {
		void onPathChanged(String path);

		void onDirectoryChanged(File dir);
	}


	/**
	 * Codes that performOperation dispatches on; toOperation turns a tapped menu row into one of
	 * these.
	 */
	public static final int OP_OPEN = 0;
	public static final int OP_RENAME = 1;
	public static final int OP_CREATE_FOLDER = 2;
	public static final int OP_DELETE = 3;
	public static final int OP_OPEN_WITH = 4;

	/**
	 * DeleteTask and RenameTask2 send MSG_DELETE_DONE to have FileListHandler reload the listing.
	 */
	static final int MSG_DELETE_DONE = 7030;
	/**
	 * Carries pendingFiles as the message object when posted by refreshList.
	 */
	static final int MSG_LIST_REFRESH = 7040;

	BaseActivity activity;
	private ListView listView = null;
	private File lastFile = null;
	/**
	 * Row restored by restoreSelection; set when a clicked target exists and when showFiles picks
	 * the nearest entry.
	 */
	int selectedPosition = -1;

	/**
	 * Acts only once lastFile is set, which happens when openFile enters a directory.
	 */
	public void restoreSelection() {
		if (lastFile != null)
			listView.setSelection(selectedPosition);
	}

	/**
	 * Rows in display order; click indexes and selectedIndex point into this list, and in search
	 * mode row 0 is the result-count header.
	 */
	ArrayList<FileItem> items = new ArrayList<FileItem>();
	File currentDir;

	File[] pendingFiles;
	List<Object> dataList;
	/**
	 * Row that showItemMenu, performOperation and the delete and rename paths act on; it must be a
	 * valid index into items.
	 */
	int selectedIndex = 0;

	/**
	 * When true, rows hold full paths and row 0 is a header, so paths come from getPath instead of
	 * currentDir plus title, and entering a folder leaves currentDir unchanged.
	 */
	boolean isSearchResult;
	boolean longPressed = false;
	/**
	 * Blocks a second click while one is being handled; each exit of onItemClick and openFile
	 * clears it again.
	 */
	boolean isOpening = false;
	private boolean pendingRefresh = false;
	String filterText = null;
	/** 搜索结果列出的文件类型（FileBrowserHelper 的类型编号），-1 为全部 */
	int filterType = -1;
	/**
	 * Mutes only the onDirectoryChanged call inside populate.
	 */
	private boolean suppressCallback = false;
	private OnPathChangeListener pathListener = null;
	/**
	 * A folder with this exact name gets the library folder menu even outside the library path.
	 */
	private String appFolderName = "AndroidReader";
	FileBrowserHelper helper;
	ChangduDialog operationDialog = null;
	IDownloadService downloadService;

	public FileBrowserDialog(BaseActivity activity) {
		this.activity = activity;
		this.helper = FileBrowserHelper.create(this.activity);
	}

	/**
	 * The argument is not read; the refresh happens only when the current adapter is an
	 * ImportFileAdapter.
	 */
	public void notifyAdapterChanged(boolean interactive) {
		if (listView != null) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter != null && adapter instanceof ImportFileAdapter) {
				((ImportFileAdapter) adapter).notifyDataSetChanged();
			}
		}
	}

	public void setIdle(boolean isIdle) {
	}

	public void setDownloadService(IDownloadService downloadService) {
		this.downloadService = downloadService;
	}

	public void setSuppressCallback(boolean isSuppress) {
		this.suppressCallback = isSuppress;
	}

	public void setSearchResult(boolean result) {
		this.isSearchResult = result;
	}

	public void setFilterText(String text) {
		this.filterText = text;
	}

	private AdapterView.OnItemLongClickListener itemLongClickListener = new BrowserItemLongClickListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new FileItemClickListener(this);

	public void setPathListener(OnPathChangeListener listener) {
		this.pathListener = listener;
	}

	public File getCurrentDir() {
		return currentDir;
	}

	public boolean isRestricted() {
		return FileBrowserHelper.isRestrictedFolder(currentDir);
	}

	/**
	 * Sets the list's look and listeners, then opens root; a listener registered beforehand
	 * receives onPathChanged and onDirectoryChanged for root after openFile has run.
	 */
	public void init(ListView listView, File root) {
		this.listView = listView;
		listView.setSelection(-1);
		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
		listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setFooterDividersEnabled(true);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setFastScrollEnabled(true);
		// Must be set before openFile, whose directory branch copies currentDir into lastFile.
		currentDir = root;
		openFile(root);
		if (pathListener != null) {
			pathListener.onPathChanged(currentDir.getAbsolutePath());
		}
		if (pathListener != null) {
			pathListener.onDirectoryChanged(currentDir);
		}
	}

	/**
	 * Builds the listing directly from an already read array: folders and files are split, sorted
	 * and merged into items. Unlike showFiles, it adds no search header, keeps hidden folders and
	 * does not move the selection to a matching entry.
	 */
	public void populate(ListView listView, File root, File[] files) {
		this.currentDir = root;
		if (pathListener != null) {
			pathListener.onPathChanged(currentDir.getAbsolutePath());
		}
		this.listView = listView;
		ArrayList<FileItem> myFolderDatas = new ArrayList<FileItem>();
		ArrayList<FileItem> myListDatas = new ArrayList<FileItem>();
		items.clear();

		ImportFileAdapter fileAdapter = new ImportFileAdapter(activity, false);

		final File currentPath = currentDir;
		// This call can be muted with setSuppressCallback, while onPathChanged above fires
		// whenever a listener is set.
		if (!suppressCallback && pathListener != null) {
			pathListener.onDirectoryChanged(currentPath);
		}

		ArrayList<File> displayFiles = new ArrayList<File>();
		ArrayList<File> folderFiles = new ArrayList<File>();

		FileBrowserHelper.splitAndSortFiles(root, files, displayFiles, folderFiles);

		FileBrowserHelper.populateFolders(folderFiles, myFolderDatas, lastFile, true);
		FileBrowserHelper.populateFiles(displayFiles, myListDatas, lastFile, true);
		FileBrowserHelper.mergeItemLists(items, myListDatas, myFolderDatas);

		fileAdapter.setItems(items);

		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);
		listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
		listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setFooterDividersEnabled(true);
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(fileAdapter);
		listView.setSelection(-1);
		myFolderDatas.clear();
		myListDatas.clear();
	}

	// 点击列表回调
	void onItemClick(final int index) {
		// Index 0 of a search listing is the count header and is never opened; a click while
		// isOpening is set is dropped.
		if (!isOpening && !(isSearchResult && index == 0)) {
			isOpening = true;
			String title = items.get(index).getTitle();
			// The up row is recognised by its localised title text, so any row with exactly that
			// title navigates up.
			if (title.equals(activity.getString(R.string.menu_up_level))) {
				goUp();
				isOpening = false;
			} else {
				File targetFile;
				if (isSearchResult) {
					targetFile = new File(items.get(index).getPath());
				} else {
					// Example: currentDir /sdcard/books and title a.txt give /sdcard/books/a.txt.
					targetFile = new File(currentDir.getAbsolutePath() + '/' + title);
				}
				if (targetFile.exists()) {
					selectedPosition = index;
					openFile(targetFile);
				} else if (index > 0) {
					Toast.makeText(activity, activity.getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
					isOpening = false;
				} else {
					isOpening = false;
				}
			}
		}
	}

	/**
	 * 打开文件，或显示子目录内容
	 *
	 * @param targetFile
	 *            要打开的文件或子目录
	 */
	public void openFile(final File targetFile) {
		// A null or missing target shows a toast and clears isOpening, so the list stays
		// clickable.
		if (targetFile == null || !targetFile.exists()) {
			Toast.makeText(activity, R.string.file_not_exist, Toast.LENGTH_LONG).show();
			isOpening = false;
			return;
		}
		String lowerPath = targetFile.getName().toLowerCase();
		// Counts entries whose name starts with readme in any letter case.
		if (lowerPath.startsWith("readme")) {
			StatCounter.add(27, 0);
		}
		if (targetFile.isDirectory()) {
			// lastFile is passed to populateFolders and populateFiles for the next listing, whose
			// result chooses the initial selection.
			lastFile = currentDir;
			// In search mode currentDir stays where it was, so the shown path and the
			// currentDir-based paths do not follow the opened folder.
			currentDir = isSearchResult ? currentDir : targetFile;
			if (pathListener != null) {
				pathListener.onPathChanged(currentDir.getAbsolutePath());
			}
			lowerPath = targetFile.getAbsolutePath().toLowerCase();
			// Both sides are lower-cased, so the download and txt folders under the primary or
			// secondary root are counted whatever their letter case.
			if (lowerPath.equals((ChapterPathResolver.primaryRoot + ChapterPathResolver.getPrimaryDir()).toLowerCase() + "/download")
					|| lowerPath.equals((ChapterPathResolver.secondaryRoot + ChapterPathResolver.getSecondaryDir()).toLowerCase() + "/download")) {
				StatCounter.add(25, 0);
			} else if (lowerPath.equals((ChapterPathResolver.primaryRoot + ChapterPathResolver.getPrimaryDir()).toLowerCase() + "txt")
					|| lowerPath.equals((ChapterPathResolver.secondaryRoot + ChapterPathResolver.getSecondaryDir()).toLowerCase() + "txt")) {
				StatCounter.add(26, 0);
			}
			// The listing is built by FileListLoader through activity.showWaiting, not in this
			// method.
			activity.showWaiting(new FileListLoader(this, targetFile));
			BookshelfManager.removeFile(targetFile);
		} else {
			// Files go to FileBrowserHelper.openFile; when the current root is the primary root,
			// the folder is saved as last_accessPath in the setting preferences unless it lies
			// under the secondary root.
			helper.openFile(targetFile);
			if (ChapterPathResolver.getCurrentRoot()
					.equals(ChapterPathResolver.primaryRoot + ChapterPathResolver.getPrimaryDir())) {
				String dirPath = currentDir.getAbsolutePath();
				if (!dirPath.toLowerCase().startsWith(
						(ChapterPathResolver.secondaryRoot + ChapterPathResolver.getSecondaryDir())
								.toLowerCase())) {
					activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
							.putString("last_accessPath", dirPath).commit();
				}
			}
		}
		isOpening = false;
	}

	/**
	 * A null old listing counts as unchanged; otherwise a null new listing, a different length, a
	 * different canonical path at the same index or an IOException counts as changed. Order
	 * matters: [a, b] against [b, a] is a change.
	 */
	private boolean filesChanged(File[] currentListing, File[] oldListing) {
		if (oldListing == null) {
			return false;
		} else {
			if (currentListing == null || currentListing.length != oldListing.length) {
				return true;
			}
			for (int index = 0; index < oldListing.length; index++) {
				try {
					if (!currentListing[index].getCanonicalPath().equals(oldListing[index].getCanonicalPath())) {
						return true;
					}
				} catch (IOException e) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Posts pendingFiles, which may be null, for the handler to process.
	 */
	public void refreshList() {
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(MSG_LIST_REFRESH, pendingFiles));
		}
	}

	/**
	 * Returns the parent folder, or null when currentDir has no parent. A restricted folder is not
	 * left: only its path is saved to last_accessPath (under the same root rules as openFile) and
	 * a GC is requested. Any other folder opens its parent through openFile, which reloads the
	 * list.
	 */
	public File goUp() {
		File targetDir = null;
		if (currentDir.getParent() != null) {
			targetDir = currentDir.getParentFile();
			if (FileBrowserHelper.isRestrictedFolder(currentDir)) {
				String path = ChapterPathResolver.getCurrentRoot();
				if (path.equals(ChapterPathResolver.primaryRoot + ChapterPathResolver.getPrimaryDir())) {
					String dirPath = currentDir.getAbsolutePath();
					if (!dirPath.toLowerCase().startsWith(
							(ChapterPathResolver.secondaryRoot + ChapterPathResolver.getSecondaryDir()).toLowerCase())) {
						activity.getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
								.putString("last_accessPath", dirPath).commit();
					}
					System.gc();
				}
			} else {
				openFile(currentDir.getParentFile());
			}
		}
		return targetDir;
	}

	/**
	 * Picks the menu resource: special storage-root folders get fileoperations_2; paths containing
	 * the library path get fileoperations_3 or a fileoperations_1 variant; other folders get
	 * fileoperations_3 only when named appFolderName. An empty path shows no menu, and an
	 * out-of-range index shows an error toast.
	 */
	final void showItemMenu() {
		if (selectedIndex >= 0 && selectedIndex < items.size()) {
			FileItem data = items.get(selectedIndex);
			String title = data.getTitle();
			if (isSpecialFolderName(title)) {
				showOperationDialog(R.array.fileoperations_2);
			} else {
				String path = data.getPath();
				if (!StringUtil2.isEmpty(path)) {
					File targetFile = new File(path);
					// Drops the first four characters of the current root, so the root must be at
					// least four characters long. Example: /mnt/sdcard/Reader gives
					// /sdcard/Reader/.
					String commonPath = ChapterPathResolver.getCurrentRoot().substring(4) + "/";
					if (path.indexOf(commonPath) != -1) {
						if (targetFile.isDirectory()) {
							showOperationDialog(R.array.fileoperations_3);
						} else {
							showOperationDialog(isSearchResult ? R.array.fileoperations_1_wholesearch : R.array.fileoperations_1);
						}
					} else {
						if (targetFile.isDirectory()) {
							showOperationDialog(title.equals(appFolderName) ? R.array.fileoperations_3 : R.array.fileoperations_not_lib_folder);
						} else {
							showOperationDialog(isSearchResult ? R.array.fileoperations_not_lib_file_wholesearch : R.array.fileoperations_not_lib_file);
						}
					}
				}
			}
		} else {
			Toast.makeText(activity, activity.getString(R.string.operation_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Turns the tapped row into an OP_ code. Example: in fileoperations_1_wholesearch, row 0 gives
	 * 1, row 1 gives 3 and row 2 gives 4, skipping OP_CREATE_FOLDER; in
	 * fileoperations_not_lib_file_wholesearch, rows 0 and 1 stay as they are and row 2 becomes 3.
	 * Other menus return the row unchanged.
	 */
	int toOperation(int menuId, int which) {
		switch (menuId) {
			case R.array.fileoperations_1:
				which += 1;
				break;
			case R.array.fileoperations_1_wholesearch:
				which += (which + 1) > 1 ? 2 : 1;
				break;
			case R.array.fileoperations_3:
				which += 1;
				break;
			case R.array.fileoperations_not_lib_file:
				which += 1;
				break;
			case R.array.fileoperations_not_lib_folder:
				which += 1;
				break;
			case R.array.fileoperations_not_lib_file_wholesearch:
				if (which > 1)
					which += 1;
				break;
			default:
				break;
		}
		return which;
	}

	/**
	 * The dialog is kept in operationDialog, and its dismiss listener is attached after show.
	 */
	private void showOperationDialog(final int menuId) {
		operationDialog = new ChangduDialog.AlertDialogBuilder(activity)
				.setTitle(R.string.fileoperationtitle)
				.setItems(
						menuId,
						new FileOperationClickListener(this, menuId))
				.setNegativeButton(R.string.cancel, dismissListener).create();
		operationDialog.show();
		operationDialog.setOnDismissListener(new DialogDismissListener3(this));
	}

	/**
	 * OP_OPEN and unknown codes do nothing here, and .ndl and .ndb names are refused for renaming
	 * in any letter case.
	 */
	void performOperation(int operation) {
		if (operation == OP_RENAME) {
			String filename = items.get(selectedIndex).getTitle();
			if (filename.toLowerCase().endsWith(".ndl")
					|| filename.toLowerCase().endsWith(".ndb")) {
				Toast.makeText(activity, R.string.hint_rename_bookonline,
						Toast.LENGTH_LONG).show();
			} else {
				// The dialog is shown first, so its layout is in place when the EditText is looked
				// up below.
				Dialog dialog = createRenameDialog();
				dialog.show();
				if (selectedIndex >= 0 && selectedIndex < items.size()) {
					String fullPath = currentDir + "/" + filename;
					File fileEntry = new File(fullPath);
					boolean isdirectory = fileEntry.isDirectory();
					String filenameShow = filename;
					// Only files lose their last extension: book.v2.txt shows as book.v2, while
					// folders keep their full name; the cursor is then placed at the end.
					if (!isdirectory) {
						int dotPos = filename.lastIndexOf(".");
						if (dotPos >= 0) {
							filenameShow = filename.substring(0, dotPos);
						}
					}
					EditText editText = (EditText) dialog.findViewById(R.id.newfilename);
					editText.setText(filenameShow);
					Selection.setSelection(editText.getText(), editText
							.getText().length());
				} else {
					dialog.dismiss();
					Toast.makeText(activity, R.string.operation_error, Toast.LENGTH_LONG).show();
				}
			}
		} else if (operation == OP_CREATE_FOLDER) {
			// Creating a folder is refused in search mode, because the rows do not belong to one
			// currentDir.
			if (isSearchResult) {
				Toast.makeText(activity, R.string.operate_invalid, Toast.LENGTH_SHORT).show();
			} else {
				createFolderDialog().show();
			}
		} else if (operation == OP_DELETE) {
			createDeleteDialog().show();
		} else if (operation == OP_OPEN_WITH) {
			String path = items.get(selectedIndex).getPath();
			File f = new File(path);
			BookFileHelper.openWith(activity, f);
		}
	}

	/**
	 * With the input limit on, names are capped at 255 characters; confirm goes to
	 * NewFolderClickListener and cancel to KeyboardHideClickListener.
	 */
	final Dialog createFolderDialog() {
		LinearLayout layout = (LinearLayout) View.inflate(activity, R.layout.createfolderview, null);
		final EditText newfoldername = (EditText) layout.findViewById(R.id.newfoldername);
		if (AppConfig.getInstance().isInputLengthLimited()) {
			newfoldername.addTextChangedListener(new MaxLengthWatcher(newfoldername, 255));
		}
		return new ChangduDialog.AlertDialogBuilder(activity)
				.setTitle(R.string.createfolderlabel)
				.setView(layout)
				.setPositiveButton(R.string.common_btn_confirm,
						new NewFolderClickListener(this, newfoldername))
				.setNegativeButton(R.string.cancel,
						new KeyboardHideClickListener(this, newfoldername)).create();
	}

	/**
	 * Resolves the path the same way DeleteTask does and shows BookFileHelper.getDeleteHint as the
	 * message. For paths under FileBrowser.STORAGE_ROOT it adds a toggle row and resets
	 * deleteSource to false each time; for other paths deleteSource keeps its earlier value, which
	 * starts as true.
	 */
	private Dialog createDeleteDialog() {
		String filename;
		if (isSearchResult) {
			filename = items.get(selectedIndex).getPath();
		} else {
			filename = items.get(selectedIndex).getTitle();
			filename = currentDir + "/" + filename;
		}
		File f = new File(filename);
		String message = BookFileHelper.getDeleteHint(f, activity);
		LinearLayout ll = new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(activity);
		int color = activity.getResources().getColor(R.color.common_black);
		tv.setTextColor(color);
		tv.setTextSize(20);
		tv.setPadding(20, 10, 10, 10);
		tv.setText(message);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		ll.addView(tv, lp);
		SkinManager.getInstance().applySkin(tv, 2, false);
		if (f.getAbsolutePath().startsWith(FileBrowser.STORAGE_ROOT)) {
			LinearLayout lineLayout = new LinearLayout(activity);
			lineLayout.setOrientation(LinearLayout.HORIZONTAL);
			deleteSource = false;
			TextView textView = new TextView(activity);
			int textColor = activity.getResources().getColor(R.color.common_black);
			textView.setTextColor(textColor);
			textView.setTextSize(16);
			textView.setPadding(20, 10, 10, 10);
			textView.setText(activity.getResources().getString(R.string.hint_deletebook_resource));
			lineLayout.addView(textView, lp);
			SkinManager.getInstance().applySkin(textView, 2, false);

			// The checkbox is a TextView whose background shows the state; it starts unselected,
			// matching deleteSource being false.
			checkBox = new TextView(activity);
			checkBox.setBackgroundResource(R.drawable.checkbox_2_unsel);
			checkBox.setPadding(10, 10, 10, 20);
			lineLayout.addView(checkBox, lp);
			SkinManager.getInstance().applySkin(checkBox, 8, false);

			lineLayout.setOnClickListener(checkBoxClickListener);
			ll.addView(lineLayout, lp);
		}

		return new ChangduDialog.AlertDialogBuilder(activity)
				.setTitle(R.string.delete_hint)
				.setView(ll)
				.setPositiveButton(R.string.common_btn_confirm,
						new BrowserDeleteConfirmListener(this, f))
				.setNegativeButton(R.string.cancel, new EmptyClickListener(this)).create();
	}

	/**
	 * Read by DeleteTask when it runs; true unless a storage-root delete dialog or the toggle
	 * changes it.
	 */
	boolean deleteSource = true;
	TextView checkBox = null;
	private View.OnClickListener checkBoxClickListener = new CheckboxClickListener(this);

	/**
	 * Uses the same 255-character cap as the folder dialog; confirm goes to RenameClickListener.
	 */
	private Dialog createRenameDialog() {
		LinearLayout layout = (LinearLayout) View.inflate(activity, R.layout.filerenameview, null);
		final EditText newFilename = (EditText) layout.findViewById(R.id.newfilename);
		if (AppConfig.getInstance().isInputLengthLimited()) {
			newFilename.addTextChangedListener(new MaxLengthWatcher(newFilename, 255));
		}
		SkinManager.getInstance().applyEditTextSkin(newFilename, false);
		return new ChangduDialog.AlertDialogBuilder(activity)
				.setTitle(R.string.filerenamelabel)
				.setView(layout)
				.setPositiveButton(R.string.common_btn_confirm,
						new RenameClickListener(this, newFilename))
				.setNegativeButton(R.string.cancel,
						new CancelClickListener(this, newFilename)).create();
	}

	/**
	 * Receives MSG_DELETE_DONE from DeleteTask and MSG_LIST_REFRESH from refreshList.
	 */
	Handler handler = new FileListHandler(this);

	private DialogInterface.OnClickListener dismissListener = new DismissClickListener(this);

	/**
	 * In search mode a header row with the count of listFile is added first; the count is taken
	 * before hidden folders are removed, so it can exceed the rows shown. listFile must not be
	 * null there.
	 */
	void showFiles(File[] listFile) {
		ArrayList<FileItem> myFolderDatas = new ArrayList<FileItem>();
		ArrayList<FileItem> myListDatas = new ArrayList<FileItem>();
		items.clear();
		File currentPath = null;
		if (isSearchResult) {
			// 创建标题
			int count = listFile.length;
			String text = activity.getString(R.string.title_hint_result, count, "");
			FileItem data = new FileItem(null, text, null);
			items.add(data);
		} else if (pathListener != null) {
			currentPath = currentDir;
			pathListener.onDirectoryChanged(currentPath);
		}
		long time = System.currentTimeMillis();

		ArrayList<File> displayList = new ArrayList<File>();
		ArrayList<File> folderList = new ArrayList<File>();
		// Search results are split relative to the current root, because currentDir does not
		// describe them.
		FileBrowserHelper.splitAndSortFiles(isSearchResult ? new File(ChapterPathResolver.getCurrentRoot()) : currentDir, listFile, displayList, folderList);

		String nearestFile = FileBrowserHelper.populateFolders(folderList, myFolderDatas, lastFile, true);

		// Only folder rows are filtered; file rows are not checked.
		removeHiddenItems(myFolderDatas);

		String fileMatch = FileBrowserHelper.populateFiles(displayList, myListDatas, lastFile, true);

		FileBrowserHelper.mergeItemLists(items, myListDatas, myFolderDatas);

		// A matching folder wins over a matching file, and an empty match becomes null.
		if (TextUtils.isEmpty(nearestFile)) {
			nearestFile = TextUtils.isEmpty(fileMatch) ? null : fileMatch;
		}

		int position = FileBrowserHelper.indexOfItemName(items, nearestFile);
		int dirCount = myFolderDatas.size();
		int fileCount = myListDatas.size();
		time = System.currentTimeMillis() - time;
		Logger.debug(": sort= " + time + "ms, [D=" + dirCount + ", F=" + fileCount + "].");
		ImportFileAdapter fileAdapter = new ImportFileAdapter(activity, false);

		fileAdapter.setItems(items);
		listView.setAdapter(fileAdapter);

		// With no match the first row is selected, which is the header in search mode.
		if (position == -1) {
			position = 0;
		}
		selectedPosition = position;
		listView.setSelection(position);
		myFolderDatas.clear();
		myListDatas.clear();
	}

	/**
	 * Drops folder rows whose path ends with any bookShelfNotShow entry. This is a suffix match,
	 * so an entry covers also hides a path ending in mycovers. Rows are removed through the
	 * iterator while the list is being walked.
	 */
	private void removeHiddenItems(ArrayList<FileItem> items) {
		if (items != null && items.size() != 0) {
			String[] notShowFiles = activity.getResources().getStringArray(R.array.bookShelfNotShow);
			if (notShowFiles != null) {
				FileItem item = null;
				for (Iterator<FileItem> iter = items.iterator(); iter.hasNext(); ) {
					item = iter.next();
					for (String file : notShowFiles) {
						if (item.getPath().endsWith(file)) {
							iter.remove();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Applies only when currentDir's absolute path ends with STORAGE_ROOT. Names are compared
	 * case-sensitively, except the readme prefix, which matches in any letter case.
	 */
	private boolean isSpecialFolderName(String title) {
		boolean ret = false;
		if (currentDir.getAbsolutePath().endsWith(FileBrowser.STORAGE_ROOT)) {
			if (title.equals("Images")) {
				ret = true;
			} else if (title.equals("RSS")) {
				ret = true;
			} else if (title.equals("TXT")) {
				ret = true;
			} else if (title.equals("covers")) {
				ret = true;
			} else if (title.equals("download")) {
				ret = true;
			} else if (title.toLowerCase().startsWith("readme")) {
				ret = true;
			}
		}
		return ret;
	}

	public void setDataList(List<Object> dataList) {
		this.dataList = dataList;
	}
}
