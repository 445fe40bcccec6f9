/*
 * Exercises the launch and list screens against the local DealsServer. prefs reads the app's
 * shared preferences, and server reaches the server's static data by reflection so a test can
 * change what is served before the app asks for it. rows renders every adapter row to its title
 * text, dialog finds the showing alert, and tab switches tabs and settles. The tests cover launch
 * messages, saved sign-in, updates, network failure, lists, category and sort, refresh, search,
 * the keyword feed and the ad banner.
 */
package com.lannedor.deals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.DealsServer;

/** Launch, deal lists, category and sort, refresh, search, My Deal Feed, ad banner. */
public class ListJobsTest extends AppTest {
	static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** The server stand-in's data, to change what the server sends. */
	static JSONObject server() throws Exception {
		// The field is private and static. Tests edit the returned object in place before the
		// app's next request.
		Field f = DealsServer.class.getDeclaredField("data");
		f.setAccessible(true);
		return (JSONObject) f.get(null);
	}

	/** The rows a list shows, as the adapter draws them: deal titles, section or keyword headers. */
	static String rows(ListView lv) {
		// getView(i, null, lv) builds a fresh view for each row, so every row is read, not only
		// those laid out on screen. Deal rows carry deal_title and keyword rows carry bm_title.
		// Any other row is taken to be a TextView itself, such as a section header.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			TextView t = v.findViewById(R.id.deal_title);
			t = t != null ? t : v.findViewById(R.id.bm_title);
			s.append(t != null ? t.getText() : ((TextView) v).getText()).append('|');
		}
		return s.toString();
	}

	/** The alert dialog on top of the screen. */
	static AlertDialog dialog() {
		// Dialogs are visited in the order they were shown and the last showing AlertDialog is
		// kept, so the newest wins. Returns null when none is showing.
		AlertDialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog)
				top = (AlertDialog) d;
		return top;
	}

	static int color(View v) {
		// Assumes the tab background is a ColorDrawable; any other background throws
		// ClassCastException.
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	static DealsListActivity tab(AllDealsAsiaActivity tabs, int i) {
		tabs.tabHost.setCurrentTab(i);
		settle();
		return (DealsListActivity) currentTab(tabs);
	}

	@Test
	public void launchShowsTabsMessageAndSignsInAgain() throws Exception {
		// Saves an account with its password before launch so that the app signs in by itself.
		// After tab 1 is picked, it takes the selected color and tab 0 takes the other. The
		// server's message appears as a toast and its sequence number, 1, is stored.
		prefs("ADAdata").edit().putBoolean("saveAccount", true).putString("name", "alice@mail.example").putString("pwd", "alice123").commit();
		AllDealsAsiaActivity.checkMsg = false;
		AllDealsAsiaActivity tabs = launch();
		TabWidget w = tabs.getTabWidget();
		String labels = "";
		for (int i = 0; i < w.getChildCount(); i++)
			labels += ((TextView) w.getChildAt(i).findViewById(android.R.id.title)).getText() + "|";
		assertEquals("ADA Deals|All Deals|Search|Cart|Account|", labels);
		assertEquals(0xfffd8229, color(w.getChildAt(0)));
		tab(tabs, 1);
		assertEquals(0xfffd8229, color(w.getChildAt(1)));
		assertEquals(0xff121312, color(w.getChildAt(0)));
		assertEquals("Welcome to the deals portal!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs("ADAdata").getInt("sysMsgSeq", -1));
		assertTrue(ADAHandler.isLogin);
		assertEquals("11", ADAHandler.userAccount.uid);
		assertEquals(20, ADAHandler.userAccount.credit_balance);
		// the saved password gives way to the session, which signs in at the next start
		assertFalse(prefs("ADAdata").contains("pwd"));
		// freshApp clears the handler's statics but leaves shared preferences alone, so the second
		// launch signs in only from what the first one stored.
		freshApp();
		launch();
		assertTrue(ADAHandler.isLogin);
		assertEquals("11", ADAHandler.userAccount.uid);
	}

	@Test
	public void launchOffersNewVersion() throws Exception {
		// Raising the server's android_version to 1.1 makes the launch offer an update. Its
		// positive button starts a VIEW intent whose address ends with the app's package id.
		server().getJSONObject("vars").put("android_version", "1.1");
		AllDealsAsiaActivity.checkMsg = false;
		launch();
		AlertDialog d = dialog();
		assertEquals("A new version of the app is available. Update now?", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().endsWith("id=com.lannedor.deals"));
	}

	@Test
	public void launchWithoutNetworkRetriesOnOk() throws Exception {
		// The server is stopped before launch, so the first load fails with the connection dialog.
		// After restart, images is set to JSON null, so the retry still fails and didloaddata
		// stays false.
		DealsServer.stop();
		AllDealsAsiaActivity tabs = launch();
		AlertDialog d = dialog();
		assertEquals("Internet connection is down. Please try again shortly", shadowOf(d).getMessage());
		DealsServer.start();
		// an answer that can't be used fails like a lost connection: the next screen asks again
		Object images = server().get("images");
		server().put("images", JSONObject.NULL);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(ADAHandler.systemVar.didloaddata);
		server().put("images", images);
		// Pausing and resuming the tab screen brings the dialog back. With images restored, its OK
		// finishes the load, and a refresh then fills the first list with 3 deals.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(tabs);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(tabs);
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(ADAHandler.systemVar.didloaddata);
		DealsListActivity ada = (DealsListActivity) currentTab(tabs);
		ada.nav_bar.nav_action_Ibtn.performClick();
		settle();
		assertEquals(3, ada.dealListView.getAdapter().getCount());
	}

	@Test
	public void dealListsShowOwnAndAllDeals() throws Exception {
		// The first tab lists 3 deals of its own, and All Deals lists all 5. getChildAt(1) is the
		// laid-out Sushi Buffet row. An image width of 64 shows that the downloaded bitmap reached
		// the row.
		AllDealsAsiaActivity tabs = launch();
		DealsListActivity ada = (DealsListActivity) currentTab(tabs);
		assertEquals("ADA Deals", ada.nav_bar.nav_Title.getText());
		assertEquals("Free Coffee Tasting|Spa Massage 60 Minutes|Steak Dinner for Two|", rows(ada.dealListView));
		DealsListActivity all = tab(tabs, 1);
		assertEquals("Island Day Trip|Sushi Buffet|Free Coffee Tasting|Spa Massage 60 Minutes|Steak Dinner for Two|", rows(all.dealListView));
		View row = all.dealListView.getChildAt(1);
		assertEquals("$29.90", ((TextView) row.findViewById(R.id.deal_price)).getText());
		assertEquals("50%", ((TextView) row.findViewById(R.id.deal_discount)).getText());
		assertEquals("Sushi Go", ((TextView) row.findViewById(R.id.deal_merchant)).getText());
		assertEquals(64, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.deal_image)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void categoryAndSortPickedFromSpinners() throws Exception {
		// Item 1 of the category dialog and item 4 of the sort dialog leave three food deals,
		// cheapest first. The same order comes out of DealsArray with sort 4 and category 3.
		DealsListActivity all = tab(launch(), 1);
		all.cate_btn.performClick();
		shadowOf(dialog()).clickOnItem(1);
		settle();
		all.sorted_btn.performClick();
		shadowOf(dialog()).clickOnItem(4);
		settle();
		assertEquals("Food & Drinks", all.cate_btn.getText());
		assertEquals("Lowest Price", all.sorted_btn.getText());
		assertEquals("Free Coffee Tasting|Steak Dinner for Two|Sushi Buffet|", rows(all.dealListView));
	}

	@Test
	public void refreshLoadsDealsAgain() throws Exception {
		AllDealsAsiaActivity tabs = launch();
		DealsListActivity ada = (DealsListActivity) currentTab(tabs);
		// The title is changed on the server before the refresh. The refresh bar shows while the
		// load runs. Switching to tab 1 during that load registers the All Deals list in
		// waittingGrabDeals. Once settled, that queue is empty, the first list shows the new title
		// and the action button is back.
		server().getJSONArray("deals").getJSONObject(0).put("title", "Steak Dinner Deluxe");
		ada.nav_bar.nav_action_Ibtn.performClick();
		assertEquals(View.VISIBLE, ada.nav_bar.nav_refresh_bar.getVisibility());
		// the All Deals list asks while that load runs: it is told once, when the load ends
		tabs.tabHost.setCurrentTab(1);
		settle();
		assertTrue(ADAHandler.getInstance().waittingGrabDeals.isEmpty());
		assertEquals("Free Coffee Tasting|Spa Massage 60 Minutes|Steak Dinner Deluxe|", rows(ada.dealListView));
		assertEquals(View.VISIBLE, ada.nav_bar.nav_action_Ibtn.getVisibility());
	}

	@Test
	public void searchFiltersAndSavesKeywords() throws Exception {
		// With the search field focused, the list offers all 5 deals. "zzz" shows the no-result
		// text, and "SUSHI" matches regardless of case. GO saves the keyword. Saving "sushi"
		// afterwards adds nothing, so duplicates are found without regard to case. Tapping a
		// result also saves the typed "island" and starts the detail for deal 105.
		DealsListActivity feed = tab(launch(), 2);
		MySearchBar bar = feed.searchBar;
		bar.editText.requestFocus();
		assertEquals(5, feed.dealListView.getAdapter().getCount());
		bar.editText.setText("zzz");
		assertEquals(View.VISIBLE, bar.noresult_text.getVisibility());
		bar.editText.setText("SUSHI");
		assertEquals(View.GONE, bar.noresult_text.getVisibility());
		assertEquals("Sushi Buffet|", rows(feed.dealListView));
		bar.editText.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("[\"SUSHI\"]", prefs("BookMarker").getString("Bookmarker", null));
		bar.editText.setText("sushi");
		bar.editText.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("[\"SUSHI\"]", prefs("BookMarker").getString("Bookmarker", null));
		bar.editText.setText("island");
		feed.dealListView.performItemClick(null, 0, 0);
		assertEquals("105", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("deals_nid"));
		assertEquals("[\"SUSHI\",\"island\"]", prefs("BookMarker").getString("Bookmarker", null));
	}

	@Test
	public void dealFeedSectionsExpandEditAndHelp() throws Exception {
		// Two stored keywords start as collapsed headers, and "house" counts 3 deals. Clicking row
		// 1 expands it to its three deals and a second click collapses it. Expand opens all: 2
		// headers + 1 sushi + 3 house = 6 rows.
		prefs("BookMarker").edit().putString("Bookmarker", "[\"sushi\",\"house\"]").commit();
		DealsListActivity feed = tab(launch(), 2);
		ListView lv = feed.dealListView;
		ADANavBar nav = feed.nav_bar;
		assertEquals("sushi|house|", rows(lv));
		assertEquals("3", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.bm_deals_count)).getText());
		lv.performItemClick(null, 1, 1);
		assertEquals("sushi|house|Steak Dinner for Two|Spa Massage 60 Minutes|Free Coffee Tasting|", rows(lv));
		lv.performItemClick(null, 1, 1);
		assertEquals("sushi|house|", rows(lv));
		assertEquals("Expand", nav.nav_action_btn.getText());
		nav.nav_action_btn.performClick();
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("Collapse", nav.nav_action_btn.getText());
		// The left button enters edit mode (it then reads Done). Tapping row 0 removes "sushi"
		// from the list and from preferences. Clear empties both, shows the no-keyword text and
		// stores "[]", and the help button opens the how-to dialog.
		nav.nav_left_btn.performClick();
		assertEquals("Done", nav.nav_left_btn.getText());
		lv.performItemClick(null, 0, 0);
		assertEquals("house|", rows(lv));
		assertEquals("[\"house\"]", prefs("BookMarker").getString("Bookmarker", null));
		assertEquals("Clear", nav.nav_action_btn.getText());
		nav.nav_action_btn.performClick();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(View.VISIBLE, feed.nobookmark_text.getVisibility());
		assertEquals("[]", prefs("BookMarker").getString("Bookmarker", null));
		feed.searchBar.acce_btn.performClick();
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("How to use My Deal Feed?"));
	}

	@Test
	public void adBannerRotatesAndOpensItsLink() throws Exception {
		DealsListActivity ada = (DealsListActivity) currentTab(launch());
		assertEquals(View.VISIBLE, ada.adsBar.getVisibility());
		// First waits, in 100 ms steps for up to 6 s, for the banner to change. From that change,
		// the ad is the same 4 s later and has moved on 6 s later, so the period falls within that
		// gap. The index goes to 1 − shown and back, so two ads alternate. The shown bitmap is the
		// current ad's, and a tap opens its node page in WebActivity.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		SystemAds ads = ADAHandler.systemAds;
		int shown = ads.current_index;
		for (int i = 0; i < 60 && ads.current_index == shown; i++)
			main.idleFor(Duration.ofMillis(100));
		shown = ads.current_index;
		settle();
		main.idleFor(Duration.ofMillis(4000));
		assertEquals(shown, ads.current_index);
		main.idleFor(Duration.ofMillis(2000));
		assertEquals(1 - shown, ads.current_index);
		settle();
		main.idleFor(Duration.ofMillis(5000));
		settle();
		assertEquals(shown, ads.current_index);
		ImageView img = (ImageView) ada.adsBar.imgSwitcher.getCurrentView();
		assertSame(ads.getCurrentAds().webimage.image, ((BitmapDrawable) img.getDrawable()).getBitmap());
		ada.adsBar.imgSwitcher.performClick();
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.shop-portal.example/node/10" + (shown + 1), web.getStringExtra("web_url"));
	}
}
