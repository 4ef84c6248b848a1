/*
 * Bound and started service that runs one video download at a time. onStartCommand takes a task id
 * from the title extra, reads its saved DownloadInfo, reuses or creates a Downloader kept in
 * Const.downloaderMap, and starts it; a request that arrives while the current downloader is
 * downloading or paused is not started. The downloader's callbacks save status and progress to
 * DataSet and broadcast them, and DownloadBinder lets bound clients read and control the current
 * downloader.
 */
package com.talrivel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bokecc.sdk.mobile.download.Downloader;
import com.bokecc.sdk.mobile.exception.ErrorCode;
import com.talrivel.database.DataSet;
import com.talrivel.entity.DownloadInfo;
import com.talrivel.utils.Const;

import java.io.File;
import java.util.Locale;

/**
 * 下载服务：一次下载一个任务（extra title 为视频id），保存下载记录并广播下载状态
 * 状态：100 等待，200 下载中，300 暂停，400 完成
 */
public class DownloadService extends Service implements Downloader.DownloadListener {
	private final DownloadBinder binder = new DownloadBinder();
	/** 当前任务 */
	private String title;
	private Downloader downloader;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String newTitle = intent == null ? null : intent.getStringExtra("title");
		// 正在下载或暂停的任务未结束时，新任务继续等待
		if (newTitle == null || !DataSet.hasDownloadInfo(newTitle) || !binder.isStop()) {
			return START_NOT_STICKY;
		}
		title = newTitle;
		// A downloader already registered for this id is reused rather than a second one being
		// created for the same file.
		downloader = Const.downloaderMap.get(title);
		if (downloader == null) {
			DownloadInfo info = DataSet.getDownloadInfo(title);
			downloader = new Downloader(new File(info.getFilePath()), info.getVideoUrl());
			Const.downloaderMap.put(title, downloader);
		}
		// The listener is set on every start, so a reused downloader reports to this service
		// instance.
		downloader.setDownloadListener(this);
		downloader.start();
		return START_NOT_STICKY;
	}

	@Override
	public void handleStatus(String videoId, int status) {
		saveStatus(status);
		Intent intent = new Intent("demo.service.downloading");
		intent.putExtra("title", title);
		intent.putExtra("status", status);
		sendBroadcast(intent);
		// A finished task is removed from the registry, and a second broadcast announces that a
		// download completed.
		if (status == Downloader.FINISH) {
			Const.remove(title);
			sendBroadcast(new Intent("demo.service.downloaded"));
		}
	}

	@Override
	public void handleException(String videoId, ErrorCode errorCode) {
		// An error is saved and broadcast as a pause, with the SDK error code added as an extra.
		saveStatus(Downloader.PAUSE);
		Intent intent = new Intent("demo.service.downloading");
		intent.putExtra("title", title);
		intent.putExtra("status", Downloader.PAUSE);
		intent.putExtra("errorCode", errorCode.Value());
		sendBroadcast(intent);
	}

	/** 保存当前任务的状态和进度 */
	private void saveStatus(int status) {
		DownloadInfo info = DataSet.getDownloadInfo(title);
		if (info == null) {
			return;
		}
		info.setStatus(status);
		// Progress is read from the current downloader through the binder.
		info.setProgress(binder.getProgress());
		info.setProgressText(binder.getProgressText());
		DataSet.updateDownloadInfo(info, title);
	}

	public class DownloadBinder extends Binder {

		/** 没有正在下载或暂停的任务 */
		public boolean isStop() {
			return downloader == null
					|| (downloader.getStatus() != Downloader.DOWNLOAD && downloader.getStatus() != Downloader.PAUSE);
		}

		public void cancel() {
			if (downloader != null) {
				downloader.cancel();
			}
		}

		public int getDownloadStatus() {
			return downloader == null ? Downloader.WAIT : downloader.getStatus();
		}

		public void pause() {
			downloader.pause();
		}

		public void download() {
			downloader.resume();
		}

		public int getProgress() {
			if (downloader == null || downloader.getTotal() <= 0) {
				return 0;
			}
			// Whole percent, with the multiplication done in long before dividing; 5242880 of
			// 20971520 bytes gives 25.
			return (int) (downloader.getDownloaded() * 100 / downloader.getTotal());
		}

		public String getProgressText() {
			if (downloader == null) {
				return "0.0M/0.0M";
			}
			// Bytes are shown in units of 1048576 with one decimal, so 5242880 of 20971520 gives
			// 5.0M/20.0M; Locale.US keeps the decimal point a dot.
			return String.format(Locale.US, "%.1fM/%.1fM", downloader.getDownloaded() / 1048576.0,
					downloader.getTotal() / 1048576.0);
		}

		public String getTitle() {
			return title;
		}
	}
}
