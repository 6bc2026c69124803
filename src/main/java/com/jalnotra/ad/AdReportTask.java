/*
 * Background task that sends the ad link and display report URLs itself when the server response
 * sets the matching report mode to 0.
 */
package com.jalnotra.ad;

final class AdReportTask implements Runnable {
	private InstlAdView adView;
	
	AdReportTask(InstlAdView adView) {
	    this.adView = adView;
	}

	@Override
	public final void run() {
		// With no server response nothing is sent.
		if (adView.retAdBean != null) {
			if (adView.retAdBean.getLinkReportMode() == 0 && adView.adBean.getAdLink() != null) {
				InstlAdView.sendRequest(adView.adBean.getAdLink(), "");
			}
	 				
			if (adView.retAdBean.getAgentReportMode() == 0 && adView.adBean.getDisplayReportUrl() != null) {
				InstlAdView.sendRequest(adView.adBean.getDisplayReportUrl(), "");
			}
		}
	}
}
