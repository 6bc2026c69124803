/*
 * Mutable holder for what an ad request tells the server about the app, the device and the ad
 * wanted; BaseAdView.fetch and makeToken read it. Values go in through setters and come back
 * unchanged, except that the package name is read back through getBundleId. appVersion and renew
 * have no getter here, and source and duration have no setter, so they stay 0.
 */
package com.jalnotra.bean;

/**
 * The ad request: what InstlAdView tells the ad server of the app, the device and the ad it asks for.
 */
public class AdRequest {
	/**
	 * Sent as aid in the fetch query, and the first part of the makeToken hash.
	 */
	private String appId;
	/**
	 * Sent as ac in the fetch query.
	 */
	private int adCount;
	private int clientVersion;
	private int testMode;
	private int orientation;
	private String sdkVersion;
	private String appName;
	private String packageName;
	private String appVersion;
	private String serviceProvider;
	/**
	 * Kept as a string, so it enters the query and the token hash exactly as set.
	 */
	private String time;
	/**
	 * Sent as st in the fetch query.
	 */
	private int adType;
	private String deviceType;
	private String deviceBrand;
	private int systemType;
	/**
	 * Sent as ud, and hashed into the token.
	 */
	private String uuid;
	private String networkType;
	private String latitude;
	private String longitude;
	private int renew;
	/**
	 * Sent as as; the init report in the tests carries 600x500.
	 */
	private String adSize;
	/**
	 * Sent as to; makeToken derives such a value from the appId, bundle id, uuid, time and
	 * resolution.
	 */
	private String token;
	/**
	 * Sent as re, and the last part of the token hash.
	 */
	private String resolution;
	/**
	 * Has no setter, so it reads 0 in every instance.
	 */
	private int source;
	private int duration;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public int getAdCount() {
		return adCount;
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}

	public int getClientVersion() {
		return clientVersion;
	}

	public void setTestMode(int testMode) {
		this.testMode = testMode;
	}

	public int getTestMode() {
		return testMode;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setServiceProvider(String serviceProvider) {
		this.serviceProvider = serviceProvider;
	}

	public String getServiceProvider() {
		return serviceProvider;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTime() {
		return time;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public int getAdType() {
		return adType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceBrand(String deviceBrand) {
		this.deviceBrand = deviceBrand;
	}

	public String getDeviceBrand() {
		return deviceBrand;
	}

	public void setSystemType(int systemType) {
		this.systemType = systemType;
	}

	public int getSystemType() {
		return systemType;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setRenew(int renew) {
		this.renew = renew;
	}

	public void setAdSize(String adSize) {
		this.adSize = adSize;
	}

	public String getAdSize() {
		return adSize;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getResolution() {
		return resolution;
	}

	/**
	 * The bundle id is the package name.
	 */
	public String getBundleId() {
		// Sent as bi, and hashed second into the token.
		return packageName;
	}

	public int getSource() {
		return source;
	}

	public int getDuration() {
		return duration;
	}
}
