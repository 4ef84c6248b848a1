package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.bokecc.sdk.mobile.exception.ErrorCode;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in of the CC video SDK's player (no registry serves the SDK). It is a plain renderer
 * stand-in: it decodes and draws nothing; a prepared clip has a fixed size, length and definition
 * map, and its position advances with the clock (times the speed) while started. Preparing with no
 * video set throws; an empty video id or a missing local file ends in onError with INVALID_REQUEST.
 * Callbacks come on the main looper.
 */
public class DWIjkMediaPlayer implements IMediaPlayer {
	public static final int VIDEO_WIDTH = 640, VIDEO_HEIGHT = 360;
	public static final long DURATION = 95 * 1000;

	protected final Handler handler = new Handler(Looper.getMainLooper());
	private OnPreparedListener onPreparedListener;
	private OnErrorListener onErrorListener;
	private OnInfoListener onInfoListener;
	private String path, videoId;
	private boolean prepared, playing;
	private long position, startedAt;
	private float speed = 1;

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
	}

	/** Plays a video of the CC account by its id. */
	public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
		this.videoId = videoId;
		path = null;
	}

	public void setCustomId(String customId) {
	}

	public void setDRMServerPort(int port) {
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	/** Plays a downloaded file. */
	public void setDRMVideoPath(String path, Context context) {
		this.path = path;
		videoId = null;
	}

	public void setDisplay(SurfaceHolder holder) {
	}

	public void prepareAsync() {
		if (path == null && videoId == null) {
			throw new IllegalStateException("no video to prepare");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				boolean playable = path != null ? new File(path).isFile() : videoId != null && !videoId.isEmpty();
				if (!playable) {
					if (onErrorListener != null) {
						onErrorListener.onError(DWIjkMediaPlayer.this, ErrorCode.INVALID_REQUEST.Value(), 0);
					}
					return;
				}
				prepared = true;
				if (onInfoListener != null) {
					onInfoListener.onInfo(DWIjkMediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
				}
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
		return Math.min(DURATION, position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed));
	}

	public void setSpeed(float speed) {
		position = getCurrentPosition();
		startedAt = SystemClock.uptimeMillis();
		this.speed = speed;
	}

	public int getVideoWidth() {
		return prepared ? VIDEO_WIDTH : 0;
	}

	public int getVideoHeight() {
		return prepared ? VIDEO_HEIGHT : 0;
	}

	/** The definitions of a clip, name to code. */
	public Map<String, Integer> getDefinitions() {
		Map<String, Integer> definitions = new LinkedHashMap<String, Integer>();
		definitions.put("清晰", 10);
		definitions.put("高清", 20);
		return definitions;
	}

	/** Switches the definition: the clip is prepared again. */
	public void setDefinition(Context context, int definition) {
		stop();
		prepareAsync();
	}

	public void stop() {
		pause();
		prepared = false;
	}

	/** Back to the start of the clip; the source stays set. */
	public void reset() {
		stop();
		position = 0;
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
