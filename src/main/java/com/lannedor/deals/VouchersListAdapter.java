/*
 * Binds Voucher objects to list rows that show a title, an image, an expiry time and a reminder
 * control. getView reuses recycled rows through an ItemViewHolder kept in the row's tag, and
 * setHolderData then fills the row from the new voucher. Each clickable view carries its voucher
 * as a tag, so the listener classes can recover it on click. The reminder text and the ticked
 * checkbox both open ReminderActivity, while unticking the box removes the reminder through
 * ADAHandler right away.
 */
package com.lannedor.deals;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class VouchersListAdapter
   extends BaseAdapter {

	/**
	 * Backing list in insertion order; position n in getView and getItem is index n here.
	 */
	ArrayList<Voucher> arraylist;
    private LayoutInflater mInflater;
	public VouchersListAdapter() {
		arraylist = new ArrayList<Voucher>();
		// The inflater is built once from ADAapp's context, not from the parent view's context.
		mInflater = LayoutInflater.from(ADAapp.getcontext());
    }
	public int getCount() {
		
    	return arraylist.size();
		
	}
	
    public Object getItem(int position) {
        // A position out of range throws IndexOutOfBoundsException from ArrayList.
        return arraylist.get(position);
    }
    
    public void remove(Voucher item) {  
        // Removes the first element equal to item, if there is one.
        arraylist.remove(item); 
    }
    public void add(Voucher v) {
    	
            arraylist.add(v);
    }
    public void clear() {
        arraylist.clear();
    }
	public long getItemId(int position) {
		return position;
	}

    public View getView(int position, View convertView, ViewGroup parent)
    {
    	
    	Voucher voucher = (Voucher)getItem(position);
    	ItemViewHolder item_holder;
        // A new row inflates the layout once and caches its child views in the holder, so recycled
        // rows skip findViewById.
        if (convertView == null)
        {
        	convertView = mInflater.inflate(R.layout.list_voucher_item, null);
        	
        	item_holder = new ItemViewHolder();
        	convertView.setTag(item_holder);
        	
        	
        	item_holder.voucher_title = (TextView) convertView.findViewById(R.id.voucher_title);
        	item_holder.voucher_time  = (TextView) convertView.findViewById(R.id.voucher_time);
        	item_holder.voucher_reminder = (TextView) convertView.findViewById(R.id.voucher_reminder);
        	item_holder.voucher_check = (CheckBox) convertView.findViewById(R.id.voucher_check);
        	
        	item_holder.voucher_image       = (ImageView)convertView.findViewById(R.id.vouch_image);
        }
        else{
        	item_holder = (ItemViewHolder) convertView.getTag();
        	// detach the recycled row's image view from the voucher it showed before
        	item_holder.voucher.removeRefreshview(item_holder.voucher_image);
        }
        setHolderData(voucher,item_holder);
        
        return convertView;
    }
    public void setHolderData(Voucher voucher,ItemViewHolder item_holder){
    	 item_holder.voucher = voucher;
    	 item_holder.voucher_title.setText(voucher.title);
    	 voucher.loadImage(item_holder.voucher_image);
    	 
    	 item_holder.voucher_time.setText(voucher.myexpire_time);
    	 
    	 // A reminder counts as set when ADAHandler.allreminder holds an entry for the voucher's
    	 // unique_id, and the box mirrors that on every bind.
    	 JSONObject obj = ADAHandler.allreminder.get(voucher.unique_id);
    		
    		if( obj==null){
    			item_holder.voucher_check.setChecked(false);
            }else{
            	item_holder.voucher_check.setChecked(true);	
            }
    		// Expired vouchers keep their checkbox state, but both reminder controls are disabled
    		// and the text is dimmed to half opacity.
    		if(voucher.isexpiry){
    			item_holder.voucher_reminder.setEnabled(false);
    			item_holder.voucher_check.setEnabled(false);
    			item_holder.voucher_reminder.setAlpha(0.5f);
    		}else{
    			item_holder.voucher_reminder.setEnabled(true);
    			item_holder.voucher_check.setEnabled(true);
    			item_holder.voucher_reminder.setAlpha(1.0f);
    		}		
    		
    		item_holder.voucher_image.setTag(voucher);
    		item_holder.voucher_reminder.setTag(voucher);
    		// Listeners are replaced on every bind and read the voucher from the tag, so a
    		// recycled row always acts on the voucher it currently shows.
    		item_holder.voucher_reminder.setOnClickListener(new reminderOnClickListener());
    		item_holder.voucher_check.setTag(voucher);
    		item_holder.voucher_check.setOnClickListener(new checkBoxOnClickListener());
    	
    }
    public class reminderOnClickListener implements View.OnClickListener { 
        
    		@Override
    		public void onClick(View v){
    			Voucher voucher = (Voucher)v.getTag();
    			showReminderActivity(v.getContext(),voucher,false);
       		}
    }
    
    public class checkBoxOnClickListener implements View.OnClickListener { 
        
		@Override
		public void onClick(View v){
			CheckBox checkbox = (CheckBox)v;
			Voucher voucher = (Voucher)v.getTag();
			// A CheckBox toggles before its click listener runs, so isChecked is the new state.
			// Ticking opens the reminder screen with change_check true; unticking deletes the
			// reminder.
			if(checkbox.isChecked()){
				showReminderActivity(v.getContext(),voucher,true);
			}else{
				
				ADAHandler.getInstance().removeReminder(voucher.unique_id);
			}
   		}
}
    public class voucherOnClickListener implements View.OnClickListener { 
        
		@Override
		public void onClick(View v){
			Voucher voucher = (Voucher)v.getTag();
			ADAHandler.getInstance().showVoucherPdf(voucher.order_id,voucher.product_id);
		}
	}
    public void showReminderActivity(Context c,Voucher voucher,boolean ds){
    	Intent intent = new Intent();
		// The flag lets startActivity work even when the given context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("voucher_nid", voucher.unique_id);
		intent.putExtra("change_check",ds);
		intent.setClass(c, ReminderActivity.class);
		c.startActivity(intent);
    }
    static class ItemViewHolder {
    	/**
    	 * The voucher last bound to this row. getView binds right after creating a holder, so this
    	 * is set before the row is ever recycled.
    	 */
    	Voucher voucher = null;
    	
    	TextView voucher_title;
    	ImageView voucher_image;
    	TextView voucher_time;
    	TextView voucher_reminder;
    	CheckBox voucher_check;
    }
}
