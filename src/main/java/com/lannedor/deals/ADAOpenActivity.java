/*
 * Splash screen that shows its layout, then posts a message whose handler starts a background
 * thread. That thread gets the ADAHandler instance, launches AllDealsAsiaActivity and finishes the
 * splash.
 */
package com.lannedor.deals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class ADAOpenActivity extends ADAactivity {
	protected boolean _active = true;
	protected int _splashTime = 3000;
	static OpenHandler openHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because the base class logs Name[activity_show] there.
		activity_show = SHOW_SPLASH;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		openHandler = new OpenHandler();
		openHandler.sendEmptyMessage(0);
	}
	class OpenHandler extends Handler {   
        @Override   
        public void handleMessage(Message msg) {    
            Thread splashTread = new Thread() {
                @Override
                public void run() {
                    // Start AllDealsAsiaActivity
                    ADAHandler.getInstance();
                    startActivity(new Intent(ADAOpenActivity.this, AllDealsAsiaActivity.class));
                    finish();
                }
            };

            splashTread.start();
        }   
    };

}
