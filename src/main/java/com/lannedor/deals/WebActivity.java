/*
 * Hosts a full-screen WebView that loads the URL passed in the intent, for cart, payment and
 * registration flows chosen by intent flags. Unless the page is a payment page, the app's session
 * cookie from ADAHandler is copied into the WebView's cookie store before the first load, so the
 * site sees the same session. The inner WebViewClient watches URLs. In registration mode it
 * captures the site's session cookie and hands it to ADAHandler.connectUserInfo, which reports
 * back through didFinish. It also reacts to the PayPal cancel page and the checkout-complete page.
 */
package com.lannedor.deals;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends ADAactivity implements DoneListener{
	 Dialog dialog;
	
	 WebView webView;
	 String  url;
	 /**
	  * These flags default to false and are overwritten by the matching boolean extras.
	  */
	 boolean isRegister = false;
	 boolean isPayment = false;
	 boolean isTabView = false;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		activity_show=SHOW_FULLWEB;
		
		url = getIntent().getStringExtra("web_url");
		isRegister = getIntent().getBooleanExtra("isRegister",isRegister);
		isPayment = getIntent().getBooleanExtra("isPayment",isPayment);
		isTabView = getIntent().getBooleanExtra("isTabView",isTabView);
		
        // The layout is set before super.onCreate, so the view tree already exists while the base
        // class creates itself.
        setContentView(R.layout.full_webview);
        
        super.onCreate(savedInstanceState);
        if(!isTabView){
        	enableNavBackBtn();
        }
    	
    	dialog = ADAHandler.getWaitdialog(this,null);
    	
    	setNavTitile("Cart");
        webView = (WebView)findViewById(R.id.full_webview);

        webView.setDrawingCacheEnabled(true);
        
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDatabaseEnabled(true); 
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        if(!isPayment){
	        CookieSyncManager.createInstance(this);
	        CookieManager.getInstance().setAcceptCookie(true);
	        CookieManager cookieManager = CookieManager.getInstance();
	        
	    	if(ADAHandler.sessionCookie!=null){
	    		// Existing session cookies are cleared, then one cookie is written as name=value
	    		// plus its domain. For example, cookie SESSx with value 42 on domain .shop.example
	    		// becomes "SESSx=42; domain=.shop.example". The sync call flushes it before
	    		// loadUrl.
	    		cookieManager.removeSessionCookie();
	    		String tempCookieStr = ADAHandler.sessionCookie.getName()+"="+ADAHandler.sessionCookie.getValue() + "; domain="+ADAHandler.sessionCookie.getDomain();
	            cookieManager.setCookie(ADAHandler.sessionCookie.getDomain(), tempCookieStr);
	            CookieSyncManager.getInstance().sync();
	            ADAHandler.Log("load first url="+url);
	        }
        }
        
        webView.setWebViewClient(new webListener());; 
        
        webView.loadUrl(url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	
	@Override
	public void didFinish(GrabData g,boolean ok) {
		// A failed user-info fetch changes nothing. On success the screen closes unless it is a
		// tab, and then the deal page is shown.
		if(ok){
			if(!isTabView)
				finish();
			
			ADAHandler.activateDealPage();
		}
	}
	
	class webListener extends WebViewClient{
		
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
        	ADAHandler.Log("loading url="+url);
        	// The session cookie is read only in registration mode, and only once navigation
        	// reaches a URL containing /invites/new.
        	if(isRegister && url.toLowerCase().contains("/invites/new".toLowerCase())){
        		CookieManager cookieManager = CookieManager.getInstance();
        		
        		String cookiestr = cookieManager.getCookie(url);
        		// With no cookies for the URL, the WebView loads it normally.
        		if(cookiestr==null)
        			return false;
        		// pick the session cookie and use it to fetch the user info
        		for(String cookie:cookiestr.split("; ")){
        			// Cookies are split on "; ", and the first one that contains SESS and splits
        			// into exactly two parts on = is used. Returning true stops the WebView from
        			// loading that URL. A value that itself contains = splits into three or more
        			// parts and is skipped.
        			if(cookie.contains("SESS")){
        				String[] cookie_arr = cookie.split("=");
        				if(cookie_arr.length==2){
        					ADAHandler.getInstance().connectUserInfo(cookie_arr[0],cookie_arr[1],WebActivity.this);
        					return true;
        				}
        			}
        		}
        	}
            return false;
           
        }   
        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
        	// Matching is case-insensitive and by substring anywhere in the URL. Outside a tab, a
        	// cancelled PayPal payment closes the screen; inside a tab, the cart page is loaded
        	// instead.
        	if(url.toLowerCase().contains("uc_paypal/wps/cancel".toLowerCase())){
        		if(!isTabView)
        			finish();
        		else
        			view.loadUrl(String.format("https://www.shop.example/cart?ver=android_%s&ada_app=android", ADAHandler.appVersion));
        	}else if(url.toLowerCase().contains("checkout/complete".toLowerCase())){
        		// After a completed checkout, a tab view loads about:blank in place of the page.
        		ADAHandler.getInstance().showPaypalFinishMsg(isTabView);
        		if(isTabView)
        			view.loadUrl("about:blank");
        	}
        	// Every page start shows the refresh indicator and onPageFinished hides it, including
        	// for the cancel and complete pages.
        	showRefreshIndicator();
			super.onPageStarted(view, url, favicon);
		}
        @Override
        public void onReceivedSslError (WebView view, SslErrorHandler handler, SslError error){
        	// Defers to WebViewClient's default handling, which cancels the load on a certificate
        	// error.
        	super.onReceivedSslError(view, handler, error);
        }
        @Override
         public void onPageFinished(WebView view, String  url) {
        	super.onPageFinished(view, url);
        	stopRefreshIndicator();
         }
	        
	 }
	
	 
	
	 
}
