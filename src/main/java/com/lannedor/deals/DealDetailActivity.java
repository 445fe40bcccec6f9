/*
 * Shows one deal's detail screen, found by the "deals_nid" extra in the shared deal map that
 * ADAHandler holds; if the deal is missing, the screen closes at once. onResume either fills the
 * views from full data or asks ADAHandler to fetch the details, and didFinish is called back when
 * that fetch ends. Four tabs load the deal's highlight, conditions, description or merchant HTML
 * into one WebView that ignores touches, and the merchant tab also shows a map when the deal has a
 * location. A Handler ticks a countdown every second while the screen is resumed, and buying goes
 * either through a login prompt or to DealAttriActivity, whose result can close this screen.
 */
package com.lannedor.deals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.Date;
import java.util.HashMap;

public class DealDetailActivity extends MapActivity implements DoneListener {
	
	/**
	 * Index of the tab last chosen by changeSection (0 highlight, 1 conditions, 2 description, 3
	 * merchant); onPageFinished reloads this tab when trim is set.
	 */
	int section_index;
	
	ImageView imageView;
	TextView parnerView;
	TextView sellnumView;
	TextView discountView;
	TextView savingView;
	TextView creditView;
	Deal deal;
	
	Button pricebtn;
	Button allpricebtn;
	Button hightlightbtn;
	Button conditionsbtn;
	Button detailbtn;
	Button merchantbtn;
	
	WebView webView;
	ADANavBar nav_bar;

	TextView timerView;
	ViewGroup adabuypanel;
	ViewGroup allbuypanel;
	LinearLayout detail_panel;
	ViewGroup mapPanel;
	public MapView mMapView;
	public MapController mapController;
	MapPinsOverlay mapPins;
	
	/**
	 * No route is drawn on the map, so this returns false.
	 */
	@Override
	protected boolean isRouteDisplayed() {
        return false;
    }
	
	/**
	 * Drives the countdown: each message runs update, which queues the next message, giving a
	 * one-second tick for as long as isrefresh stays true.
	 */
	private RefreshHandler mRedrawHandler = new RefreshHandler();
    class RefreshHandler extends Handler {
    	
		@Override
        public void handleMessage(Message msg) {
            if(isrefresh)update();
        }
        /**
         * Removing any pending message first keeps at most one tick queued, so calls from both
         * onResume and update don't pile up into several ticks per second.
         */
        public void sleep(long delayMillis) {
        	this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }
    }

