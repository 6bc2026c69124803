package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the Sina Weibo SDK's OpenAPI base: each request is a real HTTP request on its own
 * thread. The system property weibo.api, when set, replaces the scheme and host of every URL.
 */
public abstract class AbsOpenAPI {
	protected Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	protected void request(String url, WeiboParameters params, String method, RequestListener listener) {
		String api = System.getProperty("weibo.api");
		String target = api == null ? url : api + url.replaceFirst("^\\w+://[^/]+", "");
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue())));
		}
		new Thread(() -> {
			try {
				boolean post = "POST".equals(method);
				HttpURLConnection c = (HttpURLConnection) new URL(post ? target : target + "?" + query).openConnection();
				c.setRequestMethod(method);
				if (post) {
					c.setDoOutput(true);
					try (OutputStream out = c.getOutputStream()) {
						out.write(query.toString().getBytes("UTF-8"));
					}
				}
				int status = c.getResponseCode();
				InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
				String body = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
				if (status / 100 == 2) {
					listener.onComplete(body);
				} else {
					listener.onError(new WeiboException(body));
				}
			} catch (IOException e) {
				listener.onIOException(e);
			}
		}).start();
	}
}
