/*
 * Lets the user browse local storage and pick book files. The start directory comes from the
 * launch intent's path, or else from the books path or a saved last-visited path. Directories are
 * listed on a background loader thread, or by a scan task in search mode, and showFiles merges the
 * folders and files into the displayItems list. A tap goes through openItem to navigateTo, which
 * lists a directory or hands a file to FileBrowserHelper. The operations menu built by
 * showFileOperations has rows that computeOffset maps onto the OP_ codes used by performOperation.
 * Shared fields such as currentDir, lastFile, isSearchMode, selectedIndex and displayItems carry
 * state between the listeners, the handler and these methods.
 */
package com.tormelin.browser.filebrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.bookshelf.BookFileHelper;
import com.tormelin.browser.iconifiedText.FileItem;
import com.tormelin.browser.iconifiedText.ImportFileAdapter;
import com.tormelin.changdulib.util.StoragePath.ChapterPathResolver;
import com.tormelin.common.ServiceBinder;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.view.MaxLengthWatcher;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.common.widget.dialog.ChangduDialog.AlertDialogBuilder;
import com.tormelin.download.DownloadManagerService;
import com.tormelin.download.DownloadServiceConnection;
import com.tormelin.download.IDownloadService;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.util.ClickGuard;
import com.tormelin.sensor.ActivityViewConfig.ViewFlags;
import com.tormelin.sensor.SkinManager;
import com.fenlevel.swreader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity enables the user to select a book file from
 * local file system.
 */
public class FileBrowser extends BaseActivity {
	
	public static final String PATH_KEY = "Path";   // this is the intent param key for FileBrowser
	public static final String DOWNLOAD_DIR = "download/";
	public static final String TEMP_DIR = "temp/"; 
	public static final String SKIN_DIR = "skin/";
	
	/**
	 * Ids for the legacy showDialog path; onCreateDialog builds a dialog for each of these and
	 * returns null for any other id.
	 */
	static final int DIALOG_DELETE = 6040;
	static final int DIALOG_SEARCH_TYPE = 6050;
	static final int DIALOG_SEARCH_SIZE = 6060;
	static final int DIALOG_SORT = 6070;
	
	/**
	 * What codes posted to handler, for example MSG_LIST_REFRESH from onResume.
	 */
	static final int MSG_RENAME_DONE = 7020;
	static final int MSG_LIST_REFRESH = 7030;
	static final int MSG_LIST_LOADED = 7040;
	static final int MSG_SEARCH_DONE = 7050;
	static final int MSG_DELETE_DONE = 7060;
	
	/**
	 * Operation codes; computeOffset turns a menu row into one of these values, and
	 * performOperation handles all of them except OP_OPEN.
	 */
	private static final int OP_OPEN = 0;
	private static final int OP_RENAME = 1;
	private static final int OP_CREATE_FOLDER = 2;
	private static final int OP_DELETE = 3;
	private static final int OP_OPEN_WITH = 4;
	
	public static final String READER_ROOT_DIR = ClickGuard.getSdcardRoot() + "/AndroidReader/";
	public static final String READER_ROOT_PATH = ClickGuard.getSdcardRoot() + "/AndroidReader/";
	public static final String STORAGE_ROOT = ChapterPathResolver.getBooksPath();
	/**
	 * Cuts the last two path segments from STORAGE_ROOT, so "/a/b/c/" gives "/a/b" and "/a/b/c"
	 * gives "/a"; STORAGE_ROOT needs at least two slashes, or the substring call throws. isAtRoot
	 * compares against this value.
	 */
	private static final String STORAGE_PARENT_DIR = STORAGE_ROOT.substring(0,STORAGE_ROOT.substring(0, STORAGE_ROOT.lastIndexOf("/")).lastIndexOf("/"));
	
	//全局List,新的列表创建时调用clear
	private ArrayList<ArrayList<FileItem>> fileGroups = new ArrayList<ArrayList<FileItem>>();
	/**
	 * Rebuilt on each showFiles call from the folders and the plain files of the listing.
	 */
	private ArrayList<FileItem> folderItems = new ArrayList<FileItem>();
	private ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
	
	/**
	 * Backs the adapter; row positions and selectedIndex index into this list.
	 */
	ArrayList<FileItem> displayItems = new ArrayList<FileItem>();  //列表展示的item
	
	/**
	 * In browse mode this holds the directory being left or the file just opened, and showFiles
	 * uses it to focus that row. In search mode it keeps the directory to return to when the
	 * search ends.
	 */
	private File lastFile = null;
	/**
	 * Stays -1 until showFiles focuses a row or openItem opens one; onResume scrolls back to it.
	 */
	private int selectedPosition = -1;	
	
	File currentDir = null;
	boolean isListing = false;
	
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	boolean isOpening = false;   //单击文件的时候
	/** Set by a long press on a list row. */
	boolean isLongPressed = false;
	boolean isSearchMode = false;
	boolean isBackPending = false;
	/**
	 * Row in displayItems that the operations act on; performOperation and createDeleteDialog
	 * index with it unchecked, so it must be in range.
	 */
	int selectedIndex=0;
	/**
	 * Indexes into typeNames and sizeNames; type index 0 shows the generic "file" word instead of
	 * a type name.
	 */
	int typeFilterIndex = 0;
	int sizeFilterIndex = 0;
	String lastSearchText="";
	ProgressBar progressBar = null;
	
