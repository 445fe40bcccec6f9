/*
 * Checks the rules beneath the lists, using data loaded by launch or objects built by hand.
 * DealsArray sorts, filters, searches and groups deals into sections. SeparatedListAdapter maps
 * flat positions to section paths, and its collapsing follows the open flags in
 * ADAHandler.myBookmarkers. MyWebImage keeps the address set last, and SystemAds parses, rotates,
 * limits its show time and opens by link type.
 */
package com.lannedor.deals;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rules beneath the lists: DealsArray, SeparatedListAdapter sections, SystemAds. */
public class ListRulesTest extends AppTest {
	/**
	 * Joins the nids of arraylist in order, separated by spaces.
	 */
	static String nids(DealsListAdapter list) {
		String s = "";
		for (Deal d : list.arraylist)
			s += d.nid + " ";
		return s.trim();
	}

	static String path(SeparatedListAdapter<String> a, int n) {
		// Formats a position as "section,row", where row -1 is the section's header.
		SectionPath p = a.getSectionPath(n);
		return p.sectionNum + "," + p.row;
	}

	@Test
	public void dealsArraySortsFiltersSearchesAndGroups() throws Exception {
		// Each of the six sort modes, with category -1, orders all five deals as listed. Sort 4
		// with category 3 keeps three deals. Search ignores case and matches more than titles,
		// since merchant names find deals too. An empty keyword returns null, not an empty list.
		launch();
		String[] orders = {"105 104 103 102 101", "103 104 105 102 101", "103 104 102 101 105",
				"103 102 101 104 105", "103 101 104 102 105", "105 102 104 101 103"};
		for (int s = 0; s < 6; s++) {
			DealsArray a = new DealsArray(ADAHandler.AllDeals, s, -1);
			a.sortedFromArray(ADAHandler.allDealsArray);
			assertEquals(orders[s], nids(a.greatarray));
		}
		DealsArray food = new DealsArray(ADAHandler.AllDeals, 4, 3);
		food.sortedFromArray(ADAHandler.allDealsArray);
		assertEquals("103 101 104", nids(food.greatarray));

		DealsArray home = ADAHandler.myHomeDealsArray;
		assertEquals("105", nids(home.searchDeals("ISLAND DAY", false)));
		assertEquals("104", nids(home.searchDeals("sushi go", false)));
		assertEquals("105", nids(home.searchDeals("TripMart", false)));
		assertEquals("101", nids(home.searchDeals("at grill house", false)));
		assertEquals("102", nids(home.searchDeals("beauty", false)));
		assertNull(home.searchDeals("", false));

		// A new array starts with one section. With noGroup false, autoAddDeal moves deals 101 and
		// 104 into featuredarray. That gives two sections with the featured one first. Emptying
		// featuredarray drops back to a single section. The nearby list titles its sections by
		// distance.
		DealsArray g = new DealsArray(ADAHandler.AllDeals, 0, -1);
		assertEquals(1, g.getSectionNum());
		g.noGroup = false;
		for (Deal d : ADAHandler.allDealsArray.greatarray.arraylist)
			g.autoAddDeal(d);
		assertEquals("101 104", nids(g.featuredarray));
		assertEquals(2, g.getSectionNum());
		assertSame(g.greatarray, g.getSection(1));
		assertEquals("Featured deals of the day", g.getSectionTitle(0));
		assertEquals("Other Great Deals", g.getSectionTitle(1));
		g.featuredarray.clear();
		assertEquals(1, g.getSectionNum());
		assertSame(g.greatarray, g.getSection(0));
		assertEquals("Other Great Deals", g.getSectionTitle(0));
		DealsArray near = new DealsArray(ADAHandler.NearByDeals, 0, -1);
		assertEquals("<1 KILOMETRES AWAY|>1 KILOMETRES AWAY", near.getSectionTitle(0) + "|" + near.getSectionTitle(1));
	}

