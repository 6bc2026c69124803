/*
 * Base for ad views that fetches one ad from the ad server on a new thread and hands the outcome
 * to the main thread, plus static helpers that send reports and download files over HTTP. In
 * fetch, the JSON answer fills retAdBean and adBean, and then the subclass's prepareBuffer loads
 * the image on that same worker thread. Any exception, or prepareBuffer returning false, becomes
 * message 1 with the exception text, while success posts 0. Subclasses decide in handleMessage
 * what each message does.
 */
package com.jalnotra;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.jalnotra.bean.AdBean;
import com.jalnotra.bean.AdRequest;
import com.jalnotra.bean.RetAdBean;
import com.jalnotra.listener.AdListener;
import com.jalnotra.util.AdUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * Fetches an ad from the ad server and sends the reports. The fetch's outcome reaches
 * handleMessage on the main thread: 0 once the ad and its image are ready, 1 with the reason
 * when it fails.
 */
public abstract class BaseAdView extends View {
	/**
	 * Static, so every view shares whichever listener was set last.
	 */
	public static AdListener listener = null;
	public AdBean adBean = null;
	public RetAdBean retAdBean = null;
	// The interstitial size asked of the ad server.
	protected int width = 600;
	protected int height = 500;
	/**
	 * Tied to the main looper so that handleMessage runs on the UI thread, although fetch posts
	 * from a worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			BaseAdView.this.handleMessage(msg);
		}
	};

	public BaseAdView(Context context) {
		super(context);
	}

	public abstract void handleMessage(Message msg);

	public abstract boolean prepareBuffer();

	/**
	 * A null request, as a throttled view has, fetches nothing.
	 */
	public final void fetch(final AdRequest request) {
		if (request == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject ret = new JSONObject(new String(downloadBuffer(AdUtils.AD_REQUEST_URL + "?aid=" + request.getAppId()
						+ "&bi=" + request.getBundleId() + "&st=" + request.getAdType() + "&as=" + request.getAdSize()
						+ "&ac=" + request.getAdCount() + "&ud=" + request.getUuid() + "&ti=" + request.getTime()
						+ "&to=" + request.getToken() + "&re=" + request.getResolution()), "UTF-8"));
					retAdBean = new RetAdBean(ret);
					// Only the first element of ads is used; a missing or empty array throws and
					// ends as message 1.
					adBean = new AdBean(ret.getJSONArray("ads").getJSONObject(0));
					// False is turned into an exception so that a missing image takes the same
					// failure path as a network or parse error.
					if (!prepareBuffer()) {
						throw new IOException("no image for ad " + adBean.getAdId());
					}
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					handler.obtainMessage(1, e.toString()).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * An MD5 digest of the request's app, bundle, device, time and resolution.
	 */
	public static String makeToken(AdRequest request) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((request.getAppId() + request.getBundleId()
				+ request.getUuid() + request.getTime() + request.getResolution()).getBytes("UTF-8"));
			// BigInteger(1, …) reads the 16 bytes as a positive number, and %032x pads it with
			// zeros, so the hex is always 32 characters; a digest starting with byte 0x0f would
			// otherwise lose its leading 0.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// Any failure, such as a null request, yields an empty token.
			return "";
		}
	}

	public static byte[] downloadBuffer(String url) throws IOException {
		return send(url, "", false);
	}

	public static void sendRequest(String url, String query) {
		// Runs on the calling thread; I/O errors are printed and swallowed, never thrown.
		new UrlRequest(query, url, false).run();
	}

	private static byte[] send(String url, String query, boolean post) throws IOException {
		// A GET appends the query after ? unless the query is empty; a POST keeps the bare URL and
		// writes the query as the UTF-8 body.
		HttpURLConnection connection = (HttpURLConnection) new URL(post || query.equals("") ? url : url + "?" + query).openConnection();
		if (post) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(query.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;) {
			buffer.write(chunk, 0, n);
		}
		in.close();
		return buffer.toByteArray();
	}

	public static void openLink(Context context, String url) {
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the viewer.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/**
	 * Sends the query to the URL, in the body when post is true.
	 */
	public static final class UrlRequest implements Runnable {
		private String query;
		private String url;
		private boolean post;

		public UrlRequest(String query, String url, boolean post) {
			this.query = query;
			this.url = url;
			this.post = post;
		}

		public void run() {
			try {
				send(url, query, post);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Packs a GET report so that it can be run later or on another thread.
	 */
	public static final class ReportRequest implements Runnable {
		private String query;
		private String url;

		public ReportRequest(String query, String url) {
			this.query = query;
			this.url = url;
		}

		public void run() {
			sendRequest(url, query);
		}
	}
}
