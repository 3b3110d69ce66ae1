/*
 * List adapter for a one-to-one chat screen; row p shows entries[size-1-p], so the list appears in
 * reverse of the stored order. setEntries wraps bare web addresses in anchor tags. getView fills a
 * recycled row with either the "mine" or the "other" half, takes avatars from the loader's cache
 * or starts an async load, and wires long-click, link-click and resend callbacks. A resend click
 * reaches OnMessageActionListener through ResendClickListener, which reads actionListener
 * directly.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.common.BitmapUtil;
import com.tormelin.common.ImageOptions;
import com.tormelin.common.data.ImageLoader;
import com.tormelin.common.view.SeekBarHelper;
import com.tormelin.util.ClickGuard;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.personal.SimpleUrlSpan;
import com.tormelin.zone.style.view.StyleAvatarView;
import com.fenlevel.swreader.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageListAdapter extends BaseAdapter {

    /**
     * Per-row cache of views plus the position and entry last bound, stored as the row's tag so
     * recycled rows skip findViewById; ResendClickListener reads entry from it when clicked.
     */
    public static class MessageViewHolder {

        public int position;

        public MessageMetaData.Entry entry;
        public View panelOther;
        public ImageView otherAvatar;
        // 头像加载是否成功
        public boolean otherAvatarLoaded;
        public TextView otherContent;
        public View otherContentPanel;
        public View panelMine;
        public ImageView mineAvatar;

        /**
         * Same flag for the user's own avatar; it is false whenever the default picture is shown,
         * and that value is passed to the loader.
         */
        public boolean mineAvatarLoaded;
        public TextView mineContent;
        public View mineContentPanel;
        public Button resendButton;
        public TextView timeText;
    }

    /**
     * Kept as given, not copied; setEntries rewrites each entry's msg in place, and rows read the
     * list in reverse.
     */
    private List<MessageMetaData.Entry> entries;
    Activity context;
    private View.OnLongClickListener longClickListener;
    /**
     * Package-visible so ResendClickListener can call it; when null, resend clicks do nothing.
     */
    OnMessageActionListener actionListener;
    private ImageLoader avatarLoader;
    /**
     * When 2, avatars missing from the cache are never fetched and the default picture stays.
     */
    private int sourceType;
    /**
     * Supplies the headUrl for the user's own messages; it must be set before such rows are bound
     * while an avatar loader is set.
     */
    private MessageMetaData.Entry selfEntry;
    /**
     * Opens links tapped in message text; one instance is shared by every row.
     */
    private SimpleUrlSpan.OnUrlClickListener urlClickListener = new UrlClickHandler(this);

    /**
     * Pixel size of the default avatar; cached avatars are scaled to it and async loads ask for
     * it, so every row's avatar matches.
     */
    private int avatarWidth, avatarHeight;

    public MessageListAdapter(Activity context) {
        this.context = context;
        // Assumes the default avatar resource is a bitmap drawable; its width and height become
        // the avatar target size.
        BitmapDrawable drawable = (BitmapDrawable) context.getResources().getDrawable(R.drawable.default_avatar);
        Bitmap bitmap = drawable.getBitmap();

        avatarWidth = bitmap.getWidth();
        avatarHeight = bitmap.getHeight();
    }

    public void setSelfEntry(MessageMetaData.Entry selfEntry) {
        this.selfEntry = selfEntry;
    }

    public void setEntries(List<MessageMetaData.Entry> entries) {
        this.entries = entries;

        // url地址
        for (MessageMetaData.Entry entry : entries) {
            if (!entry.msg.contains("<a href='http://")
                    && !entry.msg.contains("<a href='https://")
                    && !entry.msg.contains("<a href='www.")
                    && !entry.msg.contains("ndaction:")) {
                // Matches an http, https or www prefix, then a host with a 2–6 letter ending or a
                // dotted IPv4 address, any number of port groups, and an optional path.
                String re = "(http://|https://|www.)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
                Pattern pattern = Pattern.compile(re);
                Matcher m = pattern.matcher(entry.msg);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    String u = m.group();
                    String spurl = String.format("<a href='%s'>%s</a>", u, u);
                    // quoteReplacement stops a "$" or "\" inside a URL from being read as a group
                    // reference by appendReplacement.
                    m.appendReplacement(sb, Matcher.quoteReplacement(spurl));
                }
                // Copies the text after the last match, or the whole message when nothing matched.
                m.appendTail(sb);
                entry.msg = sb.toString();
            }

        }
    }

    public void setAvatarLoader(ImageLoader loader) {
        this.avatarLoader = loader;
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setActionListener(OnMessageActionListener l) {
        this.actionListener = l;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never selectable as list items; taps go to the listeners set on the child
        // views.
        return false;
    }

    @Override
    public int getCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Reverses the order: with 5 entries, position 0 returns entries[4] and position 4 returns
        // entries[0].
        return entries != null ? entries.get(entries.size() - 1 - position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object tag = null;
        MessageViewHolder holder = null;
        // A recycled view is reused only when its tag is a MessageViewHolder; otherwise a fresh
        // row is inflated and tagged.
        if (convertView != null && (tag = convertView.getTag()) != null && tag instanceof MessageViewHolder) {
            holder = (MessageViewHolder) tag;
        }
        if (holder == null) {
            convertView = View.inflate(context, R.layout.usergrade_smsdetail_item, null);
            holder = new MessageViewHolder();
            convertView.setTag(holder);
            holder.panelOther = convertView.findViewById(R.id.panel_other);
            StyleAvatarView styleAvatarView = (StyleAvatarView) convertView.findViewById(R.id.other_avatar);
            // The avatar views' drawable and selector are cleared once when the row is inflated;
            // each bind below sets the picture.
            styleAvatarView.setImageDrawable(null);
            styleAvatarView.setAvatarSelector(null);
            holder.otherAvatar = styleAvatarView;
            holder.otherContent = (TextView) convertView.findViewById(R.id.other_content);
            holder.otherContentPanel = convertView.findViewById(R.id.panel_other_content);

            holder.panelMine = convertView.findViewById(R.id.panel_mine);
            styleAvatarView = (StyleAvatarView) convertView.findViewById(R.id.mine_avatar);
            styleAvatarView.setImageDrawable(null);
            styleAvatarView.setAvatarSelector(null);
            holder.mineAvatar = styleAvatarView;
            holder.mineContent = (TextView) convertView.findViewById(R.id.mine_content);
            holder.mineContentPanel = convertView.findViewById(R.id.panel_mine_content);

            holder.timeText = (TextView) convertView.findViewById(R.id.inv_time);

            holder.resendButton = (Button) convertView.findViewById(R.id.btn_send);
        }

        // Set on every bind, because a recycled holder would otherwise keep the position of the
        // row it showed before.
        holder.position = position;

        if (entries != null && entries.size() > 0) {
            MessageMetaData.Entry entry = entries.get(entries.size() - 1 - position);
            holder.entry = entry;
            // Both branches touch the time label, since a recycled row may still show one from an
            // earlier entry.
            if (entry.showTime) {
                holder.timeText.setText(ClickGuard.formatTime(entry.ts));
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }

            if (entry.isReply) {// 自己发的消息
                holder.panelOther.setVisibility(View.GONE);
                holder.panelMine.setVisibility(View.VISIBLE);
                // On a cache hit the bitmap is scaled to the default-avatar size and run through
                // processAvatar. On a miss the default picture is shown and, unless sourceType is
                // 2, an async load for this row's view starts under the "sms_avatar" key.
                if (avatarLoader != null) {
                    Drawable d = avatarLoader.getCached("sms_avatar", selfEntry.headUrl);
                    if (d != null) {
                        Bitmap bmp = BitmapUtil
                                .processAvatar(Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), avatarWidth, avatarHeight, true));
                        holder.mineAvatar.setImageBitmap(bmp);
                        holder.mineAvatarLoaded = true;
                    } else {
                        holder.mineAvatar.setImageResource(R.drawable.default_avatar);
                        holder.mineAvatarLoaded = false;
                        if (sourceType != 2) {
                            avatarLoader.load((AbsListView) parent, position, holder.mineAvatar,
                                    holder.mineAvatarLoaded, "sms_avatar", selfEntry.headUrl,
                                    1001,
                                    new ImageOptions(avatarWidth, avatarHeight), null);
                        }
                    }
                }
                // The text goes through SeekBarHelper.setText with the link listener, so anchors
                // built in setEntries can be tapped.
                SeekBarHelper.setText(context, holder.mineContent, entry.msg, urlClickListener);
                // The entry is the tag of both the text and its panel, so the shared long-click
                // listener can tell which message was pressed.
                holder.mineContent.setTag(entry);
                holder.mineContent.setOnLongClickListener(longClickListener);
                holder.mineContentPanel.setTag(entry);
                holder.mineContentPanel.setOnLongClickListener(longClickListener);
                // A failed send shows the resend button bound to this holder. A successful one
                // hides the button and drops its listener, so a recycled row cannot resend an
                // older entry.
                if (entry.sendSuccess) {
                    holder.resendButton.setVisibility(View.GONE);
                    holder.resendButton.setOnClickListener(null);
                } else {
                    holder.resendButton.setVisibility(View.VISIBLE);
                    holder.resendButton.setOnClickListener(new ResendClickListener(this, holder));
                }
            } else {
                // Incoming message: same steps as the branch above, but with the sender's own
                // headUrl and the other side's views.
                holder.panelOther.setVisibility(View.VISIBLE);
                holder.panelMine.setVisibility(View.GONE);
                if (avatarLoader != null) {
                    Drawable d = avatarLoader.getCached("sms_avatar", entry.headUrl);
                    if (d != null) {
                        Bitmap bmp = BitmapUtil
                                .processAvatar(Bitmap.createScaledBitmap(((BitmapDrawable) d).getBitmap(), avatarWidth, avatarHeight, true));
                        holder.otherAvatar.setImageBitmap(bmp);
                        holder.otherAvatarLoaded = true;
                    } else {
                        holder.otherAvatar.setImageResource(R.drawable.default_avatar);
                        holder.otherAvatarLoaded = false;
                        if (sourceType != 2) {
                            avatarLoader.load((AbsListView) parent, position, holder.otherAvatar,
                                    holder.otherAvatarLoaded,
                                    "sms_avatar", entry.headUrl, 1001,
                                    new ImageOptions(avatarWidth, avatarHeight),
                                    null);
                        }
                    }
                }
                SeekBarHelper.setText(context, holder.otherContent, entry.msg, urlClickListener);
                holder.otherContent.setTag(entry);
                holder.otherContent.setOnLongClickListener(longClickListener);
                holder.otherContentPanel.setTag(entry);
                holder.otherContentPanel.setOnLongClickListener(longClickListener);
            }
        }

        return convertView;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Called when a failed message's resend button is clicked, with that row's holder and its
     * current entry.
     */
    public interface OnMessageActionListener {
        void onMessageAction(MessageViewHolder holder, MessageMetaData.Entry entry);
    }
}
