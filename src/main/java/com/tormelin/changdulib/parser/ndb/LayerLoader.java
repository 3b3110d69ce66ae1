package com.tormelin.changdulib.parser.ndb;

import com.tormelin.changdulib.parser.ndb.layer.NdbLayer;
import com.tormelin.changdulib.parser.ndb.layer.PageLayer;

import java.util.List;

/** Decodes the layers of a page off the UI thread. */
public final class LayerLoader {
	private LayerLoader() {
	}

	/**
	 * Calls back once per decoded layer in page order and then once with the page itself. A
	 * layer that fails to decode is skipped; a page that cannot be read calls onFailed.
	 */
	public static void load(final PageLayer page, final ResultCallback<NdbLayer> callback) {
		new Thread("ndb-layers") {
			@Override
			public void run() {
				List<NdbLayer> layers;
				try {
					page.load(null, 0, true);
					layers = page.getLayers();
				} catch (Throwable e) {
					callback.onFailed();
					return;
				}
				if (layers != null) {
					for (NdbLayer layer : layers) {
						try {
							layer.load(null);
						} catch (Throwable e) {
							continue;
						}
						callback.onResult(layer);
					}
				}
				callback.onResult(page);
			}
		}.start();
	}
}
