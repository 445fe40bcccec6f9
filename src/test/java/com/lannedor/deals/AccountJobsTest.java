/*
 * Tests the account tab of the tab screen: sign-in, sign-out, password reset, web registration,
 * contact actions, and the region and notification-plan choices. Each test starts from account,
 * which opens the fifth tab, and presses buttons through click. Results are read from the latest
 * alert dialog or toast, from the next started intent, from shared preferences, from ADAHandler's
 * static state and from the rows that lists show.
 */
package com.lannedor.deals;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.urbanairship.push.PushManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in and out, reset password, web registration, contact links, region, plans. */
public class AccountJobsTest extends AppTest {
	/**
	 * Kept so tests can switch tabs and reach the other tab activities after account returns.
	 */
	AllDealsAsiaActivity tabs;

	AccountActivity account() throws Exception {
		tabs = launch();
		tabs.tabHost.setCurrentTab(4);
		settle();
		return (AccountActivity) currentTab(tabs);
	}

	/**
	 * Each click is followed by a settle, then two seconds of main-looper time, then another
	 * settle, so that work posted after the flip runs too.
	 */
	static void click(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
		// the panel flip runs its two half turns
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		settle();
	}

	static void signIn(AccountActivity a, String mail, String pwd) {
		a.login_address.setText(mail);
		a.login_pwd.setText(pwd);
		click(a, R.id.account_signin_btn);
	}

	static String message() {
		// Reads the most recently created alert dialog, so a test sees only the last message of a
		// sequence.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static Intent started() {
		// Pops the oldest started intent not yet read, so calls must follow the order in which the
		// app started activities.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The rows of a list as shown: deals by id, the rest by title, a check mark as + or -. */
	static String shown(AdapterView<?> list) {
		// Item text comes from the adapter's data. Check marks come only from child rows already
		// laid out, so a row that is off screen adds no mark.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Deal)
				s.append(((Deal) o).nid).append(',');
			else if (o instanceof CategoryItem)
				s.append(((CategoryItem) o).title).append(',');
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckedTextView check = list.getChildAt(i).findViewById(R.id.region_check);
			if (check != null)
				s.append(text(list.getChildAt(i).findViewById(R.id.region_title))).append(check.isChecked() ? "+," : "-,");
		}
		return s.toString();
	}

