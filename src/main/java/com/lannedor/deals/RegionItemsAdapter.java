/*
 * Lists every region stored in ADAHandler.systemVar.allregions as a row showing its name and a
 * check mark for whether it is active. The constructor takes a one-time snapshot of the map's
 * values, so regions added to the map later do not appear here. getView inflates a row or reuses
 * one, and setHolderData fills it from the region at that position.
 */
package com.lannedor.deals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

public class RegionItemsAdapter  extends BaseAdapter {
	
    /**
     * Holds the same region objects as the map, in the map's iteration order, and positions index
     * into this list.
     */
    ArrayList<DealsRegion> arraylist = new ArrayList<DealsRegion>();   
    private LayoutInflater mInflater; 
     
    public RegionItemsAdapter() {
    	arraylist.addAll(ADAHandler.systemVar.allregions.values());
        mInflater = LayoutInflater.from(ADAapp.getcontext());
    }
    
    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public Object getItem(int position) {
        return arraylist.get(position);
    }
    
    public void clear() {
    	arraylist.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	DealsRegion item = (DealsRegion)getItem(position);
    	ItemViewHolder holder;
        // With no recycled row available, a row is inflated and its two child views are looked up
        // once and kept in a holder stored as the view's tag, so reused rows skip findViewById.
        if (convertView == null) {
        	convertView = mInflater.inflate(R.layout.list_region_item, null);
        	holder = new ItemViewHolder();
        	convertView.setTag(holder);
        	holder.region_title = (TextView)convertView.findViewById(R.id.region_title);
        	holder.region_check = (CheckedTextView)convertView.findViewById(R.id.region_check);
        } else {
        	holder = (ItemViewHolder) convertView.getTag();
        }
        setHolderData(item, holder);
        return convertView;
    }
    
	public void setHolderData(DealsRegion item, ItemViewHolder holder) {
        holder.region_title.setText(item.name);
        holder.region_check.setChecked(item.active);
	}
	
	static class ItemViewHolder {
		TextView region_title;
		CheckedTextView region_check;
	}

	public boolean areAllItemsEnabled() {
		return true;
	}

	public boolean isEnabled(int position) {
		return true;
	}

}
