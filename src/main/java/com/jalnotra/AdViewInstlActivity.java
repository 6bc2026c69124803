/*
 * Shows a full-screen interstitial image from bytes passed in the launching Intent. The image is
 * centred in a dimmed backdrop, with a close button on its top-right corner. onCreate decodes the
 * bytes into a Bitmap, builds three nested RelativeLayouts, then calls computeSizes to fill the
 * sizes map and layoutViews to rebuild the view tree from it; onConfigurationChanged repeats that
 * pair. onTouch switches on the two view ids set in onCreate. Id 20001 reports a click and may
 * open a download, web page or link, and id 20002 closes. Each case also sends a package-scoped
 * "clickadview" broadcast.
 */
package com.jalnotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalnotra.view.GifView;
import com.jalnotra.bean.AdBean;
import com.jalnotra.bean.RetAdBean;
import com.jalnotra.util.AdUtils;
import com.kyview.AdviewWebView;
import com.kyview.DownloadService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class AdViewInstlActivity extends Activity implements View.OnTouchListener{
	private Intent intent;
	/**
	 * Static and set from the "rationType" extra, defaulting to 0; in onTouch, 998 and 997 choose
	 * the click action and any other value only sends the reports.
	 */
	private static int rationType = 0;
	private byte[] buffer = null;
	private Bitmap bitmap = null;
	private ImageView closebtn = null;
	private RelativeLayout rootLayout = null;
	private RelativeLayout frameLayout = null;
	private RelativeLayout contentLayout = null;
	/**
	 * Static like retAdBean, so each onCreate overwrites the values seen by every instance.
	 */
	static AdBean adsBean = null;
	private static RetAdBean retAdBean = null;
	private String content;
	private GifView gifView = null;
	/**
	 * Single stream over buffer, read by BitmapFactory and then handed to gifView; onDestroy
	 * closes it.
	 */
	private InputStream imageStream = null;	
	/**
	 * Pixels, or 0 when getStatusBarHeight's reflective lookup fails.
	 */
	private int statusBarHeight = 0;
	/**
	 * Filled by computeSizes and read by layoutViews and onTouch, so computeSizes must run first;
	 * a missing key returns null, and unboxing it throws.
	 */
	private HashMap<String, Integer> sizes = new HashMap<String, Integer>();

	/**
	 * Clears all three layouts first so the method can run again after rotation, because adding a
	 * view that still has a parent throws IllegalStateException.
	 */
	private void layoutViews() {
		contentLayout.removeAllViews();
		frameLayout.removeAllViews();
		rootLayout.removeAllViews();
		
	   	RelativeLayout.LayoutParams instlLp = new RelativeLayout.LayoutParams(sizes.get("instlWidth"), sizes.get("instlHeight"));
    	instlLp.addRule(RelativeLayout.CENTER_VERTICAL);
    	instlLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	
	   	RelativeLayout.LayoutParams gifViewlp = new RelativeLayout.LayoutParams(sizes.get("instlWidth"), sizes.get("instlHeight"));
    	gifViewlp.addRule(RelativeLayout.CENTER_VERTICAL);
    	gifViewlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	
	    RelativeLayout.LayoutParams frameLp = new RelativeLayout.LayoutParams(sizes.get("frameWidth") , sizes.get("frameHeight"));
		frameLp.addRule(RelativeLayout.CENTER_VERTICAL);
		frameLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// Nesting is rootLayout > frameLayout > contentLayout > gifView and closebtn, each child
		// centred in its parent.
		rootLayout.addView(frameLayout, frameLp);
	    frameLayout.addView(contentLayout, instlLp);
	    
	    gifView.setDisplaySize(sizes.get("instlWidth"), sizes.get("instlHeight"));
	    gifView.setImageSize(sizes.get("instlWidth"), sizes.get("instlHeight"));
	    contentLayout.addView(gifView, gifViewlp);
	    
		// ARGB value whose alpha 0xAA makes the grey backdrop partly transparent.
		rootLayout.setBackgroundColor(0xAA444444);
        InputStream closeImage = this.getClass().getResourceAsStream("/com/kyview/assets/close_ad_btn.png");
        BitmapDrawable drawable = new BitmapDrawable(closeImage);
        try {
        	closeImage.close();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        closebtn.setClickable(true);
        closebtn.setOnTouchListener(this);
        closebtn.setBackgroundDrawable(drawable);
		// Square close button with a side of screenWidth/16 (720 gives 45 px), aligned to the top
		// and right edges of view 20001, the gifView.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizes.get("screenWidth") / 16, sizes.get("screenWidth") / 16);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, 20001);
		lp.addRule(RelativeLayout.ALIGN_TOP, 20001);
        contentLayout.addView(closebtn, lp);		
	}
	/**
	 * Fits the bitmap into the frame while keeping its aspect ratio. The frame is 15/16 of the
	 * screen width and the screen height minus width/16 and the status bar. A scale below 1
	 * enlarges small images.
	 */
	private void computeSizes() {		
	    int width = getWindowManager().getDefaultDisplay().getWidth();
	    int height = getWindowManager().getDefaultDisplay().getHeight();
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int frameWidth = width * 15 / 16;
		int frameHeight = height - width / 16 - statusBarHeight;
		int instlWidth = 0;
		int instlHeight = 0;
		
		// Divides by the axis that overflows most; for example, a 720x1280 screen with a 50 px bar
		// gives a 675x1185 frame, and a 600x500 bitmap has ratios 0.889 and 0.422, so width
		// governs and the result is about 675x562.
		if ((float)bitmapWidth / frameWidth > (float)bitmapHeight / frameHeight) {
			float scale = (float)bitmapWidth / frameWidth;
			instlWidth = (int)(bitmapWidth / scale);
			instlHeight = (int)(bitmapHeight / scale);
		} else {		
			float scale = (float)bitmapHeight / frameHeight;
			instlWidth = (int)(bitmapWidth / scale);
			instlHeight = (int)(bitmapHeight / scale);
		}

		sizes.put("screenWidth", width);
		sizes.put("screenHeight", height);
		sizes.put("frameWidth", frameWidth);
		sizes.put("frameHeight", frameHeight);
		sizes.put("instlWidth", instlWidth);
		sizes.put("instlHeight", instlHeight);
	}

	/**
	 * Reads the platform's internal dimen resource id through reflection; any exception leaves the
	 * result at 0.
	 */
	public int getStatusBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
		} catch(Exception e) {		
			e.printStackTrace();
		}

		return statusBarHeight;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Recomputes from the already decoded bitmap and the new display size, then rebuilds the
		// layout.
		computeSizes();
		layoutViews();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	    intent = getIntent();
	    buffer = intent.getByteArrayExtra("buffer");
	    adsBean = (AdBean) intent.getSerializableExtra("adsBean");
	    retAdBean = (RetAdBean) intent.getSerializableExtra("retAdBean");
	    rationType = intent.getIntExtra("rationType", 0);
	    content = intent.getStringExtra("content");
	    // Without image bytes there is nothing to size or show, so the activity finishes before
	    // any view is built.
	    if (buffer == null) {
	    	finish();
	    } else {	
	    	imageStream = new ByteArrayInputStream(buffer);
	    	// The bitmap is only used for its width and height in computeSizes; gifView does the
	    	// drawing.
	    	bitmap = BitmapFactory.decodeStream(imageStream);

	    	statusBarHeight = getStatusBarHeight(this);

	    	rootLayout = new RelativeLayout(this);
	        frameLayout = new RelativeLayout(this);
	        contentLayout = new RelativeLayout(this);
	        gifView = new GifView(this);
			closebtn = new ImageView(this);
		
			// These ids drive the ALIGN rules in layoutViews and the switch in onTouch.
			gifView.setId(20001);
			closebtn.setId(20002);
		
	        computeSizes();
	        layoutViews();
    	
	        gifView.setGifImage(imageStream);
	        gifView.setOnTouchListener(this);
		
	        setContentView(rootLayout);
	    }
	}
	/**
	 * Releases the bitmap, the gif view and the stream; only close can throw the caught
	 * IOException.
	 */
	protected void onDestroy() {
		super.onDestroy();

		try {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			if (gifView != null) {
				gifView.setBackgroundDrawable(null);
				gifView.deinit();
				gifView = null;
			}
			if (imageStream != null) {
				imageStream.close();				
				imageStream = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returning false without calling super skips the default back handling, so the close button
	 * is the way to leave.
	 */
	public boolean onKeyDown(int keyCode , KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
		   return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called for each MotionEvent that the gif view or close button receives; it returns false so
	 * the event is not consumed, and exceptions are dropped.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		try {
			switch (view.getId()) {
				case 20001:
					sendBroadCast("CLICKINATAL");
 					// Coordinates are relative to gifView, which is instlWidth x instlHeight, so
 					// the edge band below is 1/16 per side; a width of 640 marks x < 40 or x >
 					// 600.
 					float clickx = event.getX();
					float clicky = event.getY();

					// "&ca=" is 0 for a click inside the inner area of the image, 1 for a click near its edges
					String urlStr = content + "&ca=" + ((clickx < sizes.get("instlWidth")/16|| clickx > sizes.get("instlWidth") * 15/16 || clicky < sizes.get("instlHeight")/16 || clicky > sizes.get("instlHeight") * 15/16 ) ? 1 : 0);
	 				// Sends the click report on a background thread, using the query string
	 				// InstlAdView.buildReportUrl put in "content".
	 				new Thread(new BaseAdView.UrlRequest(urlStr, AdUtils.CLICK_REPORT_URL, true)).start();

	 				if (rationType == 998) {
	 					try {
    						// An extra agent click report is sent only for source 2 with agent
    						// report mode 1 and a click URL; action type 2 starts a download and 1
    						// opens an in-app web view.
    						if (adsBean.getAdSource() == 2 && retAdBean.getAgentReportMode() == 1 && adsBean.getClickReportUrl() != null) {
    							new Thread(new ClickReportTask(this)).start();
    						}		
    							
    						if (adsBean.getActionType() == 2) {
    							Intent intent = new Intent(this, DownloadService.class);
    							intent.putExtra("adview_url", adsBean.getTargetUrl());
    							this.startService(intent);
    						}

    						if (adsBean.getActionType() == 1) {
    							Intent intent = new Intent(this, AdviewWebView.class);
    							Bundle b = new Bundle();
    							b.putString("adviewurl", adsBean.getTargetUrl());
    							intent.putExtras(b);
    							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    							this.startActivity(intent);
    						}
						} catch(Exception e) {}
	 			    } else if (rationType == 997) {
	 			    	// 997 opens the target URL through BaseAdView.openLink.
	 			    	BaseAdView.openLink(this, adsBean.getTargetUrl());
	 			    }
					break;
				case 20002:
					// Broadcasts before finishing so InstlAdView's receiver can call onAdClose and
					// unregister.
					sendBroadCast("CLICKCLOSE");
					finish();	
					break;
			}
		} catch (Exception e) {}

		return false;
	}

	/**
	 * setPackage keeps delivery inside this app; receiverType is "CLICKINATAL" or "CLICKCLOSE", as
	 * ClickReceiver expects.
	 */
	public void sendBroadCast(String type) {
  	    Intent intent = new Intent();
  	    intent.setAction("clickadview");
  	    intent.setPackage(getPackageName());
  	    intent.putExtra("receiverType", type);
   	    sendBroadcast(intent);
	}
}
