package com.tormelin.bookread.text;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlevel.swreader.R;
import com.tormelin.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;

/**
 * Monthly ticket vote for a book (action url with actionid=40012): the ticket info is asked for
 * on opening (action 40015 with actionid=40013), the send button votes with the type picked
 * (action 40012), and the reward button moves over to the reward screen.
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
	private float lastTouchX;
	private float lastTouchY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward);
		actionUrl = getIntent().getStringExtra(EXTRA_ACTION_URL);
		if (actionUrl == null) {
			actionUrl = "";
		}
		requestParams = actionUrl;
		rewardPanel = findViewById(R.id.reward_main);
		View back = findViewById(R.id.tv_back);
		if (back != null) {
			back.setOnClickListener(new TicketCloseClickListener(this));
		}
		View send = findViewById(R.id.tv_send);
		if (send != null) {
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendTicket();
				}
			});
		}
		View recharge = findViewById(R.id.btn_recharge);
		if (recharge != null) {
			recharge.setOnClickListener(new TicketRewardClickListener(this));
		}
		if (rewardPanel != null) {
			rewardPanel.setOnTouchListener(new TicketTouchListener(this));
			rewardPanel.getViewTreeObserver().addOnGlobalLayoutListener(new TicketLocationListener(this, rewardPanel));
		}
		showWaiting(false, 0);
		new TicketSubmitThread(this).start();
	}

	/**
	 * Votes with the ticket type picked.
	 */
	final void sendTicket() {
		showWaiting(false, 0);
		String data = actionUrl + (actionUrl.indexOf('?') >= 0 ? "&" : "?") + "type=" + selectedType;
		new TicketRequestThread(this, data).start();
	}

	/**
	 * The ticket info arrived: its message is shown.
	 */
	final void onTicketSuccess() {
		String msg = response != null ? response.msg : null;
		TextView content = (TextView) findViewById(R.id.txt_content);
		if (content != null && !TextUtils.isEmpty(msg)) {
			content.setText(msg);
		} else if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Marks the view of the ticket type picked as selected.
	 */
	final void updateTypeSelection() {
		for (int i = 0; i < typeViews.length; i++) {
			if (typeViews[i] != null) {
				typeViews[i].setSelected(i == selectedType);
			}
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
