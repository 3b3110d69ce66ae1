/*
 * Shows a private-message conversation with one peer, read from and written to a per-user
 * MessageMetaDBHelper. onCreate requires a logged-in session, then initData builds the self and
 * peer entries, loads up to 20 stored messages and sets up MessageListAdapter, and initViews wires
 * the list, the header and the input panel; that order matters because initViews reads peerEntry,
 * messages and adapter. While the page is open it is registered with RabbitMqManager and
 * ApplicationInit.isOffline is true; onDestroy undoes both. A new-message notification is
 * forwarded to newMessageHandler, and loadMessages re-queries the database to refresh the list.
 * Back marks the peer's messages read and finishes the page 300 ms later through delayHandler.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.util.ClickGuard;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.NdMessageData;
import com.tormelin.sdkpush.NewMessageListener;
import com.tormelin.sdkpush.RabbitMqManager;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.sessionmanage.SessionCallback;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.List;

public class SmsDetailActivity extends BaseActivity implements NewMessageListener
{
    /**
     * MENU_ID and DELETE_MENU_ID share the value 1000, so onPrepareOptionsMenu's lookup and
     * onOptionsItemSelected's case refer to the same menu item id.
     */
    private static final int MENU_ID = 1000;
    private static final int DELETE_MENU_ID = 1000;
    static final int MSG_FINISH = 1000;
    static final int LOAD_MORE_BUTTON_ID = 1683;

    public static final String MESSAGE_URI = "content://com.tormelin.zone.personal.message";
    public static final String MESSAGE_USER_KEY = "message_user";

    ListView listView;
    EditText messageInput;
    Button sendButton;
    private FrameLayout loadMoreView;

    private TextView nameLabel;
    private RefreshGroup refreshGroup;
    private BaseNdData.Pagination pagination;
    ArrayList<NdMessageData.Entry> entries;
    MessageListAdapter adapter;
    private ImageLoader imageLoader;
    List<MessageMetaData.Entry> messages;

    MessageMetaData.Entry pendingEntry;
    boolean pending = false;

    NdMessageData.Entry detailEntry; // transmitted from previous page
    MessageMetaData.Entry peerEntry; // peer that we are talking to.
    private MessageMetaData.Entry selfEntry;

    MessageMetaDBHelper dbHelper;

    private AbsListView.OnScrollListener scrollListener = new SmsDetailScrollListener(this);

    private View.OnLongClickListener longClickListener = new SmsDetailLongClickListener(this);

    private View.OnClickListener clickListener = new SmsDetailClickListener(this);

    Handler delayHandler = new SmsDetailFinishHandler(this);

    private MessageListAdapter.OnMessageActionListener adapterListener = new SmsDetailEntryListener(this);

    private Handler newMessageHandler = new LoadMessagesHandler(this);

    private ResizeLayout bottomPanel;

    String draft;

    /** 未读消息数 */
    int unreadCount = -1;

    /**
     * Taken from the "isFromRabbitMq" extra; when true, finish() also calls
     * ClickGuard.notifyFinish.
     */
    private boolean fromRabbitMq = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The check runs before setContentView, so a logged-out user never gets views or
        // listeners. initData reads the session without a null check and relies on this guard.
        if (!SessionManager.isLoggedIn())
        {
            finish();
            return;
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.usergrade_smsdetail_layout);

        Bundle extra = getIntent().getExtras();
        if (extra != null)
            fromRabbitMq = extra.getBoolean("isFromRabbitMq", false);

        initData();
        initViews();

        // A peer whose uid is the string "0" gets no input panel, so the conversation can only be
        // read.
        if (("0").equals(peerEntry.uid))
        {
            bottomPanel.setVisibility(View.GONE);
        }
        else
        {
            bottomPanel.setVisibility(View.VISIBLE);
        }

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(RabbitMqManager.NOTIFY_PRIVATE_MSG);
        // The listener registered here is removed in onDestroy. Without that removal the manager
        // would keep calling back into a destroyed page.
        RabbitMqManager.getInstance(this).addListener(this);
        ApplicationInit.isOffline = true;
    }

    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSkinChanged(boolean isDay)
    {
        super.onSkinChanged(isDay);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        RabbitMqManager.getInstance(this).removeListener(this);
        ApplicationInit.isOffline = false;
        if (imageLoader != null)
        {
            imageLoader.release();
            imageLoader.cancelAll();
            imageLoader.destroy();
            imageLoader = null;
        }

        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();
        // hideWaiting runs after super.finish(), so a waiting indicator shown by the delete action
        // is dismissed whichever path closes the page.
        hideWaiting();
        
        if (fromRabbitMq)
            ClickGuard.notifyFinish(this, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean bRet = true;
        MenuItem item = menu.findItem(MENU_ID);

        // The item is enabled only when entries is non-null and non-empty. When no item has this
        // id, the superclass decides the return value.
        if (item != null)
            item.setEnabled(this.entries != null && !this.entries.isEmpty());
        else
            bRet = super.onPrepareOptionsMenu(menu);

        return bRet;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean bRet = false;

        switch (item.getItemId())
        {
            case DELETE_MENU_ID:
                // A waiting indicator is shown and the delete is started only when messages exist.
                // The id is reported as handled even when the list is empty.
                if (this.messages != null && !this.messages.isEmpty())
                {
                    showWaiting(false, 1);
                    dbHelper.deleteMsg(null);
                }
                bRet = true;
                break;
        }

        return bRet || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // The helper is keyed by the current uid as a string, for example 12345 becomes
                // "12345". It is recreated here if it is missing.
                if (dbHelper == null)
                {
                    dbHelper = new MessageMetaDBHelper(getUid() + "");
                }

                // Back marks the peer's messages read and is consumed. The page is not finished
                // here; delayHandler receives MSG_FINISH 300 ms later.
                dbHelper.setReadState(peerEntry.uid);
                ClickGuard.hideKeyboard(messageInput);
                delayHandler.sendEmptyMessageDelayed(MSG_FINISH, 300);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public static final Long getUid()
    {
        // The result is 0 when no one is logged in or when the session is null. Callers append ""
        // to it to build the database key.
        Long uid = 0l;

        if (SessionManager.isLoggedIn())
        {
            SessionCallback s = SessionManager.getSession();
            if (s != null)
                uid = s.getUserId();
        }

        return uid;
    }

    private void initData()
    {
        imageLoader = new ImageLoader();

        // 获取用户自己的信息
        this.selfEntry = new MessageMetaData.Entry();
        // Fills selfEntry from the session so that the adapter can show the user's own nickname
        // and head image.
        SessionCallback session = SessionManager.getSession();
        this.selfEntry.uid = session.getUserId() + "";
        this.selfEntry.nickName = session.getNickName();
        this.selfEntry.headUrl = session.getHeadUrl();

        this.peerEntry = (MessageMetaData.Entry) getIntent().getSerializableExtra(MESSAGE_USER_KEY);

        if (this.peerEntry != null && this.peerEntry.noRead > 0)
        {
            unreadCount = this.peerEntry.noRead;
            this.peerEntry.noRead = 0;
        }

        // When no "message_user" extra was passed, the peer is built from the "detail" extra's
        // sender id, nickname and head image. One of the two extras must be present.
        if (this.peerEntry == null)
        {
            this.peerEntry = new MessageMetaData.Entry();

            this.detailEntry = (NdMessageData.Entry) getIntent().getSerializableExtra("detail");

            peerEntry.uid = this.detailEntry.sendId;
            peerEntry.nickName = this.detailEntry.sendNickName;
            peerEntry.headUrl = this.detailEntry.sendHeadImg;
        }

        dbHelper = new MessageMetaDBHelper(getUid() + "");

        // Only the latest 20 messages are loaded at first. loadMessages can later re-query with a
        // larger limit.
        messages = dbHelper.getMessage(peerEntry.uid, Integer.valueOf(20));

        // Only the first entry in the loaded list is flagged to show its time.
        if (messages.size() > 0)
            messages.get(0).showTime = true;

        this.pagination = new BaseNdData.Pagination();
        this.pagination.pageIndex = 1;
        this.entries = new ArrayList<NdMessageData.Entry>();

        this.adapter = new MessageListAdapter(this);
        this.adapter.setAvatarLoader(imageLoader);
        this.adapter.setSelfEntry(selfEntry);
        this.adapter.setEntries(messages);
        this.adapter.setActionListener(adapterListener);
        this.adapter.setLongClickListener(longClickListener);

        pendingEntry = null;
    }

    private void initViews()
    {
        this.refreshGroup = (RefreshGroup) this.findViewById(R.id.refreshGroup);
        this.refreshGroup.setMode(0);
        this.refreshGroup.applyMode();

        nameLabel = (TextView) findViewById(R.id.name_label);
        nameLabel.setPadding(0, 0, 0, 0);
        nameLabel.setMaxEms(6);
        nameLabel.setSingleLine(true);
        nameLabel.setEllipsize(TextUtils.TruncateAt.END);
        android.widget.RelativeLayout.LayoutParams lps = (android.widget.RelativeLayout.LayoutParams) nameLabel
                .getLayoutParams();
        lps.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lps.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lps.addRule(RelativeLayout.CENTER_IN_PARENT);
        nameLabel.setLayoutParams(lps);

        String name = this.peerEntry.nickName;
        nameLabel.setText(name);

        TextView tv = (TextView) findViewById(R.id.common_back);
        tv.setBackgroundResource(R.drawable.btn_topbar_back_selector);
        tv.setText("");
        tv.setOnClickListener(clickListener);

        this.listView = (ListView) findViewById(R.id.lv_more);
        this.listView.setSelector(getResources().getDrawable(R.color.transparent));
        this.listView.setDivider(getResources().getDrawable(R.color.transparent));
        this.listView.setFadingEdgeLength(0);
        this.listView.setFastScrollEnabled(true);

        this.listView.setCacheColorHint(Color.TRANSPARENT);

        this.listView.setDivider(null);
        this.listView.setOnScrollListener(scrollListener);
        this.listView.setHeaderDividersEnabled(true);
        this.listView.setVisibility(View.VISIBLE);

        this.listView.setAdapter(this.adapter);
        // Scrolls to the last row so that the newest loaded message is visible when the page
        // opens.
        this.listView.setSelection(this.messages.size() - 1);
        
        // The header holds an indeterminate ProgressBar 30 dp high with 20 dp side padding and 10
        // dp top padding. showLoadMore and hideLoadMore add it to the list and remove it.
        this.loadMoreView = new FrameLayout(this);
        int paddingH = ClickGuard.dpToPx(20.0f);
        int padding10px = ClickGuard.dpToPx(10.0f);
        this.loadMoreView.setPadding(paddingH, padding10px, paddingH, 0);
        ProgressBar progressBar= new ProgressBar(this, null, android.R.attr.progressBarStyle );
        progressBar.setIndeterminate(true);
        
        Button btnLoadMore = new Button(this);

        btnLoadMore.setId(LOAD_MORE_BUTTON_ID);
        btnLoadMore.setBackgroundResource(R.drawable.sms_load_more_selector);
        btnLoadMore.setText(R.string.usergrade_sms_load_more);
        btnLoadMore.setOnClickListener(clickListener);
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ClickGuard.dpToPx(30.0f)); 
        this.loadMoreView.addView(progressBar, layoutParams);
        
        bottomPanel = (ResizeLayout) findViewById(R.id.panel_bottom);
        this.messageInput = (EditText) findViewById(R.id.sms_edit);
        this.messageInput.addTextChangedListener(new SendButtonWatcher(this));
        sendButton = (Button) findViewById(R.id.btn_send_1);
        // Send starts unclickable; SendButtonWatcher is attached to the input so it can react to
        // text changes.
        sendButton.setClickable(false);
        sendButton.setOnClickListener(clickListener);
    }

    /**
     * Replaces the adapter's list with the newest `limit` messages for the peer and redraws. For
     * example, limit 40 re-reads up to 40 rows, not just the new ones.
     */
    final void loadMessages(int limit)
    {
        this.messages = dbHelper.getMessage(peerEntry.uid, Integer.valueOf(limit));
        adapter.setEntries(this.messages);
        adapter.notifyDataSetChanged();
    }

    void sendMessage(String toUserId, MessageMetaData.Entry entry)
    {
        // Each call starts its own thread, and nothing is returned to the caller, so any result
        // has to come back through SendMessageThread itself.
        SendMessageThread sendThread = new SendMessageThread(this, toUserId, entry);
        sendThread.start();
    }

    protected void showLoadMore()
    {
        // Adds the header only when none is present. Older ListView versions reject addHeaderView
        // after setAdapter, so the adapter is detached while the header is added.
        if (!hasLoadMore())
        {
            this.listView.setAdapter(null);
            this.listView.addHeaderView(this.loadMoreView);
            this.listView.setAdapter(this.adapter);
        }
    }

    protected void hideLoadMore()
    {
        // Removes the header only when one is present. hasLoadMore counts any header, and
        // loadMoreView is the only header this class adds.
        if (hasLoadMore())
            this.listView.removeHeaderView(this.loadMoreView);
    }

    protected boolean hasLoadMore()
    {
        return this.listView != null && this.listView.getHeaderViewsCount() > 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // On each finger-down outside the bottom panel the keyboard is hidden. The event is then
        // dispatched normally, and onTouchEvent runs only if the window did not consume it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = bottomPanel;
            if (isTouchOutside(v, ev))
                ClickGuard.hideKeyboard(v);
        }
        return (getWindow().superDispatchTouchEvent(ev)) ? true : onTouchEvent(ev);
    }

    public boolean isTouchOutside(View view, MotionEvent ev)
    {
        boolean judge = false;
        if (view != null)
        {
            // A null view or a view that is not a ResizeLayout always counts as inside, so the
            // keyboard is not hidden.
            if (!(view instanceof ResizeLayout))
                return judge;

            int[] loc = new int[2];
            view.getLocationInWindow(loc);
            int left = loc[0];
            int top = loc[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            // Compares the event's x and y with the view's bounds in window coordinates, using
            // strict inequalities. For a panel at top 1000 with height 100, y 1050 is inside,
            // while y 900 and y 1000 count as outside.
            judge = !((ev.getX() > left) && (ev.getX() < right) && (ev.getY() > top) && (ev.getY() < bottom));
        }
        return judge;
    }

    @Override
    public void onNewMessageReceive()
    {
        // The notification is not handled here; it is posted to newMessageHandler as an empty
        // message with what = -1.
        newMessageHandler.sendEmptyMessage(-1);
    }
}
