/*
 * A purchased voucher built from one order JSON object. initData copies the order fields, strips
 * HTML from the title, and works out the expiry label and the isexpiry flag. The image helpers
 * pass an ImageView on to the voucher's MyWebImage.
 */
package com.lannedor.deals;

import android.text.Html;
import android.widget.ImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Voucher {
	String product_id;
	String order_id;
	String order_img_url;
	String myexpire_time;
	String expire_time;
	String order_qty;
	String order_time;
	String title;
	Date expire_date;
	Date order_date;
	boolean loading=false;
	boolean isexpiry;
	MyWebImage voucher_img;
	int downloadtimes = 0;
	String unique_id;

	public Voucher(String uid) {
		unique_id = uid;
		voucher_img = new MyWebImage();
	}

	public void initData(JSONObject dictionary) {
		order_id = dictionary.optString("order_id");
		product_id = dictionary.optString("order_product_id");
		order_img_url = dictionary.optString("deal_image");
		voucher_img.setUrl(order_img_url);

		order_qty = dictionary.optString("qty");
		title = dictionary.optString("title");
		title = Html.fromHtml(title).toString();

		expire_time = dictionary.optString("expiry");
		order_time = dictionary.optString("order_date");
		downloadtimes = 0;
		// expire
		if (expire_time.compareToIgnoreCase("not available") == 0) {
			isexpiry = true;
			myexpire_time = expire_time;
		} else {
			Date today = new Date();
			SimpleDateFormat date_format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			try {
				expire_date = date_format.parse(expire_time);
				myexpire_time = "Expiry date: " + SimpleDateFormat.getDateInstance(DateFormat.MEDIUM).format(expire_date);
				if (expire_date.before(today)) {
					isexpiry = true;
					myexpire_time = "not available";
				} else {
					isexpiry = false;
				}
			} catch (Exception e) {
				ADAHandler.Log("error on parse time in voucher " + e);				
			}
		}

	}
	
	public void removeRefreshview(ImageView imgview) {		
		voucher_img.removeLodingImageView(imgview);
	}
	
	public void loadImage(ImageView imgview) {		
		voucher_img.showOnViewImage(imgview);
	}
}
