/*
 * Runs on the looper of the thread that creates it. On message code 0 it ends the web view's
 * pull-to-refresh and then refreshes the page.
 */
package net.norneria.android;

import android.os.Handler;
import android.os.Message;

class BrowserHandler extends Handler
{	
	final EcomBrowser browser;
	
    BrowserHandler(EcomBrowser ecomBrowser)
    {
    	browser = ecomBrowser;
    }
    
    @Override
    public void handleMessage(Message message)
    {
      super.handleMessage(message);
      if(message.what == 0){
        browser.webView.finishRefresh();
        // Refresh mode 1 runs a page script that refreshes only the recommendation area. Any other
        // mode reloads the whole page.
        if(net.norneria.android.ecom.config.EcomSession.getRefreshMode() == 1){
        	browser.webView.load(net.norneria.android.common.text.StringUtil.getJavascriptPrefix() + "mall.refreshRecommend()");//回调刷新推荐栏
        }else{
        	browser.webView.reload();
        }	
      }
    }
}
