/*
 * Requests an interstitial ad and, once its data is ready, shows it through AdViewInstlActivity.
 * The constructor fills an AdRequest with app, device, network and location data and posts an init
 * report. handleMessage(0) registers ClickReceiver and, for ad net type 3, calls onReceivedAd on
 * the listener. This class's own onReceivedAd reports the impression and starts the activity with
 * the bytes from prepareBuffer and a click-report string from buildReportUrl. ClickReceiver turns
 * the activity's broadcasts into onAdClicked and onAdClose calls.
 */
package com.jalnotra.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;

import com.jalnotra.AdViewInstlActivity;
import com.jalnotra.BaseAdView;
import com.jalnotra.listener.AdListener;
import com.jalnotra.bean.AdBean;
import com.jalnotra.bean.AdRequest;
import com.jalnotra.util.AdUtils;

import java.net.URLEncoder;

public final class InstlAdView extends BaseAdView implements AdListener {
	/**
	 * Static, so it is shared by every instance; a construction within 500 ms of the last one only
	 * refreshes it and leaves context, key and requestBean null.
	 */
	private static long lastRequestTime = 0;
	/**
	 * Static and shared; it is created in handleMessage and reset to null once a close broadcast
	 * unregisters it.
	 */
	private static BroadcastReceiver clickReceiver = null;
	public AdRequest requestBean = null;
	public byte[] adData = null;
	private Context context = null;
	private String key = null;
	/**
	 * The constructor maps 997, 998 and 996 to request ad types 0, 1 and 2; other values leave the
	 * type unset.
	 */
	private int adType = 998;
	
	public InstlAdView(Context context, String key, int adType, boolean renew) {
		super(context);

		// Constructions at 0 ms and 300 ms: the second is skipped, and because the timestamp still
		// updates, a third at 600 ms is skipped too.
		if (System.currentTimeMillis() - lastRequestTime < 500) {
			lastRequestTime = System.currentTimeMillis();
		} else {
			lastRequestTime = System.currentTimeMillis();
			this.context = context;
			this.key = key;
			this.adType = adType;
			
			int[] sizes = AdUtils.getScreenSize(this.getContext(), false);
			// Seconds since the epoch, sent as a string.
			long time = System.currentTimeMillis() / 1000;
			String[] coordinate = AdUtils.getLocation(this.context);
			requestBean = new AdRequest();

			this.requestBean.setAppId(this.key);
			this.requestBean.setAdCount(1);
			this.requestBean.setClientVersion(1);
			this.requestBean.setTestMode(0);
			this.requestBean.setOrientation(0);
			this.requestBean.setSdkVersion(AdUtils.SDK_VERSION);
			this.requestBean.setAppName(AdUtils.getAppName(context));
			this.requestBean.setPackageName(this.context.getPackageName());
			this.requestBean.setAppVersion(AdUtils.getAppVersion(this.context));
			this.requestBean.setServiceProvider(AdUtils.getServiceProvider(this.context));
			this.requestBean.setTime(time + "");
			if (this.adType == 997) {
				this.requestBean.setAdType(0);
			} else if (this.adType == 998) {
				this.requestBean.setAdType(1);
			} else if (this.adType == 996) {
				this.requestBean.setAdType(2);
			}

			this.requestBean.setDeviceType(AdUtils.getDeviceType());
			this.requestBean.setDeviceBrand(AdUtils.getDeviceBrand());
			this.requestBean.setSystemType(3);
			this.requestBean.setUuid(AdUtils.getDeviceId(this.context));
			this.requestBean.setNetworkType(AdUtils.getNetworkType(this.context));
			
			if (coordinate != null) {
				// coordinate[1] is taken as latitude and [0] as longitude; with no location these
				// fields stay unset.
				this.requestBean.setLatitude(URLEncoder.encode(coordinate[1]));
				this.requestBean.setLongitude(URLEncoder.encode(coordinate[0]));
			}
			
			if (renew) {
				this.requestBean.setRenew(1);
			} else {
				this.requestBean.setRenew(0);
			}
			this.requestBean.setAdSize(width + "x" + height);
			// The token is computed before the resolution is set, so makeToken sees the request
			// without it.
			this.requestBean.setToken(BaseAdView.makeToken(this.requestBean));
			this.requestBean.setResolution("" + sizes[0] + "x" + sizes[1]);
			 
			// Posts the init report on a background thread; bundle id, source and duration are not
			// set here, so they carry whatever AdRequest holds.
			new Thread(new BaseAdView.ReportRequest("bi=" + requestBean.getBundleId() + "&an=" + requestBean.getAppName()
				+ "&aid=" + requestBean.getAppId() + "&sv=" + requestBean.getSdkVersion() + "&cv=" + requestBean.getClientVersion()
				+ "&sy=" + requestBean.getSystemType() + "&st=" + requestBean.getAdType() + "&as=" + requestBean.getAdSize()
				+ "&ac=" + requestBean.getAdCount() + "&tm=" + requestBean.getTestMode() + "&se=" + requestBean.getServiceProvider()
				+ "&ti=" + requestBean.getTime() + "&ud=" + requestBean.getUuid() + "&to=" + requestBean.getToken()
				+ "&ro=" + requestBean.getOrientation() + "&re=" + requestBean.getResolution() + "&dt=" + requestBean.getDeviceType()
				+ "&db=" + requestBean.getDeviceBrand() + "&lat=" + requestBean.getLatitude() + "&lon=" + requestBean.getLongitude()
				+ "&nt=" + requestBean.getNetworkType() + "&src=" + requestBean.getSource() + "&du=" + requestBean.getDuration(),
				AdUtils.INIT_REPORT_URL)).start();
		}
	}
	
