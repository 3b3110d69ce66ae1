package com.tormelin.bookread.text;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so it only posts message 1100 to sleepTimerHandler and touches no views.
 */
class MessageTimerTask extends TimerTask
{
	final TextViewerActivity activity;
	
	MessageTimerTask(TextViewerActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void run()
	{
		Message msg = new Message();
		msg.what = 1100; // 消息(一个整型值)
		activity.sleepTimerHandler.sendMessage(msg);

	}
}
