/*
 * Shows the Wi-Fi upload page and runs JNIInterface's HTTP server while it is open. onCreate sets
 * up the views and checks Wi-Fi. Unless that check has already set hasStarted, onResume starts
 * ServerStartTask on a new thread, which calls startServer. startServer reports the outcome
 * through handler, so ServerMessageHandler calls updateStatus on the UI thread. The back key goes
 * through exitServer, which asks for confirmation while an upload is in progress, and onDestroy
 * stops a server that is still running.
 */
package com.tormelin.miniserver;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.common.widget.dialog.ChangduDialog;
import com.tormelin.download.DownloadHelper;
import com.fenlevel.swreader.R;

import java.io.File;

public class FileTransferActivity extends BaseActivity {
	// The upload server of the former native libminiserver is served in Java (JNIInterface over
	// NanoHTTPD), so no library is loaded.
	// 服务成功启动
	static final int MSG_SERVER_STARTED = 7070;
	// 服务启动失败
	static final int MSG_SERVER_FAILED = 7080;

	private TextView titleLabel;
	private TextView backButton;

	private TextView serviceStatus;
	private TextView serviceUrl;
	private LinearLayout serviceBackground;
	/**
	 * Set by startServer and cleared when the server is stopped; onDestroy and exitServer only
	 * call httpStop while it is true.
	 */
	private boolean serverRunning = false;

	private Activity activity = this;

	/**
	 * Set once the start path is decided (server thread, preparation task or no-Wi-Fi failure), so
	 * onResume starts the server thread at most once.
	 */
	private boolean hasStarted = false;

	private TextView fontHint;

