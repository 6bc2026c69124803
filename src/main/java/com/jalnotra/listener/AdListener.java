/*
 * Receive, close and click callbacks for the owner of a BaseAdView.
 */
package com.jalnotra.listener;

import com.jalnotra.BaseAdView;

public interface AdListener {
	void onReceivedAd(BaseAdView adView);

	void onAdClose(BaseAdView adView);

	void onAdClicked(BaseAdView adView);
}
