/*
 * Handles the decline button of the shortcut prompt. It stores shortcut flag "1" so the back key
 * stops asking, ends the browser session and closes the browser.
 */
package net.norneria.android;

import android.content.DialogInterface;

class BrowserNeutralListener implements DialogInterface.OnClickListener
{	
	final EcomBrowser browser;
	
	BrowserNeutralListener(EcomBrowser ecomBrowser)
	{
		browser = ecomBrowser;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A throw in any step is swallowed and skips the steps after it.
        try
        {
    	  net.norneria.android.data.prefs.ShortcutPrefs.setShortcutFlag(browser, "1");
    	  net.norneria.android.ecom.config.EcomSession.onBrowserClosed();
          browser.closeBrowser();
        } catch (Throwable e){ }
    }
}
