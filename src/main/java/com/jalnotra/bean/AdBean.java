/*
 * Holds one ad read from a JSON object in the ad server's answer; the constructor reads every
 * field once and the getters only return them.
 */
package com.jalnotra.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One ad as the ad server describes it.
 */
public class AdBean implements Serializable {
	private String adId;
	private String adInfo;
	private int adSource;
	private int adNetType;
	private int actionType;
	private String targetUrl;
	private String imageBaseUrl;
	private String imageNames;
	private String adLink;
	private String displayReportUrl;
	private String clickReportUrl;

	/**
	 * Never throws on missing keys, so even an empty object gives a bean.
	 */
	public AdBean(JSONObject ad) {
		// Absent string keys become null rather than empty, so callers must check before use.
		adId = ad.optString("adId", null);
		adInfo = ad.optString("adInfo", null);
		// Absent or non-numeric integer keys become 0; BaseAdView.fetch builds the bean from
		// ads[0].
		adSource = ad.optInt("adSource");
		adNetType = ad.optInt("adNetType");
		actionType = ad.optInt("actionType");
		targetUrl = ad.optString("targetUrl", null);
		imageBaseUrl = ad.optString("imageBaseUrl", null);
		imageNames = ad.optString("imageNames", null);
		adLink = ad.optString("adLink", null);
		displayReportUrl = ad.optString("displayReportUrl", null);
		clickReportUrl = ad.optString("clickReportUrl", null);
	}

	public String getAdId() {
		return adId;
	}

	public String getAdInfo() {
		return adInfo;
	}

	public int getAdSource() {
		return adSource;
	}

	public int getAdNetType() {
		return adNetType;
	}

	public int getActionType() {
		return actionType;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public String getImageBaseUrl() {
		return imageBaseUrl;
	}

	public String getImageNames() {
		return imageNames;
	}

	public String getAdLink() {
		return adLink;
	}

	public String getDisplayReportUrl() {
		return displayReportUrl;
	}

	public String getClickReportUrl() {
		return clickReportUrl;
	}
}
