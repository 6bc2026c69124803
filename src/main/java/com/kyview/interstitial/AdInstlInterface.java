package com.kyview.interstitial;

/**
 * What the game hears of the interstitial ad.
 */
public interface AdInstlInterface {
	void onReceiveAd();

	void onDisplayAd();

	void onClickAd();

	void onAdDismiss();
}
