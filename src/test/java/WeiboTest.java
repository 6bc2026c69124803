/*
 * Drives SinaWeiboInvoker under Robolectric as the game would, and checks what reaches the game in
 * GameConsole.text and the saved token. One WeiboServer, started once on the port in weibo.api,
 * serves every test, so its state, such as a revoked token, lasts across them. Login plays the
 * Weibo client by answering the SSO request that SinaWeiboActivity starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.telvovel.stone.AccessTokenKeeper;
import cn.telvovel.stone.SinaWeiboActivity;
import cn.telvovel.stone.SinaWeiboInvoker;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	private static WeiboServer server;
	private Activity game;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new WeiboServer(Integer.parseInt(System.getProperty("weibo.api").replaceAll(".*:", "")),
				List.of("1001 tok-a Alice 1002,1003", "1002 tok-b Bob 1001", "1003 tok-c Carol"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// Cleared before Init, so the console holds only what this Init sends, such as the OnLogin
		// -1 that the first test expects.
		GameConsole.text.setLength(0);
		game = Robolectric.buildActivity(Activity.class).setup().get();
		SinaWeiboInvoker.NewInstance().Init(game, "app-key");
	}

	/** Login, with the Weibo client answering the SSO request with these extras. */
	private Activity login(String resultExtras, int resultCode) {
		SinaWeiboInvoker.Instance.Login();
		Intent started = shadowOf(game).getNextStartedActivity();
		Activity weibo = Robolectric.buildActivity(SinaWeiboActivity.class, started).setup().get();
		Intent sso = shadowOf(weibo).getNextStartedActivityForResult().intent;
		assertEquals("app-key", sso.getStringExtra("appKey"));
		Intent answer = new Intent();
		for (String pair : resultExtras.split(" ")) {
			answer.putExtra(pair.split("=")[0], pair.split("=")[1]);
		}
		shadowOf(weibo).receiveResult(sso, resultCode, answer);
		assertTrue(weibo.isFinishing());
		return weibo;
	}

	@Test
	public void initRestoresOnlyValidSavedToken() {
		assertTrue(GameConsole.text.toString().contains("GameManager OnLogin -1"));
		// An expiry one second in the past must not be restored, so no OnLogin 0 is sent; sixty
		// seconds ahead it is restored.
		AccessTokenKeeper.writeAccessToken(game, new Oauth2AccessToken("1001", "tok-a", System.currentTimeMillis() - 1000));
		SinaWeiboInvoker.Instance.Init(game, "app-key");
		assertFalse(GameConsole.text.toString().contains("OnLogin 0"));
		AccessTokenKeeper.writeAccessToken(game, new Oauth2AccessToken("1001", "tok-a", System.currentTimeMillis() + 60000));
		SinaWeiboInvoker.Instance.Init(game, "app-key");
		assertTrue(GameConsole.text.toString().contains("GameManager OnLogin 0"));
		assertEquals("1001", SinaWeiboInvoker.Instance.GetUID());
	}

	@Test
	public void loginSavesTokenAndReportsIt() {
		assertEquals("-1", SinaWeiboInvoker.Instance.GetUID());
		// expires_in=3600 gives a token valid for an hour, so IsTokenValid holds and the token is
		// saved.
		login("uid=1001 access_token=tok-a expires_in=3600", Activity.RESULT_OK);
		assertTrue(GameConsole.text.toString().contains("GameManager OnLogin 1"));
		assertTrue(SinaWeiboInvoker.Instance.IsTokenValid());
		assertEquals("1001", SinaWeiboInvoker.Instance.GetUID());
		assertEquals("tok-a", AccessTokenKeeper.readAccessToken(game).getToken());
	}

	@Test
	public void failedLoginsToastAndFinish() {
		GameConsole.text.setLength(0);
		// The answer has a code but no access_token, and the game must still see OnLogin -1.
		login("code=42", Activity.RESULT_OK);
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("Obtained the code: 42"));
		assertTrue(GameConsole.text.toString().contains("GameManager OnLogin -1"));
		// In SsoHandler a cancelled result goes to onCancel, and an error extra goes to
		// onWeiboException with that error as its message.
		login("x=y", Activity.RESULT_CANCELED);
		assertEquals("取消授权", ShadowToast.getTextOfLatestToast());
		login("error=access_denied", Activity.RESULT_OK);
		assertEquals("Auth exception : access_denied", ShadowToast.getTextOfLatestToast());
		assertFalse(SinaWeiboInvoker.Instance.IsTokenValid());
	}

	@Test
	public void openApiCallsReachTheGame() throws Exception {
		login("uid=1001 access_token=tok-a expires_in=3600", Activity.RESULT_OK);
		// Each request runs on its own thread, so every reply is awaited rather than read at once.
		SinaWeiboInvoker.Instance.GetUser();
		GameConsole.awaitMessage("GameManager OnGetUser {\"id\":\"1001\",\"screen_name\":\"Alice\"}");
		SinaWeiboInvoker.Instance.GetUserFriendList();
		GameConsole.awaitMessage("GameManager OnGetFriends {\"users\":[{\"id\":\"1002\",\"screen_name\":\"Bob\"}],\"total_number\":1}");
		SinaWeiboInvoker.Instance.Share("hello & 你好");
		// The status id is 1 because this is the only test that posts with a known token; the
		// forged-token Share elsewhere is refused before the server's counter.
		GameConsole.awaitMessage("GameManager OnShare {\"id\":1,\"text\":\"hello & 你好\",\"user\":{\"id\":\"1001\"");
		SinaWeiboInvoker.Instance.Invite("1002", "join me", "http://game");
		// Android's org.json writes "/" as "\/", and the server escapes the data string again, so
		// every backslash shows doubled here.
		GameConsole.awaitMessage("GameManager OnInvite {\"sender\":{\"id\":\"1001\",\"screen_name\":\"Alice\"},"
				+ "\"recipient\":{\"id\":\"1002\",\"screen_name\":\"Bob\"},\"data\":\"{\\\"text\\\":\\\"join me\\\",\\\"url\\\":\\\"http:\\\\/\\\\/game\\\"}\"}");
		SinaWeiboInvoker.Instance.Invite("1003", "{\"gift\":7}");
		GameConsole.awaitMessage("GameManager OnInvite {\"sender\":{\"id\":\"1001\",\"screen_name\":\"Alice\"},"
				+ "\"recipient\":{\"id\":\"1003\",\"screen_name\":\"Carol\"},\"data\":\"{\\\"gift\\\":7}\"}");
	}

	@Test
	public void serverErrorsReachTheGameAsTheirMessage() throws Exception {
		// forged is no user's token, so the server answers 401, and its error body reaches the
		// game under the same message names.
		login("uid=1001 access_token=forged expires_in=3600", Activity.RESULT_OK);
		SinaWeiboInvoker.Instance.GetUser();
		GameConsole.awaitMessage("GameManager OnGetUser {\"error\":\"invalid_access_token\"");
		SinaWeiboInvoker.Instance.Share("x");
		GameConsole.awaitMessage("GameManager OnShare {\"error\":\"invalid_access_token\"");
		login("uid=1001 access_token=tok-a expires_in=3600", Activity.RESULT_OK);
		SinaWeiboInvoker.Instance.Invite("9999", "{}");
		GameConsole.awaitMessage("GameManager OnInvite {\"error\":\"User does not exist: 9999\"");
	}

	@Test
	public void logOutRevokesAndClearsToken() throws Exception {
		login("uid=1003 access_token=tok-c expires_in=3600", Activity.RESULT_OK);
		// The local token is cleared without waiting for the revoke reply; the revoke then removes
		// tok-c from the shared server for the rest of the run.
		SinaWeiboInvoker.Instance.LogOut();
		assertFalse(SinaWeiboInvoker.Instance.IsTokenValid());
		assertEquals("-1", SinaWeiboInvoker.Instance.GetUID());
		GameConsole.await(() -> GameConsole.text.indexOf("LogOutRequestListener onComplete") >= 0);
		GameConsole.text.setLength(0);
		SinaWeiboInvoker.Instance.Init(game, "app-key");
		assertTrue(GameConsole.text.toString().contains("GameManager OnLogin -1"));
	}
}