	Activity activity = this;
	IDownloadService downloader=null;
	
	ChangduDialog operationDialog=null;
	boolean searchPending = false;
	boolean searchCancelled = false;
	private boolean isNoBackMode = false;
	
	/**
	 * Stays null until a search produces results; updateTitle writes no count while it is null.
	 */
	File[] searchResults=null;
	String[] typeNames=null;
	String[] sizeNames=null;
	
	ScanProgress scanProgress=null;
	
	private Animation searchingShowAnim=null;
	private Animation searchingHideAnim=null;
	private Animation searchPanelInAnim=null;
	private Animation searchPanelOutAnim=null;

	private View searchPanel=null;
	View resultPanel=null;
	private View searchingPanel=null;
	private View searchingPanelContent=null;
	private Button smartSearchButton=null;
	private Button cancelSearchButton=null;
	private Button selectAllButton = null;  //全选按键
	private Button deleteButton = null;
	private Button importAllButton = null;
	EditText searchEditText=null;
	
	private TextView nameLabel = null;
	private TextView leftText = null;
	private TextView rightText = null;
	private TextView rightView = null;
	private TextView backButton = null;
	
	TextView fileTypeText=null;
	TextView fileSizeText=null;
	TextView searchingMessageText=null;
	TextView resultMessageText=null;
	
	ListView fileListView = null;
	ImportFileAdapter adapter;
	Handler handler = new FileBrowserHandler(this);
	FileBrowserHelper fileHelper;
	List<Object> bookManagers ;
	
	private boolean serviceBound;
	private DownloadServiceConnection serviceConnection;
	
	private AdapterView.OnItemClickListener itemClickListener = new FileItemClickListener(this);

	private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
		
