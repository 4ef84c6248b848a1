/*
 * Process-wide map from download task id to its Downloader, used by DownloadService to reuse a
 * downloader across start commands and to drop it when the download finishes.
 */
package com.talrivel.utils;

import com.bokecc.sdk.mobile.download.Downloader;

import java.util.HashMap;
import java.util.Map;

/**
 * DownloadService 的下载任务登记表，键为任务标题（视频id）
 */
public class Const {
	public static final Map<String, Downloader> downloaderMap = new HashMap<String, Downloader>();

	/** 移除一个下载任务 */
	public static void remove(String title) {
		downloaderMap.remove(title);
	}
}
