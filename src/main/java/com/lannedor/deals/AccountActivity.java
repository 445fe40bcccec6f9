/*
 * Account screen that switches between a sign-in panel and a profile panel based on
 * ADAHandler.isLogin. Sign-in, password reset and logout go through ADAHandler, and results return
 * through didFinish as a DoneListener. A change of login state plays a two-part 3D flip: the first
 * half turns the container edge-on, then SwapViews calls showPanel and turns it back. While
 * ADAHandler.fast_deal is set, a back button shows and a successful login closes the screen
 * instead of flipping.
 */
package com.lannedor.deals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class AccountActivity extends ADAactivity implements DoneListener{
	ViewGroup loginPanel;
	ViewGroup profilePanel;
	TextView profile_userAddress;
	TextView profile_regionView;
	TextView profile_plan_label;
	TextView hot_lineView;
	TextView app_version;
	EditText login_address;
	EditText login_pwd;
	TextView account_userCredits;
	
	/**
	 * Static so the reset dialog's click listener can still read the address after onResetPassword
	 * returns.
	 */
	static String addressText;
	private ViewGroup mContainer;
	float depth = 360;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity_show = SHOW_ACCOUNT;
		isRoot = true;
		// setContentView also caches the nav bar. activity_show is assigned first because
		// super.onCreate logs Name[activity_show].
		setContentView(R.layout.ada_account);
		super.onCreate(savedInstanceState);
		mContainer = (ViewGroup) findViewById(R.id.account_panel_container);
		loginPanel = (ViewGroup) findViewById(R.id.account_login_panel);
		profilePanel = (ViewGroup) findViewById(R.id.account_profile_panel);
		profile_regionView = (TextView)findViewById(R.id.profile_region);
		hot_lineView = (TextView)findViewById(R.id.account_hotline_text);
		login_address = (EditText)findViewById(R.id.account_address);
		login_pwd = (EditText)findViewById(R.id.account_pwd);
		profile_userAddress = (TextView)findViewById(R.id.profile_welcome_msg);
		account_userCredits = (TextView)findViewById(R.id.account_credits);
		app_version = (TextView)findViewById(R.id.account_ver_text);
		profile_plan_label = (TextView)findViewById(R.id.profile_plan);
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		profile_plan_label.setText(ADAHandler.systemVar.pushplan_label);
		// Pressing Done in the password field submits like the sign-in button; returning false
		// leaves the key event to default handling too.
		login_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSignInClick(v);
				}
				return false;
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the panel on every resume, so login state changed on other screens shows here.
		showPanel();
		
		if(ADAHandler.fast_deal!=null)
			enableNavBackBtn();
	}
	/**
	 * When logged in, shows the profile panel with welcome text, credits and a Sign Out action;
	 * otherwise the login panel with no action. Either way it refreshes the version, hotline and
	 * region labels.
	 */
	public void showPanel() {
		if(ADAHandler.isLogin){
			this.setNavTitile("Account");
			loginPanel.setVisibility(View.GONE);
			profilePanel.setVisibility(View.VISIBLE);
			profile_userAddress.setText("Welcome "+ADAHandler.userAccount.mailaddress);
			account_userCredits.setText("Your Credit Balance: ADA $" + ADAHandler.userAccount.credit_balance);
			super.enableNavActionBtn("Sign Out");
		} else {
			this.setNavTitile("Sign In");
			loginPanel.setVisibility(View.VISIBLE);
			profilePanel.setVisibility(View.GONE);
			super.disableAction();
		}
		this.initViewData();	
	}
	public void initViewData() {
		app_version.setText("v"+ADAHandler.appVersion);
		hot_lineView.setText(ADAHandler.systemVar.hot_line);
		profile_regionView.setText("Set Deals Region: "+ADAHandler.systemVar.deal_region);	
	}
	
	public void onSendEmail(View view) {
		ADAHandler.getInstance().sendOnMail("info@shop-portal.example");
	}
	public void onCallADA(View view) {
		// Dials from the first +65 onward with spaces removed, e.g. a hotline of "Call +65 1 2"
		// becomes tel:+6512; without +65 nothing happens.
		int locate = ADAHandler.systemVar.hot_line.indexOf("+65");
		if (locate >= 0){
			 String number = ADAHandler.systemVar.hot_line.substring(locate).replaceAll(" ", "");				
			ADAHandler.getInstance().makeCall("tel:"+number);
		}
	}
	public void onLikeADA(View view) {
		ADAHandler.getInstance().showEmbedWeb("http://www.facebook.com/ExamplePage");
	}
	public void onResetPassword(View view) {
		addressText = login_address.getText().toString();
		// Needs a non-empty address with an @ after its first character: a@b passes, while @b or
		// text without @ shows the prompt instead.
		if (addressText != null && addressText.length() > 0 && addressText.indexOf("@") > 0){
			String msg = "Click \"Ok\" to reset "+addressText+" password.";
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage(msg)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ADAHandler.getInstance().resetPWDforUser(addressText, AccountActivity.this);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			}).create();
			dialog.show();
		} else {
			ADAHandler.getInstance().showSimpleMsg(this, "Please key in your email address");
		}
	}
	public void onEarnCredit(View view) {
		ADAHandler.getInstance().showEmbedWeb("http://www.shop-portal.example/invite");
	}
	public void onOpenADA(View view) {
		ADAHandler.getInstance().openExtendWeb("http://www.shop-portal.example");
	}
	@Override
	public void onNavActionClick(View view) {
		ADAHandler.getInstance().connectUserLogout();
		login_address.setText("");
		login_pwd.setText("");
		// The first half turns toward -90; SwapViews then brings the container back from 90 if
		// isLogin is false when it runs.
		applyRotation(0, -90);
	}
	public void onSignInClick(View view) {
		String address = login_address.getText().toString();
		String pwd = login_pwd.getText().toString();
		// Both fields must be non-empty; the result arrives in didFinish because this activity is
		// passed as the listener.
		if (address != null && address.length()>0 && pwd != null && pwd.length()>0){
			ADAHandler.getInstance().connectUserLogin(address,pwd,false,this);
		} else {
			ADAHandler.getInstance().showSimpleMsg(this, "Please key in your account and password.");
		}
	}
	public void onRegisterClick(View view) {
		Intent intent = new Intent();
		// The app version fills the link's single %s.
		intent.putExtra("web_url", String.format(ADAConfig.USER_REGISTER_LINK,ADAHandler.appVersion));
		intent.putExtra("isRegister", true);
		intent.setClass(this, WebActivity.class);
		startActivity(intent);
	}
	public void onMyVouchClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, VouchersListActivity.class);
		startActivity(intent);
	}
	public void onSetRegionClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RegionsListActivity.class);
		startActivity(intent);
	}
	public void onSetPlanClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, PlansListActivity.class);
		startActivity(intent);
	}
	@Override
	public void didFinish(GrabData grabData, boolean success) {
		if (success) {
			if (ADAHandler.userAccount.register_code == 1){
				ADAHandler.getInstance().showSimpleMsg(this, ADAHandler.systemVar.thanks_reg_msg);
			}
			if (ADAHandler.isLogin){
				if(ADAHandler.fast_deal!=null)
					this.finish();
				else
					applyRotation(0, 90);
			} else {
				ADAHandler.fast_deal = null;
			}
		}
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param start the start angle at which the rotation must begin
	 * @param end the end angle of the rotation
	 */
	private void applyRotation(float start, float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation =
		new Rotate3dAnimation(start, end, centerX, centerY, depth, true);
		// Runs for 500 ms around the container's centre, accelerating toward the edge-on angle.
		// setFillAfter holds that angle until SwapViews starts the second half.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());

		mContainer.startAnimation(rotation);
}

/**
 * This class listens for the end of the first half of the animation.
 * It then posts a new action that effectively swaps the views when the container
 * is rotated 90 degrees and thus invisible.
 */
private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting defers the swap to a later pass of the UI loop rather than running it inside
			// the animation callback.
			mContainer.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
}

/**
 * This runnable is responsible for swapping the views and start the second
 * half of the animation.
 */
private final class SwapViews implements Runnable {
		public SwapViews() {
		}

		public void run() {
			// Measures the centre again and swaps panels via showPanel while the container is
			// edge-on. It then rotates to 0 from the side opposite the first half's end: -90 after
			// a login flip (0 to 90), 90 after a logout flip (0 to -90).
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;
			showPanel();
			if (ADAHandler.isLogin) {
				rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, depth, false);
			} else {
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, depth, false);
			}
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContainer.startAnimation(rotation);
		}
	}
}
