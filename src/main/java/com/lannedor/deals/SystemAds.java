/*
 * Holds a rotating list of image ads configured from JSON and measures how long they have been on
 * screen. initJsonData rebuilds the list, reusing any Ads already created for the same image URL
 * through the allads cache. startAds and stopAds bracket each display period and add the elapsed
 * time to showtime. Once showtime passes duration, startAds reports false until resetShowTime is
 * called. nextAds and getCurrentAds walk the list in a cycle, and onClickAds opens the current
 * ad's link in the way linktype selects.
 */
package com.lannedor.deals;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemAds {

	/**
	 * One ad: a target link and an image whose fetch is started by grabImg.
	 */
	public class Ads {
		String ads_link;
		String img_url;
		MyWebImage webimage;

		Ads(String lin, String img) {
			ADAHandler.Log("create ads =" + lin);
			ads_link = lin;
			img_url = img;
			webimage = new MyWebImage();
			webimage.setUrl(img_url);
		}

		void grabImg() {
			webimage.grabImage();
		}
	}

	long starttime;
	boolean showing = false;
	boolean needshow = false;
	int current_index = 0;
	/**
	 * Allowed total display time in milliseconds.
	 */
	long duration = 0;
	boolean showAds = false;
	long showtime = 0;
	int linktype = -1;
	/**
	 * Rotation interval in milliseconds, never below 1000 after initJsonData.
	 */
	int rotatetime = 1;
	LinkedHashMap<String, Ads> allads = new LinkedHashMap<String, Ads>();
	LinkedList<Ads> adslist = new LinkedList<Ads>();

	public SystemAds() {
		resetShowTime();
	}

	public void initJsonData(JSONObject json) {
		if (json != null) {
			linktype = json.optInt("linktype", -1);
			// Seconds from the JSON become milliseconds; e.g. a duration of 30 gives 30000, and a
			// rotatetime of 0 is raised to 1000.
			duration = json.optInt("duration", 0) * 1000;
			rotatetime = json.optInt("rotatetime", 1000) * 1000;
			if (rotatetime < 1000) {
				rotatetime = 1000;
			}

			String show = json.optString("switch", "false");
			if (show.equalsIgnoreCase("TRUE")) {
				showAds = true;
			} else {
				showAds = false;
			}

			JSONArray adsjson = json.optJSONArray("url");
			// The list is rebuilt and the index reset so it cannot point past the new list.
			// Entries without an image are skipped, and a malformed entry ends the loop, keeping
			// the ads read before it.
			adslist.clear();
			current_index = 0;
			if (adsjson != null) {
				int length = adsjson.length();
				try {
					for (int i = 0; i < length; ++i) {
						JSONObject adjson = adsjson.getJSONObject(i);
						String lin = adjson.optString("link", null);
						String img = adjson.optString("image", null);
						if (img != null) {
							Ads ads = createAds(lin, img);
							adslist.add(ads);
						}

					}
				} catch (Exception e2) {
				}

			}

		}
	}

	/**
	 * Keyed by image URL, so a repeated image returns the first Ads object created for it, with
	 * that object's original link.
	 */
	public Ads createAds(String lin, String img) {
		Ads ads = null;
		if (allads.containsKey(img)) {
			ads = allads.get(img);
		} else {
			ads = new Ads(lin, img);
			allads.put(img, ads);
		}
		return ads;
	}

	public void resetShowTime() {
		showtime = 0;
		showing = false;
		needshow = true;
	}

	public Ads getCurrentAds() {
		Ads ads = null;
		if (current_index < adslist.size()) {
			ads = adslist.get(current_index);
		}
		return ads;
	}

	public void nextAds() {
		current_index++;
		if (current_index >= adslist.size()) {
			current_index = 0;
		}
	}

	/**
	 * The first call starts timing. Each later call adds the time since the previous call, so
	 * repeated calls while the ad is visible keep showtime current.
	 */
	public boolean startAds() {
		boolean needShow = false;
		if (showAds) {
			if (!showing) {
				starttime = System.currentTimeMillis();
				showing = true;
			} else {
				long endtime = System.currentTimeMillis();
				showtime = showtime + (endtime - starttime);
				starttime = endtime;
				if (showtime > duration) {
					needshow = false;
				}
			}
			needShow = needshow;

		}
		return needShow;
	}

	public void stopAds() {
		if (showing) {
			long endtime = System.currentTimeMillis();
			showtime = showtime + (endtime - starttime);
			starttime = endtime;
			if (showtime > duration) {
				needshow = false;
			}
			showing = false;
		}
	}

	public void onClickAds() {
		Ads ads = getCurrentAds();
		if (ads != null && ads.ads_link != null) {
			if (linktype == 0)
				ADAHandler.getInstance().showEmbedWeb(ads.ads_link);
			else if (linktype == 1)
				ADAHandler.getInstance().openExtendWeb(ads.ads_link);
		}
	}
}
