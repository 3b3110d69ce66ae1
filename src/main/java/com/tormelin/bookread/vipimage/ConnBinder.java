/*
 * Serves the bound service's calls, working directly on the owning ConnService's shared fields.
 * registerCallback stores the caller's client in the service and pushes five display settings and
 * a password hint to it. resendSettings pushes the same values to the stored client, so it needs
 * registerCallback to have run first. saveHistory writes a reading-history record for a book path.
 */
package com.tormelin.bookread.vipimage;

import android.os.RemoteException;
import android.util.Log;

import com.tormelin.favorite.data.BookmarkRecord;

import java.util.Calendar;

class ConnBinder extends VipImageService.VipImageServiceStub {
	final ConnService service;

	ConnBinder(ConnService service) {
		super();

		this.service = service;
	}

	@Override
	public void registerCallback(VipClient client) throws RemoteException {
		Log.i("setClient", "test");
		// Each registration replaces the previous client, so later pushes reach only the latest
		// one.
		service.client = client;
		service.client.setColorMode(service.settings.getColorMode());
		service.client.setBackgroundPath(service.settings.getBackgroundPath());
		service.client.setPageMode(service.settings.getPageMode());
		service.client.setFontSize(service.settings.getFontSize());
		service.client.setLineSpacing(service.settings.getLineSpacing());

		// Password state 1 sends the stored password; every other state sends an empty string.
		if (service.settings.getPasswordState() == 1) {
			service.client.setPasswordHint(service.settings.getPassword());
		}
		else {
			service.client.setPasswordHint("");
		}
	}

	@Override
	public void resendSettings() throws RemoteException {
		this.service.client.setColorMode(this.service.settings.getColorMode());
		this.service.client.setBackgroundPath(this.service.settings.getBackgroundPath());
		this.service.client.setPageMode(this.service.settings.getPageMode());
		this.service.client.setFontSize(this.service.settings.getFontSize());
		this.service.client.setLineSpacing(this.service.settings.getLineSpacing());

		if (this.service.settings.getPasswordState() == 1) {
			this.service.client.setPasswordHint(this.service.settings.getPassword());
		}
		else {
			this.service.client.setPasswordHint("");
		}
	}

	@Override
	public void saveHistory(String path, String chapterName) throws RemoteException {
		BookmarkRecord _record = new BookmarkRecord();
		_record.setPath(path);

		// addPath runs only for a path not yet in the store, while a record is saved on every
		// call.
		if (!this.service.historyStore.containsBook(path)) {
			this.service.historyStore.addPath(path);
		}
		_record.setLocation(-1L);
		_record.setSummary("");
		_record.setChapterIndex(0);
		_record.setTime(Calendar.getInstance()
				.getTimeInMillis());
		_record.setOffset(0);
		_record.setChapterName(chapterName);

		this.service.historyStore.saveHistory(_record);
	}
}
