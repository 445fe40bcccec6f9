/*
 * Bookmark rows for a list or drop-down. Each row's views are inflated once and cached in an
 * ItemViewHolder tag for reuse, and setHolderData then rebinds them. The single inEdit flag
 * switches every row at once: in edit mode a row shows the remove icon and delete label, and
 * otherwise it shows the count and an open or closed arrow.
 */
package com.lannedor.deals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class BookMarkerAdapter extends ArrayAdapter<BookMarker>{
	private LayoutInflater mInflater;
	int index;
	/**
	 * Applies to all rows together; rows only redraw when the list refreshes its views.
	 */
	boolean inEdit = false;
	
	public BookMarkerAdapter(){
		// getView is overridden, so the base class's own row inflation is never used.
		super(ADAapp.getcontext(),R.id.bm_title);
		mInflater = LayoutInflater.from(ADAapp.getcontext()); 
	}
	
	@Override  
	public View getDropDownView(int position, View convertView, ViewGroup parent) {  
	    return getView(position, convertView, parent);
	}
	
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
		BookMarker cate = getItem(position);
	    ItemViewHolder holder;  
	    // A null convertView means no recycled row exists; otherwise the cached holder is reused
	    // and only data is rebound.
	    if (convertView == null) {  
	        convertView = mInflater.inflate(R.layout.list_bookmarker_item, null);  
	        holder = new ItemViewHolder();  
	        convertView.setTag(holder);  
	        holder.bm_title = (TextView)convertView.findViewById(R.id.bm_title);
        	holder.bm_count = (TextView)convertView.findViewById(R.id.bm_deals_count);
        	holder.indicator = (ImageView)convertView.findViewById(R.id.bm_indicator);
        	holder.delete = (TextView)convertView.findViewById(R.id.bm_deals_delete);

	    } else {  
	        holder = (ItemViewHolder) convertView.getTag();  
	        
	    }  
	    setHolderData(cate,holder);  
	    return convertView;  
	}  
	static class ItemViewHolder {  
		TextView bm_title;	
		TextView bm_count;
		ImageView indicator;
		TextView delete;
	}
	
	public void setHolderData(BookMarker bookmarker, ItemViewHolder holder){						
		holder.bm_title.setText(bookmarker.title);
		// Concatenating to a string keeps setText from treating the int as a resource id.
		holder.bm_count.setText(""+bookmarker.deals_sum);
		// Edit mode takes precedence over the open or closed arrow.
		if(inEdit)
        	holder.indicator.setImageResource(R.drawable.ic_remove);
        else if(bookmarker.isopen)
        	holder.indicator.setImageResource(R.drawable.close_arrow);
        else
        	holder.indicator.setImageResource(R.drawable.open_arrow);

		// Both views are made visible before one is hidden, because a recycled row keeps whatever
		// visibility its previous item left.
		holder.bm_count.setVisibility(View.VISIBLE);
		holder.delete.setVisibility(View.VISIBLE);
		if(inEdit)
			holder.bm_count.setVisibility(View.GONE);
		else
			holder.delete.setVisibility(View.GONE);
        
	}	
}
