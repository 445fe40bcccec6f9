/*
 * Checks how Deal.initData turns the server's JSON into display fields. parse makes sure the
 * shared ADAHandler exists, then fills a new Deal from the JSON text. The tests cover price,
 * discount and saving strings, end-time parsing, and attributes that arrive Base64-encoded.
 */
package com.lannedor.deals;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;

/** The rules of parsing a deal from the server's JSON. */
public class DealRulesTest extends AppTest {
	/**
	 * The test JSON uses single quotes and unquoted keys, which org.json's lenient parser accepts.
	 */
	static Deal parse(String json) throws Exception {
		ADAHandler.getInstance();
		Deal deal = new Deal();
		deal.initData(new JSONObject(json));
		return deal;
	}

	@Test
	public void priceDiscountAndSaving() throws Exception {
		// 25 out of 50 gives 50% and a saving of $25. "FREE" parses to a price of 0, so the
		// discount is 100% and the saving is the full $20.
		Deal paid = parse("{currency:'$',sell_price:'25.00',original_price:'50.00'}");
		assertEquals("$25.00", paid.saleprice);
		assertEquals("$50.00", paid.originalprice);
		assertEquals("50%", paid.discount);
		assertEquals("$25", paid.saving);
		Deal free = parse("{currency:'$',sell_price:'FREE',original_price:'20.00'}");
		assertEquals(0f, free.fprice, 0);
		assertEquals("FREE", free.saleprice);
		assertEquals("100%", free.discount);
		assertEquals("$20", free.saving);
	}

	@Test
	public void endTimeAllDayMeansTheEndOfThatDay() throws Exception {
		// "All day" is read as 23:59 on that date, and end_time is the same instant in seconds,
		// hence the division by 1000. The expected values are built in the JVM's default time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Deal allDay = parse("{deal_end_time:'Sun, 2030-12-29 (All day)'}");
		assertEquals(format.parse("2030-12-29 23:59"), allDay.deal_end_date);
		assertEquals(format.parse("2030-12-29 23:59").getTime() / 1000, allDay.end_time);
		assertEquals(format.parse("2030-10-31 18:00"), parse("{deal_end_time:'Thu, 2030-10-31 18:00'}").deal_end_date);
	}

	@Test
	public void attributesStartAtTheirDefaultOption() throws Exception {
		String size = "{attributes:{'7':{aid:'7',label:'Size',default_option:'2',options:[{oid:'1',name:'Regular',price:0},{oid:'2',name:'Large',price:5.5}]}}}";
		// The attribute field holds Base64 of a JSON object whose attributes are keyed by id.
		// default_option '2' names oid 2, which sits at list index 1, so the default price is 5.5
		// and the default message is "Size: Large(+$5.50)". An option priced 0 shows its name
		// alone.
		Deal deal = parse("{currency:'$',sell_price:'10',attribute:'" + Base64.getEncoder().encodeToString(size.getBytes()) + "'}");
		Deal.Attribute attr = deal.attrilist.get(0);
		assertEquals("7", attr.aid);
		assertEquals(1, attr.default_index);
		assertEquals("2", attr.default_oid);
		assertEquals(5.5f, attr.default_price, 0);
		assertEquals("Size: Large(+$5.50)", attr.default_msg);
		assertEquals("Regular", attr.options.get(0).pickString);
	}
}
