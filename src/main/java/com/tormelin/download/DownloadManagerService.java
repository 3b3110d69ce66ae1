/*
 * Runs downloads one at a time on a single worker thread, in the order they were queued, and posts
 * every change to registered listeners on the main thread. Tasks live in the tasks map under
 * "type:key". The queue holds waiting tasks, running names the current task, and stopRequest
 * carries a pause or cancel to the worker. Requests arrive through start/onStartCommand or the
 * binder and pass through addDownload, pause, resume or cancel. Queuing ends in enqueue, which
 * starts the worker if none is alive. Each state change is written to the download table through
 * setState or save, then posted to listeners.
 */
package com.tormelin.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StoragePath;
import com.tormelin.shelfcache.BookDataManager;
import com.tormelin.speech.PlaySettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 后台下载服务：任务按加入的次序逐个下载，可暂停、继续、取消；进度与状态在主线程通知给登记的监听者，
 * 并存入下载表（状态 0 下载中、1 暂停、3 等待、5 出错；进度为百分数）。
 * 一个任务由资源类型与键（DownloadData 的 key，没有 key 时用名称）确定；没有保存位置的任务存为 /download/<键>。
 * 下载先写入“目标路径.part”，继续时用 Range 接着写，完成后改名为目标路径。
 */
public class DownloadManagerService extends Service {

	/** startService 的 Intent 里放一个 DownloadData（Serializable），加入下载 */
	public static final String EXTRA_DOWNLOAD = "download";

	/**
	 * These state numbers are also the event codes given to notifyEvent, which adds 100 for done
	 * and -1 for cancelled; they are stored in the download table, so changing them changes how
	 * saved rows read.
	 */
	public static final int STATE_DOWNLOADING = 0;
	public static final int STATE_PAUSED = 1;
	public static final int STATE_WAITING = 3;
	public static final int STATE_ERROR = 5;

	/**
	 * The partial file sits next to the target as path + ".part"; its length on disk becomes the
	 * resume offset of the next Range request.
	 */
	private static final String PART_SUFFIX = ".part";
	private static final int TIMEOUT_MS = 30000;

	/** 全部任务，键为 "类型:键" */
	private final LinkedHashMap<String, DownloadData> tasks = new LinkedHashMap<String, DownloadData>();
	/** 等待下载的任务 */
	private final LinkedList<DownloadData> queue = new LinkedList<DownloadData>();
	/** 监听者只被弱引用：没有注销的接口，客户端（界面）销毁后它的监听者随之释放 */
	private final Set<DownloadListener> listeners = Collections.newSetFromMap(new WeakHashMap<DownloadListener, Boolean>());
	/** 通知在主线程发出，监听者可直接更新界面 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 正在下载的任务，以及它的停止请求（STATE_PAUSED 或 -1 表示取消） */
	private DownloadData running;
	/**
	 * Written by binder and UI threads under the tasks lock but read by the worker between reads
	 * without that lock, hence volatile; 0 means keep going, and runQueue resets it before each
	 * task.
	 */
	private volatile int stopRequest;
	private Thread worker;

	/** 把一个下载交给服务 */
	public static void start(Context context, DownloadData data) {
		Intent intent = new Intent(context, DownloadManagerService.class);
		intent.putExtra(EXTRA_DOWNLOAD, data);
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 上次进程结束时未完成的任务一律记为暂停
		try {
			for (DownloadData data : BookDataManager.getDownloadDao().getDownloads()) {
				if (TextUtils.isEmpty(data.getKey())) {
					data.setKey(keyOf(data));
				}
				if (data.getState() == STATE_DOWNLOADING || data.getState() == STATE_WAITING) {
					data.setState(STATE_PAUSED);
					BookDataManager.getDownloadDao().update(data);
				}
				synchronized (tasks) {
					tasks.put(keyOf(data.getType(), keyOf(data)), data);
				}
			}
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getSerializableExtra(EXTRA_DOWNLOAD) instanceof DownloadData) {
			addDownload((DownloadData) intent.getSerializableExtra(EXTRA_DOWNLOAD));
		}
		// If the process is killed, the system does not recreate the service; saved tasks come
		// back paused through onCreate the next time it starts.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Queued tasks are dropped without changing their stored waiting state, and the running
		// task is asked to pause; the worker only sees the request after its current read returns.
		synchronized (tasks) {
			queue.clear();
			if (running != null) {
				stopRequest = STATE_PAUSED;
			}
		}
		super.onDestroy();
	}

