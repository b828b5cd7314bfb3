// Stand-in for the mall SDK's pull-to-refresh task: tells the browser's handler (message 0) to finish and reload.
package net.norneria.android;

class RefreshTask implements Runnable {
	private final BrowserRefreshListener listener;

	RefreshTask(BrowserRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.browser.browserHandler.sendEmptyMessage(0);
	}
}
