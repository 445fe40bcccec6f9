/*
 * Flattens a list of section adapters into one ListView adapter, with a header row from the
 * headers adapter placed before each section's rows. addSection keeps the headers adapter and the
 * sections list in step, so header i belongs to section i. getSectionPath turns a flat position
 * into a section number and a row within that section, using -1 for the header. getView, getItem,
 * getItemViewType and isEnabled all route through getSectionPath. When collapsing is set up,
 * expandGroup holds each section's open state, copied from or written to ADAHandler.myBookmarkers
 * by index, and a closed section counts as its header row alone.
 */
package com.lannedor.deals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;
import java.util.LinkedList;

public class SeparatedListAdapter<T> extends BaseAdapter {

	/**
	 * Section adapters in display order; index i pairs with header i in customiseHeaders.
	 */
	public LinkedList<Adapter> sections;
	public static final int TYPE_SECTION_HEADER = 0;
	public ArrayAdapter<T> customiseHeaders = null;
	public Context currentContext;
	/**
	 * Open state per section, sized to the header count by initCollapasble or setupCollapsable,
	 * and read only while collapsable is true.
	 */
	public boolean[] expandGroup;
	boolean collapsable = false;
	/**
	 * When true, every child row reports view type 1 instead of a range of types per adapter.
	 */
	boolean sameChilder = true;
	public boolean headerClickable = false;
	/**
	 * When false, no header rows are counted or mapped, and the sections run back to back.
	 */
	public boolean showHeader = true;

	public SeparatedListAdapter(Context contex, ArrayAdapter<T> headers) {
		customiseHeaders = headers;
		sections = new LinkedList<Adapter>();
		currentContext = contex;
	}

	public void addSection(T header, Adapter adapter) {
		customiseHeaders.add(header);
		sections.add(adapter);
	}

	@Override
	public int getCount() {
		int total = 0;
		int i = 0;
		// Each section adds its rows plus one header, and a collapsed section adds only its
		// header. Example: sections of 3 and 2 rows with the second collapsed give 4 + 1 = 5.
		for (Adapter adapter : sections) {
			if (showHeader) {
				if (collapsable) {
					if (expandGroup[i]) {
						total += adapter.getCount() + 1;
					} else {
						total += 1;
					}
				} else {
					total += adapter.getCount() + 1;
				}
			} else {
				total += adapter.getCount();
			}

			i++;
		}
		return total;
	}

	/**
	 * Flips one section's open state and copies it onto the bookmark at the same index. On
	 * opening, it logs an Open_Keyword event with the bookmark title to Flurry and Google
	 * Analytics. It does nothing unless collapsing has been set up.
	 */
	public void changeCollapsable(int section) {
		if (this.collapsable) {
			expandGroup[section] = (!this.expandGroup[section]);
			ADAHandler.myBookmarkers.get(section).isopen = expandGroup[section];
			if (expandGroup[section] == true) {
				HashMap<String, String> ha_keyword = new HashMap<String, String>();
				ha_keyword.put("keyword", ADAHandler.myBookmarkers.get(section).title);
				FlurryAgent.logEvent("Open_Keyword", ha_keyword);
				
				EasyTracker easyTracker = EasyTracker.getInstance(currentContext);
				easyTracker.send(MapBuilder
						.createEvent("Open_Keyword", // Event category (required)
								"keyword", // Event action (required)
								ADAHandler.myBookmarkers.get(section).title, // Event
																			// label
								null // Event value
								).build());
				
				
			}

		}
	}

	/**
	 * Turns on collapsing with clickable headers and restores each section's open state from the
	 * bookmark at the same index, so myBookmarkers must hold at least as many entries as there are
	 * headers.
	 */
	public void initCollapasble() {
		collapsable = true;
		headerClickable = true;
		this.expandGroup = new boolean[this.customiseHeaders.getCount()];

		for (int i = 0; i < this.expandGroup.length; ++i) {
			this.expandGroup[i] = ADAHandler.myBookmarkers.get(i).isopen;
		}
	}

