package com.tormelin.bookread.text;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.tormelin.common.widget.PagedView.PagedView;

/**
 * The smart split service as its clients see it: start and stop the split of the book the
 * service was bound for, and follow its progress through a listener. The service runs in the
 * process of the app, so the binder is used directly.
 */
public interface ISplitService extends IInterface {

	void setListener(PagedView.OnPageListener listener);

	void start();

	void stop();

	/**
	 * The binder the service hands out.
	 */
	abstract class Stub extends Binder implements ISplitService {
		private static final String DESCRIPTOR = "com.tormelin.bookread.text.ISplitService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISplitService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ISplitService) {
				return (ISplitService) local;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
