package com.jalnotra.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The ad server's addresses, on the server named by the system property ad.server, and what the
 * ad request tells of the app and the device.
 */
public class AdUtils {
	public static final String SDK_VERSION = "1.0";
	private static final String AD_SERVER = System.getProperty("ad.server");
	public static final String AD_REQUEST_URL = AD_SERVER + "/agent/ad";
	public static final String INIT_REPORT_URL = AD_SERVER + "/agent/init";
	public static final String DISPLAY_REPORT_URL = AD_SERVER + "/agent/display";
	public static final String CLICK_REPORT_URL = AD_SERVER + "/agent/click";

	/**
	 * Width and height in pixels, or in dp when dp is true.
	 */
	public static int[] getScreenSize(Context context, boolean dp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float scale = dp ? metrics.density : 1;
		return new int[] {(int) (metrics.widthPixels / scale), (int) (metrics.heightPixels / scale)};
	}

	/**
	 * Longitude and latitude of the last known location, or null when there is none.
	 */
	public static String[] getLocation(Context context) {
		try {
			Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			return location == null ? null : new String[] {"" + location.getLongitude(), "" + location.getLatitude()};
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppName(Context context) {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getServiceProvider(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getNetworkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}

	public static String getDeviceType() {
		return Build.MODEL;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	/**
	 * An address relative to the ad server is made absolute.
	 */
	public static String resolveUrl(Context context, String url) {
		return url.contains("://") ? url : AD_SERVER + url;
	}
}
