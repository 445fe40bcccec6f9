/*
 * Deal model filled from one JSON object. initData reads the fields, normalizes the end time,
 * decodes the Base64 HTML sections and prefixes them with shared HTML from ADAHandler.systemVar,
 * chosen by whether the deal is its own product deal. It builds a map pin when coordinates exist,
 * then calls done() to turn the raw price strings into display strings, and finally parses
 * optional Base64 JSON option attributes. updateDetail runs the same parse and then marks the deal
 * as fully loaded. updateDistance later fills the distance fields from the user's location.
 */
package com.lannedor.deals;

import android.location.Location;
import android.text.Html;
import android.util.Base64;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Deal {
	String  nid;	//deal id
	String deal_shortlink;	//short link to share
	
	String title;
	
	int downloadtimes;
	
	//Image 
	Boolean showImage;
	/**
	 * Image loader created once in the constructor; initData only changes its URL.
	 */
	MyWebImage deal_image;
	String imageurl;
	
	//price
	String saleprice;
	String originalprice;
	String currency_symbol;
	
	//Time
	long end_time;	//end time
	int start_time;
	//useCoupon
	boolean useCoupon;
	String usingCoupon;
	//useCredits
	int credits_allow;
	boolean useCredits;
	int usingCredits;
	
	//category
	String category_tid;	//category id
	
	//Deal information
	String deallink;

	String full_title;
	String dealdescription;
	String dealconditions;
	String deal_merchant;
	String deal_end_time;
	String merchant_name;
	String merchant_address;
	String merchant_tel;
	String merchant_mail;
	String merchant_area;
	
	String dealhighlight;
	
	/**
	 * Percentage off, for example 25 for a price cut from 100 to 75; 100 when the original price
	 * is not positive.
	 */
	float fdiscount;
	String discount;
	String saving;
	float fprice;
	
	//qty
	int min_qty,max_qty;
	int buy_qty;
	int quantitypurchased;	//quantities purchased per deal
	
	
	ArrayList<Attribute> attrilist = new ArrayList<Attribute>();


	
	//about map (Location)
	double longitude;
	double latitude;
	String deal_distance;
	/**
	 * Kilometres from the last location given to updateDistance; 50000 when the distance is
	 * unknown or over 100 km.
	 */
	float distance;
	DealPin map_pin;
	boolean islocation;
	String category;
	
	float total_original_price;
	float total_fprice;
	
	
	//Deal from different vendor
	boolean isowndeal;
	boolean featured;
	
	boolean fullData = false;	//true once the full detail data is loaded
	String deal_start_time;
	Date deal_end_date;
	String deal_partnername;
	String deal_type;
	String deal_link;
	
	public Deal(){
		downloadtimes = 0;
		showImage = false;
		deal_image = new MyWebImage();

		min_qty = 1;
		max_qty = 20;
		fullData = false;
	}
	
	
	public void updateDetail(JSONObject dictionary) {
		initData(dictionary);
		fullData = true;
	}

	public void initData(JSONObject dictionary) {
		downloadtimes = 0;
		
		//id
		nid = dictionary.optString("deal_id");
		
		//Title
		title = dictionary.optString("title", "");
		// Converts HTML markup and entities in the title to plain text.
		title = Html.fromHtml(title).toString();
				
		//Image
		imageurl = dictionary.optString("deal_image", null);
		deal_image.setUrl(imageurl);
		
		//currency
		currency_symbol = dictionary.optString("currency");
		
		//Get Begin Time
		start_time = dictionary.optInt("deal_start_time", 0);
		
		deal_link = dictionary.optString("link");
		//Get End Time
		String endtime = dictionary.optString("deal_end_time");
		// Replaces the "(All day)" marker with a time so the text fits the parse pattern below.
		deal_end_time = endtime.replaceAll("\\(All day\\)", "23:59");	
		
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //year-month-date
			// The first five characters are dropped, so the rest must begin with yyyy-MM-dd HH:mm.
			// A shorter or unmatched string lands in the catch, which sets the end date to 24
			// hours from now (86,400,000 ms) without touching end_time.
			deal_end_date = sdf.parse(deal_end_time.substring(5));
			end_time = deal_end_date.getTime()/1000l;
		} catch(Exception e){
			ADAHandler.Log("parse time error nid="+nid+"end"+endtime+" date="+(deal_end_time.length() > 5 ? deal_end_time.substring(5) : deal_end_time));
			Date today = new Date();
			deal_end_date = new Date(today.getTime() + 1000 * 60  * 60 *24);
		}
		//useCredits
		credits_allow = dictionary.optInt("credits", 0);
		
		category_tid = dictionary.optString("deal_cat_tid", "");
		
		saleprice = dictionary.optString("sell_price", "0");
		// "FREE" becomes "0" so done() can parse it as a number; done() turns a zero price back
		// into "FREE".
		if(saleprice.compareToIgnoreCase("FREE")==0)
			saleprice = "0";
		originalprice = dictionary.optString("original_price", "0");
		
		deallink = dictionary.optString("link"); //link
		quantitypurchased = dictionary.optInt("already_sold", 0);

		full_title = dictionary.optString("deal_title","");
		//Merchant Infomation
		merchant_name = dictionary.optString("merchant_name","");
		merchant_address = dictionary.optString("merchant_address","");
		merchant_tel = dictionary.optString("merchant_phone","");
		merchant_mail = dictionary.optString("merchant_email","");
		merchant_area = dictionary.optString("merchant_area","");
		// The "@ " prefix is added even when no area was sent.
		merchant_area = "@ "+ merchant_area;
		
		String ourdealtype = dictionary.optString("deal_type");
		// Only a deal_type equal to "Product DEAL", ignoring case, counts as an own deal; the
		// branches below differ only in the partner name.
		if(ourdealtype.compareToIgnoreCase("Product DEAL") == 0)
			isowndeal = true;
		else isowndeal = false;
		
		
		if (isowndeal){
			deal_partnername = "HouseStore";
			String  featuretype = dictionary.optString("feature");
			if(featuretype.compareToIgnoreCase("Featured deal") == 0)
				featured = true;
			else
				featured = false;
		}else{
			deal_partnername = dictionary.optString("partner_name");
			String  featuretype = dictionary.optString("feature");
			if(featuretype.compareToIgnoreCase("Featured deal") == 0)
				featured = true;
			else
				featured = false;
			
		}

		deal_merchant = new String(Base64.decode(dictionary.optString("merchant_details",""),Base64.DEFAULT));
		dealconditions = new String(Base64.decode(dictionary.optString("deal_conditions",""),Base64.DEFAULT));
		dealdescription = new String(Base64.decode(dictionary.optString("deal_description",""),Base64.DEFAULT));
		String temphighlight = new String(Base64.decode(dictionary.optString("deal_highlights",""),Base64.DEFAULT));

		//deal title
		dealhighlight =  "<p class=\"deal_title\">" + full_title + "</p>" + temphighlight;
		
		//get Location		
		longitude = dictionary.optDouble("lon", 0.0);
		latitude = dictionary.optDouble("lat", 0.0);
		// Both coordinates at zero means no location. Otherwise degrees become integer
		// microdegrees for GeoPoint, for example 1.3521 becomes 1352100.
		if( longitude != 0 || latitude != 0){
			islocation = true;
			int Lat6 = (int)(latitude * 1E6);
	        int Lng6 = (int)(longitude * 1E6);
	        GeoPoint geo = new GeoPoint(Lat6, Lng6);
			map_pin = new DealPin(geo, title, nid);
		}else{
			islocation = false;
			map_pin = null;
		}

		
		min_qty = dictionary.optInt("qty",1);
		category = dictionary.optString("deal_cat");
		
		// Placeholder until updateDistance computes a real value.
		deal_distance = "--";
		
		SystemVar sysvar = ADAHandler.systemVar;
		
		// Every section gets the shared value and group HTML followed by the section-specific
		// header of its group, own or other deal.
		if (isowndeal){
			//overall advertisement and details
			dealhighlight = sysvar.html_value+sysvar.html_ada+sysvar.html_ada_hightlight + dealhighlight;
			dealdescription = sysvar.html_value+sysvar.html_ada+sysvar.html_ada_details + dealdescription;
			dealconditions = sysvar.html_value+sysvar.html_ada+sysvar.html_ada_condition + dealconditions;
			deal_merchant = sysvar.html_value+sysvar.html_ada+sysvar.html_ada_merchant + deal_merchant;
			
		}else{
			dealhighlight = sysvar.html_value+sysvar.html_all+sysvar.html_all_hightlight+ dealhighlight;
			dealdescription = sysvar.html_value+sysvar.html_all+sysvar.html_all_details + dealdescription;
			dealconditions = sysvar.html_value+sysvar.html_all+sysvar.html_all_condition + dealconditions;
			deal_merchant = sysvar.html_value+sysvar.html_all+sysvar.html_all_merchant + deal_merchant;
		}
		
		deal_shortlink = "http://link.example/node/"+nid;
		
		// The purchase quantity starts at the minimum allowed.
		buy_qty = min_qty;
		
		// Must run after the price strings and currency are read. It rewrites those strings into
		// display form, so it can run only once per parse; a non-numeric price string throws
		// NumberFormatException out of initData.
		done();
		
		//Attribute Information for attribute: if any, set attributes
		attrilist.clear();
		// The attribute JSON is itself Base64-encoded. The list was cleared just above, so a
		// re-parse does not duplicate entries.
		String attri_msg = new String(Base64.decode(dictionary.optString("attribute"),Base64.DEFAULT));
		
		try{
			JSONObject attributeJson = new JSONObject(attri_msg);
			 JSONObject attriDict = attributeJson.optJSONObject("attributes");
			 if(attriDict != null){
				JSONArray array = attriDict.names();
				if(array!=null){
					int length = array.length();
					for(int i=0;i<length;i++){
						String aid = array.getString(i);
						JSONObject attObject = attriDict.getJSONObject(aid);
						//parser
					    Attribute attribute = new Attribute();
					    // getString and getJSONArray throw on missing keys, which ends attribute
					    // parsing at the catch while keeping attributes already added.
					    attribute.aid = attObject.getString("aid");
					    attribute.default_oid = attObject.getString("default_option");
					    attribute.label = attObject.getString("label");
					    JSONArray options = attObject.getJSONArray("options");
					    int olength = options.length();
					    int index=0;
					    for(int j=0;j<olength;j++){
					    	JSONObject optJson = options.getJSONObject(j);
					    	OptionInAttr opot = new OptionInAttr();
					    	opot.oid = optJson.getString("oid");
					    	opot.name = optJson.getString("name");
					    	opot.fprice = (float)optJson.getDouble("price");	
					    	if(opot.fprice>0)
					    		opot.pickString = String.format("%s(+%s%.2f)", opot.name,currency_symbol,opot.fprice);
					    	else
					    		opot.pickString = opot.name;
					    	attribute.options.add(opot);
					    	
					    	//set default_index
					    	if(opot.oid.equalsIgnoreCase(attribute.default_oid))
					    		attribute.default_index = index;	
					    	index++;
					    }
					    
					    //updateSetting
					    attribute.updateSetting();
					    
					    attrilist.add(attribute);
					    ADAHandler.Log("deal="+title+" attribute="+attObject);
					}
				}
			}
		}catch(Exception e){
			// malformed attribute data is ignored
		}
		
	}
	public void done(){	//initData finished
		fprice = new Float(saleprice);
		float total = new Float(originalprice);
		if(total>0){	//make sure not 0
			// With an original price of 100 and a sale price of 75: (100-75)*100/100 = 25, shown
			// as "25%".
			fdiscount = (total-fprice)*100 / total;			
			discount = String.format("%.0f", fdiscount)+"%";	
		}else{
			fdiscount=100;
		}
		// Same example: "$25", rounded to a whole amount.
		saving = String.format("%s%.0f", currency_symbol,total-fprice);	//save
		// After this prefix the string is no longer numeric, which is why done() cannot run a
		// second time.
		originalprice = currency_symbol + originalprice;
		if(fprice == 0){
			saleprice = "FREE";
			discount = "100%";
		}
		else{
			// For example 75 becomes "75.00", then "$75.00" with the symbol.
			saleprice = String.format("%.2f", fprice);
			saleprice = currency_symbol + saleprice;
		}
	}
	
	/**
	 * One selectable option group of a deal, such as a size; updateSetting caches the default
	 * option's id, price and label text.
	 */
	public class Attribute
	{
		public LinkedList<OptionInAttr> options = new LinkedList<OptionInAttr>();
		String label;
		String aid;
		String default_oid;
		int default_index;		
		float default_price;
		String default_msg;

		
		public void updateSetting(){
			// default_index must be a valid option position, or get throws.
			OptionInAttr option = options.get(default_index);
			default_oid = option.oid;
			default_price = option.fprice;
			// For example, label "Size" with pick "Large" gives "Size: Large".
			default_msg = label+ ": " + option.pickString;
		}
	}
	
	public class OptionInAttr
	{
		 String oid;
		 String name;
		 float fprice;
		 String pickString;
	}
	
	public void clear(){
		deal_image.clear();

	}
	public void clearImageView(ImageView imageview){
		// A null view is ignored; otherwise the view is detached from the image loader's pending
		// loads.
		if(imageview!=null)
			deal_image.removeLodingImageView(imageview);
	}
	public void loadImage(ImageView imageview){
		deal_image.showOnViewImage(imageview);
	}
	public void updateDistance(Location location){
		if(location != null && islocation){
			float[] dist = new float[1];
			// distanceBetween writes metres into dist[0], which is divided into kilometres; for
			// example 2345 m gives 2.345, shown as "2.3 km".
			Location.distanceBetween(latitude, longitude, location.getLatitude(), location.getLongitude(), dist);				
			distance = dist[0]/1000;
			// Distances over 100 km are treated like an unknown location: the text shows "--" and
			// the value becomes 50000.
			if(distance>100)
			{
				deal_distance = "--";
				distance = 50000;
			}
			else	
				deal_distance = String.format("%.1f km", distance);					
		}else{
			deal_distance = "--";
			distance = 50000;
		}
	}

	
	/**
	 * Map overlay item with no snippet that keeps the deal id next to its point and title.
	 */
	public class DealPin extends OverlayItem
	{
		public String deal_id;
		public DealPin(GeoPoint geo, String title, String nid) {
			super(geo, title, null);
			deal_id = nid;
		}
	}

}
