package com.tormelin.bookread.text;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.net.NetRequest;
import com.tormelin.download.DownloadHelper;
import com.tormelin.download.DownloadSwitch;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the sign-in page's requests one after another off the UI thread: sign-in, recommended
 * books (answers reach the callback on the UI thread) and covers. destroy() drops what is queued;
 * getInstance() then makes a new manager.
 */
public class RecommendRequestManager {

	/** Hears a request for recommended books: onStart, then onResult or onFailed. */
	public interface Callback {
		void onStart();

		void onResult(RandomBookResult result);

		void onFailed();
	}

	/** A request for recommended books: its address and the key its answer is kept under. */
	public static class Request {
		final String url;
		final String cacheKey;

		public Request(String url, String cacheKey) {
			this.url = url;
			this.cacheKey = cacheKey;
		}
	}

	private static RecommendRequestManager instance;
	private static final java.util.Map<String, RandomBookResult> cache = new java.util.HashMap<String, RandomBookResult>();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private volatile boolean destroyed;

	private RecommendRequestManager() {
	}

	public static synchronized RecommendRequestManager getInstance() {
		if (instance == null || instance.destroyed) {
			instance = new RecommendRequestManager();
		}
		return instance;
	}

	public void execute(Runnable task) {
		if (!destroyed && task != null) {
			executor.execute(task);
		}
	}

	/** Asks for recommended books; an answer kept under the same key and address is given at once. */
	public void request(final Request request, final Callback callback) {
		if (destroyed || request == null || callback == null) {
			return;
		}
		callback.onStart();
		synchronized (cache) {
			RandomBookResult kept = cache.get(request.cacheKey + '|' + request.url);
			if (kept != null) {
				callback.onResult(kept);
				return;
			}
		}
		execute(new Runnable() {
			@Override
			public void run() {
				final RandomBookResult result = load(request);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (destroyed) {
							return;
						}
						if (result == null) {
							callback.onFailed();
						} else {
							callback.onResult(result);
						}
					}
				});
			}
		});
	}

	private RandomBookResult load(Request request) {
		if (!DownloadHelper.isNetworkAvailable()) {
			return null;
		}
		ProtocolData.GuessYouLikeResponse response = new NetRequest().pullSync(NetRequest.RequestType.ACT,
				RecommendUrlBuilder.ACT_RECOMMEND, request.url, ProtocolData.GuessYouLikeResponse.class);
		if (response == null) {
			return null;
		}
		ArrayList<RecommendData> books = new ArrayList<RecommendData>();
		if (response.books != null) {
			for (ProtocolData.GuessBookInfo info : response.books) {
				books.add(new RecommendData(null, info.bookName, info.bookId, info.restypecaption, info.imgUrl,
						info.readOnlineHref, info.authorName));
			}
		}
		RandomBookResult result = new RandomBookResult(response.resultState == NdDataConst.RESULT_OK ? "0"
				: String.valueOf(response.resultState), books);
		if (response.resultState == NdDataConst.RESULT_OK && request.cacheKey != null) {
			synchronized (cache) {
				cache.put(request.cacheKey + '|' + request.url, result);
			}
		}
		return result;
	}

	/** Loads a cover picture into the view, unless the view was given another book meanwhile. */
	void loadImage(final ImageView view, final String url, final Object tag) {
		if (view == null || url == null || url.length() == 0) {
			return;
		}
		view.setTag(tag);
		execute(new Runnable() {
			@Override
			public void run() {
				byte[] data = null;
				try {
					data = DownloadHelper.create(DownloadSwitch.DownloadMethod.get).downloadBytes(url, -1);
				} catch (Exception e) {
					Logger.e(e);
				}
				final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!destroyed && tag.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/** Drops the queued requests; answers still on their way are not delivered. */
	public void destroy() {
		destroyed = true;
		executor.shutdownNow();
	}
}
