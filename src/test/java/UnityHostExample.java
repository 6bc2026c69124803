import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.telvovel.stone.SinaWeiboInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the game's part, calling the two invokers as its scripts do, against the ad and
 * Weibo servers named by ad.server and weibo.api. Surefire's default run skips it; the README's
 * command runs it. The game's messages are printed by the Unity stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/** Launches the activity that the code started, as Android would. */
	private static Activity launch(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
			.setup().get();
	}

	@Test
	public void play() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();

		AdsInvoker.NewInstance().Init(game, System.getProperty("ad.key", "example-app"));
		AdsInvoker.Instance.Request();
		GameConsole.await(() -> AdsInvoker.Instance.needHideGame);
		AdsInvoker.Instance.Show();
		launch(game);

		SinaWeiboInvoker.NewInstance().Init(game, System.getProperty("weibo.appkey", "example-key"));
		SinaWeiboInvoker.Instance.Login();
		Activity weibo = launch(game);
		// The Weibo client's answer to the SSO request.
		shadowOf(weibo).receiveResult(shadowOf(weibo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
			.putExtra("uid", System.getProperty("weibo.uid", "1001"))
			.putExtra("access_token", System.getProperty("weibo.token", "token-1001"))
			.putExtra("expires_in", System.getProperty("weibo.expires", "3600")));
		SinaWeiboInvoker.Instance.GetUser();
		GameConsole.awaitMessage("GameManager OnGetUser");
		SinaWeiboInvoker.Instance.GetUserFriendList();
		GameConsole.awaitMessage("GameManager OnGetFriends");
		SinaWeiboInvoker.Instance.Share(System.getProperty("share.text", "Hello from the game"));
		GameConsole.awaitMessage("GameManager OnShare");
		String invitee = System.getProperty("invitee", "1002");
		SinaWeiboInvoker.Instance.Invite(invitee, "Come and play", "http://example.invalid/game");
		GameConsole.awaitMessage("GameManager OnInvite");
		GameConsole.text.setLength(0);
		SinaWeiboInvoker.Instance.Invite(invitee, "{\"gift\":\"gold\"}");
		GameConsole.awaitMessage("GameManager OnInvite");
		SinaWeiboInvoker.Instance.LogOut();
		GameConsole.await(() -> GameConsole.text.indexOf("LogOutRequestListener") >= 0);
	}
}
