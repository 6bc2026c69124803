/*
 * Always starts the Weibo client's SSO activity, with no fallback; the SDK's handler instead uses
 * web authorization when no Weibo client is installed.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Sina Weibo SDK's SSO: asks the Weibo client for authorization and hands its
 * answer, the activity result, to the listener.
 */
public class SsoHandler {
	public static final int REQUEST_CODE = 32973;
	private final Activity activity;
	private final WeiboAuth auth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent().setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.SSOActivity"));
		intent.putExtra("appKey", auth.appKey);
		intent.putExtra("redirectUri", auth.redirectUrl);
		intent.putExtra("scope", auth.scope);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || listener == null) {
			return;
		}
		Bundle values = data == null ? null : data.getExtras();
		if (resultCode != Activity.RESULT_OK || values == null) {
			listener.onCancel();
		} else if (values.getString("error") != null) {
			listener.onWeiboException(new WeiboException(values.getString("error")));
		} else {
			listener.onComplete(values);
		}
	}
}
