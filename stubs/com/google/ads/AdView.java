// Stand-in for the Google AdMob Ads SDK (com.google.ads): a blank ad view that always receives an ad, written from how the app calls it.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new RelativeLayout.LayoutParams(Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density)));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * The request is ignored and no ad is fetched.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveAd(this));
	}
}
