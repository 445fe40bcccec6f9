/*
 * Provides a navigation bar with a title, a left slot (back, text and image buttons) and an action
 * slot (text button, image button, progress spinner), all hidden at start. Most enable methods
 * first call disableLeftBtn or disableAction, so the new view replaces whatever the slot showed.
 * enableNavActionImageBtn and enableNavBackBtn only make their view visible. ADAactivity forwards
 * its own nav methods here.
 */
package com.lannedor.deals;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ADANavBar extends FrameLayout {
	Button nav_left_btn;
	Button nav_back_btn;
	Button nav_action_btn;
	ImageButton nav_left_Ibtn;
	ImageButton nav_action_Ibtn;
	ProgressBar nav_refresh_bar;
	TextView nav_Title;
	public ADANavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public ADANavBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public void init(){
		// Runs from both constructors after super; INVISIBLE rather than GONE keeps each hidden
		// button's space in the layout.
		LayoutInflater.from(getContext()).inflate(R.layout.navbar, this);	
		nav_Title = (TextView)findViewById(R.id.nav_title_view);
		nav_left_btn = (Button)findViewById(R.id.nav_left_btn);
		nav_back_btn = (Button)findViewById(R.id.nav_back_btn);
		nav_action_btn = (Button)findViewById(R.id.nav_action_btn);
		nav_left_Ibtn = (ImageButton)findViewById(R.id.nav_left_Ibtn);
		nav_action_Ibtn = (ImageButton)findViewById(R.id.nav_action_Ibtn);
		nav_refresh_bar = (ProgressBar)findViewById(R.id.nav_refresh_indicator);
		nav_left_btn.setVisibility(View.INVISIBLE);
		nav_left_Ibtn.setVisibility(View.INVISIBLE);
		nav_back_btn.setVisibility(View.INVISIBLE);
		nav_action_Ibtn.setVisibility(View.INVISIBLE);
		nav_action_btn.setVisibility(View.INVISIBLE);
		nav_refresh_bar.setVisibility(View.INVISIBLE);	
	}
	
	/**
	 * Clears the whole action slot, including the spinner; stopRefreshIndicator is just this call.
	 */
	public void disableAction() {
		nav_action_Ibtn.setVisibility(View.INVISIBLE);
		nav_action_btn.setVisibility(View.INVISIBLE);
		nav_refresh_bar.setVisibility(View.INVISIBLE);
	}
	
	public void disableLeftBtn() {
		nav_back_btn.setVisibility(View.INVISIBLE);
		nav_left_btn.setVisibility(View.INVISIBLE);
		nav_left_Ibtn.setVisibility(View.INVISIBLE);
	}
	public void setNavTitile(CharSequence title){
		nav_Title.setText(title);
	}
	public void enableNavLeftIBtn(){
		disableLeftBtn();
		nav_left_Ibtn.setVisibility(View.VISIBLE);
	}
	public void enableNavLeftBtn(String left){
		disableLeftBtn();
		nav_left_btn.setText(left);
		nav_left_btn.setVisibility(View.VISIBLE);
	}
	public void enableNavActionImageBtn(){
		nav_action_Ibtn.setImageResource(R.drawable.nav_action);
		nav_action_Ibtn.setVisibility(View.VISIBLE);
	}
	public void enableNavBackBtn(){
		nav_back_btn.setVisibility(View.VISIBLE);
	}
	public void enableNavActionBtn(String action){
		disableAction();
		nav_action_btn.setText(action);
		nav_action_btn.setVisibility(View.VISIBLE);
	}
	/**
	 * The spinner takes over the action slot, so any action button shown before is hidden.
	 */
	public void showRefreshIndicator(){
		this.disableAction();
		nav_refresh_bar.setVisibility(View.VISIBLE);
	}
	public void stopRefreshIndicator(){
		disableAction();
	}
	/**
	 * Shows the action image button without setting an image, so it keeps whatever drawable it
	 * already has.
	 */
	public void enableNavRefreshBtn(){
		disableAction();
		nav_action_Ibtn.setVisibility(View.VISIBLE);
	}
}
