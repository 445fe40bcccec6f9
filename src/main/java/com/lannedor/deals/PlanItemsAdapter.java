package com.lannedor.deals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter listing the notification plans with their subscription state.
 */

public class PlanItemsAdapter extends BaseAdapter 
{
	// we maintain this data in our adapter
	ArrayList<SystemVar.Plan> 		arraylist = new ArrayList<SystemVar.Plan>();

	// LayoutInflator for layout / xml based views of our Content
	private LayoutInflater 			mInflater;

	public boolean areAllItemsEnabled()
	{
		return true;
	}

	public boolean isEnabled(int position)
	{
		return true;
	}

	public PlanItemsAdapter() 
	{
		arraylist.addAll(ADAHandler.systemVar.notificationPlans);
		mInflater = LayoutInflater.from(ADAapp.getcontext());
	}


	@Override
	public int getCount() 
	{
		return arraylist.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return arraylist.get(position);
	}

	public void clear() 
	{
		arraylist.clear();
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent)
	{
		SystemVar.Plan plan = (SystemVar.Plan) getItem(position);
		ItemViewHolder holder;
		if (convertView == null)
		{
			// Inflating with a null parent loses the layout params from the row XML.
			convertView = mInflater.inflate(R.layout.list_region_item, null);
			holder = new ItemViewHolder();
			// The holder is set as the tag before its fields are filled; a recycled row reuses the
			// same holder.
			convertView.setTag(holder);
			holder.plan_title = (TextView)convertView.findViewById(R.id.region_title);
			holder.plan_check = (CheckedTextView)convertView.findViewById(R.id.region_check);

		} 
		else
			holder = (ItemViewHolder) convertView.getTag();

		setHolderData(plan, holder);
		return convertView;
	}

	/**
	 * Sets both title and checked state every time, so a recycled row never shows a stale check.
	 */
	public void setHolderData(SystemVar.Plan plan, ItemViewHolder holder)
	{
		holder.plan_title.setText(plan.label);
		holder.plan_check.setChecked(plan.isSubscribe);
	}

	/**
	 * static class for storing the state of the views over multiple calls
	 * on getView(). Since it is static, it is not tied to the instance of the adapter, 
	 * so it does not waste memory as we recycle between views.
	 *
	 */
	static class ItemViewHolder 
	{
		TextView plan_title;
		CheckedTextView plan_check;
	}

}
