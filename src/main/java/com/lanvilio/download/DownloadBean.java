/*
 * Serializable record of one download: its URL, display name, icon URL, app package, percent
 * progress and start time. DownloadTask fills in rate and when as it runs, DownloadManager keys
 * downloads in progress by fileUrl and stores the serialized bean under appPackage, and
 * NotificationHelper reads it to build notifications.
 */
package com.lanvilio.download;

import java.io.Serializable;

public class DownloadBean implements Serializable {
	private int id;
	private String fileName;
	/**
	 * Whole percent from 0 to 100; DownloadTask sets it to 100 when the finished file is already
	 * present.
	 */
	private int rate;
	private String fileUrl;
	private String appIcon;
	private String appPackage;
	/**
	 * Start time in epoch milliseconds, set only when zero or negative, so a resumed download
	 * keeps its first start time; it becomes the notification time.
	 */
	private long when;
	
	public final int getId() {
		return this.id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	public final String getFileName() {
		return this.fileName;
	}
	
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public final int getRate() {
		return this.rate;
	}

	public final void setRate(int rate) {
		this.rate = rate;
	}

	public final String getFileUrl() {
		return this.fileUrl;
	}
	
	public final void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	
	public final String getAppIcon() {
		return this.appIcon;
	}
	
	public final void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}
	
	public final String getAppPackage() {
		return this.appPackage;
	}
	
	public final void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}
	
	public final long getWhen() {
		return this.when;
	}

	public final void setWhen(long when) {
		this.when = when;
	}
}