	/**
	 * Like initCollapasble, but forces every section open or closed and writes that state back to
	 * the bookmarks.
	 */
	public void setupCollapsable(boolean expand) {
		collapsable = true;
		headerClickable = true;
		this.expandGroup = new boolean[this.customiseHeaders.getCount()];

		for (int i = 0; i < this.expandGroup.length; ++i) {
			ADAHandler.myBookmarkers.get(i).isopen = expand;
			this.expandGroup[i] = expand;
		}
	}

	/**
	 * Empties headers and sections together so their indexes stay paired; expandGroup is left
	 * unchanged.
	 */
	public void clear() {
		customiseHeaders.clear();
		sections.clear();
	}

	/**
	 * Without headers, it subtracts each section's size until the position fits. With headers, the
	 * first slot of each section is its header (row -1), and slot n inside the section gives row n
	 * - 1. Example: sections of 3 and 2 rows, position 5: section 0 spans 4 slots, so n becomes 1
	 * in section 1, giving row 0.
	 */
	public SectionPath getSectionPath(int n) {
		SectionPath sh = new SectionPath();
		if (!showHeader) {
			int i = 0;
			for (Adapter adapter : sections) {
				sh.row = n;
				sh.sectionNum = i;
				int size = adapter.getCount();
				if (n < size) {
					return sh;
				}
				n -= size;
				i++;
			}
		} else {
			int i = 0;
			for (Adapter adapter : sections) {
				sh.row = n;
				sh.sectionNum = i;
				if (n == 0) {

					sh.row = -1;
					break;
				}
				int size = 0;
				// A collapsed section occupies only its header slot.
				if (collapsable && !expandGroup[i]) {
					size = 1;
				} else
					size = adapter.getCount() + 1;
				if (n < size) {
					sh.row = n - 1;
					break;
				}
				n -= size;
				i++;
			}
		}

		return sh;

	}

	/**
	 * Headers are type 0. With sameChilder every other row is type 1. Otherwise each section's
	 * types are offset by 1 plus the type counts of all earlier sections, e.g. a type-0 row in the
	 * second section, after a first section with one type, gets 2.
	 */
	@Override
	public int getItemViewType(int position) {
		SectionPath sh = getSectionPath(position);
		if (sh.row == -1)
			return TYPE_SECTION_HEADER;
		if (sameChilder)
			return 1;
		int baseViewTypePosition = 1;
		int i = 0;
		for (Adapter adapter : sections) {
			if (i == sh.sectionNum) {
				return baseViewTypePosition + adapter.getItemViewType(sh.row);
			}

			baseViewTypePosition += adapter.getViewTypeCount();

			i++;
		}
		return -1;
	}

	public int getViewTypeCount() {
		// Type 0 stays the header's even when headers are hidden, as getItemViewType counts from 1.
		int count = 1;
		if (!sameChilder) {
			for (Adapter adapter : sections) {
				count += adapter.getViewTypeCount();
			}
		} else
			count++;
		return count; // 1 section header + sum of all adapter view type counts.
	}

	/**
	 * Returns false only when headers are shown but not clickable, which makes ListView ask
	 * isEnabled row by row.
	 */
	public boolean areAllItemsEnabled() {
		boolean flag = true;
		if (showHeader)
			flag = headerClickable;
		return flag;
	}

	public boolean isEnabled(int position) {
		boolean flag;
		if (showHeader && getItemViewType(position) == TYPE_SECTION_HEADER)
			flag = headerClickable;
		else
			flag = true;
		return flag;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SectionPath sh = getSectionPath(position);
		return (sh.row == -1 ? customiseHeaders.getView(sh.sectionNum, convertView, parent) : sections.get(sh.sectionNum).getView(sh.row, convertView, parent));
	}

	public Object getItem(int position) {
		SectionPath sh = getSectionPath(position);
		return (sh.row == -1 ? customiseHeaders.getItem(sh.sectionNum) : sections.get(sh.sectionNum).getItem(sh.row));
	}

	public long getItemId(int position) {
		// The flat position doubles as the id, so ids move when sections are added or collapsed.
		return position;
	}
}
