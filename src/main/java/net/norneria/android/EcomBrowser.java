/*
 * Full-screen activity that shows one web page described by a BrowserTarget taken from its intent.
 * onCreate reads the target and builds a white RelativeLayout holding an optional top bar, an
 * optional bottom bar and the web view, placed by the target's flag bits. It then lays a close
 * button over them and starts the load. The class also acts as callback for the web view, page
 * client, top bar and error view. As a controller, it lets other code post, load, clear history or
 * finish. The back key may first offer to add a shortcut, and nearly every step swallows its own
 * throwables.
 */
package net.norneria.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import net.norneria.android.core.browser.BrowserTarget;
import net.norneria.android.ecom.EcManager;

import org.apache.http.util.EncodingUtils;

/**
 * 内部浏览器
 */
public final class EcomBrowser extends Activity implements View.OnClickListener, net.norneria.android.core.browser.BrowserController, net.norneria.android.core.web.view.WebViewCallback, net.norneria.android.core.web.view.WebPageCallback, net.norneria.android.ecom.view.browser.PageFailureListener, net.norneria.android.ecom.view.browser.TopBarListener {
	/**
	 * Built in initWebView and null if that step failed, which the controller methods check before
	 * use.
	 */
	protected net.norneria.android.core.web.view.EcomWebView webView;	
    private RelativeLayout rootLayout;    
    private static Boolean debugEnabled = false;
    protected net.norneria.android.widget.CloseButton closeButton;
    /**
     * Created along with the activity, so it is bound to the main looper and its messages run on
     * the UI thread.
     */
    Handler browserHandler = new BrowserHandler(this);
    /**
     * Read once in onCreate. Its flag bits decide which bars appear, how the views stack and
     * whether the error page is hidden.
     */
    protected BrowserTarget targetItem;
    private net.norneria.android.module.web.EcomWebViewClient webViewClient;
    private net.norneria.android.ecom.view.browser.TopBar topBar;
    net.norneria.android.ecom.view.browser.BottomBar bottomBar;
    private net.norneria.android.ecom.view.browser.ErrorView errorView;
    
