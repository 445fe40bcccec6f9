/*
 * Bookmark row data holding a title, deal count and open flag, initially closed.
 */
package com.lannedor.deals;

public class BookMarker {
	
	public BookMarker(String title){
		this.title = title;
		isopen = false;
	}
	String title;
	int deals_sum;
	boolean isopen;
}
