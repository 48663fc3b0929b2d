package com.telriro.sdk.network;

/**
 * Receives a download's start, progress updates, and final success or failure.
 */
public interface DownloadCallback {
	void onDownloadStart();
	/**
	 * @param downloadSize 已下载大小
	 * @param totalSize 总大小
	 */
	void onDownloading(long downloadSize,long totalSize);
	/**
	 * 下载成功后本地地址
	 * @param filePath
	 */
	void onDownloadSuccess(String filePath);
	/**
	 * 失败信息
	 */
	void onDownloadFailure(String message);
}
