package com.lannedor.deals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Row adapter for deals, backed by a plain ArrayList whose order is the display order; the
 * distance is shown only when showDistance is set.
 */
public class DealsListAdapter extends BaseAdapter {

	ArrayList<Deal> arraylist = new ArrayList<Deal>();
	boolean showDistance = false;
	private LayoutInflater mInflater;

	public DealsListAdapter() {
		mInflater = LayoutInflater.from(ADAapp.getcontext());
	}

	public int getCount() {
		return arraylist.size();
	}

	public Object getItem(int position) {
		return arraylist.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void add(Deal deal) {
		arraylist.add(deal);
	}

	public void addAll(Collection<Deal> deals) {
		arraylist.addAll(deals);
	}

	public void clear() {
		arraylist.clear();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Deal deal = (Deal) getItem(position);
		ItemViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_deal_item, null);
			holder = new ItemViewHolder();
			convertView.setTag(holder);
			holder.deal_image = (ImageView) convertView.findViewById(R.id.deal_image);
			holder.deal_title = (TextView) convertView.findViewById(R.id.deal_title);
			holder.deal_price = (TextView) convertView.findViewById(R.id.deal_price);
			holder.deal_discount = (TextView) convertView.findViewById(R.id.deal_discount);
			holder.deal_merchant = (TextView) convertView.findViewById(R.id.deal_merchant);
			holder.deal_distance = (TextView) convertView.findViewById(R.id.deal_distance);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
			// detach the recycled row's image view from the deal it showed before
			holder.deal.clearImageView(holder.deal_image);
		}
		setHolderData(deal, holder);
		return convertView;
	}

	public void setHolderData(Deal deal, ItemViewHolder holder) {
		holder.deal = deal;
		holder.deal_title.setText(deal.title);
		holder.deal_price.setText(deal.saleprice);
		holder.deal_discount.setText(deal.discount);
		holder.deal_merchant.setText(deal.merchant_name);
		if (showDistance) {
			holder.deal_distance.setText(deal.deal_distance);
			holder.deal_distance.setVisibility(View.VISIBLE);
		} else {
			holder.deal_distance.setVisibility(View.GONE);
		}
		// A deal without an image leaves the view as it is, so the recycled row's picture goes
		// first.
		holder.deal_image.setImageDrawable(null);
		deal.loadImage(holder.deal_image);
	}

	static class ItemViewHolder {
		Deal deal;
		ImageView deal_image;
		TextView deal_title;
		TextView deal_price;
		TextView deal_discount;
		TextView deal_merchant;
		TextView deal_distance;
	}
}
