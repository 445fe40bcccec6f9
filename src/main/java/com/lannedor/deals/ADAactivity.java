/*
 * Base screen class: subclasses set activity_show, isRoot, isfull and showNav, and get lifecycle
 * logging and a wrapper around ADANavBar. Each nav method delegates only when showNav is true. On
 * resume a screen registers itself with ADAHandler and takes part in unwinding the stack back to a
 * root screen.
 */
package com.lannedor.deals;

import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class ADAactivity extends ActivityGroup{
	/**
	 * Each SHOW_ constant indexes Name, so the 14 entries must stay in the same order as constants
	 * 0 to 13.
	 */
	final static int SHOW_SPLASH = 0;
	final static int SHOW_ADATAB = 1;
	final static int SHOW_HOME = 2;
	final static int SHOW_ADADEALS = 3;
	final static int SHOW_ALLDEALS = 4;
	final static int SHOW_NEARBYDEALS = 5;
	final static int SHOW_ACCOUNT = 6;
	final static int SHOW_DETAIL = 7;
	final static int SHOW_FULLWEB = 8;
	final static int SHOW_REGIONS = 9;
	final static int SHOW_VOUCHERS = 10;
	final static int SHOW_REMINDER = 11;
	final static int SHOW_ATTRIBUTES = 12;
	final static int SHOW_PLANS = 13;
	final static String[] Name = {"SHOW_SPLASH","SHOW_ADATAB",
									  "My Deal Feed","ADA Deals",
									  "All Deals","Nearby Deals",
									  "ACCOUNT","SHOW_DETAIL",
									  "SHOW_FULLWEB","SHOW_REGIONS",
									  "SHOW_VOUCHERS","SHOW_REMINDER",
									  "DEAL_ATTRIBUTES", "SHOW_PLANS"};
	/**
	 * -1 is not a valid Name index; each subclass must assign a SHOW_ value before super.onCreate
	 * or the log line throws ArrayIndexOutOfBoundsException.
	 */
	int activity_show = -1;
	boolean showdialog = false;
	static int screenwidth;
	static int screenheight;
	boolean isfull = true;
	boolean showNav = true;
	boolean isRoot = false;
	/**
	 * Static so that setting it reaches every activity in the stack as each one resumes.
	 */
	static boolean backToRoot = false;
	ADANavBar nav_bar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADAHandler.Log(Name[activity_show]+" Activity is created.");
		super.onCreate(savedInstanceState);
		showdialog = false;
	}
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (showNav){
			nav_bar = (ADANavBar)findViewById(R.id.navBar);
		}
	}
	public void disableAction() {
		if (showNav) nav_bar.disableAction();
	}
	
	public void disableLeftBtn() {
		if (showNav) nav_bar.disableLeftBtn();
	}
	
	public void enableNavLeftIBtn() {
		if (showNav) nav_bar.enableNavLeftIBtn();
	}
	public void enableNavLeftBtn(String left) {
		if (showNav) nav_bar.enableNavLeftBtn(left);
	}
	public void enableNavBackBtn() {
		if (showNav) nav_bar.enableNavBackBtn();
	}
	public void showRefreshIndicator(){
		if (showNav) nav_bar.showRefreshIndicator();
	}
	public void stopRefreshIndicator(){
		if (showNav) nav_bar.stopRefreshIndicator();
	}
	public void enableNavActionBtn(String action) {
		if (showNav) nav_bar.enableNavActionBtn(action);
	}
	public void enableNavActionImageBtn(){
		if (showNav) nav_bar.enableNavActionImageBtn();
	}
	public void enableNavRefreshBtn(){
		if (showNav) nav_bar.enableNavRefreshBtn();
	}
	
	public void setNavTitile(CharSequence title) {
		if (showNav) nav_bar.setNavTitile(title);
	}
    public void onNavLeftClick(View view) {
       
    }
    
    /**
     * Finishing is the only default nav behaviour; the left and action handlers do nothing unless
     * a subclass overrides them.
     */
    public void onNavBackClick(View view) {
       finish();
    }
  
    public void onNavActionClick(View view) {
       
    }
    
    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
        // Eliminates color banding
        window.setFormat(PixelFormat.RGBA_8888);
	}
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	void removewelcome() {
	}
	@Override
	protected void onDestroy() {
		ADAHandler.Log(Name[activity_show]+" Activity will be destroyed.");
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		ADAHandler.Log(Name[activity_show]+" Activity resume.");
		super.onResume();
		if (isfull){
			ADAHandler.setCurrentactivity(this);
		}	
		// While backToRoot is set, each non-root activity finishes as it resumes, unwinding the
		// stack one screen at a time. The first root activity to resume clears the flag and stays.
		if(backToRoot) {
			if(isRoot)backToRoot=false;
			else finish();
		}
	}
	@Override
	protected void onStop() {
		ADAHandler.Log(Name[activity_show]+" Activity is stop.");
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ADAHandler.Log(Name[activity_show]+" onActivityResult "+resultCode);
	}
}
