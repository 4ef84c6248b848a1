package tv.danmaku.ijk.media.player;

/**
 * Stand-in of the ijkplayer player interface (the CC SDK's player implements it; no registry serves
 * it): the listener interfaces and info codes that the app uses.
 */
public interface IMediaPlayer {
	/**
	 * Unlike ijkplayer's interface, this stub declares no player methods, only listeners and two
	 * info codes.
	 */
	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int percent);
	}

	interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
	}
}
