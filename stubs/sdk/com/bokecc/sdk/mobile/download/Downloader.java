package com.bokecc.sdk.mobile.download;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in of the CC video SDK's downloader (no registry serves the SDK). It fetches a video's bytes
 * over HTTP from the course server's CC endpoint ({@code <talrivel.host>/cc/video}) into a file, on a
 * thread of its own, resuming from the bytes already in the file. Status changes and errors are
 * reported on the main looper.
 */
public class Downloader {
	public static final int WAIT = 100, DOWNLOAD = 200, PAUSE = 300, FINISH = 400;

	public interface DownloadListener {
		void handleStatus(String videoId, int status);

		void handleException(String videoId, ErrorCode errorCode);
	}

	private final File file;
	private final String videoId;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private DownloadListener listener;
	private volatile int status = WAIT;
	private volatile long downloaded, total;
	private Thread thread;

	public Downloader(File file, String videoId) {
		this.file = file;
		this.videoId = videoId;
		downloaded = file.length();
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	public int getStatus() {
		return status;
	}

	public long getDownloaded() {
		return downloaded;
	}

	public long getTotal() {
		return total;
	}

	/** Starts the download, or resumes it from the bytes already in the file. */
	public synchronized void start() {
		if (status == DOWNLOAD || status == FINISH) {
			return;
		}
		setStatus(DOWNLOAD);
		final Thread previous = thread;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// a paused fetch may still be writing its last chunk
					if (previous != null) {
						previous.join();
					}
				} catch (InterruptedException e) {
					return;
				}
				fetch();
			}
		}, "downloader-" + videoId);
		thread.start();
	}

	public void resume() {
		start();
	}

	public synchronized void pause() {
		if (status == DOWNLOAD) {
			setStatus(PAUSE);
		}
	}

	/** Stops the download and deletes what it wrote. */
	public synchronized void cancel() {
		status = WAIT;
		if (thread != null) {
			thread.interrupt();
		}
		file.delete();
		downloaded = 0;
	}

	private void fetch() {
		Thread self = Thread.currentThread();
		HttpURLConnection connection = null;
		try {
			File dir = file.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			long offset = file.length();
			String host = System.getProperty("talrivel.host", "http://127.0.0.1:8080");
			connection = (HttpURLConnection) new URL(host + "/cc/video?videoId="
					+ URLEncoder.encode(videoId == null ? "" : videoId, "UTF-8")).openConnection();
			connection.setRequestProperty("Range", "bytes=" + offset + "-");
			int code = connection.getResponseCode();
			if (code == 404) {
				fail(ErrorCode.INVALID_REQUEST);
				return;
			}
			if (code != 200 && code != 206) {
				fail(ErrorCode.PROCESS_FAIL);
				return;
			}
			if (code == 200) {
				offset = 0;
			}
			total = offset + connection.getContentLengthLong();
			downloaded = offset;
			try (InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(file, offset > 0)) {
				byte[] buffer = new byte[16 * 1024];
				int n;
				while (status == DOWNLOAD && thread == self && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					downloaded += n;
				}
			}
			synchronized (this) {
				if (thread == self && status == DOWNLOAD && downloaded >= total) {
					setStatus(FINISH);
				}
			}
		} catch (IOException e) {
			if (thread == self && status == DOWNLOAD) {
				fail(ErrorCode.NETWORK_ERROR);
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private synchronized void fail(final ErrorCode errorCode) {
		status = WAIT;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.handleException(videoId, errorCode);
				}
			}
		});
	}

	private void setStatus(final int newStatus) {
		status = newStatus;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.handleStatus(videoId, newStatus);
				}
			}
		});
	}
}
