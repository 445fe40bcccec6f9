/*
 * Root tab screen of the app. setupTabs builds five tabs: three deal lists served by
 * DealsListActivity and told apart by a "deals_type" extra, a cart web page and an account screen.
 * It then keeps the selected tab highlighted through onTabChanged. While alive, the activity is
 * published as ADAHandler.rootActivity, and onDestroy clears that reference. On each resume it
 * shows at most one pending item, in this priority: a reminder voucher from the launch intent, a
 * queued notification, a system-data load error, or, once per process, the version check and
 * system message.
 */
package com.lannedor.deals;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.concurrent.atomic.AtomicInteger;

public class AllDealsAsiaActivity extends TabActivity implements TabHost.OnTabChangeListener {
	
	TabHost tabHost;
	SharedPreferences prefs;
	Context context;
	String regid;
	AtomicInteger msgId = new AtomicInteger();	
	/**
	 * Static, so it survives recreation of this activity; once set on a resume with loaded data,
	 * the version check and system message are not repeated for the rest of the process.
	 */
	static boolean checkMsg = false;
	
	@Override
	public void onLowMemory(){
		super.onLowMemory();
		// Trimming cached data is delegated to the shared handler singleton.
		ADAHandler.getInstance().freeMemory();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clears the static handle so the handler stops reaching this activity after it is
		// destroyed.
		ADAHandler.rootActivity = null;
	}

	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.main);
	    
	    ADAHandler handler = ADAHandler.getInstance();

	    this.setupTabs();
	    
	    //auto Login
	    handler.autoLogin();
	    
	    ADAHandler.rootActivity = this;

	    ADAHandler.systemAds.resetShowTime();
	}
	
	public void setupTabs(){

	    Resources res = getResources(); // Resource object to get Drawables

	    tabHost = getTabHost();
	    // Removing existing tabs first lets setupTabs be called again to rebuild the bar instead
	    // of appending duplicates.
	    tabHost.clearAllTabs();
	    TabHost.TabSpec spec;
	    Intent intent;
	    
	    //ADA TAB
	    intent = new Intent();
	    // The three list tabs launch the same activity class; only this extra decides which deal
	    // set each one shows.
	    intent.putExtra("deals_type", ADAHandler.OurDeals);
	    intent.setClass(this, DealsListActivity.class);
	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("ADA DEALS").setIndicator("ADA Deals", res.getDrawable(R.drawable.tab_ada)).setContent(intent);
	    tabHost.addTab(spec);
	    
	    //All Deals TAB
	    intent = new Intent();
	    intent.putExtra("deals_type", ADAHandler.AllDeals);
	    intent.setClass(this, DealsListActivity.class);
	    spec = tabHost.newTabSpec("ALL DEALS").setIndicator("All Deals", res.getDrawable(R.drawable.tab_alldeals)).setContent(intent);
	    tabHost.addTab(spec);
	    
  
	    //Search Deal TAB
	    intent = new Intent();
	    intent.putExtra("deals_type", ADAHandler.HomeDeals);
	    intent.setClass(this, DealsListActivity.class);
	    spec = tabHost.newTabSpec("Search").setIndicator("Search", res.getDrawable(R.drawable.tab_home)).setContent(intent);
	    tabHost.addTab(spec);
 
	    //Cart TAB
	    intent = new Intent();
	    intent.putExtra("isPayment", true);
	    intent.putExtra("isTabView", true);
	    intent.putExtra("web_url", String.format("https://www.store.example/cart?ver=android_%s&ada_app=android", ADAHandler.appVersion));    
		intent.setClass(this, WebActivity.class);
	    SharedPreferences adadata = getSharedPreferences("ADAdata", MODE_PRIVATE);
	    // The cart icon depends on this stored flag as read at build time, so it changes only when
	    // setupTabs runs again.
	    boolean deals_in_cart = adadata.getBoolean("deals_in_cart", false);
	    if(deals_in_cart){
	    	// Both branches differ only in the icon drawable.
	    	spec = tabHost.newTabSpec("CART").setIndicator("Cart", res.getDrawable(R.drawable.tab_cart_with_deals)).setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	    } else{
	    	spec = tabHost.newTabSpec("CART").setIndicator("Cart", res.getDrawable(R.drawable.tab_cart)).setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	    }
	    tabHost.addTab(spec);
	    
	    //Setting TAB
	    intent = new Intent();
		intent.setClass(this, AccountActivity.class);
		spec = tabHost.newTabSpec("ACCOUNT").setIndicator("Account", res.getDrawable(R.drawable.tab_setting)).setContent(intent);
	    tabHost.addTab(spec);
	    // Set after all tabs are added; the loop below applies the same coloring as onTabChanged
	    // for the initial state, where tab 0 is selected.
	    tabHost.setOnTabChangedListener(this);
	    

	    
	    //set background color
	    for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
	    {
	    	// Tab widget children follow the order the tabs were added, so child 0 is the first
	    	// deal-list tab.
	    	tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#121312"));
	    }
	    tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#fd8229"));
	    tabHost.invalidate(); 

	}
	@Override
	public void onStart(){
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// Paired with the session end and tracker stop in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	public void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Returns true when a notification message is waiting on the handler and its dialog was
	 * requested.
	 */
	public boolean checkNotification(){
		boolean handled = false;
		
		if (ADAHandler.notifi_msg != null) {
			ADAHandler.getInstance().showDialogForNotification();
			handled = true;
		}
		return handled;
	}
	
	public boolean checkReminder(){
		//show pdf
		boolean handled = false;
		// Both extras must be present; they are removed before the PDF is shown so a later resume
		// on the same intent does not open it again.
		String reminder_id   = getIntent().getStringExtra("reminder_voucher_id");
		String product_id = getIntent().getStringExtra("reminder_product_id");
		if(reminder_id!=null && product_id!=null){
			getIntent().removeExtra("reminder_voucher_id");
			getIntent().removeExtra("reminder_product_id");
			
			ADAHandler.getInstance().showVoucherPdf(reminder_id, product_id);
			handled = true;
		}
		
		return handled;
	}

	@Override
	public void onTabChanged(String tabId) {
		ADAHandler.Log("change Tab");
		// Every tab is reset to the base color before the current one is recolored, so only one
		// tab stays highlighted.
		for (int i=0; i<tabHost.getTabWidget().getChildCount(); i++)
		{
		      tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#121312"));
		}
		int index = tabHost.getCurrentTab();
		tabHost.getTabWidget().getChildAt(index).setBackgroundColor(Color.parseColor("#fd8229"));		
	}
	
	@Override
	protected void onResume(){
		ADAHandler.Log("AllDealsAsia Activity resume");
		super.onResume();
		
		// Short-circuit order gives a reminder priority over a notification; when either is
		// handled, the branch is left empty and the remaining checks are skipped.
		if(checkReminder() || checkNotification()){
		}else if(!ADAHandler.systemVar.didloaddata){
			// Shown on every resume while system data has not loaded, and checkMsg stays unset
			// until data loads.
			ADAHandler.getInstance().showSysMsgError(this);
		}else if(!checkMsg){
			// Set before the check runs, so the check happens only once even if it opens another
			// screen.
			checkMsg = true;
			if(!ADAHandler.getInstance().checkAppVersion(this))
				ADAHandler.getInstance().showSystemVarMsg(); //if system version ok then show msg
		}
	}
}
