/*
 * Single instance that posts download-progress and install notifications and sets the app icon in
 * each notification's content view. showDownloadNotification chooses a progress text below 100
 * percent, or an install intent for the cached APK. postNotification builds a Notification, and
 * showNotification records it as the latest one for its id and posts it. When the icon is not
 * cached, a background load posts the notification again only if it is still the latest for that
 * id. cancel drops that record, so an icon that arrives late does not bring back a cancelled
 * notification.
 */
package com.lanvilio.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanvilio.cache.BitmapLoader;
import com.lanvilio.cache.FileCache;
import com.lanvilio.download.DownloadBean;
import com.lanvilio.screen.util.AdHelper;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NotificationHelper {
	private static NotificationHelper instance = null;
	private NotificationManager notificationManager = null;
	/**
	 * Latest notification per id; the icon callback compares against it by identity.
	 */
	private final Map<Integer, Notification> latest = new ConcurrentHashMap<Integer, Notification>();

	private NotificationHelper() {
	}

	public static synchronized NotificationHelper getInstance() {
		if (instance == null) {
			instance = new NotificationHelper();
		}
		return instance;
	}

	/**
	 * Gets the system NotificationManager once, from the first context passed in.
	 */
	private void ensureManager(Context context) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	public final void showNotification(final Context context, final int id, final String imageUrl, final Notification notification) {
		// Locks on the notification, so the caller and the icon callback do not change its view at
		// the same time.
		synchronized (notification) {
			ensureManager(context);
			latest.put(id, notification);
			if (!AdHelper.isEmpty(imageUrl)) {
				String path = FileCache.getInstance().getImagePath(context, "/cache/img/", imageUrl);
				Bitmap bitmap = null;
				// A cached icon is scaled and set at once; if decoding returns null, the code
				// falls through to the background load.
				if (FileCache.getInstance().isCached(path)) {
					bitmap = BitmapLoader.getInstance().getScaledBitmap(context, path);
					if (bitmap != null) {
						notification.contentView.setImageViewBitmap(android.R.id.icon, bitmap);
					}
				}
				if (bitmap == null) {
					// Load the icon in the background and re-post the notification once it arrives, unless a
					// newer one or a cancel has taken its id since
					BitmapLoader.getInstance().load(context, imageUrl, path, new BitmapLoader.BitmapCallback() {
						
						@Override
						public void onBitmapLoaded(Bitmap bitmap, String url) {
							if (latest.get(id) == notification) {
								notification.contentView.setImageViewBitmap(android.R.id.icon, bitmap);
								// Runs the whole method again, so the notification is posted a
								// second time, now with the icon set.
								showNotification(context, id, imageUrl, notification);
							}
						}
					});
				}
			}
			// Posted at once, without the icon if it is still loading, so the notification appears
			// immediately.
			notificationManager.notify(id, notification);
		}
	}

	public final void notifyDownload(Context context, int notificationId, DownloadBean bean) {
		// Progress notifications use FLAG_NO_CLEAR, so the user cannot swipe them away.
		showDownloadNotification(context, notificationId, bean, Notification.FLAG_NO_CLEAR);
	}

	public final void showDownloadNotification(Context context, int notificationId, DownloadBean bean, int flags) {
		if (bean.getRate() < 100) {
			postNotification(context, notificationId, bean.getAppIcon(), flags, bean.getFileName(), "正在下载，已下载"
					+ bean.getRate() + "%", bean.getWhen(), new Intent());
		} else {
			// Builds the same cache path as DownloadTask, so the install intent points at the file
			// the task wrote.
			String filename = bean.getFileUrl().substring(bean.getFileUrl().lastIndexOf("/") + 1);
			String path = FileCache.getInstance().getFilePath(context, "/cache/apk/", filename);
			File file = new File(path);
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// The APK MIME type makes ACTION_VIEW open the package installer.
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			postNotification(context, notificationId, bean.getAppIcon(), flags, bean.getFileName(), "下载完成，点击安装", bean.getWhen(), intent);
		}
	}

	private void postNotification(Context context, int notificationId, String imageUrl, int flags,
			String fileName, String contentTxt, long notifyWhen, Intent resultIntent) {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.ic_menu_share;
		notification.tickerText = fileName;
		notification.flags = flags;
		notification.when = notifyWhen;
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
		// Fills in contentView, which showNotification then changes to set the icon, so this call
		// must come first.
		notification.setLatestEventInfo(context, fileName, contentTxt, pIntent);
		showNotification(context, notificationId, imageUrl, notification);
	}

	public final void cancel(Context context, int id) {
		ensureManager(context);
		// Removing the record before cancelling makes a pending icon load fail the identity check
		// and skip posting again.
		latest.remove(id);
		notificationManager.cancel(id);
	}
}
