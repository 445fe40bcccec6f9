/*
 * Central singleton that holds the app's shared state and runs its server calls: deal lists and
 * details, sign-in and registration, vouchers, reminders, keyword bookmarks, push tags and region
 * choice. Requests go out as GrabData tasks with this object as their GrabListener, and finishGrab
 * routes each reply by its json_id to the matching update method before waiting listeners are told
 * the outcome. Most state sits in static fields that only the private constructor fills, so
 * getInstance must run before any static helper that touches sharedPref, systemVar or the deal
 * arrays. Deal and Voucher objects are cached by id in alldeals and allVouchers, so a repeated
 * reply updates the same instances that lists and screens already hold.
 */
package com.lannedor.deals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.lannedor.deals.jsonrpc.JSONRPCClient;
import com.lannedor.deals.jsonrpc.JSONRPCHttpClient;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the GrabListener for most requests built here, so replies come back through finishGrab
 * on this one shared instance.
 */
@SuppressLint("DefaultLocale")
public class ADAHandler implements GrabData.GrabListener {
//	JSON_SYSVAR		- sys var
//	JSON_DEALLIST	- deals list
//	JSON_LOGIN		- user login  
//	JSON_REGISTER	- user register  
	public final static int JSON_SYSVAR = 0;
	/**
	 * These ids, together with JSON_SYSVAR above, are the json_id values that finishGrab switches
	 * on, so each must stay distinct.
	 */
	public final static int JSON_DEALLIST = 1;
	public final static int JSON_LOGIN = 2;
	public final static int JSON_REGISTER = 3;
	public final static int JSON_LOGOUT = 4;
	public final static int JSON_VOUCHES = 5;
	public final static int JSON_CLEARCART = 6;
	public final static int JSON_RESETPWD = 7;
	public final static int JSON_DEALDETAIL = 8;
	public final static int JSON_CHECKCART = 9;
	public final static int JSON_VOUCHEPDF = 10;
	
	/**
	 * Worked out once when the class loads, from ADAapp.isbigscreen: 110 on big screens and 80
	 * otherwise. Later changes to that flag do not change it.
	 */
	public static float icon_height_map = ADAapp.isbigscreen ? 110:80 ;
	
	/**
	 * Sort modes passed as the second DealsArray constructor argument. The category item arrays
	 * pass CATEGORY_ITEM (-1) in that slot instead.
	 */
	public final static int SORT_NEW = 0;
	public final static int SORT_END = 1;
	public final static int SORT_POP = 2;
	public final static int SORT_DISCOUNT = 3;
	public final static int SORT_PRICE = 4;
	public final static int SORT_EXPENSIVE = 5;
	
	/**
	 * List kinds, used as DealsArray deals_type values. getDealType maps them to labels, and the
	 * four values fit the four slots of listActivity.
	 */
	public final static int HomeDeals = 0;	
	public final static int OurDeals = 1;	
	public final static int AllDeals = 2;	
	public final static int NearByDeals = 3;	
	/**
	 * One slot per list kind. clearDealsArray resets every entry that is not null.
	 */
	static DealsListActivity[] listActivity = new DealsListActivity[4]; 
	
	
	/**
	 * Built lazily by getInstance and kept for the life of the process.
	 */
	private static ADAHandler adaHandler;
	public static DealsRegion currentDealsRegion;
	
	/**
	 * Used as "no sort" and "no category" in the DealsArray constructors.
	 */
	public final static int CATEGORY_ITEM = -1;	
	
	/**
	 * The "ADAdata" store holds the saved region, message sequence, notification plan, account
	 * keys and the deals_in_cart flag. The editors are shared, so each writer commits its own
	 * changes.
	 */
	static SharedPreferences 	sharedPref;
	static SharedPreferences.Editor 	sharedEdit;
	static SharedPreferences 	sharedReminderPref;
	static SharedPreferences.Editor 	sharedReminderEdit;
	
	/**
	 * Filled by saveNotification from a push intent and used up by showDialogForNotification,
	 * which clears notifi_msg once it shows the dialog.
	 */
	static String notifi_deal_id;  
	static String notifi_msg;  
	static String notifi_title;  
	
	/**
	 * Response body of the session token call in getToken. AdddealToCart sends it as the
	 * X-CSRF-Token header, and connectUserLogout clears it.
	 */
	public static String sessionToken;
	static String appVersion;
	static String appName;
	/**
	 * True only when the device reports all three features: location, network location and GPS.
	 */
	static boolean hasGPS;
	/**
	 * isLogin is set by updateLogin after a reply that names a user. islogining is set when a
	 * sign-in request starts and cleared by finishGrab for JSON_LOGIN and JSON_REGISTER, so
	 * autoLogin will not start a second attempt meanwhile.
	 */
	static boolean isLogin = false;
	static boolean islogining = false;
	/**
	 * Lets only one deal-list request run at a time. Calls that arrive while it is set wait in
	 * waittingGrabDeals until the reply or the error releases them.
	 */
	boolean loadingDeals = false;
	String _notifData = "";
	
	static SystemVar systemVar;
	static SystemAds systemAds;
	/**
	 * allDealsArray is the main list, rebuilt from each deal-list reply. The home, our-deals and
	 * nearby arrays are then refilled from it through resetDataFromAllArray.
	 */
	static DealsArray adaDealsArray;
	static DealsArray nearByDealsArray;
	static DealsArray allDealsArray;
	static DealsArray myHomeDealsArray;
	
	static DealsArray adaCategoryArray;
	static DealsArray allCategoryArray;
	static DealsArray adaCateItemArray;
	static DealsArray allCateItemArray;
	
	/**
	 * allVouchers keeps every Voucher ever seen, keyed by unique_id, so a voucher keeps its
	 * identity across refreshes. myVouchers is the current list, in reply order.
	 */
	static LinkedHashMap<String ,Voucher> allVouchers;
	static LinkedList<Voucher> myVouchers;
	
	/**
	 * Placeholder image decoded once in the constructor with bitmapOps.
	 */
	static Bitmap loadingBitmap;
	static BitmapFactory.Options bitmapOps;
	static AllDealsAsiaActivity rootActivity;
	
	static Deal fast_deal;
	
	/**
	 * Target of every dialog, toast and startActivity here that gets no explicit context. It must
	 * be set through setCurrentactivity before those calls run.
	 */
	static Activity currentActivity;
	/**
	 * Deal-list requests held back while loadingDeals is set. They are answered from the running
	 * request's result and are never executed themselves.
	 */
	ArrayList<GrabData> waittingGrabDeals;
	/**
	 * Cache of every Deal keyed by deal_id. The buy, share and notification paths look deals up
	 * here by nid.
	 */
	HashMap<String, Deal> alldeals;
	
	/**
	 * The order of steps matters: the preference stores are opened before initBookmarker,
	 * loadSystemVar and initReminder read them, and systemVar exists before connectSysVar(false,
	 * ...) fills it. That call is synchronous, so building the handler waits for the sysvar
	 * request, up to its 20 s connect and 20 s read timeouts.
	 */
	private ADAHandler(){
		Log("create ADAHandler");
		
		// Each check runs only if the one before it passed. For example, a device with network
		// location but no GPS ends with hasGPS false.
		PackageManager pm = ADAapp.getcontext().getPackageManager();
		hasGPS = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION);
		if (hasGPS){
			hasGPS = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
		}
		if (hasGPS){
			hasGPS = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		}
		systemAds = new SystemAds();
		loadingDeals = false;
		waittingGrabDeals = new ArrayList<GrabData>();
		sharedPref  =ADAapp.getcontext().getSharedPreferences("ADAdata",Activity.MODE_PRIVATE);
		sharedEdit = sharedPref.edit();
		sharedReminderPref  =ADAapp.getcontext().getSharedPreferences("ADAReminder",Activity.MODE_PRIVATE);
		sharedReminderEdit = sharedReminderPref.edit();
		
		shareBookmarkerPref  =ADAapp.getcontext().getSharedPreferences("BookMarker",Activity.MODE_PRIVATE);
		sharedBookmarkerEdit = shareBookmarkerPref.edit();
		
        // If the package lookup fails, appVersion stays null and the version parameter in request
        // URLs becomes the text "null", because String.format prints a null as "null".
        try {
        	appVersion = ADAapp.getcontext().getPackageManager().getPackageInfo(ADAapp.getcontext().getPackageName(), 0).versionName;
        	appName = ""+ADAapp.getcontext().getPackageManager().getApplicationLabel( ADAapp.getcontext().getApplicationInfo());
		} catch (PackageManager.NameNotFoundException e) {
		}
        
        myBookmarkers = new LinkedList<BookMarker>();
        bookmarkerarray = new LinkedHashMap<String, DealsListAdapter>();
        initBookmarker();
		
