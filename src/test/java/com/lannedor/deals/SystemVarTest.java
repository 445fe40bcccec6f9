/*
 * Loads hand-built region tabs into a fresh SystemVar and checks which region ends up active,
 * which one ADAHandler treats as current and what tid is saved under sysRegion. It also checks the
 * order in which queued system messages are handed out. Each load replaces ADAHandler's shared
 * SystemVar, so the cases in a test run one after another without seeing each other's picks.
 */
package com.lannedor.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

/** SystemVar's rules: regions merged from the two tabs, the region picked, the next system message. */
public class SystemVarTest extends AppTest {
	@Before
	public void handler() {
		// Called only for its side effect, since the result is discarded; the tests then read
		// ADAHandler's static fields such as sharedPref.
		ADAHandler.getInstance();
	}

	/** Reads the tabs as a fresh start does, with the region chosen before (or -1) and the phone's country. */
	static SystemVar load(int chosen, String country, JSONArray tabs) {
		// A new SystemVar and a cleared current region keep one load from seeing the region an
		// earlier load picked, which matters because the tests compare currentDealsRegion by
		// identity.
		SystemVar vars = ADAHandler.systemVar = new SystemVar();
		ADAHandler.currentDealsRegion = null;
		// -1 means no region was chosen before; a tid such as 1 is a choice, and the last case
		// below expects it to beat the country.
		vars.deal_region_id = chosen;
		vars.default_deal_region = country;
		vars.initRegins(tabs);
		return vars;
	}

	/**
	 * org.json accepts single quotes and unquoted keys, so this string parses; categories stays
	 * empty so only the region counts matter.
	 */
	static String region(String name, int tid, String code, int count) {
		return String.format("{name:'%s',tid:%d,code:'%s',count:%d,categories:[]}", name, tid, code, count);
	}

	/** The sysvar tabs: 0 the ADA tab, 1 the all-deals tab. */
	static JSONArray tabs(String ada, String all) throws Exception {
		return new JSONArray("[{regions:[" + ada + "]},{regions:[" + all + "]}]");
	}

	@Test
	public void regionsFromTheTwoTabs() throws Exception {
		JSONArray tabs = tabs(region("Vietnam", 4, "VN", 2) + "," + region("Singapore", 1, "SG", 3) + "," + region("Malaysia", 2, "MY", 0),
				region("Singapore", 1, "SG", 5) + "," + region("Malaysia", 2, "MY", 1) + "," + region("Thailand", 3, "TH", 0));
		// the country's region listed in the ADA tab only
		SystemVar vars = load(-1, "VN", tabs);
		assertTrue(vars.allregions.get("Vietnam").active);
		assertSame(vars.allregions.get("Vietnam"), ADAHandler.currentDealsRegion);
		// The picked region's tid is saved, 4 for Vietnam; the 0 passed here is only the default
		// for a missing key.
		assertEquals(4, ADAHandler.sharedPref.getInt("sysRegion", 0));
		// ada_sum takes the ADA tab's count, 3 for Singapore, while all_sum takes the all-deals
		// tab's 5, as checked below.
		assertEquals(3, vars.allregions.get("Singapore").ada_sum);

		// Lower-case "my" still picks Malaysia, so the country code is expected to match without
		// regard to case.
		vars = load(-1, "my", tabs);
		// Keys follow the all-deals tab's order, with Vietnam, found only in the ADA tab, after
		// them; Thailand is expected to be left out.
		assertEquals("[Singapore, Malaysia, Vietnam]", vars.allregions.keySet().toString());
		DealsRegion sg = vars.allregions.get("Singapore"), my = vars.allregions.get("Malaysia");
		assertEquals(5, sg.all_sum);
		assertEquals(2, vars.allregions.get("Vietnam").ada_sum);
		assertTrue(my.active);
		assertFalse(sg.active);
		assertEquals("Malaysia", vars.deal_region);
		assertSame(my, ADAHandler.currentDealsRegion);
		assertEquals(2, ADAHandler.sharedPref.getInt("sysRegion", 0));

		// a region chosen before wins over the phone's country
		vars = load(1, "MY", tabs);
		// deal_region_id 1 is Singapore's tid, so Singapore wins even though the phone says MY.
		assertTrue(vars.allregions.get("Singapore").active);
		assertFalse(vars.allregions.get("Malaysia").active);
		assertEquals("Singapore", vars.deal_region);
	}

	@Test
	public void singaporeFallback() throws Exception {
		// US matches no region code in either tab, so Singapore is expected as the fallback.
		SystemVar vars = load(-1, "US", tabs(region("Singapore", 1, "SG", 3), region("Malaysia", 2, "MY", 1) + "," + region("Singapore", 1, "SG", 5)));
		// The fallback also replaces the -1 in deal_region_id with Singapore's tid.
		assertEquals(1, vars.deal_region_id);
		assertEquals("Singapore", vars.deal_region);
		assertTrue(vars.allregions.get("Singapore").active);
		assertFalse(vars.allregions.get("Malaysia").active);
		assertSame(vars.allregions.get("Singapore"), ADAHandler.currentDealsRegion);
		assertEquals(1, ADAHandler.sharedPref.getInt("sysRegion", 0));
	}

	@Test
	public void nextSystemMessage() throws Exception {
		JSONArray msgs = new JSONArray("[{id:1,msg:'shown',date:''},{id:2,msg:'past',date:'20000101'},"
				+ "{id:3,msg:'future',date:'20991231'},{id:4,msg:'any time',date:'soon'}]");
		SystemVar vars = new SystemVar();
		// A sequence of 1 marks message id 1 as shown already, so it is never returned.
		vars.sysmsg_seq = 1;
		vars.initSysMsg(msgs);
		// Message 2, dated in 2000, is expected to be skipped as past, so message 3 comes first
		// and the sequence moves to its id; message 4's date, which is not a day, does not keep it
		// back.
		assertEquals("future", vars.getNextSysMsg().msg);
		assertEquals(3, vars.sysmsg_seq);
		assertEquals("any time", vars.getNextSysMsg().msg);
		assertNull(vars.getNextSysMsg());
		// Reloading keeps sysmsg_seq, so messages already handed out are not offered again.
		vars.initSysMsg(msgs);
		assertNull(vars.getNextSysMsg());
	}
}
