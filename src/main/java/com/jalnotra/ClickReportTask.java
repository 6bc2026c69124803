package com.jalnotra;

import android.content.Context;

/**
 * Sends the agent click report to the shown ad's click report URL.
 */
final class ClickReportTask implements Runnable {
	ClickReportTask(Context context) {
	}

	@Override
	public final void run() {
		BaseAdView.sendRequest(AdViewInstlActivity.adsBean.getClickReportUrl(), "");
	}
}
