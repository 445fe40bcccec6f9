/*
 * Shows a list of regions to pick from. When the user taps a region that is not already active, it
 * asks ADAHandler to switch to that region and redraws the list; the Done button closes the
 * screen.
 */
package com.lannedor.deals;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class RegionsListActivity extends ADAactivity{

	ListView listRegionsView;
	RegionItemsAdapter regionAdapter; 
	
	@Override
	public void onNavActionClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field already holds SHOW_REGIONS while the base
		// onCreate runs.
		activity_show = SHOW_REGIONS;
		super.onCreate(savedInstanceState);
        setContentView(R.layout.list_regions);
        
        enableNavActionBtn("Done");

        listRegionsView = (ListView) findViewById(R.id.list_regions_view);
        regionAdapter = new RegionItemsAdapter();
        listRegionsView.setAdapter(regionAdapter);
        listRegionsView.setOnItemClickListener(new RegionItemClickListener());
        setNavTitile("Set Region");
	}
	
	public class RegionItemClickListener implements ListView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BaseAdapter adapter = (BaseAdapter)parent.getAdapter();
			DealsRegion region = (DealsRegion)adapter.getItem(position);
			// Tapping the already active region does nothing; after a change, notifyDataSetChanged
			// makes each row read its region's active flag again.
			if(region.active == false) {
				ADAHandler.getInstance().changeRegion(region);
				adapter.notifyDataSetChanged();
			}
		}
	}

}
