/*
 * Wraps an interstitial ad manager for a Unity game and tells Unity's UIManager when to cover and
 * uncover the game behind an ad. Init must run before Request or Show because both use the manager
 * it builds, and the ad SDK then calls back into this object.
 */
import android.app.Activity;

import com.kyview.interstitial.AdInstlInterface;
import com.kyview.interstitial.AdInstlManager;
import com.unity3d.player.UnityPlayer;

public class AdsInvoker implements AdInstlInterface {
	public Activity MainActivity;
	AdInstlManager adInstlManager;
	public static AdsInvoker Instance;

	public static AdsInvoker NewInstance() {
		Instance = new AdsInvoker();
		return Instance;
	}

	public void Init(Activity activity, String ID) {
		adInstlManager = new AdInstlManager(activity, ID);
		System.out.println("完成广告初始化");
		this.MainActivity = activity;
		adInstlManager.setAdViewInterface(this);
	}

	public void Show() {
		System.out.println("开始显示广告");		
		adInstlManager.showAD();
		// Only the first Show after an ad arrives raises the cover. The flag is cleared here, so
		// later Shows skip it until onReceiveAd sets it again.
		if(needHideGame)
		{
			needHideGame=false;
			ShowGameHider(true);
		}
		System.out.println("结束显示广告");
	}

	public void Request() {
		System.out.println("开始请求广告");		
		adInstlManager.requestad();
		System.out.println("结束请求广告");
	}

	@Override
	public void onAdDismiss() {
		System.out.println("onAdDismiss");
		ShowGameHider(false);
	}
	
	void ShowGameHider(boolean bShow)
	{
		UnityPlayer.UnitySendMessage("UIManager", "ShowGameHider",
				bShow?"true":"false");
	}

	@Override
	public void onClickAd() {
		System.out.println("onClickAd");
	}

	@Override
	public void onDisplayAd() {
		System.out.println("onDisplayAd");
	}
	boolean needHideGame=false;
	@Override
	public void onReceiveAd() {
		System.out.println("接收到广告");
		needHideGame=true;
	}
}
