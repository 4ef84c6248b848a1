package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in of the CC video SDK's player (no registry serves the SDK). It is a plain renderer
 * stand-in: it decodes and draws nothing; a prepared clip has a fixed size and length, and its
 * position advances with the clock while started. A missing local file ends in onError with
 * INVALID_REQUEST. Callbacks come on the main looper.
 */
public class DWIjkMediaPlayer implements IMediaPlayer {
	public static final int VIDEO_WIDTH = 640, VIDEO_HEIGHT = 360;
	public static final long DURATION = 95 * 1000;

	protected final Handler handler = new Handler(Looper.getMainLooper());
	private OnPreparedListener onPreparedListener;
	private OnErrorListener onErrorListener;
	private String path;
	private boolean prepared, playing;
	private long position, startedAt;

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	/** Plays a downloaded file. */
	public void setDRMVideoPath(String path, Context context) {
		this.path = path;
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void prepareAsync() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (path == null || !new File(path).isFile()) {
					if (onErrorListener != null) {
						onErrorListener.onError(DWIjkMediaPlayer.this, ErrorCode.INVALID_REQUEST.Value(), 0);
					}
					return;
				}
				prepared = true;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(DWIjkMediaPlayer.this);
				}
			}
		});
	}

	public void start() {
		if (prepared && !playing) {
			startedAt = SystemClock.uptimeMillis();
			playing = true;
		}
	}

	public void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
		}
	}

	public boolean isPlaying() {
		if (playing && getCurrentPosition() >= DURATION) {
			pause();
		}
		return playing;
	}

	public long getCurrentPosition() {
		if (!playing) {
			return position;
		}
		return Math.min(DURATION, position + SystemClock.uptimeMillis() - startedAt);
	}

	public long getDuration() {
		return prepared ? DURATION : 0;
	}

	public void seekTo(long msec) {
		position = Math.max(0, Math.min(DURATION, msec));
		startedAt = SystemClock.uptimeMillis();
	}

	public void release() {
		prepared = false;
		playing = false;
		position = 0;
	}
}
