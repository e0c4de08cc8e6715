/*
 * Single process-wide instance that runs downloads on a pool of five threads and refuses a URL
 * that is already downloading. Each start wraps the caller's listener. Progress and completion are
 * posted through the static handler. Progress saves the serialized bean in the
 * "screen_save_downloading" preferences under the app package, and completion removes that entry
 * and frees the URL. Errors are passed on straight from the worker thread, without posting.
 */
package com.lanvilio.download;

import android.content.Context;
import android.os.Handler;

import com.lanvilio.cache.FileCache;
import com.lanvilio.screen.util.AdHelper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DownloadManager {
	private static DownloadManager instance = null;
	private ExecutorService executor = null;
	/**
	 * Keyed by file URL. An entry is added before the task is submitted and removed on completion
	 * or error, so a repeated URL is ignored until then.
	 */
	private HashMap<String, DownloadBean> downloadingBeans = null;
	/**
	 * Created when the class loads, so it posts to the looper of the thread that first touches
	 * this class.
	 */
	static Handler handler = new Handler();
	
	private DownloadManager() {
		executor = Executors.newFixedThreadPool(5);
		downloadingBeans = new HashMap<String, DownloadBean>();
	}
	
	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}
	
	public final void startDownload(final Context context, DownloadBean bean, DownloadTask.DownloadListener callBack) {
		// Ignore beans without a URL and URLs that are already downloading
		if (bean == null || AdHelper.isEmpty(bean.getFileUrl()) || downloadingBeans.containsKey(bean.getFileUrl())) {
			return;
		}
		// Registered before submit, so a second call with the same URL returns early even while
		// the task is still queued.
		downloadingBeans.put(bean.getFileUrl(), bean);
		
		DownloadTask task = new DownloadTask();
		task.setContext(context);
		task.setBean(bean);
		task.setListener(new DownloadTask.DownloadListener() {
			public void onProgress(final DownloadBean bean) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Overwrites the previous snapshot for this package, so the preference
						// always holds the latest rate.
						AdHelper.putPrefString(context, "screen_save_downloading", bean.getAppPackage(), FileCache.serialize(bean));
						if (callBack != null) {
							callBack.onProgress(bean);
						}
					}
				});
			}

			public void onComplete(final DownloadBean downloadBean, final String path) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDownloading(downloadBean);
						context.getSharedPreferences("screen_save_downloading", Context.MODE_PRIVATE)
						.edit().remove(downloadBean.getAppPackage()).commit();
						if (callBack != null) {
							callBack.onComplete(downloadBean, path);
						}
					}
				});
			}

			@Override
			public void onError(DownloadBean downloadBean) {
				// Runs on the worker thread, not through the handler, so callers get onError on a
				// background thread.
				removeDownloading(downloadBean);
				if (callBack != null) {
					callBack.onError(downloadBean);
				}
			}
		});
		executor.submit(task);
	}
	
	/**
	 * Beans with a null or empty URL are ignored, matching the check in startDownload.
	 */
	public final void removeDownloading(final DownloadBean bean) {
		if (bean == null || AdHelper.isEmpty(bean.getFileUrl())) {
			return;
		}
		downloadingBeans.remove(bean.getFileUrl());
	}
}
