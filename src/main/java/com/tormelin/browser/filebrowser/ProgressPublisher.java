package com.tormelin.browser.filebrowser;

/** 进度信息发布器 */
class ProgressPublisher implements ProgressListener {

	final FileScanTask task;

	ProgressPublisher(FileScanTask task) {
		this.task = task;
	}

	@Override
	public void onChanged() {
		// The same scanProgress object is passed each time, so the UI reads its state as it is when the
		// update runs.
		task.publish(task.browser.scanProgress);
	}

}