	class webListener extends WebViewClient{

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	        // Any certificate error cancels the load instead of going on, so that page stays
	        // unloaded.
	        handler.cancel();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			ADAHandler.Log("Finish WebView height="+view.getContentHeight());
			// changeSection sets trim again for tabs 2 and 3, so the first finished load triggers
			// one reload of the same tab; clearing trim after the call stops that reload's own
			// finish from reloading once more.
			if(trim)changeSection(section_index);
			trim=false;
		}   
	}
    
	/**
	 * Set by changeSection only for tabs 2 and 3, and read by onPageFinished and by the map-panel
	 * check at the end of changeSection.
	 */
	boolean trim=false;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.deal_detail);
	  detail_panel=(LinearLayout)findViewById(R.id.detail_panel);
	  
	  nav_bar=(ADANavBar) findViewById(R.id.navBar);
	  nav_bar.nav_back_btn.setVisibility(View.VISIBLE);
	  
	  String deals_nid=getIntent().getStringExtra("deals_nid");
	  deal=ADAHandler.getInstance().alldeals.get(deals_nid);
	  
	  // Finishing here skips the rest of setup, which is why onDestroy checks deal for null.
	  if(deal==null){
		  finish();
		  return;
	  }
	  
	  // Flurry gets both ids in one event, while the analytics tracker is sent two separate
	  // events, one for each parameter.
	  HashMap<String, String> parameters=new HashMap<String, String>();
	  parameters.put("Deal_id", deal.nid);
	  parameters.put("DealRegion", ADAHandler.systemVar.deal_region);

	  FlurryAgent.logEvent("Show_DealDetail",parameters);
	  EasyTracker.getInstance(this).send(MapBuilder
	      .createEvent("Show_DealDetail", "Deal_id", deal.nid, null)
	      .build()
	  );
	  
	  EasyTracker.getInstance(this).send(MapBuilder
		      .createEvent("Show_DealDetail", "DealRegion", ADAHandler.systemVar.deal_region, null)
		      .build()
		  );
	  
	  imageView=(ImageView)findViewById(R.id.detail_image);
	  parnerView=(TextView)findViewById(R.id.detail_partnername);
	  sellnumView=(TextView)findViewById(R.id.detail_sellnum);
	  discountView=(TextView)findViewById(R.id.detail_discount);
	  creditView=(TextView)findViewById(R.id.detail_credits_allow);
	  savingView=(TextView)findViewById(R.id.detail_saving);
	  pricebtn=(Button)findViewById(R.id.detail_price_btn);
	  allpricebtn=(Button)findViewById(R.id.detail_all_price_btn);
	  hightlightbtn=(Button)findViewById(R.id.detail_hightlight_btn);
	  conditionsbtn=(Button)findViewById(R.id.detail_conditions_btn);
	  detailbtn=(Button)findViewById(R.id.detail_detail_btn);
	  merchantbtn=(Button)findViewById(R.id.detail_merchant_btn);
	  timerView=(TextView)findViewById(R.id.detail_timer_text);
	  adabuypanel=(ViewGroup)findViewById(R.id.detail_adabuypanel);
	  allbuypanel=(ViewGroup)findViewById(R.id.detail_allbuypanel);
	  
	  webView=(WebView)findViewById(R.id.detail_webview);
	  
	  webView.setDrawingCacheEnabled(true);
	  webView.getSettings().setAppCacheEnabled( true );
	  webView.getSettings().setDomStorageEnabled( true );
	  webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	  webView.getSettings().setDatabaseEnabled( true );
	  webView.getSettings().setJavaScriptEnabled(true);
	  
	  // With focus and clicks turned off and the touch listener below, the page acts as static
	  // content inside the outer layout.
	  webView.setFocusableInTouchMode(false);
	  webView.setFocusable(false);
	  webView.setClickable(false);
	  
	  webView.setWebViewClient(new webListener());
	  webView.setOnTouchListener(new View.OnTouchListener()
	  {
	      @Override
	      public boolean onTouch(View v, MotionEvent event) 
	      {
	              // consume all touches so the web view stays static
	              return true;

	      }
	  });
	  
	  
	  nav_bar.enableNavBackBtn();
	  nav_bar.enableNavActionImageBtn();
	  
	  // The map panel starts hidden and only changeSection shows it, for the merchant tab; the map
	  // view itself stays disabled.
	  mapPanel=(ViewGroup)findViewById(R.id.map_panel);
	  mapPanel.setVisibility(View.GONE);
	  mMapView = (MapView)findViewById(R.id.map_view);
	  mMapView.setEnabled(false);
	  
	  // mapController is set only for deals with a location; initDealData checks the same flag
	  // before using it.
	  if(deal.islocation){
		
		  mapController = mMapView.getController();
		  
		  BitmapDrawable pin_draw;
		  pin_draw = (BitmapDrawable) this.getResources().getDrawable(R.drawable.google_mpin_b);
		  BitmapDrawable mappin_draw=ADAHandler.scalePinDraw(pin_draw,ADAHandler.icon_height_map);
			
		  mapPins=new MapPinsOverlay(mappin_draw, this);
		  mapPins.mOverlays.add(deal.map_pin);
		  mapPins.updateOverlay();
		  
		  mMapView.getOverlays().add(mapPins);

		  mapController.setZoom(16);
		  // GeoPoint takes microdegrees, so degrees are scaled by 1E6 and truncated; for example,
		  // latitude 1.3521 becomes 1352100.
		  GeoPoint point=new GeoPoint((int)(deal.latitude*1E6),(int)(deal.longitude*1E6));
		  mapController.setCenter(point);

	  }
	  
	  // Loads the highlight tab right away, possibly from partial data, before onResume fetches
	  // the details.
	  changeSection(0);
	 
	 }

	/**
	 * Called when the detail fetch ends. Without full data, a failed fetch closes the screen,
	 * while a successful one leaves it open.
	 */
	public void didFinish(GrabData data,boolean success) {
		// Once full data has arrived, the views are filled, the map is hidden and the highlight
		// tab is reloaded, so the WebView shows the fetched HTML.
		if(deal.fullData){
			initDealData();
			mapPanel.setVisibility(View.GONE);
			changeSection(0);
			
		}
		else if(!success)finish();
	 
	}
	
	/**
	 * Passes the same "deals_nid" extra key that this activity reads itself.
	 */
	public void OnClickMap(View v){
		Intent intent = new Intent();
		intent.putExtra("deals_nid",this.deal.nid);
		intent.setClass(this, DealsMapActivity.class);
		startActivity(intent);
	}
	
	/**
	 * True from onResume until onPause; handleMessage checks it, so a tick that arrives after a
	 * pause ends the countdown chain.
	 */
	boolean isrefresh;
	@Override
    protected void onResume() {
		super.onResume();
		ADAHandler.setCurrentactivity(this);
		if(deal.fullData){
			initDealData();
		}
		else{
			// An asynchronous fetch that reports back through didFinish.
			ADAHandler.getInstance().getDealDeatil(deal,this);
		}
		
		isrefresh=true;
		update();
		// fast_deal is set by the login dialog in onBuyClick before AccountActivity opens; coming
		// back logged in to this same deal object resumes the purchase. It is cleared in both
		// branches, so it takes effect only once.
		if(ADAHandler.fast_deal != null && ADAHandler.fast_deal == deal && ADAHandler.isLogin){
			ADAHandler.fast_deal = null;
			this.onBuyClick(null);
		}
		else ADAHandler.fast_deal = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isrefresh=false;
	}
	
	@Override
	protected void onDestroy() {
		if(deal != null)deal.clearImageView(imageView);
		super.onDestroy();
	}
	
	
	/**
	 * Resets all four tabs to the inactive look, then marks the chosen one and loads its HTML; an
	 * index outside 0 to 3 leaves every tab inactive and the WebView content unchanged.
	 */
	public void changeSection(int index){
		
		// Cleared first so that only tabs 2 and 3 ask onPageFinished for a reload.
		trim=false;
		
		section_index=index;
		hightlightbtn.setBackgroundResource(R.drawable.tab_bk);
		conditionsbtn.setBackgroundResource(R.drawable.tab_bk);
		detailbtn.setBackgroundResource(R.drawable.tab_bk);
		merchantbtn.setBackgroundResource(R.drawable.tab_bk);
		
		hightlightbtn.setTextColor(Color.WHITE);
		conditionsbtn.setTextColor(Color.WHITE);
		detailbtn.setTextColor(Color.WHITE);
		merchantbtn.setTextColor(Color.WHITE);
		switch(index){
		case 0:
			hightlightbtn.setTextColor(0xFFFF9F2D);
			hightlightbtn.setBackgroundResource(R.drawable.tab_act);
			webView.loadDataWithBaseURL("https://www.alldealsasia.com/", deal.dealhighlight, "text/html", "UTF-8", null);
			break;
		case 1:
			conditionsbtn.setTextColor(0xFFFF9F2D);
			conditionsbtn.setBackgroundResource(R.drawable.tab_act);
			webView.loadDataWithBaseURL("https://www.alldealsasia.com/", deal.dealconditions, "text/html", "UTF-8", null);
			break;
		case 2:{
			trim=true;
			detailbtn.setTextColor(0xFFFF9F2D);
			detailbtn.setBackgroundResource(R.drawable.tab_act);
			// Wraps the description in a script that runs on body load and shrinks any image wider
			// than 300 pixels to 300 wide, keeping its aspect ratio; for example, a 600x400 image
			// has ratio 1.5 and becomes 300x200.
			String js="<script type=\"text/javascript\" language=\"JavaScript\"> " +
					"function trim(){" ;
					
			js=js+"var i,ratio,L=document.images.length;" +
					 "for(i=0;i<L;++i){" +
					     "ratio=document.images[i].width/document.images[i].height;" +
					     "if(document.images[i].width>300) {" +
					         "document.images[i].width=300;" +
					         "document.images[i].height=300/ratio;" +
					     "}" +
					 "}";
			js=js+"}</script>";
			
			js=js+"<body onload=\"javascript:trim()\" >";
			webView.loadDataWithBaseURL("https://www.alldealsasia.com/", js+deal.dealdescription+"</body>", "text/html", "UTF-8", null);
			break;
		}
		case 3:
			trim=true;
			merchantbtn.setTextColor(0xFFFF9F2D);
			merchantbtn.setBackgroundResource(R.drawable.tab_act);
			webView.loadDataWithBaseURL("https://www.alldealsasia.com/", deal.deal_merchant, "text/html", "UTF-8", null);
			break;
		}
		webView.invalidate();
		// trim is true here only for tabs 2 and 3, so the panel appears only on the merchant tab
		// of a deal with a location; onClickSection and didFinish hide it again.
		if(trim && this.deal.islocation && index==3)
			mapPanel.setVisibility(View.VISIBLE);

	}
	
	public void onClickSection(View v){
		mapPanel.setVisibility(View.GONE);
		// The tab index is parsed from the clicked view's tag string; a tag that is not a number
		// throws NumberFormatException.
		int index=new Integer((String)v.getTag());
		changeSection(index);
	}
	
	/**
	 * v may be null, because onResume calls this directly to resume a purchase.
	 */
	public void onBuyClick(View v){

		if(!ADAHandler.isLogin){
			AlertDialog alertDialog=new AlertDialog.Builder(this)
				.setMessage("Please login before you buy")
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Remembers the deal so that onResume can restart the purchase after
							// login.
							ADAHandler.fast_deal = DealDetailActivity.this.deal;
							Intent intent = new Intent();
							intent.setClass(DealDetailActivity.this, AccountActivity.class);
							DealDetailActivity.this.startActivity(intent);

						}
						})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
				}).create();

			alertDialog.show();

			}
		else{
			// Computed before the attributes screen opens; for example, fprice 12.5 with buy_qty 2
			// gives 25.
			deal.total_fprice=deal.fprice*deal.buy_qty;
			Intent intent = new Intent();
			intent.putExtra("deals_nid",this.deal.nid);
			intent.setClass(this, DealAttriActivity.class);
			// Request code 100 is the one onActivityResult checks for.
			this.startActivityForResult(intent, 100);
		}
	}
	
	public void onNavBackClick(View v){
		finish();
	}
	
	public void onNavActionClick(View v){
		ADAHandler.getInstance().shareOn(this,deal.nid);
	}
	
	/**
	 * Works out the whole seconds remaining, floored at zero, and shows hours, minutes and
	 * seconds; hours wrap at 24, so days are dropped: 90061 seconds left displays as 01H 01M 01S.
	 */
	public void update(){
		Date now=new Date();
		long leasttime=Math.max(0,(deal.deal_end_date.getTime()-now.getTime())/1000);
		long hours = (leasttime / (60 * 60)) % 24;
		long minutes = (leasttime / 60) % 60;
		long seconds = leasttime % 60;
		String msg="%02dH %02dM %02dS";
		timerView.setText(String.format(msg, hours, minutes, seconds));
		// An ended deal stays at zero.
		if(leasttime>0)
			mRedrawHandler.sleep(1000);
	}
	
	/**
	 * Fills the views from deal; onResume and didFinish call it only when fullData is true. Own
	 * deals hide allbuypanel and show the credit note, while other deals hide adabuypanel and the
	 * conditions tab.
	 */
	public void initDealData(){
		
		if(deal.islocation){
			mapController.setZoom(16);
			GeoPoint point=new GeoPoint((int)(deal.latitude*1E6),(int)(deal.longitude*1E6));
			mapController.animateTo(point);
		}
			
		nav_bar.setNavTitile(deal.merchant_name);
		pricebtn.setText(deal.saleprice);
		allpricebtn.setText(deal.saleprice);
		
		parnerView.setText("By "+deal.deal_partnername);
		deal.loadImage(imageView);
		
		// A negative purchase count hides the sold label instead of showing a number.
		if(deal.quantitypurchased <0)
			sellnumView.setVisibility(View.INVISIBLE);
		else
			sellnumView.setText(deal.quantitypurchased+" BOUGHT");
		discountView.setText(deal.discount);
		savingView.setText(deal.saving);
		
		if(deal.isowndeal){
			allbuypanel.setVisibility(View.INVISIBLE);
			creditView.setText(String.format("$%d credits\n can be used", deal.credits_allow));
		}else {
			adabuypanel.setVisibility(View.INVISIBLE);
			conditionsbtn.setVisibility(View.GONE);
		}
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
          super.onActivityResult(requestCode, resultCode, data);
          // If the child screen closes without a result intent, data is null; the catch absorbs
          // the resulting exception and this screen stays open.
          if(requestCode == 100){
        	  try {
	        	  boolean addedToCart = data.getBooleanExtra("add_to_cart_success", false);
	        	  if(addedToCart){
	        		  finish();
	        	  }
        	  }
        	  catch(Exception e){
        		  e.printStackTrace();
        	  }
          }
	}
}