	@Test
	public void separatedListPathsWithCollapsedSections() {
		Application app = RuntimeEnvironment.getApplication();
		SeparatedListAdapter<String> a = new SeparatedListAdapter<String>(app, new ArrayAdapter<String>(app, R.layout.list_header_item));
		a.addSection("A", new ArrayAdapter<String>(app, R.layout.list_header_item, new String[] {"a0", "a1", "a2"}));
		a.addSection("B", new ArrayAdapter<String>(app, R.layout.list_header_item, new String[] {"b0", "b1"}));
		ADAHandler.myBookmarkers = new LinkedList<BookMarker>(Arrays.asList(new BookMarker("A"), new BookMarker("B")));
		assertEquals(7, a.getCount());
		assertEquals("1,-1 1,0", path(a, 4) + " " + path(a, 5));
		a.initCollapasble();
		assertEquals(2, a.getCount());
		assertEquals("0,-1 1,-1", path(a, 0) + " " + path(a, 1));
		a.changeCollapsable(1);
		assertTrue(ADAHandler.myBookmarkers.get(1).isopen);
		assertEquals(4, a.getCount());
		assertEquals("1,0 1,1", path(a, 2) + " " + path(a, 3));
		assertEquals("B b1", a.getItem(1) + " " + a.getItem(3));
		assertTrue(a.isEnabled(1));
		a.setupCollapsable(true);
		assertEquals(7, a.getCount());
		a.setupCollapsable(false);
		assertFalse(ADAHandler.myBookmarkers.get(1).isopen);
		assertEquals(2, a.getCount());
		a.showHeader = false;
		assertEquals(5, a.getCount());
		assertTrue(a.getItemViewType(3) < a.getViewTypeCount());
		assertEquals("1,0 b0", path(a, 3) + " " + a.getItem(3));
	}

	@Test
	public void webImageShowsTheUrlSetLast() throws Exception {
		// The address changes while the first download may still run. After settling, the image
		// must equal a separate download of b.png, and the view must show that bitmap, so the
		// earlier a.png result does not win.
		ADAHandler.getInstance();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		MyWebImage img = new MyWebImage(), last = new MyWebImage();
		img.setUrl("https://www.shopnest.example/a.png");
		img.showOnViewImage(view);
		// a new address while the first download still runs
		img.setUrl("https://www.shopnest.example/b.png");
		img.showOnViewImage(view);
		last.setUrl("https://www.shopnest.example/b.png");
		last.grabImage();
		settle();
		assertTrue(img.image.sameAs(last.image));
		assertSame(img.image, ((BitmapDrawable) view.getDrawable()).getBitmap());
	}

	@Test
	public void systemAdsRotateWithinBudgetAndOpenByLinkType() throws Exception {
		// The third entry has no image, so only two ads are kept. A rotatetime of 0 becomes 1000.
		// nextAds wraps from 1 back to 0.
		SystemAds ads = new SystemAds();
		ads.initJsonData(new JSONObject("{switch:'True',linktype:1,duration:2,rotatetime:0,url:["
				+ "{link:'https://ads.example/1',image:'a1.png'},{image:'a2.png'},{link:'https://ads.example/3'}]}"));
		assertEquals(2, ads.adslist.size());
		assertEquals(1000, ads.rotatetime);
		ads.nextAds();
		assertEquals(1, ads.current_index);
		ads.nextAds();
		assertEquals(0, ads.current_index);

		// startAds stays true 1.5 s after the start and turns false at 2.5 s, which fits a
		// duration of 2 seconds. resetShowTime restarts the budget, and once the time is used up,
		// stopAds keeps it false.
		assertTrue(ads.startAds());
		ads.starttime -= 1500;
		assertTrue(ads.startAds());
		ads.starttime -= 1000;
		assertFalse(ads.startAds());
		ads.resetShowTime();
		assertTrue(ads.startAds());
		ads.starttime -= 2500;
		ads.stopAds();
		assertFalse(ads.startAds());

		ADAHandler.getInstance();
		// onClickAds needs a current activity to start from. Link type 1 opens the link with
		// ACTION_VIEW, and type 0 opens it in WebActivity as web_url. The final null shows that
		// neither the type 2 click nor the second ad, which has no link, started anything.
		ADAHandler.currentActivity = Robolectric.buildActivity(Activity.class).get();
		ads.onClickAds();
		Intent out = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://ads.example/1", out.getAction() + " " + out.getDataString());
		ads.linktype = 0;
		ads.onClickAds();
		assertEquals("https://ads.example/1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("web_url"));
		ads.linktype = 2;
		ads.onClickAds();
		ads.linktype = 0;
		ads.nextAds();
		ads.onClickAds();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
