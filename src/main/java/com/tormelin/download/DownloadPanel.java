/*
 * Shows one download's progress and lets the user pause or resume it through the download service.
 * onCreate builds the views, then binds the service; once connected, it registers a listener. The
 * listener ignores other tasks and posts this task's events to the main thread. They move the bar
 * (0 to 1000, per-mille as the service reports) and set the paused flag, which picks the button's
 * text and action. Completion or cancellation closes the panel.
 */
package com.tormelin.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ServiceBinder;
import com.fenlevel.swreader.R;

/**
 * 一个下载的进度面板（对话框样式）：标题、进度条，按钮暂停或继续该下载。
 * Intent 的 extra：EXTRA_TYPE（资源类型）、EXTRA_KEY（下载键）、EXTRA_TITLE（标题）。
 */
public class DownloadPanel extends BaseActivity {
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_KEY = "key";
	public static final String EXTRA_TITLE = "title";

	protected int type;
	protected String key;
	protected TextView titleView;
	protected ProgressBar progressBar;
	protected Button button;
	/**
	 * Starts false, so the button offers pause until the first state event for this task arrives.
	 */
	private boolean paused;
	/**
	 * Records whether binding succeeded, so onDestroy unbinds only a connection it made.
	 */
	private boolean bound;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final DownloadServiceConnection connection = new DownloadServiceConnection() {
		@Override
		public void onConnected() {
			try {
				getService().addCallback(listener);
			} catch (RemoteException e) {
				Logger.e(e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getIntent().getIntExtra(EXTRA_TYPE, DownloadData.TYPE_BOOK);
		key = getIntent().getStringExtra(EXTRA_KEY);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(this);
		titleView.setId(R.id.alertTitle);
		titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
		root.addView(titleView);
		View line = new View(this);
		line.setId(R.id.line);
		root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(R.id.downloadprogress);
		// A max of 1000 matches the per-mille values from onProgress; completion posts 1000 to
		// fill the bar.
		progressBar.setMax(1000);
		root.addView(progressBar);
		button = new Button(this);
		button.setId(getButtonId());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonClick();
			}
		});
		root.addView(button);
		setContentView(root);
		updateButton();

		bound = ServiceBinder.getInstance().bind(getApplicationContext(), DownloadManagerService.class, null,
				connection, Context.BIND_AUTO_CREATE, true);
	}

	/**
	 * Subclasses change the button through getButtonId, updateButton and onButtonClick.
	 */
	protected int getButtonId() {
		return R.id.download_button;
	}

	/** 暂停或继续这个下载 */
	protected void onButtonClick() {
		// A click before the service connects does nothing; the service itself ignores a resume of
		// a busy task and any unknown key.
		IDownloadService service = connection.getService();
		if (service == null) {
			return;
		}
		try {
			if (paused) {
				service.startDownload(type, key);
			} else {
				service.pauseDownload(type, key);
			}
		} catch (RemoteException e) {
			Logger.e(e);
		}
	}

	protected void updateButton() {
		button.setText(paused ? R.string.download_resume : R.string.download_pause);
	}

	@Override
	protected void onDestroy() {
		if (bound) {
			ServiceBinder.getInstance().unbind(getApplicationContext(), DownloadManagerService.class, connection,
					false);
		}
		super.onDestroy();
	}

	/**
	 * A value of -1 in either argument leaves that part unchanged. Any state other than
	 * downloading or waiting counts as paused, so an error offers resume. State 100 also finishes
	 * the activity after the update.
	 */
	private void post(final int perMille, final int state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (perMille >= 0) {
					progressBar.setProgress(perMille);
				}
				if (state >= 0) {
					paused = state != DownloadManagerService.STATE_DOWNLOADING
							&& state != DownloadManagerService.STATE_WAITING;
					updateButton();
				}
				if (state == 100) {
					finish();
				}
			}
		});
	}

	private boolean isMine(int taskType, String taskKey) {
		// A null key from the service never matches, even when this panel's key is null.
		return taskType == type && taskKey != null && taskKey.equals(key);
	}

	private final DownloadListener listener = new DownloadListener.Stub() {
		@Override
		public void onListChanged() {
		}

		@Override
		public void onWaiting(int taskType, String taskKey) {
			if (isMine(taskType, taskKey)) {
				post(-1, DownloadManagerService.STATE_WAITING);
			}
		}

		@Override
		public void onStart(int taskType, String taskKey) {
			if (isMine(taskType, taskKey)) {
				post(-1, DownloadManagerService.STATE_DOWNLOADING);
			}
		}

		@Override
		public void onLengthReceived(int taskType, String taskKey, long total) {
		}

		@Override
		public void onProgress(int taskType, String taskKey, int perMille) {
			if (isMine(taskType, taskKey)) {
				post(perMille, -1);
			}
		}

		@Override
		public void onBytesReceived(int taskType, String taskKey, long received, long total) {
		}

		@Override
		public void onPause(int taskType, String taskKey) {
			if (isMine(taskType, taskKey)) {
				post(-1, DownloadManagerService.STATE_PAUSED);
			}
		}

		@Override
		public void onComplete(int taskType, String taskKey) {
			if (isMine(taskType, taskKey)) {
				post(1000, 100);
			}
		}

		@Override
		public void onError(int taskType, String taskKey) {
			if (isMine(taskType, taskKey)) {
				post(-1, DownloadManagerService.STATE_ERROR);
			}
		}

		@Override
		public void onCancel(int taskType, String taskKey) {
			if (isMine(taskType, taskKey)) {
				// Cancel is posted as state 100, so a cancelled download closes the panel just as
				// a completed one does.
				post(-1, 100);
			}
		}
	};
}
