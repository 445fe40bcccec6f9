package com.lannedor.deals;

import org.json.JSONArray;

/**
 * One deals region from the system data, with its deal counts and categories for the ADA tab and
 * the all-deals tab; active marks the region in use.
 */
public class DealsRegion {
	String name;
	int tid;
	String code;
	int all_sum;
	int ada_sum;
	JSONArray all_cates;
	JSONArray ada_cates;
	boolean active;
}
