package com.bokecc.sdk.mobile.play;

import android.content.Context;
import android.view.SurfaceHolder;

import java.util.Map;

import io.vov.vitamio.MediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Stand-in of the CC video SDK's Vitamio-style player (no registry serves the SDK): the same plain
 * renderer stand-in as DWIjkMediaPlayer, to which it hands every call, with Vitamio's listeners.
 */
public class DWSpeedMediaPlayer extends MediaPlayer {
	private final DWIjkMediaPlayer player = new DWIjkMediaPlayer();

	public DWSpeedMediaPlayer(Context context) {
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(IMediaPlayer mp) {
				listener.onPrepared(DWSpeedMediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				return listener.onError(DWSpeedMediaPlayer.this, what, extra);
			}
		});
	}

	/**
	 * This stub drops the listener, unlike Vitamio, which reports buffering percent to it.
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
	}

	public void setVideoPlayInfo(String videoId, String userId, String apiKey, Context context) {
		player.setVideoPlayInfo(videoId, userId, apiKey, context);
	}

	/** Plays a downloaded file. */
	public void setDataSource(String path) {
		// Any string is taken as a local file, so a URL, which Vitamio plays, ends in onError with
		// INVALID_REQUEST.
		player.setDRMVideoPath(path, null);
	}

	public void setDRMServerPort(int port) {
		player.setDRMServerPort(port);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	public void setDisplay(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public void stop() {
		player.stop();
	}

	public void reset() {
		player.reset();
	}

	public void release() {
		player.release();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public void seekTo(long msec) {
		player.seekTo(msec);
	}

	public void setPlaybackSpeed(float speed) {
		player.setSpeed(speed);
	}

	public Map<String, Integer> getDefinitions() {
		return player.getDefinitions();
	}

	public void setDefinition(Context context, int definition) {
		player.setDefinition(context, definition);
	}
}
