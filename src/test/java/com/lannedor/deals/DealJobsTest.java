/*
 * Drives the deal screens through the launched app, the way a user would. openDeal launches the
 * app, taps the matching row in the first tab's list and builds the detail screen from the intent
 * that the tap started. options builds on openDeal: it signs in on the Account screen and then
 * reaches the options screen. Each test acts on a screen and checks what it shows or starts. The
 * message and click helpers act on the latest alert dialog, and page fetches what the local
 * DealsServer returns for an address.
 */
package com.lannedor.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** A deal's detail, map and share, then buying it: options, redeem, pay, cart. */
public class DealJobsTest extends AppTest {
	/** Taps the deal in the ADA Deals list and opens the detail screen it starts. */
	static ActivityController<DealDetailActivity> openDeal(String nid) throws Exception {
		// After launch, the current tab is the first one, so the cast to DealsListActivity holds.
		// The loop clicks every row whose item is a Deal with this nid and skips header rows,
		// which hold other objects.
		ListView list = ((DealsListActivity) currentTab(launch())).dealListView;
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Deal && ((Deal) list.getItemAtPosition(i)).nid.equals(nid))
				list.performItemClick(null, i, i);
		// Robolectric does not open a started screen by itself, so the started intent is taken and
		// built here. The controller is returned instead of the activity so that callers can pause
		// and resume the detail screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<DealDetailActivity> detail = Robolectric.buildActivity(DealDetailActivity.class, intent).setup();
		settle();
		return detail;
	}

	/** Signed out, Buy on deal 101 asks to sign in; signing in on the Account screen goes on to the options. */
	static DealAttriActivity options() throws Exception {
		// Pausing the detail before the Account screen opens, and resuming it once that screen has
		// finished, repeats the lifecycle the system would run. By the time next is called, the
		// options screen must already have been started.
		ActivityController<DealDetailActivity> detail = openDeal("101");
		detail.get().pricebtn.performClick();
		assertEquals("Please login before you buy", message());
		click(AlertDialog.BUTTON_POSITIVE);
		detail.pause();
		AccountActivity account = next(AccountActivity.class);
		account.login_address.setText("alice@mail.example");
		account.login_pwd.setText("alice123");
		account.findViewById(R.id.account_signin_btn).performClick();
		settle();
		// isFinishing shows that the sign-in succeeded and that the Account screen closed itself.
		assertTrue(account.isFinishing());
		detail.resume();
		return next(DealAttriActivity.class);
	}

	/**
	 * Reads the most recently created alert dialog, so it must be called right after the step that
	 * shows the dialog it checks.
	 */
	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void click(int button) {
		// Settles after the click because a dialog button may start requests, and the next
		// assertion reads their results.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The page the server sends for an address, as the WebView would load it. */
	static String page(String url) throws Exception {
		// The page is fetched over a plain URL so the server's content can be checked without a
		// WebView rendering it. The bytes are decoded with the platform's default charset.
		return new String(new URL(url).openStream().readAllBytes());
	}

	/**
	 * Sale price $25.00 out of $50.00 gives 50% off and a saving of $25, shown without decimals.
	 * The timer must be two digits each for hours, minutes and seconds. Each of the four section
	 * buttons loads HTML into the WebView that contains its own text. Only the merchant section,
	 * index 3, shows the map panel.
	 */
	@Test
	public void detailShowsTheFullDeal() throws Exception {
		DealDetailActivity d = openDeal("101").get();
		assertTrue(d.deal.fullData);
		assertEquals("$25.00", text(d.pricebtn));
		assertEquals("50%", text(d.discountView));
		assertEquals("$25", text(d.savingView));
		assertEquals("12 BOUGHT", text(d.sellnumView));
		assertTrue(text(d.timerView).matches("\\d\\dH \\d\\dM \\d\\dS"));
		String[] shown = {"Two ribeye steaks", "Reservation required", "A dinner for two", "Grill House, 10 Orchard Road"};
		View[] sections = {d.hightlightbtn, d.conditionsbtn, d.detailbtn, d.merchantbtn};
		for (int i = 0; i < 4; i++) {
			sections[i].performClick();
			assertTrue(shadowOf(d.webView).getLastLoadDataWithBaseURL().data.contains(shown[i]));
			assertEquals(i == 3 ? View.VISIBLE : View.GONE, d.mapPanel.getVisibility());
		}
	}

	/**
	 * The map panel appears only after the merchant section is chosen, so that click comes first.
	 * The map's first overlay must hold exactly one pin, and tapping pin 0 starts the detail for
	 * deal 101 again.
	 */
	@Test
	public void mapShowsTheDealPinThatOpensItsDeal() throws Exception {
		DealDetailActivity d = openDeal("101").get();
		d.merchantbtn.performClick();
		d.mapPanel.performClick();
		DealsMapActivity map = next(DealsMapActivity.class);
		MapPinsOverlay pins = (MapPinsOverlay) map.mMapView.getOverlays().get(0);
		assertEquals(1, pins.size());
		pins.onTap(0);
		assertEquals("101", next(DealDetailActivity.class).deal.nid);
	}

	/**
	 * The share button starts a chooser that wraps the real share intent, so the subject, the text
	 * (the title plus the deal's link) and sms_body are read from the inner intent.
	 */
	@Test
	public void shareOffersTheDealLink() throws Exception {
		openDeal("101").get().nav_bar.nav_action_Ibtn.performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share On:", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("A great deal for you", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Steak Dinner for Two http://link.example/node/101", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Check out this deal http://link.example/node/101", share.getStringExtra("sms_body"));
	}

	/**
	 * The quantity spinner offers 20 entries, and child 1 of the attributes panel is the Size row.
	 * Worked example: picking index 1 (quantity 2) and Large (+5.50) gives (25.00 + 5.50) × 2 =
	 * 61.00 for both subtotal and total. The credits allowed go from $5 at quantity 1 to $10 at
	 * quantity 2.
	 */
	@Test
	public void buyOffersQuantityOptionsAndTotals() throws Exception {
		DealAttriActivity o = options();
		assertEquals("Total Payable: $25.00", text(o.price_text));
		assertEquals(20, o.qtybtn.getCount());
		DealAttriItem size = (DealAttriItem) o.attributes_panel.getChildAt(1);
		assertEquals("Size: Regular", text(size.title));
		o.qtybtn.setSelection(1);
		size.spinner.setSelection(1);
		settle();
		assertEquals("You may use $10 credits", text(o.creditsAllow_text));
		assertEquals("Size: Large(+$5.50)", text(size.title));
		assertEquals("Subtotal: $61.00", text(o.subprice_text));
		assertEquals("Total Payable: $61.00", text(o.price_text));
	}

	/**
	 * Applying the credits gives 25.00 − 5.00 = 20.00. An unknown code gets the invalid message,
	 * and TENOFF applies $2.50. The final 22.50 is 25.00 − 2.50 alone, so after the coupon the
	 * earlier credits no longer count.
	 */
	@Test
	public void redeemAppliesCreditsOrCoupons() throws Exception {
		DealAttriActivity o = options();
		assertEquals("You may use $5 credits", text(o.creditsAllow_text));
		o.creditCheck.performClick();
		settle();
		assertEquals("$5.00 have been applied.", message());
		assertEquals("Total Payable: $20.00", text(o.price_text));
		String[] codes = {"NOSUCH", "This coupon code or credits is invalid. Please check it again.", "TENOFF", "$2.50 have been applied."};
		for (int i = 0; i < 4; i += 2) {
			o.couponInput.setText(codes[i]);
			o.findViewById(R.id.attri_coupon_apply).performClick();
			settle();
			assertEquals(codes[i + 1], message());
		}
		assertEquals("Total Payable: $22.50", text(o.price_text));
	}

	/**
	 * Buy is clicked with the default locale set to GERMANY and restored in finally, so later code
	 * sees the original locale. The URL must still carry cart_total=25.00 with a point, so the
	 * amount does not take the German decimal comma. onPageStarted is called directly because the
	 * WebView does not navigate under Robolectric. Pass 0 feeds the PayPal cancel address. Pass 1
	 * feeds checkout complete, which thanks the user, and its OK switches the root tabs to index 4
	 * (Account). In both passes the pay screen finishes.
	 */
	@Test
	public void payPageCancelsOrThanks() throws Exception {
		DealAttriActivity o = options();
		for (int i = 0; i < 2; i++) {
			Locale locale = Locale.getDefault();
			Locale.setDefault(Locale.GERMANY);
			try {
				o.findViewById(R.id.attri_buy_btn).performClick();
			} finally {
				Locale.setDefault(locale);
			}
			WebActivity pay = next(WebActivity.class);
			String url = shadowOf(pay.webView).getLastLoadedUrl();
			assertTrue(url.contains("&cart_total=25.00&"));
			assertTrue(page(url).contains("Added Steak Dinner for Two to your cart."));
			WebViewClient client = shadowOf(pay.webView).getWebViewClient();
			client.onPageStarted(pay.webView, "https://www.shop-portal.example/" + (i == 0 ? "uc_paypal/wps/cancel" : "checkout/complete"), null);
			if (i == 1) {
				assertEquals("Thank you for your purchase. You can check your vouchers now.", message());
				click(AlertDialog.BUTTON_POSITIVE);
				assertEquals(4, ADAHandler.rootActivity.tabHost.getCurrentTab());
			}
			assertTrue(pay.isFinishing());
		}
	}

	/**
	 * Tab 3 is Cart. Its icon is checked by resource id before and after adding, and it changes
	 * from tab_cart to tab_cart_with_deals. The positive answer to "Continue Shopping?" closes the
	 * options screen.
	 */
	@Test
	public void addToCartSwitchesTheCartIcon() throws Exception {
		DealAttriActivity o = options();
		ImageView icon = ADAHandler.rootActivity.tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.icon);
		assertEquals(R.drawable.tab_cart, shadowOf(icon.getDrawable()).getCreatedFromResId());
		o.findViewById(R.id.add_cart_btn).performClick();
		settle();
		assertEquals("Added to Cart\nContinue Shopping?", message());
		icon = ADAHandler.rootActivity.tabHost.getTabWidget().getChildAt(3).findViewById(android.R.id.icon);
		assertEquals(R.drawable.tab_cart_with_deals, shadowOf(icon.getDrawable()).getCreatedFromResId());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(o.isFinishing());
	}

	@Test
	public void cartTabShowsTheCartPage() throws Exception {
		// The Cart tab hosts a WebActivity rather than a list. A cancel address reaching its
		// WebViewClient reloads the cart address, which carries the app version and
		// ada_app=android as query parameters.
		AllDealsAsiaActivity tabs = launch();
		tabs.tabHost.setCurrentTab(3);
		settle();
		WebActivity cart = (WebActivity) currentTab(tabs);
		assertEquals("Cart", text(cart.nav_bar.nav_Title));
		assertTrue(page(shadowOf(cart.webView).getLastLoadedUrl()).contains("Your cart is empty."));
		// a payment cancelled inside the tab comes back to the cart
		shadowOf(cart.webView).getWebViewClient().onPageStarted(cart.webView, "https://www.shop-portal.example/uc_paypal/wps/cancel", null);
		String back = shadowOf(cart.webView).getLastLoadedUrl();
		assertEquals("https://www.shop.example/cart?ver=android_" + ADAHandler.appVersion + "&ada_app=android", back);
		assertTrue(page(back).contains("Your cart is empty."));
	}
}
