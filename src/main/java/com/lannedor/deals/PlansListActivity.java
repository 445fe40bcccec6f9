/*
 * Lists the notification plans as checkable rows. Tapping a row flips that plan's subscription
 * flag and redraws the list. The Save action persists the plans and closes the activity.
 */
package com.lannedor.deals;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class PlansListActivity extends ADAactivity
{

	ListView listPlansView;
	PlanItemsAdapter plansAdapter;

	public void onNavActionClick(View view)
	{
		// Saving happens only on this path; the toggled flags already live in the shared Plan
		// objects either way.
		ADAHandler.saveNotificationPlan();
		finish();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		activity_show = SHOW_PLANS;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_regions);

		enableNavActionBtn("Save");

		listPlansView = (ListView)findViewById(R.id.list_regions_view);

		plansAdapter = new PlanItemsAdapter();
		listPlansView.setAdapter(plansAdapter);
		listPlansView.setOnItemClickListener(new PlanItemClickListener());

		setNavTitile(ADAHandler.systemVar.pushplan_label);
		
	}

	public class PlanItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			BaseAdapter adapter = (BaseAdapter)parent.getAdapter();
			SystemVar.Plan selectplan = (SystemVar.Plan)adapter.getItem(position);
			// The adapter copied references, not plans, so this flips the same object held in
			// ADAHandler.systemVar.notificationPlans.
			selectplan.isSubscribe = !selectplan.isSubscribe;
			adapter.notifyDataSetChanged();
		}

	}

}