    @Override
    public void showErrorView(WebView webview,int errorCode, String description, String failingUrl) {
    	try {
			// Flag 0x40 means keep the error page hidden. Without that flag, this callback does
			// nothing.
			if((targetItem.getFlags() & 0x40) != 0){//不显示错误页面
		    	if(errorView != null){
		    		errorView.getView().setVisibility(View.GONE);
		    	}
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onPageFinished(WebView webView, String url) {
	}
	
    private void readBrowserTarget(){
		try{
			targetItem = (BrowserTarget)getIntent().getSerializableExtra("aca5522945c72310f9f22b333c68f2b3");
			// With no target, the activity falls back to the main e-commerce view and finishes.
			// onCreate still goes on, and its next step that reads the target throws into
			// onCreate's catch, so no layout is set.
			if(targetItem == null)
			{
				net.norneria.android.common.log.DebugLog.logMessage("============>>mBrowserTargetItem为空");
				EcManager.showEcomView(this);
				finish();
			}
		}catch (Throwable e) {
		}
    }
    
    private void loadTargetUrl(){
    	String postData = targetItem.getPostData();
        // Request method 2 with post data sends a POST of those bytes. Without post data, or with
        // any other method, the URL gets a plain load.
        if ((targetItem.getRequestMethod() == 2) && (postData != null))
        {
          webView.postUrl(targetItem.getUrl(), EncodingUtils.getBytes(postData, "BASE64"));
          return;
        }
        webView.loadUrl(targetItem.getUrl());
    }
    
    private void addTopBar(){
    	// Flag 0x10 adds a 48 dp top bar pinned to the top. Its id 6 is the anchor the bottom bar
    	// and web view use to sit below it.
    	if ((this.targetItem.getFlags() & 0x10) != 0) {
    		try{
    			int height = net.norneria.android.common.ui.ScreenMetrics.getInstance(this).dpToPx(48);
                topBar = new net.norneria.android.ecom.view.browser.TopBar(this, this);
                topBar.setId(6);
                topBar.bringToFront();
                RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                topParams.height = height;
                this.rootLayout.addView(topBar, topParams);
    		}catch (Throwable e) {
			}
         }
    }
    
    private void addBottomBar(){
    	try{
    		// Flag 0x20 adds a match-parent bottom bar filled from the target's bar data. Flag
    		// 0x10 places it below the top bar, and flag 8 places it above view id 4.
    		if ((targetItem.getFlags() & 0x20) != 0) {
    			bottomBar = new net.norneria.android.ecom.view.browser.BottomBar(this);
    			bottomBar.setData(targetItem.getBottomBarData());
                RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                if((targetItem.getFlags() & 0x10) != 0)
                {
                	bottomParams.addRule(RelativeLayout.BELOW, 6);
                }
                if((targetItem.getFlags() & 8) != 0)
                {
                	bottomParams.addRule(RelativeLayout.ABOVE, 4);
                }
    			rootLayout.addView(bottomBar.getView() , bottomParams);
    		}
    	}catch (Throwable e) {
		}
    }
    
    private void initWebView(){
    	try {
    		// The client and the web view both get the target and this activity as callback, so
    		// page events come back to the methods below.
    		this.webViewClient = new net.norneria.android.module.web.EcomWebViewClient(this, this,targetItem);
        	this.webView = new net.norneria.android.core.web.view.EcomWebView(
        			this,
        			this.webViewClient, 
        			targetItem.getFlags() ,
        			this,
        			targetItem.getWebViewOptions(),
        			targetItem.getWebViewExtras(), 
        			targetItem.getWebViewMode());
        	// Registers this activity for the web view's own callbacks, plus listeners for
        	// pull-to-refresh and page events.
        	webView.setYoumiWebViewClient(this);
        	webView.setOnRefreshListener(new BrowserRefreshListener(this));
        	webView.setOnWebPageListener(new BrowserWebPageListener(this));
        	webView.getCurrentView().setId(3);
        	RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        	// These are the same flag rules as the bottom bar: the page sits under the top bar and
        	// over view 4, and with neither flag it fills the layout.
        	if ((targetItem.getFlags() & 0x10) != 0) {
                mainParams.addRule(RelativeLayout.BELOW, 6);
              }
        	if ((targetItem.getFlags() & 8) != 0) {
        		mainParams.addRule(RelativeLayout.ABOVE, 4);
        	}
        	this.rootLayout.addView(webView.getCurrentView(), mainParams);
	     }catch (Throwable e) {
	     }
    }
    
    private void addCloseButton(){
    	try{
    		closeButton = new net.norneria.android.widget.CloseButton(this);
        	closeButton.setOnClickListener(this);
    		net.norneria.android.common.ui.ScreenMetrics screenMetrics = net.norneria.android.common.ui.ScreenMetrics.getInstance(this);
    		int width = screenMetrics.dpToPx(34);
            int height = screenMetrics.dpToPx(34);     
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(width, height);	
            if (targetItem != null){
            	// A square 34 dp button goes in the window corner given by the target's close
            	// position: 1 is top-left, 2 bottom-left, 3 top-right and 4 bottom-right.
            	switch (targetItem.getCloseButtonPosition()){
            	    case 1:
            	     closeParams.gravity = Gravity.TOP | Gravity.LEFT;
            	     break;
            	    case 2:
            	     closeParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            	     break;
            	    case 3:
            	     closeParams.gravity = Gravity.TOP | Gravity.RIGHT;
            	     break;
            	    case 4:
   	                 closeParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            	     break;
            	    default:
            	     // Any other position hides the button, though it is still added. With no
            	     // target it stays visible at the default gravity.
            	     closeButton.setVisibility(View.GONE);
                }
            }	
            // Added after setContentView as an extra layer, so it sits above the page and bars.
            addContentView(closeButton, closeParams);
            closeButton.bringToFront();
    	}catch (Throwable e) {
		}
          
    }
    
    /**
     * 关闭浏览器
     */
    public void closeBrowser(){
    	try{
			// Stops the progress bar before finishing. It does not end the session, so callers
			// that need that call EcomSession.onBrowserClosed first.
			webView.setProgressBarLoading(false);
            finish();
    	}catch (Throwable e) {
		}
    }
    
    @Override
    public boolean postUrlBytes(String url, byte[] data)
    {
      boolean result = false;
      try
      {
    	  // Returns false for a null URL or web view, or when posting throws. True only means the
    	  // post was started.
    	  if ((url == null) || (webView == null)) return result;
	          result = true;
	          webView.postUrl(url, data);
      }
      catch (Throwable e)
      {
        result = false;
      }
      
      return result;
    }
    
    @Override
    public boolean finishBrowser()
    {
        boolean result = false;
        try
        {
	          // Returns true once finish is called. finish only queues the activity's end; it does
	          // not destroy the activity at once.
	          finish();
	          result = true;
        }
        catch (Throwable e)
        {
          result = false;
        }
        return result;
    }
    
    @Override
    public boolean loadUrlString(String url)
    {
        boolean result = false;
        try
        {
	          // Same contract as postUrlBytes, for a plain load of the URL.
	          if ((url == null) || (webView == null)) return result;
	          result = true;
	          webView.loadUrl(url);
        }
        catch (Throwable e)
        {
          result = false;
        }
        
        return result;
    }
    
    @Override
    public boolean clearWebHistory() {
        boolean result = false;
        try {
	          // Returns true only when a web view exists and clearing did not throw.
	          if (webView == null)return result;
	          result = true;
	          webView.clearHistory();
        }catch (Throwable e) {
          result = false;
        }
        return result;
    }
    
    @Override
    public void onWebPageFailed() {
    	try{
    		// A failed page opens the fallback page through EcManager only when its URL is
    		// non-empty. This activity is not finished.
    		if (!net.norneria.android.common.text.StringUtil.isEmpty(net.norneria.android.ecom.config.EcomConfig.fallbackPage.getUrl())) {
    			webView.setProgressBarLoading(false);
        		EcManager.showWebView(this, net.norneria.android.ecom.config.EcomConfig.fallbackPage.getUrl());
			}	
    	}catch (Throwable e) {
		}
    }

	@Override
	public void onBackToMall() {
		try{
			webView.setProgressBarLoading(false);
			// Unlike closeBrowser, this also marks the browser session closed before finishing.
			net.norneria.android.ecom.config.EcomSession.onBrowserClosed();
            finish();
		}catch (Throwable e) {
		}
	}

	@Override
	public void onReloadCart() {
		try{
			webView.setProgressBarLoading(false);
			// Loads the configured cart page, then clears the web view's back and forward history.
			webView.load(net.norneria.android.ecom.config.EcomUrls.cartUrl);
			webView.clearHistory();
		}catch (Throwable e) {
		}
	}

	@Override
	public void onOpenCart() {
		try {
			webView.setProgressBarLoading(false);
	        // Works like onReloadCart, but loads a fixed cart address instead of the configured
	        // one.
	        webView.loadUrl("http://h5.m.taobao.com/awp/base/cart.htm#!/awp/base/cart.htm");
	        webView.clearHistory();
		} catch (Throwable e) {
		}
	}

	@Override
	public void onUrlLoading(String url)
	{
	}

	@Override
	public void onPageStarted(WebView webview, String url, Bitmap bitmap)
	{
	}

	@Override
	public void onClick(View view) {
	  try{
	      webView.setProgressBarLoading(false);
		  finish();
	  }catch (Throwable e) {
	  }
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Each build step catches its own errors, so a failed bar or button leaves the rest in
		// place. The outer catch covers throws outside those steps.
		super.onCreate(savedInstanceState);
		
		try{
			//读取浏览目标
			readBrowserTarget();
			rootLayout = new RelativeLayout(this);			
			rootLayout.setBackgroundColor(Color.WHITE);
			//top bar
			addTopBar();
			//bottom bar
			addBottomBar();
			//webView
			initWebView();	
	        // The layout becomes the content before the close button is layered over it and before
	        // the load starts.
	        setContentView(rootLayout);
			//close button
			addCloseButton();
			//load url
			loadTargetUrl();
	        // The session is marked open only if setup reached this point. An earlier throw skips
	        // it.
	        net.norneria.android.ecom.config.EcomSession.onBrowserOpened();

		}catch (Throwable e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here. Every other key goes straight to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            try{
            	webView.setProgressBarLoading(false);
            	// Mall type 1 asks about a shortcut until the stored flag is "1". An empty flag is
            	// stored as "0", but the local value stays empty, so the dialog still shows. A
            	// flag of "1" ends the session and lets back close the page.
            	if(net.norneria.android.ecom.config.EcomSession.getMallType() == 1){
	      	          String flag = net.norneria.android.data.prefs.ShortcutPrefs.getShortcutFlag(this);
	      	          if (net.norneria.android.common.text.StringUtil.isEmpty(flag)) {
	      	        	  net.norneria.android.data.prefs.ShortcutPrefs.setShortcutFlag(this, "0");
	      	          }
	      	          if (flag.equals("1")){
	      	        	  net.norneria.android.ecom.config.EcomSession.onBrowserClosed();
	      	        	  return super.onKeyDown(keyCode, event);
	      	          }else{
	      	        	  try{
		      	        	  AlertDialog alertDialog = new AlertDialog.Builder(this)
		        	        	.setIcon(android.R.drawable.ic_dialog_info)
		        	        	.setTitle("把我放到桌面，方便浏览哦")
		        	        	.setPositiveButton("试一下", new net.norneria.android.BrowserPositiveListener(this))
		        	        	.setNeutralButton("不用了", new net.norneria.android.BrowserNeutralListener(this))
		        	        	.create();
		      	        	  
		        	           alertDialog.show();
		        	           // Consuming the event keeps the page open while the dialog is up.
		        	           // Both buttons close the browser themselves.
		        	           return true;
	      	        	  }catch (Throwable e) {
	      	        		  // If the dialog cannot be built, the error is logged and the key
	      	        		  // falls through to the default back handling.
	      	        		  net.norneria.android.common.log.DebugLog.logError(e);
	    				  }	      	        	  
	      	          }
            	}else{
                    // Other mall types record an exit and end the session, then let the default
                    // back handling proceed.
                    net.norneria.android.ecom.config.EcomSession.recordExit();
            		net.norneria.android.ecom.config.EcomSession.onBrowserClosed();
            	}
            }catch (Throwable e) {
            	
            }
        }
		return super.onKeyDown(keyCode, event);
	}

}
