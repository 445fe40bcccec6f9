/*
 * Shows the user's vouchers in a list, filled from the shared ADAHandler.myVouchers list. onResume
 * either starts a network load or, when vouchers are already cached, draws them at once by calling
 * didFinish itself. loaddata sends a request with this activity as the DoneListener, and the
 * request reports back through didFinish. The loading flag is the shared state that blocks a
 * second request while one is pending, and didFinish clears it. Tapping a row opens that voucher's
 * PDF by order and product id.
 */
package com.lannedor.deals;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;

public class VouchersListActivity extends ADAactivity  implements DoneListener{
	//ListView
	ListView			listVouchersView;
	SeparatedListAdapter<String> vouchersAdapter;
	VouchersListAdapter disableVoucher;
	VouchersListAdapter  enableVoucher;
	
	ViewGroup noVoucher_panel;
	ViewGroup listVouchers_panel;
	
	TextView noVoucher_tv;
	
	ProgressDialog dialog;
	
	/**
	 * True from the moment loaddata sends a request until didFinish runs.
	 */
	boolean loading ;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class creates
		// itself.
		activity_show=SHOW_VOUCHERS;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_vouchers);
        listVouchersView = (ListView)findViewById(R.id.list_vouchers);
        
        noVoucher_panel = (ViewGroup)findViewById(R.id.list_novoucher_panel);
        listVouchers_panel = (ViewGroup)findViewById(R.id.list_vouchers_panel);
        
        noVoucher_tv =  (TextView)findViewById(R.id.list_novoucher_text);
        noVoucher_tv.setText(ADAHandler.systemVar.novouch_msg);
        enableNavRefreshBtn();
        enableNavBackBtn();
        setNavTitile("My Vouchers");
        
        loading = false;
        ArrayAdapter<String> headers = new ArrayAdapter<String>(this, R.layout.list_header_item);
        vouchersAdapter = new SeparatedListAdapter<String>(this,headers);
        enableVoucher = new VouchersListAdapter();
    	disableVoucher = new VouchersListAdapter();
    	noVoucher_panel.setVisibility(View.INVISIBLE);
    	listVouchers_panel.setVisibility(View.VISIBLE);
        listVouchersView.setOnItemClickListener(new VoucherItemClickListener());
    }
    @Override
	protected void onResume() {
		super.onResume();
		// An empty cached list starts a load with the wait dialog, so a user with no vouchers gets
		// a new request on every resume. Otherwise the cached list is drawn with no network call,
		// by faking a successful finish.
		if(ADAHandler.myVouchers.size()==0)
			loaddata(true);
		else{
			didFinish(null,true);
		}
		
	}
    @Override
	public void onNavActionClick(View v) {
		super.onNavActionClick(v);
		// The refresh button reloads without the blocking dialog; only the refresh indicator
		// shows.
		loaddata(false);
	}
    public void loaddata(boolean show ){
    	noVoucher_panel.setVisibility(View.INVISIBLE);
    	listVouchers_panel.setVisibility(View.VISIBLE);
		// The panels are reset even while a request is pending, but only one request is sent at a
		// time.
		if( !loading){
			if(show){
	    		dialog = ADAHandler.getWaitdialog(this,null);
	    		dialog.show();
	    	}
			super.showRefreshIndicator();
			loading = true;
			ADAHandler.getInstance().connectMyVouches(this);
		}
		
	}
	@Override
	public void didFinish(GrabData g, boolean success) {
		super.stopRefreshIndicator();
		super.enableNavRefreshBtn();
		ADAHandler.getInstance().updateReminder();
		// Any exception from dismissing is swallowed. The field is cleared only when dismiss
		// returns normally.
		try{
			if(dialog!=null)
				dialog.dismiss();
			dialog = null;
		}catch(Exception e){
			
		}
		// Cleared before branching so that a failed request can be retried with refresh.
		loading = false;
		// On failure the panels stay as loaddata left them, and only an error message is shown.
		if(!success){
            ADAHandler.getInstance().showSimpleMsg(this, ADAHandler.systemVar.network_error_msg);
			
		}else{
			LinkedList<Voucher>  myVouchers = ADAHandler.myVouchers;
			if(myVouchers.size()==0){
				noVoucher_panel.setVisibility(View.VISIBLE);
		    	listVouchers_panel.setVisibility(View.INVISIBLE);
			}else{
				noVoucher_panel.setVisibility(View.INVISIBLE);
		    	listVouchers_panel.setVisibility(View.VISIBLE);
				// All three adapters are emptied before refilling, so repeated finishes do not
				// duplicate rows.
				vouchersAdapter.clear();
		    	enableVoucher.clear();
		    	disableVoucher.clear();
				for (Voucher v  : myVouchers) {
					enableVoucher.add(v);
				}
				if(enableVoucher.getCount()>0)
					vouchersAdapter.addSection("Available Vouchers", enableVoucher);
				if(disableVoucher.getCount()>0)
					vouchersAdapter.addSection("Expired Vouchers", disableVoucher);
				listVouchersView.setAdapter(enableVoucher);
				vouchersAdapter.notifyDataSetChanged();
			}
		}
	}
    public class VoucherItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// Reads whatever adapter the list currently holds, so the position indexes into that
			// adapter's items.
			BaseAdapter adapter = (BaseAdapter)adapterView.getAdapter();
    		Voucher v = (Voucher)adapter.getItem(position);
			ADAHandler.getInstance().showVoucherPdf(v.order_id,v.product_id);
		}
    }
}