	/**
	 * Binder entry points run on binder threads and each delegates to a service method that takes
	 * the tasks lock itself; addCallback and addListener both add to the same weakly held listener
	 * set.
	 */
	private final IDownloadService.DownloadServiceStub binder = new IDownloadService.DownloadServiceStub() {

		@Override
		public void addCallback(DownloadListener callback) throws RemoteException {
			addDownloadListener(callback);
		}

		@Override
		public void addListener(TaskListener listener) throws RemoteException {
			addDownloadListener(listener);
		}

		@Override
		public void pauseDownload(int type, String key) throws RemoteException {
			pause(type, key);
		}

		@Override
		public void startDownload(int type, String key) throws RemoteException {
			resume(type, key);
		}

		@Override
		public boolean isDownloading(String url) throws RemoteException {
			synchronized (tasks) {
				for (DownloadData data : tasks.values()) {
					// Only downloading or waiting tasks count, compared by exact URL string; a
					// null url never matches.
					if (isBusy(data) && url != null && url.equals(data.getUrl())) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public void cancelDownload(int type, String key) throws RemoteException {
			cancel(type, key);
		}

		@Override
		public void addTask(int type, String url, String filePath, String fileName) throws RemoteException {
			// The task is built with no key, so addDownload derives the key from the name, which
			// is fileName or, when that is empty, the URL's last path segment.
			DownloadData data = new DownloadData();
			data.setType(type);
			data.setUrl(url);
			data.setFilePath(filePath);
			data.setName(fileName);
			addDownload(data);
		}

		@Override
		public boolean isDirectoryInUse(String dir) throws RemoteException {
			return DownloadManagerService.this.isDirectoryInUse(dir);
		}
	};

	private void addDownloadListener(DownloadListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				if (!listeners.contains(listener)) {
					listeners.add(listener);
				}
			}
		}
	}

	/**
	 * Combines type and key, e.g. type 15 and key "voice" give "15:voice", so equal keys under
	 * different types stay separate tasks.
	 */
	private static String keyOf(int type, String key) {
		return type + ":" + key;
	}

	/** 任务的键：key，没有时用名称，再没有时用文件名 */
	static String keyOf(DownloadData data) {
		if (!TextUtils.isEmpty(data.getKey())) {
			return data.getKey();
		}
		if (!TextUtils.isEmpty(data.getName())) {
			return data.getName();
		}
		return data.getFileName();
	}

	/**
	 * Paused and error tasks are not busy and may be resumed; resume skips busy tasks.
	 */
	private static boolean isBusy(DownloadData data) {
		return data.getState() == STATE_DOWNLOADING || data.getState() == STATE_WAITING;
	}

	/** 加入一个下载；同一任务已在表中时只是继续它 */
	void addDownload(DownloadData data) {
		// Tasks without a URL are ignored. The name defaults to the file name, else the URL's last
		// path segment, and the key then defaults through keyOf to that name, so two adds with the
		// same type and name are the same task.
		if (data == null || TextUtils.isEmpty(data.getUrl())) {
			return;
		}
		if (TextUtils.isEmpty(data.getName())) {
			data.setName(!TextUtils.isEmpty(data.getFileName()) ? data.getFileName()
					: Uri.parse(data.getUrl()).getLastPathSegment());
		}
		if (TextUtils.isEmpty(data.getKey())) {
			data.setKey(keyOf(data));
		}
		if (TextUtils.isEmpty(data.getFilePath())) {
			// 没有保存位置时存为 /download/<键>；朗读引擎（15、17）存到朗读找它的地方
			data.setFilePath(data.getType() == 15 ? PlaySettings.getSndttApkPath() : data.getType() == 17 ? PlaySettings
					.getIflytekApkPath() : StoragePath.ChapterPathResolver.getPath("/download/" + data.getKey()));
		}
		DownloadData known;
		// Lookup and insert happen in one lock hold, so two concurrent adds of one task cannot
		// both insert; a known task is resumed instead, keeping its id, path and progress, and the
		// new data object is dropped.
		synchronized (tasks) {
			known = tasks.get(keyOf(data.getType(), data.getKey()));
			if (known == null) {
				data.setId(nextId());
				data.setProgress(0);
				tasks.put(keyOf(data.getType(), data.getKey()), data);
			}
		}
		if (known != null) {
			resume(known.getType(), known.getKey());
			return;
		}
		enqueue(data);
		notifyListChanged();
	}

	/**
	 * Returns one more than the largest id in the map, so an empty map gives 1; addDownload holds
	 * the tasks lock while this scans.
	 */
	private int nextId() {
		int id = 0;
		for (DownloadData data : tasks.values()) {
			id = Math.max(id, data.getId());
		}
		return id + 1;
	}

	private DownloadData find(int type, String key) {
		synchronized (tasks) {
			return tasks.get(keyOf(type, key));
		}
	}

	void pause(int type, String key) {
		DownloadData data = find(type, key);
		if (data == null) {
			return;
		}
		// A task that is not running leaves the queue (no effect if it was not queued) and is
		// marked paused here, even when it was already paused or in error.
		synchronized (tasks) {
			if (data == running) {
				// 下载线程读到请求后存盘并通知
				stopRequest = STATE_PAUSED;
				return;
			}
			queue.remove(data);
		}
		setState(data, STATE_PAUSED);
		notifyEvent(STATE_PAUSED, data);
	}

	/**
	 * Busy tasks are left alone, so a repeated resume never queues a task twice; paused or error
	 * tasks rejoin the end of the queue with their .part file kept, so the download continues from
	 * that offset.
	 */
	void resume(int type, String key) {
		DownloadData data = find(type, key);
		if (data != null && !isBusy(data)) {
			enqueue(data);
		}
	}

	void cancel(int type, String key) {
		DownloadData data = find(type, key);
		if (data == null) {
			return;
		}
		// A running task is left to the worker, which deletes the part file and the row after its
		// loop; otherwise the task leaves the queue and removeTask deletes its .part file and its
		// table row here.
		synchronized (tasks) {
			if (data == running) {
				stopRequest = -1;
				return;
			}
			queue.remove(data);
		}
		removeTask(data);
		notifyEvent(-1, data);
		notifyListChanged();
	}

	/** 有正在下载或等待的任务写在 dir 之下；dir 可为完整路径或只是文件夹名 */
	boolean isDirectoryInUse(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		synchronized (tasks) {
			for (DownloadData data : tasks.values()) {
				if (!isBusy(data) || TextUtils.isEmpty(data.getFilePath())) {
					continue;
				}
				// Walks every ancestor of the task's file but not the file itself: for
				// /sdcard/download/books/a.zip, dir "books" matches by name and "/sdcard/download"
				// by absolute path, while "a.zip" does not match.
				for (File parent = new File(data.getFilePath()).getParentFile(); parent != null; parent = parent
						.getParentFile()) {
					if (parent.getAbsolutePath().equals(new File(dir).getAbsolutePath()) || parent.getName().equals(dir)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void enqueue(DownloadData data) {
		// Queue and worker are both checked under the tasks lock, and runQueue clears worker under
		// the same lock only after finding the queue empty, so a task added meanwhile is either
		// polled by the current worker or starts a new one; only one worker downloads at a time.
		synchronized (tasks) {
			if (!queue.contains(data)) {
				queue.add(data);
			}
		}
		// A task that was already queued is marked waiting and notified again but keeps its place.
		setState(data, STATE_WAITING);
		notifyEvent(STATE_WAITING, data);
		synchronized (tasks) {
			if (worker == null) {
				worker = new Thread(new Runnable() {
					@Override
					public void run() {
						runQueue();
					}
				}, "DownloadManagerService");
				worker.start();
			}
		}
	}

	private void runQueue() {
		while (true) {
			DownloadData data;
			synchronized (tasks) {
				data = queue.poll();
				if (data == null) {
					worker = null;
					running = null;
					return;
				}
				// running and stopRequest are set under the lock before the download starts, so a
				// pause or cancel for this task becomes a request to the worker rather than a
				// queue removal.
				running = data;
				stopRequest = 0;
			}
			download(data);
			synchronized (tasks) {
				running = null;
			}
		}
	}

	/** 下载一个任务，结果以状态和通知告知 */
	private void download(DownloadData data) {
		setState(data, STATE_DOWNLOADING);
		notifyEvent(STATE_DOWNLOADING, data);
		File target = new File(data.getFilePath());
		File part = new File(data.getFilePath() + PART_SUFFIX);
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		boolean finished = false;
		try {
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			// The offset is the current .part length. After a 206 reply, bytes are appended at
			// that offset. After a 200 reply the server sent the whole file, so offset drops to 0
			// and the part file is overwritten. Any other status throws and ends as an error.
			long offset = part.exists() ? part.length() : 0;
			conn = (HttpURLConnection) new URL(com.tormelin.netprotocol.netreader.NetWriter.replaceUrlHost(data.getUrl())).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (offset > 0) {
				conn.setRequestProperty("Range", "bytes=" + offset + "-");
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + status);
			}
			if (status == HttpURLConnection.HTTP_OK) {
				// 服务器不接续时从头下载
				offset = 0;
			}
			long length = conn.getContentLength();
			// On a 206 reply Content-Length counts only the remaining bytes, so the offset is
			// added: a 1,000,000-byte part with 3,000,000 bytes remaining gives 4,000,000. An
			// unknown length keeps total at -1, and no progress is reported until completion.
			long total = length < 0 ? -1 : length + offset;
			notifyLength(data, total);
			in = conn.getInputStream();
			out = new FileOutputStream(part, offset > 0);
			byte[] buffer = new byte[8192];
			long received = offset;
			int lastPerMille = -1;
			int n;
			while ((n = in.read(buffer)) != -1) {
				// The stop request is checked after each read but before the write, so the chunk
				// just read is discarded and the part file still ends at the length it reports.
				if (stopRequest != 0) {
					break;
				}
				out.write(buffer, 0, n);
				received += n;
				if (total > 0) {
					// Progress is per-mille for listeners and percent for the table: 1,234,567
					// bytes received of 2,000,000 gives perMille 617 and progress 61. Listeners
					// hear each per-mille change; the row is saved only when the percent changes.
					int perMille = (int) (received * 1000 / total);
					if (perMille != lastPerMille) {
						lastPerMille = perMille;
						if (perMille / 10 != data.getProgress()) {
							data.setProgress(perMille / 10);
							save(data);
						}
						notifyProgress(data, perMille, received, total);
					}
				}
			}
			// True only when the stream ended with no stop request; an exception skips this line
			// and leaves it false.
			finished = stopRequest == 0;
		} catch (Exception e) {
			Logger.e(e);
		} finally {
			close(out);
			close(in);
			if (conn != null) {
				conn.disconnect();
			}
		}

		// The outcome is chosen after the streams close. Cancel takes precedence over pause. Next,
		// a clean finish completes the task if the old target can be removed and the part renamed.
		// Anything else, including a failed rename, is an error that keeps the part file for a
		// later resume.
		if (stopRequest == -1) {
			part.delete();
			removeTask(data);
			notifyEvent(-1, data);
			notifyListChanged();
		} else if (stopRequest == STATE_PAUSED) {
			setState(data, STATE_PAUSED);
			notifyEvent(STATE_PAUSED, data);
		} else if (finished && (!target.exists() || target.delete()) && part.renameTo(target)) {
			// The part file was already renamed, so the .part delete in removeTask finds nothing
			// and the finished target stays.
			data.setProgress(100);
			notifyProgress(data, 1000, target.length(), target.length());
			removeTask(data);
			notifyEvent(100, data);
			notifyListChanged();
			if (data.getType() == 15 || data.getType() == 17) {
				// 朗读引擎下载完交给系统安装，如朗读找到它时那样
				com.tormelin.util.ClickGuard.installApk(this, target.getAbsolutePath());
			}
		} else {
			setState(data, STATE_ERROR);
			notifyEvent(STATE_ERROR, data);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Logger.e(e);
			}
		}
	}

	/**
	 * Write failures are only logged, so the in-memory state can differ from the stored row.
	 */
	private void setState(DownloadData data, int state) {
		data.setState(state);
		save(data);
	}

	private void save(DownloadData data) {
		try {
			BookDataManager.getDownloadDao().update(data);
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/** 完成或取消的任务从表中去掉（取消时也删去未完成的文件） */
	private void removeTask(DownloadData data) {
		synchronized (tasks) {
			tasks.remove(keyOf(data.getType(), data.getKey()));
		}
		// Also covers a cancelled task that was only queued; the row is deleted by file path, not
		// by key.
		new File(data.getFilePath() + PART_SUFFIX).delete();
		try {
			BookDataManager.getDownloadDao().deleteByPath(data.getFilePath());
		} catch (Exception e) {
			Logger.e(e);
		}
	}

	/**
	 * Copies the weak set under its lock, so a notification iterates a snapshot while binder
	 * threads add listeners; listeners already collected are absent from it.
	 */
	private List<DownloadListener> listeners() {
		synchronized (listeners) {
			return new ArrayList<DownloadListener>(listeners);
		}
	}

	/** 一次通知：在主线程对每个监听者调用 call */
	private abstract class Notice implements Runnable {
		abstract void call(DownloadListener l) throws RemoteException;

		@Override
		public void run() {
			// Each listener is called in its own try, so one that throws, for example a
			// RemoteException from a dead client, does not stop the rest.
			for (DownloadListener l : listeners()) {
				try {
					call(l);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		}
	}

	private void notifyListChanged() {
		mainHandler.post(new Notice() {
			@Override
			void call(DownloadListener l) throws RemoteException {
				l.onListChanged();
			}
		});
	}

	private void notifyLength(final DownloadData data, final long total) {
		// Type and key are read now into finals for the posted runnable, which runs later on the
		// main thread.
		final int type = data.getType();
		final String key = data.getKey();
		mainHandler.post(new Notice() {
			@Override
			void call(DownloadListener l) throws RemoteException {
				l.onLengthReceived(type, key, total);
			}
		});
	}

	private void notifyProgress(DownloadData data, final int perMille, final long received, final long total) {
		final int type = data.getType();
		final String key = data.getKey();
		mainHandler.post(new Notice() {
			@Override
			void call(DownloadListener l) throws RemoteException {
				l.onProgress(type, key, perMille);
				l.onBytesReceived(type, key, received, total);
			}
		});
	}

	/** event: 一个状态值，100 完成，-1 取消 */
	private void notifyEvent(final int event, DownloadData data) {
		final int type = data.getType();
		final String key = data.getKey();
		mainHandler.post(new Notice() {
			@Override
			void call(DownloadListener l) throws RemoteException {
				// Any event not listed, including -1, reaches onCancel.
				switch (event) {
				case STATE_WAITING:
					l.onWaiting(type, key);
					break;
				case STATE_DOWNLOADING:
					l.onStart(type, key);
					break;
				case STATE_PAUSED:
					l.onPause(type, key);
					break;
				case STATE_ERROR:
					l.onError(type, key);
					break;
				case 100:
					l.onComplete(type, key);
					break;
				default:
					l.onCancel(type, key);
					break;
				}
			}
		});
	}
}
