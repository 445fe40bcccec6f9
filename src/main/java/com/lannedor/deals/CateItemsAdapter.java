/*
 * Single-choice list of CategoryItem rows kept in its own ArrayList. The row at position index is
 * drawn checked and every other row unchecked. add, remove and clear only change the list, so the
 * caller must notify the adapter to redraw.
 */
package com.lannedor.deals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

public class CateItemsAdapter extends BaseAdapter{
	ArrayList<CategoryItem> arraylist = new ArrayList<CategoryItem>(); 
	private LayoutInflater mInflater;
	/**
	 * Position of the checked row; it starts at 0, so the first row is checked until this is
	 * changed.
	 */
	int index;
	
	public CateItemsAdapter(){
		super();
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
	public void remove(CategoryItem cate)
	{
		arraylist.remove(cate);
	}
	public void add(CategoryItem cate)
	{
		arraylist.add(cate);
	}
	public void clear()
	{
		arraylist.clear();
	}
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever items are added or removed.
		return position;
	}
	
	@Override  
	public View getDropDownView(int position, View convertView, ViewGroup parent) {  
	    return getView(position, convertView, parent);
	}
	
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
		CategoryItem cate = (CategoryItem) getItem(position);  
	    ItemViewHolder holder;  
	    if (convertView == null) {  
	        convertView = mInflater.inflate(R.layout.list_cate_item, null);  
	        holder = new ItemViewHolder();  
	        convertView.setTag(holder);  
	        holder.cate_title = (TextView)convertView.findViewById(R.id.cate_title);
        	holder.cate_count = (TextView)convertView.findViewById(R.id.cate_count);
			holder.check = (CheckedTextView)convertView.findViewById(R.id.check_btn);
	    } else {  
	        holder = (ItemViewHolder) convertView.getTag();  
	        
	    }  
	    setHolderData(cate,holder);  
	    // The check state is set on every bind because recycled rows keep the previous row's
	    // state.
	    if (position == index) {
	    	holder.check.setChecked(true);
		} else {
			holder.check.setChecked(false);
		}
	    return convertView;  
	}  
	static class ItemViewHolder {  
		TextView cate_title;	
		TextView cate_count;
		CheckedTextView check;
	}
	
	public void setHolderData(CategoryItem cate, ItemViewHolder holder){		
		holder.cate_title.setText(cate.title);
		// String concatenation keeps setText from treating the int count as a resource id.
		holder.cate_count.setText(""+cate.deals_sum);               
	}
}
