/*
 * Holds one list of deals split between a featured adapter and a regular adapter, plus category
 * items, and serves them as sections to a list view. Deals arrive by paging (getPage, autoAddDeal,
 * finishAddPageDeals), by filtering the global ADAHandler.allDealsArray (resetDataFromAllArray,
 * sortedFromArray, searchDeals), or by regrouping on distance (updateLocation). getSectionNum sets
 * onlyfirst and hidefirst, which getSection and getSectionTitle then read, so it has to run before
 * them. finishAddPageDeals and initCategoryTitle clear needReload and set forceRelist.
 */
package com.lannedor.deals;

import android.annotation.SuppressLint;
import android.location.Location;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class DealsArray {
	
	int deals_type;
	int deals_sorted;
	int deals_category;
	
	boolean noGroup;
	
	DealsListAdapter featuredarray = new DealsListAdapter();
	DealsListAdapter greatarray = new DealsListAdapter();
	
	CateItemsAdapter cateitemarray = new CateItemsAdapter();
	
	int max_deals;
	String category_name;
	
	Location lastlocation;
	
	boolean onlyfirst;
	boolean hidefirst;
	
	int deals_nextpage;
	int deals_page;
	
	boolean inSearch;
	
	/**
	 * Includes the category items along with both deal adapters.
	 */
	public int getAllCount(){
		return featuredarray.getCount() + greatarray.getCount() + cateitemarray.getCount();
	}
	
	boolean needReload;
	boolean isHome;
	
	boolean iscategoryname;
	
	/**
	 * Page 0 restarts paging: deals_page -1 marks that no page is loaded and needReload is raised.
	 * Any other number only sets the next page, which finishAddPageDeals later copies into
	 * deals_page.
	 */
	public void getPage(int pagenum){
		if(pagenum == 0){
			this.deals_page = -1;
			this.deals_nextpage = 0;
			needReload = true;
		}
		else
			this.deals_nextpage = pagenum;
	}
	
	/**
	 * Near-by lists show distances and group into two sections; every other type starts as one
	 * ungrouped section.
	 */
	public DealsArray(int type, int sorted, int category) {
		this.deals_type = type;
		this.deals_sorted = sorted;
		this.deals_category = category;
		noGroup=true;
		if(this.deals_type == ADAHandler.NearByDeals){
			featuredarray.showDistance=true;
			greatarray.showDistance=true;
			noGroup=false;
		}
		
		iscategoryname=false;
		resetDeals();
	}
	
	/**
	 * Clears both deal adapters but leaves cateitemarray as it is.
	 */
	public void resetDeals(){
		onlyfirst=false;
		hidefirst=false;
		featuredarray.clear();
		greatarray.clear();
		this.getPage(0);
	}
	
	public void finishAddPageDeals(){
		this.deals_page=this.deals_nextpage;
		needReload = false;
		forceRelist = true;

	}
	
	/**
	 * A null deal is ignored. Only grouped lists that are not near-by split deals on the featured
	 * flag; ungrouped and near-by lists put every deal into greatarray.
	 */
	public void autoAddDeal(Deal deal){
		if(deal != null){
			if(this.noGroup){
				greatarray.add(deal);
			}
			else if(this.deals_type == ADAHandler.NearByDeals){
				greatarray.add(deal);
			}
			else{
				 if(deal.featured){
					 featuredarray.add(deal);
				 }
				 else{
					 greatarray.add(deal);
				 }
			}
		}
	}
	
	class DistanceComparator implements Comparator<Deal>{
		public int compare(Deal object1, Deal object2) {
			if(object1.distance < object2.distance)	return -1;
			else if(object1.distance > object2.distance)	return 1;
			else 	return 0;
		} 
	}
	
	/**
	 * Merges both adapters, recomputes each distance and sorts in ascending order; deals closer
	 * than 1 go to featuredarray and the rest to greatarray. For example, distances 0.4, 2.0 and
	 * 0.9 give featured [0.4, 0.9] and great [2.0].
	 */
	public void updateLocation(Location lastLocation){
		LinkedList<Deal> temparay = new LinkedList<Deal>();
		
		temparay.addAll(featuredarray.arraylist);
		temparay.addAll(greatarray.arraylist);
		this.lastlocation = lastLocation;
		for(Deal deal : temparay){
			deal.updateDistance(lastLocation);
		}
		
		Collections.sort(temparay, new DistanceComparator());
		
		featuredarray.clear();
		greatarray.clear();
		
		for(Deal aDeal : temparay){
			if(aDeal.distance < 1)featuredarray.add(aDeal);
			else greatarray.add(aDeal);
		}
	}
	
	boolean forceRelist;
	
	/**
	 * Rebuilds from the global list: OurDeals keeps only own deals, NearByDeals keeps only deals
	 * with a location, and other types add none. HomeDeals also refreshes the bookmarks, and
	 * finishAddPageDeals then records page 0 as loaded.
	 */
	public void resetDataFromAllArray(){
		this.resetDeals();
		DealsArray allArrays = ADAHandler.allDealsArray;
		LinkedList<Deal> alllist = new LinkedList<Deal>();
		alllist.addAll(allArrays.featuredarray.arraylist);
		alllist.addAll(allArrays.greatarray.arraylist);
		
		for(Deal deal : alllist){
    		if(this.deals_type == ADAHandler.OurDeals){
    			if(deal.isowndeal)autoAddDeal(deal);
    		}
    		else if(this.deals_type == ADAHandler.NearByDeals && deal.islocation){
    			autoAddDeal(deal);
    		}
    	}
		
		if(this.deals_type == ADAHandler.HomeDeals)this.rebuildBookmarkerArray();
		
		this.finishAddPageDeals();
	}
	
	/**
	 * Reruns each bookmark's title through searchDeals without saving a new bookmark and copies
	 * the matches into that bookmark's adapter. deals_sum changes only when the search returns a
	 * result, and since searchDeals reuses greatarray, it is left holding the last search's
	 * matches.
	 */
	public void rebuildBookmarkerArray(){
		for(BookMarker Bmark :ADAHandler.myBookmarkers){
        	DealsListAdapter dealsAdapter=ADAHandler.bookmarkerarray.get(Bmark.title);
        	dealsAdapter.clear();
        	DealsListAdapter searchResultAdapter = this.searchDeals(Bmark.title,false);
        	if(searchResultAdapter!=null){
        		Bmark.deals_sum = searchResultAdapter.getCount();
        		dealsAdapter.addAll(searchResultAdapter.arraylist);
        	}
        }
	}
	
	public void closeSearch(){
		if(this.deals_type == ADAHandler.HomeDeals)greatarray.clear();
	}
	
	/**
	 * Copies all regular deals from the global list; closeSearch empties them again for the home
	 * list.
	 */
	public void beginSearch(){
		greatarray.addAll(ADAHandler.allDealsArray.greatarray.arraylist);
	}
	
	/**
	 * Only the home list searches, and only once the global list no longer needs a reload. The
	 * match is a case-insensitive substring test on title, merchant, partner, full title and
	 * category, stopping at the first hit, run over the global regular deals only. It returns
	 * greatarray itself, so the next search overwrites it; it returns null for other types, before
	 * the global list is loaded, or for an empty key, which still clears greatarray.
	 */
	public DealsListAdapter searchDeals(String searchkey,boolean addNew){
		DealsListAdapter searchResultAdapter = null;
		if(this.deals_type == ADAHandler.HomeDeals && !ADAHandler.allDealsArray.needReload){
			boolean containkey;
			greatarray.clear();
        	if(!searchkey.equalsIgnoreCase("")){
	        	ArrayList<Deal> alldeals = ADAHandler.allDealsArray.greatarray.arraylist;
				for(Deal aDeal: alldeals){
					containkey = false;
					if(aDeal.title.toLowerCase().contains(searchkey.toLowerCase()))    				containkey = true;
					if(!containkey && aDeal.merchant_name.toLowerCase().contains(searchkey.toLowerCase()))	containkey = true; 
					if(!containkey && aDeal.deal_partnername.toLowerCase().contains(searchkey.toLowerCase())) 	containkey = true; 
					if(!containkey && aDeal.full_title.toLowerCase().contains(searchkey.toLowerCase())) 	containkey = true; 
					if(!containkey && aDeal.category.toLowerCase().contains(searchkey.toLowerCase())) 	containkey = true; 
					if(containkey) greatarray.add(aDeal);
				}
				
				if(addNew)ADAHandler.getInstance().addBookmarkers(searchkey,greatarray);
				searchResultAdapter=greatarray;
        	}
		}
		return searchResultAdapter;
	}

	/**
	 * An index past the end returns a new "All Categories" item that is not added to
	 * cateitemarray.
	 */
	public CategoryItem getCategoryItem(int section){
		CategoryItem item;
		if(section < cateitemarray.getCount()){
			item = cateitemarray.arraylist.get(section);
		}
		else{
			item = new CategoryItem();
			item.title = "All Categories";
		}
		
		return(item);
	}
	
	

	/**
	 * A category of 0 or more keeps deals whose category_tid contains "tid" followed by that
	 * number, while a negative category keeps them all. A sort value that matches no option keeps
	 * the source order, and every result goes into greatarray.
	 */
	public void sortedFromArray(DealsArray dealarray){
		resetDeals();
		LinkedList<Deal> alllist = new LinkedList<Deal>();
		alllist.addAll(dealarray.featuredarray.arraylist);
		alllist.addAll(dealarray.greatarray.arraylist);
		
		LinkedList<Deal> catelist = new LinkedList<Deal>();
		if(deals_category>=0){
			String tid ="tid"+deals_category;
			for(Deal deal : alllist){
				if(deal.category_tid.contains(tid)){
					catelist.add(deal);
				}
			}
		}
		else{
			catelist.addAll(alllist);
		}
		
		if(deals_sorted==ADAHandler.SORT_NEW){
			Collections.sort(catelist, new NewComparator());
		}
		else if(deals_sorted==ADAHandler.SORT_POP){
			Collections.sort(catelist, new QuantityComparator());
		}
		else if(deals_sorted==ADAHandler.SORT_END){
			Collections.sort(catelist, new EndComparator());
		}
		else if(deals_sorted==ADAHandler.SORT_DISCOUNT){
			Collections.sort(catelist, new DiscountComparator());
		}
		else if(deals_sorted==ADAHandler.SORT_PRICE){
			Collections.sort(catelist, new PriceComparator());
		}
		else if(deals_sorted==ADAHandler.SORT_EXPENSIVE){
			Collections.sort(catelist, new ExpensiveComparator());
		}

		greatarray.addAll(catelist);
		
		finishAddPageDeals();
	}
	
	
	/**
	 * The comparators order by newest start, most purchased, soonest end, largest discount,
	 * cheapest and most expensive. The float fields are scaled by 1000 before truncation, so
	 * differences under 0.001 count as equal: prices 10.0004 and 10.0 compare as 0.
	 */
	class NewComparator implements Comparator<Deal> {
		public int compare(Deal object1, Deal object2) {
			return (int) (object2.start_time - object1.start_time); 
		} 
	}
	
	class QuantityComparator implements Comparator<Deal> {
		public int compare(Deal object1, Deal object2) {
			return object2.quantitypurchased-object1.quantitypurchased; 
		} 
	}
	
	class EndComparator implements Comparator<Deal> {
		public int compare(Deal object1, Deal object2) {
			return (int) (object1.end_time -object2.end_time); 
		} 
	}
	
	class DiscountComparator implements Comparator<Deal> {
		public int compare(Deal object1, Deal object2) {
			return (int) (object2.fdiscount*1000 -object1.fdiscount*1000); 
		} 
	}
	
	class PriceComparator implements Comparator<Deal> {
		public int compare(Deal object1, Deal object2) {
			return (int) (object1.fprice*1000 -object2.fprice*1000); 
		} 
	}
	
	class ExpensiveComparator implements Comparator<Deal> {
		public int compare(Deal object1, Deal object2) {
			return (int) (object2.fprice*1000 -object1.fprice*1000); 
		} 
	}
	
	/**
	 * The first entry is "All Categories" with the given total and ids of -1; each JSON object
	 * then adds its name, count, vid and tid. Categories with a zero count are skipped and entries
	 * that fail to parse are dropped. Once iscategoryname is set, getSection returns the category
	 * adapter, and only the constructor clears it.
	 */
	public void initCategoryTitle(JSONArray cates,int all_sums){
		iscategoryname=true;
		
		cateitemarray.clear();
    	CategoryItem acateitem=new CategoryItem();
    	acateitem.title="All Categories";
    	acateitem.deals_sum=all_sums;
    	acateitem.vid=-1;
    	acateitem.tid=-1;
    	cateitemarray.add(acateitem);
		if(cates != null){
			CategoryItem cateitem;
			for(int i=0;i<cates.length();i++){
				try {
					JSONObject obj = cates.getJSONObject(i);
					cateitem = new CategoryItem();
					cateitem.title = obj.optString("name");
					cateitem.deals_sum = obj.optInt("count");
					cateitem.vid = obj.optInt("vid");
					cateitem.tid = obj.optInt("tid");
					if(cateitem.deals_sum>0)
						cateitemarray.add(cateitem);
				} catch (Exception e) {
				}
			}
		}
		needReload = false;
		forceRelist = true;
	}
	

	/**
	 * An ungrouped list has one section. A grouped list has one for each non-empty adapter, so 0
	 * when both are empty; hidefirst marks an empty featured adapter and onlyfirst an empty
	 * regular one. For example, with no featured deals and 5 regular ones the count is 1, and
	 * getSection(0) then returns greatarray.
	 */
	public int getSectionNum(){
		onlyfirst=false;
		hidefirst=false;
		int count=0;
		if(noGroup){
			
			count=1;
		}
			 
		else{
			if(greatarray.getCount()==0)onlyfirst=true;
			
			count = 0;
			
			if(featuredarray.getCount() == 0) hidefirst=true;
			else count++;
			
			if(greatarray.getCount() != 0) count++;
		}
		
		
		return count;
	}
	
	public BaseAdapter getSection(int section){
		if(iscategoryname) return cateitemarray;
		if(noGroup){
			return greatarray;
		}
		else{
			// Skips past the hidden empty featured section, so section 0 maps to greatarray.
			if(!onlyfirst && hidefirst)section++;
			if (section == 0) return featuredarray; 
			else return greatarray;
		}
	}
	
	/**
	 * Types ordered below NearByDeals use the featured and great headers, and other types use the
	 * near-by inside and outside messages. Any index other than 0 or 1 gives an empty string, and
	 * a hidden featured section maps every index to 1.
	 */
	public String getSectionTitle(int section) {
		if(!onlyfirst && hidefirst)section=1;
		String sectionHeader = "";
		if (section == 0) {
			sectionHeader = 
			deals_type < ADAHandler.NearByDeals ? 
			ADAHandler.systemVar.featured_header_msg:ADAHandler.systemVar.nearby_inside_msg;
		}
	
		if (section == 1) {
			sectionHeader = 
			deals_type < ADAHandler.NearByDeals ? 
			ADAHandler.systemVar.great_header_msg:ADAHandler.systemVar.nearby_outside_msg;
		 }
	
		return sectionHeader;
	}
	
}