		userAccount =new UserAccount();
		allreminder = new LinkedHashMap<String, JSONObject>();
		alldeals = new HashMap<String, Deal>();
		allVouchers = new LinkedHashMap<String, Voucher>();
		myVouchers = new LinkedList<Voucher>();
		
		// Every list array starts with SORT_NEW and no category. The two category item arrays take
		// CATEGORY_ITEM as their sort.
		adaDealsArray = new DealsArray(ADAHandler.OurDeals, SORT_NEW,CATEGORY_ITEM);
		allDealsArray = new DealsArray(ADAHandler.AllDeals, SORT_NEW,CATEGORY_ITEM);
		nearByDealsArray = new  DealsArray(ADAHandler.NearByDeals, SORT_NEW,CATEGORY_ITEM);
		myHomeDealsArray = new  DealsArray(ADAHandler.HomeDeals, SORT_NEW,CATEGORY_ITEM);
		
		adaCateItemArray = new DealsArray(ADAHandler.OurDeals, CATEGORY_ITEM,CATEGORY_ITEM);
		allCateItemArray = new DealsArray(ADAHandler.AllDeals, CATEGORY_ITEM,CATEGORY_ITEM);
		adaCategoryArray = new DealsArray(ADAHandler.OurDeals, SORT_NEW,CATEGORY_ITEM);
		allCategoryArray = new DealsArray(ADAHandler.AllDeals, SORT_NEW,CATEGORY_ITEM);
	
		// inScaled false keeps resource bitmaps at their stored pixel size, with no scaling for
		// screen density.
		bitmapOps = new BitmapFactory.Options();
	    bitmapOps.inScaled = false;
	    loadingBitmap=  BitmapFactory.decodeResource(ADAapp.getcontext()
                .getResources(), R.drawable.loading, bitmapOps);

	    
	    // Labels for the rows of the dialog in showShareDialog, in display order.
	    sharetitles = new ArrayList<String>();

	    sharetitles.add("Facebook");
	    sharetitles.add("Twitter");
	    sharetitles.add("Email");
	    sharetitles.add("SMS/Text");
	    
