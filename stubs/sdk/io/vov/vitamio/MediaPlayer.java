package io.vov.vitamio;

/**
 * Stand-in of the Vitamio player (no registry serves it): the listener interfaces that the app
 * implements. The CC SDK's DWSpeedMediaPlayer stand-in is one.
 */
public class MediaPlayer {

	/**
	 * Unlike Vitamio's MediaPlayer, this stub has no playback methods, only these listener
	 * interfaces.
	 */
	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}
}