	private DialogInterface.OnClickListener dialogClickListener = new DismissDialogListener(this);
	private View.OnClickListener viewClickListener = new ToolbarClickListener(this);

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and the no-title feature are set before setContentView, because a window feature
        // requested after the content is set is not applied.
        setTheme(com.fenlevel.swreader.R.style.ListScrollBar);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_layout);
        // Holds the four book data stores, in the order added.
        bookManagers = new ArrayList<Object>(4);
        bookManagers.add(BookDataManager.getBookDao());
        bookManagers.add(BookDataManager.getBookmarkDb());
        bookManagers.add(BookDataManager.getHistoryDb());
        bookManagers.add(BookDataManager.getNoteDb());
        fileHelper = FileBrowserHelper.create(this); 
        File potentialDir=null;
        // An intent path is used only if that file or directory exists; "noBack" makes goBack
        // finish the activity at once.
        if( getIntent().getExtras()!=null ) {
        	isNoBackMode = getIntent().getExtras().getBoolean("noBack");
        	String filePath = getIntent().getStringExtra(PATH_KEY);
            if( !TextUtils.isEmpty(filePath) ) {
                File f = new File( filePath );
                if( f.exists() ) {
                    potentialDir = f;
                }
            }
	    }
        
   		if( potentialDir != null )
   			currentDir = potentialDir;
   		else {
        String lastRoot = ChapterPathResolver.getBooksPath();
        // Only when the books path is the internal default is the saved last_accessPath tried. If
        // that saved path is missing or gone, the books path is used.
        if( lastRoot.equals(ChapterPathResolver.internalRoot + ChapterPathResolver.getInternalBooksDir()) ) {   //如果默认的路径就是内置卡上的路径
        	//如果记录路径存在的话打开该目录，否则打开默认目录
        	String lastPath = getSharedPreferences("setting",0).getString("last_accessPath", null);    //打开上次进入的目录
        	if ((lastPath == null) || !(new File(lastPath).exists()) )
        	    lastPath = lastRoot;
    	    lastRoot = lastPath;
    	    System.gc();
        }
        
        	currentDir = new File(lastRoot);
        } 	    
        resultPanel=findViewById(R.id.result_panel);
        leftText = (TextView) findViewById(R.id.left_text);
        rightText = (TextView) findViewById(R.id.right_text);
        nameLabel = (TextView) findViewById(R.id.name_label);
        nameLabel.setText(R.string.local_directory_title);     //标题_本地文件浏览
        fileListView = (ListView) findViewById(R.id.list);
        // Sets the list's look and wires the tap and long-press listeners, which open items and
        // show the operations menu.
        fileListView.setFastScrollEnabled(true);
        fileListView.setSelection(0);
        fileListView.setDivider(getResources().getDrawable(com.fenlevel.swreader.R.color.common_background));
        fileListView.setDividerHeight(0);
        fileListView.setFadingEdgeLength(0);
        fileListView.setCacheColorHint(0);
        fileListView.setFooterDividersEnabled(true);
        fileListView.setOnItemLongClickListener(itemLongClickListener);
        fileListView.setOnItemClickListener(itemClickListener);
        
        backButton = (TextView) findViewById(R.id.common_back);
        backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        backButton.setText("");                                //返回
        
        rightView = (TextView) findViewById(R.id.right_view);
        rightView.setBackgroundResource(R.drawable.shelf_import_book_selector);
        rightView.setVisibility(View.VISIBLE);
        rightView.setText("");
        
        rightView.setOnClickListener(viewClickListener);
        backButton.setOnClickListener(viewClickListener);
        rightText.setOnClickListener(viewClickListener);

		selectAllButton = (Button) findViewById( R.id.btn_select_all); // 全选
		deleteButton = (Button) findViewById( R.id.btn_delete); // 删除
		importAllButton = (Button) findViewById( R.id.btn_import_all); // 导入

		selectAllButton.setOnClickListener(viewClickListener);
		deleteButton.setOnClickListener(viewClickListener);
		importAllButton.setOnClickListener(viewClickListener);

        // Reskins the three bottom bar buttons, the same way the search buttons are reskinned
        // later.
        SkinManager.getInstance().applySkin(selectAllButton, ViewFlags.BUTTON, false);
        SkinManager.getInstance().applySkin(deleteButton, ViewFlags.BUTTON, false);
        SkinManager.getInstance().applySkin(importAllButton, ViewFlags.BUTTON, false);
    }
    
	@Override	
    public void onResume() {
		super.onResume();
		// When returning from an opened file, restores the scroll position and re-attaches the row
		// listeners.
		if( lastFile != null ) {			
			fileListView.setSelection( selectedPosition );
			fileListView.setOnItemLongClickListener(itemLongClickListener);
	        fileListView.setOnItemClickListener(itemClickListener);
		}
		
        // In search mode the list holds search results, so it is not reloaded from the directory.
        if( !isSearchMode )
        	handler.sendEmptyMessage( MSG_LIST_REFRESH);   
        if(adapter!=null)
        	adapter.refreshImported();
        // A new connection object is made on every resume, and onPause unbinds whichever one is
        // current.
        serviceConnection = new FileBrowserInitTask(this);
		
        serviceBound = ServiceBinder.getInstance().bind(getApplicationContext(), DownloadManagerService.class, null, serviceConnection, 
			Context.BIND_AUTO_CREATE,true);
	}
    
	@Override
	public void onSkinChanged( boolean isChangeSkin ) {
		super.onSkinChanged(isChangeSkin);
	}
	
	@Override
	public boolean dispatchTouchEvent( MotionEvent ev ) {
		boolean result=true;
		// While the searching panel is visible, every touch outside the cancel button's on-screen
		// rectangle is swallowed and reported as handled, so only cancel can be pressed.
		if( searchingPanel!=null && searchingPanel.getVisibility()==View.VISIBLE ) {
			int[] pos = new int[2];
			cancelSearchButton.getLocationOnScreen(pos);
			
			if( ev.getX()>=pos[0]&& ev.getX()<=pos[0]+cancelSearchButton.getWidth() && ev.getY()>=pos[1] && ev.getY()<=pos[1]+cancelSearchButton.getHeight() )
				result = super.dispatchTouchEvent(ev);
		}else
			result = super.dispatchTouchEvent(ev);
		
		return result;
	}
	
	@Override
    public void onDestroy() {			
		// Saves the directory as last_accessPath only under the internal default books path. Paths
		// starting (ignoring case) with storageRootPath plus the storage folder name are not
		// saved. navigateTo applies the same rule.
		if( ChapterPathResolver.getBooksPath().equals(ChapterPathResolver.internalRoot + ChapterPathResolver.getInternalBooksDir()) ) {    //记录最后访问的路径
			String f = currentDir.getAbsolutePath();
			if( !f.toLowerCase().startsWith( (ChapterPathResolver.storageRootPath+ChapterPathResolver.getStorageFolderName()).toLowerCase())  )
			    getSharedPreferences("setting",0).edit().putString("last_accessPath",f).commit();
		}
		
		if( fileItems != null ) 
			fileItems.clear();
		
		if( folderItems != null ) 
			folderItems.clear();
		
		// displayItems and fileGroups are set to null after clearing, so no list refresh may run
		// after this point.
		if( displayItems != null ) {
			displayItems.clear();
			displayItems = null;
		}
		
		if( fileGroups != null ) {
			fileGroups.clear();
			fileGroups = null;            
		}
		
		fileHelper = null; 
		super.onDestroy();
    }
    
	final void updateTitle() {
    	if( isSearchMode ) {
    		rightText.setVisibility(View.GONE);
    		// A null searchResults leaves the left text unchanged. An empty array shows the
    		// no-result text, and otherwise the count and type are shown, for example 5 results
    		// with typeFilterIndex 2 show typeNames[2].
    		if( searchResults!=null ) {
    			int length = searchResults.length;
    			if( length<=0 ) {
    				leftText.setText(getString(com.fenlevel.swreader.R.string.title_hint_result_none));
    			} else {
    				String fileType = typeFilterIndex>0?typeNames[typeFilterIndex]:getString(com.fenlevel.swreader.R.string.file);
    				leftText.setText(getString(com.fenlevel.swreader.R.string.title_hint_result,length,fileType));
    			}
    		}
    	} else {
    		String currentPath = currentDir.getAbsolutePath();   
    		leftText.setText( currentPath );		
    		// The up-level button is hidden at the storage parent directory, because goBack
    		// finishes the activity there instead of going up.
    		if(isAtRoot()) 
    			rightText.setVisibility(View.GONE);
    		else {
    			rightText.setVisibility(View.VISIBLE);
    			rightText.setText(R.string.menu_up_level);
    		}
    	}
    }
    
    final void goBack() {
    	// The checks run in a fixed order: no-back mode finishes first, then search mode returns
    	// to lastFile, then the activity goes up one level unless it is at the root or has no
    	// parent.
    	if(isNoBackMode)
    		this.finish();
    	else if( isSearchMode ) {  		
    		isSearchMode=false;
    		navigateTo(lastFile);
    	} else if( this.currentDir.getParent()!= null ) {
            if( isAtRoot() )
        	    this.finish();
            else 
        	    navigateTo( this.currentDir.getParentFile() );   //返回上级目录
    	}else
    		this.finish();
    }
    
    /* list the directory or open the file */
    void navigateTo( File f ) {   
    	// A null or missing target only shows a toast; currentDir and lastFile stay unchanged.
    	if( f==null || !f.exists() ) {
    		ToastUtil.show(com.fenlevel.swreader.R.string.file_not_exist);    			
    		return;
    	}
    	
    	String fileName = f.getName().toLowerCase();
        if( f.isDirectory() ) {              
       		// The directory being left is kept in lastFile so the new listing can focus it. In
       		// search mode currentDir stays put and only the scan root changes.
       		lastFile = currentDir;
       		currentDir = isSearchMode ? currentDir : f; 	       		
       		if ( isSearchMode )  
           		new FileScanTask(this,f).execute(f);            		
       		else  
       			new Thread(new FileListLoader(this, f)).start();
        } else {   
	       	// Only this file branch clears isOpening; the directory branch leaves it set.
	       	fileHelper.openFile( f );
	       	
	       	// Outside search mode the file opened becomes lastFile; in search mode lastFile keeps the
	       	// directory saved before the search, which Back returns to.
	       	if (FileBrowserHelper.isBookFile(fileName) && !isSearchMode)   
	       		lastFile = f;
	       	else  
	          	lastFile = isSearchMode? lastFile : f; 
	       	
	    	if( ChapterPathResolver.getBooksPath().equals(ChapterPathResolver.internalRoot + ChapterPathResolver.getInternalBooksDir()) ) {     //记录最后访问的路径
	    		String pathname = currentDir.getAbsolutePath();
	    		if( !pathname.toLowerCase().startsWith( (ChapterPathResolver.storageRootPath+ChapterPathResolver.getStorageFolderName()).toLowerCase())  )
	    		    getSharedPreferences("setting",0).edit().putString("last_accessPath",pathname).commit();
	    	}
        	isOpening = false;
        }
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
	    ChangduDialog dialog = null;   
	    AlertDialogBuilder builder = null;
		switch ( id ) {
			case DIALOG_DELETE:   //删除提示
				builder = new ChangduDialog.AlertDialogBuilder( this);
				builder.setTitle(R.string.delete_hint)
					.setMessage( getResources().getString(R.string.hint_deletebook))
				    .setNegativeButton(R.string.cancel, new CancelClickListener( this))
				    .setPositiveButton(R.string.common_btn_confirm, new DialogDismissListener( this));			
				dialog = builder.create();				
				break;	
			case DIALOG_SEARCH_TYPE:   //文件格式
				builder = new ChangduDialog.AlertDialogBuilder(this);				
				// The full-width colon is removed from the title strings before they are shown.
				builder.setTitle(activity.getResources().getString(R.string.book_type_title).replace("：",""));      //显示标题
				
				// The preselected rows come from the current filter indexes, so reopening the
				// dialog shows the last choice; the sort dialog passes -1 and so marks no row.
				builder.setSingleChoiceItems( R.array.list_whole_search,typeFilterIndex,
				  new ListChoiceListener(this));   
				builder.setNegativeButton(R.string.cancel, new DismissListener( this));
				
				dialog = builder.create();
				break;
			case DIALOG_SEARCH_SIZE:     //文件大小
				builder = new ChangduDialog.AlertDialogBuilder(this);				
				builder.setTitle(activity.getResources().getString(R.string.book_size_title).replace("：",""));
				
				builder.setSingleChoiceItems( R.array.search_file_size_tip,sizeFilterIndex,
				    new ModeChoiceListener(this));
				builder.setNegativeButton(R.string.cancel, new CloseListener(this));
				dialog = builder.create();
				break;
			case DIALOG_SORT:         //文件排序
				builder = new ChangduDialog.AlertDialogBuilder(this);				
				builder.setTitle(activity.getResources().getString(R.string.book_sort_title));
				
				builder.setSingleChoiceItems( R.array.search_file_sort_tip,-1,
				    new OperationChoiceListener(this));
				builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
				dialog = builder.create();				
				break;					
		}
		return dialog; 	
	}	
    
	final void showFileOperations() {			//显示文件操作的对话框
		// Reserved names in the library root get the fileoperations_2 menu, which computeOffset
		// leaves unmapped, so its row index is used as the code directly.
		if( selectedIndex>=0 && selectedIndex<displayItems.size() ) {
			FileItem fi = displayItems.get(selectedIndex);			
			if (isReservedLibraryName(fi.getTitle())) {     //书库内置的目录或文件
				showOperationDialog( R.array.fileoperations_2);
				return;
			}
			
			String path = fi.getPath();//获取的绝对路径
            File f = new File(path);
            // The first four characters of the books path are dropped before the match, so
            // "/abc/def/" is matched as "/def/". Items inside the library get the library menus,
            // and whole-search variants are used in search mode.
            if( path.indexOf(ChapterPathResolver.getBooksPath().substring(4))!=-1 ) { //判断当前文件路径是否包含文件图书库路径
            	if( f.isDirectory() )
            		showOperationDialog(R.array.fileoperations_3);
            	else
            		showOperationDialog( isSearchMode ? R.array.fileoperations_1_wholesearch : R.array.fileoperations_1);
            } else {
            	if( f.isDirectory() )
            		showOperationDialog(R.array.fileoperations_not_lib_folder);
            	else
            		showOperationDialog( isSearchMode ? R.array.fileoperations_not_lib_file_wholesearch : R.array.fileoperations_not_lib_file);
            }
		} else
	        ToastUtil.show(com.fenlevel.swreader.R.string.operation_error);    			
	}
	
	/**
	 * Maps a menu row to an OP_ code. Most menus add one, so row 0 becomes OP_RENAME. Whole-search
	 * menus skip OP_CREATE_FOLDER: row 0 gives 1, row 1 gives 3 and row 2 gives 4. Arrays not
	 * listed are returned unchanged.
	 */
	final int computeOffset(int resId,int offset) {
		switch( resId ) {
			case R.array.fileoperations_1:        //file
				offset ++;
				break;
			case R.array.fileoperations_1_wholesearch:   //Wholesearch
				offset = (offset+1)>1 ? offset+2 : offset+1; 
				break;
			case R.array.fileoperations_3:  //folder
				offset ++;
				break;
			case R.array.fileoperations_not_lib_file:
				offset ++;
				break;
			case R.array.fileoperations_not_lib_file_wholesearch:
				offset = (offset+1)>1 ? offset+2 : offset+1; 
				break;
			case R.array.fileoperations_not_lib_folder:
				offset ++;
				break;
		}
		return offset;
	}
	
	private void showOperationDialog( int arrRes ) {
		// The dismiss listener is attached after show(), on the stored operationDialog.
		operationDialog = new ChangduDialog.AlertDialogBuilder(this)
			.setTitle(R.string.fileoperationtitle)		
	        .setItems( arrRes,
		        new OperationClickListener( this,arrRes ))
		    .setNegativeButton(R.string.cancel, dialogClickListener)
		    .create();
	    operationDialog.show();
	    operationDialog.setOnDismissListener(new FileBrowserDismissListener(this));
	}
	
	void performOperation( int operation ) {
		if (operation == OP_RENAME) {	            	
			String f = displayItems.get(selectedIndex).getTitle();
			String mimeName = displayItems.get(selectedIndex).getMimeName(this);
			// Items whose mime name contains "ndl" or "ndb" cannot be renamed and only show a
			// toast.
			if (mimeName.indexOf("ndl") == -1 && mimeName.indexOf("ndb") == -1) {
				// The dialog is shown before its field is looked up and filled; on a bad index it
				// is dismissed again.
				Dialog dlg = createRenameDialog();
				dlg.show();
			
				if( selectedIndex>=0 && selectedIndex<displayItems.size() ) {
					String currentPath = currentDir+"/"+f;
					// The extension is removed from file names only, so "book.txt" becomes "book";
					// directories and names with no dot keep their full name, and the cursor is
					// placed at the end.
					if( !new File(currentPath).isDirectory() && f.lastIndexOf(".") != -1 )
						f = f.substring(0, f.lastIndexOf("."));
					
					EditText fileNameEditText = (EditText) dlg.findViewById(R.id.newfilename);
					fileNameEditText.setText(f); 
					Selection.setSelection(fileNameEditText.getText(), fileNameEditText.getText().length());
				} else {
					dlg.dismiss();								    
					ToastUtil.show(com.fenlevel.swreader.R.string.operation_error);    			
				}
			} else
				ToastUtil.show(R.string.hint_rename_bookonline);			
		}else if( operation==OP_CREATE_FOLDER ) {			
			// A new folder is refused in search mode, because the list then shows results rather
			// than one directory.
			if( isSearchMode )
				ToastUtil.show(com.fenlevel.swreader.R.string.operate_invalid);    			
			else {
				createFolderDialog().show();				
			}
		}else if ( operation==OP_DELETE ) {
			createDeleteDialog().show();
        } else if (operation == OP_OPEN_WITH) {
        	String path = displayItems.get(selectedIndex).getPath();
    		File file= new File(path);
    		BookFileHelper.openWith(activity, file);
        }
	}
	
	private Dialog createRenameDialog() {
		LinearLayout v = (LinearLayout) View.inflate(this, R.layout.filerenameview, null);
		EditText newFileName = (EditText) v.findViewById(R.id.newfilename);
		// With the length limit on, the new name is capped at 255 characters; createFolderDialog
		// uses the same cap.
		if (AppConfig.getInstance().isNameLengthLimited())
			newFileName.addTextChangedListener(new MaxLengthWatcher(newFileName, 255));
		SkinManager.getInstance().applyInputSkin(newFileName, false);
		return new AlertDialogBuilder(this)
			.setTitle(R.string.filerenamelabel)			
			.setView(v)
			.setPositiveButton(R.string.common_btn_confirm, new RenameConfirmListener(this, newFileName))
			.setNegativeButton(R.string.cancel, new EditCancelListener(this, newFileName))
			.create();
	}
	
	final Dialog createFolderDialog() {
		LinearLayout v = (LinearLayout) View.inflate(this, R.layout.createfolderview, null);
		EditText folderName = (EditText) v.findViewById(R.id.newfoldername);
		if (AppConfig.getInstance().isNameLengthLimited())
			folderName.addTextChangedListener(new MaxLengthWatcher(folderName,255));
		return new AlertDialogBuilder(this)
			.setTitle(R.string.createfolderlabel)			
			.setView( v)
			.setPositiveButton(R.string.common_btn_confirm, new CreateFolderListener(this, folderName))
			.setNegativeButton(R.string.cancel, new HideKeyboardListener(this, folderName))
			.create();
	}
	
	private Dialog createDeleteDialog() {
		String path = null;
		// In search mode rows come from many directories, so the item's own path is used;
		// otherwise the path is built from currentDir plus the title.
		if ( isSearchMode )
		    path = displayItems.get(selectedIndex).getPath(); 
		else {
			String f = displayItems.get(selectedIndex).getTitle();
			path = currentDir+"/"+f;
		}
		File file = new File(path);
		String msg = BookFileHelper.getDeleteHint(file, this);				
		return new AlertDialogBuilder(this)
		    .setTitle( R.string.delete_hint)		        
			.setMessage(msg)
		    .setPositiveButton(R.string.common_btn_confirm, new DeleteConfirmListener(this, file))
			.setNegativeButton(R.string.cancel, new CancelListener(this))
			.create();
	}
    
    void showFiles( File[]files ) {
    	// Clearing isListing here marks the load as finished; all item lists are rebuilt from
    	// scratch on each call.
    	selectedPaths.clear();
    	isListing = false;   //文件列表加载完毕
		
		//clear
		folderItems.clear();
		fileItems.clear();
		fileGroups.clear(); 
		displayItems.clear();
		
		ArrayList<File> localFiles = new ArrayList<File>();
		ArrayList<File> folders = new ArrayList<File>();
		// Search results are only split into folders and files; a directory listing is also sorted
		// by the helper.
		if( isSearchMode )
			splitFiles( files,localFiles, folders ); 
		else
		    FileBrowserHelper.splitAndSortFiles( currentDir,files,localFiles,folders);     //获取整理集合
		
		String folderImage = FileBrowserHelper.populateFolders(folders,folderItems,lastFile,true);   //整理文件夹集合,返回最后或者最接近文件的路径
		String fileImage = FileBrowserHelper.populateFiles(localFiles,fileItems,lastFile, true);    //整理文件集合
		
		FileBrowserHelper.mergeItemLists(displayItems,fileItems,folderItems);    //依次写入展示的item中
		
		// The folder match is preferred over the file match. With neither, imageFile is null and
		// the list is not scrolled.
		String imageFile = TextUtils.isEmpty(folderImage) ? ( TextUtils.isEmpty(fileImage) ? null : fileImage ): folderImage;  //优先定位到文件夹
		int lastFileIndex = FileBrowserHelper.indexOfItemName(displayItems, imageFile);   //返回该文件的index
		// The adapter is created once and later only given new items and notified.
		if (adapter == null) {
			adapter = new ImportFileAdapter(this, true);
			adapter.setButtons(selectAllButton, deleteButton, importAllButton);
			adapter.setItems(displayItems);
			fileListView.setAdapter(adapter);
		} else {
			adapter.setItems(displayItems);
			adapter.notifyDataSetChanged();
		}
		
		if (lastFileIndex != -1) {    //如果存在该文件的话，则定位到该文件
			selectedPosition = lastFileIndex;
			fileListView.setSelection(lastFileIndex);
		}
	}
    
    private void splitFiles( File[]files,ArrayList<File> localFiles, ArrayList<File> folders ) {
		// Null or empty input adds nothing, so both output lists stay empty.
		if( files!=null && files.length>0 && localFiles!=null && folders!=null ) {   //按文件夹和文件分组
			for( int i=0; i<files.length; i++ ) {
				if( files[i].isDirectory() ) 
					folders.add( files[i]);
				else					
					localFiles.add( files[i]);
			}
		}
	}
    
	final void openItem(int position) {
		// isOpening blocks repeat taps until navigateTo or the missing-file branch clears it.
		if( !isOpening ) {
			isOpening = true;
			File file=null;
			if( isSearchMode )   //在列表中打开文件
				file = new File( displayItems.get(position).getPath() );
			else {
				file = new File(currentDir.getAbsolutePath() + '/' + displayItems.get(position).getTitle() );
			}
			if( file.exists() ) {
				selectedPosition = position;
				navigateTo( file);				
			} else {
    		    // A missing item shows a toast only for rows after the first; row 0 just clears
    		    // isOpening without a toast.
    		    if( position > 0 ) {
				   ToastUtil.show(com.fenlevel.swreader.R.string.file_not_exist);
	               isOpening = false;   
    		    } else
    		       isOpening = false;   
			}
		}
	}

    /**
     * Compares the full path, ignoring case, with STORAGE_PARENT_DIR.
     */
    final boolean isAtRoot() {
    	return currentDir.getAbsolutePath().equalsIgnoreCase(STORAGE_PARENT_DIR);
    }
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDownKeyHandle = true;
		// While an open is in progress, any key calls fileHelper.release() and is reported as
		// handled, so Back does not navigate then.
		if( isOpening ) {
			fileHelper.release();
		} else { 		
			//back
			if( keyCode == KeyEvent.KEYCODE_BACK )
				handleBack(false);
			else 
				isDownKeyHandle = super.onKeyDown(keyCode, event);
		}
		return isDownKeyHandle;
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both accepted result codes open TextViewerActivity with the selected paths under
		// "fileList". Result 82 also adds the "from" and "autosplitstring" extras.
		if (requestCode == 989) {
			if (resultCode == 45) {
				Bundle bundle = data.getExtras();
				bundle.putStringArrayList("fileList", selectedPaths);
				Intent intent = new Intent(this,com.tormelin.bookread.text.TextViewerActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else if(resultCode == 82){
				Bundle bundle = data.getExtras();
				bundle.putStringArrayList("fileList", selectedPaths);
				bundle.putString("from", "filebrowser");
				bundle.putString("autosplitstring", "autosplit");
				Intent intent =new Intent(this,com.tormelin.bookread.text.TextViewerActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else if (requestCode == 10000 ) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this,com.tormelin.bookread.text.TextViewerActivity.class);
				intent.putExtras(data);
				intent.putExtra("from", "filebrowser");
				intent.putExtra("sectOffset", 0);
				startActivity(intent);
			}
		}
		else if ( requestCode == 10010 ) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this,com.tormelin.bookread.text.TextViewerActivity.class);
				intent.putExtras(data);
				intent.putExtra("from", "filebrowser");
				intent.putExtra("sectOffset", 0);
				startActivity(intent);
			}
		}
	}
	
	private boolean isReservedLibraryName(String fileName) {
		boolean isReserved = false;
		// Names are reserved only when currentDir ends with STORAGE_ROOT. The folder names must
		// match exactly, while "readme" matches any case, so "README.txt" counts.
		if (currentDir.getAbsolutePath().endsWith( STORAGE_ROOT)) {
			if	( fileName.equals("Images") ) 
				isReserved = true;
			else if	( fileName.equals("RSS") ) 
				isReserved = true;
			else if	( fileName.equals("TXT") ) 
				isReserved = true;
			else if	( fileName.equals("covers") ) 
				isReserved = true;
			else if ( fileName.equals("download") )
				isReserved = true;
			else if ( fileName.toLowerCase().startsWith("readme") )
				isReserved = true;
		}
		return isReserved;
	}
	
	void handleBack(boolean onlyback) {
		// Leaving search ends in one order: hide the panel, restore the import button, clear the
		// flags, reset the title, then list lastFile.
		if (isBackPending || isSearchMode || (searchPanel != null && searchPanel.getVisibility() == View.VISIBLE)) {
			if(searchPanel != null && searchPanel.getVisibility() == View.VISIBLE) {
				hideSearchPanel();
			}
			
			updateSearchButton(false);
			isBackPending = false;
			isSearchMode = false;
			nameLabel.setText(R.string.local_directory_title);     //标题_本地文件浏览
			navigateTo(lastFile);
		} else if (onlyback) {
			finish();
		} else {
			goBack();
		}
	}
	
	@Override
	public boolean isNeedExcuteFlingExit() {
		return false;
	}

	@Override
	public void onWindowFocusChanged( boolean isHasFocus ) {
		super.onWindowFocusChanged(isHasFocus);
		// Sets the selection again to the list's current selected position each time focus
		// changes.
		fileListView.setSelection( fileListView.getSelectedItemPosition());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Unbinds only if the bind in onResume succeeded, and tells the binder whether no download
		// is running.
		if( serviceBound )
			ServiceBinder.getInstance().unbind(getApplicationContext(), DownloadManagerService.class, serviceConnection,
				!BookDataManager.getDownloadDao().hasDownloading() );
	}

	void updateSearchButton( boolean showSortButton) {
		if(showSortButton) {
			// The true state turns the import button into the red sort button. The other state
			// restores the import icon with no text.
			rightView.setVisibility(View.VISIBLE);
			rightView.setBackgroundResource(R.drawable.btn_red_selector);
	        rightView.setText(getString(com.fenlevel.swreader.R.string.menu_sort1));
		} else {
			rightView.setBackgroundResource(R.drawable.shelf_import_book_selector);
	        rightView.setVisibility(View.VISIBLE);
	        rightView.setText("");
		}
		// The skin is applied again after the background changes, in both states.
		SkinManager.getInstance().applySkin(rightView, ViewFlags.BUTTON, false);
	}
	
	final void showSearchPanel() {
		nameLabel.setText(R.string.smart_import_title);
		
		// The views and the name arrays are looked up once, on the first call, and reused.
		if( searchPanel==null ) {
			typeNames = getResources().getStringArray(R.array.list_whole_search);
			sizeNames = getResources().getStringArray(R.array.search_file_size_tip);
			
		    searchPanel = findViewById(R.id.search_panel);
		    searchEditText=(EditText)findViewById(R.id.search_content_tv);
		    smartSearchButton=(Button)findViewById(R.id.smart_search_btn);
		    fileTypeText = (TextView)findViewById(R.id.file_type_tv);
		    fileSizeText = (TextView)findViewById(R.id.file_size_tv);
		    smartSearchButton.setOnClickListener(viewClickListener);
		    fileTypeText.setOnClickListener(viewClickListener);
		    fileSizeText.setOnClickListener(viewClickListener);
		    SkinManager.getInstance().applySkin(smartSearchButton, ViewFlags.BUTTON, false);
		}

		if( searchPanelInAnim==null ) {
			searchPanelInAnim = AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
			searchPanelInAnim.setAnimationListener(new SearchPanelShowListener(this));
		}

		// The labels follow the current filter indexes, so the panel shows the last choices when
		// it is opened again.
		fileTypeText.setText(typeNames[typeFilterIndex]);
		fileSizeText.setText(sizeNames[sizeFilterIndex]);
		
		searchPanel.setVisibility(View.VISIBLE);
		searchPanel.startAnimation(searchPanelInAnim);

	}

	final void hideSearchPanel() {	
		if( searchPanelOutAnim==null ) {
			searchPanelOutAnim = AnimationUtils.loadAnimation(activity, R.anim.out_to_right);
			searchPanelOutAnim.setAnimationListener(new ShowViewAnimationListener(this));
		}
		
		// The panel is set to GONE before the out animation starts; ShowViewAnimationListener is
		// attached to that animation.
		searchPanel.setVisibility(View.GONE);
		searchPanel.startAnimation(searchPanelOutAnim);
	}

	
	final void showSearching() {
		// 初始化控件
		if (searchingPanel == null) {
		    searchingPanel = findViewById(R.id.searching_panel);
		    searchingPanelContent = findViewById(R.id.searching_panel_content);
		    searchingMessageText = (TextView)findViewById(R.id.message_searching);
		    resultMessageText = (TextView)findViewById(R.id.message_result);
		    progressBar = (ProgressBar)findViewById(R.id.message_progress);
		    cancelSearchButton = (Button)findViewById(R.id.cancel_btn);
		    cancelSearchButton.setOnClickListener(viewClickListener);
		    SkinManager.getInstance().applySkin(cancelSearchButton, ViewFlags.BUTTON, false);
		    SkinManager.getInstance().applySkin(progressBar, ViewFlags.PROGRESS, false);
		}
		
		// 初始化搜索面板动画
		if (searchingShowAnim == null) {
			searchingShowAnim = AnimationUtils.loadAnimation(activity, R.anim.show_jump_bottom_anim);
		}
		// A fresh fade-in is loaded on every call; the panel fades in over 400 ms while its
		// content plays the jump animation.
		Animation show = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
		show.setDuration(400);
		searchingPanel.startAnimation(show);
		searchingPanel.setVisibility(View.VISIBLE);
		
		searchingPanelContent.startAnimation(searchingShowAnim);
		searchingPanelContent.setVisibility(View.VISIBLE);
		// The result text starts at a count of 0 for the chosen type, or for the generic "file"
		// word at type index 0.
		String fileType = typeFilterIndex>0?typeNames[typeFilterIndex]:getString(com.fenlevel.swreader.R.string.file);
		resultMessageText.setText(getString(com.fenlevel.swreader.R.string.title_hint_result,0,fileType));
	}

	final void hideSearching() {
		if( searchingHideAnim==null ) {
			searchingHideAnim = AnimationUtils.loadAnimation(activity, R.anim.hide_jump_bottom_anim);
		}
		// The content and the panel are hidden at once, and their hide animations play on the
		// views now set to GONE.
		searchingPanelContent.setVisibility(View.GONE);
		searchingPanelContent.startAnimation(searchingHideAnim);
		
		Animation hide = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		hide.setAnimationListener(new ShowViewAnimationListener(this));
		hide.setDuration(400);
		searchingPanel.startAnimation(hide);
		searchingPanel.setVisibility(View.GONE);
	}

}
