package com.sina.weibo.sdk.auth;

import android.os.Bundle;

/** Stand-in for the Sina Weibo SDK's access token: uid, token and expiry time in ms. */
public class Oauth2AccessToken {
	private final String uid;
	private final String token;
	private final long expiresTime;

	public Oauth2AccessToken(String uid, String token, long expiresTime) {
		this.uid = uid;
		this.token = token;
		this.expiresTime = expiresTime;
	}

	/** expires_in is in seconds from now. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		String expiresIn = values.getString("expires_in");
		return new Oauth2AccessToken(values.getString("uid"), values.getString("access_token"),
				expiresIn == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
	}

	public boolean isSessionValid() {
		return token != null && !token.isEmpty() && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
