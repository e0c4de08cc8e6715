/*
 * Runnable that downloads one bean's URL to a file in the APK cache, resuming a partial ".temp"
 * file with an HTTP Range request. Context, bean and listener must be set before run. If the final
 * file already exists on a mounted SD card, it reports completion without using the network.
 * Otherwise it streams into the temp file and calls updateProgress each time the whole percent
 * rises. finishDownload then renames the temp file to the final path and calls onComplete. Any
 * failure calls onError.
 */
package com.lanvilio.download;

import android.content.Context;

import com.lanvilio.cache.FileCache;
import com.lanvilio.screen.util.AdHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class DownloadTask implements Runnable {
	private Context context = null;
	private DownloadBean bean = null;
	private DownloadListener listener = null;
	private long totalBytes;
	private long downloadedBytes;
	/**
	 * Last percent reported; a new progress callback fires only when the computed percent goes
	 * above it.
	 */
	private int lastPercent;

	public final void setContext(Context context) {
		this.context = context;
	}
	
	public final void setBean(DownloadBean downloadBean) {
		this.bean = downloadBean;
	}

	public final void setListener(DownloadListener callBack) {
		this.listener = callBack;
	}

	public final void run() {
		DownloadBean downloadBean = bean;
		if (downloadBean == null || AdHelper.isEmpty(downloadBean.getFileUrl())) {
			return;
		}
		if (downloadBean.getWhen() <= 0) {
			downloadBean.setWhen(System.currentTimeMillis());
		}
		
		try {
			URL url = new URL(downloadBean.getFileUrl());
			String filename = downloadBean.getFileUrl().substring(downloadBean.getFileUrl().lastIndexOf("/") + 1);
			String path = FileCache.getInstance().getFilePath(context, "/cache/apk/", filename);
			File dlTarget = new File(path);
			if (FileCache.getInstance().isSdCardMounted() && dlTarget.exists()) {
				bean.setRate(100);
				finishDownload(null, dlTarget.getPath());
				return;
			}
			// Data goes to path + ".temp" until it is renamed, so a partial file never sits at the
			// final path.
			dlTarget.delete();
			dlTarget = new File(path + ".temp");
			InputStream in = null;
			FileOutputStream out = null;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(20000);
				
				boolean resume = false;
				boolean append = false;
				// Resume from an existing temp file by requesting the remaining range
				if (FileCache.getInstance().isSdCardMounted() && dlTarget.exists()) {
					// E.g. 300 bytes already on disk sends "Range: bytes=300-".
					downloadedBytes = dlTarget.length();
					conn.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
					resume = true;
				}
				conn.connect();

				in = conn.getInputStream();
				totalBytes = conn.getContentLength();
				int code = conn.getResponseCode();
				// 200 means the server ignored the range and sends the whole body, so the count
				// restarts from zero.
				if (code == HttpURLConnection.HTTP_OK && dlTarget.exists()) {
					dlTarget.delete();
					downloadedBytes = 0;
				}
				if (code == HttpURLConnection.HTTP_PARTIAL) {
					// With 206 the content length covers only the rest, e.g. 700 remaining + 300
					// on disk = 1000 total.
					totalBytes += downloadedBytes;
					append = resume;
				}
				// The temp file already holds every byte, so it is renamed without reading the
				// body.
				if (dlTarget.exists() && totalBytes == dlTarget.length()) {
					finishDownload(dlTarget, path);
					return;
				}

				if (FileCache.getInstance().isSdCardMounted()) {
					out = new FileOutputStream(dlTarget, append);
				} else {
					out = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
				}
				byte[] buf = new byte[4096];
				int size = 0;
				int percent = 0;
				updateProgress(downloadBean, 0);
				while ((size = in.read(buf)) > 0) {
					out.write(buf, 0, size);
					downloadedBytes += size;
					// E.g. 512 of 2048 bytes gives 25; an unknown length of -1 gives a negative
					// percent that never passes the check below.
					percent = (int) (downloadedBytes * 100 / totalBytes);
					// Keeps the rate at or below 100 if the server sends more than it declared.
					if (downloadedBytes <= totalBytes && percent > lastPercent) {
						downloadBean.setRate(percent);
						updateProgress(downloadBean, percent);
					}
				}
				// An unknown content length (-1) counts as complete once the stream ends.
				if (downloadedBytes == totalBytes || conn.getContentLength() < 0) {
					finishDownload(dlTarget, path);
				}
				out.flush();
			} catch (IOException e) {
				if (listener != null) {
					listener.onError(bean);
				}
				AdHelper.logError(e);
			} catch (Exception e) {
				if (listener != null) {
					listener.onError(bean);
				}
				AdHelper.logError(e);
			} finally {
				// Closes output, then input, then the connection; a close failure is only logged.
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					AdHelper.logError(e);
				}
			}
		} catch (MalformedURLException e) {
			if (listener != null) {
				listener.onError(bean);
			}
			AdHelper.logError(e);
		}
	}

	/**
	 * A zero percent recomputes lastPercent from the bytes already on disk, e.g. 300 of 1000 gives
	 * 30, so a resumed download reports again only after passing 30.
	 */
	private void updateProgress(DownloadBean bean, int percent) {
		if (percent > 0) {
			lastPercent = percent;
		} else {
			lastPercent = (int) (downloadedBytes * 100 / totalBytes);
		}
		if (percent <= 100 && listener != null) {
			listener.onProgress(bean);
		}
	}

	/**
	 * A null oldFile means the file is already at path; the listener gets that path either way.
	 */
	private void finishDownload(File oldFile, String path) {
		if (oldFile != null) {
			File newFile = new File(path);
			oldFile.renameTo(newFile);
		}
		if (listener != null) {
			listener.onComplete(bean, path);
		}
	}

	/**
	 * All callbacks are called on the thread running the task.
	 */
	public static interface DownloadListener {
		public void onProgress(DownloadBean bean);

		public void onComplete(DownloadBean bean, String path);

		public void onError(DownloadBean bean);
	}
}
