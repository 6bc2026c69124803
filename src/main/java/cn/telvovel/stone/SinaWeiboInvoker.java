/*
 * Bridges Weibo login and API calls to a Unity game, reporting each result to the GameManager
 * object as a string. Init restores a saved token and reports OnLogin "0" if it is still valid or
 * "-1" if not. Login opens SinaWeiboActivity, which calls StartLogin and relays the SSO result to
 * authorizeCallBack, and AuthListener then saves the fresh token and reports "1". Only a valid
 * token creates the SinaWeiboRequest used by the user, friend, share, invite and logout calls,
 * whose listeners answer through the static Instance into the On… methods.
 */
package cn.telvovel.stone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SinaWeiboInvoker {
	/**
	 * Set by NewInstance. SinaWeiboActivity and the request listeners reach this object only
	 * through it, so NewInstance must run first.
	 */
	public static SinaWeiboInvoker Instance;

	private Activity MainActivity;
	private String mAppKey;
	private Oauth2AccessToken mAccessToken;
	private WeiboAuth mWeiboAuth = null;
	private SsoHandler mSsoHandler;
	/**
	 * The SSO host activity; every AuthListener outcome finishes it so control returns to the
	 * game.
	 */
	public static Activity LaunchActivity;

	SinaWeiboRequest mSinaWeiboRequest;

	/**
	 * The request keeps the token held at this moment, so it is built again after each successful
	 * Init or authorization.
	 */
	void InitRequest() {
		mSinaWeiboRequest = new SinaWeiboRequest(mAccessToken);
	}

	public Activity GetMainActivity() {
		return this.MainActivity;
	}

	public static SinaWeiboInvoker NewInstance() {
		Instance = new SinaWeiboInvoker();
		return Instance;
	}

	public void Init(Activity activity, String AppKey) {
		this.MainActivity = activity;
		this.mAppKey = AppKey;

		// 获取已保存的 Token。
		mAccessToken = AccessTokenKeeper.readAccessToken(this.MainActivity);

		if (IsTokenValid()) {
			ShowTokenView();
			InitRequest();
			UnityPlayer.UnitySendMessage("GameManager", "OnLogin", "0");
		} else {
			UnityPlayer.UnitySendMessage("GameManager", "OnLogin", "-1");
		}
	}

	/**
	 * Called by SinaWeiboActivity with itself as host, so the SSO screen launches from that
	 * activity and its result arrives through that activity's onActivityResult. Init must already
	 * have stored the app key.
	 */
	public void StartLogin(Activity activity) {

		mWeiboAuth = new WeiboAuth(activity, mAppKey, Constants.REDIRECT_URL,
				Constants.SCOPE);
		mSsoHandler = new SsoHandler(activity, mWeiboAuth);
		mSsoHandler.authorize(new AuthListener());
		LaunchActivity = activity;
	}

	public void Login() {
		Intent intent = new Intent(MainActivity, SinaWeiboActivity.class);
		MainActivity.startActivity(intent);
	}

	/**
	 * mSsoHandler stays null until StartLogin runs, and in that case the result is dropped.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			Log.d("weibo", "微博授权开始");
			if (mAccessToken.isSessionValid()) {
				Log.d("weibo",
						"微博授权成功:"
								+ mAccessToken.getUid() + " "
								+ mAccessToken.getExpiresTime());
				ShowTokenView();
				AccessTokenKeeper.writeAccessToken(MainActivity, mAccessToken);
				Toast.makeText(MainActivity, "微博授权成功", Toast.LENGTH_SHORT)
						.show();
				NotifyLoginedWeibo();
				InitRequest();
			} else {
				Log.d("weibo", "微博授权失败");
				// On an invalid session the Bundle may still carry a code, which is appended to
				// the failure toast.
				String code = values.getString("code");
				String message = "登陆失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(MainActivity, message, Toast.LENGTH_LONG).show();
				UnityPlayer.UnitySendMessage("GameManager", "OnLogin", "-1");
			}

			LaunchActivity.finish();
		}

		@Override
		public void onCancel() {
			Toast.makeText(MainActivity, "取消授权", Toast.LENGTH_LONG).show();
			LaunchActivity.finish();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(MainActivity,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			LaunchActivity.finish();
		}
	}

	/**
	 * Needs mSinaWeiboRequest, which exists only once a valid token was found; the result returns
	 * through OnGetUserFriendList.
	 */
	public void GetUserFriendList() {
		mSinaWeiboRequest.RequestFriendList();
	}

	public void GetUser() {
		mSinaWeiboRequest.RequestUser();
	}

	public void OnGetUser(String userJson) {

		UnityPlayer.UnitySendMessage("GameManager", "OnGetUser", userJson);
	}

	public void OnGetUserFriendList(String friendListJson) {

		UnityPlayer.UnitySendMessage("GameManager", "OnGetFriends",
				friendListJson);
	}

	void NotifyLoginedWeibo() {

		UnityPlayer.UnitySendMessage("GameManager", "OnLogin", "1");
	}

	public void Share(String status) {
		mSinaWeiboRequest.RequestShare(status);
	}

	public void OnShare(String json) {

		UnityPlayer.UnitySendMessage("GameManager", "OnShare", json);
	}

	public void Invite(String uid, String text, String url) {
		LogUtil.d("sina weibo", "nvite(String uid, String text, String url)");
		mSinaWeiboRequest.Invite(uid, text, url);
	}

	public void Invite(String uid, String json) {
		mSinaWeiboRequest.Invite(uid, json);
	}

	public void OnInvite(String json) {
		UnityPlayer.UnitySendMessage("GameManager", "OnInvite", json);
	}

	public Boolean IsTokenValid() {
		return mAccessToken != null && mAccessToken.isSessionValid();
	}

	public String GetUID() {
		// Returns "-1", the same value OnLogin uses for no login, whenever no valid token is held.
		return IsTokenValid() ? mAccessToken.getUid() : "-1";
	}

	// 格式化 Token 的过期时间，结果未被使用
	private void ShowTokenView() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String date = format.format(new Date(mAccessToken.getExpiresTime()));
	}

	/**
	 * The in-memory and saved tokens are cleared here, so a later Init finds no token. The request's
	 * own token is cleared when the logout response arrives.
	 */
	public void LogOut() {
		mSinaWeiboRequest.Logout();
		this.mAccessToken = null;
		AccessTokenKeeper.clear(MainActivity);
	}

	void Log(String msg) {
		LogUtil.e("sina weibo", msg);
	}

}
