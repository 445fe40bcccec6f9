/*
 * Checks rules that need little of the running app: how Voucher reads its expiry and title, and
 * that ReminderActivity accepts only dates between now and the voucher's expiry. It also checks
 * the URLs GrabData builds for each kind of request and that GrabData's errors reach an alert on
 * screen. Expiry times are built relative to the current clock, so the expected outcomes hold on
 * any day.
 */
package com.lannedor.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.DealsServer;

public class VoucherRulesTest extends AppTest {
	static Voucher voucher(String expiry, String title) throws Exception {
		Voucher v = new Voucher("7001");
		// initData reads the ids, title and expiry from this JSON; the title is expected with HTML
		// entities decoded, as the first case shows.
		v.initData(new JSONObject().put("order_id", "9101").put("order_product_id", "101").put("title", title).put("expiry", expiry));
		return v;
	}

	static String inHours(int hours) {
		Calendar c = Calendar.getInstance();
		// Times relative to now keep the expired and still-valid cases right whenever the test
		// runs.
		c.add(Calendar.HOUR_OF_DAY, hours);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
	}

	static String lastMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void voucherExpiry() throws Exception {
		// An expiry that is not a date is treated as expired and shown as not available.
		Voucher v = voucher("not available", "Fish &amp; Chips");
		assertTrue(v.isexpiry);
		assertEquals("not available", v.myexpire_time);
		assertEquals("Fish & Chips", v.title);
		// An hour in the past is expired too, while an hour ahead is not.
		v = voucher(inHours(-1), "x");
		assertTrue(v.isexpiry);
		assertEquals("not available", v.myexpire_time);
		v = voucher("2030-12-29 23:59", "x");
		assertFalse(v.isexpiry);
		assertEquals("Expiry date: Dec 29, 2030", v.myexpire_time);
		assertFalse(voucher(inHours(1), "x").isexpiry);
	}

	@Test
	public void reminderOnlyBetweenNowAndExpiry() throws Exception {
		ADAHandler.getInstance();
		Voucher v = voucher(inHours(10 * 24), "Steak");
		ADAHandler.allVouchers.put(v.unique_id, v);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ReminderActivity.class).putExtra("voucher_nid", "7001")
				.putExtra("change_check", true);
		ReminderActivity reminder = Robolectric.buildActivity(ReminderActivity.class, open).setup().get();
		Calendar day = Calendar.getInstance();
		AlarmManager am = (AlarmManager) reminder.getSystemService(Context.ALARM_SERVICE);
		// A day before today and a day after the ten-day expiry are both expected to be refused
		// with a toast, leaving the screen open and no alarm set.
		for (int shift : new int[] {-1, 11}) {
			// 86400000 ms is one day, so the shift counts whole days from now.
			day.setTimeInMillis(System.currentTimeMillis() + shift * 86400000L);
			VoucherJobsTest.pickDate(reminder, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
			reminder.findViewById(R.id.nav_action_btn).performClick();
			assertEquals("The reminder date is not available", ShadowToast.getTextOfLatestToast());
			assertFalse(reminder.isFinishing());
			assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		}
		// Nine days ahead falls inside the window, so the reminder is saved and exactly one alarm
		// is set.
		day.setTimeInMillis(System.currentTimeMillis() + 9 * 86400000L);
		VoucherJobsTest.pickDate(reminder, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		reminder.findViewById(R.id.nav_action_btn).performClick();
		assertTrue(reminder.isFinishing());
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void grabDataUrls() throws Exception {
		ADAHandler.getInstance();
		String site = "https://www.shop-portal.example/";
		// A relative path gets the site base in front of it.
		assertEquals(site + "user_mobi_order/11/x?ver=android_1.0", new GrabData(5, "user_mobi_order/11/x?ver=android_1.0", false).url);
		// A full URL is kept as given.
		assertEquals("https://www.dealsportal.example/cart", new GrabData(2, "https://www.dealsportal.example/cart").url);
		GrabData g = new GrabData(7, "ada.request_password", null, false);
		// When a method name is given, the request goes to the JSON-RPC endpoint and the name is
		// kept in method.
		assertEquals(site + "services/json-rpc", g.url);
		assertEquals("ada.request_password", g.method);
		// Each set call replaces url on the same object: region 2's feed, then deal 101, then the
		// cart clearing.
		g.setDealsArray(null, 2);
		assertEquals(site + "api/main-feed/2/json?ver=android_1.0", g.url);
		Deal deal = new Deal();
		deal.nid = "101";
		g.setDealDetail(deal);
		assertEquals(site + "api/node/101?ver=android_1.0", g.url);
		g.clearCart();
		assertEquals(site + "api/mobile/clear_cart?ver=android_1.0", g.url);
		g = new GrabData(null);
		g.setVouderPDF("9001", "101");
		assertEquals(site + "download_evoucher/9001/101?ver=android_1.0", g.url);
		// The local file name carries the order id, which the PDF tests match on.
		assertTrue(g.fileName.endsWith("voucher_9001.pdf"));
	}

	@Test
	public void grabDataErrorsReachTheScreen() throws Exception {
		launch();
		boolean[] ok = {true};
		GrabData rpc = new GrabData(7, "no.such.method", null, true);
		// ok starts true so a false afterwards proves the listener ran and reported the request as
		// failed.
		rpc.donelistener = (grab, finish) -> ok[0] = finish;
		rpc.execute();
		settle();
		// The JSON-RPC error message from the server is expected on screen unchanged.
		assertEquals("Method not found: no.such.method", lastMessage());
		assertFalse(ok[0]);
		new GrabData(2, "no/such/page").execute();
		settle();
		// An unknown path is reported with its HTTP status line.
		assertEquals("The server answered 404 Not Found", lastMessage());
		DealsServer.stop();
		new GrabData(2, "api/sysvar?ver=android_1.0").execute();
		settle();
		// With the server stopped the connection fails, and the network error message from the
		// system vars is shown instead.
		assertEquals(ADAHandler.systemVar.network_error_msg, lastMessage());
	}
}
