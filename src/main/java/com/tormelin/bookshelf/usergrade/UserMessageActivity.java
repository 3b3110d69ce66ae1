/*
 * Lists one row per conversation partner with the nickname, unread count and last message, read
 * from the local message database. Logged-out users are sent away at once; for others the list is
 * rebuilt from the database in every onResume, so counts change after returning from a
 * conversation. Tapping a row opens SmsDetailActivity with that conversation's entry.
 */
package com.tormelin.bookshelf.usergrade;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.sensor.SkinManager;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

/**
 * 私信：按对方列出会话（最后一条内容与未读数），点开进入私信详情
 */
public class UserMessageActivity extends BaseActivity {
	/**
	 * Shared by the adapter and the click handler; list view positions index it directly.
	 */
	private final List<MessageMetaData.Entry> conversations = new ArrayList<MessageMetaData.Entry>();
	private ConversationAdapter adapter;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing before any view is built leaves adapter null, which onResume checks.
		if (!SessionManager.isLoggedIn()) {
			finish();
			return;
		}
		LinearLayout root = UserPageLayout.create(this, R.string.usergrade_message_title);
		LinearLayout content = UserPageLayout.getContent(root);

		emptyView = new TextView(this);
		emptyView.setId(R.id.no_book);
		emptyView.setText(R.string.meta_message_none);
		content.addView(emptyView);

		ListView listView = new ListView(this);
		listView.setId(R.id.lv_more);
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(UserMessageActivity.this, SmsDetailActivity.class);
				// The tapped entry itself is passed as the extra, so the detail page receives the
				// partner's data.
				intent.putExtra(SmsDetailActivity.MESSAGE_USER_KEY, conversations.get(position));
				startActivity(intent);
			}
		});
		content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		setContentView(root);
		SkinManager.getInstance().applySkin(this, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter == null) {
			return;
		}
		conversations.clear();
		// The database is opened for the current user's uid turned into a string; a null list just
		// leaves the page empty.
		List<MessageMetaData.Entry> list = new MessageMetaDBHelper(SmsDetailActivity.getUid() + "").getMainList();
		if (list != null) {
			conversations.addAll(list);
		}
		emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = convertView instanceof TextView ? (TextView) convertView
					: new TextView(UserMessageActivity.this);
			// 10 dp of padding in pixels, e.g. 20 px at density 2.0.
			int pad = (int) (10 * getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			MessageMetaData.Entry entry = conversations.get(position);
			StringBuilder text = new StringBuilder();
			// Example row text: a nickname with 3 unread gives "name (3)", followed by the last
			// message on a new line.
			text.append(entry.nickName);
			if (entry.noRead > 0) {
				text.append(" (").append(entry.noRead).append(")");
			}
			if (entry.msg != null) {
				text.append('\n').append(entry.msg);
			}
			view.setText(text);
			return view;
		}
	}
}
