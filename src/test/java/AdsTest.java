/*
 * Robolectric tests that drive the interstitial flow against a local AdServer on the ad.server
 * port, with a 720x1280 dp screen. Each test sets up its server through serve, and where needed
 * walks the game's AdsInvoker through Init, Request and Show. It then checks the views, the
 * started intents, the requests logged in server.reports and the game messages that GameConsole
 * captures from standard output. GameConsole.await polls and runs the main looper, so posted
 * handler messages get delivered. stopServer frees the port after every test that started a
 * server.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalnotra.AdViewInstlActivity;
import com.jalnotra.BaseAdView;
import com.jalnotra.ad.InstlAdView;
import com.jalnotra.bean.AdBean;
import com.jalnotra.bean.RetAdBean;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;
import com.kyview.interstitial.AdInstlManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp")
public class AdsTest {
	private static final String SERVER = System.getProperty("ad.server");
	private AdServer server;
	private Activity game;

	@Before
	public void setUp() {
		// text is static, so it is emptied here to keep one test's messages from satisfying
		// another test's waits.
		GameConsole.text.setLength(0);
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the ad server on these inventory lines, with a 600x500 ad.png and an app.apk beside them. */
	private void serve(String... ads) throws Exception {
		File folder = Files.createTempDirectory("ads").toFile();
		ImageIO.write(new BufferedImage(600, 500, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "ad.png"));
		Files.write(new File(folder, "app.apk").toPath(), new byte[] {1, 2, 3});
		Path inventory = Files.write(new File(folder, "inventory").toPath(), List.of(ads));
		// The greedy .*: strips everything through the last colon, so host:8080 gives port 8080.
		server = new AdServer(Integer.parseInt(SERVER.replaceAll(".*:", "")), inventory);
		Thread.sleep(510); // InstlAdView drops a view made within 500 ms of the one before
	}

	/** The game's Init and Request, until the ad has come. */
	private void receive(String ad) throws Exception {
		serve(ad);
		AdsInvoker.NewInstance().Init(game, "key-1");
		AdsInvoker.Instance.Request();
		// needHideGame turns true once the ad is received, so it marks the end of the fetch.
		GameConsole.await(() -> AdsInvoker.Instance.needHideGame);
	}

	/** The game's Show, with the ad activity that it starts. */
	private ActivityController<AdViewInstlActivity> show(String ad) throws Exception {
		receive(ad);
		AdsInvoker.Instance.Show();
		// Show only records the activity intent on the game; building an activity from that intent
		// runs its creation.
		return Robolectric.buildActivity(AdViewInstlActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	private long reported(String prefix) {
		// Matches a prefix of the logged path and query, so parameter order matters.
		return server.reports.stream().filter(r -> r.startsWith(prefix)).count();
	}

	private static void tap(View view, float x, float y) {
		// A lone ACTION_DOWN at view coordinates is enough for the ad views to react.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void requestFetchesTheAdAfterTheInitReport() throws Exception {
		receive("ad.png 1 page.html 2 0 0");
		// The init report must be the first request, ahead of the ad fetch.
		assertTrue(server.reports.get(0).matches("/agent/init\\?bi=cn.telvovel.stone&an=.*&aid=key-1&.*&st=1&as=600x500&.*"));
		// Receiving the ad alone must not hide the game; hiding waits for Show.
		assertFalse(GameConsole.text.toString().contains("ShowGameHider"));
	}

	@Test
	public void showOpensTheFittedAdOnceAndHidesTheGame() throws Exception {
		AdViewInstlActivity ad = show("ad.png 1 page.html 1 0 0").get();
		View image = ad.findViewById(20001);
		View close = ad.findViewById(20002);
		// The 600x500 image is scaled while keeping its 1.2 ratio: a width of 675 gives a height
		// of 562.5, cut to 562.
		assertEquals(675, image.getLayoutParams().width);
		assertEquals(562, image.getLayoutParams().height);
		assertEquals(45, close.getLayoutParams().width);
		assertNotNull(close.getBackground());
		// The manager hands out a received ad only once, so a second Show starts nothing.
		AdsInvoker.Instance.Show();
		assertNull(shadowOf(game).getNextStartedActivity());
		GameConsole.await(() -> reported("/agent/display?adi=1&ai=ad.png for key-1&") == 1);
		// Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
		// counts the occurrences: exactly one hide and one onDisplayAd.
		assertEquals(1, GameConsole.text.toString().split("UIManager ShowGameHider true", -1).length - 1);
		assertEquals(1, GameConsole.text.toString().split("onDisplayAd", -1).length - 1);
	}

	@Test
	public void tapReportsTheClickWithItsAreaAndOpensTheTarget() throws Exception {
		AdViewInstlActivity ad = show("ad.png 1 http://127.0.0.1/page 2 0 1").get();
		// The two taps at different x land in different click areas, which the checks below tell
		// apart as ca=0 and ca=1.
		tap(ad.findViewById(20001), 300, 280);
		tap(ad.findViewById(20001), 2, 280);
		// Each tap yields both an agent click report and a /ad/clicked report.
		GameConsole.await(() -> reported("/agent/click?") == 2 && reported("/ad/clicked?adi=1") == 2);
		assertTrue(server.reports.stream().anyMatch(r -> r.startsWith("/agent/click?") && r.endsWith("&ca=0")));
		assertTrue(server.reports.stream().anyMatch(r -> r.startsWith("/agent/click?") && r.endsWith("&ca=1")));
		GameConsole.await(() -> GameConsole.text.indexOf("onClickAd") >= 0);
		// The target page opens in AdviewWebView, passed in the adviewurl extra.
		Intent web = shadowOf(ad).getNextStartedActivity();
		assertEquals(AdviewWebView.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/page", web.getStringExtra("adviewurl"));
	}

	@Test
	public void tapOnADownloadStartsItAndRationType997OpensTheLink() throws Exception {
		ActivityController<AdViewInstlActivity> controller = show("ad.png 2 app.apk 1 0 0");
		tap(controller.get().findViewById(20001), 300, 280);
		Intent download = shadowOf(controller.get()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		// The app.apk name is made absolute against the server under /files.
		assertEquals(SERVER + "/files/app.apk", download.getStringExtra("adview_url"));
		// The same intent with rationType 997 makes the tap open the link with ACTION_VIEW instead
		// of starting the service.
		Intent link = new Intent(controller.getIntent()).putExtra("rationType", 997);
		AdViewInstlActivity ad = Robolectric.buildActivity(AdViewInstlActivity.class, link).setup().get();
		tap(ad.findViewById(20001), 300, 280);
		assertEquals(SERVER + "/files/app.apk", shadowOf(ad).getNextStartedActivity().getDataString());
	}

	@Test
	public void closeButtonDismissesTheAdAndBackKeyDoesNot() throws Exception {
		AdViewInstlActivity ad = show("ad.png 1 page.html 1 0 0").get();
		ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back is consumed and leaves the ad open.
		assertFalse(ad.isFinishing());
		tap(ad.findViewById(20002), 5, 5);
		assertTrue(ad.isFinishing());
		// The close tap tells the game ShowGameHider false and reports onAdDismiss.
		GameConsole.awaitMessage("UIManager ShowGameHider false");
		assertTrue(GameConsole.text.toString().contains("onAdDismiss"));
	}

	@Test
	public void rotationRecomputesTheLayout() throws Exception {
		ActivityController<AdViewInstlActivity> controller = show("ad.png 1 page.html 1 0 0");
		AdViewInstlActivity ad = controller.get();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// configurationChange keeps the same activity, so the layout must be redone in place.
		assertEquals(ad, controller.get());
		// The landscape height of 720, less 1280/16 = 80, less the status bar; a status bar of 25
		// would give 615.
		int frameHeight = 720 - 1280 / 16 - ad.getStatusBarHeight(ad);
		assertEquals(frameHeight, ad.findViewById(20001).getLayoutParams().height);
		// The close button is that same 80 wide.
		assertEquals(80, ad.findViewById(20002).getLayoutParams().width);
	}

	@Test
	public void webViewLoadsItsUrl() throws Exception {
		serve();
		Intent intent = new Intent().putExtra("adviewurl", SERVER + "/page");
		AdviewWebView activity = Robolectric.buildActivity(AdviewWebView.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Robolectric's shadow records the URL given to loadUrl.
		assertEquals(SERVER + "/page", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void downloadServiceSavesTheFileAndOpensIt() throws Exception {
		serve();
		Intent intent = new Intent().putExtra("adview_url", SERVER + "/files/app.apk");
		// startCommand(0, 1) passes flags 0 and startId 1.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		// The download runs on its own thread; peeking polls without taking the intent.
		GameConsole.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(Path.of(open.getData().getPath())));
	}

	@Test
	public void reportModesDecideWhatIsSentDirectly() throws Exception {
		serve();
		// Mode 1 runs first, then mode 0, each on a fresh view; the 510 ms sleep keeps the second
		// view from being dropped.
		for (int mode = 1; mode >= 0; mode--) {
			InstlAdView view = new InstlAdView(game, "key-2", 998, false);
			view.retAdBean = new RetAdBean(new JSONObject("{linkReportMode:" + mode + ",agentReportMode:" + mode + "}"));
			view.adBean = new AdBean(new JSONObject("{adSource:2,adLink:'" + SERVER + "/ad/link?m=" + mode
				+ "',displayReportUrl:'" + SERVER + "/ad/shown?m=" + mode + "'}"));
			view.reportImpression();
			Thread.sleep(510);
		}
		GameConsole.await(() -> reported("/agent/display?") == 2 && reported("/ad/shown") == 1);
		// Only mode 0 sends the ad link and the display URL as requests of their own.
		assertEquals(List.of("/ad/link?m=0"), server.reports.stream().filter(r -> r.startsWith("/ad/link")).toList());
		assertEquals(List.of("/ad/shown?m=0"), server.reports.stream().filter(r -> r.startsWith("/ad/shown")).toList());
		// In mode 1 the link URL travels URL-encoded as adl after sgt=1&agt=1, followed by agl.
		String withUrls = "&sgt=1&agt=1&adl=" + java.net.URLEncoder.encode(SERVER + "/ad/link?m=1", "UTF-8");
		assertEquals(1, server.reports.stream().filter(r -> r.contains(withUrls + "&agl=")).count());
		// The agent report in mode 0 ends at the two flags and carries no URLs.
		assertEquals(1, server.reports.stream().filter(r -> r.endsWith("&sgt=0&agt=0")).count());
	}

	@Test
	public void viewsWithin500msAreDroppedAndOnlyNetType3IsReceived() throws Exception {
		serve();
		InstlAdView view = new InstlAdView(game, "key-3", 998, false);
		// A view made within 500 ms of the last one gets no request, which fetch then ignores.
		assertNull(new InstlAdView(game, "key-3", 998, false).requestBean);
		assertNotNull(view.requestBean);
		AdInstlManager manager = new AdInstlManager(game, "key-3");
		manager.setAdViewInterface(AdsInvoker.NewInstance());
		BaseAdView.listener = manager;
		// A failure message changes nothing for the game.
		view.handleMessage(Message.obtain(null, 1, "no ad"));
		view.adBean = new AdBean(new JSONObject("{adNetType:1}"));
		// A success with net type 1 is not passed on; one with net type 3 is, and it sets
		// needHideGame.
		view.handleMessage(Message.obtain(null, 0));
		assertFalse(AdsInvoker.Instance.needHideGame);
		view.adBean = new AdBean(new JSONObject("{adNetType:3}"));
		view.handleMessage(Message.obtain(null, 0));
		assertTrue(AdsInvoker.Instance.needHideGame);
	}

	@Test
	public void anIntentWithoutImageClosesTheAd() {
		// Without an image in its intent, the ad activity finishes during setup.
		assertTrue(Robolectric.buildActivity(AdViewInstlActivity.class, new Intent()).setup().get().isFinishing());
	}
}
