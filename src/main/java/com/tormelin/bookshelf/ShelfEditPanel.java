/*
 * Drives the bookshelf's edit overlay inside BookShelfActivity. For a selected book it offers name
 * editing, a choice among cover slots and push toggles; for a selected folder it lists that
 * folder's books in grid rows; showFolderPanel lists target folders for a move instead.
 * showEditPanel stores the file and shelf cell that later steps read, then fills the views
 * according to the file's type. hideEditPanel reports the cover choice through the listener,
 * clears that state and hides the overlay. Both adapters pack columnCount files into each row, so
 * setColumnCount and setItemHeight must be called before any list is shown.
 */
package com.tormelin.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.bookread.format.BookFormatUtil;
import com.tormelin.bookread.info.BookInfo2;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.view.MaxLengthWatcher;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.push.PushChapterStore;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShelfEditPanel {

	/**
	 * Callbacks the panel uses to hand results back to the shelf. In the code here, onCoverChanged
	 * is called from notifyCoverChanged, onRenameRequested from commitRename, and onViewAction
	 * from ShelfListAdapter's item listener.
	 */
	public interface EditPanelListener {

		public void onCoverChanged(File file, int type);

		public boolean onRenameRequested(View selectedView, String newName);

		public void onFileMoved(File file);

		public void onDeleteFile(File file);

		public void onViewAction(View view);
	}

	/**
	 * Cover slot that was current when the panel opened. Slot 0 is the book's own cover and slot k
	 * is named cover k-1. It stays -1 until setupCoverView runs, and notifyCoverChanged compares
	 * it with selectedIndex.
	 */
	private int originalIndex = -1;
	/**
	 * Number of cells in each adapter row. Both getCount methods divide by it, so it must be
	 * positive before a list is attached.
	 */
	private int columnCount = 0;

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	/**
	 * Height of one shelf row. Both list views are sized to twice this value.
	 */
	private int itemHeight = 0;

	BookShelfActivity activity;
	EditPanelListener listener;
	HorizontalScrollView coverScroll;
	ViewGroup hintLayout;
	ViewGroup coverContainer = null;
	View bookView;
	File file;
	/**
	 * Cover slot currently chosen in the panel, using the same numbering as originalIndex. It is
	 * changed by setupCoverView and by coverClickListener.
	 */
	int selectedIndex = -1;

	public ShelfEditPanel(BookShelfActivity activity) {
		this.activity = activity;
		editMainView = (ViewGroup) this.activity
				.findViewById(R.id.shelf_edit_main_view);
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = itemHeight;
	}

	public View getBookView() {
		return bookView;
	}

    /**
     * Opens the new-folder dialog while the move-target panel is shown.
     */
    OnClickListener addFolderClickListener = new OnClickListener() {

		public void onClick(View v) {
			ClickGuard.guard(  v);
			Dialog dialog = createFolderDialog();
			dialog.show();
		}
	}; 
	/**
	 * Goes back to the shelf's top level by passing null to gotoFolder.
	 */
	OnClickListener toHomeClickListener = new OnClickListener() {

		public void onClick(View v) {
			ClickGuard.guard(  v);
			activity.gotoFolder(null);
		}
	}; 
	/**
	 * Moves one folder up. It does nothing at the top level, where the current folder is null, or
	 * while the activity has touch locked.
	 */
	OnClickListener upLevelClickListener = new OnClickListener() {

		public void onClick(View v) {
			ClickGuard.guard(  v);
			File file = activity.getCurrentFolder();
			if (file == null || activity.isTouchLocked()) {
				return;
			}
			File parent = file.getParentFile();
			activity.gotoFolder(parent);
		}
	};
	int pendingIndex = 0;

    /**
     * Turns the overlay into a picker of move targets. It hides the cover strip, push rows, hint
     * dots and title, and shows the add-folder button. Up-level and home are shown only when
     * atRoot is false. The given folders are then listed through a FolderListAdapter two rows
     * high, and the panel is animated in. Tapping a listed folder calls activity.moveSelectedTo.
     */
    public void showFolderPanel(List<File> files, boolean atRoot) {
        if (coverScroll != null) {
			coverScroll.setVisibility(View.GONE);
		}
        if (editMainView != null) {
			editMainView.findViewById(R.id.panel_push_book_shelf).setVisibility(View.GONE);
			editMainView.findViewById(R.id.panel_push_chapter).setVisibility(View.GONE);
		}
		activity.findViewById(R.id.cover_edit_hint_layout).setVisibility(View.GONE);
		this.activity.findViewById(R.id.title_text).setVisibility(View.GONE);
		this.activity.findViewById(R.id.title_text_bg).setVisibility(View.VISIBLE);
		this.activity.findViewById(R.id.title_bg_center).setVisibility(View.GONE);
		this.activity.findViewById(R.id.title_bg).setVisibility(View.GONE);
		this.activity.findViewById(R.id.add_foder).setVisibility(View.VISIBLE);
		if (!atRoot) {
			this.activity.findViewById(R.id.up_level).setVisibility(View.VISIBLE);
			this.activity.findViewById(R.id.up_level).setOnClickListener(upLevelClickListener);
			this.activity.findViewById(R.id.to_home).setVisibility(View.VISIBLE);
			this.activity.findViewById(R.id.to_home).setOnClickListener(toHomeClickListener);
		} else {
			this.activity.findViewById(R.id.up_level).setVisibility(View.GONE);
			this.activity.findViewById(R.id.to_home).setVisibility(View.GONE);
		}
		this.activity.findViewById(R.id.add_foder).setOnClickListener(addFolderClickListener);
        activity.findViewById(R.id.btn_create_book_shortcut).setVisibility(View.GONE);

        FolderListAdapter fileAdapter = new FolderListAdapter();
        fileAdapter.setFiles(files);
        ListView lv = (ListView) activity.findViewById(R.id.folder_file_list);
        lv.setAdapter(fileAdapter);
       LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lv.getLayoutParams();
       // Example: with itemHeight 300, the list is 600 pixels high, which is room for two rows of
       // folders.
       params.height = itemHeight * 2;
       params.width = ViewGroup.LayoutParams.MATCH_PARENT;
       lv.setLayoutParams(params);
        activity.findViewById(R.id.folder_file_list).setVisibility(View.VISIBLE);
 	   
		Animation fadeEffect = AnimationUtils.loadAnimation(
				activity, R.anim.fade_in);
		fadeEffect.setDuration(600);
		activity.findViewById(R.id.shelf_edit_main_view).startAnimation(fadeEffect);
		activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.edit_book_top).startAnimation(fadeEffect);
		activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);

		Animation anim = AnimationUtils.loadAnimation(
				activity, R.anim.in_from_bottom);
		anim.setDuration(300);
		activity.findViewById(R.id.edit_panel).startAnimation(anim);
		activity.findViewById(R.id.edit_panel).setVisibility(View.VISIBLE);
		
		Animation topFadeIn = AnimationUtils.loadAnimation(
				activity, R.anim.fade_in);
		topFadeIn.setDuration(600);
		activity.findViewById(R.id.edit_book_top).startAnimation(topFadeIn);
		activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);
		
		activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);

        // When the list is empty, the no_book view takes the list's layout params, so the
        // placeholder fills the same two-row area.
        if (files.size() == 0) {
            activity.findViewById(R.id.no_book).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.no_book).setLayoutParams(params);
            lv.setVisibility(View.GONE);
        }else {
            activity.findViewById(R.id.no_book).setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
        }

		activity.findViewById(R.id.edit_book_top).setOnClickListener(
				editTopClickListener);
		activity.findViewById(R.id.edit_view).setVisibility(View.GONE);
   		activity.findViewById(R.id.book_edit_name)
				.setVisibility(View.GONE);
		activity.findViewById(R.id.shelf_edit_main_view).setOnClickListener(
				shelfMainClickListener);
        activity.findViewById(R.id.btn_create_book_shortcut).setOnClickListener(
                createShortcutClickListener);
    }


    /**
     * Builds, but does not show, the dialog that names a new folder. The input is capped at 255
     * characters when the config limits lengths. Confirm hands the EditText to
     * CreateFolderClickListener, and cancel hands it to the package-level
     * HideKeyboardClickListener.
     */
    final Dialog createFolderDialog() {
        LayoutInflater factory = LayoutInflater.from(activity);
        LinearLayout linerLayout = (LinearLayout)factory.inflate(R.layout.createfolderview, null);

        final EditText editView = (EditText) linerLayout.findViewById(R.id.newfoldername);
        ClickGuard.showSoftInput(activity, editView, true);
		
        if (AppConfig.getInstance().isLengthLimited()) {
			editView.addTextChangedListener(new MaxLengthWatcher(editView, 255));
		}
        return new ChangduDialog.AlertDialogBuilder(activity)
                .setTitle(R.string.new_group).setView(linerLayout)
                .setPositiveButton(R.string.common_btn_confirm, new CreateFolderClickListener(this, editView))
                .setNegativeButton(R.string.cancel, new com.tormelin.bookshelf.HideKeyboardClickListener(this, editView)).create();
    }


    /**
     * Hides the soft keyboard for the given field. It returns at once when the click guard rejects
     * the click.
     */
    class HideKeyboardClickListener implements OnClickListener {
        EditText editView;
        public HideKeyboardClickListener(EditText editView) {
            this.editView = editView;
        }
        public void onClick(View dialog) {
            if (ClickGuard.guard( dialog)) {
                return;
            }

            InputMethodManager im = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(editView != null ? editView.getWindowToken() : null, 0);

        }
    }

	/**
	 * The overlay counts as open exactly when its main view is VISIBLE, whichever mode filled it.
	 */
	public boolean isEditPanelShowing() {
		return activity.findViewById(R.id.shelf_edit_main_view).getVisibility() == View.VISIBLE;
	}
	/**
	 * 编辑面板的进出动画是否正在进行
	 */
	public boolean isAnimating() {
		android.view.animation.Animation animation = activity.findViewById(R.id.edit_panel).getAnimation();
		// True only between the start and the end of the edit panel's current animation. It is
		// false when no animation is attached.
		return animation != null && animation.hasStarted() && !animation.hasEnded();
	}

	public boolean isShortcutButtonShowing() {
		return isEditPanelShowing() && activity.findViewById(R.id.btn_create_book_shortcut).getVisibility() == View.VISIBLE;
	}

	/**
	 * Prepares the cover strip for a book. The strip's content is inflated once and reused on
	 * later opens. Slot 0 is shown only when a cover file exists on disk for the book. The slot
	 * that is current now is then worked out, copied into selectedIndex, drawn, and scrolled into
	 * view.
	 */
	private void setupCoverView() {
		coverScroll.setVisibility(View.VISIBLE);
		this.activity.findViewById(R.id.title_text).setVisibility(View.VISIBLE);
		this.activity.findViewById(R.id.title_text_bg).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.folder_file_list).setVisibility(View.GONE);

        activity.findViewById(R.id.btn_create_book_shortcut).setVisibility(View.VISIBLE);

		if (coverScroll.getChildCount() == 0) {

			coverContainer = (ViewGroup) View.inflate(activity,
					R.layout.shelf_edit_cover_panel_layout, null);
			coverScroll.addView(coverContainer);
		} else {
			coverContainer = (ViewGroup) coverScroll.getChildAt(0);
		}
		hintLayout = (ViewGroup) activity
				.findViewById(R.id.cover_edit_hint_layout);

		
		coverScroll.setVisibility(View.VISIBLE);
		
		editMainView.setVisibility(View.VISIBLE);
		hintLayout.setVisibility(View.VISIBLE);
		BookShelfImageView item = (BookShelfImageView) coverContainer
				.findViewById(R.id.shelf_book_originl_cover);
		ImageView hint = (ImageView) hintLayout
				.findViewById(R.id.hint_select_drfault);
		
		String path = BookFileHelper.getCoverPath(file.getAbsolutePath());
		if (path != null && (new File(path)).exists()) {
			
			((View)item.getParent()).setVisibility(View.VISIBLE);
			item.setVisibility(View.VISIBLE);
			Bitmap bitmap = BitmapCache.getInstance().getCoverBitmap(path);
			if (bitmap != null) {
				item.setImageBitmap(bitmap);
			}
			hint.setVisibility(View.VISIBLE);
			
			// With a cover file present, slot 0 is current when BitmapCache reports the own cover
			// in use. Otherwise slot getCoverIndex+1 is current; for example, cover index 2 gives
			// slot 3.
			if(BitmapCache.getInstance().isOriginalCover(file.getAbsolutePath())) {
				originalIndex = 0;
			} else {
				originalIndex = BitmapCache.getInstance().getCoverIndex(file.getAbsolutePath()) + 1;
			}
			
		} else {
			item.setVisibility(View.GONE);
			((View)item.getParent()).setVisibility(View.GONE);
			hint.setVisibility(View.GONE);
			
			// Without a cover file, slot 0 is hidden. A cover index of -1 would map to slot 0, so
			// it is moved to slot 1, the first named cover.
			originalIndex = BitmapCache.getInstance().getCoverIndex(file.getAbsolutePath()) + 1;
			if (originalIndex == 0) {
				originalIndex = 1;
			}
		}
		
		selectedIndex = originalIndex;
		
		bindCoverItems();
		
		scrollToSelectedCover();
	}

	/**
	 * Shows the two push rows only for net books whose info has type 5 and whose id is not
	 * excluded; every other file hides both rows. The shelf toggle starts checked when no push
	 * info is stored or when the stored shelfPush flag is set. The chapter toggle starts checked
	 * only when the stored chapterPush flag is set.
	 */
	private void setupPushPanel() {
		if(file == null || editMainView == null)
			return;

		View panelPushBS = editMainView.findViewById(R.id
				.panel_push_book_shelf);
		View panelPushChapter = editMainView.findViewById(R.id
				.panel_push_chapter);

		if(BookFormatUtil.isNetBook(file.getAbsolutePath())) {
			BookInfo2 info = BookFormatUtil.getNetBookInfo(file.getAbsolutePath());
			// Push options are only offered for books of type 5 that are not excluded.
			if(info != null && info.type == 5 && !PushChapterStore.isExcluded(info.bookId)) {
				panelPushBS.setVisibility(View.VISIBLE);
				panelPushChapter.setVisibility(View.VISIBLE);
				BookInfo2 infoChange = PushChapterStore.getPushInfo(info.bookId);
				// When nothing is stored for this book, the info's pushState is reset to 0 before
				// the listeners receive it.
				if(infoChange == null)
					info.pushState = 0;
				boolean ischeckShelf = infoChange == null || infoChange.shelfPush;
				boolean isCheckChapter = false;
				isCheckChapter = infoChange != null && infoChange.chapterPush;

				View btPushBS = editMainView.findViewById(R.id.btn_push_shelf);
				SkinManager.getInstance().applySkin(btPushBS, false);
				btPushBS.setSelected(ischeckShelf);
				// The same listener instance goes on the row and on its button, so tapping
				// anywhere on the row toggles the setting.
				PushToggleClickListener pushShelfListener = new PushToggleClickListener(this, btPushBS, info);
				panelPushBS.setOnClickListener(pushShelfListener);
				btPushBS.setOnClickListener(pushShelfListener);

				View btPushChapter = editMainView.findViewById(R.id.btn_push_chapter);
				SkinManager.getInstance().applySkin(btPushChapter, false);
				btPushChapter.setSelected(isCheckChapter);
				NetPushToggleClickListener pushChapterListener = new NetPushToggleClickListener(this, btPushChapter, info);
				panelPushChapter.setOnClickListener(pushChapterListener);
				btPushChapter.setOnClickListener(pushChapterListener);
			} else {
				panelPushBS.setVisibility(View.GONE);
				panelPushChapter.setVisibility(View.GONE);
			}
		} else {
			panelPushBS.setVisibility(View.GONE);
			panelPushChapter.setVisibility(View.GONE);
		}

		adjustPushLabelSize();

	}

	/**
	 * Adapter for the folder's books. It is created lazily in showFolderList, is set to null by
	 * hideEditPanel, and is also updated by applyRename.
	 */
	private ShelfListAdapter fileAdapter;
	/**
	 * Fills the overlay for a folder. It hides the cover-related views, loads the folder's books
	 * through BookFileHelper.listBooks, and shows them in a list two rows high. The adapter object
	 * is reused while the panel stays open.
	 */
	public void showFolderList() {
        if (coverScroll != null) {
			coverScroll.setVisibility(View.GONE);
		}
        if (editMainView != null) {
			editMainView.findViewById(R.id.panel_push_book_shelf).setVisibility(View.GONE);
			editMainView.findViewById(R.id.panel_push_chapter).setVisibility(View.GONE);
		}
		activity.findViewById(R.id.cover_edit_hint_layout).setVisibility(View.GONE);
		this.activity.findViewById(R.id.title_text).setVisibility(View.GONE);
		this.activity.findViewById(R.id.title_text_bg).setVisibility(View.GONE);
      
        activity.findViewById(R.id.btn_create_book_shortcut).setVisibility(View.GONE);
 		if (fileAdapter == null) {
 			fileAdapter = new ShelfListAdapter();
 		}        
        final ArrayList<File> files = BookFileHelper.listBooks(file);
        fileAdapter.setFiles(files);
        ListView lv = (ListView) activity.findViewById(R.id.folder_file_list);
        lv.setAdapter(fileAdapter);
       LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lv.getLayoutParams();
       
       params.height = itemHeight * 2;
       params.width = ViewGroup.LayoutParams.MATCH_PARENT;
       lv.setLayoutParams(params);
        activity.findViewById(R.id.folder_file_list).setVisibility(View.VISIBLE);
        

	}

	/**
	 * Reloads the book list of the open folder. It needs fileAdapter to exist, which is the case
	 * only after showFolderList has run for the current folder. If the folder no longer exists,
	 * nothing is reloaded.
	 */
	public void refreshFileList() {
		if (file != null && file.exists()) {
			ArrayList<File> files = BookFileHelper.listBooks(file);
			fileAdapter.setFiles(files);
			fileAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Entry point for editing one shelf item. The file and bookView fields set here are read later
	 * by rename, cover and push handling, and are cleared by hideEditPanel. Files get the cover
	 * strip and push rows; anything else gets the folder list. The rest of the method is shared:
	 * it hides the move buttons, restores the title background and starts the in-animations.
	 */
	public void showEditPanel(String path, View bookView) {
		this.file = new File(path);
		this.bookView = bookView;
		// bookName must be set before setupEditViews, which copies it into the name label and the
		// editor.
		bookName = getDisplayName(file);
		setupEditViews();
		if (file.isFile()) {
			coverScroll = (HorizontalScrollView) editMainView.findViewById(R.id.container_view_edit_cover);
			setupCoverView();
			setupPushPanel();
		} else {
			showFolderList();
		}
		activity.findViewById(R.id.no_book).setVisibility(View.GONE);

		Animation fadeEffect = AnimationUtils.loadAnimation(
				activity, R.anim.fade_in);
		fadeEffect.setDuration(600);
		activity.findViewById(R.id.shelf_edit_main_view).startAnimation(fadeEffect);
		activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.edit_book_top).startAnimation(fadeEffect);
		activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);

		this.activity.findViewById(R.id.title_bg).setVisibility(View.VISIBLE);
		this.activity.findViewById(R.id.add_foder).setVisibility(View.GONE);
		this.activity.findViewById(R.id.up_level).setVisibility(View.GONE);
		this.activity.findViewById(R.id.to_home).setVisibility(View.GONE);
		this.activity.findViewById(R.id.title_bg_center).setVisibility(View.VISIBLE);

		Animation anim = AnimationUtils.loadAnimation(
				activity, R.anim.in_from_bottom);
		anim.setDuration(300);
		activity.findViewById(R.id.edit_panel).startAnimation(anim);
		activity.findViewById(R.id.edit_panel).setVisibility(View.VISIBLE);

		Animation topFadeIn = AnimationUtils.loadAnimation(
				activity, R.anim.fade_in);
		topFadeIn.setDuration(600);
		activity.findViewById(R.id.edit_book_top).startAnimation(topFadeIn);
		activity.findViewById(R.id.edit_book_top).setVisibility(View.VISIBLE);

		activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.VISIBLE);

		activity.findViewById(R.id.edit_book_top).setOnClickListener(
				editTopClickListener);
		((EditText) activity.findViewById(R.id.edit_view)).setText(bookName);
		activity.findViewById(R.id.shelf_edit_main_view).setOnClickListener(
				shelfMainClickListener);
		activity.findViewById(R.id.btn_create_book_shortcut).setOnClickListener(
				createShortcutClickListener);
		activity.findViewById(R.id.edit_view).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.book_edit_name)
				.setVisibility(View.VISIBLE);
	}

	/**
	 * Animates all three layers of the overlay away. Only a tap on edit_book_top itself goes on to
	 * hideEditPanel, which reports the cover choice and clears the panel's state.
	 */
	private View.OnClickListener editTopClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (ClickGuard.guard( v)) {
				return;
			}
			int id = v.getId();
            Animation out = AnimationUtils.loadAnimation(activity, R.anim.out_to_bottom);
			out.setDuration(300);
			activity.findViewById(R.id.edit_panel).clearAnimation();
			activity.findViewById(R.id.edit_panel).startAnimation(out);
			activity.findViewById(R.id.edit_panel).setVisibility(View.GONE);
			
			Animation fadeOut = AnimationUtils.loadAnimation(
					activity, R.anim.fade_out);
			fadeOut.setDuration(600);
			activity.findViewById(R.id.edit_book_top).clearAnimation();
			activity.findViewById(R.id.edit_book_top).startAnimation(fadeOut);
			activity.findViewById(R.id.edit_book_top).setVisibility(View.GONE);
			
			activity.findViewById(R.id.shelf_edit_main_view).clearAnimation();
			activity.findViewById(R.id.shelf_edit_main_view).startAnimation(fadeOut);
			activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.GONE);	
			if (id == R.id.edit_book_top) {
				hideEditPanel(false);
			}
		}
	};

	/**
	 * Runs only the click guard. Having a listener at all makes the main view clickable, so taps
	 * on it are consumed there.
	 */
	private View.OnClickListener shelfMainClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (ClickGuard.guard( v)) {
				return;
			}
			
		}
	};

	private ViewGroup editMainView;

	/**
	 * Length watcher currently attached to the name editor. It is kept so setupEditViews can
	 * detach it before adding a fresh one.
	 */
	private MaxLengthWatcher nameLengthWatcher;

	

	/**
	 * Changes the chosen cover slot and redraws the strip. When the book has an original cover, a
	 * tap cannot cross between slot 0 and the named slots. For example, with slot 0 selected,
	 * tapping slot 2 is ignored; with slot 1 selected, tapping slot 0 is ignored.
	 */
	private View.OnClickListener coverClickListener = new OnClickListener() {

		public void onClick(View v) {
			if (ClickGuard.guard( v)) {
				return;
			}
			if(BitmapCache.getInstance().hasOriginalCover(file.getAbsolutePath())) {
				if(v.getTag() instanceof Integer) {
					int tag = ((Integer)v.getTag()).intValue();
					if(tag == 0 && selectedIndex != 0) 
						return;
					if(tag != 0 && selectedIndex == 0)
						return;
				}
			}
			selectedIndex = (Integer) v.getTag();

			bindCoverItems();

		}
	};
	private View.OnClickListener createShortcutClickListener = new OnClickListener() {

		public void onClick(View v) {
			if (ClickGuard.guard( v)) {
				return;
			}

			// onDeleteFile is the panel's delete; this button makes the home-screen shortcut.
			BookFileHelper.createShortcut(activity, file);
		}
	};

	/**
	 * Closes the overlay. In list mode, closing on a folder also resets the activity's list,
	 * unless touch is locked. The cover change is reported and edit mode is left before file,
	 * bookView and fileAdapter are cleared. The panel and top animations run only when animator is
	 * true, but the main view always fades out.
	 */
	public void hideEditPanel(boolean animator) {
		if (activity.isListMode() && file != null && file.isDirectory()) {
			if (!activity.isTouchLocked())
				activity.resetList();
		}
		// This must run before file is cleared, because notifyCoverChanged returns early on a null
		// file and the cover choice would never be reported; and before the shelf's cells are bound
		// again, so they show the choice.
		notifyCoverChanged();
		activity.enterEditMode(false);
		file = null;
		this.bookView = null;
		fileAdapter = null;
		
		Animation out = AnimationUtils.loadAnimation(activity, R.anim.out_to_bottom);
		out.setDuration(300);
		activity.findViewById(R.id.edit_panel).clearAnimation();
		if(animator)
			activity.findViewById(R.id.edit_panel).startAnimation(out);
		activity.findViewById(R.id.edit_panel).setVisibility(View.GONE);
		
		Animation fadeOut = AnimationUtils.loadAnimation(
				activity, R.anim.fade_out);
		fadeOut.setDuration(600);
		activity.findViewById(R.id.edit_book_top).clearAnimation();
		if(animator)
			activity.findViewById(R.id.edit_book_top).startAnimation(fadeOut);
		activity.findViewById(R.id.edit_book_top).setVisibility(View.GONE);
		
		activity.findViewById(R.id.shelf_edit_main_view).clearAnimation();
		activity.findViewById(R.id.shelf_edit_main_view).startAnimation(fadeOut);
		activity.findViewById(R.id.shelf_edit_main_view).setVisibility(View.GONE);
	}

	/**
	 * Scrolls the strip so that the selected slot is at its left edge. It is posted so that it
	 * runs after layout has given the slots a width. It assumes every slot is as wide as the
	 * first; for example, slots 200 pixels wide and slot 3 selected give a scroll of 600. An index
	 * outside the slots leaves the scroll unchanged.
	 */
	private void scrollToSelectedCover() {

		final int count = coverContainer.getChildCount();

		if (selectedIndex < 0 || selectedIndex >= count) {
			return;
		}

		Runnable r = new Runnable() {

			public void run() {
				ViewGroup coverView = (ViewGroup) coverContainer.getChildAt(0);
				int scrollLeft = coverView.getWidth() * selectedIndex;
				coverScroll.scrollTo(scrollLeft, 0);
			}
		};

		this.coverScroll.post(r);
	}

	/**
	 * Reports the chosen cover as a type: -1 for the book's own cover in slot 0, and k-1 for slot
	 * k (slot 3 gives type 2). It reports nothing without a listener or a regular file. Outside
	 * list mode, it also stays silent when the slot did not change.
	 */
	final void notifyCoverChanged() {

		if (listener == null
				|| file == null
				|| !file.isFile()
				|| (selectedIndex == originalIndex && !activity
						.isListMode())) {
			return;
		}

		if (BitmapCache.getInstance().hasOriginalCover(file.getAbsolutePath())) {

			if (selectedIndex == 0) {
				listener.onCoverChanged(file, -1);
			} else {
				listener.onCoverChanged(file, selectedIndex - 1);
			}
		} else {
			listener.onCoverChanged(file, selectedIndex - 1);
		}
	}

	/**
	 * Every hint dot is reset to normal and hidden, then the dots of visible slots are shown and
	 * the selected one is marked.
	 * hintLayout needs at least as many children as coverContainer.
	 */
	private void bindCoverItems() {

		// Label i-1 of this array names cover slot i, so the array needs at least one entry fewer
		// than the strip has slots.
		String[] labelArray = ApplicationInit.appContext.getResources().getStringArray(
				R.array.book_cover_name_list);
		int count = coverContainer.getChildCount();
		for (int i = 0; i < count; ++i) {

			ViewGroup coverView = (ViewGroup) coverContainer.getChildAt(i);
			BookShelfImageView item = (BookShelfImageView) coverView
					.getChildAt(0);
			hintLayout.getChildAt(i).setBackgroundResource(R.drawable.hint_normal);
			hintLayout.getChildAt(i).setVisibility(View.GONE);
			if (item.getVisibility() != View.GONE) {
				hintLayout.getChildAt(i).setVisibility(View.VISIBLE);
				if (selectedIndex == i) {
					hintLayout.getChildAt(i).setBackgroundResource(R.drawable.hint_selected);
					item.setSelected(true);
				} else {
					item.setSelected(false);
				}
				item.setTouchEffectEnable(false);
				// index 0 is the book's own cover, the rest map to the named covers
				if (i != 0) {
					item.setText(labelArray[i - 1]);
				}
				// The slot number is stored as the tag; coverClickListener reads it to learn which
				// slot was tapped.
				item.setTag(new Integer(i));
				item.setOnClickListener(coverClickListener);
				item.invalidate();
			}
		}
	}

	/**
	 * Prepares the name label and the hidden editor for the current bookName. A fresh
	 * 255-character watcher replaces any earlier one, so opening the panel again does not stack
	 * watchers. The editor is left INVISIBLE, keeping its place in the layout, until
	 * showRenameEditor reveals it. Read-only files get a gray label and others a white one.
	 */
	private void setupEditViews() {
		View editContainer = this.activity.findViewById(R.id.edit_with_clean);

		editContainer.setVisibility(View.GONE);
		EditText editView = (EditText) this.activity.findViewById(R.id.edit_view);
		if (nameLengthWatcher != null) {
			editView.removeTextChangedListener(nameLengthWatcher);
			nameLengthWatcher = null;
		}
		if (AppConfig.getInstance().isLengthLimited()) {
			nameLengthWatcher = new MaxLengthWatcher(editView, 255);
			editView.addTextChangedListener(nameLengthWatcher);
		}
		TextView nameTv = (TextView) this.activity.findViewById(R.id.book_edit_name);
		nameTv.setText(bookName);
        nameTv.setVisibility(View.VISIBLE);
		editView.setText(bookName);
		editContainer.setVisibility(View.INVISIBLE);
		SkinManager.getInstance().applyEditTextSkin(activity
				.findViewById(R.id.edit_with_clean), false);

       if (!ClickGuard.isReadOnly(file)) {
            nameTv.setTextColor(activity.getResources().getColor(
				R.color.white));
			
		} else {
            nameTv.setTextColor(activity.getResources().getColor(
				R.color.common_gray));	
		}
        nameTv.setOnClickListener(new RenameBookClickListener());
        editView.setOnEditorActionListener(new EditorActionListener());
	}

    /**
     * Opens the name editor when the label is tapped. Files ending in .ndl or .ndb, checked
     * without regard to case, are skipped.
     */
    class RenameBookClickListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            if (ClickGuard.guard(v)) {
                return;
            }

            if (!isReadableFormat()) {
                return;
            }

            showRenameEditor();
        }
    }
    
    private boolean isReadableFormat() {
        return !file.getAbsolutePath().toLowerCase().endsWith(".ndl") && !file.getAbsolutePath().toLowerCase().endsWith(".ndb");
    }
	
    /**
     * Commits the rename on the DONE action, and also on NONE. Returning false leaves the event
     * unconsumed, so the editor's default handling still runs.
     */
    class EditorActionListener implements android.widget.TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {

                commitRename();
            }

            if (actionId == EditorInfo.IME_ACTION_NONE) {
                commitRename();

            }
            return false;
        }
    }

	/**
	 * Copies the editor text into the label, keeping the old label when the text is empty. If the
	 * editor is showing, it is locked and scaled shut. A non-empty name that differs from bookName
	 * is then offered to the listener; acceptance stores it and updates the shelf cell through
	 * applyRename, while refusal restores the label. The listener must be set before a rename is
	 * committed.
	 */
	final void commitRename() { 
        View editContainer = activity.findViewById(R.id.edit_with_clean);
        TextView nameTv = (TextView) activity.findViewById(R.id.book_edit_name);
        String name = ((EditText) editContainer.findViewById(R.id.edit_view)).getText().toString();
        if (!TextUtils.isEmpty(name)) {
            nameTv.setText(name);
        }
        nameTv.setVisibility(View.VISIBLE);
        if (editContainer.getVisibility() == View.VISIBLE) {
            ClickGuard.forbid(editContainer.findViewById(R.id.edit_view));
            // Scale type 1 is relative to self: the view shrinks horizontally to 1% around its own
            // center, while its height stays the same.
            ScaleAnimation hideAnimation = new ScaleAnimation(1.0f, 0.01f, 1.0f, 1.0f, 1, 0.5f, 1,
                    0.5f);
            hideAnimation.setDuration(200);
            hideAnimation.setFillAfter(false);
            hideAnimation.setInterpolator(activity, android.R.anim.accelerate_interpolator);
            hideAnimation.setAnimationListener(new EditHideAnimationListener(this, editContainer));
            editContainer.startAnimation(hideAnimation);

            if (!TextUtils.isEmpty(name) && !name.equals(bookName)) {
                if (listener.onRenameRequested(bookView, (String) nameTv.getText()) == true) {
                    bookName = (String) nameTv.getText();

                    applyRename();
                } else {
                    nameTv.setText(bookName);
                }
            }
        }
    }
	
	/**
	 * Works out the renamed path and points the panel and the shelf cell at it. The file on disk
	 * is not changed here. The old extension is kept unless the new path names an existing
	 * directory; for example, /sd/books/a.txt renamed to "b" becomes /sd/books/b.txt. The cover
	 * view, its BookShelfItem tag and, when it exists, the folder adapter's list are all updated.
	 */
	private void applyRename() {

		String oldName = this.file.getName();
		String path = this.file.getAbsolutePath();
		// The directory prefix is the full path minus the old name; for /sd/books/a.txt that is
		// /sd/books/.
		String prefix = path.substring(0, path.length() - oldName.length());
		String newPath = prefix + bookName;
		File newFile = new File(newPath);
		if (newFile != null && !newFile.isDirectory()) {
			int index = oldName.lastIndexOf('.');
			String suffix = "";
			if (index >= 0) {
				suffix = oldName.substring(index);
			}
			newPath = newPath + suffix;
		}

		this.file = new File(newPath);
		if (this.fileAdapter != null)
			this.fileAdapter.setFiles(BookFileHelper.listBooks(this.file));
		TextView nameView = (TextView) bookView.findViewById(R.id.book_name);
		BookFileHelper.setBookName(this.file.getAbsolutePath(), nameView, getCoverSize());

		BookShelfImageView imgView = (BookShelfImageView) bookView
				.findViewById(R.id.shelf_cover);
		imgView.setFilePath(newPath);
		imgView.setText(bookName);
		Object tag = imgView.getTag();
		if (tag instanceof BookShelfItem) {
			((BookShelfItem) tag).setPath(this.file.getAbsolutePath());
		}
		imgView.setTag(tag);
		imgView.invalidate();
	}
	private String bookName;
	
	/**
	 * Hides the label and fills the editor with the label's current text. It then grows the editor
	 * from 1% width about its center, but only if the editor is not already visible.
	 */
	final void showRenameEditor() {
        
        View editContainer = activity.findViewById(R.id.edit_with_clean);
        TextView nameTv = (TextView) activity.findViewById(R.id.book_edit_name);
        nameTv.setVisibility(View.GONE);
        ((EditText) editContainer.findViewById(R.id.edit_view)).setText(nameTv.getText());
        
        if (editContainer.getVisibility() != View.VISIBLE) {
            ScaleAnimation showAnimation = new ScaleAnimation(0.01f, 1.0f, 1.0f, 1.0f, 1, 0.5f, 1,
                    0.5f);
            showAnimation.setDuration(200);
            showAnimation.setFillAfter(false);
            showAnimation.setInterpolator(activity, android.R.anim.decelerate_interpolator);
            showAnimation.setAnimationListener(new EditAnimationListener(this, editContainer));
            editContainer.startAnimation(showAnimation);
        }
    }

	/**
	 * Lists a folder's books as rows of columnCount cells. Each position is one row, so the item
	 * id and the item are simply that row number.
	 */
	public class ShelfListAdapter extends BaseAdapter {
		final ShelfEditPanel panel = ShelfEditPanel.this;

		public void setFiles(List<File> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			// Rows are rounded up; for example, 7 files with 3 columns give 2 rows plus 1 for the
			// remainder, 3 in all.
			int r = files.size() / columnCount;
			if (files.size() % columnCount != 0) {
				++r;
			}

			return r;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // No views are recycled; each call builds a fresh row and inflates its cells.
            LinearLayout row = new LinearLayout(activity);
			row.setOrientation(0);

			int resId = R.color.common_background;
			row.setBackgroundColor(activity.getResources().getColor(resId));

			int start = columnCount * position;
			// For row 2 with 3 columns, the loop covers files 6 to 8. Indices at or past the file
			// count get invisible cells, which keep the same width as the others.
			int end = (position + 1) * columnCount;
            for (int i = start; i < end; i++) {

                View v = View.inflate(activity, R.layout.shelf_book_layout, null);

                if (i < files.size()) {
					v.setVisibility(View.VISIBLE);
					v.setLayoutParams(getItemLayoutParams());
					bindFileItem(v, files.get(i), i);
				} else {
					v.setLayoutParams(getItemLayoutParams());
					v.setVisibility(View.INVISIBLE);
				}

				row.addView(v);
			}
			return row;
		}

		public String getString(int resId) {
			return activity.getString(resId);
		}

		/**
		 * Toggles the selected state that stands for the resources checkbox in the delete dialog.
		 */
		private View.OnClickListener checkClickListener = new OnClickListener() {

			public void onClick(View v) {
				if (ClickGuard.guard( v)) {
					return;
				}
				deleteCheckBox.setSelected(!deleteCheckBox.isSelected());
			}
		};
		
		TextView deleteCheckBox = null;
		boolean deleteResources = true;

		/**
		 * Asks before deleting the book at pos. Books outside FileBrowser.STORAGE_ROOT get an
		 * extra checkbox row, with deleteResources first set to false. A new deleteCheckBox is
		 * created each time the dialog is built. Confirm hands the position and the book's parent
		 * folder to DeleteFolderClickListener.
		 */
		private void showDeleteDialog(final int pos) {
			
			final File file = files.get(pos);
			final File currentFolder = file.getParentFile();
			String hint = BookFileHelper.getDeleteHint(file, activity);

			LinearLayout container = new LinearLayout(activity);
			container.setOrientation(LinearLayout.VERTICAL);

			TextView message = new TextView(activity);
			int resId = R.color.common_black;
			message.setTextColor(activity.getResources().getColor(resId));

			message.setTextSize(20);
			message.setPadding(20, 10, 10, 10);
			message.setText(hint);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			container.addView(message, lp);
			SkinManager.getInstance().applyTextSkin(message, 2, false);

			// books outside the storage root also offer to delete their resources
			if (!file.getAbsolutePath().startsWith(FileBrowser.STORAGE_ROOT)) {
				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				deleteResources = false;

				TextView textView = new TextView(activity);
				resId = R.color.common_black;
				textView.setTextColor(activity.getResources().getColor(resId));
				textView.setTextSize(16);
				textView.setPadding(20, 10, 10, 10);
				textView.setText(activity.getResources().getString(
						R.string.hint_deletebook_resource));
				ll.addView(textView, lp);
				
				SkinManager.getInstance().applyTextSkin(textView, 2, false);
				deleteCheckBox = new TextView(activity);
				deleteCheckBox.setBackgroundResource(R.drawable.checkbox_2_unsel);
				deleteCheckBox.setPadding(10, 10, 10, 20);
				ll.addView(deleteCheckBox, lp);
				SkinManager.getInstance().applyTextSkin(deleteCheckBox, 8, false);
				ll.setOnClickListener(checkClickListener);
				container.addView(ll, lp);
			}

			ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(
					activity);
			builder.setTitle(getString(R.string.delete_hint))
					.setView(container)
					.setPositiveButton(R.string.common_btn_confirm,
							new DeleteFolderClickListener(this, pos, currentFolder))
					.setNegativeButton(R.string.cancel, new DismissClickListener2(this));
			builder.create().show();

		}
		
		/**
		 * Fills one shelf cell: it sets the name, the path, and the BookShelfItem tag, reusing a
		 * tag that is already there. Folders show neither cover nor text. Books using their
		 * original cover show that bitmap without a text title, or the cache drawable if no bitmap
		 * comes back. Other books show the cache drawable, and an ImageLoadTask is created for the
		 * file and enabled.
		 */
		private void bindFileItem(View parent, final File file, final int position) {

            boolean directory = file.isDirectory();
            TextView nameView = (TextView) parent.findViewById(R.id.book_name);

			BookFileHelper.setBookName(file.getAbsolutePath(), nameView, getCoverSize());

            BookShelfImageView imgView = (BookShelfImageView) parent.findViewById(R.id.shelf_cover);
			imgView.setFilePath(file.getAbsolutePath());
			imgView.setText(getDisplayName(file));
			Object tag = imgView.getTag();
			if (tag instanceof BookShelfItem) {
				((BookShelfItem) tag).setPosition(position);
				((BookShelfItem) tag).setPath(file.getAbsolutePath());
			} else
				imgView.setTag(new BookShelfItem(position, file
						.getAbsolutePath(), ""));

			if (directory) {
				imgView.setCoverShow(false);
				imgView.setTextShow(false);

			} else {
				imgView.setTextShow(true);
				if(BitmapCache.getInstance().isOriginalCover(file.getAbsolutePath())) {
					Bitmap bitmap = BitmapCache.getInstance().getOriginalCover(file.getAbsolutePath(),
							true);
					if (bitmap != null) {
						imgView.setImageBitmap(bitmap);
						imgView.setTextShow(false);
					} else {
						imgView.setImageDrawable(BitmapCache.getInstance()
								.getCoverDrawable(file.getAbsolutePath()));
					}
				} else {
					imgView.setImageDrawable(BitmapCache.getInstance().getCoverDrawable(
							file.getAbsolutePath()));
					ImageLoadTask task = new ImageLoadTask(imgView, null);
					
					task.setFile(file);
					task.setEnabled(true);
				}
			}

		}


		List<File> files;

		Handler handler = new ThumbnailHandler(this);
		
		/**
		 * Forwards a tap on a cell to the listener's onViewAction when a listener is set.
		 */
		private View.OnClickListener itemClickListener = new OnClickListener() {

			public void onClick(View view) {
				if (ClickGuard.guard( view)) {
					return;
				}
				
				if (listener != null) {
					listener.onViewAction(view);
				}

			}
		};


		private LinearLayout.LayoutParams itemLayoutParams = null;

		/**
		 * A single params object is shared by every cell: MATCH_PARENT with weight 1, so the cells
		 * split the row width equally.
		 */
		private LinearLayout.LayoutParams getItemLayoutParams() {
			if (itemLayoutParams == null) {
				itemLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				itemLayoutParams.weight = 1.0f;
			}
			return itemLayoutParams;
		}

	}

	/**
	 * Name without its extension for anything that is not a directory. Examples: "novel.txt"
	 * becomes "novel" and "a.b.epub" becomes "a.b". A name whose only dot comes first, like
	 * ".hidden", is kept whole. Null gives an empty string.
	 */
	public static String getDisplayName(File file) {
		
		if (file == null) {
			return "";
		}
		String name = file.getName();
		
		if (!file.isDirectory()) {
			int index = name.lastIndexOf('.');
			if (index > 0) {
				name = name.substring(0, index);
			}
		}
		
		return name;
	}

	public void setListener(EditPanelListener listener) {
		this.listener = listener;
	}

    /**
     * Lists candidate target folders as rows of columnCount cells, the same way ShelfListAdapter
     * lays out books.
     */
    public class FolderListAdapter extends BaseAdapter {
		final ShelfEditPanel panel = ShelfEditPanel.this;

        private LinearLayout.LayoutParams itemLayoutParams = null;
        private List<File> files;
        public void setFiles(List<File> files) {
        	this.files = files;
        }

		@Override
		public int getCount() {
			int r = files.size() / columnCount;
			if (files.size() % columnCount != 0) {
				++r;
			}

			return r;
		}
        
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(0);

            int resId = R.color.common_background;
            row.setBackgroundColor(activity.getResources().getColor(resId));

            int start = columnCount * position;
            int end = (position + 1) * columnCount;
            for (int i = start; i < end; i++) {

                View v = View.inflate(activity, R.layout.shelf_book_layout, null);
                if (i < files.size()) {
                    v.setVisibility(View.VISIBLE);
                    v.setLayoutParams(getItemLayoutParams());
                    bindFileItem(v, files.get(i), i);
                }
                else {
                    v.setLayoutParams(getItemLayoutParams());
                    v.setVisibility(View.INVISIBLE);
                }

                row.addView(v);
            }
            return row;
        }

        public String getString(int resId) {
            return activity.getString(resId);
        }


        /**
         * The tapped cell's tag holds its File; it is passed to activity.moveSelectedTo. A cell
         * without a tag is ignored.
         */
        private View.OnClickListener clickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickGuard.guard(v)) {
                    return;
                }

                File file = (File) v.getTag();
                if (file == null) {
                    return;
                }

                activity.moveSelectedTo(file);
            }
        };

        /**
         * Sets the name and path, stores the File as the tag for clickListener, and hides both
         * cover and text for directories.
         */
        private void bindFileItem(View parent, final File file, final int position) {

        	TextView nameView = (TextView) parent.findViewById(R.id.book_name);
            BookFileHelper.setBookName(file.getAbsolutePath(), nameView, getCoverSize());

            BookShelfImageView imgView = (BookShelfImageView) parent.findViewById(R.id.shelf_cover);
            imgView.setFilePath(file.getAbsolutePath());
            imgView.setText(ShelfEditPanel.getDisplayName(file));
            imgView.setTag(file);
            imgView.setOnClickListener(clickListener);

            if (file.isDirectory()) {
				imgView.setCoverShow(false);
				imgView.setTextShow(false);

			}

        }


       private LinearLayout.LayoutParams getItemLayoutParams() {
            if (itemLayoutParams == null) {
                itemLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                itemLayoutParams.weight = 1.0f;
            }
            return itemLayoutParams;
        }

    }
    
    // Width of one of three covers in a row, capped at 110dp.
    private int getCoverSize() {
		// Example: on a 1080-pixel-wide screen, if dipToPx gives 30 for 10 and 18 for 6, the size
		// is (1080 - 60) / 3 - 18 = 322.
		int size = (activity.getResources().getDisplayMetrics().widthPixels
				- ClickGuard.dipToPx(10.0f) * 2) / 3
				- ClickGuard.dipToPx(6.0f);
		return size > ClickGuard.dipToPxFloat(110.0f) ? (int) ClickGuard.dipToPxFloat(110.0f) : size;
	}
    
	/**
	 * Builds and shows a confirmation dialog with a fixed message. Confirm hands the file to
	 * DeleteClickListener, and cancel goes to CloseDialogClickListener.
	 */
	void showMoveDialog(final File file) {
		
		LinearLayout container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);

		TextView message = new TextView(activity);
		int resId = R.color.common_black;
		message.setTextColor(activity.getResources().getColor(resId));

		message.setTextSize(20);
		message.setPadding(20, 10, 10, 10);
		message.setText(R.string.move_hite);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		container.addView(message, lp);
		SkinManager.getInstance().applyTextSkin(message, 2, false);

		
		ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(
				activity);
		builder.setTitle(R.string.move_hite_title)
				.setView(container)
				.setPositiveButton(R.string.common_btn_confirm,
						new DeleteClickListener(this, file))
				.setNegativeButton(R.string.cancel, new CloseDialogClickListener(this));
		builder.create().show();
	}
	
	
	/**
	 * Shrinks both push labels to 13 only when Build.MODEL equals one particular device string. It
	 * needs editMainView to be present.
	 */
	private void  adjustPushLabelSize() {
		if("meizu_m9".equals(Build.MODEL)) {
			TextView pushLabel = (TextView)editMainView.findViewById(R.id.label_push_shelf);
			pushLabel.setTextSize(13);

			pushLabel = (TextView)editMainView.findViewById(R.id.label_push_chapter);
			pushLabel.setTextSize(13);
		}
	}
    
	
	/**
	 * Returns null unless a folder list is open, because hideEditPanel clears the adapter.
	 */
	public ShelfListAdapter getFileAdapter() {
		return fileAdapter;
	}
}
