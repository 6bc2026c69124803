/*
 * Hosts Weibo SSO login. On creation it starts authorization through the shared invoker, which
 * finishes this activity when authorization ends, and it forwards the SSO result back so the
 * handler can complete.
 */
package cn.telvovel.stone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.utils.LogUtil;

public class SinaWeiboActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SinaWeiboInvoker.Instance.StartLogin(this);
	}

	/**
	 * 当 SSO 授权 Activity 退出时，该函数被调用。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.e("sina weibo", "onActivityResult 111111111111111111111");
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		SinaWeiboInvoker.Instance.authorizeCallBack(requestCode, resultCode, data);
	}

}
