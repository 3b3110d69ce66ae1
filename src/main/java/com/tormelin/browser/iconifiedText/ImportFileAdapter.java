/*
 * Backs the file list of an import screen, which shows files and folders and, in selectable mode,
 * lets the user tick files not yet imported and then import or delete them. Three collections work
 * together: items holds the shown FileItems, importedPaths holds the shelf paths plus the paths in
 * the import history store, and selectedPaths holds the ticked paths and is shared with
 * CheckClickListener. Every change to the selection or to the stores ends in updateButtons, which
 * relabels and enables the select-all, delete and import buttons, followed by
 * notifyDataSetChanged. setButtons must run before setItems in selectable mode, and both must run
 * before the list is drawn or the selection is changed.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.shelfcache.BookHistoryStore;
import com.tormelin.shelfcache.BookShelfDbHelper;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class ImportFileAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Values for setSelectMode: MODE_NONE leaves selectedPaths alone, MODE_SELECT_ALL refills it,
	 * and MODE_DESELECT_ALL empties it.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_SELECT_ALL = 1;
	public static final int MODE_DESELECT_ALL = 2;

	private BookShelfDbHelper bookStore = BookDataManager.getHelper();
	private BookHistoryStore importStore = BookDataManager.getHistoryStore();
	private ArrayList<FileItem> items = null;
	/**
	 * Stays null in a non-selectable adapter until refreshImported runs. getView skips it through
	 * its !selectable check, but isImported, and through it updateButtons, needs it set.
	 */
	private HashSet<String> importedPaths = null;
	/**
	 * Package-visible so that CheckClickListener can add and remove paths directly. Its size feeds
	 * the label of the import button.
	 */
	ArrayList<String> selectedPaths = new ArrayList<String>();
	private Button selectAllButton;
	private Button deleteButton;
	private Button importButton;
	private int selectMode = MODE_NONE;
	/**
	 * Fixed at construction. When false, rows get no check box and no click handling, and
	 * importedPaths is not loaded up front.
	 */
	private boolean selectable = false;

	public void setButtons(Button selectAll, Button deleteButton,
			Button importButton) {
		this.selectAllButton = selectAll;
		this.deleteButton = deleteButton;
		this.importButton = importButton;
	}

	public int getSelectMode() {
		return selectMode;
	}

	/**
	 * Select-all picks each regular file that isImported rejects. For example, items holding a
	 * folder, one imported book and two new files leave selectedPaths with just the two new paths.
	 * MODE_NONE is stored too, and it only refreshes the buttons and the list.
	 */
	public void setSelectMode(int selectMode) {
		this.selectMode = selectMode;
		switch (this.selectMode) {
		case MODE_SELECT_ALL:
			selectedPaths.clear();
			for (FileItem item : items) {
				if (item.isRegularFile() && !isImported(item)) {
					selectedPaths.add(item.getPath());
				}
			}
			break;

		case MODE_DESELECT_ALL:
			selectedPaths.clear();
			break;

		default:
			break;
		}
		updateButtons();
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds importedPaths from the shelf database and the import history, then redraws, so rows
	 * of files imported since the last load show the imported label.
	 */
	public void refreshImported() {
		importedPaths = shelfPaths();
		importedPaths.addAll(importStore.getImportedPaths());
		updateButtons();
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list by reference, and deleteSelected later removes entries from it. In
	 * selectable mode the old selection is dropped, which needs the buttons to be set already. The
	 * list is not redrawn here.
	 */
	public void setItems(ArrayList<FileItem> items) {
		this.items = items;
		if (selectable) {
			selectedPaths.clear();
			updateButtons();
		}
	}

	/**
	 * In selectable mode importedPaths is loaded at once, so the first draw can already tell
	 * imported files from new ones.
	 */
	public ImportFileAdapter(Context context, boolean selectable) {
		this.selectable = selectable;
		this.context = context;
		if (selectable) {
			importedPaths = shelfPaths();
			importedPaths.addAll(importStore.getImportedPaths());
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches one row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById. CheckClickListener also holds it to change its row's icon and label.
	 */
	class ViewHolder {
		TextView discriptView;
		ImageView fileIcon;
		ImageView moreFile;
		TextView name;
		TextView importedLabel;
		LinearLayout rowLayout;

		void bindViews(View v) {
			discriptView = (TextView) v.findViewById(R.id.discript);
			importedLabel = (TextView) v.findViewById(R.id.check);
			fileIcon = (ImageView) v.findViewById(R.id.file_icon);
			moreFile = (ImageView) v.findViewById(R.id.more_file);
			name = (TextView) v.findViewById(R.id.name);
			rowLayout = (LinearLayout) v.findViewById(R.id.LinearLayout03);
			checkIcon = (TextView) v.findViewById(R.id.checkIcon);
		}

		TextView checkIcon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only new rows are inflated and bound. A recycled row brings its holder back through the
		// tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.file_list_item, null);
			viewHolder.bindViews(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FileItem fileItem = (FileItem) getItem(position);

		// Any exception while the row is being filled jumps to the catch, which leaves the row
		// blank.
		try {
			String title = fileItem.getNameWithoutExtension();
			// show paths on the storage card under the book store label
			if (title.contains("/sdcard/")) {
				// Drops the first 21 characters of the title wherever "/sdcard/" occurs and puts
				// the store label in front. A shorter title throws, and the catch clears the row.
				String suffix = title.substring(21);
				title = context.getString(R.string.common_label_bookStore)
						+ suffix;
			}
			viewHolder.fileIcon.setVisibility(View.VISIBLE);
			viewHolder.discriptView.setVisibility(View.VISIBLE);
			viewHolder.name.setVisibility(View.VISIBLE);
			viewHolder.name.setText(title);
			viewHolder.name.setTextSize(20);
			viewHolder.name.setSingleLine();
			viewHolder.name.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.fileIcon.setImageDrawable(fileItem.getIcon());
			// The icon skin depends on whether the path is a directory on disk, not on the item's
			// isRegularFile.
			SkinManager.getInstance().applyIconSkin(viewHolder.fileIcon,
					new File(fileItem.getPath()).isDirectory());
			viewHolder.moreFile.setImageResource(R.drawable.right_more_selector);
			SkinManager.getInstance().applyIconSkin(viewHolder.moreFile, false);
			String summary = fileItem.getSummary(context);

			viewHolder.discriptView.setText(summary);
			// Regular files never show the more arrow. The test below decides between the imported
			// label and a check box.
			if (fileItem.isRegularFile()) {// 文件
				viewHolder.moreFile.setVisibility(View.GONE);
				// A file is shown as imported when the adapter is not selectable, when its path is
				// in importedPaths, or when it lies under STORAGE_ROOT, the same test isImported
				// applies. In the non-selectable case nothing inside changes the row.
				if (!selectable
						|| importedPaths.contains(items.get(position).getPath())
						|| items
								.get(position)
								.getPath()
								.startsWith(
										FileBrowser.STORAGE_ROOT)) {

					if (selectable) {
						viewHolder.checkIcon.setVisibility(View.GONE);
						viewHolder.importedLabel.setVisibility(View.VISIBLE);
						viewHolder.importedLabel
								.setBackgroundResource(R.color.android_white);
						SkinManager.getInstance().applySkin(viewHolder.checkIcon,
								ViewFlags.BUTTON, false);
						viewHolder.importedLabel
								.setText(R.string.file_been_imported);
						viewHolder.importedLabel.setTextSize(18);
						viewHolder.importedLabel.setTextColor(context
								.getResources().getColor(R.color.alpha_gray));
						// The listener must be cleared because rows are recycled. Without this, a
						// row that last showed a new file would keep toggling that file's path.
						viewHolder.rowLayout.setOnClickListener(null);
						viewHolder.rowLayout.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.rowLayout.setVisibility(View.VISIBLE);
					if (selectable) {
						viewHolder.checkIcon.setVisibility(View.VISIBLE);
						viewHolder.importedLabel.setVisibility(View.GONE);
						// The drawable is read from selectedPaths on every bind, so recycled rows
						// and select-all redraws show the current state. A new listener binds this
						// row's holder and file each time.
						viewHolder.checkIcon
								.setBackgroundResource(selectedPaths
										.contains(items.get(position).getPath()) ? R.drawable.checkbox_2_sel
										: R.drawable.checkbox_2_unsel);
						SkinManager.getInstance().applySkin(viewHolder.checkIcon,
								ViewFlags.BUTTON, false);
						viewHolder.rowLayout
								.setOnClickListener(new CheckClickListener(this,
										fileItem, viewHolder));
					}
				}
			} else {// 文件夹
				viewHolder.moreFile.setVisibility(View.VISIBLE);
				// Folders hide the whole check area and show the more arrow, so they get no check
				// box.
				viewHolder.rowLayout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			// Clears text, the listener and the check area so that a half-filled recycled row
			// shows nothing stale and reacts to no click.
			viewHolder.name.setText("");
			viewHolder.discriptView.setText("");
			viewHolder.moreFile.setVisibility(View.GONE);
			viewHolder.rowLayout.setOnClickListener(null);
			viewHolder.rowLayout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Records the selected paths in the import history and reloads importedPaths, so those rows
	 * redraw as imported. It then adds the paths to the bookshelf and clears the selection. With
	 * nothing selected, only the waiting dialog is shown and hidden. The context must be a
	 * BaseActivity.
	 */
	public void importSelected() {
		((BaseActivity) context).showWaiting(R.string.import_display, true);
		if (selectedPaths.size() > 0) {
			importStore.addPaths(selectedPaths);
			importedPaths = shelfPaths();
			importedPaths.addAll(importStore.getImportedPaths());
			BookshelfManager.insertNewPaths(selectedPaths);
			// Cleared only after both stores have received it, since the same list object is
			// passed to each.
			selectedPaths.clear();
		}
		((BaseActivity) context).hideWaiting();
		((BaseActivity) context).getWaiting().setProgress(0);
		updateButtons();
		notifyDataSetChanged();
	}

	/**
	 * Removes the selected paths from the shelf database and the import history and reloads
	 * importedPaths. Then, for each path, it drops the first item with that path from items and
	 * deletes the file if it exists on disk. Items with a null path are skipped.
	 */
	public void deleteSelected() {

		((BaseActivity) context).showWaiting(R.string.filedeleteprogresslabel, true);
		if (selectedPaths.size() > 0) {
			bookStore.deletePaths(selectedPaths);
			importStore.deletePaths(selectedPaths);
			importedPaths = shelfPaths();
			importedPaths.addAll(importStore.getImportedPaths());

			for (String path : selectedPaths) {
				// itemSize is read before any removal for this path. The break right after remove
				// stops the loop before it can index past the shortened list.
				int itemSize = items.size();
				for (int i = 0; i < itemSize; i++) {
					if (items.get(i).getPath() == null)
						continue;
					if (items.get(i).getPath().equals(path)) {
						items.remove(i);
						break;
					}
				}

				File file = new File(path);
				if (file != null && file.exists()) {
					file.delete();
				}
			}

			selectedPaths.clear();
		}
		((BaseActivity) context).hideWaiting();
		((BaseActivity) context).getWaiting().setProgress(0);
		updateButtons();
		notifyDataSetChanged();
	}

	/**
	 * True only when at least one selectable file exists and every selectable file is selected.
	 * For example, a list holding only folders and imported books gives false, so the button then
	 * reads select all.
	 */
	public boolean isAllSelected() {
		boolean result = false;
		for (FileItem item : items) {
			if (item.isRegularFile() && !isImported(item)) {
				if (!selectedPaths.contains(item.getPath())) {
					result = false;
					break;
				}
				result = true;
			}
		}

		return result;
	}

	/**
	 * True when no regular file is left to import, which includes an empty list. updateButtons
	 * then disables all three buttons.
	 */
	public boolean isAllImported() {
		boolean result = true;
		for (FileItem item : items) {
			if (item.isRegularFile() && !isImported(item)) {
				result = false;
				break;
			}
		}

		return result;
	}

	public boolean isSelectionEmpty() {
		return selectedPaths.isEmpty();
	}

	/**
	 * Reads items and selectedPaths and needs setButtons to have run. The import label is
	 * formatted with the count and then edited: at 0 the text "(0)" is cut out, and from 50 up the
	 * count is replaced with "50+", so 73 shows as 50+.
	 */
	final void updateButtons() {
		Resources res = context.getResources();
		String importAllStr = res.getString(R.string.import_all_books,
				selectedPaths.size());

		if (selectedPaths.size() == 0) {
			importButton.setText(importAllStr.replace("(0)", ""));
		} else if (selectedPaths.size() >= 50) {
			importButton.setText(importAllStr.replace("" + selectedPaths.size(),
					"50+"));
		} else {
			importButton.setText(importAllStr);
		}

		// Select-all turns into cancel-all once every selectable file is ticked.
		if (isAllSelected()) {
			selectAllButton
					.setText(res.getString(R.string.cancel_all_label));
		} else {
			selectAllButton.setText(res.getString(R.string.select_all_label));
		}

		// With nothing left to import, every button is disabled whatever the selection holds.
		// Otherwise select-all stays enabled, and delete and import follow whether anything is
		// selected.
		if (isAllImported()) {
			selectAllButton.setBackgroundResource(R.drawable.book_import_disable);
			SkinManager.getInstance().applySkin(selectAllButton, ViewFlags.BUTTON,
					false);
			selectAllButton.setEnabled(false);
			deleteButton.setBackgroundResource(R.drawable.book_import_disable);
			SkinManager.getInstance().applySkin(deleteButton, ViewFlags.BUTTON, false);
			deleteButton.setEnabled(false);
			importButton.setBackgroundResource(R.drawable.book_import_disable);
			SkinManager.getInstance().applySkin(importButton, ViewFlags.BUTTON, false);
			importButton.setEnabled(false);
		} else {
			selectAllButton
					.setBackgroundResource(R.drawable.book_import_button_selector);
			SkinManager.getInstance().applySkin(selectAllButton, ViewFlags.BUTTON,
					false);
			selectAllButton.setEnabled(true);

			if (this.isSelectionEmpty()) {
				deleteButton
						.setBackgroundResource(R.drawable.book_import_disable);
				SkinManager.getInstance().applySkin(deleteButton, ViewFlags.BUTTON,
						false);
				deleteButton.setEnabled(false);
				importButton
						.setBackgroundResource(R.drawable.book_import_disable);
				SkinManager.getInstance().applySkin(importButton, ViewFlags.BUTTON,
						false);
				importButton.setEnabled(false);
			} else {
				deleteButton
						.setBackgroundResource(R.drawable.book_import_button_selector);
				SkinManager.getInstance().applySkin(deleteButton, ViewFlags.BUTTON,
						false);
				deleteButton.setEnabled(true);
				importButton
						.setBackgroundResource(R.drawable.book_import_button_selector);
				SkinManager.getInstance().applySkin(importButton, ViewFlags.BUTTON,
						false);
				importButton.setEnabled(true);
			}
		}
	}

	public void sortItems(int sortType) {
		try {
			// sortType chooses the PinyinComparator order. If an exception occurs, it is caught
			// and the list is not redrawn.
			Collections.sort(items, new PinyinComparator(sortType));
			notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/** A file counts as imported when it is in importedPaths or lies under STORAGE_ROOT. */
	private boolean isImported(FileItem item) {
		String path = item.getPath();
		return importedPaths.contains(path)
				|| (path != null && path.startsWith(FileBrowser.STORAGE_ROOT));
	}

	/** Paths of the books on the shelf (the keys of BookShelfDbHelper.getAllPaths, which may be null). */
	private HashSet<String> shelfPaths() {
		HashSet<String> paths = new HashSet<String>();
		HashMap<String, String> map = bookStore.getAllPaths();
		if (map != null) {
			paths.addAll(map.keySet());
		}
		return paths;
	}
}
