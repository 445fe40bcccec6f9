/*
 * Shows one screen of deals for the type given by the "deals_type" intent extra: the home bookmark
 * feed with keyword search, the "our deals" or "all deals" category lists, or nearby deals.
 * onCreate binds the activity to a shared DealsArray held by ADAHandler and sets up the spinners,
 * search bar, list and ads bar for that type. onResume and each user action go through
 * onRefreshList, which either loads system variables, starts a deals fetch through
 * connectDealsList, or only redraws. Whether it fetches or redraws depends on the array's
 * needReload and forceRelist flags. didFinish rebuilds the list adapter from bookmarks or from the
 * array's sections and shows the empty panels, while the loading flag keeps fetches from
 * overlapping. In nearby mode, location updates run between onResume and onPause, and each new fix
 * triggers a redraw.
 */
package com.lannedor.deals;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class DealsListActivity extends ADAactivity implements DoneListener,
		LocationListener,MySearchBarDelegate {
	/**
	 * Drives ad rotation: each message re-runs updateAds while isrefresh holds, and updateAds
	 * posts the next message, so the loop ends once onPause clears isrefresh or ads stop being
	 * shown.
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (isrefresh)
				updateAds();
		}

		/**
		 * Keeps at most one rotation pending; removing queued what=0 messages first stops a second
		 * timer from starting when updateAds is called again from onResume.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	private RefreshHandler mRedrawHandler = new RefreshHandler();

	/**
	 * List adapter for every mode except the home feed outside search; its String keys are section
	 * titles, and didFinish refills it from myDealsArray's sections.
	 */
	public SeparatedListAdapter<String> mDealArrayAdapter;
	ListView dealListView;
	Button cate_btn;
	Button sorted_btn;
	/**
	 * True while a connectDealsList request is outstanding. loaddata sets it and didFinish clears
	 * it, and loaddata, updateNearByDeals and onClickSorted check it before acting.
	 */
	boolean loading;
	ProgressDialog dialog;

	Spinner sort_spinner;
	Spinner cate_spinner;

	/**
	 * Turns a tapped row into a Deal and opens its detail screen; it indexes the adapters with the
	 * row id cast to int, not with position.
	 */
	public class DealItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Deal deal;
			if (isHome &&(!myDealsArray.inSearch)) {
				SectionPath sid = bookMarkerDealsAdapter
						.getSectionPath((int) id);
				// A negative row means a bookmark section header was tapped, not a deal. In edit
				// mode that bookmark is removed and the list redrawn; otherwise the section's
				// collapsed state is toggled. Either way no detail screen opens.
				if(sid.row<0)
				{
					if(inEdit)
					{
						BookMarker marker=bookmarkeradapter.getItem(sid.sectionNum);
						ADAHandler.getInstance().removeBookmark(marker);
						didFinish(null,true);
					}
					else 
					{
						bookMarkerDealsAdapter.changeCollapsable(sid.sectionNum);
						bookMarkerDealsAdapter.notifyDataSetChanged();
					}
					return;
				}
				deal = (Deal) bookMarkerDealsAdapter.getItem((int) id);
			} else {
				deal = (Deal) mDealArrayAdapter.getItem((int) id);
			}

			// Opening a result while searching on the home screen stores the current keyword as a
			// bookmark together with the greatarray results. This is how searched keywords become
			// feed sections.
			if(isHome &&(myDealsArray.inSearch))
			{
				if(searchBar.search_keyword!=null)
				ADAHandler.getInstance().addBookmarkers(searchBar.search_keyword, myDealsArray.greatarray);
			}
			
			// Launch the DealDetailActivity.
			Intent intent = new Intent();
			// The detail screen is identified only by the deal's nid.
			intent.putExtra("deals_nid", deal.nid);

			intent.setClass(parent.getContext(), DealDetailActivity.class);
			parent.getContext().startActivity(intent);
		}
	}

	/**
	 * The spinner row id is used directly as the sort id and indexes sortStr, while the current
	 * category is kept.
	 */
	public class SortItemClickListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			setMyDealList(deals_category, (int) id);
			onRefreshList();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * category_index must be stored before setMyDealList runs, because setMyDealList reads it to
	 * set the category button title and the category array's index.
	 */
	public class CateItemClickListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
			CategoryItem categoryItem = (CategoryItem) adapter.getItem((int) id);
            category_index = (int) id;
			setMyDealList(categoryItem.tid, deals_sorted);
			onRefreshList();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * A sort id is an index here, so setMyDealList needs sorted_id in 0..5 for our-deals and
	 * all-deals lists.
	 */
	String[] sortStr = { "Newest Deals", "Ending Soon", "Top Sellers",
			"Best Discounts", "Lowest Price", "Most Expensive" };

	LinearLayout sortedPanel;
	MySearchBar searchBar;

	TextView nobookmark_text;
    

	ViewGroup nodeal_panel;
	ImageView nodeals_img;
	TextView nodeal_text;
	ViewGroup list_panel;
	
    ImageView list_bg_img;
	/**
	 * Shared DealsArray chosen from ADAHandler by deals_type in onCreate. Its needReload,
	 * forceRelist and inSearch flags live on after this activity, so every screen of the same type
	 * sees the same state.
	 */
	DealsArray myDealsArray;

	// home
	public SeparatedListAdapter<BookMarker> bookMarkerDealsAdapter;
	BookMarkerAdapter bookmarkeradapter;

	/**
	 * deals_category and deals_sorted start at -1 in onCreate and get real values in resetAcitivty
	 * through setMyDealList.
	 */
	int deals_category;
	int deals_sorted;
	int deals_type;
	/**
	 * Position in the category item array; setMyDealList uses it to pick the title shown on
	 * cate_btn.
	 */
	int category_index;
	boolean isHome;
	boolean needshow;
	boolean showAds;
	ADAAdsBar adsBar;

	// nearby
	boolean isNearBy;
	LocationManager locationManager;
	Location lastLocation;
    boolean switchGPS;
    
	/**
	 * Static, so it applies to every instance; while it is false, non-home lists show the refresh
	 * button on the nav bar.
	 */
	static boolean pullToRefressh = false;

	/**
	 * Asks systemAds whether ads should run. If so, it advances to the next ad, shows the bar and
	 * schedules another call after rotatetime milliseconds; if not, it hides the bar and schedules
	 * nothing, which ends the rotation loop.
	 */
	public void updateAds() {
		needshow = ADAHandler.systemAds.startAds();
		if (needshow) {
      		ADAHandler.systemAds.nextAds();
			adsBar.showAds();
			adsBar.setVisibility(View.VISIBLE);
			mRedrawHandler.sleep(ADAHandler.systemAds.rotatetime);
		} else {
			adsBar.setVisibility(View.GONE);
		}
	}
    
    /**
     * Makes sure the location-settings prompt in onProviderDisabled appears only once per activity
     * instance.
     */
    boolean checkGPS = false;


	boolean isrefresh;

	@Override
	public void onClickAcceBtn() {
		String msg="<b>How to use My Deal Feed?</b><br/>1. Enter any keyword to search for deals.<br/>2. Your Deal Feed remembers what you have searched and displays matching deals.<br/>3. New deals that match your searches are automatically updated.<br/>4. Click 'Edit' to delete any keyword.";
		ADAHandler.getInstance().showHtmlMsg(this, msg);
		
	}
	
	/**
	 * Leaves search mode. forceRelist makes onRefreshList redraw through didFinish unless a reload
	 * is pending, and setupHomeNavBtn brings back the Edit and Expand buttons.
	 */
	public void onCancelSearch()
	{
		myDealsArray.inSearch=false;
		myDealsArray.closeSearch();
		myDealsArray.forceRelist=true;
		nav_bar.setVisibility(View.VISIBLE);
		onRefreshList();
	    setupHomeNavBtn();
	}
	
	/**
	 * Redraws on every change to the search text; forceRelist makes sure onRefreshList redraws
	 * even when nothing needs a reload.
	 */
	public void onChangeSearch(String search)
	{
		myDealsArray.forceRelist=true;
		ADAHandler.Log("search="+search);
		myDealsArray.searchDeals(search, false);
		onRefreshList();
	}
	
	/**
	 * Does not set forceRelist, so onRefreshList only acts if searchDeals left the array needing a
	 * reload or a relist.
	 */
	public void onGoSearch(String search)
	{
		myDealsArray.searchDeals(search, true);
		onRefreshList();
	}
	
	/**
	 * The nav bar is hidden and setupHomeNavBtn leaves both nav buttons disabled, because inSearch
	 * is already true when it runs.
	 */
	public void onBeginSearch()
	{
		myDealsArray.inSearch=true;
		myDealsArray.forceRelist=true;
		nav_bar.setVisibility(View.GONE);
		myDealsArray.beginSearch();
		onRefreshList();
	    setupHomeNavBtn();
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// activity_show is set before super.onCreate runs and is deals_type shifted by two; it
		// later indexes Name for the screen title.
		deals_type = getIntent().getIntExtra("deals_type", ADAHandler.OurDeals);
		activity_show = (deals_type + 2);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_deals);

		isNearBy = false;
		deals_category = -1;
		deals_sorted = -1;

		adsBar = (ADAAdsBar) findViewById(R.id.adsBar);
		nodeal_panel = (ViewGroup) findViewById(R.id.list_nodeal_panel);
		
		list_bg_img= (ImageView) findViewById(R.id.list_bg_img);
		nobookmark_text= (TextView) findViewById(R.id.no_keyword_view);
		list_panel = (ViewGroup) findViewById(R.id.list_panel);
		nodeals_img = (ImageView) findViewById(R.id.list_nodeal_image);
		nodeal_text = (TextView) findViewById(R.id.list_nodeal_text);
		nodeal_text.setText(ADAHandler.systemVar.nodeal_msg);

		nodeal_panel.setVisibility(View.INVISIBLE);
		list_panel.setVisibility(View.VISIBLE);
		nobookmark_text.setVisibility(View.INVISIBLE);

		dealListView = (ListView) findViewById(R.id.listview);
		sortedPanel = (LinearLayout) findViewById(R.id.list_sorted_panel);
        searchBar=(MySearchBar) findViewById(R.id.list_search_panel);
        searchBar.setDelegate(this);
		cate_btn = (Button) findViewById(R.id.category_btn);
		sorted_btn = (Button) findViewById(R.id.sorted_btn);

		sort_spinner = (Spinner) findViewById(R.id.sorted_spinner);
		sort_spinner.setPrompt("Sort deals by");
		ArrayAdapter<String> sortdAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, sortStr);
		sortdAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sort_spinner.setAdapter(sortdAdapter);

		cate_spinner = (Spinner) findViewById(R.id.category_spinner);
		cate_spinner.setPrompt("Choose a category");


		// Only the our-deals and all-deals lists keep ads and get a category adapter; home and
		// nearby hide the sort panel and the ads bar.
		showAds = true;
		if (deals_type == ADAHandler.HomeDeals) {
			isHome = true;
			showAds = false;
			sortedPanel.setVisibility(View.GONE);
		} else if (deals_type == ADAHandler.OurDeals) {
			cate_spinner.setAdapter(ADAHandler.adaCateItemArray.cateitemarray);
		} else if (deals_type == ADAHandler.AllDeals) {
			cate_spinner.setAdapter(ADAHandler.allCateItemArray.cateitemarray);
		} else if (deals_type == ADAHandler.NearByDeals) {
			isNearBy = true;
			showAds = false;
			sortedPanel.setVisibility(View.GONE);
		}

		if (showAds != true) {
			adsBar.setVisibility(View.GONE);
		}

		// Registers this instance in ADAHandler.listActivity under its deals_type slot.
		ADAHandler.listActivity[deals_type + 0] = this;


		 if(deals_type != ADAHandler.HomeDeals)
		 {
			 searchBar.setVisibility(View.GONE);
		 }

		setNavTitile(Name[activity_show]);
		// Home never gets a refresh button; its nav buttons come from setupHomeNavBtn.
		if ((!pullToRefressh) && (deals_type != ADAHandler.HomeDeals))
			enableNavRefreshBtn();

		ArrayAdapter<String> simpleHeaders = new ArrayAdapter<String>(this,
				R.layout.list_header_item);

		mDealArrayAdapter = new SeparatedListAdapter<String>(this,
				simpleHeaders);

		// Home also needs a bookmark adapter whose sections are keyed by BookMarker and always
		// show headers.
		if (isHome) {
			bookmarkeradapter = new BookMarkerAdapter();
			bookMarkerDealsAdapter = new SeparatedListAdapter<BookMarker>(this,
					bookmarkeradapter);
			bookMarkerDealsAdapter.showHeader = true;
		}
		dealListView.setOnItemClickListener(new DealItemClickListener());

		if (deals_type == ADAHandler.HomeDeals) {
			myDealsArray = ADAHandler.myHomeDealsArray;
		} else if (deals_type == ADAHandler.NearByDeals) {
			myDealsArray = ADAHandler.nearByDealsArray;
			
		} else if (deals_type == ADAHandler.OurDeals) {
			myDealsArray = ADAHandler.adaCategoryArray;
		} else if (deals_type == ADAHandler.AllDeals) {
			myDealsArray = ADAHandler.allCategoryArray;
		}

		isRoot = true;
		loading = false;
		// resetAcitivty clears search and edit state and, through setMyDealList, sets needReload,
		// so the first onRefreshList after loading fetches data.
		resetAcitivty();

		// Selection listeners are attached only after resetAcitivty has set the initial spinner
		// selection and list filters.
		sort_spinner.setOnItemSelectedListener(new SortItemClickListener());
		cate_spinner.setOnItemSelectedListener(new CateItemClickListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDealArrayAdapter.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Non-ad screens stop system ads instead of only hiding the bar. isrefresh is set after
		// the first updateAds so later handler messages keep the rotation going.
		if (showAds) {
			updateAds();
			isrefresh = true;
		} else {
			ADAHandler.systemAds.stopAds();
		}
		switchGPS=false;
		// Nothing is listed until system variables have loaded. In nearby mode, location tracking
		// starts before the refresh so lastLocation can be filled when didFinish runs.
		if (ADAHandler.systemVar.didloaddata) {
			if (isNearBy) {
				startNearByDeals();
			}
			onRefreshList();
		}
	}

	/**
	 * Tries these in order and does at most one: load system variables, fetch deals if needReload
	 * is set, or redraw from cached data if forceRelist is set. With none of these set it does
	 * nothing.
	 */
	public void onRefreshList() {
		if (!ADAHandler.systemVar.didloaddata) {
			ADAHandler.getInstance().connectSysVar(true, null);
		} else if (myDealsArray.needReload) {
			loaddata(true);
		} else if (myDealsArray.forceRelist) {
			didFinish(null, true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isrefresh = false;
		if (isNearBy) {
			stopNearByDeals();
		}
	}

	/**
	 * Repeated calls are ignored while a fetch is outstanding. If the wait dialog cannot be
	 * created or shown the error is swallowed and the fetch still starts, and the empty panel is
	 * hidden until the result arrives.
	 */
	public void loaddata(boolean show) {
		if (!loading) {
			try {
				if (show) {
					dialog = ADAHandler.getWaitdialog(this, null);
					dialog.show();
				}
			} catch (Exception e) {
			}
			super.showRefreshIndicator();
			loading = true;
			nodeal_panel.setVisibility(View.INVISIBLE);
			ADAHandler.getInstance().connectDealsList(myDealsArray, this);
		}
	}
	
	/**
	 * On home it toggles edit mode and collapses all sections. In nearby mode it opens the map,
	 * and elsewhere it returns to the home page.
	 */
	public void onNavLeftClick(View sender) {
		if (isHome) {
			inEdit = !inEdit;
			bookmarkeradapter.inEdit=inEdit;
			allexpand=false;
			bookMarkerDealsAdapter.setupCollapsable(allexpand);
			bookMarkerDealsAdapter.notifyDataSetChanged();
			setupHomeNavBtn();
		} else if (isNearBy) {
			Intent intent = new Intent();
			intent.setClass(this, DealsMapActivity.class);
			startActivity(intent);
		} else {
			ADAHandler.activateHomePage();
		}
	}

    /**
     * Marks ADAHandler.allDealsArray, not myDealsArray, for reload, calls getPage(0) on the
     * current array, and then fetches with the wait dialog shown.
     */
    public void onRefresh()
    {
		ADAHandler.allDealsArray.needReload = true;
		myDealsArray.getPage(0);
		loaddata(true);
    }
    
	/**
	 * On home in edit mode it deletes every bookmark, redraws, and leaves edit mode. Outside edit
	 * mode it toggles between expanding and collapsing all sections, and other modes simply
	 * refresh.
	 */
	public void onNavActionClick(View sender) {
		if (isHome) {
			if(inEdit)
			{
				ADAHandler.getInstance().removeAllBookmarker();
				didFinish(null,true);
				inEdit=false;
				bookmarkeradapter.inEdit=false;
			}
			else
			{
				this.allexpand=!allexpand;
				bookMarkerDealsAdapter.setupCollapsable(allexpand);
				bookMarkerDealsAdapter.notifyDataSetChanged();
			}
			setupHomeNavBtn();
		}
		else {
			onRefresh();
		}

	}
	
	boolean allexpand;
	boolean inEdit;
	/**
	 * Both buttons are disabled first and are only re-enabled outside search. Normal mode shows
	 * Edit with Expand or Collapse (matching allexpand), and edit mode shows Done with Clear.
	 */
	public void setupHomeNavBtn()
	{
		this.disableLeftBtn();
		this.disableAction();
	    if(!myDealsArray.inSearch)
	    {	
	    	if(!inEdit)
	    	{
	    		this.enableNavLeftBtn("Edit");
	    		if(allexpand)
	    		this.enableNavActionBtn("Collapse");
	    		else
	    		this.enableNavActionBtn("Expand");
	    	}
	    	else
	    	{
	    		this.enableNavLeftBtn("Done");
	    		this.enableNavActionBtn("Clear");
	    	}
	    }
	}

	/**
	 * Goes back to category index 0, sort row 0, CATEGORY_ITEM and SORT_NEW; home also leaves edit
	 * and search mode.
	 */
	public void resetAcitivty() {
		category_index = 0;
		sort_spinner.setSelection(0, false);
		setMyDealList(ADAHandler.CATEGORY_ITEM, ADAHandler.SORT_NEW);
		if (isHome)
		{
			allexpand=false;
			inEdit=false;
			bookmarkeradapter.inEdit=false;
			myDealsArray.inSearch=false;
		    setupHomeNavBtn();
		}
	}

	/**
	 * Stores the filters and empties the visible list. For our-deals and all-deals it also syncs
	 * the category index, both button labels and the array's filters. needReload is always set, so
	 * the next onRefreshList fetches.
	 */
	public void setMyDealList(int category_id, int sorted_id) {
		ADAHandler.Log("List Deals " + category_id+" sorted="+sorted_id);
		deals_category = category_id;
		deals_sorted = sorted_id;
		mDealArrayAdapter.clear();
		if (deals_type == ADAHandler.OurDeals) {
			ADAHandler.adaCateItemArray.cateitemarray.index = category_index;
			CategoryItem item = ADAHandler.adaCateItemArray
					.getCategoryItem(category_index);
			cate_btn.setText(item.title);
			sorted_btn.setText(sortStr[sorted_id]);

			myDealsArray.deals_category = category_id;
			myDealsArray.deals_sorted = sorted_id;
		} else if (deals_type == ADAHandler.AllDeals) {
			ADAHandler.allCateItemArray.cateitemarray.index = category_index;
			CategoryItem item = ADAHandler.allCateItemArray
			.getCategoryItem(category_index);
			cate_btn.setText(item.title);
			sorted_btn.setText(sortStr[sorted_id]);
			myDealsArray.deals_category = category_id;
			myDealsArray.deals_sorted = sorted_id;
		}
		myDealsArray.needReload = true;
	}

	/**
	 * The sender's tag picks the spinner: "0" opens the category spinner and any other number
	 * opens the sort spinner. A tag that is not numeric makes new Integer throw
	 * NumberFormatException. Nothing happens before system data loads, and a toast is shown during
	 * a fetch.
	 */
	public void onClickSorted(View sender) {
		if (!ADAHandler.systemVar.didloaddata) {
		} else {
			if (this.loading) {
				ADAHandler.getInstance().showToast("Updating,Please wait...");
			} else {
				String cate = (String) sender.getTag();
				int tag = new Integer(cate);
				if (tag == 0) {
					cate_spinner.performClick();
				} else {
					sort_spinner.performClick();
				}
			}
		}
	}

	/**
	 * Whatever the outcome, it restores the nav buttons, dismisses the wait dialog and clears
	 * loading. Only on success does it rebuild the list.
	 */
	public void didFinish(GrabData grabData, boolean success) {
		
		super.stopRefreshIndicator();
		
		if(!isHome)
		{
		   if(!pullToRefressh)
			super.enableNavRefreshBtn();
		   if(isNearBy)
			super.enableNavLeftBtn("map");
		   else
			super.enableNavLeftIBtn();
		}
		else
		{
			setupHomeNavBtn();
		}
		
		
		// If dismiss throws, the exception is ignored and the assignment that clears dialog is
		// skipped.
		try {
			if (dialog != null)
				dialog.dismiss();
			dialog = null;
		} catch (Exception e) {
		}
		
		loading = false;
		
         if(success)
         {
        	// Clearing forceRelist stops the next onRefreshList from redrawing the same data
        	// again.
        	myDealsArray.forceRelist=false;
        	nodeal_panel.setVisibility(View.INVISIBLE);
        	list_panel.setVisibility(View.VISIBLE);
        	
        	if(isHome)
        	{
        		// The home feed gets one section per bookmark, and each section's adapter is
        		// looked up in bookmarkerarray by the bookmark title. With no bookmarks the list
        		// is empty and the hint text is shown.
        		if(!myDealsArray.inSearch)
        		{
                	 list_bg_img.setVisibility(View.VISIBLE);
                	 
                     bookMarkerDealsAdapter.clear();
     				for (BookMarker marker : ADAHandler.myBookmarkers) {
    					BaseAdapter adapter = ADAHandler.bookmarkerarray.get(marker.title);
    					bookMarkerDealsAdapter.addSection(marker, adapter);
    					bookMarkerDealsAdapter.initCollapasble();
    				}
    				if(ADAHandler.myBookmarkers.size()==0)
    				{
    					nobookmark_text.setVisibility(View.VISIBLE);
    				}
    				else
    				{
    					nobookmark_text.setVisibility(View.GONE);
    				}
    				dealListView.setAdapter(bookMarkerDealsAdapter);
    				bookMarkerDealsAdapter.notifyDataSetChanged();
    				return;
        		}
        		else
        		{
        			nobookmark_text.setVisibility(View.GONE);
       			 	list_bg_img.setVisibility(View.GONE);
        			// An empty result for a non-null keyword switches the search bar to its result
        			// panel; other cases hide it.
        			if(myDealsArray.greatarray.getCount()==0&&(searchBar.search_keyword!=null))
        			{
        				searchBar.setResultPanel(true);
        			}
        			else
        			{
        				searchBar.setResultPanel(false);
        			}
        		}
        	}
        	else if(myDealsArray.getAllCount()==0)
        	{
				ADAHandler.systemVar.nodeal_img.showOnViewImage(nodeals_img);
				nodeal_panel.setVisibility(View.VISIBLE);
				list_panel.setVisibility(View.INVISIBLE);
				return;
			}
			// The current fix must reach the array before its sections are read; lastLocation may
			// be null if no fix was available.
			if (this.isNearBy)
			{
				myDealsArray.updateLocation(lastLocation);
			}
        	
			mDealArrayAdapter.clear();
			// A noGroup array is shown as plain rows without section headers.
			if (myDealsArray.noGroup)
			{
				mDealArrayAdapter.showHeader = false;
			}
			else {
				mDealArrayAdapter.showHeader=true;
			}
			// One adapter section per array section, titled with getSectionTitle.
			int sectionnum=myDealsArray.getSectionNum();
			for(int i=0;i<sectionnum;i++)
			{
				String title=myDealsArray.getSectionTitle(i);
				mDealArrayAdapter.addSection(title,myDealsArray.getSection(i));
			}
			dealListView.setAdapter(mDealArrayAdapter);
			mDealArrayAdapter.notifyDataSetChanged();
			
			ADAHandler.getInstance().showDialogForNotification();
			
			// The four values are sent to Flurry as one event and to Google Analytics as four
			// separate events, all under the event name Show_DealsList. Sort and category come
			// from the current button labels.
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("DealType",ADAHandler.getDealType(myDealsArray.deals_type));
			parameters.put("DealRegion",ADAHandler.systemVar.deal_region);
			parameters.put("DealSort",sorted_btn.getText().toString());
			parameters.put("Category",cate_btn.getText().toString());
            FlurryAgent.logEvent("Show_DealsList", parameters);

			EasyTracker easyTracker = EasyTracker.getInstance(this);
			easyTracker.send(MapBuilder
			      .createEvent("Show_DealsList",
			                   "DealType",
			                   ADAHandler.getDealType(myDealsArray.deals_type),
			                   null)
			      .build()
			     );
			
			easyTracker.send(MapBuilder
				      .createEvent("Show_DealsList",
				                   "DealRegion",
				                   ADAHandler.systemVar.deal_region,
				                   null)
				      .build()
				     );
			
			easyTracker.send(MapBuilder
				      .createEvent("Show_DealsList",
				                   "DealSort",
				                   sorted_btn.getText().toString(),
				                   null)
				      .build()
				     );
			
			easyTracker.send(MapBuilder
				      .createEvent("Show_DealsList",
				                   "Category",
				                   cate_btn.getText().toString(),
				                   null)
				      .build()
				     );
		} 
        else 
         {
				// On failure the current list is left as it is and only the network error message
				// is shown.
				ADAHandler.getInstance().showSimpleMsg(this,
						ADAHandler.systemVar.network_error_msg);
		 }

	}

	public void startNearByDeals() {
		// GPS updates are requested only when that provider is on, with no minimum time and a
		// minimum distance of 100 metres. The starting location comes from the last GPS fix, or
		// the last network fix if there is none, and may still be null.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean enable = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);

		if (enable) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 100, this);
			}

		lastLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		if (lastLocation == null) {
			lastLocation = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	/**
	 * Unregisters this listener from location updates. turnGPSOff runs only if a provider was
	 * reported disabled since the last onResume, which resets switchGPS.
	 */
	public void stopNearByDeals() {
		if (locationManager != null)
			locationManager.removeUpdates(this);
		if(switchGPS)
        turnGPSOff();
	}


	/**
	 * Redraws from cached data with the current location without fetching, and does nothing while
	 * a fetch is outstanding.
	 */
	public void updateNearByDeals()
	{
		if (!loading) {
			myDealsArray.forceRelist=true;
			didFinish(null, true);
		}
	}
	/**
	 * Null locations are ignored. The redraw is posted with runOnUiThread because it changes
	 * views.
	 */
	public void onLocationChanged(Location location) {
		if (location != null) {
			// location updated
			lastLocation = location;
			runOnUiThread(new Runnable() {
				public void run() {
					updateNearByDeals();
				}
			});
			ADAHandler.Log("GSP " + location.getLatitude() + " "
					+ location.getLongitude());
		}
	}

	/**
	 * Marks that GPS was disabled during this session. The first time per instance, it offers to
	 * open the system location settings with request code 10; Cancel just closes the dialog.
	 */
	public void onProviderDisabled(String provider) {
		switchGPS=true;
		turnGPSOn();
		if(!checkGPS)
		{
			new AlertDialog.Builder(this)
			.setMessage(ADAHandler.systemVar.defy_location_msg)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					startActivityForResult(new Intent(
							android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
							10);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();
		   checkGPS=true;
		}
	}

	/**
	 * Registers again with the same parameters startNearByDeals uses: GPS provider, no minimum
	 * time, 100 metres.
	 */
	public void onProviderEnabled(String provider) {
		locationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 0, 100, this);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	private void turnGPSOn() {

	}

	private void turnGPSOff() {
		
	}
	
	/**
	 * Calls the base implementation only; request code 10 from the settings prompt gets no extra
	 * handling, and location is picked up again through the listener methods.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
