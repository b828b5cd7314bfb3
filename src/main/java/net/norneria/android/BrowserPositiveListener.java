/*
 * Handles the accept button of the shortcut prompt. It creates the shortcut and shows a success
 * toast, then records flag "1", ends the session and closes the browser.
 */
package net.norneria.android;

import android.content.DialogInterface;

class BrowserPositiveListener implements DialogInterface.OnClickListener
{
	final EcomBrowser browser;
	
	BrowserPositiveListener(EcomBrowser ecomBrowser)
	{
		browser = ecomBrowser;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // A throw in any step skips the rest, so a failed shortcut leaves the flag unset and the
        // browser open.
        try{
        	  net.norneria.android.common.ui.ShortcutUtil.createShortcut(browser);
        	  new net.norneria.android.module.toast.ToastView(browser).show("添加成功，去看看吧", 1000);
          
        	  net.norneria.android.data.prefs.ShortcutPrefs.setShortcutFlag(browser, "1");
        	  net.norneria.android.ecom.config.EcomSession.onBrowserClosed();
              browser.closeBrowser();
        }catch (Throwable e){ }
    }
}