	private BackClickListener backClickListener = new BackClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 创建无标题窗口
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_transfer);

		initViews();

		checkWifiAndPrepare();
	}

	private void initViews() {
		int titleId = R.string.title_wifi_transfer;

		if (AppConfig.getInstance().useWlanName()) {
			titleId = R.string.title_wlan_transfer;
		}

		Bundle bundle = new Bundle();
		// getExtras returns null when the intent carries no extras, which the null check below
		// handles.
		bundle = this.getIntent().getExtras();

		boolean isShowTypeface = false;

		if (null != bundle && bundle.getBoolean("fromTypeFace", false)) {
			isShowTypeface = true;
		}

		titleLabel = (TextView) findViewById(R.id.name_label);
		// The typeface title wins over the Wi-Fi/WLAN title; startServer later compares this text
		// to pick the font subfolder.
		titleLabel.setText(isShowTypeface ? R.string.title_file_transfer_typeface : titleId);

		backButton = (TextView) findViewById(R.id.common_back);
		backButton.setBackgroundResource(R.drawable.btn_topbar_back_selector);
		backButton.setText("");
		backButton.setOnClickListener(backClickListener);

		fontHint = (TextView) findViewById(R.id.wifi_font_show);

		serviceBackground = (LinearLayout) this.findViewById(R.id.wifi_service_bg);
		serviceStatus = (TextView) findViewById(R.id.wifi_service);
		serviceUrl = (TextView) findViewById(R.id.wifi_service_url);

		// Starts in the off state with no URL until the server reports back.
		updateStatus(false, null);
	}

	private void checkWifiAndPrepare() {
		// Without Wi-Fi the server is never started: hasStarted blocks onResume and the details
		// are hidden.
		if (!DownloadHelper.isWifiAvailable()) {
			hasStarted = true;
			updateStatus(false, getString(R.string.wifi_service_fail));
			findViewById(R.id.layout_detail).setVisibility(View.INVISIBLE);
			return;
		}

		String sdPath = StoragePath.ChapterPathResolver.getBasePath();

		String dirName = sdPath + "/tmp";

		File file = new File(dirName);

		// When the tmp folder is missing, the waiting task is shown instead, and hasStarted keeps
		// onResume from starting a second server thread.
		if (!file.exists()) {
			hasStarted = true;
			showWaiting(new PrepareServerTask(this));
		}
	}

	/**
	 * Created while the activity is constructed on the UI thread, so it delivers startServer's
	 * messages on that thread.
	 */
	private Handler handler = new ServerMessageHandler(this);

	final void startServer() {
		String subfolder = "";
		// Detects typeface mode from the title text set in initViews, so that title and this check
		// must use the same string.
		final boolean typefaceMode = titleLabel != null
				&& titleLabel.getText().equals(getResources().getString(R.string.title_file_transfer_typeface));
		if (typefaceMode) {
			subfolder = "/字体";
		}
		// This runs on the ServerStartTask thread, so the hint is shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fontHint.setVisibility(typefaceMode ? View.VISIBLE : View.GONE);
			}
		});
		// In typeface mode both the page work folder and the upload root are the typeface
		// subfolder of the base path.
		final String sdPath = StoragePath.ChapterPathResolver.getBasePath() + subfolder;

		// 8080 is passed as JNIInterface's port argument. The real port is read back from
		// getListeningPort.
		serverRunning = JNIInterface.startServer(sdPath, sdPath, activity, 8080);

		Message msg = new Message();
		String ip = JNIInterface.getServerIp();
		// An unresolved address counts as a failure even if the server bound.
		if (ip.equalsIgnoreCase("0.0.0.0")) {
			serverRunning = false;
		}

		if (serverRunning) {
			int port = JNIInterface.getListeningPort();
			msg.what = MSG_SERVER_STARTED;
			if (port != 80) {
				msg.obj = String.format("http://%s:%d", ip, port);
			} else {
				msg.obj = String.format("http://%s", ip);
			}
			setResult(Activity.RESULT_OK, null);
		} else {
			msg.what = MSG_SERVER_FAILED;
			msg.obj = getString(R.string.wifi_service_fail);
			setResult(Activity.RESULT_CANCELED, null);
		}
		if (handler != null) {
			handler.sendMessage(msg);
		}

	}

	final void updateStatus(boolean isStarted, String url) {
		// Views are null until initViews has found them, so each one is checked.
		if (serviceBackground != null) {
			serviceBackground.setBackgroundResource(isStarted ? R.drawable.wifi_service_bg_success
					: R.drawable.wifi_service_bg_fail);
		}

		if (serviceStatus != null) {
			int onTextId = R.string.wifi_service_on;
			int offTextId = R.string.wifi_service_off;
			if (AppConfig.getInstance().useWlanName()) {
				onTextId = R.string.wlan_service_on;
				offTextId = R.string.wlan_service_off;
			}
			serviceStatus.setText(isStarted ? onTextId : offTextId);
		}
		// An empty url keeps the text already shown.
		if (serviceUrl != null && !TextUtils.isEmpty(url)) {
			serviceUrl.setText(url);
		}

	}

	public String getIPAddress() {
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();

		// The int holds the address low byte first; for example, 0x0501A8C0 gives 192.168.1.5.
		return (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "."
				+ ((ipAddress >> 24) & 0xff);
	}

	@Override
	protected void onDestroy() {
		if (serverRunning) {
			try {
				// Tells httpStop whether an upload was still being received; errors are only
				// logged, so destruction continues.
				JNIInterface.httpStop(JNIInterface.httpIsUploadfile() > 0);
			} catch (Exception e) {
				Logger.error(e);
			}
			serverRunning = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!hasStarted) {
			hasStarted = true;
			new Thread(new ServerStartTask(this)).start();
		}

	}

	@Override
	public void onSkinChanged(boolean dismiss) {
		super.onSkinChanged(dismiss);
	}

	final void exitServer(){
		if (serverRunning) {
			try {
				boolean isUploadfile = JNIInterface.httpIsUploadfile()>0;
				// While an upload is in progress, leaving waits for the user: confirm stops the
				// server and finishes, cancel keeps both running.
				if (isUploadfile) {
					ChangduDialog.AlertDialogBuilder builder = new ChangduDialog.AlertDialogBuilder(
							FileTransferActivity.this);
					builder.setTitle(R.string.title_file_transfer);
					builder.setMessage(R.string.file_transfer_hint);
					builder.setPositiveButton(R.string.common_btn_confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									JNIInterface.httpStop(true);
									finish();
									serverRunning = false;
								}
							});
					builder.setNegativeButton(R.string.cancel, new ExitDialogListener(this));

					builder.show();
					// Skips the finish below; the dialog's confirm button finishes instead.
					return;

				}else {
					JNIInterface.httpStop(false);
					serverRunning = false;
				}
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		// Reached with no server, after a stop, or after an error was logged.
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed here, so exitServer alone decides whether the activity closes.
			exitServer();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
