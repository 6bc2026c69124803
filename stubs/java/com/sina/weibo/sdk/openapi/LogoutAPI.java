package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.net.RequestListener;

/** Stand-in for the Sina Weibo SDK's logout API: revokes the token on the server. */
public class LogoutAPI extends AbsOpenAPI {
	public LogoutAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void logout(RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", mAccessToken.getToken());
		request("https://api.weibo.com/oauth2/revokeoauth2", params, "POST", listener);
	}
}
