/*
 * Answers each pull-to-refresh by starting a new thread for RefreshTask, so the caller is never
 * blocked by the refresh work.
 */
package net.norneria.android;

import net.norneria.android.core.web.view.OnRefreshListener;

class BrowserRefreshListener implements OnRefreshListener
{	
	final EcomBrowser browser;
	
	BrowserRefreshListener(EcomBrowser ecomBrowser)
	{
		browser = ecomBrowser;
	}
	
    @Override
    public void onRefresh()
    {
      new Thread(new RefreshTask(this)).start();
    }
}
