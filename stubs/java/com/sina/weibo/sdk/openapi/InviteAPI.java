package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

/** Stand-in for the Sina Weibo SDK's invite API. */
public class InviteAPI extends AbsOpenAPI {
	public InviteAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void sendInvite(String uid, JSONObject data, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", mAccessToken.getToken());
		params.add("uid", uid);
		params.add("data", data.toString());
		request("https://m.api.weibo.com/2/messages/invite.json", params, "POST", listener);
	}
}
