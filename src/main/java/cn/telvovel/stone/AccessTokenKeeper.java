/*
 * Stores a Weibo OAuth token's uid, token string and expiry in the private SharedPreferences file
 * com_weibo_sdk_android, and rebuilds the token from there; clear wipes every key in that file.
 */
package cn.telvovel.stone;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo token (uid, token and expiry time) in the app's SharedPreferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_in", token.getExpiresTime())
				.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Before any write, or after clear, this still returns a token, with an empty uid and
		// token and an expiry of 0.
		return new Oauth2AccessToken(pref.getString("uid", ""), pref.getString("access_token", ""),
				pref.getLong("expires_in", 0));
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