	/**
	 * Stamps the request with the current time and returns the report query string. It adds adl or
	 * agl only when the matching report mode is 1. Any exception, such as a null retAdBean or a
	 * null URL passed to URLEncoder, makes it return null.
	 */
	public final String buildReportUrl(AdBean adBean, AdRequest request, String agentUrl) {
		long time = System.currentTimeMillis() / 1000;
		request.setTime(time + "");
		String str = null;
		
		try {
			str = "adi=" + adBean.getAdId() + "&ai=" + adBean.getAdInfo() + "&bi=" 
				+ request.getBundleId() + "&sv=" + request.getSdkVersion() + "&st=" + request.getAdType() + "&cv=" 
				+ request.getClientVersion() + "&aid=" + request.getAppId() + "&sy=" + request.getSystemType() 
				+ "&as=" + request.getAdSize() + "&tm=" + request.getTestMode() + "&se=" + request.getServiceProvider() 
				+ "&ud=" + request.getUuid() + "&ti=" + time + "&to=" + BaseAdView.makeToken(request) 
				+ "&ro=" + request.getOrientation() + "&src=" + adBean.getAdSource() 
				+ "&sgt=" + retAdBean.getLinkReportMode() + "&agt=" + retAdBean.getAgentReportMode();

			if (retAdBean.getLinkReportMode() == 1) {
				str += ("&adl=" + URLEncoder.encode(adBean.getAdLink()));
			}

			if (retAdBean.getAgentReportMode() == 1) {
				str += ("&agl=" + URLEncoder.encode(agentUrl));
			}
		} catch (Exception e) {
			str = null;
		}

		return str;
	}	

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// One receiver object is reused until a close clears it, and it is registered on the
			// constructor's context.
			if (clickReceiver == null) {
				clickReceiver = new ClickReceiver(InstlAdView.this);
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("clickadview");	
			context.registerReceiver(clickReceiver, intentFilter);

			// Only ad net type 3 notifies the listener; other types just register the receiver.
			switch(adBean.getAdNetType()) {
			case 3:
				if (listener != null) {
					listener.onReceivedAd(this);
				}
				break;
			default:
				break;
			}
			break;
		case 1:
			try {
				String.valueOf(msg.obj).equals("");
			} catch(Exception ex) {
			}
			break;				
		}
	}

	@Override
	public final boolean prepareBuffer() {
		boolean ret = true;
		try {
			if (adBean.getImageNames() != null && !adBean.getImageNames().trim().equals("")) {
				String[] imageNames = adBean.getImageNames().split(",");
				this.adData = downloadBuffer(AdUtils.resolveUrl(context, adBean.getImageBaseUrl() + imageNames[0]));
				return ret;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		if (this.adData == null)
			ret = false;
			
		return ret;
	}

	/**
	 * The receiver reads listener and clickReceiver through static access, so they belong to the
	 * class rather than to adView.
	 */
	public static final class ClickReceiver extends BroadcastReceiver {
		private InstlAdView adView;
		public ClickReceiver() {}
		public ClickReceiver(InstlAdView adView) {
	   		this.adView = adView;
	   	}

	   	@Override
	   	public final void onReceive(Context context, Intent intent) {
	   		if (intent.getAction().equals("clickadview")){
				// receiverType comes from AdViewInstlActivity.sendBroadCast; an intent without it
				// would throw here.
				if (intent.getStringExtra("receiverType").equals("CLICKCLOSE")) {
					if (listener != null) {
						listener.onAdClose(adView);
					}
					// Unregisters the shared receiver and clears it so the next handleMessage(0)
					// builds a new one.
					context.unregisterReceiver(clickReceiver);
					clickReceiver = null;
				} else if (intent.getStringExtra("receiverType").equals("CLICKINATAL")) {
					if (listener != null) {
						listener.onAdClicked(adView);
					}
				}
			}
		}
   	}
	
	@Override
	public final void onAdClose(BaseAdView adView) {}
	@Override
	public final void onAdClicked(BaseAdView adView) {}
	
	/**
	 * Reports the impression, then launches the activity with rationType 998, so clicks take the
	 * 998 branch there. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
	 */
	@Override
	public final void onReceivedAd(BaseAdView adView) {
		InstlAdView currentAdView = (InstlAdView)adView;
		currentAdView.reportImpression();
		Intent intent = new Intent(context, AdViewInstlActivity.class);
		intent.putExtra("retAdBean", retAdBean);
		intent.putExtra("adsBean", adBean);
		intent.putExtra("buffer", this.adData);
		// The click URL is passed as the agent URL, so it lands in agl when agent report mode is
		// 1.
		intent.putExtra("content", buildReportUrl(currentAdView.adBean, currentAdView.requestBean, currentAdView.adBean.getClickReportUrl()));
		intent.putExtra("rationType", 998);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		context.startActivity(intent);
	}

	/**
	 * Source 2 also runs AdReportTask; the display report is sent for every ad, and exceptions are
	 * dropped.
	 */
	public final void reportImpression() {
		try {
			if (adBean != null) {
				if (adBean.getAdSource() == 2) {
					new Thread(new AdReportTask(this)).start();
				}
				new Thread(new BaseAdView.UrlRequest(buildReportUrl(adBean, requestBean, adBean.getDisplayReportUrl()), AdUtils.DISPLAY_REPORT_URL, true)).start();
			}
		} catch (Exception e) {}
	}
}
