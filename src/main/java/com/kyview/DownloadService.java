/*
 * Started service that, on a worker thread, saves the file at the adview_url extra into the app's
 * external Downloads folder, named after the URL's last path segment. It then opens the file with
 * ACTION_VIEW and a MIME type guessed from its extension.
 */
package com.kyview;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.webkit.MimeTypeMap;

import com.jalnotra.BaseAdView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Downloads the file at the "adview_url" extra into the app's download folder, off the main
 * thread, then hands it on to be opened and stops.
 */
public class DownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String url = intent.getStringExtra("adview_url");
		new Thread(new Runnable() {
			public void run() {
				try {
					File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), Uri.parse(url).getLastPathSegment());
					FileOutputStream out = new FileOutputStream(file);
					out.write(BaseAdView.downloadBuffer(url));
					out.close();
					String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
					startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on success and failure alike; stopSelf(startId) stops the service only
				// if no later start is pending.
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the service is not restarted and the download is dropped.
		return START_NOT_STICKY;
	}
}
