/*
 * Adapts a list of private-message conversations to a list view, building each row in code rather
 * than inflating a layout. setList swaps the backing list, and getView reuses a row whose tag is a
 * MessageViewHolder or builds one with createRow. Each bind fills the name, the HTML-rendered last
 * message, the time and the unread badge. It then resets the avatar to a placeholder and asks the
 * shared ImageLoader for the head image when there is one.
 */
package com.tormelin.zone.personal.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.common.data.ImageLoader;
import com.tormelin.zone.personal.MessageMetaData;
import com.fenlevel.swreader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信会话列表：头像、昵称、最后一条内容、时间与未读数
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * 一行的视图，作为行的tag
	 */
	public static class MessageViewHolder {
		public MessageMetaData.Entry entry;
		public ImageView avatar;
		public TextView name;
		public TextView msg;
		public TextView time;
		public TextView num;
	}

	private final Context context;
	private List<MessageMetaData.Entry> list = new ArrayList<MessageMetaData.Entry>();
	private ImageLoader drawablePullover;

	public MessageAdapter(Context context) {
		this.context = context;
	}

	public void setDrawablePullover(ImageLoader drawablePullover) {
		this.drawablePullover = drawablePullover;
	}

	public void setList(List<MessageMetaData.Entry> list) {
		// The list is kept by reference, and null becomes an empty list so getCount never fails;
		// nothing here calls notifyDataSetChanged.
		this.list = list != null ? list : new ArrayList<MessageMetaData.Entry>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow order, not entries.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		// The tag check rejects a convertView built elsewhere; such a view is dropped and a fresh
		// row is made.
		if (convertView != null && convertView.getTag() instanceof MessageViewHolder) {
			holder = (MessageViewHolder) convertView.getTag();
		} else {
			convertView = createRow(holder = new MessageViewHolder());
			convertView.setTag(holder);
		}
		final MessageMetaData.Entry entry = list.get(position);
		holder.entry = entry;
		holder.name.setText(entry.nickName);
		holder.msg.setText(entry.msg == null ? "" : Html.fromHtml(entry.msg));
		holder.time.setText(entry.ts == null ? "" : entry.ts);
		// A count of zero or below hides the badge with GONE so it takes no room; a noRead of 3
		// shows "3".
		if (entry.noRead > 0) {
			holder.num.setText(String.valueOf(entry.noRead));
			holder.num.setVisibility(View.VISIBLE);
		} else {
			holder.num.setVisibility(View.GONE);
		}
		final ImageView avatar = holder.avatar;
		avatar.setImageResource(R.drawable.avater_bg);
		// The tag records which head URL this ImageView currently wants. The callback compares
		// against it, so a late image for a row that has since been recycled to another entry is
		// dropped.
		avatar.setTag(entry.headUrl);
		if (drawablePullover != null && !TextUtils.isEmpty(entry.headUrl)) {
			drawablePullover.pullDrawable(null, entry.headUrl, R.drawable.avater_bg, new ImageLoader.ImageLoadCallback() {
				@Override
				public void onPulled(int code, Drawable drawable, String name) {
					// entry.headUrl cannot be null here because the request is only made when it
					// is non-empty.
					if (code == 0 && drawable != null && entry.headUrl.equals(avatar.getTag())) {
						avatar.setImageDrawable(drawable);
					}
				}
			});
		}
		return convertView;
	}

	private View createRow(MessageViewHolder holder) {
		int pad = dp(10);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);

		holder.avatar = new ImageView(context);
		holder.avatar.setId(R.id.avatar);
		row.addView(holder.avatar, new LinearLayout.LayoutParams(dp(45), dp(45)));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, pad, 0);
		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		holder.name = new TextView(context);
		holder.name.setId(R.id.userName);
		holder.name.setSingleLine(true);
		// Weight 1 with zero width lets the name take the room left of the time, just as the text
		// column below takes the room between avatar and badge.
		top.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		holder.time = new TextView(context);
		holder.time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		top.addView(holder.time);
		texts.addView(top);
		holder.msg = new TextView(context);
		holder.msg.setId(R.id.content);
		holder.msg.setSingleLine(true);
		holder.msg.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(holder.msg);
		row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		holder.num = new TextView(context);
		holder.num.setId(R.id.msgCount);
		holder.num.setGravity(Gravity.CENTER);
		holder.num.setTextColor(0xffffffff);
		holder.num.setBackgroundColor(0xffe04040);
		holder.num.setPadding(dp(5), 0, dp(5), 0);
		row.addView(holder.num);
		return row;
	}

	/**
	 * Adds 0.5 before truncating to round to the nearest pixel: 45 dp at density 1.5 is 67.5,
	 * which becomes 68.
	 */
	private int dp(float value) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}
}
