/*
 * Keeps one shared instance that asks the ad server for an ad, sending the host package name. When
 * the reply has no error, it loads the ad's image and shows it in a dialog. A click on the image
 * either starts a download reported through notifications or opens the ad's url, chosen by the
 * mode last set with setDlModel. The app key is only written to the "screen_config" preferences
 * here.
 */
package com.lanvilio.screen;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanvilio.cache.BitmapLoader;
import com.lanvilio.cache.FileCache;
import com.lanvilio.download.DownloadBean;
import com.lanvilio.download.DownloadManager;
import com.lanvilio.download.DownloadTask;
import com.lanvilio.net.base.JsonRequest;
import com.lanvilio.notify.NotificationHelper;
import com.lanvilio.screen.util.AdHelper;
import com.soltarel.linker.R;

import org.json.JSONObject;

/**
 * Screen ads: fetches one ad (title, image, url, package) from the address in R.string.screen_ad_url,
 * shows its image in a dialog and, on a click, downloads the app (download model 1, with
 * notifications) or opens its url.
 */
public class Manager {
	private static Manager mInstance = null;
	/**
	 * 0 by default, so clicks open the url; only 1 switches to downloading.
	 */
	private int mDlModel = 0;

	public static synchronized Manager getInstance() {
		if (mInstance == null) {
			mInstance = new Manager();
		}
		return mInstance;
	}

	public void init(Activity act, String appKey) {
		AdHelper.putPrefString(act, "screen_config", "appkey", appKey);
	}

	public void setDlModel(Activity act, int mode) {
		mDlModel = mode;
	}

	public void showAds(final Activity act) {
		Bundle data = new Bundle();
		data.putString("data", "&pkg=" + act.getPackageName());
		new JsonRequest() {
			@Override
			public void onParsed(final JSONObject json) {
				if (isErrorEmpty()) {
					// The dialog is built from here, so the work is posted to the activity's UI
					// thread whatever thread onParsed runs on.
					act.runOnUiThread(new Runnable() {
						public void run() {
							loadAd(act, json);
						}
					});
				}
			}
		}.post(act, act.getString(R.string.screen_ad_url), data, null);
	}

	private void loadAd(final Activity act, final JSONObject ad) {
		String image = ad.optString("image");
		// The image is cached under "/cache/img/" by its url, and the dialog appears only once the
		// callback delivers the bitmap.
		BitmapLoader.getInstance().load(act, image, FileCache.getInstance().getImagePath(act, "/cache/img/", image),
				new BitmapLoader.BitmapCallback() {
					public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
						showDialog(act, ad, bitmap);
					}
				});
	}

	private void showDialog(final Activity act, final JSONObject ad, Bitmap bitmap) {
		final Dialog dlg = new Dialog(act);
		dlg.setTitle(ad.optString("title"));
		ImageView img = new ImageView(act);
		img.setImageBitmap(bitmap);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog closes before either action, so it is not left open over the browser
				// or during the download.
				dlg.dismiss();
				if (mDlModel == 1) {
					// The application context is used because the notification callbacks can fire
					// after this activity is gone.
					download(act.getApplicationContext(), ad);
				} else {
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("url"))));
				}
			}
		});
		dlg.setContentView(img);
		dlg.show();
	}

	private void download(final Context ctx, JSONObject ad) {
		DownloadBean bean = new DownloadBean();
		// The id is the package name's hashCode, so two ads for the same package share one
		// download and notification id.
		bean.setId(ad.optString("package").hashCode());
		bean.setFileName(ad.optString("title"));
		bean.setFileUrl(ad.optString("url"));
		bean.setAppIcon(ad.optString("image"));
		bean.setAppPackage(ad.optString("package"));
		DownloadManager.getInstance().startDownload(ctx, bean, new DownloadTask.DownloadListener() {
			public void onProgress(DownloadBean bean) {
				NotificationHelper.getInstance().notifyDownload(ctx, bean.getId(), bean);
			}

			public void onComplete(DownloadBean bean, String path) {
				// The rate is forced to 100 so the final notification shows a finished download,
				// and FLAG_AUTO_CANCEL lets a tap remove it.
				bean.setRate(100);
				NotificationHelper.getInstance().showDownloadNotification(ctx, bean.getId(), bean, Notification.FLAG_AUTO_CANCEL);
			}

			public void onError(DownloadBean bean) {
				// A failed download only removes its progress notification.
				NotificationHelper.getInstance().cancel(ctx, bean.getId());
			}
		});
	}
}
