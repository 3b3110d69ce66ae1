package com.tormelin.bookread.ndz;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.tormelin.BaseActivity;
import com.tormelin.common.ActivityStack;
import com.tormelin.util.ClickGuard;

import java.util.ArrayList;

/**
 * Loads one NDZ chapter off the UI thread and opens the next screen. location acts as a mode: -1
 * opens the contents list, -2 opens the first chapter, and any other value opens chapterName at
 * that offset.
 */
public class ChapterLoader {
    public static final int OPEN_REQUEST_CODE = 41545;

    static final int MSG_FORMAT_ERROR = 1362;

    private Activity activity;                   // owner activity

    /** initialized after init */
    Bundle bundle;                               // intent extras
    int contentType = 0;                         // chapter content type
    String bookPath = null;                      // book's file path
    String chapterName = null;                   // name of the chapter to open
    String readMode = "info";                    // reading mode
    long location = 0;                           // location in chapter
    int sectOffset = 0;                          // section offset in chapter
    BookInfo bookInfo = null;                    // book's NDZ lib info
    ArrayList<String> chapters = null;           // book's chapters

    /**
     * Constructor.
     */
    private ChapterLoader() { }

    private Runnable loadTask = new ChapterLoadTask(this);

    Handler resultHandler = new ChapterLoadHandler(this);

    final Activity getActivity()
    {
        // Without an owner, the top activity on the stack is used.
        if(activity == null)
        {
            return ActivityStack.getInstance().getTopActivity();
        }
        return activity;
    }

    private void init(Activity activity, Bundle bundle)
    {
        this.activity = activity;
        this.bundle = bundle;

        if (bundle != null)
        {
            bookPath = bundle.getString("absolutePath");
            chapterName = bundle.getString("chapterName");
            location = bundle.getLong("location");
            sectOffset = bundle.getInt("sectOffset");
            chapters = bundle.getStringArrayList("chaptersList");
            readMode = bundle.getString("read");
        }

        // bookPath must be non-null and contain a '.' after its last '/', because BookInfo takes
        // the base name from it.
        bookInfo = new BookInfo(bookPath);
    }

    public static void start(Activity activity, Bundle bundle)
    {
        // A null activity, or a start that ClickGuard does not allow, loads nothing.
        if ((activity != null) && ClickGuard.isClickAllowed())
        {
            ChapterLoader loader = new ChapterLoader();
            loader.init(activity, bundle);
            loader.startLoading();
        }
    }

    private void startLoading()
    {
        // A contents request is dropped while a contents screen is already open.
        if (location == -1 && NDZContents.contentsOpen)
        {
            return; // content view already opened; nothing further to do
        }

        Activity activity = getActivity();
        // Inside a BaseActivity the task runs behind its waiting indicator. Otherwise it runs on a
        // plain thread.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showWaiting(loadTask);
        } else {
            Thread thread = new Thread(loadTask);
            thread.start();
        }
    }

    /**
     * Activity to finish once the requested page has been started.
     */
    static Activity pendingActivity;

    /**
     * Opens the contents list of an NDZ book.
     * @param parent The activity from which the contents are opened.
     * @param path The book's file path.
     */
    public static void openContents(Activity parent, String path, int position, String chapName)
    {
        Bundle data = new Bundle();
        data.putString("absolutePath", path);
        data.putLong("location", -1);
        data.putString("read", "content");

        start(parent, data);
        // This is set after start and read by the handler: it is the parent for
        // NDZContents.launch in mode -1, and is finished after a reader opens. Because it is
        // static, a later open overwrites it.
        pendingActivity = parent;
    }

    public static void openContentsWithExtras(Activity parent, String path, int position, String chapName, Bundle extras)
    {
        Bundle data = new Bundle();
        if (extras != null)
        {
            data.putAll(extras);
        }
        data.putString("absolutePath", path);
        data.putLong("location", -1);
        data.putString("read", "content");

        start(parent, data);
        pendingActivity = parent;
    }
}
