/*
 * Shows a tappable banner ad: it inflates its layout around an ImageSwitcher, builds the
 * switcher's child views itself, and passes every tap to ADAHandler.systemAds. Callers use showAds
 * to display the current ad once its image is downloaded.
 */
package com.lannedor.deals;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class ADAAdsBar extends FrameLayout implements ViewSwitcher.ViewFactory, View.OnClickListener {
	ImageSwitcher imgSwitcher;
	@Override
	public void onClick(View v) {
		ADAHandler.systemAds.onClickAds();
	}
	public ADAAdsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public ADAAdsBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public void init(Context context) {    
		LayoutInflater.from(context).inflate(R.layout.adsbar, this);
		
		imgSwitcher = (ImageSwitcher)findViewById(R.id.ads_imageswitcher);
		imgSwitcher.setFactory(this);
		imgSwitcher.setOnClickListener(this);
	}
	
	/**
	 * A null ad leaves the switcher unchanged; an ad with no bitmap yet only starts grabImg, so
	 * showing it needs a later call.
	 */
	public void showAds(){
		SystemAds.Ads ads = ADAHandler.systemAds.getCurrentAds();
		if(ads != null) {
			if (ads.webimage.image!=null){
				imgSwitcher.setImageDrawable(new BitmapDrawable(ads.webimage.image));
			} else {
				ads.grabImg();
			}
		}
	}
	@Override
	public View makeView() {
		ImageView iView = new ImageView(getContext());
		iView.setScaleType(ImageView.ScaleType.FIT_XY);  
		iView.setLayoutParams(new ImageSwitcher.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT)); 
		iView.setBackgroundColor(0xFFFFFFFF);
		return iView;
	}
}
