/*
 * Shows the message list as a ListView panel inside a MetaDetail screen, reading rows from a
 * per-user MessageMetaDBHelper into a MessageAdapter. onCreate runs initData before initView,
 * because the view setup binds the adapter and checks the loaded list. Each tap, long-press delete
 * or menu action first writes through the database helper, then reloads the whole list from it
 * into the adapter. The holder field carries the long-pressed row into the dialog callbacks, and
 * finish hands the meta type and a notify flag back to the host activity.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.tormelin.database.DatabaseManager;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.zone.personal.adapter.MessageAdapter;
import com.tormelin.bookshelf.usergrade.SmsDetailActivity;
import com.tormelin.zone.sessionmanage.SessionManager;
import com.fenlevel.swreader.R;

import java.util.List;

public class MessageMetaDetail extends MetaDetail {
	List<MessageMetaData.Entry> list;
	ListView listView;
	
	MessageAdapter adapter;
	MessageMetaDBHelper dbHelper;
	
	// 当前操作的holder
	MessageAdapter.MessageViewHolder holder;
	
	/**
	 * Menu item id matched in optionsItemSelected to run delMessage with type 1.
	 */
	private static final int MENU_CLEAR = 1000;

	private RefreshGroup refreshGroup;

	private View panelMetaDetail;

	private BaseNdData.Pagination pageInfo;

	/**
	 * Returned to the caller in finish under KEY_CODE_NEED_NOTIFY; initData resets it to false.
	 */
	private boolean isBackNeedNotify;
	/**
	 * Intent extra keys; the user id, nickname and avatar values equal the literal keys put in
	 * onItemClick.
	 */
	public static final String KEY_CODE_DETAIL_BUNDLE = "detail";
	public static final String KEY_CODE_NICKNAME = "nickname";
	public static final String KEY_CODE_AVATAR_URL = "avatar";
	public static final String KEY_CODE_ACCOUNT = "account";
	public static final String KEY_CODE_SEX = "sex";
	public static final String KEY_CODE_USER_ID = "user_id";
	public static final String KEY_CODE_NEED_SHOW_ERROR_VIEW = "need_show_error_view";
	public static final String KEY_CODE_NEED_NOTIFY = "need_notify";
	public static final String KEY_CODE_VIPLV = "viplv";
	public static final String KEY_CODE_EXPLV = "explv";
	public static final String KEY_CODE_MORE_LINK = "more_link";
	public static final String KEY_CODE_BOOK_PAIR = "book_pair";

	/**
	 * Request code passed to startActivityForResult when a conversation row is opened.
	 */
	public static final int KEY_CODE_DETAIL = 15905;

	private MessageHelper mMessageHelper;
	
	@Override
	public Meta getMeta() {
		return MetaDetail.Meta.message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	@Override
	public void remuse() {
		// Re-reads the list from the database on each resume and sets the adapter again so the
		// ListView rebinds to the fresh rows.
		if (dbHelper == null) {
			dbHelper = DatabaseManager.getDBHelper();
		}
		list = dbHelper.getMainList();
		adapter.setList(list);
		listView.setAdapter(adapter);
		super.remuse();
	}

	@Override
	public void skinChanged() {
		super.skinChanged();
	}

	@Override
	public void saveInstanceState(Bundle outState) {
		super.saveInstanceState(outState);
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void destroy() {
		super.destroy();
		// Runs after the base teardown; the image loader is also cleared and nulled, while the
		// meta loader is only cancelled and released.
		if (mMetaDetailPullover != null) {
			mMetaDetailPullover.cancel();
			mMetaDetailPullover.release();
		}
		if (mDrawablePullover != null) {
			mDrawablePullover.cancelAll();
			mDrawablePullover.clearCache();
			mDrawablePullover.release();
			mDrawablePullover = null;
		}
	}

	@Override
	public boolean activityResult(int requestCode, int resultCode, Intent data) {
		return super.activityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Helper entries are released before the result is set and before super.finish runs.
		if (mMessageHelper != null) {
			mMessageHelper.releaseDeleteMessageEntrys();
			mMessageHelper.releaseSendMessageEntrys();
		}

		// Skipped when there is no host activity; otherwise the caller receives RESULT_OK with the
		// meta type and the notify flag.
		if (activity != null) {
			Intent intent = new Intent();
			intent.putExtra("meta", getMeta());
			intent.putExtra(KEY_CODE_NEED_NOTIFY, isBackNeedNotify);
			activity.setResult(Activity.RESULT_OK, intent);
		}

		super.finish();

	}

	@Override
	public boolean createOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean prepareOptionsMenu(Menu menu) {
		return super.prepareOptionsMenu(menu);
	}

	@Override
	public boolean optionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		case MENU_CLEAR:
			delMessage(null, 1);
			result = true;
			break;

		default:
			break;
		}
		
		// A handled id short-circuits the base call; unhandled ids fall through to it.
		return result ||super.optionsItemSelected(item);
	}

	@Override
	public View getView() {
		return panelMetaDetail;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Must run before initView: it creates the adapter and loads the list that initView binds
		// and checks.
		mDrawablePullover = new ImageLoader();
		mMessageHelper = new MessageHelper();
		pageInfo = new BaseNdData.Pagination();
		pageInfo.pageIndex = 1;

		adapter = new MessageAdapter(activity);
		adapter.setDrawablePullover(mDrawablePullover);
		// The helper is scoped by the current uid as a string, so each account reads its own rows.
		dbHelper = new MessageMetaDBHelper("" + getUid());
		
		list = dbHelper.getMainList();
		adapter.setList(list);
		
		holder = null;

		isBackNeedNotify = false;
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		panelMetaDetail = View.inflate(activity, R.layout.usergrade_type_2, null);
		refreshGroup = (RefreshGroup) panelMetaDetail.findViewById(R.id.refreshGroup);
		// Starts in the loading state; showEmptyView below swaps in the no-message view when the
		// list is empty.
		refreshGroup.setMode(0);
		refreshGroup.showLoading();
		// 设置标题
		View title = panelMetaDetail.findViewById(R.id.tv_title);
		title.setVisibility(View.GONE);

		// 设置列表
		listView = (ListView) panelMetaDetail.findViewById(R.id.lv_more);
		listView.setFastScrollEnabled(true);
		listView.setSelector(activity.getResources().getDrawable(R.color.transparent));
		listView.setDivider(activity.getResources().getDrawable(R.color.transparent));
		listView.setDividerHeight(0);
		listView.setFadingEdgeLength(0);
		listView.setCacheColorHint(0);
		
		listView.setOnItemClickListener(onItemClickListener);
		listView.setOnItemLongClickListener(onItemLongClickListener);
		listView.setFooterDividersEnabled(true);

		// The cast requires the ListView to sit in a FrameLayout in this layout; it is pinned to
		// the top with no margin.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) listView.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.topMargin = 0;
		listView.setLayoutParams(lp);

		listView.setAdapter(adapter);

		showEmptyView();
	}
	
	private void showEmptyView() {
		// Only acts on a null or empty list, hiding the ListView and showing the none message; a
		// non-empty list leaves visibility as it is.
		if (list == null || list.isEmpty()) {
			if (listView != null)
				listView.setVisibility(View.GONE);
			if (refreshGroup != null) {
				refreshGroup.setErrorMessage(activity.getString(R.string.meta_message_none));
				refreshGroup.showErrorView();
			}
		}
	}
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			boolean flag = false;
			// If the row tag is not a view holder, the holder field keeps whatever it held before.
			Object object = view.getTag();
			if(object != null && object instanceof MessageAdapter.MessageViewHolder) {
				holder = (MessageAdapter.MessageViewHolder)object;
			}
			
			// A row without an entry opens no dialog and returns false, leaving the long press
			// unconsumed; returning true stops the item click from also firing.
			if (holder != null && holder.entry != null) {
				
				flag = true;
				  
				ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(activity);
				builder.setTitle(R.string.button_menu);
				builder.setItems(R.array.sms_detail_menu, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 deletes only this row's conversation by uid; item 1 takes the
						// same delMessage type 1 path as MENU_CLEAR.
						switch (which) {
						case 0:
							delMessage(holder.entry, 0);
							break;
						case 1:
							delMessage(null, 1);
							break;
						default:
							break;
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Cancel drops the stored holder; choosing an item leaves it set.
						holder = null;
					}
				});
				builder.show();
			}
			
			return flag;
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MessageAdapter.MessageViewHolder holder = (MessageAdapter.MessageViewHolder) view.getTag();
			// Marks the conversation read by uid, then reloads and rebinds so the list reflects
			// the database state.
			dbHelper.setReadState(holder.entry.uid);
			list = dbHelper.getMainList();
			adapter.setList(list);
			adapter.notifyDataSetChanged();
			
			listView.setAdapter(adapter);
			// Hides the unread badge on the tapped row's view right away.
			holder.num.setVisibility(View.GONE);
			
			Intent intent = new Intent(activity, SmsDetailActivity.class);
			{
				// noRead is set to -1 on the entry before it goes into the extra, which works
				// because Entry is Serializable.
				holder.entry.noRead = -1;
				
				intent.putExtra("message_user", holder.entry);
				
				// The logged-in user's id, nickname and avatar URL are sent alongside the tapped
				// conversation.
				String userId = SessionManager.getInstance().getUserId()+"";
				String nickName = SessionManager.getInstance().getNickName();
				String avatarUrl = SessionManager.getInstance().getHeadUrl();
				
				intent.putExtra("user_id", userId);
				intent.putExtra("nickname", nickName);
				intent.putExtra("avatar", avatarUrl);
				activity.startActivityForResult(intent, MessageMetaDetail.KEY_CODE_DETAIL);
			}
		}
	};
	
	/**
	 * Type 1 ignores entry and passes null to deleteMsg; any other type needs a non-null entry,
	 * whose uid selects the rows. Example: delMessage(row, 0) deletes that row's uid, reloads the
	 * list, and shows the empty view if nothing is left.
	 */
	public void delMessage(MessageMetaData.Entry entry, int type) {
		if (type == 1) {
			dbHelper.deleteMsg(null);
		} else {
			dbHelper.deleteMsg(entry.uid);
		}
		
		list = dbHelper.getMainList();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		
		showEmptyView();
	}
}