	@Test
	public void signIn() throws Exception {
		AccountActivity a = account();
		click(a, R.id.account_signin_btn);
		assertEquals("Please key in your account and password.", message());
		signIn(a, "alice@mail.example", "wrong");
		// A wrong password is reported by a toast, and the login panel stays up.
		assertEquals("Sorry, unrecognized email or password.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.loginPanel.getVisibility());
		signIn(a, "alice@mail.example", "alice123");
		assertEquals(View.GONE, a.loginPanel.getVisibility());
		assertEquals(View.VISIBLE, a.profilePanel.getVisibility());
		assertEquals("Welcome alice@mail.example", text(a.profile_userAddress));
		assertEquals("Your Credit Balance: ADA $20", text(a.account_userCredits));
		// the sign-in is kept as its session, not as the password
		assertFalse(ADAHandler.sharedPref.contains("pwd"));
		assertEquals(ADAHandler.sessionCookie.getValue(), ADAHandler.sharedPref.getString("sesValue", null));
	}

	@Test
	public void unknownEmailRegisters() throws Exception {
		AccountActivity a = account();
		// An email the server does not know is registered on the spot and signed in, with a
		// thank-you dialog.
		signIn(a, "carol@mail.example", "carol1");
		assertEquals("Thank you for registering. You can start shopping now!", message());
		assertEquals(View.VISIBLE, a.profilePanel.getVisibility());
		assertEquals("Welcome carol@mail.example", text(a.profile_userAddress));
	}

	@Test
	public void signOut() throws Exception {
		AccountActivity a = account();
		signIn(a, "bob@mail.example", "bob123");
		assertTrue(ADAHandler.sharedPref.getBoolean("saveAccount", false));
		// The nav bar action button signs out; afterwards the saved-account flag must be false and
		// the email field empty.
		click(a, R.id.nav_action_btn);
		assertFalse(ADAHandler.isLogin);
		assertEquals(View.VISIBLE, a.loginPanel.getVisibility());
		assertEquals(View.GONE, a.profilePanel.getVisibility());
		assertEquals("", text(a.login_address));
		assertFalse(ADAHandler.sharedPref.getBoolean("saveAccount", true));
		assertFalse(ADAHandler.sharedPref.contains("pwd"));
	}

	@Test
	public void resetPassword() throws Exception {
		AccountActivity a = account();
		// A value that is not an email address is refused first. A valid one asks for
		// confirmation, and only the positive button sends the reset.
		a.login_address.setText("bob");
		click(a, R.id.account_password_btn);
		assertEquals("Please key in your email address", message());
		a.login_address.setText("bob@mail.example");
		click(a, R.id.account_password_btn);
		assertEquals("Click \"Ok\" to reset bob@mail.example password.", message());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("Further instructions have been sent to bob@mail.example.", message());
	}

	@Test
	public void registerOnWebPage() throws Exception {
		AccountActivity a = account();
		click(a, R.id.account_register_btn);
		WebActivity web = next(WebActivity.class);
		// the WebView posts the form; the server answers with its session cookie and a redirect
		HttpURLConnection post = (HttpURLConnection) new URL(web.url).openConnection();
		// Redirects are not followed, so that the response's Set-Cookie and Location headers can
		// be read.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write("mail=dave%40mail.example&pass=dave1".getBytes());
		assertEquals(302, post.getResponseCode());
		CookieManager.getInstance().setCookie(web.url, post.getHeaderField("Set-Cookie"));
		String redirect = new URL(post.getURL(), post.getHeaderField("Location")).toString();
		// Returning true means the app handles the redirect itself; the asserts below check that
		// it signs in, closes the web screen and selects the first tab.
		assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, redirect));
		settle();
		assertTrue(ADAHandler.isLogin);
		assertTrue(web.isFinishing());
		assertEquals(0, tabs.tabHost.getCurrentTab());
		tabs.tabHost.setCurrentTab(4);
		settle();
		assertEquals("Welcome dave@mail.example", text(a.profile_userAddress));
		assertTrue(ADAHandler.sharedPref.getBoolean("viaSession", false));
	}

	@Test
	public void contactAndLinks() throws Exception {
		AccountActivity a = account();
		signIn(a, "alice@mail.example", "alice123");
		assertEquals("tel:+6560000000", text(a.hot_lineView));
		click(a, R.id.account_email_btn);
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"info@shop-portal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		click(a, R.id.account_call_btn);
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+6560000000", call.getDataString());
		click(a, R.id.account_like_btn);
		assertEquals("http://www.facebook.com/ExamplePage", started().getStringExtra("web_url"));
		click(a, R.id.account_earn);
		Intent earn = started();
		assertEquals(WebActivity.class.getName(), earn.getComponent().getClassName());
		assertEquals("http://www.shop-portal.example/invite", earn.getStringExtra("web_url"));
		// the page opens signed in: the WebView holds the session cookie that the server set
		Robolectric.buildActivity(WebActivity.class, earn).setup();
		// The first cookie in the shared store is the session cookie after sign-in. The WebView
		// must hold the same name and value for the invite URL.
		Cookie session = GrabData.cookieStore.getCookies().get(0);
		assertEquals("SESSdeals", session.getName());
		assertTrue(String.valueOf(CookieManager.getInstance().getCookie(earn.getStringExtra("web_url"))).contains("SESSdeals=" + session.getValue()));
		click(a, R.id.account_web_btn);
		Intent site = started();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.shop-portal.example", site.getDataString());
	}

	@Test
	public void setRegion() throws Exception {
		AccountActivity a = account();
		signIn(a, "alice@mail.example", "alice123");
		assertEquals("Set Deals Region: Singapore", text(a.profile_regionView));
		tabs.tabHost.setCurrentTab(1);
		settle();
		DealsListActivity all = (DealsListActivity) currentTab(tabs);
		// The all-deals tab lists the first region's five deals in descending id order.
		assertEquals("105,104,103,102,101,", shown(all.dealListView));
		tabs.tabHost.setCurrentTab(4);
		settle();
		click(a, R.id.profile_region);
		RegionsListActivity regions = next(RegionsListActivity.class);
		ListView list = regions.listRegionsView;
		assertEquals("Singapore+,Malaysia-,", shown(list));
		// Clicking row 1 selects the second region, and the check mark moves to it.
		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();
		assertEquals("Singapore-,Malaysia+,", shown(list));
		click(regions, R.id.nav_action_btn);
		assertTrue(regions.isFinishing());
		// Saving stores 2 under sysRegion and hides the first tab in the tab widget.
		assertEquals(2, ADAHandler.sharedPref.getInt("sysRegion", 0));
		assertEquals(View.GONE, tabs.tabHost.getTabWidget().getChildAt(0).getVisibility());
		tabs.tabHost.setCurrentTab(1);
		settle();
		// the reload rebuilds the tabs (for the cart icon), which selects the first tab again
		all = (DealsListActivity) tabs.getLocalActivityManager().getActivity("ALL DEALS");
		assertEquals("201,", shown(all.dealListView));
		// The category spinner now holds only the second region's category after the
		// all-categories entry.
		assertEquals("All Categories,Food & Drinks,", shown(all.cate_spinner));
		tabs.tabHost.setCurrentTab(4);
		settle();
		assertEquals("Set Deals Region: Malaysia", text(a.profile_regionView));
	}

	@Test
	public void notificationPlans() throws Exception {
		AccountActivity a = account();
		// Before sign-in, the push tags hold only the daily plan.
		assertEquals(new HashSet<String>(Arrays.asList("daily")), PushManager.shared().getTags());
		assertEquals("Deal alerts", text(a.profile_plan_label));
		signIn(a, "bob@mail.example", "bob123");
		click(a, R.id.profile_plan);
		PlansListActivity plans = next(PlansListActivity.class);
		ListView list = plans.listPlansView;
		assertEquals("Daily deals+,Weekly digest-,", shown(list));
		// Clicking the checked first row clears it, and clicking the second row checks it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		settle();
		assertEquals("Daily deals-,Weekly digest+,", shown(list));
		click(plans, R.id.nav_action_btn);
		assertTrue(plans.isFinishing());
		// Saving stores the plan key and replaces the push tags with it.
		assertEquals("weekly", ADAHandler.sharedPref.getString("notificationPlan", null));
		assertEquals(new HashSet<String>(Arrays.asList("weekly")), PushManager.shared().getTags());
	}
}
