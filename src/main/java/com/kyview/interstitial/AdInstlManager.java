package com.kyview.interstitial;

import android.app.Activity;

import com.jalnotra.BaseAdView;
import com.jalnotra.ad.InstlAdView;
import com.jalnotra.listener.AdListener;

/**
 * Requests interstitial ads through InstlAdView and shows a received one. It listens to the view
 * and tells the game through its AdInstlInterface.
 */
public class AdInstlManager implements AdListener {
	private Activity activity;
	private String key;
	private AdInstlInterface adInstlInterface;
	private InstlAdView receivedAdView = null;

	public AdInstlManager(Activity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	public void setAdViewInterface(AdInstlInterface adInstlInterface) {
		this.adInstlInterface = adInstlInterface;
	}

	public void requestad() {
		InstlAdView adView = new InstlAdView(activity, key, 998, false);
		BaseAdView.listener = this;
		adView.fetch(adView.requestBean);
	}

	/**
	 * Shows the received ad once: the view launches AdViewInstlActivity and reports the impression.
	 */
	public void showAD() {
		InstlAdView adView = receivedAdView;
		receivedAdView = null;
		if (adView != null) {
			adView.onReceivedAd(adView);
			adInstlInterface.onDisplayAd();
		}
	}

	@Override
	public void onReceivedAd(BaseAdView adView) {
		receivedAdView = (InstlAdView) adView;
		adInstlInterface.onReceiveAd();
	}

	@Override
	public void onAdClicked(BaseAdView adView) {
		adInstlInterface.onClickAd();
	}

	@Override
	public void onAdClose(BaseAdView adView) {
		adInstlInterface.onAdDismiss();
	}
}
