/*
 * Loads the schemes away from the calling thread and stores them and the page count in the
 * manager. It then sends empty message 0 to manager.handler, so the grid is built.
 */
package com.tormelin.setting.color;

class SchemeLoadThread extends Thread {
	

	final ColorSchemeManager manager;
	
	SchemeLoadThread(ColorSchemeManager manager) {
	    this.manager = manager;
    }

	@Override
	public void run() {
		ColorSchemeLoader loader = new ColorSchemeLoader();
		manager.schemes = loader.loadSchemes( manager);
		manager.pageCount = loader.getSchemeCount();
		manager.handler.sendEmptyMessage(0);
	}
}
