/*
 * Callbacks a search bar uses to report begin, cancel, text change, Go and button clicks.
 */
package com.lannedor.deals;

public interface MySearchBarDelegate 
{
	public void onBeginSearch();
	public void onCancelSearch();
	public void onChangeSearch(String search_keyword);
	public void onGoSearch(String search_keyword);
	public void onClickAcceBtn();
}