		// The saved region and message sequence load first. The blocking fetch then refreshes
		// systemVar, and initReminder reloads saved reminders, dropping any whose time has passed.
		systemVar = new SystemVar();
		loadSystemVar();
		connectSysVar(false,null);
		clearReminder();
		initReminder();
	}
	
	/**
	 * The first call builds the handler, including the blocking sysvar fetch, so that call lasts
	 * as long as the request takes.
	 */
	public static ADAHandler getInstance(){
		if (adaHandler == null ){
			adaHandler = new ADAHandler();
		}
		return adaHandler;
	}
	
	/**
	 * Any value other than OurDeals, AllDeals or NearByDeals maps to "Home Page", and HomeDeals
	 * (0) is one of those.
	 */
	static String getDealType(int list_type){
		return list_type == ADAHandler.OurDeals ? "ADA Deals" : (list_type == ADAHandler.AllDeals ? "ALL Deals" : (list_type == ADAHandler.NearByDeals ? "Nearby Deals"  : "Home Page"));
	}
	
	/**
	 * The region id and message sequence fall back to -1 when nothing has been saved yet. The
	 * default region comes from the device locale's country code.
	 */
	static void loadSystemVar(){
		systemVar.default_deal_region = Locale.getDefault().getCountry();
		Log("coutnry="+ Locale.getDefault().getCountry());
		systemVar.deal_region_id = sharedPref.getInt("sysRegion", -1);
		systemVar.sysmsg_seq = sharedPref.getInt("sysMsgSeq", -1);
	}
	
	/**
	 * Sends the set of subscribed tags to PushManager, replacing the set it had before. If nothing
	 * is subscribed, an empty set goes out.
	 */
	static void updateNotificationPlan(){
		Set<String> plans = new HashSet<String>();
		for( SystemVar.Plan plan : systemVar.notificationPlans){
			if (plan.isSubscribe){
				plans.add(plan.tag);
			}
		}
		PushManager.shared().setTags(plans);
	}
	
	/**
	 * Joins the subscribed tags with "$$" (for example tags "a" and "b" give "a$$b"), commits the
	 * string and then pushes the same tags.
	 */
	static void saveNotificationPlan() {
		StringBuffer sb = new StringBuffer();
		for( SystemVar.Plan plan : systemVar.notificationPlans){
			if (plan.isSubscribe){
				if (sb.length() > 0 ){
					sb.append("$$");
				}
				sb.append(plan.tag);
			}
		}
		sharedEdit.putString("notificationPlan", sb.toString());
		sharedEdit.commit();
		updateNotificationPlan();
	}
	
	/**
	 * Matching is by substring, so a plan counts as subscribed if its tag appears anywhere in the
	 * stored string. This only ever turns isSubscribe on and never off. When nothing is stored,
	 * def is used instead and written back at once.
	 */
	static void loadNotificationPlan(String def){
		String planStr = sharedPref.getString("notificationPlan", null);
		boolean needSave = false;
		if ( planStr == null ){
			planStr = def;
			needSave = true;
		}

		for( SystemVar.Plan plan : systemVar.notificationPlans){
			if (planStr.contains(plan.tag)){
				plan.isSubscribe = true;
			}
		}
		if (needSave){
			saveNotificationPlan();
		}
	}
	
	
	
	/**
	 * Hides tab 0 when the current region has no ada deals. currentDealsRegion must be set before
	 * this runs, which changeRegion ensures.
	 */
	static void saveSysRegion(){
		if( currentDealsRegion.ada_sum == 0){
    		setTabHide(0 ,true);
    	}else {
    		setTabHide(0 ,false);
    	}
		sharedEdit.putInt("sysRegion", systemVar.deal_region_id).commit();
	}
	
	static void saveSysMsgSeq(){
		sharedEdit.putInt("sysMsgSeq", systemVar.sysmsg_seq).commit();
	}
	
	/**
	 * Set either from a registration reply's cookie whose name contains "SESS", or from the cookie
	 * built in connectUserInfo. saveUserAccount turns it into stored session keys.
	 */
	static Cookie sessionCookie;
	
	static UserAccount userAccount;
	
	/**
	 * Runs only when no sign-in is done or in progress and an account was saved. A saved session
	 * is restored through connectUserInfo, and otherwise the stored name and password go through
	 * connectUserLogin. Neither path has a listener, so no dialog shows.
	 */
	public void autoLogin(){
		if( !isLogin && !islogining ){
			Log("autoLogin");
			boolean save = sharedPref.getBoolean("saveAccount", false);
			if( save){
				boolean session = sharedPref.getBoolean("viaSession", false);
				if( !session ){
					String name = sharedPref.getString("name", "");
					String pwd = sharedPref.getString("pwd", "");
					connectUserLogin(name, pwd, false, null);
				}else{
					
					String sesName = sharedPref.getString("sesName", "");
					String sesValue = sharedPref.getString("sesValue", "");
					connectUserInfo(sesName, sesValue, null);
				}
			}
		}
	}
	
	/**
	 * "saveAccount" always mirrors viaSession, so autoLogin later restores only accounts that were
	 * kept as a session. "pwd" is removed on every save.
	 */
	static void saveUserAccount(){
		Log("saveUserAccount");
		// A password sign-in is kept as the session cookie that it opened; the password is not stored.
		if(!userAccount.viaSession && sessionCookie != null){
			userAccount.viaSession = true;
			userAccount.sesName = sessionCookie.getName();
			userAccount.sesValue = sessionCookie.getValue();
		}
		if(userAccount.viaSession){
			sharedEdit.putString("sesName", userAccount.sesName);
			sharedEdit.putString("sesValue", userAccount.sesValue);
			
		}else {
			sharedEdit.putString("name", userAccount.mailaddress);
		}
		sharedEdit.remove("pwd");
		
		sharedEdit.putBoolean("viaSession", userAccount.viaSession);
		sharedEdit.putBoolean("saveAccount", userAccount.viaSession);
		sharedEdit.commit();
	}
	
	/**
	 * Drops the stored session and credentials and marks no account as saved. The "viaSession"
	 * flag is left as it was.
	 */
	static void removeUserAccount(){
			sharedEdit.remove("sesName");
			sharedEdit.remove("sesValue");
			
			sharedEdit.remove("name");
			sharedEdit.remove("pwd");
		
		sharedEdit.putBoolean("saveAccount", false);
		sharedEdit.commit();
	}
	
	public static void Log(String msg){
		Log(msg, false);
	}
	
	/**
	 * Tag "ADA_CONNECT" for network logging and "ADA_DEAL" for everything else, both at info
	 * level.
	 */
	public static void Log( String msg,boolean connect){
		if( connect ){
			Log.i("ADA_CONNECT", msg);
		}else {
			Log.i("ADA_DEAL", msg);
		}
	}
	
	public static void setCurrentactivity(Activity activity){
		currentActivity = activity;
	}
	
	/**
	 * Empties all four list arrays, reloads bookmarks from storage with fresh empty adapters, and
	 * asks each open list screen to reset.
	 */
	public static void clearDealsArray(){
		allDealsArray.resetDeals();
		adaDealsArray.resetDeals();
		nearByDealsArray.resetDeals();
		myHomeDealsArray.resetDeals();
		initBookmarker();
		
		for( DealsListActivity activity :listActivity){
			if( activity != null){
				activity.resetAcitivty();
			}
		}
	}
	
	/**
	 * Looks up the region by systemVar.deal_region, a name and not the id, and caps the ada and
	 * all lists at the region's deal counts. The name must be a key in allregions.
	 */
	public static void initRegion(){
		DealsRegion region = systemVar.allregions.get(systemVar.deal_region);
		adaDealsArray.max_deals = region.ada_sum;
		allDealsArray.max_deals = region.all_sum;
		
		adaCateItemArray.initCategoryTitle(region.ada_cates,region.ada_sum);
		allCateItemArray.initCategoryTitle(region.all_cates,region.all_sum);
	}
	
	/**
	 * Called from both the synchronous and the asynchronous sysvar paths with the reply's "result"
	 * object.
	 */
	public void updateSysData(JSONObject result){
		
		systemVar.initSysdata(result);
		initRegion();
	}
	
	/**
	 * The code defaults to "2" when missing. A value that is not a number makes Integer.valueOf
	 * throw, and finishGrab then treats the reply as an error. A negative code only shows the
	 * server message. Sign-in needs both a sessid and a user uid other than "0".
	 */
	public void updateLogin(JSONObject result){
		Log("userInfo:"+result);
		
		String code = result.optString("code", "2");
		int code_int = Integer.valueOf(code);
		if ( code_int < 0){
			showToast(result.optString("msg"));
			
		}else {
			String seesid = result.optString("sessid", null);
			if (seesid!= null){
				JSONObject user = result.optJSONObject("user");
				String uid= user.optString("uid");
				if( !uid.equalsIgnoreCase("0")){
					userAccount.uid = uid;
					userAccount.sessid = seesid;
					isLogin = true;
					// The top-level balance is read first and the user-level balance overrides it.
					// Each keeps the old value when absent. For example, a top level of 10 with no
					// user field leaves 10.
					userAccount.credit_balance =  result.optInt("ada_credit_balance", userAccount.credit_balance);
					userAccount.credit_balance =  user.optInt("ada_credit_balance", userAccount.credit_balance);
					userAccount.mailaddress = user.optString("mail", userAccount.mailaddress);
					userAccount.register_code = code_int;
					
					
					saveUserAccount();
					PushManager.shared().setAlias(userAccount.mailaddress);
					
					HashMap<String,String> parameters = new HashMap<String,String>();
					parameters.put("UserName",userAccount.mailaddress);
					parameters.put("UserRegion",ADAHandler.systemVar.deal_region);
					FlurryAgent.logEvent("User_Login", parameters);
					EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("User_Login", "DealRegion", ADAHandler.systemVar.deal_region, null).build());
					EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("User_Login", "UserName", userAccount.mailaddress, null).build());
				}
			}
		}
	}
	
	/**
	 * Each entry's "node" updates its cached Deal in full. An entry that fails is logged and
	 * skipped, and the rest still apply.
	 */
	public void setDealDetail(GrabData grab){
		JSONArray array = grab.jsoncontent.optJSONArray("result");
		for( int i=0;  i < array.length(); i ++){
			try {
				createDeals(array.getJSONObject(i).getJSONObject("node") ,true);
			} catch (Exception e) {
				Log("crate deal detail error ="+ e);
			}
		}
	}
	
	/**
	 * Rebuilds the main list from the reply, with bad entries logged and skipped, then refills the
	 * derived arrays from it. It re-sorts the requester's array and every waiting array, tells
	 * waiting listeners that the request succeeded with this grab, and empties the queue.
	 */
	public void createJSONDeals(GrabData grab){
		allDealsArray.resetDeals();
		JSONArray array = grab.jsoncontent.optJSONArray("result");
		
		for( int i=0;  i < array.length(); i ++){
			try {
				Deal deal = createDeals(array.getJSONObject(i).getJSONObject("node") ,false);
				allDealsArray.autoAddDeal(deal);
			} catch (Exception e) {
				Log("crate deal error ="+ e);
			}
		}
		
		allDealsArray.finishAddPageDeals();
		myHomeDealsArray.resetDataFromAllArray();
		adaDealsArray.resetDataFromAllArray();
		nearByDealsArray.resetDataFromAllArray();
		
		checkSortedFromNew(grab.dealsArray);
		
		for( GrabData waitgrab : waittingGrabDeals){
			if (waitgrab.dealsArray != null ){
				checkSortedFromNew(waitgrab.dealsArray);
			}
			if (waitgrab.donelistener != null ){
				waitgrab.donelistener.didFinish(grab , true);
			}
		}
		waittingGrabDeals.clear();
	}
	
	/**
	 * Finds or creates a Deal by deal_id so lists share instances. A node with no deal_id falls
	 * under the empty-string key, because optString returns "" when the key is missing. fullData
	 * picks updateDetail over initData.
	 */
	public Deal createDeals(JSONObject dictionary , boolean fullData){
		String nid = dictionary.optString("deal_id");
		Deal deal;
		if (alldeals.containsKey(nid)){
			deal = alldeals.get(nid);
		}else {
			deal = new  Deal();
			alldeals.put(nid, deal);
		}
		if (fullData){
			deal.updateDetail(dictionary);
		}else{
			deal.initData(dictionary);
		}
		return deal;
	}
	
	/**
	 * Rebuilds myVouchers in reply order. Nodes without unique_id are skipped, and known vouchers
	 * are reused and refreshed in place.
	 */
	public void createMyVouches(JSONArray array ){
		
		myVouchers.clear();
		for( int i=0;  i < array.length(); i ++){
			JSONObject vouch = array.optJSONObject(i).optJSONObject("node");
			String unique_id = vouch.optString("unique_id", null);
			if (unique_id != null){
				Voucher v;
				if (allVouchers.containsKey(unique_id)){
					v= allVouchers.get(unique_id);
				}else {
					v = new Voucher(unique_id);
					allVouchers.put(v.unique_id, v);
				}
				v.initData(vouch);
				myVouchers.add(v);
				Log("create voucher "+v.unique_id);
			}
		}
		
	}
	
	/**
	 * Runs in two phases: failed requests only reset in-progress state and answer waiting
	 * listeners, while successful ones go to the handler for their json_id. Any exception from a
	 * handler sets errorMsg and re-enters once on the failure path, and because errorMsg is then
	 * set this cannot loop.
	 */
	@Override
	public void finishGrab(GrabData grab){
		try {
			// Cleared whatever the outcome, so a failed sign-in does not block the next autoLogin.
			if (grab.json_id == ADAHandler.JSON_LOGIN || grab.json_id == ADAHandler.JSON_REGISTER){
				islogining = false;
			}
			
			if (grab.errorMsg != null){
				switch (grab.json_id) {
					case ADAHandler.JSON_SYSVAR:{
						systemVar.isupdateing = false;
						break; }
					
					// Waiting listeners hear a failure with the failed grab, the queue is dropped,
					// and loadingDeals is released so the next connectDealsList can start a new
					// request.
					case ADAHandler.JSON_DEALLIST:{
						for( GrabData waitgrab : waittingGrabDeals){
							if (waitgrab.donelistener != null ){
								waitgrab.donelistener.didFinish(grab , false);
							}
						}
						waittingGrabDeals.clear();
						loadingDeals = false;
						break; 
					}
					
					
					default:
						break;
				}
			}else {
				switch (grab.json_id) {
				case ADAHandler.JSON_SYSVAR:{
					updateSysData(grab.jsoncontent.optJSONObject("result"));
					break; }
				
				case ADAHandler.JSON_DEALLIST:{
					createJSONDeals(grab);
					loadingDeals = false;
					break;
				}
				
				case ADAHandler.JSON_CHECKCART:{
					
					break;
				}
				
				// A session sign-in reply is passed whole, while the registration path below
				// passes only its "result" object.
				case ADAHandler.JSON_LOGIN:{
					updateLogin(grab.jsoncontent);
					break;
				}
				
				case ADAHandler.JSON_DEALDETAIL:{
					setDealDetail(grab);
					break;
				}
				
				case ADAHandler.JSON_CLEARCART:{
					
					break;
				}
				
				// When "result" is not an object it is read as text and shown as a toast.
				// Otherwise the HTTP client's cookies are scanned, the last one whose name
				// contains "SESS" is kept as the session, and the user is signed in.
				case ADAHandler.JSON_REGISTER:{
					JSONObject result = grab.jsoncontent.optJSONObject("result");
					if ( result == null ){
						String msg = grab.jsoncontent.optString("result" , null);
						if (msg != null ){
							showToast(msg);
						}
					}else {
						CookieStore store = grab.client.httpClient.getCookieStore();

						for( Cookie c : store.getCookies()){
							Log("cookie:"+c);
							if( c.getName().contains("SESS")) sessionCookie = c;
						}
						
						updateLogin(result);
					}
					break;
				}
				
				case ADAHandler.JSON_LOGOUT:{
					break;
				}
				
				case ADAHandler.JSON_RESETPWD:{
					String msg = grab.jsoncontent.optJSONObject("result").optString("msg");
					showSimpleMsg(null, msg);
					break;
				}
				
				case ADAHandler.JSON_VOUCHES:{
					JSONArray vouchs = grab.jsoncontent.optJSONArray("result");
					createMyVouches(vouchs);
					break;
				}
				
				// Opens the PDF that GrabData saved at fileName. NO_HISTORY keeps the viewer off
				// the back stack. Any failure, such as no app handling application/pdf, is shown
				// as a message.
				case ADAHandler.JSON_VOUCHEPDF:{
					try{
						File file = new File(grab.fileName);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),"application/pdf");
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						currentActivity.startActivity(intent);
					}catch( Exception e){
						Log("Error open PDF:"+e);
						showSimpleMsg(currentActivity, "You need to install a PDF viewer to open the vourcher.");
					}
					break;
				}
					
				default:
					break;
			}
			}
			
		} catch (Exception e) {
			Log("finishGrab " + grab.json_id + " error:" + e);
			// An answer that can't be used ends as a failed request: flags reset, listeners told.
			if (grab.errorMsg == null){
				grab.errorMsg = e.toString();
				finishGrab(grab);
			}
		}
		
	}

	/**
	 * Builds the cart-check URL. For nid 12, quantity 2, one attribute with aid 5 and default_oid
	 * 7, and 30 credits, the path is "e-p12_q2_a5o7_m0-b30-d1?destination=api/mobile_cart/check".
	 * Credits take precedence over a coupon.
	 */
	public String getCartDealCheck(Deal deal){
		String accountStr = "";
		String attributeStr = "";
		if (deal.attrilist.size() != 0) {
			for (Deal.Attribute attr : deal.attrilist) {
				attributeStr += String.format("a%so%s_", attr.aid,
						attr.default_oid);
			}
		}
		String useStr = "";
		if (deal.useCredits) {
			useStr = String.format("-b%d-d1", deal.usingCredits);
		} else if (deal.useCoupon) {
			useStr = String.format("-d2-c%s", deal.usingCoupon);
		}

		String url = String.format("https://www.dealsportal.example/mobile_checkout/cart/add/e-p%s_q%d_%sm0%s?destination=api/mobile_cart/check%s",
				deal.nid, deal.buy_qty, attributeStr, useStr, accountStr);
		
		return url;
	}
	
	/**
	 * The reply goes to the caller's grabListener rather than to this handler. The JSON_CHECKCART
	 * branch in finishGrab does nothing.
	 */
	public void connectCheckDeal(Deal deal, GrabData.GrabListener grabListener, DoneListener listener){
		GrabData grab= new GrabData(ADAHandler.JSON_CHECKCART, null);
		grab.url = getCartDealCheck(deal);
    	grab.donelistener = listener;
    	grab.showDialog = true;
    	grab.showError = false;
    	grab.grablistener = grabListener;
    	grab.execute();
	}
	
	/**
	 * Skipped while an asynchronous update is marked running, and only the asynchronous path sets
	 * that mark. The synchronous path blocks the calling thread for up to 20 s to connect and 20 s
	 * to read. Its failures are only logged, and systemVar keeps whatever it held.
	 */
	public void connectSysVar(boolean asyc ,DoneListener listener){
		if (!systemVar.isupdateing ){
			if( asyc ){
				systemVar.isupdateing = true;
				GrabData grab= new GrabData(ADAHandler.JSON_SYSVAR,String.format("api/sysvar?ver=android_%s", ADAHandler.appVersion));
		    	grab.donelistener = listener;
		    	grab.showDialog = true;
		    	grab.grablistener = this;
		    	grab.execute();
			}else {
				try {
					String methon = "https://www.dealsportal.example/" + String.format("api/sysvar?ver=android_%s", ADAHandler.appVersion);
					JSONRPCClient client = JSONRPCClient.create(methon);
					client.setConnectionTimeout(20*1000);	
					client.setSoTimeout(20*1000);
					JSONObject result = client.call(null, null);
					updateSysData(result.optJSONObject("result"));
				} catch (Exception e) {
					Log("init sysvar error:"+ e);
				}
				
			}
			
		}
	}
	
	/**
	 * When the main list must reload, the server cart is cleared first, deals_in_cart is set to
	 * false and the tabs are rebuilt. Errors there are printed and do not stop the list load.
	 */
	public void connectDealsList(DealsArray dealsArray,DoneListener listener){
		try
		{	
			if(allDealsArray.needReload){
				getInstance().cleareUserCart();
				
				SharedPreferences settings = ADAapp.getcontext().getSharedPreferences("ADAdata",Activity.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putBoolean("deals_in_cart", false);
		        editor.commit();
		        if( rootActivity != null ){
		        	rootActivity.setupTabs();
		        }
			}
		}catch( Exception e){
			e.printStackTrace();
		}
		
		// Data that is already loaded is answered at once with a null grab. Otherwise a single
		// request runs, and later calls queue behind it until createJSONDeals or the error path
		// answers them.
		if( checkSortedFromNew(dealsArray) ){
			if (listener!= null ){
				listener.didFinish(null, true);
			}
		}else {
			GrabData grab= new GrabData(ADAHandler.JSON_DEALLIST , null);
			grab.setDealsArray(dealsArray, ADAHandler.systemVar.deal_region_id);
	    	grab.grablistener = this;
	    	grab.donelistener = listener;
	    	if( !loadingDeals) {
	    		grab.execute();
	    		loadingDeals= true;
	    	}else {
	    		waittingGrabDeals.add(grab);
	    	}
		}
	}
	

	/**
	 * The reply passes through setDealDetail, which updates the cached Deal in full.
	 */
	public void getDealDeatil(Deal deal, DoneListener listener){
		GrabData grab = new GrabData(JSON_DEALDETAIL, null);
		grab.setDealDetail(deal);
		grab.grablistener = this;
		grab.donelistener = listener;
    	grab.showDialog = true;
    	grab.execute();
	}
	
	/**
	 * The wait dialog and the done callback are used only when a listener is given. The server
	 * message is shown through showSimpleMsg.
	 */
	public void resetPWDforUser( String userName,DoneListener listener){
		JSONObject params = new JSONObject();
		try {
			params.put("email",userName);
		}
		catch(Exception e)
		{
			
		}
		
		GrabData grab = new GrabData(ADAHandler.JSON_RESETPWD , "ada.request_password", params,false);
    	grab.grablistener = this;
    	if (listener != null ){
    		grab.donelistener = listener;
        	grab.showDialog = true;
    	}
    	grab.execute(); 
	}
	

	/**
	 * Fire-and-forget: no grab listener or done listener is assigned here.
	 */
	public void cleareUserCart(){
		if (userAccount != null  ){
			GrabData grab= new GrabData(ADAHandler.JSON_CLEARCART , null,false);
			grab.clearCart();
	    	grab.execute();
		}
	}
	

	/**
	 * Blocking call whose raw response body becomes the token. A null cookieStore leaves the
	 * client's own store in place. On failure the previous token is kept, since the assignment
	 * runs only after the call returns.
	 */
	public void getToken(CookieStore cookieStore){
		try {
			String methon = "https://www.dealsportal.example/" + String.format("services/session/token?ver=android_%s", ADAHandler.appVersion);
			JSONRPCHttpClient client = GrabData.getSessionClient(methon);
			if( cookieStore != null ){
				client.httpClient.setCookieStore(cookieStore);
			}
			
			client.setConnectionTimeout(20*1000);	
			client.setSoTimeout(20*1000);
			client.parseToJson = false;
			client.call(null, null);
			sessionToken = client.responseString;
			Log("Token="+ sessionToken);
		} catch (Exception e) {
			Log("get Token error:"+ e);
		}
	}
	
	/**
	 * Builds the session cookie for ".dealsportal.example" at path "/". It fetches the token with
	 * that cookie first, on the calling thread, then sends the connect request, whose reply
	 * reaches updateLogin through the JSON_LOGIN branch.
	 */
	public void connectUserInfo(String sesName, String sesValue , DoneListener listener){
		Log("login sesName="+sesName);
		CookieStore cookieStore = new BasicCookieStore();
		BasicClientCookie cookie = new BasicClientCookie(sesName, sesValue);
		cookie.setDomain(".dealsportal.example");
		cookie.setPath("/");
		cookieStore.addCookie(cookie);
		sessionCookie = cookie;
		
		getToken(cookieStore);
		islogining = true;
		userAccount.viaSession = true;
		userAccount.sesName = sesName;
		userAccount.sesValue = sesValue;
		GrabData grab = new GrabData(ADAHandler.JSON_LOGIN , "api/rest/system/connect.json?ver=android_%s",false);
		grab.connectInfo();
    	grab.grablistener = this;
    	if (listener != null ){
    		grab.donelistener = listener;
        	grab.showDialog = true;
    	}
		grab.execute();
	}
	
	/**
	 * The address and password are each Base64-encoded from the platform default charset and
	 * joined with "|". With Base64.DEFAULT each encoded part ends with a newline. The request uses
	 * JSON_REGISTER, so its reply is handled by the cookie-reading register branch in finishGrab.
	 */
	public void connectUserLogin(String address, String pwd , boolean register ,DoneListener listener){
		getToken(null);
		Log("login address="+address);
		islogining = true;
		userAccount.viaSession = false;
		userAccount.mailaddress = address;
		userAccount.password = pwd;
		JSONObject params = new JSONObject();
		try {
			String baddress = Base64.encodeToString(address.getBytes(), Base64.DEFAULT);
			String bpwd = Base64.encodeToString(pwd.getBytes(), Base64.DEFAULT);
			
			params.put("param",baddress+"|"+bpwd);
		} catch (Exception e) {
		}
		
		GrabData grab = new GrabData(ADAHandler.JSON_REGISTER , "ada.user.register.secure", params,true);
    	grab.grablistener = this;
    	if( listener != null) {
    		grab.donelistener =listener;
    		grab.showDialog = true;
    	}
    	grab.execute();
	}
	
	/**
	 * Local sign-in state, stored keys and vouchers are cleared before the server call, so the app
	 * counts as signed out whatever the reply says.
	 */
	public void connectUserLogout(){
		isLogin =false;
		sessionToken = null;
		sessionCookie = null;
		
		removeUserAccount();
		allVouchers.clear();
		myVouchers.clear();
		
		String methon = "user.logout";
		GrabData grab = new GrabData(ADAHandler.JSON_LOGOUT, methon ,null, false);
		grab.grablistener = this;
    	grab.execute();
	}
	
	/**
	 * The user's uid goes into the path, so this needs a completed sign-in for a meaningful uid.
	 */
	public void connectMyVouches(DoneListener listener ){
		String methon = String.format("user_mobi_order/%s/x?ver=android_%s", userAccount.uid,ADAHandler.appVersion);
		GrabData grab = new GrabData(ADAHandler.JSON_VOUCHES , methon, false);
		grab.donelistener = listener;
    	grab.grablistener = this;
    	grab.execute();
	}
	
	public void startUpdateApp(){
		Log("open android market ");
		try {
			String uri = "http://market.android.com/details?id=com.lannedor.deals";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			currentActivity.startActivity(intent);
			
		} catch (Exception e) {
			Log( "open android market error "+ e);
		}
		
	}
	
	/**
	 * Shows every pending system message as a toast until getNextSysMsg returns null, then stores
	 * the sequence so those messages do not show again.
	 */
	public void showSystemVarMsg(){
		if ( systemVar.didloaddata){
			
			SystemMsg msg ;
			do {
				msg = systemVar.getNextSysMsg();
				if ( msg!= null){
					showToast(msg.msg);
				}
			} while (msg!= null);
			
			
			saveSysMsgSeq();
		}
	}
	/**
	 * Returns true when sysvar data has not loaded or the server version is newer. The comparison
	 * works character by character, not by number, so "1.10" sorts before "1.9".
	 */
	public boolean checkAppVersion(Context context){
		boolean isOld = true;
		if ( systemVar.didloaddata){
			
			if ( appVersion.compareToIgnoreCase(systemVar.app_version) < 0){
				 new AlertDialog.Builder(context)
				 .setTitle("New Verion")
				 .setMessage(systemVar.app_version_msg)
				 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				    	 startUpdateApp();
				     }
				 })
				 .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
				     }
				 })
				 .show();
			}else {
				isOld = false;
			}
		}
		return isOld;
	}
	
	/**
	 * Works only once the main list is loaded. Our-deals and all-deals arrays re-sort from their
	 * source arrays, and any other kind just clears its reload flag. A true result tells
	 * connectDealsList that no request is needed.
	 */
	public boolean checkSortedFromNew(DealsArray dealsArray){
		boolean sorted = false;
		if( !allDealsArray.needReload) {
			if( dealsArray.deals_type == ADAHandler.OurDeals ){
				dealsArray.sortedFromArray(adaDealsArray);
			}else if ( dealsArray.deals_type == ADAHandler.AllDeals ){
				dealsArray.sortedFromArray(allDealsArray);
			}else {
				dealsArray.needReload  = false;
			}
			sorted = true;
    	}
		
		return sorted;
	}
	
	/**
	 * The deal must already be cached in alldeals. Deals of our own open a checkout URL in
	 * WebActivity as a payment, and others open their deal_link.
	 */
	public void showBuyDeal(Context context ,String deal_nid){
		Deal deal = alldeals.get(deal_nid);
    	Intent intent = new Intent();
    	
    	HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("Deal_id",deal.nid);
		parameters.put("DealRegion",ADAHandler.systemVar.deal_region);
		if( deal.isowndeal )
		{
			buying_deal_id = deal_nid;
			FlurryAgent.logEvent("Click_Buy", parameters);
			EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Click_Buy", "Deal_id", deal.nid, null).build());
			EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Click_Buy", "DealRegion", ADAHandler.systemVar.deal_region, null).build());
    		// Locale.US keeps a decimal point. For example, a total of 19.5 gives
    		// "&cart_total=19.50".
    		String cartStr = String.format(Locale.US, "&cart_total=%.2f", deal.total_fprice);
        	String accountStr = "";
        	
	    		String attributeStr = "";
	    		if( deal.attrilist.size() != 0 ){
					
					
					for( Deal.Attribute attr: deal.attrilist){
						attributeStr +=String.format("a%so%s_", attr.aid,attr.default_oid);
					}
				}
	    		String useStr = "";
	    		if( deal.useCredits ){
	    			useStr= String.format("-b%d-d1", deal.usingCredits);
	    		}
	    		else if ( deal.useCoupon ){
	    			useStr= String.format("-d2-c%s", deal.usingCoupon);
	    		}
    				
	    		// With nid 12, quantity 1 and no attributes, credits or coupon, the path reads
	    		// "p12_q1_m0?destination=cart&cart_total=19.50&ver=android_<version>&ada_app=android".
	    		String url = String.format("https://www.dealsportal.example/mobile_checkout/cart/add/p%s_q%d_%sm0%s?destination=cart%s%s&ver=android_%s&ada_app=android", 
	    				deal.nid,deal.buy_qty,attributeStr,useStr,accountStr,cartStr,ADAHandler.appVersion);
    		
    		intent.putExtra("isPayment", true);
    		intent.putExtra("web_url", url );
		}
		else
		{
			FlurryAgent.logEvent("Click_ViewMore", parameters);
			EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Click_ViewMore", "Deal_id", deal.nid, null).build());
			EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Click_ViewMore", "DealRegion", ADAHandler.systemVar.deal_region, null).build());
			String deal_link = deal.deal_link;
	    	intent.putExtra("web_url", deal_link );
		}
		intent.setClass(context, WebActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Adds a deal to the server cart by GET, sending the token header and the WebView cookies for
	 * the URL's host so the server sees the web session. Success means HTTP 200 only. The task's
	 * result is always null, and the outcome travels in bSuccess.
	 */
	private class AdddealToCart extends  AsyncTask<String, Integer, String>
	{
		boolean bSuccess = false;
		@Override
		protected String doInBackground(String... sUrl) {
			String url = sUrl[0];
			try
			{
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				if(ADAHandler.sessionToken != null){
					httpget.setHeader("X-CSRF-Token",ADAHandler.sessionToken);
				}

				CookieManager cookieManager = CookieManager.getInstance();
				if(cookieManager != null){
					URL parsedURL = new URL(url);
					String rawCookieHeader = cookieManager.getCookie(parsedURL.getHost());
					
					if(rawCookieHeader != null){
						httpget.addHeader("Cookie" , rawCookieHeader);
					}
					// The request is sent only when CookieManager is available. Otherwise bSuccess
					// stays false and the user sees the failure toast.
					HttpResponse response = httpclient.execute(httpget);
					if( response != null ){
						StatusLine statusLine = response.getStatusLine();
						if( statusLine.getStatusCode() == HttpURLConnection.HTTP_OK ){
							bSuccess = true;
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() 
		{
	        // _addCartDialog must be built before execute, which addDealToCart does just before
	        // starting the task.
	        super.onPreExecute();
            _addCartDialog.show();
        }
 
        @Override
        protected void onProgressUpdate(Integer... progress) 
        {
            super.onProgressUpdate(progress);
        }
 
        @Override
        protected void onPostExecute(String result) 
        {
	        // Runs on the UI thread, so the dialog and the follow-up alerts can be touched here.
	        super.onPostExecute(result);
	        _addCartDialog.dismiss();
	        processAddToCartResult(bSuccess);
	    }
	}
	
	/**
	 * One shared dialog, replaced on each addDealToCart call.
	 */
	ProgressDialog _addCartDialog;
	
	/**
	 * Last deal of our own that the user chose to buy. showPaypalFinishMsg reports it.
	 */
	String buying_deal_id;
	
	/**
	 * Same checkout URL as showBuyDeal, but it is fetched in the background by AdddealToCart
	 * instead of being opened in a web screen. Deals not of our own still open their deal_link.
	 */
	public void addDealToCart(Context context , String deal_nid){
		Deal deal = alldeals.get(deal_nid);

    	Intent intent = new Intent();
    	
    	HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("Deal_id",deal.nid);
		parameters.put("DealRegion",ADAHandler.systemVar.deal_region);
		if( deal.isowndeal )
		{
			buying_deal_id = deal_nid;
			FlurryAgent.logEvent("Click_Buy", parameters);
			EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Click_Buy", "Deal_id", deal.nid, null).build());
			EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Click_Buy", "DealRegion", ADAHandler.systemVar.deal_region, null).build());
			
    		String cartStr = String.format(Locale.US, "&cart_total=%.2f", deal.total_fprice);
        	String accountStr = "";
        	
    		String attributeStr = "";
    		if( deal.attrilist.size() != 0 ){
				for( Deal.Attribute attr: deal.attrilist){
					attributeStr +=String.format("a%so%s_", attr.aid,attr.default_oid);
				}
			}
    		
    		String useStr = "";
    		if( deal.useCredits ){
    			useStr = String.format("-b%d-d1", deal.usingCredits);
    		}
    		else if ( deal.useCoupon ){
    			useStr = String.format("-d2-c%s", deal.usingCoupon);
    		}
    				
       		String add_cart_url = String.format("https://www.dealsportal.example/mobile_checkout/cart/add/p%s_q%d_%sm0%s?destination=cart%s%s&ver=android_%s&ada_app=android", deal.nid,deal.buy_qty,attributeStr,useStr,accountStr,cartStr,ADAHandler.appVersion);
       		
       		_addCartDialog = new ProgressDialog(context, R.style.Theme_NoTitleDialog);
        	_addCartDialog.setCancelable(false);
        	_addCartDialog.setMessage("adding deal to cart, please wait ...");
        	_addCartDialog.setIndeterminate(true); 
        	
        	AdddealToCart addDealTask = new AdddealToCart();
        	addDealTask.execute(add_cart_url);
		}
		else
		{
			FlurryAgent.logEvent("Click_ViewMore", parameters);
			EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Click_ViewMore", "Deal_id", deal.nid, null).build());
			EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Click_ViewMore", "DealRegion", ADAHandler.systemVar.deal_region, null).build());
			String deal_link = deal.deal_link;
	    	intent.putExtra("web_url", deal_link );
	    	intent.setClass(context, WebActivity.class);
			context.startActivity(intent);
		}
	}
	
	/**
	 * On success it marks the cart as holding deals, rebuilds the tabs and asks the user to
	 * continue. OK finishes currentActivity with result code 100 and the add_to_cart_success
	 * extra.
	 */
	public void processAddToCartResult(boolean result)
	{
		if( result)
		{
			try
			{
				SharedPreferences settings = ADAapp.getcontext().getSharedPreferences("ADAdata",Activity.MODE_PRIVATE);
		        SharedPreferences.Editor editor = settings.edit();
		        editor.putBoolean("deals_in_cart", true);
		        editor.commit();
		        if( rootActivity != null ){
		        	rootActivity.setupTabs();
		        }
				new AlertDialog.Builder(ADAHandler.currentActivity)
						.setMessage(
								"Added to Cart\nContinue Shopping?")
						.setCancelable(false)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										Intent intent = new Intent();
										intent.putExtra(
												"add_to_cart_success", true);
										ADAHandler.currentActivity.setResult(100,
												intent);
										ADAHandler.currentActivity.finish();
									}
								}).show();
			}
			catch(Exception e)
			{
				Toast.makeText(ADAHandler.currentActivity,  e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(ADAHandler.currentActivity,  "Unable to add deal to cart, please try again", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a plain-text share through the system chooser, with the region's subject, the title
	 * plus short link as the text, and an "sms_body" extra for messaging apps. The deal must be
	 * cached.
	 */
	public void shareOn( Context context  ,String deal_nid){
		Deal deal = alldeals.get(deal_nid);
		Intent shareIntent = new Intent(
				android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(
				android.content.Intent.EXTRA_SUBJECT,
				systemVar.share_mail_subject_msg);
		shareIntent
				.putExtra(
						android.content.Intent.EXTRA_TEXT,
						deal.title
								+ " "
								+ deal.deal_shortlink);
		shareIntent
				.putExtra(
						"sms_body",
						systemVar.share_sms_msg
								+ " "
								+ deal.deal_shortlink);
		context.startActivity(Intent.createChooser(
				shareIntent, "Share On:"));
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the given URI and does not place the call.
	 */
	public void makeCall(String number){
	    String url = number;
	    Intent intent = new Intent(Intent.ACTION_DIAL , Uri.parse(url));
	    currentActivity.startActivity(intent);
	}
	
	/**
	 * Queries the apps that can handle a plain-text send. If any match by package or class name,
	 * the last match found is targeted directly. Otherwise the system resolves the intent.
	 */
	public void sendOnMail(String address){
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		final PackageManager pm = currentActivity.getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
		ResolveInfo best = null;
		// prefer the Gmail client when installed
		for(final ResolveInfo info : matches)
		    if (info.activityInfo.packageName.endsWith(".gm") ||
		    		info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
		if (best != null)
			intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
		currentActivity.startActivity(intent);
	}
	
	
	/**
	 * Set by showShareDialog and read by shareOnSMS, so a share dialog must open before the SMS
	 * share.
	 */
	static String share_deal_nid;

	public void shareOnSMS(){
		Deal deal = alldeals.get(share_deal_nid);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);  
		sendIntent.setData(Uri.parse("sms:"));
		sendIntent.putExtra("sms_body", systemVar.share_sms_msg + " " +deal.deal_shortlink); 

		currentActivity.startActivity(sendIntent); 
		
	}
	
	/**
	 * Keyed by voucher unique id. initReminder rebuilds this map from storage and drops past
	 * times.
	 */
	static LinkedHashMap<String, JSONObject> allreminder;
	/**
	 * The alarm's request code is the voucher's order_id parsed as an int, so a non-numeric id
	 * throws. FLAG_UPDATE_CURRENT makes a second reminder for the same order replace the first.
	 * The entry stays in memory until updateReminder writes it out.
	 */
	public void addReminder( String voucher_nid , java.util.Calendar calendar){
		Voucher voucher = allVouchers.get(voucher_nid);
		if( voucher != null){
			Intent intent = new Intent(currentActivity , OnReminderAlarm.class);
			intent.putExtra("reminder_voucher_id", voucher.order_id);
			intent.putExtra("reminder_product_id", voucher.product_id);
			
			int id = new Integer(voucher.order_id); 
			PendingIntent sender = PendingIntent.getBroadcast(currentActivity, id , intent , PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
			try {
				JSONObject object = new JSONObject();
				object.put("voucher_uid", voucher.unique_id);
				object.put("voucher_id", voucher.order_id);
				object.put("product_id", voucher.product_id);
				object.put("reminder_time", calendar.getTimeInMillis());
				allreminder.put(voucher_nid, object);
			} catch (Exception e) {
				Log("create reminder error "+e); 
			}
			Toast.makeText(currentActivity, "Created a reminder for voucher", Toast.LENGTH_SHORT).show(); 
		}
	}
	
	/**
	 * myBookmarkers keeps the order; bookmarkerarray maps each title to the adapter holding that
	 * keyword's results.
	 */
	static LinkedList<BookMarker> myBookmarkers ;
	static LinkedHashMap<String ,DealsListAdapter> bookmarkerarray ;
	static SharedPreferences shareBookmarkerPref;
	static SharedPreferences.Editor sharedBookmarkerEdit;
	
	
	/**
	 * Only titles are stored, as a JSON array. Afterwards it calls initReminder, which rebuilds
	 * allreminder from the stored reminder list.
	 */
	public void saveBookmarkers(){
		JSONArray json = new JSONArray();
		for( BookMarker bookmarker : myBookmarkers){
			json.put(bookmarker.title);
		}

		String data = json.toString();
		sharedBookmarkerEdit.putString("Bookmarker", data);
		sharedBookmarkerEdit.commit();
		initReminder();
	}
	
	/**
	 * Rebuilds both collections from storage, each with a fresh empty adapter. A parse error is
	 * logged and leaves whatever entries were built before it. A repeated title adds two bookmarks
	 * but only one adapter.
	 */
	public static void initBookmarker(){
		myBookmarkers.clear();
		bookmarkerarray.clear();
		String data = shareBookmarkerPref.getString("Bookmarker", null);
		try {
			if( data != null ){
				JSONArray json = new JSONArray(data);
				int length = json.length();
	    		for (int i = 0; i < length; i++) {
	    			String key = json.getString(i);
	    			if ( key != null ){
		    			BookMarker bookmarker = new BookMarker(key);
		    			myBookmarkers.add(bookmarker);
		    			DealsListAdapter listAdapter = new DealsListAdapter();
		    			bookmarkerarray.put(bookmarker.title,listAdapter);
	    			}
	    		}
			}
		}catch( Exception e ){
			Log("Init bookmarker error "+ e);
		}
	}
	
	/**
	 * Finds or creates the bookmark, then copies the given results into its own adapter and
	 * records the count. The adapter is looked up by the stored title, which can differ in case
	 * from keyword.
	 */
	public void addBookmarkers(String keyword, DealsListAdapter result){
		BookMarker bookmarker =  addBookmarkers(keyword);
		DealsListAdapter listAdapter = bookmarkerarray.get(bookmarker.title);
		listAdapter.clear();
		bookmarker.deals_sum = result.getCount();
		listAdapter.addAll(result.arraylist);
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("keyword",keyword);
		FlurryAgent.logEvent("Search_Keyword", parameters);
		EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Search_Keyword", "keyword", keyword, null).build());
		EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Search_Keyword", "loction", keyword, null).build());
	}
	
	/**
	 * Clears both collections and stores an empty list.
	 */
	public void removeAllBookmarker(){
		myBookmarkers.clear();
		bookmarkerarray.clear();
		
		saveBookmarkers();
	}
	
	public void removeBookmark(BookMarker bookmarker){
		myBookmarkers.remove(bookmarker);
		bookmarkerarray.remove(bookmarker.title);
		saveBookmarkers();
	}
	
	/**
	 * Matching ignores case, so "Pizza" returns an existing "pizza". A new bookmark is stored
	 * immediately with an empty adapter.
	 */
	public BookMarker addBookmarkers(String keyword){
		BookMarker p = null;
		for( BookMarker bookmarker : myBookmarkers){
			if( bookmarker.title.equalsIgnoreCase(keyword)){
				p = bookmarker;
				break;
			}
		}
		if( p == null ){
			p = new BookMarker(keyword);
			myBookmarkers.add(p);
			DealsListAdapter listAdapter = new DealsListAdapter();
			bookmarkerarray.put(p.title, listAdapter);
			saveBookmarkers();
		}
		return p;
	}
	
	/**
	 * Keeps only reminders whose time is still in the future and that carry both a voucher_uid and
	 * a voucher_id, keyed by voucher_uid. Bad data is logged and leaves the map partly filled.
	 */
	public void initReminder(){
		allreminder.clear();
		String data = sharedReminderPref.getString("Reminder", null);
		try {
			if( data != null ){
				JSONArray json = new JSONArray(data);
				int length = json.length();
				Calendar nowCalendar = Calendar.getInstance();
	    		for (int i = 0; i < length; i++) {
	    			JSONObject reminder = json.getJSONObject(i);
	    			String voucheruid = reminder.optString("voucher_uid", null);
	    			String voucher_id = reminder.optString("voucher_id", null);
	    			long time  = reminder.optLong("reminder_time");
	    			if (voucheruid != null && voucher_id != null ){
	    				Calendar calendar = Calendar.getInstance();
	    				calendar.setTimeInMillis(time);
	    				if ( calendar.after(nowCalendar)){
	    					allreminder.put(voucheruid, reminder);
	    				}
	    			}
	    		}
			}
		}catch( Exception e){
			Log("Init reminder error "+ e);
		}
	}
	
	/**
	 * Writes only the reminders that are still in the future, so past ones are dropped from
	 * storage, then reloads the map from what was written.
	 */
	public void updateReminder(){
		JSONArray json = new JSONArray();
		Calendar nowCalendar = Calendar.getInstance();
		for( JSONObject object : allreminder.values()){
			long time  = object.optLong("reminder_time");
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			if( calendar.after(nowCalendar)){
				json.put(object);
			}
		}
		
		String data = json.toString();
		sharedReminderEdit.putString("Reminder", data);
		sharedReminderEdit.commit();
		initReminder();
	}
		
	/**
	 * Rebuilds the same intent and request code as addReminder so the PendingIntent matches the
	 * alarm that was set. Extras play no part in that match. The removal reaches storage only on
	 * the next updateReminder.
	 */
	public void removeReminder(String voucher_nid){
		allreminder.remove(voucher_nid);
		
		Voucher voucher = allVouchers.get(voucher_nid);
		if( voucher != null ){
			Intent intent = new Intent(currentActivity , OnReminderAlarm.class);
			intent.putExtra("reminder_voucher_id", voucher.order_id);
			intent.putExtra("reminder_product_id", voucher.product_id);
			int id = new Integer(voucher.order_id); 
			PendingIntent sender = PendingIntent.getBroadcast(currentActivity, id , intent , PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender); 
		}
	}
	
	public void clearReminder( ){
	}
	
	/**
	 * The done state arrives through finishGrab. The wait dialog is shown, and errors are not
	 * shown by GrabData itself.
	 */
	public void showVoucherPdf( String voucher_id ,String product_id){
		Log("show voucher="+ voucher_id);
		
		GrabData grabData = new GrabData(null);
	    grabData.setVouderPDF(voucher_id,product_id);
	    grabData.showDialog = true;
	    grabData.showError = false;
	    grabData.grablistener = this;
	    grabData.execute();
	}
	
	/**
	 * Opens the link in the app's own WebActivity on top of currentActivity.
	 */
	public void showEmbedWeb(String link){
		Intent intent = new Intent();
		intent.putExtra("web_url", link );
    	intent.setClass(currentActivity, WebActivity.class);
		currentActivity.startActivity(intent);
		
		
	}
	
	/**
	 * Hands the link to whichever app handles ACTION_VIEW for it.
	 */
	public void openExtendWeb(String link){
		String url = link;
		Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(url));
		currentActivity.startActivity(intent);
	}
	
	ArrayList<String> sharetitles;
	
	/**
	 * Falls back to currentActivity when no context is given, and records the deal for shareOnSMS.
	 * The rows come from sharetitles.
	 */
	public void showShareDialog( Activity context  ,String deal_nid){
		if( context == null){
			context = currentActivity;
		}
		share_deal_nid = deal_nid;
	
		ArrayAdapter<String> shares = new ArrayAdapter<String>(context,R.layout.text_item, sharetitles);
	    
	    new AlertDialog.Builder(context) 
	    .setTitle("Share Deal On")
	    .setAdapter(shares,  new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int item){  
             } 
         })
         .show();
	    
	    
	}
	
	/**
	 * Not shown while an asynchronous sysvar update is running. OK starts a new asynchronous
	 * update, which sets that flag again.
	 */
	public void showSysMsgError(Activity context ){
		if ( !systemVar.isupdateing ){
			if( context == null){
				context = currentActivity;
			}
			if( context != null){
				 new AlertDialog.Builder(context)
				 .setMessage(systemVar.network_error_msg)
				 .setCancelable(false)
				 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog, int whichButton) {
						connectSysVar(true,null);
				     }
				 })
				 .show();
			}
		}
	}
	
	
	/**
	 * Any failure is ignored. For example, an index with no tab gives a null child, and the
	 * exception from it is swallowed.
	 */
	public static void setTabHide( int index , boolean hide){
		if( rootActivity != null ){
			try {
				if( hide){
					rootActivity.tabHost.getTabWidget().getChildAt(index).setVisibility(View.GONE); 
					
				}else {
					rootActivity.tabHost.getTabWidget().getChildAt(index).setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Logs each push extra except four bookkeeping keys. Values are read as strings, so extras of
	 * other types log as null.
	 */
	public static void logPushExtras(Intent intent) {
        if (intent.getExtras() == null) {
        	 Log("Push Notification Extra: [ null ]");
        } else {
	        Set<String> keys = intent.getExtras().keySet();
	        for (String key : keys) {
	            List<String> ignoredKeys = Arrays.asList(
	                "collapse_key", "from", "com.urbanairship.push.NOTIFICATION_ID", "com.urbanairship.push.CANONICAL_PUSH_ID");
	            if (!ignoredKeys.contains(key)) {
	            	Log("Push Notification Extra: [" + key + " : " + intent.getStringExtra(key) + "]");
	            }
	        }
        }
    }
	/**
	 * Picks the tab third from the end. For example, with 5 tabs it selects index 2.
	 */
	public static void activateHomePage(){
		
		if( rootActivity != null ){
			
			rootActivity.tabHost.setCurrentTab( rootActivity.tabHost.getTabWidget().getChildCount() - 3);
		}
	}
	
	/**
	 * Tab 0 when the current region has ada deals and tab 1 otherwise, matching saveSysRegion
	 * hiding tab 0 for regions without them.
	 */
	public static void activateDealPage(){
		if( rootActivity != null ){
			if( currentDealsRegion != null && currentDealsRegion.ada_sum != 0){
				rootActivity.tabHost.setCurrentTab(0 );	
			}else {
				rootActivity.tabHost.setCurrentTab(1);
			}
			
		}
	}
	/**
	 * Selects the last tab.
	 */
	public static void activateAccountPage(){
		
		if( rootActivity != null ){
			
			rootActivity.tabHost.setCurrentTab( rootActivity.tabHost.getTabWidget().getChildCount() - 1);
			
		}
	}
	static Deal notificationDeal;
	/**
	 * The user name is read before autoLogin runs, and autoLogin replies later. The cart flag is
	 * cleared and the tabs rebuilt before the thanks dialog. OK sets backToRoot, finishes
	 * currentActivity unless it is a tab view, and switches to the account tab.
	 */
	public void showPaypalFinishMsg(final boolean isTabView){
		HashMap<String,String> parameters = new HashMap<String,String>();
		parameters.put("Deal_id",buying_deal_id);
		String user = "anonymous";
		if (isLogin)
			user = userAccount.mailaddress;
		
		ADAHandler.getInstance().autoLogin();
		
		parameters.put("UserName",user);
		parameters.put("DealRegion",ADAHandler.systemVar.deal_region);
		FlurryAgent.logEvent("Pay_Complete", parameters);
		EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Pay_Complete", "Deal_id", buying_deal_id, null).build());
		EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Pay_Complete", "DealRegion", ADAHandler.systemVar.deal_region, null).build());
		EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Pay_Complete", "UserName", user, null).build());
		
		 SharedPreferences settings = ADAapp.getcontext().getSharedPreferences("ADAdata", 0);
	     SharedPreferences.Editor editor = settings.edit();
	     editor.putBoolean("deals_in_cart", false);
	     editor.commit();
	     
	     if( rootActivity != null ){
	        rootActivity.setupTabs();
	     }
		 
		new AlertDialog.Builder(currentActivity).setMessage(systemVar.thanks_buy_msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						ADAactivity.backToRoot = true;
						if (!isTabView)
							currentActivity.finish();
						ADAHandler.activateAccountPage();
					}
				}).show();
	}
	
	/**
	 * The message is rendered with Html.fromHtml. A null context falls back to currentActivity.
	 */
	public void showHtmlMsg(Activity context ,String msg){
		Activity activity;
		if( context == null){
			activity = currentActivity;
		}else {
			activity = context;
		}
		
		AlertDialog dialog = new AlertDialog.Builder(activity)
						.setMessage(Html.fromHtml(msg))
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,	int whichButton) {
										}
						}).create();
		
		dialog.show();
	}
	
	/**
	 * Shows the dialog only when a message is pending and either no deal is named or the named
	 * deal is already cached. Otherwise the message stays for a later call. notifi_msg is cleared
	 * before the dialog shows, so it appears once. OK opens the deal's detail screen. Failures are
	 * ignored.
	 */
	public void showDialogForNotification(){
		if (notifi_deal_id != null) {
			notificationDeal = alldeals.get(notifi_deal_id);
		}
			if (notifi_msg != null) {
				try {
					if ( (notifi_deal_id != null && notificationDeal != null) || (notifi_deal_id == null) ) {
						AlertDialog dialog = new AlertDialog.Builder(currentActivity)
							.setTitle(notifi_title).setMessage(notifi_msg)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(
										DialogInterface dialog,
										int whichButton) {
								if (notificationDeal != null) {
									EasyTracker.getInstance( rootActivity.getBaseContext() ).send(MapBuilder.createEvent("Urban_Airship", "deal_id", notificationDeal.nid, null).build());
									Intent intent = new Intent();
									intent.putExtra("deals_nid",
											notificationDeal.nid);
									intent.setClass(currentActivity,
											DealDetailActivity.class);
									currentActivity
											.startActivity(intent);

									notificationDeal = null;
								}
							}
						}).create();
					notifi_msg = null;
					dialog.show();
				}
			} catch (Exception e) {}
			
		}
	}
	

	/**
	 * Reads the title, deal id and alert text from the push intent. Missing extras become null,
	 * and a null message suppresses the dialog.
	 */
	public void saveNotification(Intent intent){
		notifi_title = intent.getStringExtra("alert_title");
		notifi_deal_id =intent.getStringExtra("deal_id"); 
		notifi_msg =intent.getStringExtra("com.urbanairship.push.ALERT");
	}
	
	/**
	 * A null context falls back to currentActivity.
	 */
	public void showSimpleMsg(Activity context ,String msg){
		Activity activity;
		if( context == null){
			activity = currentActivity;
		}else {
			activity = context;
		}

		AlertDialog dialog = new AlertDialog.Builder(activity)
						.setMessage(msg)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int whichButton) {
								}
						}).create();
		
		dialog.show();
	}
	
	/**
	 * Needs currentActivity to be set, as every toast here does.
	 */
	public void showToast(String msg){
		Log("Show toast "+ msg);
		Toast.makeText(currentActivity, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Order matters: currentDealsRegion is set before saveSysRegion reads it, and deal_region is
	 * set before initRegion looks the region up by that name. The deal arrays are cleared in
	 * between so lists reload for the new region.
	 */
	public static void changeRegion(DealsRegion region){
		Iterator<DealsRegion> iterator = systemVar.allregions.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().active = false;
		}
		
		currentDealsRegion = region;
		region.active = true;
		systemVar.deal_region_id = region.tid;
		systemVar.deal_region =  region.name;
		
		saveSysRegion();
		clearDealsArray();
		initRegion();
	}
	
	
	/**
	 * Asks each cached deal to release its data and requests a garbage collection. The deals stay
	 * in alldeals.
	 */
	public void freeMemory(){
		Log("free memory");
		for( Deal deal : alldeals.values()){
			deal.clear();
		}
		System.gc();
	}
	
	/**
	 * Keeps the aspect ratio and truncates to whole pixels. For example, a 40x60 image scaled to
	 * height 80 gives width 53.33, which becomes 53. Filtering is off.
	 */
	public static BitmapDrawable scalePinDraw( BitmapDrawable draw , float newheight){
		int width = draw.getIntrinsicWidth();
		int height = draw.getIntrinsicHeight();
		float smallwidth = width * newheight / height;
		Bitmap tempimg = Bitmap.createScaledBitmap(draw.getBitmap(), (int)smallwidth, (int)newheight, false);
		BitmapDrawable small = new BitmapDrawable(tempimg);
		
		return small;
	}
	
	/**
	 * Builds a dialog that cannot be cancelled and has no fixed progress. A null msg uses the
	 * default loading text. The caller shows and dismisses it.
	 */
	public  static  ProgressDialog getWaitdialog( Context context , String msg){
		ProgressDialog dialog = new ProgressDialog(context, R.style.Theme_NoTitleDialog);
		dialog.setCancelable(false);
		if( msg == null ){
			dialog.setMessage("loading, please wait ...");
		}
		else{
			dialog.setMessage(msg);
		}
		dialog.setIndeterminate(true);
		return dialog;
	}
}
