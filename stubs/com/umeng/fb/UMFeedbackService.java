// Stand-in for the Umeng feedback SDK (com.umeng.fb.UMFeedbackService): the vendor's feedback
// screen is a plain dialog where a message is typed; "send" posts it (content) to the book server's
// /feedback (through the app's host redirect: the book-server stand-in keeps it). Reply
// notifications are only recorded in the log.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.standin.BookServerData;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UMFeedbackService {
	private static final String TAG = "UMFeedbackService";

	public static void openUmengFeedbackSDK(Context context) {
		final EditText message = new EditText(context);
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(message)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						send(message.getText().toString());
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private static void send(final String message) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(
							NetWriter.replaceUrlHost(BookServerData.HOST + "/feedback")).openConnection();
					c.setDoOutput(true);
					OutputStream out = c.getOutputStream();
					out.write(("content=" + URLEncoder.encode(message, "UTF-8")).getBytes("UTF-8"));
					out.close();
					Log.i(TAG, "feedback sent: " + c.getResponseCode());
					c.disconnect();
				} catch (Exception e) {
					Log.w(TAG, "feedback not sent", e);
				}
			}
		}, "Feedback").start();
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		Log.i(TAG, "reply notification: " + type);
	}
}
