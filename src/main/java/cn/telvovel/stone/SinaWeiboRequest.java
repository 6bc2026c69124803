/*
 * Issues Weibo open-API calls with the token it was built with and routes each response to
 * SinaWeiboInvoker.Instance. The user, friend-list and share calls build WeiboParameters and go
 * through the inherited request method. Invites use either the SDK's InviteAPI or a direct POST,
 * and logout uses LogoutAPI. One listener per call type is created with the instance and reused
 * for every call of that type, so a response carries no per-call context.
 */
package cn.telvovel.stone;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboParameters;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;
import com.sina.weibo.sdk.openapi.InviteAPI;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWeiboRequest extends AbsOpenAPI {
	InviteRequestListener mInviteRequestListener = new InviteRequestListener();
	GetUserFriendListListener mGetUserFriendListListener = new GetUserFriendListListener();
	GetUserListener mGetUserListener = new GetUserListener();
	ShareListener mShareListener = new ShareListener();
	LogOutRequestListener mLogoutRequestListener = new LogOutRequestListener();

	/**
	 * The inherited mAccessToken holds this token. Every request method dereferences it, so none
	 * may run after the logout listener has set it to null.
	 */
	public SinaWeiboRequest(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	/**
	 * The share, user and friend endpoints are built on this base, while the string-JSON invite
	 * posts to a separate mobile host.
	 */
	private static final String BASE_URL = "https://api.weibo.com/2";

	private static final String SHARE_URL = BASE_URL + "/statuses/update.json";

	private static final String USER_SHOW_URL = BASE_URL + "/users/show.json";

	private static final String FRIENDS_BILATERAL_URL = BASE_URL
			+ "/friendships/friends/bilateral.json";

	/**
	 * Sends the owner's uid and token as GET parameters, and the raw response body goes to
	 * OnGetUserFriendList.
	 */
	public void RequestFriendList() {
		WeiboParameters param = new WeiboParameters();
		param.add("uid", mAccessToken.getUid());
		param.add("access_token", mAccessToken.getToken());
		this.request(FRIENDS_BILATERAL_URL, param, "GET",
				mGetUserFriendListListener);
	}

	/**
	 * Takes the same parameters as the friend list but calls users/show for the owner's profile;
	 * the result goes to OnGetUser.
	 */
	public void RequestUser() {
		WeiboParameters param = new WeiboParameters();
		param.add("uid", mAccessToken.getUid());
		param.add("access_token", mAccessToken.getToken());
		this.request(USER_SHOW_URL, param, "GET", mGetUserListener);
	}

	/**
	 * Only the token and the status text are posted, with no uid.
	 */
	public void RequestShare(String status) {
		WeiboParameters param = new WeiboParameters();
		param.add("access_token", mAccessToken.getToken());
		param.add("status", status);
		this.request(SHARE_URL, param, "POST", mShareListener);
	}

	/**
	 * Sends the invite through the SDK's InviteAPI with a JSON body holding "text" and "url".
	 * Putting a String under a fixed key does not throw, so the catch is only there for the checked
	 * exception.
	 */
	public void Invite(String inviteUID, String text, String url) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("text", text);
			jsonObject.put("url", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.d("sina weibo", "开始邀请 ID:" + inviteUID);
		new InviteAPI(mAccessToken).sendInvite(inviteUID, jsonObject,
				mInviteRequestListener);
		LogUtil.d("sina weibo", "结束邀请");
	}

	/**
	 * Unlike the other overload, this skips InviteAPI and posts directly. It passes the caller's
	 * JSON string unchanged as the data field, together with the token and target uid, and shares
	 * the same listener.
	 */
	public void Invite(String inviteUID, String json) {
		WeiboParameters param = new WeiboParameters();
		param.add("access_token", mAccessToken.getToken());
		param.add("uid", inviteUID);
		param.add("data", json);
		System.out.println("开始邀请");
		this.request("https://m.api.weibo.com/2/messages/invite.json", param,
				"POST", mInviteRequestListener);
	}

	/**
	 * The token is cleared only by the listener, on a successful response; after an IO or API
	 * error it stays set and the failure is only printed.
	 */
	public void Logout() {
		new LogoutAPI(mAccessToken).logout(mLogoutRequestListener);
	}

	/**
	 * Unity receives either the raw response or the bare error message through the same callback,
	 * so it must handle both. An IO failure is printed and its message sent back the same way.
	 */
	private class InviteRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			LogUtil.d("sina weibo", "Invite Response: " + response);
			SinaWeiboInvoker.Instance.OnInvite(response);
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {

		}

		@Override
		public void onIOException(IOException e) {
			System.out.println("InviteRequestListener" + e.getMessage());
			SinaWeiboInvoker.Instance.OnInvite(e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			System.out.println("InviteRequestListener" + e.getMessage());
			SinaWeiboInvoker.Instance.OnInvite(e.getMessage());
		}
	}

	private class LogOutRequestListener implements RequestListener {
		@Override
		public void onComplete(String response) {
			System.out.println("LogOutRequestListener onComplete"
					+ response);
			// From here on, any request method on this object fails on the null token until
			// InitRequest builds a new request.
			mAccessToken = null;
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {

		}

		@Override
		public void onIOException(IOException e) {
			System.out.println("LogOutRequestListener onIOException"
					+ e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			System.out.println("LogOutRequestListener onError"
					+ e.getMessage());
		}

	}

	/**
	 * Share responses, IO failures and API errors all reach OnShare as one string, so Unity must
	 * tell a JSON body from an error message.
	 */
	private class ShareListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			LogUtil.d("sina weibo", "ShareListener Response: "
					+ response);
			SinaWeiboInvoker.Instance.OnShare(response);
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {

		}

		@Override
		public void onIOException(IOException e) {
			SinaWeiboInvoker.Instance.OnShare(e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			SinaWeiboInvoker.Instance.OnShare(e.getMessage());
		}
	}

	/**
	 * Follows the same pattern as ShareListener but routes to OnGetUser.
	 */
	private class GetUserListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			LogUtil.d("sina weibo", "GetUserListener Response: "
					+ response);
			SinaWeiboInvoker.Instance.OnGetUser(response);
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {

		}

		@Override
		public void onIOException(IOException e) {
			SinaWeiboInvoker.Instance.OnGetUser(e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			SinaWeiboInvoker.Instance.OnGetUser(e.getMessage());
		}
	}

	/**
	 * Unlike the other listeners it logs nothing; the raw response or error message goes straight
	 * to OnGetUserFriendList.
	 */
	private class GetUserFriendListListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			SinaWeiboInvoker.Instance.OnGetUserFriendList(response);
		}

		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {

		}

		@Override
		public void onIOException(IOException e) {
			SinaWeiboInvoker.Instance.OnGetUserFriendList(e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			SinaWeiboInvoker.Instance.OnGetUserFriendList(e.getMessage());
		}
	}
}
