/*
 * Holds app-wide settings read from a system JSON object: HTML templates, the no-deals image,
 * user-facing strings with built-in fallbacks, system messages, deal regions and push notification
 * plans. initSysdata fills the fields, then calls initSysMsg, initRegins and initNotificationPlan.
 * It then marks the data as loaded and passes the ad block to ADAHandler.systemAds. Regions from
 * the two tabs are merged by name into allregions, and the current region is picked by saved id or
 * by the default region code. getNextSysMsg hands out stored messages in order, skipping those
 * already shown or dated in the past.
 */
package com.lannedor.deals;

import android.widget.ImageView;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemVar {
	/**
	 * Push frequency options in the order of the options array, rebuilt by initNotificationPlan.
	 */
	public LinkedList<Plan> notificationPlans = new LinkedList<Plan>();
	public class Plan {
		public String label;
		public String tag;
		public int order;
		public boolean isSubscribe;		
	}
	
	String html_value;
	
	String html_ada;
	String html_ada_hightlight;
	String html_ada_details;
	String html_ada_condition;
	String html_ada_merchant;

	String html_all;
	String html_all_hightlight;
	String html_all_details;
	String html_all_condition;
	String html_all_merchant;

	String nodeal_imgurl;
	String app_version;
	
	boolean partner_alert;
	String pushplan_label;

	boolean isupdateing = false;
	boolean didloaddata = false;
	boolean load_nodealimg = false;	
	MyWebImage nodeal_img = new MyWebImage();
	/**
	 * Number of the last message returned by getNextSysMsg; later calls only return messages
	 * numbered higher.
	 */
	int sysmsg_seq;
	
	
	/**
	 * Regions keyed by display name, in the order they were first added.
	 */
	LinkedHashMap<String, DealsRegion> allregions = new LinkedHashMap<String, DealsRegion>();
	LinkedList<SystemMsg> sysmsgs = new LinkedList<SystemMsg>();
	
	
	/**
	 * Position in sysmsgs where getNextSysMsg resumes its scan.
	 */
	int msgs_index;
	/**
	 * Id of the selected region; a negative value makes initRegins choose a region by
	 * default_deal_region.
	 */
	int deal_region_id;
	String deal_region;
	String default_deal_region;

	String app_version_msg;
	
	/**
	 * These defaults stay in use when the strings object lacks the matching key.
	 */
	String nodeal_msg = "There are no deals available in this section. Please click ALL DEALS below.";
	String novouch_msg = "You currently have no voucher. Start shopping now by clicking on Ada Deals or All Deals pages below.";
	String partner_link_alert_msg = "You have selected a partner's deal and will be redirected to their page.";
	String thanks_reg_msg = "Thank you for your registeration,You can start shopping now!";
	String signout_alert_msg = "Are you sure you want to sign out?";
	String thanks_buy_msg = "Thank you for your purchase. You can check your vouchers now.";
	String share_sms_msg = "Check out this deal at AllDealsAsia";
	String share_mail_subject_msg = "Great Deal on AllDealsAsia";
	String featured_header_msg = "Featured deals of the day";
	String great_header_msg = "Other Great Deals";
	String nearby_inside_msg = "<1 KILOMETRES AWAY";
	String nearby_outside_msg = ">1 KILOMETRES AWAY";
	String network_error_msg = "Internet connection is down. Please try again shortly";
	String defy_location_msg="Please enable location services to see distances to the merchants.";
	String hot_line="tel:";
	
	
	public void initSysdata(JSONObject data) {
		
		JSONObject tempjson;
		JSONObject html = data.optJSONObject("html");
		if (html != null) {
			html_value = html.optString("value");

			JSONObject adasjson = html.optJSONObject("ada");
			if (adasjson != null) {
				html_ada = adasjson.optString("value");
				html_ada_hightlight = adasjson.optString("highlight");
				html_ada_details = adasjson.optString("details");
				html_ada_condition = adasjson.optString("conditions");
				html_ada_merchant = adasjson.optString("merchant");
			}

			JSONObject allsjson = html.optJSONObject("all");
			if (allsjson != null) {
				html_all = allsjson.optString("value");
				html_all_hightlight = allsjson.optString("highlight");
				html_all_details = allsjson.optString("details");
				html_all_condition = allsjson.optString("conditions");
				html_all_merchant = allsjson.optString("merchant");
			}
		}

		// initSysdata expects images, strings, vars and push_notifications to be present; only
		// html is optional.
		JSONObject images = data.optJSONObject("images");
		nodeal_imgurl = images.optString("nodeals");
		nodeal_img.setUrl(nodeal_imgurl);

		JSONObject strings = data.optJSONObject("strings");

		nodeal_msg = strings.optString("nodeal_msg", nodeal_msg);
		novouch_msg = strings.optString("novouch_msg", novouch_msg);
		partner_link_alert_msg = strings.optString("partner_link_alert_msg",
				partner_link_alert_msg);
		thanks_reg_msg = strings.optString("thanks_reg_msg", thanks_reg_msg);
		signout_alert_msg = strings.optString("signout_alert_msg",
				signout_alert_msg);
		thanks_buy_msg = strings.optString("thanks_buy_msg", thanks_buy_msg);
		share_sms_msg = strings.optString("share_sms_msg", share_sms_msg);
		share_mail_subject_msg = strings.optString("share_mail_subject_msg",
				share_mail_subject_msg);
		featured_header_msg = strings.optString("featured_header_msg",
				featured_header_msg);
		great_header_msg = strings.optString("great_header_msg",
				great_header_msg);
		nearby_inside_msg = strings.optString("nearby_inside_msg",
				nearby_inside_msg);
		nearby_outside_msg = strings.optString("nearby_outside_msg",
				nearby_outside_msg);
		network_error_msg = strings.optString("network_error_msg",
				network_error_msg);
		defy_location_msg = strings.optString("defy_location_msg",
				defy_location_msg);
		hot_line = strings.optString("hotline",hot_line);
		// Falls back to a fixed prompt rather than the previous value.
		app_version_msg = strings.optString("android_version", "New version update ?");

		tempjson = data.optJSONObject("vars");
		app_version = tempjson.optString("android_version","1.0");
		
		// Messages come from the strings object, while regions come from the top-level tabs array.
		initSysMsg(strings.optJSONArray("sysmsgs"));

		initRegins(data.optJSONArray("tabs"));
		
		tempjson = data.optJSONObject("push_notifications");
		tempjson = tempjson.optJSONObject("frequency_type");
		initNotificationPlan(tempjson);
		
		didloaddata = true;
		isupdateing = false;
		// The ad block is handled last; a missing ad block leaves the ad settings as they were.
		tempjson = data.optJSONObject("ad");
		ADAHandler.systemAds.initJsonData(tempjson);
	}

	/**
	 * Each option needs a label, key and order. A missing options array throws before the clear
	 * and leaves the previous plans in place. A bad option keeps the plans added before it. In
	 * both cases the default plan is not loaded.
	 */
	public void initNotificationPlan(JSONObject object){
		try {
			pushplan_label = object.optString("label");
			String def_plan = object.optString("default_option");
			JSONArray jsonplans = object.getJSONArray("options");
			notificationPlans.clear();
			for (int i = 0; i < jsonplans.length(); i++) {
				JSONObject objplan = jsonplans.getJSONObject(i);				
				Plan newplan = new Plan();
				newplan.label = objplan.getString("label");
				newplan.tag = objplan.getString("key");
				newplan.order = objplan.getInt("order");
				notificationPlans.add(newplan);
			}
			ADAHandler.loadNotificationPlan(def_plan);
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Tab 1 is read first, setting all_sum and all_cates, then tab 0, setting ada_sum and
	 * ada_cates. A region enters allregions only with a positive count in the tab that creates it.
	 * A name already present from tab 1 only gets its ada count and categories.
	 */
	public void initRegins(JSONArray tabjsons) {

		if (tabjsons != null) {
			allregions.clear();
			try {
				JSONArray jsonregion = tabjsons.getJSONObject(1).optJSONArray(
						"regions");
				
				//all deals
				for (int i = 0; i < jsonregion.length(); i++) {
					JSONObject regionj = jsonregion.getJSONObject(i);
					String creg = regionj.optString("name");
					DealsRegion dreg = new DealsRegion();
					dreg.name=creg;
					dreg.tid = regionj.optInt("tid");
					dreg.code = regionj.optString("code","");
					dreg.all_sum = regionj.optInt("count");
					dreg.all_cates = regionj.optJSONArray("categories");
					if(dreg.all_sum>0)
						allregions.put(creg,dreg);
					
					// With no saved region, the first region whose code matches
					// default_deal_region (ignoring case) becomes current and is saved. Otherwise
					// the region with the saved tid is marked active.
					if(deal_region_id<0){
						if(default_deal_region.equalsIgnoreCase(dreg.code)){
							deal_region_id = dreg.tid;
							deal_region=creg;
							dreg.active=true;
							ADAHandler.currentDealsRegion = dreg;
							ADAHandler.saveSysRegion();
						}
					}
					else{
						if(dreg.tid==deal_region_id){
							deal_region = creg;
							dreg.active=true;
						}
					}
				}
					
				//ada deals
				jsonregion = tabjsons.getJSONObject(0).optJSONArray("regions");
				for (int i = 0; i < jsonregion.length(); i++) {
					JSONObject regionj = jsonregion.getJSONObject(i);
					String creg = regionj.optString("name");
					//if the region is not known yet, create it.
					if(allregions.containsKey(creg)){
						DealsRegion dreg = allregions.get(creg);
						dreg.ada_sum = regionj.optInt("count");
						dreg.ada_cates = regionj.optJSONArray("categories");
					}
					else{
						DealsRegion dreg = new DealsRegion();
						dreg.name=creg;
						dreg.tid = regionj.optInt("tid");
						dreg.code = regionj.optString("code","");
						dreg.ada_sum = regionj.optInt("count");
						dreg.ada_cates = regionj.optJSONArray("categories");
						if(dreg.ada_sum>0)
							allregions.put(creg,dreg);
						
						if(deal_region_id<0){
							if(default_deal_region.equalsIgnoreCase(dreg.code)){
								deal_region_id = dreg.tid;
								deal_region=creg;
								dreg.active=true;
								ADAHandler.currentDealsRegion = dreg;
								ADAHandler.saveSysRegion();
							}
						}
						else{
							if(dreg.tid==deal_region_id){
								deal_region = creg;
								dreg.active=true;
							}
						}
					}
				}					
			} catch (Exception e) {
				// An error stops the merge but keeps the regions parsed so far.
				ADAHandler.Log("create sysvar region error " + e);
			}
			
			if(deal_region_id<0)//deal_region_id default to be 1
			{				
				// The region is switched only if a region by that name was loaded.
				deal_region_id = 1;
				deal_region = "Singapore";
				DealsRegion defreg = allregions.get(deal_region);
				if(defreg!=null)
					ADAHandler.changeRegion(defreg);
				
			}
		}
	}

	/**
	 * Rebuilds the message list and restarts getNextSysMsg from the first entry. sysmsg_seq is
	 * kept, so messages already shown are still skipped. Entries that throw while being read are
	 * logged and skipped.
	 */
	public void initSysMsg(JSONArray tabjsons) {
		if (tabjsons != null) {
			sysmsgs.clear();
			msgs_index = 0;
			String msg = "";
			String time;
			for (int i = 0; i < tabjsons.length(); i++) {
				try {
					JSONObject msgj = tabjsons.getJSONObject(i);
					int seq = msgj.optInt("id");
					msg = msgj.optString("msg");
					time = msgj.optString("date");
					SystemMsg sysm = new SystemMsg(seq,time, msg);
					sysmsgs.add(sysm);
				} catch (Exception e) {
					ADAHandler.Log("create sysvar msgs error " + e);
				}
			}
		}
	}

	/**
	 * Scans from msgs_index for the first message numbered above the last one shown that has no
	 * date or a date after now, records its number and moves past it. Example: with sysmsg_seq 3,
	 * messages 2, 4 (past date) and 5 (undated) yield 5, with msgs_index left after it. Returns
	 * null when none remain.
	 */
	public SystemMsg getNextSysMsg() {
		SystemMsg next = null;
		Date today = new Date();
		int next_seq = sysmsg_seq+1;
		for (; msgs_index < sysmsgs.size(); msgs_index++) {
			SystemMsg msg = sysmsgs.get(msgs_index);
			if(msg.msg_seq<next_seq)
				continue;
			
			if (msg.nodate || msg.date.after(today)) {
				sysmsg_seq = msg.msg_seq;
				msgs_index++;
				next = msg;
				break;
			}
		}

		return next;
	}

	public void loadNoDealsImage(ImageView imgview) {		
		nodeal_img.showOnViewImage(imgview);
	}
	
}
