package com.tormelin.bookread.text;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlevel.swreader.R;
import com.tormelin.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;

import java.net.URLEncoder;

/**
 * Monthly ticket vote for a book (action url with actionid=40012): the ticket info (the tickets
 * left) is asked for on opening (action 40015 with actionid=40013); the ticket choices
 * (tab_ticket_title) each give the message its hint (ticketComment); the send button votes with
 * the type picked and the message (action 40012), and 打赏 moves over to the reward screen.
 * Extra: ndAction_url, the action url.
 */
public class TicketActivity extends BaseActivity {

	public static final String EXTRA_ACTION_URL = "ndAction_url";

	Handler finishHandler = new TicketFinishHandler(this);
	Handler resultHandler = new TicketResultHandler(this);
	Handler networkErrorHandler = new TicketNetworkErrorHandler(this);

	View rewardPanel;
	final int[] location = new int[2];
	String actionUrl;
	String requestParams;
	ProtocolData.Response_40013 response;
	int selectedType = 0;
	String[] typeHints = new String[0];
	private View[] typeViews = new View[0];
	private EditText contentEdit;
	private float lastTouchX;
	private float lastTouchY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ticket);
		actionUrl = getIntent().getStringExtra(EXTRA_ACTION_URL);
		if (actionUrl == null) {
			actionUrl = "";
		}
		requestParams = actionUrl;
		rewardPanel = findViewById(R.id.reward_main);
		findViewById(R.id.tv_back).setOnClickListener(new TicketCloseClickListener(this));
		findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTicket();
			}
		});
		findViewById(R.id.reward_now).setOnClickListener(new TicketRewardClickListener(this));
		rewardPanel.setOnTouchListener(new TicketTouchListener(this));
		rewardPanel.getViewTreeObserver().addOnGlobalLayoutListener(new TicketLocationListener(this, rewardPanel));

		// the ticket choices, each with the hint of its message
		contentEdit = (EditText) findViewById(R.id.editText_content);
		findViewById(R.id.panel_content).setOnClickListener(
				new TicketFocusClickListener(this, contentEdit, (ImageView) findViewById(R.id.img_user)));
		String[] titles = getResources().getStringArray(R.array.tab_ticket_title);
		typeHints = getResources().getStringArray(R.array.ticketComment);
		typeViews = new View[titles.length];
		LinearLayout typePanel = (LinearLayout) findViewById(R.id.layout_ticket_type);
		for (int i = 0; i < titles.length; i++) {
			View item = View.inflate(this, R.layout.meta_ticket_item, null);
			TextView name = (TextView) item.findViewById(R.id.ticket_type_name);
			name.setText(titles[i]);
			name.getViewTreeObserver().addOnGlobalLayoutListener(new TicketTextShrinkListener(this, name, false, 0));
			item.setOnClickListener(new TicketTypeSelectListener(this, i, contentEdit));
			item.findViewById(R.id.ticket_type_check).setOnClickListener(new TicketTypeSelectAltListener(this, i, contentEdit));
			typePanel.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			typeViews[i] = item;
		}
		updateTypeSelection();
		contentEdit.setHint(typeHints[selectedType]);

		showWaiting(false, 0);
		new TicketSubmitThread(this).start();
	}

	/**
	 * Votes with the ticket type picked and the message (the type's hint when none is typed).
	 */
	final void sendTicket() {
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			content = typeHints[selectedType];
		}
		showWaiting(false, 0);
		String data = actionUrl + (actionUrl.indexOf('?') >= 0 ? "&" : "?") + "type=" + selectedType + "&content="
				+ URLEncoder.encode(content);
		new TicketRequestThread(this, data).start();
	}

	/**
	 * The ticket info arrived: its message (the tickets left) is shown.
	 */
	final void onTicketSuccess() {
		if (response != null && !TextUtils.isEmpty(response.msg)) {
			((TextView) findViewById(R.id.tv_balance)).setText(response.msg);
		}
	}

	/**
	 * Marks the view of the ticket type picked as selected.
	 */
	final void updateTypeSelection() {
		for (int i = 0; i < typeViews.length; i++) {
			typeViews[i].setSelected(i == selectedType);
			typeViews[i].setBackgroundResource(i == selectedType ? R.color.meta_ticket_panel_sel : R.color.meta_ticket_panel_unsel);
			((ImageView) typeViews[i].findViewById(R.id.ticket_type_check)).setImageResource(i == selectedType
					? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
		}
	}

	/**
	 * Whether the last touch fell inside the panel whose top left corner is at location.
	 */
	final boolean isTouchInside(int[] location) {
		if (rewardPanel == null) {
			return false;
		}
		return lastTouchX >= location[0] && lastTouchX <= location[0] + rewardPanel.getWidth()
				&& lastTouchY >= location[1] && lastTouchY <= location[1] + rewardPanel.getHeight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		lastTouchX = ev.getRawX();
		lastTouchY = ev.getRawY();
		return super.dispatchTouchEvent(ev);
	}
}
